/*
 * Plays the Sniper MIDlet under MicroEmulator's headless host, one JUnit test per job, and checks
 * fields, sound player states and pixels of an off-screen copy of the screen. The static sniper,
 * screen and g are shared by every test: start runs once before all of them, cancels the repaint
 * timer and makes the 128x160 image that frames paints into and pixel reads back. Tests build on a
 * chain of helpers, mainMenu then choose then settle, wrapped by startLevel, play and shoot, so
 * each test begins from a fresh game canvas rather than from what an earlier test left behind. A
 * test that ends or relaunches the MIDlet calls start again so the tests after it still find a
 * stopped timer and a live MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs of JOBS.md, played through the Sniper as MicroEmulator starts it. The repaint timer is
 * stopped, so every frame comes from the test; enemies are kept hidden unless a test places one.
 */
public class SniperTest {
  /**
   * The MIDlet the host is running; launch replaces it, so helpers always read it through this
   * field.
   */
  static Sniper sniper;
  static Image screen;
  static Graphics g;
  /**
   * The play canvas of the current test, read again after each NEW GAME because the menu swaps in
   * a new GameCanvas.
   */
  GameCanvas game;

  /**
   * Starts the MIDlet as the host does; the repaint timer runs.
   */
  static void launch() throws Exception
  {
    // An in-memory record store, the system class loader so the host's classes are the test's own,
    // and a 128x160 device to match the screen image, then the MIDlet class to start.
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "128", "160", "Sniper"});
    sniper = (Sniper) MIDletBridge.getCurrentMIDlet();
    // Waits for startApp's setCurrent of the menu, so a caller finds the menu current and painted.
    settle();
  }

  @BeforeClass
  public static void start() throws Exception
  {
    launch();
    // After this only frames advances the game; a cancelled Timer cannot be restarted, so a
    // running timer needs a new launch, as in j02.
    sniper.timer.cancel();
    // Same size as the device, so coordinates in the tests are full-screen canvas coordinates.
    screen = Image.createImage(128, 160);
    g = screen.getGraphics();
  }

  /**
   * Waits until the host has run every event queued so far and the repaint they asked for.
   */
  static void settle() throws Exception
  {
    CountDownLatch done = new CountDownLatch(1);
    // callSerially runs after every event already queued, so the countdown marks that they are
    // done.
    sniper.display.callSerially(done::countDown);
    // The ten-second bound makes a stuck host fail the test instead of hanging it.
    assertTrue(done.await(10, TimeUnit.SECONDS));
    ((Canvas) sniper.display.getCurrent()).serviceRepaints();
  }

  static int pixel(int x, int y)
  {
    int rgb[] = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // getRGB gives ARGB; dropping the alpha byte lets tests compare with plain 0xRRGGBB values.
    return rgb[0] & 0xffffff;
  }

  /**
   * Calls paint directly with the off-screen graphics, so each call is one frame and nothing else
   * draws between them.
   */
  void frames(int n)
  {
    for(int i = 0; i < n; i++)
      game.paint(g);
  }

  /**
   * Chooses a menu item (1 NEW GAME, 2 SOUND, 3 EXIT, 0 RESUME) with the menu's own keys.
   */
  static void choose(int item)
  {
    MenuCanvas menu = sniper.menuCanvas;
    // The menu clamps the selection to firstItem..3, so item 0 can be chosen only from the in-game
    // menu, where firstItem is 0.
    while(menu.selected < item)
      menu.keyPressed(Canvas.KEY_NUM8);
    while(menu.selected > item)
      menu.keyPressed(Canvas.KEY_NUM2);
    menu.keyPressed(Canvas.KEY_NUM5);
  }

  static void mainMenu() throws Exception
  {
    // Any value but 15 gives the main menu: showNotify then starts at NEW GAME and leaves the
    // level's images loaded.
    Sniper.menuState = 16;
    // setCurrent runs showNotify on the host's thread, so settle must pass before selected is
    // read.
    sniper.display.setCurrent(sniper.menuCanvas);
    settle();
  }

  /**
   * NEW GAME from the main menu, up to the level picture (phase 0).
   */
  void startLevel() throws Exception
  {
    mainMenu();
    choose(1);
    settle();
    // Read after settle, because NEW GAME stores a new canvas in sniper.gameCanvas.
    game = sniper.gameCanvas;
    assertSame(game, sniper.display.getCurrent());
  }

  /**
   * A new game in play (phase 1), every enemy hidden for good.
   */
  void play() throws Exception
  {
    startLevel();
    // Phase 0 is the level picture, which j02 shows lasting 50 frames.
    while(game.phase == 0)
      frames(1);
    int timers[][] = {game.soldierTimer, game.sniperTimer, game.guardTimer, game.pilotTimer, game.edgeTimer};
    // 9999 frames outlasts every test, so no enemy appears unless a test sets its state.
    for(int i = 0; i < timers.length; i++)
      Arrays.fill(timers[i], 9999);
  }

  /**
   * Fires with the aim at the screen centre and the drift stopped, and runs the shot's first frame.
   */
  void shoot()
  {
    // The aim offset ranges over 0..2*aimRange (see j03), so aimRange is the middle, the screen
    // centre.
    game.aimOffsetX = game.aimOffsetY = game.aimRange;
    game.driftX = game.driftY = 2;
    game.frameTick = 1;
    game.keyPressed(Canvas.KEY_NUM5);
    frames(1);
  }

  /**
   * Puts sniper 0 up and aiming, firing after the given number of frames.
   */
  void aimingSniper(int timer)
  {
    // Timer 1 fires on the second frame and timer 0 on the first, as j05 and j06 show through
    // damage.
    game.sniperState[0] = 5;
    game.sniperTimer[0] = timer;
  }

  @Test
  public void j01StartShowsTheMainMenu() throws Exception
  {
    start();
    assertSame(sniper.menuCanvas, sniper.display.getCurrent());
    sniper.menuCanvas.paint(g);
    assertEquals(0x141e46, pixel(0, 0));
    // The selected row is filled from y-1 over 16 pixels at x 10..width-10; NEW GAME, the first
    // main-menu row, has y = 160/2 - 30 = 50, so (12, 55) lies inside it.
    assertEquals(0xff0000, pixel(12, 55));
    assertEquals("NEW GAME", sniper.menuCanvas.items[sniper.menuCanvas.selected]);
  }

  @Test
  public void j02NewGameShowsLevelOneThenPlay() throws Exception
  {
    launch();
    GameCanvas old = sniper.gameCanvas;
    choose(1);
    settle();
    game = sniper.gameCanvas;
    assertNotEquals(old, game);
    assertEquals(1, game.level);
    // The timer runs the level picture's 50 frames at 10 a second.
    long time = System.currentTimeMillis();
    while(game.phase == 0 && System.currentTimeMillis() - time < 30000)
      Thread.sleep(10);
    // 50 frames at 100 ms take about 5000 ms; 4500 leaves room for timer jitter.
    assertTrue(System.currentTimeMillis() - time >= 4500);
    sniper.timer.cancel();
    settle();
    frames(1);
    assertEquals(1, game.phase);
    assertEquals(253, game.cameraX2);
    assertEquals(32, game.cameraY);
    assertEquals(15, game.killGoal);
    assertEquals(0, game.kills + game.shots + game.damage);
    assertEquals(0xff0000, pixel(33, 10));
    assertEquals(0x386a38, pixel(64, 80));
    assertEquals(0x46501e, pixel(0, 125));
  }

  @Test
  public void j03LookAroundScrollsWithParallax() throws Exception
  {
    play();
    game.keyPressed(Canvas.KEY_NUM6);
    frames(5);
    // Four frames of five moved the middle layer by 5 a frame; the other layers move at 2, 3 and 7
    // a frame, giving the parallax.
    assertEquals(253 + 20, game.cameraX2);
    assertEquals(253 + 10, game.cameraX0);
    assertEquals(253 + 15, game.cameraX1);
    assertEquals(253 + 35, game.cameraX3);
    game.keyReleased(Canvas.KEY_NUM6);
    assertEquals(0, game.aimMode);
    // With the key up the aim drifts but stays in range, and the camera stays at 273.
    for(int i = 0; i < 60; i++)
    {
      frames(1);
      assertTrue(game.aimOffsetX >= 0 && game.aimOffsetX <= 2 * game.aimRange);
      assertTrue(game.aimOffsetY >= 0 && game.aimOffsetY <= 2 * game.aimRange);
    }
    assertEquals(273, game.cameraX2);
  }

  @Test
  public void scrollStopsAtTheWorldsEdges() throws Exception
  {
    play();
    int keys[] = {Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM8};
    // cameraX2 limits for keys 4 and 6, cameraY limits for 2 and 8; 200 frames reach every limit.
    int limits[] = {-51, 561, -60, 125};
    for(int i = 0; i < keys.length; i++)
    {
      game.keyPressed(keys[i]);
      frames(200);
      assertEquals(limits[i], i < 2 ? game.cameraX2 : game.cameraY);
      game.keyReleased(keys[i]);
    }
  }

  @Test
  public void j04ShootMarksKicksAndKills() throws Exception
  {
    play();
    shoot();
    assertEquals(1, game.shots);
    // The shot kicks the aim up to -6; two frames later it has come back to 4.
    assertEquals(-6, game.aimOffsetY);
    assertEquals(0x281e14, pixel(62, 78));
    // Sound is on here, so the gun player has started; j14 checks that it stays REALIZED with
    // sound off.
    assertNotEquals(Player.REALIZED, game.gunPlayer.getState());
    frames(2);
    assertEquals(4, game.aimOffsetY);
    aimingSniper(100);
    // Puts sniper 0's world point (41, 124) under the screen centre (64, 80).
    game.cameraX2 = 41 - 64;
    game.cameraY = 124 - 80;
    shoot();
    // The hit sniper runs through states 14 and 20 and falls for ten frames; the kill counts one
    // frame later.
    assertEquals(14, game.sniperState[0]);
    frames(4);
    assertEquals(20, game.sniperState[0]);
    frames(10);
    assertEquals(50, game.sniperValueY[0]);
    assertEquals(0, game.kills);
    frames(1);
    assertEquals(1, game.kills);
    assertEquals(-1, game.sniperState[0]);
  }

  @Test
  public void j05EnemyShotHurtsAndShowsTheMarker() throws Exception
  {
    play();
    aimingSniper(1);
    frames(1);
    assertEquals(0xff0000, pixel(8, 140));
    assertEquals(0, game.damage);
    frames(1);
    assertEquals(1, game.damage);
    assertEquals(0xffff00, pixel(8, 140));
    assertEquals(0x3c3c3c, pixel(33, 10));
    assertEquals(10, game.recoil);
    frames(1);
    assertEquals(0, game.hitMarkState);
    assertEquals(0, game.recoil);
  }

  @Test
  public void j06CoverStopsDamage() throws Exception
  {
    play();
    game.keyPressed(Canvas.KEY_NUM0);
    aimingSniper(0);
    frames(1);
    assertEquals(0, game.damage);
    assertEquals(40, game.recoil);
    game.keyReleased(Canvas.KEY_NUM0);
    assertEquals(0, game.recoil);
    aimingSniper(0);
    frames(1);
    assertEquals(1, game.damage);
  }

  @Test
  public void j07BarrelBlastHitsThePilotBeside() throws Exception
  {
    play();
    // Shows pilot 0 so the barrel's blast has someone to hit.
    game.pilotState[0] = 0;
    game.cameraX2 = 102 + 8 - 64;
    game.cameraY = 161 + 20 - 80;
    shoot();
    assertEquals(1, game.barrelState[0]);
    frames(1);
    assertNotEquals(Player.REALIZED, game.blastPlayer.getState());
    frames(2);
    assertEquals(0, game.pilotState[0]);
    frames(1);
    assertEquals(14, game.pilotState[0]);
    frames(3);
    assertEquals(-1, game.barrelState[0]);
  }

  @Test
  public void j08MedicineHealsForTenFrames() throws Exception
  {
    play();
    // 30 damage drops to 10 over ten frames, 2 a frame, then healing stops with the medicine gone.
    game.damage = 30;
    game.cameraX2 = 55 + 5 - 64;
    game.cameraY = 160 + 8 - 80;
    shoot();
    assertEquals(1, game.medicineState[0]);
    frames(10);
    assertEquals(10, game.damage);
    frames(1);
    assertEquals(-1, game.medicineState[0]);
    assertEquals(10, game.damage);
  }

  /**
   * Wins the level and follows 5 to the next level's play, or to the scorecard after level 5.
   */
  void win()
  {
    // Reaching the goal ends the level within three frames, phase 3.
    game.kills = game.killGoal;
    frames(3);
    assertEquals(3, game.phase);
    game.keyPressed(Canvas.KEY_NUM5);
    // Stops at the scorecard (screenState 2) or when the next level is in play.
    while(game.screenState != 2 && (game.screenState != 0 || game.phase != 1))
      frames(1);
  }

  @Test
  public void j09WinAddsTheLevelAndLoadsTheNext() throws Exception
  {
    play();
    Player gun = game.gunPlayer;
    game.shots = 30;
    game.elapsedSeconds = 40;
    win();
    assertEquals(1350, game.score);
    assertEquals(2, game.level);
    assertEquals(18, game.killGoal);
    assertEquals(0, game.kills);
    assertEquals(0, game.elapsedSeconds);
    // The gun player of the won level is closed as the next level loads.
    assertEquals(Player.CLOSED, gun.getState());
  }

  @Test
  public void levelGoalsAndSpriteSets() throws Exception
  {
    play();
    int goals[] = {15, 18, 22, 25, 30};
    for(int level = 1; level <= 5; level++)
    {
      assertEquals(level, game.level);
      assertEquals(goals[level - 1], game.killGoal);
      int rgb[] = new int[2];
      // Compares the first pixel of the loaded standing man with the file the level should use:
      // /man for levels 1..3, /gman for 4 and 5.
      game.standingMen[0].getRGB(rgb, 0, 1, 0, 0, 1, 1);
      Image.createImage(level <= 3 ? "/man/sman0.png" : "/gman/sman0.png").getRGB(rgb, 1, 1, 0, 0, 1, 1);
      assertEquals(rgb[1], rgb[0]);
      win();
    }
    // Winning level 5 leads to the scorecard with level left at 5.
    assertEquals(2, game.screenState);
    assertEquals(5, game.level);
  }

  @Test
  public void j10SecondShotAtFullDamageLosesTheLevel() throws Exception
  {
    play();
    // One shot takes 79 to 80 and play goes on; a second shot at 80 loses the level within three
    // frames.
    game.damage = 79;
    aimingSniper(0);
    frames(1);
    assertEquals(80, game.damage);
    assertEquals(1, game.phase);
    aimingSniper(0);
    frames(3);
    assertEquals(4, game.phase);
    assertNotNull(game.gameOverImage);
    assertEquals(0x780000, pixel(64, 80));
    game.keyPressed(Canvas.KEY_NUM5);
    frames(1);
    assertEquals(2, game.screenState);
  }

  @Test
  public void j11ScorecardAfterALossReturnsToTheMainMenu() throws Exception
  {
    play();
    game.kills = 3;
    game.shots = 4;
    game.phase = 4;
    game.keyPressed(Canvas.KEY_NUM5);
    // With 3 kills and 4 shots the loss scores 30 + 3000 / 4 = 780.
    assertEquals(30 + 3000 / 4, game.score);
    frames(2);
    assertEquals(2, game.screenState);
    assertEquals(0x141e46, pixel(0, 150));
    int rgb[] = new int[128 * 160];
    screen.getRGB(rgb, 0, 128, 0, 0, 128, 160);
    boolean text = false;
    // GameFont draws white, so a white pixel shows the scorecard text was drawn.
    for(int i = 0; i < rgb.length; i++)
      text |= (rgb[i] & 0xffffff) == 0xffffff;
    assertTrue(text);
    game.keyPressed(Canvas.KEY_NUM5);
    frames(1);
    settle();
    // Back from the scorecard the menu is the main menu, state 16, starting at NEW GAME.
    assertEquals(16, Sniper.menuState);
    assertSame(sniper.menuCanvas, sniper.display.getCurrent());
    assertEquals("NEW GAME", sniper.menuCanvas.items[sniper.menuCanvas.selected]);
  }

  @Test
  public void j12PauseFreezesPlayAndKeys() throws Exception
  {
    play();
    game.keyPressed(Canvas.KEY_POUND);
    settle();
    assertTrue(game.paused);
    int tick = game.frameTick;
    // While paused, frames and keys change nothing: no tick, shot, aim or scroll, and * opens no
    // menu.
    frames(5);
    game.keyPressed(Canvas.KEY_NUM5);
    game.keyPressed(Canvas.KEY_STAR);
    game.keyPressed(Canvas.KEY_NUM6);
    frames(1);
    assertEquals(tick, game.frameTick);
    assertEquals(0, game.shots + game.aimMode);
    assertEquals(253, game.cameraX2);
    assertSame(game, sniper.display.getCurrent());
    game.keyPressed(Canvas.KEY_POUND);
    settle();
    assertFalse(game.paused);
    frames(1);
    assertTrue(game.frameTick > tick);
  }

  @Test
  public void j13InGameMenuFreesAndResumesTheLevel() throws Exception
  {
    play();
    game.kills = 3;
    Player gun = game.gunPlayer;
    game.keyPressed(Canvas.KEY_STAR);
    settle();
    // Leaving for the in-game menu closes the gun player and frees the target image; RESUME loads
    // it again.
    assertEquals(Player.CLOSED, gun.getState());
    assertEquals(15, Sniper.menuState);
    assertSame(sniper.menuCanvas, sniper.display.getCurrent());
    assertTrue(game.paused);
    assertNull(game.targetImage);
    assertEquals("RESUME", sniper.menuCanvas.items[sniper.menuCanvas.selected]);
    choose(0);
    settle();
    assertSame(game, sniper.gameCanvas);
    assertSame(game, sniper.display.getCurrent());
    assertFalse(game.paused);
    assertNotNull(game.targetImage);
    frames(1);
    assertEquals(1, game.phase);
    // Resuming keeps the level's kills; it is not a new game.
    assertEquals(3, game.kills);
  }

  @Test
  public void j14SoundOffSilencesTheGun() throws Exception
  {
    mainMenu();
    choose(2);
    assertEquals(1, sniper.soundMode);
    play();
    shoot();
    assertEquals(Player.REALIZED, game.gunPlayer.getState());
    mainMenu();
    choose(2);
    // Turned back on so later tests hear the gun again.
    assertEquals(0, sniper.soundMode);
  }

  @Test
  public void j15ExitEndsTheMidlet() throws Exception
  {
    mainMenu();
    choose(3);
    // After EXIT the host runs no Sniper, so start relaunches one for the tests that follow.
    assertNotEquals(sniper, MIDletBridge.getCurrentMIDlet());
    start();
  }

  @Test
  public void guardedMistakes() throws Exception
  {
    startLevel();
    // During the level picture * opens no menu and 6 starts no aiming.
    game.keyPressed(Canvas.KEY_STAR);
    game.keyPressed(Canvas.KEY_NUM6);
    assertEquals(0, game.aimMode);
    assertNotEquals(15, Sniper.menuState);
    play();
    shoot();
    // A second 5 while the first shot's frames run fires nothing.
    game.keyPressed(Canvas.KEY_NUM5);
    frames(5);
    assertEquals(1, game.shots);
    game.kills = 2;
    game.shots = 0;
    game.phase = 4;
    game.keyPressed(Canvas.KEY_NUM5);
    // With no shots the loss scores only the 20 for two kills, without dividing by shots.
    assertEquals(20, game.score);
  }

  static boolean hitTest(String name, Object... args) throws Exception
  {
    // Takes the first declared method of that name, whatever its parameters; each name used here
    // has one.
    for(Method m : GameCanvas.class.getDeclaredMethods())
      if(m.getName().equals(name))
      {
        m.setAccessible(true);
        // invoke gets null because the hit tests are static; setAccessible lets it reach them
        // whatever their access.
        return (Boolean) m.invoke(null, args);
      }
    throw new NoSuchMethodException(name);
  }

  @Test
  public void hitTestEdges() throws Exception
  {
    Image man = Image.createImage(20, 30);
    Image barrel = Image.createImage(16, 20);
    // A 20x30 image at (100, 150) is hit by an aim x of 90..112 and y of 125..157.
    int aims[][] = {{90, 130}, {112, 130}, {100, 125}, {100, 157}, {89, 130}, {113, 130}, {100, 124}, {100, 158}};
    for(int i = 0; i < aims.length; i++)
      assertEquals(i < 4, hitTest("hitTestSize", man, 100, 150, aims[i][0], aims[i][1]));
    // Risen 6 px above the line y 150, only aim y 149..157 reaches the visible strip.
    assertTrue(hitTest("hitTestOffset", man, 100, 174, 100, 149, 6));
    assertFalse(hitTest("hitTestOffset", man, 100, 174, 100, 148, 6));
    // The blast of a 16x20 barrel at (100, 200) spans x 92..124 and y 170..200.
    int men[][] = {{82, 180}, {134, 180}, {100, 170}, {81, 180}, {135, 180}, {100, 169}};
    for(int i = 0; i < men.length; i++)
      assertEquals(i < 3, hitTest("hitTestBetween", man, men[i][0], men[i][1], barrel, 100, 200));
  }
}
