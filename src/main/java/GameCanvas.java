/*
 * Runs a scope-view shooting game on a MIDP canvas. paint both draws each frame and advances every
 * game rule, so the game moves one step per paint call. screenState picks the screen (play,
 * scorecard or a loading step), and phase picks the stage inside play (level splash, active, won
 * or lost). Enemies live in parallel per-group arrays, and their state codes drive a shared cycle
 * of hiding, rising, aiming, firing, sinking, dying and floating points. keyPressed and
 * keyReleased only set aimMode, shotPhase, paused and screenState for the next paint to act on.
 * loadResources, clearImages and resetLevel prepare images, MIDI players and level values before
 * play.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class GameCanvas extends Canvas {
  /**
   * Owning MIDlet. It supplies the screen size, sound mode, font, display and the menu canvas that
   * this canvas hands control to.
   */
  Sniper game;
  int screenWidth;
  int screenHeight;
  /**
   * Run score, recomputed when a level ends from killsTotal, timeBonus and shotsTotal, and shown
   * on the scorecard.
   */
  int score;
  /**
   * Frame counter for play. It counts up to 50 during the level splash, then cycles 1..10000;
   * paint tests it modulo 10 for the clock, 20 for aim drift and 2 for blinking.
   */
  int frameTick;
  /**
   * Cycles 0..1000 while play is drawn; every tenth value advances game.gameTimer.ticks.
   */
  int frameCount;
  /**
   * Current level. resetLevel sets a kill goal only for 1 to 5. Levels up to 3 load the /man/
   * sprite set and higher ones the /gman/ set, and a level won at 5 ends the run.
   */
  int level;
  /**
   * Selects what paint does: 0 play, 2 scorecard, 4 hand over to the menu, 20 reload and reset the
   * level, 21 step to the next level, 22 free resources and go to the scorecard. 10 is the one
   * state paint does not first clear to black.
   */
  int screenState;
  /**
   * Counts up once per ten play frames while phase is 1 and stops at 180; a won level adds 180
   * minus this value to timeBonus.
   */
  int elapsedSeconds;
  /**
   * Stage within play: 0 shows the level image, 1 is active play, 3 is won and 4 is lost. Phases
   * 1, 3 and 4 all draw the scene, but the keys act only in 1.
   */
  int phase;

  /**
   * While true, paint draws only the PAUSED banner and advances nothing. loadResources clears it
   * and unloadImages sets it.
   */
  boolean paused;
  Random random;
  /**
   * Three scenery layers of five images each, scrolled by cameraX0, cameraX1 and cameraX2 so that
   * they move at different rates.
   */
  Image background0[];
  Image background1[];
  Image background2[];
  Image targetImage;
  /**
   * Frame sets indexed the same way for each enemy group: 0 is the rising or sinking pose, 1 the
   * aiming pose, and 2 and up the death frames.
   */
  Image standingMen[];
  Image movingMen[];
  Image largeMen[];
  Image leftSideMen[];
  Image rightSideMen[];
  Image fireFlashes[];
  Image bloodSplats[];
  Image scoreboardBg;
  Image smokeImages[];
  Image starTarget;
  Image rainImage;
  Image barrelImages[];
  Image gunmarkImages[];
  Image levelBg;
  Image hitMarkerImage;
  Image topPanel;
  Image digitImages[];
  Image smokeImage;
  Image medicineImage;
  Image goldTarget;
  Image gameOverImage;
  /**
   * World coordinates of the top-left corner of each scenery image; index i of each X/Y pair goes
   * with image i of the matching layer.
   */
  int layer0X[] = {0, 127, 254, 381, 508};
  int layer0Y[] = {0, 0, 0, 0, 0};
  int layer1X[] = {112, 202, 290, 345, 480};
  int layer1Y[] = {45, 16, 16, 80, 36};
  int layer2X[] = {0, 127, 254, 381, 508};
  int layer2Y[] = {49, 88, 88, 86, 93};
  /**
   * Soldier slots as parallel arrays, where index k in each array belongs to the same soldier. X
   * and Y are its bottom-centre point in layer-1 coordinates and Rise is how many of riseSteps are
   * shown. State is the cycle code, Timer the frames left in the current wait, Value the points
   * floated up on death and ValueY how high they have floated.
   */
  int soldierX[] = {135, 170, 291, 262, 291, 497, 519};
  int soldierY[] = {73, 73, 60, 95, 95, 69, 68};
  int soldierRise[] = {139, 139, 174, 174, 112, 178, 178, 131, 131};
  int soldierState[] = {0, 0, 0, 0, 0, 0, 0};
  int soldierTimer[] = {0, 0, 0, 0, 0, 0, 0};
  int soldierSpeed[] = {0, 0, 0, 0, 0, 0, 0};
  int soldierValue[] = {10, 10, 10, 10, 10, 10, 10};
  int soldierValueY[] = {10, 10, 10, 10, 10, 10, 10};
  /**
   * Map x used for each soldier's marker on the bottom strip, in place of soldierX.
   */
  int indicatorX[] = {73, 121, 281, 241, 281, 557, 581};
  /**
   * Sniper slots, laid out like the soldier arrays but placed in layer-2 coordinates and drawn
   * with movingMen.
   */
  int sniperX[] = {41, 190, 365, 595};
  int sniperY[] = {124, 152, 125, 125};
  int sniperRise[] = {231, 284, 249, 236};
  int sniperState[] = {0, 0, 0, 0};
  int sniperSpeed[] = {0, 0, 0, 0};
  int sniperTimer[] = {0, 0, 0, 0};
  int sniperValue[] = {10, 10, 10, 10};
  int sniperValueY[] = {0, 0, 0, 0};
  /**
   * Guard slots, drawn with largeMen in layer-2 coordinates.
   */
  int guardX[] = {310, 417};
  int guardY[] = {158, 157};
  int guardRise[] = {296, 295};
  int guardState[] = {0, 0};
  int guardSpeed[] = {0, 0};
  int guardTimer[] = {0, 0};
  int guardValue[] = {10, 10, 10, 10};
  int guardValueY[] = {10, 10, 10, 10};
  /**
   * Slots for the figures drawn with leftSideMen. They have no rise value, so they appear and
   * vanish whole, and X is the right edge of the sprite.
   */
  int pilotX[] = {103, 133, 229};
  int pilotY[] = {176, 178, 185};
  int pilotState[] = {0, 0, 0};
  int pilotSpeed[] = {0, 0, 0};
  int pilotTimer[] = {0, 0, 0};
  int pilotValue[] = {10, 10, 10, 10};
  int pilotValueY[] = {10, 10, 10, 10};
  /**
   * The single figure drawn with rightSideMen; X is the left edge of its sprite.
   */
  int edgeX[] = {555};
  int edgeY[] = {185};
  int edgeState[] = {0};
  int edgeSpeed[] = {0};
  int edgeTimer[] = {0};
  int edgeValue[] = {10};
  int edgeValueY[] = {10};
  /**
   * Barrel positions as left x and top y, with states 0 standing, 1..7 explosion frames and -1
   * gone for the rest of the level.
   */
  int barrelX[] = {102, 300, 402, 555};
  int barrelY[] = {161, 168, 168, 168};
  int barrelState[] = {0, 0, 0, 0};
  /**
   * Medicine pickups: state 0 standing, 1 healing while medicineTimer counts down, -1 used up.
   */
  int medicineX[] = {55, 358, 498};
  int medicineY[] = {160, 140, 118};
  int medicineState[] = {0, 0, 0};
  int medicineTimer[] = {0, 0, 0};
  /**
   * Current aim input. 0 lets the crosshair drift; 2, 4, 6 and 8 scroll the view up, left, right
   * and down; 10 lowers the scope, and enemy fire does no damage while it lasts.
   */
  int aimMode;
  /**
   * Pixels cameraX2 and cameraY move per frame while a scroll key is held.
   */
  int scrollStepX = 4;
  int scrollStepY = 4;
  /**
   * Horizontal view offsets for the parallax layers. cameraX2 moves by scrollStepX and the others
   * by smaller or larger amounts; cameraY is shared by every layer.
   */
  int cameraX0;
  int cameraX1;
  int cameraX2;
  int cameraX3;
  int cameraY;
  /**
   * World size in pixels. It limits the camera and scales positions onto the map strip.
   */
  int worldWidth = 635;
  int worldHeight = 225;
  /**
   * The crosshair sits at the screen centre minus aimRange plus these offsets. An offset equal to
   * aimRange centres it, and drift keeps each offset in 0..2*aimRange.
   */
  int aimOffsetY;
  int aimOffsetX;
  int aimRange;
  /**
   * Drift direction per axis: 0 moves the offset up toward 2*aimRange, 1 moves it down toward 0.
   */
  int driftX;
  int driftY;
  /**
   * Shot cycle: 0 ready, 1 the frame the shot is resolved, 2 and 3 the follow-up frames. A new
   * shot starts only from 0.
   */
  int shotPhase;
  /**
   * Screen point where the bullet-mark images of the current shot are drawn.
   */
  int shotMarkX;
  int shotMarkY;
  /**
   * Set to 1 while the crosshair is over any target on a ready frame. A set flag stops the
   * bullet-mark images from being drawn, and the last follow-up frame clears it.
   */
  int targetHit;
  /**
   * Extra vertical offset added to the crosshair: 10 for one frame after the player is hit, and a
   * large drop while the scope is lowered.
   */
  int recoil;
  int shots;
  int kills;
  /**
   * Hits the player has taken. Reaching maxDamage ends the level as lost, and medicine lowers the
   * count.
   */
  int damage;
  /**
   * 1 draws the hit marker and jolts the crosshair, 2 draws it again and settles, and 0 shows
   * nothing.
   */
  int hitMarkState;
  int killGoal;
  int maxDamage;
  /**
   * Gap between the three drifting smoke images, and their shared leftward offset.
   */
  int smokeSpacing;
  int smokeOffset;
  /**
   * Frames a target takes to rise fully or to sink; rise values run 0..riseSteps.
   */
  int riseSteps = 5;
  /**
   * Run totals across levels. They are added when a level ends and used for the score and the
   * scorecard.
   */
  int killsTotal;
  int shotsTotal;
  int timeBonus;
  /**
   * MIDI players and their source streams. Each load creates new ones, and closePlayers closes
   * them before the references are dropped.
   */
  public Player gunPlayer;
  public Player blastPlayer;
  public InputStream gunStream;
  public InputStream blastStream;
  /**
   * Scratch results of the latest hit test.
   */
  boolean hitNow;
  boolean barrelHitNow;

  /**
   * Takes the screen size from the MIDlet once; no images or players exist until loadResources
   * runs.
   */
  public GameCanvas(Sniper sniper)
  {
    random = new Random();
    game = sniper;
    screenWidth = sniper.screenWidth;
    screenHeight = sniper.screenHeight;
  }

  /**
   * Releases the menu canvas's resources, then, only on the play screen, opens both MIDI players
   * and loads every image for the current level. All loading sits in one try block, so a failing
   * resource leaves it and every later one unset, and the exception is only printed. paused is
   * cleared whatever happened.
   */
  public final void loadResources()
  {
     game.menuCanvas.freeResources();
     
    // Other screens load through the screenState 20 branch of paint instead.
    if(screenState == 0)
      try {
        gunStream = getClass().getResourceAsStream("/mgun.mid");
        gunPlayer = Manager.createPlayer(gunStream, "audio/midi");
        // Realizing now moves that step out of the start calls made later during play.
        gunPlayer.realize();
   
        blastStream = getClass().getResourceAsStream("/blast.mid");
        blastPlayer = Manager.createPlayer(blastStream, "audio/midi");
        blastPlayer.realize();
        
        topPanel = Image.createImage("/tpanel.png");
        // The level number picks the splash image shown in phase 0; level 2 gives "/l2.png".
        levelBg = Image.createImage("/l" + level + ".png");
        targetImage = Image.createImage("/target.png");
        hitMarkerImage = Image.createImage("/userhit.png");
        scoreboardBg = Image.createImage("/sbg.png");
        starTarget = Image.createImage("/starget.png");
        rainImage = Image.createImage("/rain.png");
        smokeImage = Image.createImage("/smoke.png");
        medicineImage = Image.createImage("/medicine.png");
        goldTarget = Image.createImage("/gtarget.png");

        // These lengths set the frame counts that paint indexes into. digitImages holds the digits
        // 0-9 plus two extra glyphs: index 10 is drawn between the kill count and the goal, and 11
        // before the floating points.
        background0 = new Image[5];
        background1 = new Image[5];
        background2 = new Image[5];
        standingMen = new Image[4];
        movingMen = new Image[4];
        largeMen = new Image[4];
        leftSideMen = new Image[5];
        rightSideMen = new Image[5];
        fireFlashes = new Image[3];
        barrelImages = new Image[2];
        bloodSplats = new Image[4];
        gunmarkImages = new Image[3];
        digitImages = new Image[12];
        smokeImages = new Image[3];

// loading map marker images.

      for (int i=0; i<smokeImages.length; i++)
        smokeImages[i] = Image.createImage("/smn" + i + ".png");

// loading barrels.
      barrelImages[0] = Image.createImage("/barrel/barrel0.png");
// loading numbers
      for (int i=0; i<digitImages.length; i++)
        {
        digitImages[i] = Image.createImage("/numbers/"+i+".png");
      
        }
// loading gun marks.
      for (int i=0; i<gunmarkImages.length; i++)
        gunmarkImages[i] = Image.createImage("/gunmark" + i + ".png");
// blood splats.
      for (int i=0; i<bloodSplats.length; i++)
        bloodSplats[i] = Image.createImage("/blood" + i + ".png");


          // Levels up to 3 use the /man/ enemy set and barrel1 as the explosion strip; later
          // levels use /gman/ and barrel2.
          if(level <= 3)
          {
// loading soldiers and men.
             for (int i=0; i<standingMen.length; i++)
             {
                 standingMen[i] = Image.createImage("/man/sman" + i + ".png");
                 movingMen[i] = Image.createImage("/man/mman" + i + ".png");
                 largeMen[i] = Image.createImage("/man/lman" + i + ".png");
      

             }
// loading sides men.

        for (int i=0; i<leftSideMen.length; i++)
        {
         leftSideMen[i] = Image.createImage("/man/lsman" + i + ".png");
         rightSideMen[i] = Image.createImage("/man/rsman" + i + ".png");
        }
        
       barrelImages[1] = Image.createImage("/barrel/barrel1.png");
  }
          else
          {
// loading soldiers and men.
          
            for (int i=0; i<standingMen.length; i++)
            {
                standingMen[i] = Image.createImage("/gman/sman" + i + ".png");
                movingMen[i] = Image.createImage("/gman/mman" + i + ".png");
                largeMen[i] = Image.createImage("/gman/lman" + i + ".png");
            }
// loading sides men.
          for (int i=0; i<leftSideMen.length; i++)
          {
                    leftSideMen[i] = Image.createImage("/gman/lsman" + i + ".png");
                    rightSideMen[i] = Image.createImage("/gman/rsman" + i + ".png");
          }
          barrelImages[1] = Image.createImage("/barrel/barrel2.png");
          }
// loading muzzle flashes.
        for (int i=0; i<fireFlashes.length; i++)
           fireFlashes[i] = Image.createImage("/man/fire" + i + ".png");
        
        // Each layer's files are numbered by layer and then by index, so background0 reads
        // "/gbg/bg00.png" to "/gbg/bg04.png".
        for (int i = 0; i < background0.length; i++)
        {
            background0[i] = Image.createImage("/gbg/bg0" + i + ".png");
        }

        for (int i = 0; i < background1.length; i++)
        {
            background1[i] = Image.createImage("/gbg/bg1" + i + ".png");
        }

        for (int i = 0; i < background2.length; i++)
        {
            background2[i] = Image.createImage("/gbg/bg2" + i + ".png");
        }
    }
    catch (Exception exception) { System.out.println("Error in image loading" + exception); }
     // Cleared even when loading failed, so paint then runs with whatever was set.
     paused = false;
}
  
  /**
   * Closes the players and their streams and drops every image so they can be collected, then
   * pauses. loadResources is the counterpart that clears paused.
   */
  public final void unloadImages()
  {
     try
     {
        // If closing throws, the jump to the catch skips every reference below, but paused is
        // still set.
        closePlayers();
        gameOverImage = null;
        background0 = null;
        background1 = null;
        background2 = null;
        targetImage = null;
        standingMen = null;
        movingMen = null;
        largeMen = null;
        leftSideMen = null;
        rightSideMen = null;
        fireFlashes = null;
        bloodSplats = null;
        scoreboardBg = null;
        smokeImages = null;
        starTarget = null;
        rainImage = null;
        barrelImages = null;
        gunmarkImages = null;
        levelBg = null;
        hitMarkerImage = null;
        topPanel = null;
        digitImages = null;
        smokeImage = null;
        medicineImage = null;
        goldTarget = null;
        gunPlayer = null;
        gunStream = null;
        blastPlayer = null;
        blastStream = null;
        System.gc();
    }
    
    catch (Exception exception) { System.out.println("Error in image loading" + exception); }
    paused = true;
}
  
/**
 * Does what unloadImages does without touching paused. The reload and end-of-run branches of paint
 * call it before loading new images.
 */
private void clearImages() {
    
   try
     {
        // If closing throws, the jump to the catch skips every assignment below, so the old images
        // stay referenced.
        closePlayers();
        blastPlayer = null;
        blastStream = null;
        gameOverImage = null;
        background0 = null;
        background1 = null;
        background2 = null;
        targetImage = null;
        standingMen = null;
        movingMen = null;
        largeMen = null;
        leftSideMen = null;
        rightSideMen = null;
        fireFlashes = null;
        bloodSplats = null;
        scoreboardBg = null;
        smokeImages = null;
        starTarget = null;
        rainImage = null;
        barrelImages = null;
        gunmarkImages = null;
        levelBg = null;
        hitMarkerImage = null;
        topPanel = null;
        digitImages = null;
        smokeImage = null;
        medicineImage = null;
        goldTarget = null;
        gunPlayer = null;
        gunStream = null;
        System.gc();
    }
    
    catch (Exception exception) { System.out.println("Error in image loading" + exception); }   
}

/**
 * Closes the players and streams that are about to be dropped, since every load makes new ones.
 */
private void closePlayers() throws Exception
{
  // Each reference is checked because a failed or not-yet-run load can leave any of them null.
  if(gunPlayer != null)
    gunPlayer.close();
  if(blastPlayer != null)
    blastPlayer.close();
  if(gunStream != null)
    gunStream.close();
  if(blastStream != null)
    blastStream.close();
}
  
  /**
   * The platform calls this whenever the canvas becomes visible, so each return to this screen
   * reloads resources through loadResources.
   */
  public final void showNotify()
      
  {
   loadResources();
  }

// Checks whether the aim point lies inside the image anchored at its bottom centre.
private static boolean hitTestSize(Image image, int x, int y, int aimX, int aimY)
{
  int width = image.getWidth();
  int height = image.getHeight();
  // The hit box is the small band x in aimX-2..aimX and y in aimY-7..aimY-5.
  int boxX = aimX - 2;
  int boxY = aimY - 7;
  int left = x - width / 2;
  int top = y - height;
  // Edges that only touch count as a hit. Example: a 20x30 image at (100,200) spans x 90..110 and
  // y 170..200. Aim (95,180) gives a box at x 93..95 and y 173..175, which lies inside, so the
  // result is true.
  return left + width >= boxX && left <= boxX + 2 && boxY + 2 >= top && top + height >= boxY;
}

// Same as hitTestSize, but with the given visible height of the image.
  private static boolean hitTestOffset(Image image, int x, int y, int aimX, int aimY, int visibleHeight)
{
  int width = image.getWidth();
  // visibleHeight replaces only the height used for the bottom edge; the top still comes from the
  // full image height. Callers pass y = lineY + h - v and visibleHeight = v, so the tested band is
  // lineY - v to lineY. That is exactly the strip the clip leaves visible while a target rises.
  int boxX = aimX - 2;
  int boxY = aimY - 7;
  int left = x - width / 2;
  int top = y - image.getHeight();
  // Example: image height 30 with rise 3 of 5 gives visibleHeight 18. With the line at y 100 the
  // caller passes y 112, so top becomes 82 and the bottom edge tested is 100.
  return left + width >= boxX && left <= boxX + 2 && boxY + 2 >= top && top + visibleHeight >= boxY;
}

// Checks whether the image overlaps the enlarged blast area around the barrel.
  private static boolean hitTestBetween(Image image, int x, int y, Image barrel, int barrelLeft, int barrelBottom)
{
  int width = image.getWidth();
  int height = image.getHeight();
  int barrelWidth = barrel.getWidth();
  int barrelHeight = barrel.getHeight();
  int left = x - width / 2;
  int top = y - height;
  // barrelLeft and barrelBottom are the barrel's left x and bottom y. The blast box is twice the
  // barrel's width, centred on it, and 1.5 barrel heights tall above its bottom.
  // Example: a 16x20 barrel at (100,200) gives x 92..124 and y 170..200.
  int blastLeft = barrelLeft - barrelWidth / 2;
  int blastWidth = barrelWidth * 2;
  int blastTop = barrelBottom - barrelHeight - barrelHeight / 2;
  int blastHeight = barrelHeight + barrelHeight / 2;
  // As in the other tests, edges that only touch count as overlap.
  return left + width >= blastLeft && left <= blastLeft + blastWidth && blastTop + blastHeight >= top && top + height >= blastTop;
}

/**
 * Draws one frame of the current screen and, in the same pass, advances timers, enemy states,
 * shots, camera and phase, so the pace depends on how often it is called. During play the scenery
 * layers are interleaved with the enemy groups. Barrels, medicine, weather, the scope mask, the
 * map strip and the top panel follow, so later items cover earlier ones.
 */
public final void paint(Graphics g)
{    
  if(!paused)
  {
    // Every other state starts from a black 240x320 fill.
    if(screenState != 10)
    {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 240, 320);
    }
    switch(screenState)
    {
    default:
      break;

    case 0:
      switch(phase)
      {
      default:
        break;

      // Shows the level image for 50 frames. Enemies and timers do not run yet, so their hide
      // delays start counting only after the splash.
      case 0:
        g.drawImage(levelBg, screenWidth / 2, screenHeight / 2, 3);
        if(frameTick < 50)
        {
          frameTick++;
          break;
        }
        phase = 1;
        frameTick = 1;
        break;

      // Phases 3 and 4 keep drawing and animating the scene behind the end image; only phase 1
      // advances the clock and lets enemy fire add damage.
      case 1:
      case 3:
      case 4:
        frameCount = frameCount >= 1000 ? 0 : frameCount + 1;
        if(frameCount % 10 == 0)
          game.gameTimer.ticks++;
        frameTick = frameTick >= 10000 ? 1 : frameTick + 1;
        // Example: after 600 active frames elapsedSeconds is 60, which a win turns into a time
        // bonus of 120.
        if(phase == 1 && frameTick % 10 == 0 && elapsedSeconds < 180)
          elapsedSeconds++;
        // Each scenery image is drawn only if part of it falls on screen; anchor 20 places its
        // top-left corner.
        for(int i = 0; i < background0.length; i++)
          if(layer0X[i] - cameraX0 + background0[i].getWidth() >= 0 && layer0X[i] - cameraX0 < screenWidth && layer0Y[i] - cameraY + background0[i].getHeight() >= 0 && layer0Y[i] - cameraY < screenHeight)
            g.drawImage(background0[i], layer0X[i] - cameraX0, layer0Y[i] - cameraY, 20);

        // Soldiers are drawn between layer 1 and layer 2, so layer 2 covers them where the two
        // overlap.
        for(int j = 0; j < background1.length; j++)
          if(layer1X[j] - cameraX1 + background1[j].getWidth() >= 0 && layer1X[j] - cameraX1 < screenWidth && layer1Y[j] - cameraY + background1[j].getHeight() >= 0 && layer1Y[j] - cameraY < screenHeight)
            g.drawImage(background1[j], layer1X[j] - cameraX1, layer1Y[j] - cameraY, 20);

        // Cycle for each soldier: -1 hidden until its timer runs out, 0 rising a step per frame
        // and then holding, 5 aiming until its timer ends and then firing once, 2 holding and then
        // sinking back to -1. A hit while on screen in 0, 2 or 5 moves it to 14, then 15, then 20,
        // where its points float up before it hides again.
        for(int k = 0; k < soldierX.length; k++)
        {
          switch(soldierState[k])
          {
          // Math.abs(random.nextInt() % 30) lies in 0..29, so the hold after rising lasts 10..39
          // frames.
          case -1: 
            if(soldierTimer[k] > 0)
            {
              soldierTimer[k]--;
              break;
            }
            soldierRise[k] = 0;
            soldierState[k] = 0;
            soldierTimer[k] = 10 + Math.abs(random.nextInt() % 30);
            break;

          case 0:
          case 2:
            // Drawing and hit testing happen only when the sprite's left edge is within the screen
            // width and its base is not above the top. Off-screen soldiers still advance their
            // timers below.
            if(soldierX[k] - cameraX1 - standingMen[0].getWidth() / 2 >= 0 && soldierX[k] - cameraX1 - standingMen[0].getWidth() / 2 < screenWidth && soldierY[k] - cameraY >= 0 && soldierY[k] - cameraY - standingMen[0].getHeight() < screenHeight)
            {
              // The sprite is drawn lowered by its height minus the visible part and clipped at
              // its base, so only its top rises into view. Example: height 30 with rise 2 of 5
              // gives a visible part of 12. The bottom is drawn 18 below the base, and the clip
              // shows the 12 rows above the base.
              g.setClip(soldierX[k] - cameraX1 - standingMen[0].getWidth() / 2, (soldierY[k] - cameraY + standingMen[0].getHeight()) - (soldierRise[k] * standingMen[0].getHeight()) / riseSteps - standingMen[0].getHeight(), standingMen[0].getWidth(), (soldierRise[k] * standingMen[0].getHeight()) / riseSteps);
              g.drawImage(standingMen[0], soldierX[k] - cameraX1, (soldierY[k] - cameraY + standingMen[0].getHeight()) - (soldierRise[k] * standingMen[0].getHeight()) / riseSteps, 33);
              g.setClip(0, 0, 240, 320);
              // The hit test uses the same visible part, so the hidden portion of a rising soldier
              // cannot be hit.
              hitNow = hitTestOffset(standingMen[0], soldierX[k] - cameraX1, (soldierY[k] - cameraY + standingMen[0].getHeight()) - (soldierRise[k] * standingMen[0].getHeight()) / riseSteps, screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY, (soldierRise[k] * standingMen[0].getHeight()) / riseSteps);
              // On ready frames this only records that a target is under the crosshair. On the
              // shot frame every target under it is killed, since each group runs this same check.
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  soldierState[k] = 14;
                break;
              }
            }
            // The state is read again so that a soldier just shot, now 14, skips the rise and sink
            // steps this frame.
            switch(soldierState[k])
            {
            case 0:
              if(soldierRise[k] < riseSteps)
              {
                soldierRise[k]++;
                break;
              }
              // Fully risen: wait out the hold timer, then start aiming with a fire delay of
              // 10..29 frames.
              if(soldierTimer[k] > 0)
              {
                soldierTimer[k]--;
                break;
              }
              soldierState[k] = 5;
              soldierTimer[k] = 10 + Math.abs(random.nextInt() % 20);
              break;

            // After firing: wait 10..34 frames, sink a step per frame, then stay hidden for
            // 50..199 frames.
            case 2:
              if(soldierTimer[k] > 0)
              {
                soldierTimer[k]--;
                break;
              }
              if(soldierRise[k] > 0)
              {
                soldierRise[k]--;
                break;
              }
              soldierState[k] = -1;
              soldierTimer[k] = 50 + Math.abs(random.nextInt() % 150);
              break;
            }
            break;

          // Fully risen and aiming. It can be shot on each frame until its timer reaches 0; then
          // the code below fires once and sends it to state 2.
          case 5:
            if(soldierX[k] - cameraX1 - standingMen[1].getWidth() / 2 >= 0 && soldierX[k] - cameraX1 - standingMen[1].getWidth() / 2 < screenWidth && soldierY[k] - cameraY >= 0 && soldierY[k] - cameraY - standingMen[1].getHeight() < screenHeight)
            {
              g.drawImage(standingMen[1], soldierX[k] - cameraX1, soldierY[k] - cameraY, 33);
              hitNow = hitTestSize(standingMen[1], soldierX[k] - cameraX1, soldierY[k] - cameraY, screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  soldierState[k] = 14;
                break;
              }
            }
            if(soldierTimer[k] > 0)
            {
              soldierTimer[k]--;
              break;
            }
            // The muzzle flash is drawn once, 2 pixels in from the sprite's top-left corner.
            if(soldierX[k] - cameraX1 - standingMen[1].getWidth() / 2 >= 0 && soldierX[k] - cameraX1 - standingMen[1].getWidth() / 2 < screenWidth && soldierY[k] - cameraY >= 0 && soldierY[k] - cameraY - standingMen[1].getHeight() < screenHeight)
              g.drawImage(fireFlashes[0], (soldierX[k] - cameraX1 - standingMen[1].getWidth() / 2) + 2, (soldierY[k] - cameraY - standingMen[1].getHeight()) + 2, 20);
            // Each enemy shot adds one damage while phase is 1 and the scope is not lowered. A
            // shot that finds damage already at maxDamage sets phase 4 instead; with maxDamage 80
            // and no medicine, that is the 81st shot that lands.
            if(aimMode != 10)
            {
              if(damage < maxDamage)
              {
                if(phase == 1)
                  damage++;
              } else
              {
                aimMode = 0;
                phase = 4;
              }
              hitMarkState = 1;
            }
            soldierState[k] = 2;
            soldierTimer[k] = 10 + Math.abs(random.nextInt() % 25);
            soldierSpeed[k] = 1 + Math.abs(random.nextInt() % 3);
            break;

          // Each death frame lasts one paint; 15 resets the float height before the points appear.
          case 14:
            if(soldierX[k] - cameraX1 - standingMen[2].getWidth() / 2 >= 0 && soldierX[k] - cameraX1 - standingMen[2].getWidth() / 2 < screenWidth && soldierY[k] - cameraY >= 0 && soldierY[k] - cameraY - standingMen[2].getHeight() < screenHeight)
              g.drawImage(standingMen[2], soldierX[k] - cameraX1, soldierY[k] - cameraY, 33);
            soldierState[k] = 15;
            break;

          case 15:
            if(soldierX[k] - cameraX1 - standingMen[3].getWidth() / 2 >= 0 && soldierX[k] - cameraX1 - standingMen[3].getWidth() / 2 < screenWidth && soldierY[k] - cameraY >= 0 && soldierY[k] - cameraY - standingMen[3].getHeight() < screenHeight)
              g.drawImage(standingMen[3], soldierX[k] - cameraX1, soldierY[k] - cameraY, 33);
            soldierValueY[k] = 0;
            soldierState[k] = 20;
            break;

          // Points rise 5 pixels per frame from 0. Once the height reaches 50, eleven frames
          // later, the soldier hides again, and only then is the kill counted. Anchors are MIDP
          // constants: 33 is bottom-centre, 36 bottom-left and 40 bottom-right.
          case 20:
            if(soldierValue[k] >= 0 && soldierValue[k] <= 9)
            {
              g.drawImage(digitImages[11], soldierX[k] - cameraX1, (soldierY[k] - soldierValueY[k]) - cameraY, 40);
              g.drawImage(digitImages[soldierValue[k]], soldierX[k] - cameraX1, (soldierY[k] - soldierValueY[k]) - cameraY, 36);
            } else
            if(soldierValue[k] >= 10 && soldierValue[k] <= 99)
            {
              // Two digits are laid out with glyph 11 to the left, the tens centred on x and the
              // ones one glyph width to the right. Example: 10 draws 1 centred and 0 to its right.
              g.drawImage(digitImages[11], (soldierX[k] - digitImages[11].getWidth()) - cameraX1, (soldierY[k] - soldierValueY[k]) - cameraY, 33);
              g.drawImage(digitImages[soldierValue[k] / 10], soldierX[k] - cameraX1, (soldierY[k] - soldierValueY[k]) - cameraY, 33);
              // value - (value / 10) * 10 is the ones digit; 47 gives 47 - 40 = 7.
              g.drawImage(digitImages[soldierValue[k] - (soldierValue[k] / 10) * 10], (soldierX[k] + digitImages[11].getWidth()) - cameraX1, (soldierY[k] - soldierValueY[k]) - cameraY, 33);
            } else
            if(soldierValue[k] >= 100 && soldierValue[k] <= 999)
            {
              // Three digits: the hundreds are right-anchored and the tens left-anchored at x,
              // with the ones one glyph width right. 125 splits into 1, (125 - 100) / 10 = 2 and
              // 25 - 20 = 5.
              g.drawImage(digitImages[11], (soldierX[k] - digitImages[11].getWidth()) - cameraX1, (soldierY[k] - soldierValueY[k]) - cameraY, 40);
              g.drawImage(digitImages[soldierValue[k] / 100], soldierX[k] - cameraX1, (soldierY[k] - soldierValueY[k]) - cameraY, 40);
              g.drawImage(digitImages[(soldierValue[k] - (soldierValue[k] / 100) * 100) / 10], soldierX[k] - cameraX1, (soldierY[k] - soldierValueY[k]) - cameraY, 36);
              g.drawImage(digitImages[(soldierValue[k] - (soldierValue[k] / 100) * 100) - ((soldierValue[k] - (soldierValue[k] / 100) * 100) / 10) * 10], (soldierX[k] + digitImages[11].getWidth()) - cameraX1, (soldierY[k] - soldierValueY[k]) - cameraY, 36);
            }
            // The kill is counted here, after the float, and the goal check later in this frame
            // sees it.
            if(soldierValueY[k] < 50)
            {
              soldierValueY[k] += 5;
            } else
            {
              soldierState[k] = -1;
              soldierTimer[k] = 50 + Math.abs(random.nextInt() % 150);
              soldierSpeed[k] = 1 + Math.abs(random.nextInt() % 3);
              kills++;
            }
            break;
          }
        }

        // Layer 2 is drawn over the soldiers; the groups after it use cameraX2 and appear in front
        // of it.
        for(int l = 0; l < layer2X.length; l++)
          if(layer2X[l] - cameraX2 + background2[l].getWidth() >= 0 && layer2X[l] - cameraX2 < screenWidth && layer2Y[l] - cameraY + background2[l].getHeight() >= 0 && layer2Y[l] - cameraY < screenHeight)
            g.drawImage(background2[l], layer2X[l] - cameraX2, layer2Y[l] - cameraY, 20);

        // Snipers follow the soldier cycle with movingMen, but their death runs through four
        // frames, 14 to 17, each with its own blood splat.
        for(int l2 = 0; l2 < sniperX.length; l2++)
        {
          switch(sniperState[l2])
          {
          case -1: 
            if(sniperTimer[l2] > 0)
            {
              sniperTimer[l2]--;
              break;
            }
            sniperRise[l2] = 0;
            sniperState[l2] = 0;
            sniperTimer[l2] = 10 + Math.abs(random.nextInt() % 30);
            break;

          case 0:
          case 2:
            if(sniperX[l2] - cameraX2 - movingMen[0].getWidth() / 2 >= 0 && sniperX[l2] - cameraX2 - movingMen[0].getWidth() / 2 < screenWidth && sniperY[l2] - cameraY >= 0 && sniperY[l2] - cameraY - movingMen[0].getHeight() < screenHeight)
            {
              g.setClip(sniperX[l2] - cameraX2 - movingMen[0].getWidth() / 2, (sniperY[l2] - cameraY + movingMen[0].getHeight()) - (sniperRise[l2] * movingMen[0].getHeight()) / riseSteps - movingMen[0].getHeight(), movingMen[0].getWidth(), (sniperRise[l2] * movingMen[0].getHeight()) / riseSteps);
              g.drawImage(movingMen[0], sniperX[l2] - cameraX2, (sniperY[l2] - cameraY + movingMen[0].getHeight()) - (sniperRise[l2] * movingMen[0].getHeight()) / riseSteps, 33);
              g.setClip(0, 0, 240, 320);
              hitNow = hitTestOffset(movingMen[0], sniperX[l2] - cameraX2, (sniperY[l2] - cameraY + movingMen[0].getHeight()) - (sniperRise[l2] * movingMen[0].getHeight()) / riseSteps, screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY, (sniperRise[l2] * movingMen[0].getHeight()) / riseSteps);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  sniperState[l2] = 14;
                break;
              }
            }
            switch(sniperState[l2])
            {
            case 0:
              if(sniperRise[l2] < riseSteps)
              {
                sniperRise[l2]++;
                break;
              }
              if(sniperTimer[l2] > 0)
              {
                sniperTimer[l2]--;
                break;
              }
              sniperState[l2] = 5;
              sniperTimer[l2] = 10 + Math.abs(random.nextInt() % 20);
              break;

            case 2:
              if(sniperTimer[l2] > 0)
              {
                sniperTimer[l2]--;
                break;
              }
              if(sniperRise[l2] > 0)
              {
                sniperRise[l2]--;
                break;
              }
              sniperState[l2] = -1;
              sniperTimer[l2] = 50 + Math.abs(random.nextInt() % 150);
              break;
            }
            break;

          case 5:
            if(sniperX[l2] - cameraX2 - movingMen[1].getWidth() / 2 >= 0 && sniperX[l2] - cameraX2 - movingMen[1].getWidth() / 2 < screenWidth && sniperY[l2] - cameraY >= 0 && sniperY[l2] - cameraY - movingMen[1].getHeight() < screenHeight)
            {
              g.drawImage(movingMen[1], sniperX[l2] - cameraX2, sniperY[l2] - cameraY, 33);
              hitNow = hitTestSize(movingMen[1], sniperX[l2] - cameraX2, sniperY[l2] - cameraY, screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  sniperState[l2] = 14;
                break;
              }
            }
            if(sniperTimer[l2] > 0)
            {
              sniperTimer[l2]--;
              break;
            }
            // This flash sits 4 pixels in from the sprite's top-left corner.
            if(sniperX[l2] - cameraX2 - movingMen[1].getWidth() / 2 >= 0 && sniperX[l2] - cameraX2 - movingMen[1].getWidth() / 2 < screenWidth && sniperY[l2] - cameraY >= 0 && sniperY[l2] - cameraY - movingMen[1].getHeight() < screenHeight)
              g.drawImage(fireFlashes[1], (sniperX[l2] - cameraX2 - movingMen[1].getWidth() / 2) + 4, (sniperY[l2] - cameraY - movingMen[1].getHeight()) + 4, 20);
            if(aimMode != 10)
            {
              if(damage < maxDamage)
              {
                if(phase == 1)
                  damage++;
              } else
              {
                aimMode = 0;
                phase = 4;
              }
              hitMarkState = 1;
            }
            sniperState[l2] = 2;
            sniperTimer[l2] = 10 + Math.abs(random.nextInt() % 25);
            sniperSpeed[l2] = 1 + Math.abs(random.nextInt() % 3);
            break;

          // Blood splats are centred on the sprite, half its height above the base.
          case 14:
            if(sniperX[l2] - cameraX2 - movingMen[2].getWidth() / 2 >= 0 && sniperX[l2] - cameraX2 - movingMen[2].getWidth() / 2 < screenWidth && sniperY[l2] - cameraY >= 0 && sniperY[l2] - cameraY - movingMen[2].getHeight() < screenHeight)
            {
              g.drawImage(movingMen[2], sniperX[l2] - cameraX2, sniperY[l2] - cameraY, 33);
              g.drawImage(bloodSplats[0], sniperX[l2] - cameraX2, sniperY[l2] - cameraY - movingMen[2].getHeight() / 2, 3);
            }
            sniperState[l2] = 15;
            break;

          case 15:
            if(sniperX[l2] - cameraX2 - movingMen[2].getWidth() / 2 >= 0 && sniperX[l2] - cameraX2 - movingMen[2].getWidth() / 2 < screenWidth && sniperY[l2] - cameraY >= 0 && sniperY[l2] - cameraY - movingMen[2].getHeight() < screenHeight)
            {
              g.drawImage(movingMen[2], sniperX[l2] - cameraX2, sniperY[l2] - cameraY, 33);
              g.drawImage(bloodSplats[1], sniperX[l2] - cameraX2, sniperY[l2] - cameraY - movingMen[2].getHeight() / 2, 3);
            }
            sniperState[l2] = 16;
            break;

          case 16:
            if(sniperX[l2] - cameraX2 - movingMen[3].getWidth() / 2 >= 0 && sniperX[l2] - cameraX2 - movingMen[3].getWidth() / 2 < screenWidth && sniperY[l2] - cameraY >= 0 && sniperY[l2] - cameraY - movingMen[3].getHeight() < screenHeight)
            {
              g.drawImage(movingMen[3], sniperX[l2] - cameraX2, sniperY[l2] - cameraY, 33);
              g.drawImage(bloodSplats[2], sniperX[l2] - cameraX2, sniperY[l2] - cameraY - movingMen[3].getHeight() / 2, 3);
            }
            sniperState[l2] = 17;
            break;

          case 17:
            if(sniperX[l2] - cameraX2 - movingMen[3].getWidth() / 2 >= 0 && sniperX[l2] - cameraX2 - movingMen[3].getWidth() / 2 < screenWidth && sniperY[l2] - cameraY >= 0 && sniperY[l2] - cameraY - movingMen[3].getHeight() < screenHeight)
            {
              g.drawImage(movingMen[3], sniperX[l2] - cameraX2, sniperY[l2] - cameraY, 33);
              g.drawImage(bloodSplats[3], sniperX[l2] - cameraX2, sniperY[l2] - cameraY - movingMen[3].getHeight() / 2, 3);
            }
            sniperValueY[l2] = 0;
            sniperState[l2] = 20;
            break;

          case 20:
            if(sniperValue[l2] >= 0 && sniperValue[l2] <= 9)
            {
              g.drawImage(digitImages[11], sniperX[l2] - cameraX2, (sniperY[l2] - sniperValueY[l2]) - cameraY, 40);
              g.drawImage(digitImages[sniperValue[l2]], sniperX[l2] - cameraX2, (sniperY[l2] - sniperValueY[l2]) - cameraY, 36);
            } else
            if(sniperValue[l2] >= 10 && sniperValue[l2] <= 99)
            {
              g.drawImage(digitImages[11], (sniperX[l2] - digitImages[11].getWidth()) - cameraX2, (sniperY[l2] - sniperValueY[l2]) - cameraY, 33);
              g.drawImage(digitImages[sniperValue[l2] / 10], sniperX[l2] - cameraX2, (sniperY[l2] - sniperValueY[l2]) - cameraY, 33);
              g.drawImage(digitImages[sniperValue[l2] - (sniperValue[l2] / 10) * 10], (sniperX[l2] + digitImages[11].getWidth()) - cameraX2, (sniperY[l2] - sniperValueY[l2]) - cameraY, 33);
            } else
            if(sniperValue[l2] >= 100 && sniperValue[l2] <= 999)
            {
              g.drawImage(digitImages[11], (sniperX[l2] - digitImages[11].getWidth()) - cameraX2, (sniperY[l2] - sniperValueY[l2]) - cameraY, 40);
              g.drawImage(digitImages[sniperValue[l2] / 100], sniperX[l2] - cameraX2, (sniperY[l2] - sniperValueY[l2]) - cameraY, 40);
              g.drawImage(digitImages[(sniperValue[l2] - (sniperValue[l2] / 100) * 100) / 10], sniperX[l2] - cameraX2, (sniperY[l2] - sniperValueY[l2]) - cameraY, 36);
              g.drawImage(digitImages[(sniperValue[l2] - (sniperValue[l2] / 100) * 100) - ((sniperValue[l2] - (sniperValue[l2] / 100) * 100) / 10) * 10], (sniperX[l2] + digitImages[11].getWidth()) - cameraX2, (sniperY[l2] - sniperValueY[l2]) - cameraY, 36);
            }
            if(sniperValueY[l2] < 50)
            {
              sniperValueY[l2] += 5;
            } else
            {
              sniperState[l2] = -1;
              sniperTimer[l2] = 50 + Math.abs(random.nextInt() % 150);
              sniperSpeed[l2] = 1 + Math.abs(random.nextInt() % 3);
              kills++;
            }
            break;
          }
        }

        // Guards repeat the sniper cycle with largeMen and the third muzzle flash, placed 5 pixels
        // in.
        for(int k1 = 0; k1 < guardX.length; k1++)
        {
          switch(guardState[k1])
          {
          case -1: 
            if(guardTimer[k1] > 0)
            {
              guardTimer[k1]--;
              break;
            }
            guardRise[k1] = 0;
            guardState[k1] = 0;
            guardTimer[k1] = 10 + Math.abs(random.nextInt() % 30);
            break;

          case 0:
          case 2:
            if(guardX[k1] - cameraX2 - largeMen[0].getWidth() / 2 >= 0 && guardX[k1] - cameraX2 - largeMen[0].getWidth() / 2 < screenWidth && guardY[k1] - cameraY >= 0 && guardY[k1] - cameraY - largeMen[0].getHeight() < screenHeight)
            {
              g.setClip(guardX[k1] - cameraX2 - largeMen[0].getWidth() / 2, (guardY[k1] - cameraY + largeMen[0].getHeight()) - (guardRise[k1] * largeMen[0].getHeight()) / riseSteps - largeMen[0].getHeight(), largeMen[0].getWidth(), (guardRise[k1] * largeMen[0].getHeight()) / riseSteps);
              g.drawImage(largeMen[0], guardX[k1] - cameraX2, (guardY[k1] - cameraY + largeMen[0].getHeight()) - (guardRise[k1] * largeMen[0].getHeight()) / riseSteps, 33);
              g.setClip(0, 0, 240, 320);
              hitNow = hitTestOffset(largeMen[0], guardX[k1] - cameraX2, (guardY[k1] - cameraY + largeMen[0].getHeight()) - (guardRise[k1] * largeMen[0].getHeight()) / riseSteps, screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY, (guardRise[k1] * largeMen[0].getHeight()) / riseSteps);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  guardState[k1] = 14;
                break;
              }
            }
            switch(guardState[k1])
            {
            case 0:
              if(guardRise[k1] < riseSteps)
              {
                guardRise[k1]++;
                break;
              }
              if(guardTimer[k1] > 0)
              {
                guardTimer[k1]--;
                break;
              }
              guardState[k1] = 5;
              guardTimer[k1] = 10 + Math.abs(random.nextInt() % 20);
              break;

            case 2:
              if(guardTimer[k1] > 0)
              {
                guardTimer[k1]--;
                break;
              }
              if(guardRise[k1] > 0)
              {
                guardRise[k1]--;
                break;
              }
              guardState[k1] = -1;
              guardTimer[k1] = 50 + Math.abs(random.nextInt() % 150);
              break;
            }
            break;

          case 5:
            if(guardX[k1] - cameraX2 - largeMen[1].getWidth() / 2 >= 0 && guardX[k1] - cameraX2 - largeMen[1].getWidth() / 2 < screenWidth && guardY[k1] - cameraY >= 0 && guardY[k1] - cameraY - largeMen[1].getHeight() < screenHeight)
            {
              g.drawImage(largeMen[1], guardX[k1] - cameraX2, guardY[k1] - cameraY, 33);
              hitNow = hitTestSize(largeMen[1], guardX[k1] - cameraX2, guardY[k1] - cameraY, screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  guardState[k1] = 14;
                break;
              }
            }
            if(guardTimer[k1] > 0)
            {
              guardTimer[k1]--;
              break;
            }
            if(guardX[k1] - cameraX2 - largeMen[1].getWidth() / 2 >= 0 && guardX[k1] - cameraX2 - largeMen[1].getWidth() / 2 < screenWidth && guardY[k1] - cameraY >= 0 && guardY[k1] - cameraY - largeMen[1].getHeight() < screenHeight)
              g.drawImage(fireFlashes[2], (guardX[k1] - cameraX2 - largeMen[1].getWidth() / 2) + 5, (guardY[k1] - cameraY - largeMen[1].getHeight()) + 5, 20);
            if(aimMode != 10)
            {
              if(damage < maxDamage)
              {
                if(phase == 1)
                  damage++;
              } else
              {
                aimMode = 0;
                phase = 4;
              }
              hitMarkState = 1;
            }
            guardState[k1] = 2;
            guardTimer[k1] = 10 + Math.abs(random.nextInt() % 25);
            guardSpeed[k1] = 1 + Math.abs(random.nextInt() % 3);
            break;

          case 14:
            if(guardX[k1] - cameraX2 - largeMen[2].getWidth() / 2 >= 0 && guardX[k1] - cameraX2 - largeMen[2].getWidth() / 2 < screenWidth && guardY[k1] - cameraY >= 0 && guardY[k1] - cameraY - largeMen[2].getHeight() < screenHeight)
            {
              g.drawImage(largeMen[2], guardX[k1] - cameraX2, guardY[k1] - cameraY, 33);
              g.drawImage(bloodSplats[0], guardX[k1] - cameraX2, guardY[k1] - cameraY - largeMen[2].getHeight() / 2, 3);
            }
            guardState[k1] = 15;
            break;

          case 15:
            if(guardX[k1] - cameraX2 - largeMen[2].getWidth() / 2 >= 0 && guardX[k1] - cameraX2 - largeMen[2].getWidth() / 2 < screenWidth && guardY[k1] - cameraY >= 0 && guardY[k1] - cameraY - largeMen[2].getHeight() < screenHeight)
            {
              g.drawImage(largeMen[2], guardX[k1] - cameraX2, guardY[k1] - cameraY, 33);
              g.drawImage(bloodSplats[1], guardX[k1] - cameraX2, guardY[k1] - cameraY - largeMen[2].getHeight() / 2, 3);
            }
            guardState[k1] = 16;
            break;

          case 16:
            if(guardX[k1] - cameraX2 - largeMen[3].getWidth() / 2 >= 0 && guardX[k1] - cameraX2 - largeMen[3].getWidth() / 2 < screenWidth && guardY[k1] - cameraY >= 0 && guardY[k1] - cameraY - largeMen[3].getHeight() < screenHeight)
            {
              g.drawImage(largeMen[3], guardX[k1] - cameraX2, guardY[k1] - cameraY, 33);
              g.drawImage(bloodSplats[2], guardX[k1] - cameraX2, guardY[k1] - cameraY - largeMen[3].getHeight() / 2, 3);
            }
            guardState[k1] = 17;
            break;

          case 17:
            if(guardX[k1] - cameraX2 - largeMen[3].getWidth() / 2 >= 0 && guardX[k1] - cameraX2 - largeMen[3].getWidth() / 2 < screenWidth && guardY[k1] - cameraY >= 0 && guardY[k1] - cameraY - largeMen[3].getHeight() < screenHeight)
            {
              g.drawImage(largeMen[3], guardX[k1] - cameraX2, guardY[k1] - cameraY, 33);
              g.drawImage(bloodSplats[3], guardX[k1] - cameraX2, guardY[k1] - cameraY - largeMen[3].getHeight() / 2, 3);
            }
            guardValueY[k1] = 0;
            guardState[k1] = 20;
            break;

          case 20:
            if(guardValue[k1] >= 0 && guardValue[k1] <= 9)
            {
              g.drawImage(digitImages[11], guardX[k1] - cameraX2, (guardY[k1] - guardValueY[k1]) - cameraY, 40);
              g.drawImage(digitImages[guardValue[k1]], guardX[k1] - cameraX2, (guardY[k1] - guardValueY[k1]) - cameraY, 36);
            } else
            if(guardValue[k1] >= 10 && guardValue[k1] <= 99)
            {
              g.drawImage(digitImages[11], (guardX[k1] - digitImages[11].getWidth()) - cameraX2, (guardY[k1] - guardValueY[k1]) - cameraY, 33);
              g.drawImage(digitImages[guardValue[k1] / 10], guardX[k1] - cameraX2, (guardY[k1] - guardValueY[k1]) - cameraY, 33);
              g.drawImage(digitImages[guardValue[k1] - (guardValue[k1] / 10) * 10], (guardX[k1] + digitImages[11].getWidth()) - cameraX2, (guardY[k1] - guardValueY[k1]) - cameraY, 33);
            } else
            if(guardValue[k1] >= 100 && guardValue[k1] <= 999)
            {
              g.drawImage(digitImages[11], (guardX[k1] - digitImages[11].getWidth()) - cameraX2, (guardY[k1] - guardValueY[k1]) - cameraY, 40);
              g.drawImage(digitImages[guardValue[k1] / 100], guardX[k1] - cameraX2, (guardY[k1] - guardValueY[k1]) - cameraY, 40);
              g.drawImage(digitImages[(guardValue[k1] - (guardValue[k1] / 100) * 100) / 10], guardX[k1] - cameraX2, (guardY[k1] - guardValueY[k1]) - cameraY, 36);
              g.drawImage(digitImages[(guardValue[k1] - (guardValue[k1] / 100) * 100) - ((guardValue[k1] - (guardValue[k1] / 100) * 100) / 10) * 10], (guardX[k1] + digitImages[11].getWidth()) - cameraX2, (guardY[k1] - guardValueY[k1]) - cameraY, 36);
            }
            if(guardValueY[k1] < 50)
            {
              guardValueY[k1] += 5;
            } else
            {
              guardState[k1] = -1;
              guardTimer[k1] = 50 + Math.abs(random.nextInt() % 150);
              guardSpeed[k1] = 1 + Math.abs(random.nextInt() % 3);
              kills++;
            }
            break;
          }
        }

        // These figures have no rise. States 0 and 2 show the full sprite and only count down; 0
        // leads to aiming and 2 to hiding.
        for(int j2 = 0; j2 < pilotX.length; j2++)
        {
          switch(pilotState[j2])
          {
          case -1: 
            if(pilotTimer[j2] > 0)
            {
              pilotTimer[j2]--;
              break;
            }
            // With no rise to reset, the figure becomes visible at once, with a 10..39 frame wait
            // before aiming.
            pilotState[j2] = 0;
            pilotTimer[j2] = 10 + Math.abs(random.nextInt() % 30);
            break;

          case 0:
          case 2:
            // Anchor 40 puts pilotX at the sprite's right edge. The visibility test therefore uses
            // the left edge, x minus width, and the hit test shifts x to the centre, x minus half
            // the width.
            if(pilotX[j2] - cameraX2 - leftSideMen[0].getWidth() >= 0 && pilotX[j2] - cameraX2 - leftSideMen[0].getWidth() < screenWidth && pilotY[j2] - cameraY >= 0 && pilotY[j2] - cameraY - leftSideMen[0].getHeight() < screenHeight)
            {
              g.drawImage(leftSideMen[0], pilotX[j2] - cameraX2, pilotY[j2] - cameraY, 40);
              hitNow = hitTestSize(leftSideMen[0], pilotX[j2] - cameraX2 - leftSideMen[0].getWidth() / 2, pilotY[j2] - cameraY, screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  pilotState[j2] = 14;
                break;
              }
            }
            // The timer is shared: in state 0 it is the wait before aiming, and in state 2 the
            // wait before hiding.
            if(pilotTimer[j2] > 0)
            {
              pilotTimer[j2]--;
              break;
            }
            // When the wait ends, state 0 starts aiming with a 10..29 frame fire delay, and state
            // 2 hides for 50..199 frames.
            switch(pilotState[j2])
            {
            case 0:
              pilotState[j2] = 5;
              pilotTimer[j2] = 10 + Math.abs(random.nextInt() % 20);
              break;

            case 2:
              pilotState[j2] = -1;
              pilotTimer[j2] = 50 + Math.abs(random.nextInt() % 150);
              break;
            }
            break;

          case 5:
            if(pilotX[j2] - cameraX2 - leftSideMen[1].getWidth() >= 0 && pilotX[j2] - cameraX2 - leftSideMen[1].getWidth() < screenWidth && pilotY[j2] - cameraY >= 0 && pilotY[j2] - cameraY - leftSideMen[1].getHeight() < screenHeight)
            {
              g.drawImage(leftSideMen[1], pilotX[j2] - cameraX2, pilotY[j2] - cameraY, 40);
              hitNow = hitTestSize(leftSideMen[1], pilotX[j2] - cameraX2 - leftSideMen[1].getWidth() / 2, pilotY[j2] - cameraY, screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  pilotState[j2] = 14;
                break;
              }
            }
            if(pilotTimer[j2] > 0)
            {
              pilotTimer[j2]--;
              break;
            }
            // The flash starts 10 pixels right of the sprite's left edge and 5 below its top.
            if(pilotX[j2] - cameraX2 - leftSideMen[1].getWidth() >= 0 && pilotX[j2] - cameraX2 - leftSideMen[1].getWidth() < screenWidth && pilotY[j2] - cameraY >= 0 && pilotY[j2] - cameraY - leftSideMen[1].getHeight() < screenHeight)
              g.drawImage(fireFlashes[2], (pilotX[j2] - cameraX2 - leftSideMen[1].getWidth()) + 10, (pilotY[j2] - cameraY - leftSideMen[1].getHeight()) + 5, 20);
            if(aimMode != 10)
            {
              if(damage < maxDamage)
              {
                if(phase == 1)
                  damage++;
              } else
              {
                aimMode = 0;
                phase = 4;
              }
              hitMarkState = 1;
            }
            pilotState[j2] = 2;
            pilotTimer[j2] = 10 + Math.abs(random.nextInt() % 25);
            pilotSpeed[j2] = 1 + Math.abs(random.nextInt() % 3);
            break;

          case 14:
            if(pilotX[j2] - cameraX2 - leftSideMen[2].getWidth() >= 0 && pilotX[j2] - cameraX2 - leftSideMen[2].getWidth() < screenWidth && pilotY[j2] - cameraY >= 0 && pilotY[j2] - cameraY - leftSideMen[2].getHeight() < screenHeight)
            {
              g.drawImage(leftSideMen[2], pilotX[j2] - cameraX2, pilotY[j2] - cameraY, 40);
              // The splat sits at the sprite's centre, three quarters of its height above the
              // base; its x uses frame 2's width in every death frame.
              g.drawImage(bloodSplats[0], pilotX[j2] - cameraX2 - leftSideMen[2].getWidth() / 2, pilotY[j2] - cameraY - (leftSideMen[2].getHeight() * 3) / 4, 3);
            }
            pilotState[j2] = 15;
            break;

          case 15:
            if(pilotX[j2] - cameraX2 - leftSideMen[3].getWidth() >= 0 && pilotX[j2] - cameraX2 - leftSideMen[3].getWidth() < screenWidth && pilotY[j2] - cameraY >= 0 && pilotY[j2] - cameraY - leftSideMen[3].getHeight() < screenHeight)
            {
              g.drawImage(leftSideMen[3], pilotX[j2] - cameraX2, pilotY[j2] - cameraY, 40);
              g.drawImage(bloodSplats[1], pilotX[j2] - cameraX2 - leftSideMen[2].getWidth() / 2, pilotY[j2] - cameraY - (leftSideMen[3].getHeight() * 3) / 4, 3);
            }
            pilotState[j2] = 16;
            break;

          case 16:
            if(pilotX[j2] - cameraX2 - leftSideMen[4].getWidth() >= 0 && pilotX[j2] - cameraX2 - leftSideMen[4].getWidth() < screenWidth && pilotY[j2] - cameraY >= 0 && pilotY[j2] - cameraY - leftSideMen[4].getHeight() < screenHeight)
            {
              g.drawImage(leftSideMen[4], pilotX[j2] - cameraX2, pilotY[j2] - cameraY, 40);
              g.drawImage(bloodSplats[2], pilotX[j2] - cameraX2 - leftSideMen[2].getWidth() / 2, pilotY[j2] - cameraY - (leftSideMen[4].getHeight() * 3) / 4, 3);
            }
            pilotState[j2] = 17;
            break;

          case 17:
            if(pilotX[j2] - cameraX2 - leftSideMen[4].getWidth() >= 0 && pilotX[j2] - cameraX2 - leftSideMen[4].getWidth() < screenWidth && pilotY[j2] - cameraY >= 0 && pilotY[j2] - cameraY - leftSideMen[4].getHeight() < screenHeight)
            {
              g.drawImage(leftSideMen[4], pilotX[j2] - cameraX2, pilotY[j2] - cameraY, 40);
              g.drawImage(bloodSplats[3], pilotX[j2] - cameraX2 - leftSideMen[2].getWidth() / 2, pilotY[j2] - cameraY - (leftSideMen[4].getHeight() * 3) / 4, 3);
            }
            pilotValueY[j2] = 0;
            pilotState[j2] = 20;
            break;

          case 20:
            if(pilotValue[j2] >= 0 && pilotValue[j2] <= 9)
            {
              // Points float up from the sprite's centre, pilotX minus half the width.
              g.drawImage(digitImages[11], (pilotX[j2] - leftSideMen[4].getWidth() / 2) - cameraX2, (pilotY[j2] - pilotValueY[j2]) - cameraY, 40);
              g.drawImage(digitImages[pilotValue[j2]], (pilotX[j2] - leftSideMen[4].getWidth() / 2) - cameraX2, (pilotY[j2] - pilotValueY[j2]) - cameraY, 36);
            } else
            if(pilotValue[j2] >= 10 && pilotValue[j2] <= 99)
            {
              g.drawImage(digitImages[11], ((pilotX[j2] - digitImages[11].getWidth()) - leftSideMen[4].getWidth() / 2) - cameraX2, (pilotY[j2] - pilotValueY[j2]) - cameraY, 33);
              g.drawImage(digitImages[pilotValue[j2] / 10], (pilotX[j2] - leftSideMen[4].getWidth() / 2) - cameraX2, (pilotY[j2] - pilotValueY[j2]) - cameraY, 33);
              g.drawImage(digitImages[pilotValue[j2] - (pilotValue[j2] / 10) * 10], ((pilotX[j2] + digitImages[11].getWidth()) - leftSideMen[4].getWidth() / 2) - cameraX2, (pilotY[j2] - pilotValueY[j2]) - cameraY, 33);
            } else
            if(pilotValue[j2] >= 100 && pilotValue[j2] <= 999)
            {
              g.drawImage(digitImages[11], ((pilotX[j2] - digitImages[11].getWidth()) - leftSideMen[4].getWidth() / 2) - cameraX2, (pilotY[j2] - pilotValueY[j2]) - cameraY, 40);
              g.drawImage(digitImages[pilotValue[j2] / 100], (pilotX[j2] - leftSideMen[4].getWidth() / 2) - cameraX2, (pilotY[j2] - pilotValueY[j2]) - cameraY, 40);
              g.drawImage(digitImages[(pilotValue[j2] - (pilotValue[j2] / 100) * 100) / 10], (pilotX[j2] - leftSideMen[4].getWidth() / 2) - cameraX2, (pilotY[j2] - pilotValueY[j2]) - cameraY, 36);
              g.drawImage(digitImages[(pilotValue[j2] - (pilotValue[j2] / 100) * 100) - ((pilotValue[j2] - (pilotValue[j2] / 100) * 100) / 10) * 10], ((pilotX[j2] + digitImages[11].getWidth()) - leftSideMen[4].getWidth() / 2) - cameraX2, (pilotY[j2] - pilotValueY[j2]) - cameraY, 36);
            }
            if(pilotValueY[j2] < 50)
            {
              pilotValueY[j2] += 5;
            } else
            {
              pilotState[j2] = -1;
              pilotTimer[j2] = 50 + Math.abs(random.nextInt() % 150);
              pilotSpeed[j2] = 1 + Math.abs(random.nextInt() % 3);
              kills++;
            }
            break;
          }
        }

        // This figure follows the same no-rise cycle. Anchor 36 makes edgeX its left edge, so the
        // hit test adds half the width to reach the centre.
        for(int l1 = 0; l1 < edgeX.length; l1++)
        {
          switch(edgeState[l1])
          {
          case -1: 
            if(edgeTimer[l1] > 0)
            {
              edgeTimer[l1]--;
              break;
            }
            edgeState[l1] = 0;
            edgeTimer[l1] = 10 + Math.abs(random.nextInt() % 30);
            break;

          case 0:
          case 2:
            // Visible when any column of the sprite is on screen: the right edge at or past 0 and
            // the left edge before the screen width.
            if(edgeX[l1] - cameraX2 + rightSideMen[0].getWidth() >= 0 && edgeX[l1] - cameraX2 < screenWidth && edgeY[l1] - cameraY >= 0 && edgeY[l1] - cameraY - rightSideMen[0].getHeight() < screenHeight)
            {
              g.drawImage(rightSideMen[0], edgeX[l1] - cameraX2, edgeY[l1] - cameraY, 36);
              hitNow = hitTestSize(rightSideMen[0], (edgeX[l1] - cameraX2) + rightSideMen[0].getWidth() / 2, edgeY[l1] - cameraY, screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  edgeState[l1] = 14;
                break;
              }
            }
            if(edgeTimer[l1] > 0)
            {
              edgeTimer[l1]--;
              break;
            }
            switch(edgeState[l1])
            {
            case 0:
              edgeState[l1] = 5;
              edgeTimer[l1] = 10 + Math.abs(random.nextInt() % 20);
              break;

            case 2:
              edgeState[l1] = -1;
              edgeTimer[l1] = 50 + Math.abs(random.nextInt() % 150);
              break;
            }
            break;

          case 5:
            if(edgeX[l1] - cameraX2 + rightSideMen[1].getWidth() >= 0 && edgeX[l1] - cameraX2 < screenWidth && edgeY[l1] - cameraY >= 0 && edgeY[l1] - cameraY - rightSideMen[1].getHeight() < screenHeight)
            {
              g.drawImage(rightSideMen[1], edgeX[l1] - cameraX2, edgeY[l1] - cameraY, 36);
              hitNow = hitTestSize(rightSideMen[1], (edgeX[l1] - cameraX2) + rightSideMen[1].getWidth() / 2, edgeY[l1] - cameraY, screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  edgeState[l1] = 14;
                break;
              }
            }
            if(edgeTimer[l1] > 0)
            {
              edgeTimer[l1]--;
              break;
            }
            // The flash begins 4 pixels left of the sprite.
            if(edgeX[l1] - cameraX2 + rightSideMen[1].getWidth() >= 0 && edgeX[l1] - cameraX2 < screenWidth && edgeY[l1] - cameraY >= 0 && edgeY[l1] - cameraY - rightSideMen[1].getHeight() < screenHeight)
              g.drawImage(fireFlashes[2], (edgeX[l1] - cameraX2) - 4, (edgeY[l1] - cameraY - rightSideMen[1].getHeight()) + 5, 20);
            if(aimMode != 10)
            {
              if(damage < maxDamage)
              {
                if(phase == 1)
                  damage++;
              } else
              {
                aimMode = 0;
                phase = 4;
              }
              hitMarkState = 1;
            }
            edgeState[l1] = 2;
            edgeTimer[l1] = 10 + Math.abs(random.nextInt() % 25);
            edgeSpeed[l1] = 1 + Math.abs(random.nextInt() % 3);
            break;

          case 14:
            if(edgeX[l1] - cameraX2 + rightSideMen[2].getWidth() >= 0 && edgeX[l1] - cameraX2 < screenWidth && edgeY[l1] - cameraY >= 0 && edgeY[l1] - cameraY - rightSideMen[2].getHeight() < screenHeight)
            {
              g.drawImage(rightSideMen[2], edgeX[l1] - cameraX2, edgeY[l1] - cameraY, 36);
              g.drawImage(bloodSplats[0], (edgeX[l1] - cameraX2) + rightSideMen[2].getWidth() / 2, edgeY[l1] - cameraY - (rightSideMen[2].getHeight() * 3) / 4, 3);
            }
            edgeState[l1] = 15;
            break;

          case 15:
            if(edgeX[l1] - cameraX2 + rightSideMen[3].getWidth() >= 0 && edgeX[l1] - cameraX2 < screenWidth && edgeY[l1] - cameraY >= 0 && edgeY[l1] - cameraY - rightSideMen[3].getHeight() < screenHeight)
            {
              g.drawImage(rightSideMen[3], edgeX[l1] - cameraX2, edgeY[l1] - cameraY, 36);
              g.drawImage(bloodSplats[1], (edgeX[l1] - cameraX2) + rightSideMen[2].getWidth() / 2, edgeY[l1] - cameraY - (rightSideMen[3].getHeight() * 3) / 4, 3);
            }
            edgeState[l1] = 16;
            break;

          case 16:
            if(edgeX[l1] - cameraX2 + rightSideMen[4].getWidth() >= 0 && edgeX[l1] - cameraX2 < screenWidth && edgeY[l1] - cameraY >= 0 && edgeY[l1] - cameraY - rightSideMen[4].getHeight() < screenHeight)
            {
              g.drawImage(rightSideMen[4], edgeX[l1] - cameraX2, edgeY[l1] - cameraY, 36);
              g.drawImage(bloodSplats[2], (edgeX[l1] - cameraX2) + rightSideMen[2].getWidth() / 2, edgeY[l1] - cameraY - (rightSideMen[4].getHeight() * 3) / 4, 3);
            }
            edgeState[l1] = 17;
            break;

          case 17:
            if(edgeX[l1] - cameraX2 + rightSideMen[4].getWidth() >= 0 && edgeX[l1] - cameraX2 < screenWidth && edgeY[l1] - cameraY >= 0 && edgeY[l1] - cameraY - rightSideMen[4].getHeight() < screenHeight)
            {
              g.drawImage(rightSideMen[4], edgeX[l1] - cameraX2, edgeY[l1] - cameraY, 36);
              g.drawImage(bloodSplats[3], (edgeX[l1] - cameraX2) + rightSideMen[2].getWidth() / 2, edgeY[l1] - cameraY - (rightSideMen[4].getHeight() * 3) / 4, 3);
            }
            edgeValueY[l1] = 0;
            edgeState[l1] = 20;
            break;

          case 20:
            if(edgeValue[l1] >= 0 && edgeValue[l1] <= 9)
            {
              // Points float up from the sprite's centre, edgeX plus half the width.
              g.drawImage(digitImages[11], (edgeX[l1] + rightSideMen[4].getWidth() / 2) - cameraX2, (edgeY[l1] - edgeValueY[l1]) - cameraY, 40);
              g.drawImage(digitImages[edgeValue[l1]], (edgeX[l1] + rightSideMen[4].getWidth() / 2) - cameraX2, (edgeY[l1] - edgeValueY[l1]) - cameraY, 36);
            } else
            if(edgeValue[l1] >= 10 && edgeValue[l1] <= 99)
            {
              g.drawImage(digitImages[11], ((edgeX[l1] - digitImages[11].getWidth()) + rightSideMen[4].getWidth() / 2) - cameraX2, (edgeY[l1] - edgeValueY[l1]) - cameraY, 33);
              g.drawImage(digitImages[edgeValue[l1] / 10], (edgeX[l1] + rightSideMen[4].getWidth() / 2) - cameraX2, (edgeY[l1] - edgeValueY[l1]) - cameraY, 33);
              g.drawImage(digitImages[edgeValue[l1] - (edgeValue[l1] / 10) * 10], ((edgeX[l1] + digitImages[11].getWidth()) + rightSideMen[4].getWidth() / 2) - cameraX2, (edgeY[l1] - edgeValueY[l1]) - cameraY, 33);
            } else
            if(edgeValue[l1] >= 100 && edgeValue[l1] <= 999)
            {
              g.drawImage(digitImages[11], ((edgeX[l1] - digitImages[11].getWidth()) + rightSideMen[4].getWidth() / 2) - cameraX2, (edgeY[l1] - edgeValueY[l1]) - cameraY, 40);
              g.drawImage(digitImages[edgeValue[l1] / 100], (edgeX[l1] + rightSideMen[4].getWidth() / 2) - cameraX2, (edgeY[l1] - edgeValueY[l1]) - cameraY, 40);
              g.drawImage(digitImages[(edgeValue[l1] - (edgeValue[l1] / 100) * 100) / 10], (edgeX[l1] + rightSideMen[4].getWidth() / 2) - cameraX2, (edgeY[l1] - edgeValueY[l1]) - cameraY, 36);
              g.drawImage(digitImages[(edgeValue[l1] - (edgeValue[l1] / 100) * 100) - ((edgeValue[l1] - (edgeValue[l1] / 100) * 100) / 10) * 10], ((edgeX[l1] + digitImages[11].getWidth()) + rightSideMen[4].getWidth() / 2) - cameraX2, (edgeY[l1] - edgeValueY[l1]) - cameraY, 36);
            }
            if(edgeValueY[l1] < 50)
            {
              edgeValueY[l1] += 5;
            } else
            {
              edgeState[l1] = -1;
              edgeTimer[l1] = 50 + Math.abs(random.nextInt() % 150);
              edgeSpeed[l1] = 1 + Math.abs(random.nextInt() % 3);
              kills++;
            }
            break;
          }
        }
        // A shot on a standing barrel starts its explosion. The explosion plays states 1 to 7, one
        // per frame, and then leaves the barrel at -1, where no case draws it again until
        // resetLevel.
        for(int i3 = 0; i3 < barrelX.length; i3++)
          switch(barrelState[i3])
          {
          case 0:
            if(barrelX[i3] - cameraX2 + barrelImages[0].getWidth() >= 0 && barrelX[i3] - cameraX2 < screenWidth && barrelY[i3] - cameraY + barrelImages[0].getHeight() >= 0 && barrelY[i3] - cameraY < screenHeight)
            {
              // Anchor 36, with y moved down by the height, makes barrelY the barrel's top edge.
              g.drawImage(barrelImages[0], barrelX[i3] - cameraX2, (barrelY[i3] - cameraY) + barrelImages[0].getHeight(), 36);
              hitNow = hitTestSize(barrelImages[0], (barrelX[i3] - cameraX2) + barrelImages[0].getWidth() / 2, (barrelY[i3] - cameraY) + barrelImages[0].getHeight(), screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  barrelState[i3] = 1;
                break;
              }
            }
            break;

          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            // Only the first explosion frame plays the blast sound, when game.soundMode is 0, and
            // it still shows the intact barrel under the blast.
            if(barrelState[i3] <= 1)
            {
              if(barrelState[i3] == 1)
                if(game.soundMode == 0)
                {
                  try
                  {
                   blastPlayer.start();
                   
                  }
                  catch(Exception exception) { }
                }
              g.drawImage(barrelImages[0], barrelX[i3] - cameraX2, (barrelY[i3] - cameraY) + barrelImages[0].getHeight(), 36);
            }
            // A fixed 17x19 window, centred on the barrel and starting 9 pixels above its top,
            // shows one frame of the explosion strip. The strip shifts 17 pixels left per state,
            // from +51 at state 1 to -51 at state 7, so each state shows the next 17-pixel frame.
            g.setClip((barrelX[i3] - cameraX2 - 8) + barrelImages[0].getWidth() / 2, ((barrelY[i3] - cameraY) + barrelImages[0].getHeight()) - barrelImages[0].getHeight() - 9, 17, 19);
            g.drawImage(barrelImages[1], (barrelX[i3] - cameraX2) + 51 - (barrelState[i3] - 1) * 17 + barrelImages[0].getWidth() / 2, (barrelY[i3] - cameraY) + barrelImages[0].getHeight() - barrelImages[0].getHeight(), 3);
            g.setClip(0, 0, 240, 320);
            // the explosion reaches nearby enemies on its fourth frame
            if(barrelState[i3] == 4)
            {
              // Only guards, left-side figures and the edge figure in states 0..5 are tested;
              // soldiers and snipers are never tested here.
              for(int j3 = 0; j3 < guardX.length; j3++)
                if(guardState[j3] >= 0 && guardState[j3] <= 5)
                {
                  barrelHitNow = hitTestBetween(largeMen[0], (guardX[j3] - cameraX2) - largeMen[0].getWidth() / 2, guardY[j3] - cameraY, barrelImages[0], barrelX[i3] - cameraX2, (barrelY[i3] - cameraY) + barrelImages[0].getHeight());
                  if(barrelHitNow)
                    guardState[j3] = 14;
                }

              for(int k3 = 0; k3 < pilotX.length; k3++)
                if(pilotState[k3] >= 0 && pilotState[k3] <= 5)
                {
                  // Each candidate's position is shifted before the overlap test against the blast
                  // box built from the barrel's left x and bottom y.
                  barrelHitNow = hitTestBetween(leftSideMen[1], (pilotX[k3] - cameraX2) - leftSideMen[0].getWidth(), pilotY[k3] - cameraY, barrelImages[0], barrelX[i3] - cameraX2, (barrelY[i3] - cameraY) + barrelImages[0].getHeight());
                  if(barrelHitNow)
                    pilotState[k3] = 14;
                }

              for(int l3 = 0; l3 < edgeX.length; l3++)
                if(edgeState[l3] >= 0 && edgeState[l3] <= 5)
                {
                  barrelHitNow = hitTestBetween(rightSideMen[1], edgeX[l3] - cameraX2, edgeY[l3] - cameraY, barrelImages[0], barrelX[i3] - cameraX2, (barrelY[i3] - cameraY) + barrelImages[0].getHeight());
                  if(barrelHitNow)
                    edgeState[l3] = 14;
                }

            }
            // After state 7 the barrel goes to -1.
            barrelState[i3] = barrelState[i3] >= 7 ? -1 : barrelState[i3] + 1;
            break;
          }

        // Shooting a pickup heals over the next medicineTimer frames, taking 2 damage off per
        // frame and blinking on even frames, then it is used up. With the timer at 10 from
        // resetLevel, that heals up to 20 damage.
        for(int j4 = 0; j4 < medicineState.length; j4++)
          switch(medicineState[j4])
          {
          case 0:
            // Unlike the enemies, the pickup is drawn when any part of it is on screen.
            if(medicineX[j4] - cameraX2 <= screenWidth && medicineX[j4] - cameraX2 + medicineImage.getWidth() >= 0 && medicineY[j4] - cameraY < screenHeight && medicineY[j4] - cameraY + medicineImage.getHeight() > 0)
            {
              g.drawImage(medicineImage, medicineX[j4] - cameraX2, medicineY[j4] - cameraY, 20);
              // The hit test takes a bottom-centre point, so the top-left draw position is shifted
              // by half the width and the full height.
              hitNow = hitTestSize(medicineImage, (medicineX[j4] - cameraX2) + medicineImage.getWidth() / 2, (medicineY[j4] - cameraY) + medicineImage.getHeight(), screenWidth / 2 - aimRange + aimOffsetX, screenHeight / 2 - aimRange + aimOffsetY);
              switch(shotPhase)
              {
              case 0:
                if(hitNow)
                  targetHit = 1;
                else if(targetHit == 0)
                  targetHit = 0;
                break;

              case 1:
                if(hitNow)
                  medicineState[j4] = 1;
                break;
              }
            }
            break;

          case 1:
            if(frameTick % 2 == 0)
              g.drawImage(medicineImage, medicineX[j4] - cameraX2, medicineY[j4] - cameraY, 20);
            if(medicineTimer[j4] > 0)
            {
              // 2 is taken only when at least 2 remain, so damage 1 stays 1 and never goes below
              // 0.
              if(damage >= 2)
                damage -= 2;
              medicineTimer[j4]--;
            } else
            {
              medicineState[j4] = -1;
            }
            break;
          }

        // Levels 3 and 5 scatter 40 rain drops at new random screen points every frame.
        if(level == 3 || level == 5)
        {
          for(int k4 = 0; k4 <40; k4++)
          {
            int x = Math.abs(random.nextInt()) % screenWidth;
            int y = Math.abs(random.nextInt()) % screenHeight;
            g.drawImage(rainImage, x, y, 3);
          }

        }
        // Three smoke images drift left 8 pixels per frame, smokeSpacing apart. When the third is
        // within 8 pixels of the left edge, the offset restarts. While shots is at most (3 *
        // screenWidth + screenWidth / 2) / 8, the spacing also becomes 3 * screenWidth - 8 *
        // shots. Example on a 240-wide screen: the limit is 105 shots, and after 10 shots the
        // spacing is 640 instead of 720.
        if(0 - smokeOffset + smokeSpacing * 2 > 8)
        {
          smokeOffset += 8;
        } else
        {
          if(shots <= (screenWidth * 3 + screenWidth / 2) / 8)
            smokeSpacing = (screenWidth * 3) - shots * 8;
          smokeOffset = 0;
        }
        // Anchor 6 is left-aligned and vertically centred on the middle row.
        if(0 - smokeOffset < screenWidth && 0 - smokeOffset + smokeImage.getWidth() >= 0)
          g.drawImage(smokeImage, 0 - smokeOffset, screenHeight / 2, 6);
        if(0 - smokeOffset + smokeSpacing < screenWidth && 0 - smokeOffset + smokeSpacing + smokeImage.getWidth() >= 0)
          g.drawImage(smokeImage, 0 - smokeOffset + smokeSpacing, screenHeight / 2, 6);
        if(0 - smokeOffset + smokeSpacing * 2 < screenWidth && 0 - smokeOffset + smokeSpacing * 2 + smokeImage.getWidth() >= 0)
          g.drawImage(smokeImage, 0 - smokeOffset + smokeSpacing * 2, screenHeight / 2, 6);
        // From level 4 a second scope image is drawn under the normal one, at the same point.
        if(level >= 4)
          g.drawImage(goldTarget, screenWidth / 2 - aimRange + aimOffsetX, (screenHeight / 2 - aimRange + aimOffsetY) + recoil, 3);
        g.drawImage(targetImage, screenWidth / 2 - aimRange + aimOffsetX, (screenHeight / 2 - aimRange + aimOffsetY) + recoil, 3);
        // Four black rectangles cover everything above, below, left and right of the scope image.
        // They start half a screen beyond the edges, so the cover still reaches the edges wherever
        // the crosshair or recoil moves the scope.
        g.setColor(0, 0, 0);
        g.fillRect(0 - screenWidth / 2, 0 - screenHeight / 2, screenWidth * 2, (screenHeight / 2 - aimRange + aimOffsetY + recoil - targetImage.getHeight() / 2) - (0 - screenHeight / 2));
        g.fillRect(0 - screenWidth / 2, (screenHeight / 2 - aimRange + aimOffsetY + recoil) + targetImage.getHeight() / 2, screenWidth * 2, (screenHeight / 2 - aimRange + aimOffsetY + recoil - targetImage.getHeight() / 2) - (0 - screenHeight / 2));
        g.fillRect(0 - screenWidth / 2, 0 - screenHeight / 2, (screenWidth / 2 - aimRange + aimOffsetX - targetImage.getWidth() / 2) - (0 - screenWidth / 2), screenHeight * 2);
        g.fillRect(screenWidth / 2 - aimRange + aimOffsetX + targetImage.getWidth() / 2, 0 - screenHeight / 2, (screenWidth / 2 - aimRange + aimOffsetX - targetImage.getWidth() / 2) - (0 - screenWidth / 2), screenHeight * 2);
        // In active play, a hit marker shows for two frames after an enemy shot: the first drops
        // the crosshair 10 pixels and the second puts it back. In phase 4 the marker stays.
        switch(phase)
        {
        case 3:
        default:
          break;

        case 1:
          switch(hitMarkState)
          {
          case 1:
            g.drawImage(hitMarkerImage, screenWidth / 2 - aimRange + aimOffsetX, (screenHeight / 2 - aimRange + aimOffsetY) + recoil, 3);
            recoil = 10;
            hitMarkState = 2;
            break;

          case 2:
            g.drawImage(hitMarkerImage, screenWidth / 2 - aimRange + aimOffsetX, (screenHeight / 2 - aimRange + aimOffsetY) + recoil, 3);
            recoil = 0;
            hitMarkState = 0;
            break;
          }
          break;

        case 4:
          g.drawImage(hitMarkerImage, screenWidth / 2 - aimRange + aimOffsetX, (screenHeight / 2 - aimRange + aimOffsetY) + recoil, 3);
          break;
        }
        // A shot lasts three frames. The first plays the gun sound when game.soundMode is 0,
        // counts the shot and kicks the aim up 10 pixels; the next two lower it 5 each, so the aim
        // ends where it was. The bullet marks are drawn only when targetHit, set on the ready
        // frames before, is 0.
        switch(shotPhase)
        {
        default:
          break;

        case 1:
          if(game.soundMode == 0)
            try
            {
               gunPlayer.start();
            }
            catch(Exception exception) { }
          if(targetHit == 0)
            g.drawImage(gunmarkImages[0], shotMarkX, shotMarkY, 3);
          shots++;
          shotPhase = 2;
          aimOffsetY -= 10;
          break;

        case 2:
          if(targetHit == 0)
            g.drawImage(gunmarkImages[1], shotMarkX, shotMarkY, 3);
          shotPhase = 3;
          aimOffsetY += 5;
          break;

        case 3:
          if(targetHit == 0)
            g.drawImage(gunmarkImages[2], shotMarkX, shotMarkY, 3);
          targetHit = 0;
          shotPhase = 0;
          aimOffsetY += 5;
          break;
        }
        // Bottom map strip: each enemy in states 0..5 gets a marker, smn0 while rising or sinking,
        // smn1 while aiming and smn2 once its fire timer is out. Positions are scaled from world
        // to strip; on a 240-wide screen the sniper at x 365 lands at (366 * 240) / 635 = 138.
        g.drawImage(scoreboardBg, 0, screenHeight, 36);
        g.setColor(255, 0, 0);
        for(int i4 = 0; i4 < soldierX.length; i4++)
          if(soldierState[i4] >= 0 && soldierState[i4] <= 5)
            g.drawImage(soldierState[i4] < 5 ? smokeImages[0] : soldierTimer[i4] > 0 ? smokeImages[1] : smokeImages[2], 0 + ((indicatorX[i4] + 1) * screenWidth) / worldWidth, (screenHeight - scoreboardBg.getHeight()) + (soldierY[i4] * scoreboardBg.getHeight()) / worldHeight, 33);

        for(int j5 = 0; j5 < sniperX.length; j5++)
          if(sniperState[j5] >= 0 && sniperState[j5] <= 5)
            g.drawImage(sniperState[j5] < 5 ? smokeImages[0] : sniperTimer[j5] > 0 ? smokeImages[1] : smokeImages[2], 0 + ((sniperX[j5] + 1) * screenWidth) / worldWidth, (screenHeight - scoreboardBg.getHeight()) + (sniperY[j5] * scoreboardBg.getHeight()) / worldHeight, 33);

        for(int m5 = 0; m5 < guardX.length; m5++)
          if(guardState[m5] >= 0 && guardState[m5] <= 5)
            g.drawImage(guardState[m5] < 5 ? smokeImages[0] : guardTimer[m5] > 0 ? smokeImages[1] : smokeImages[2], 0 + ((guardX[m5] + 1) * screenWidth) / worldWidth, (screenHeight - scoreboardBg.getHeight()) + (guardY[m5] * scoreboardBg.getHeight()) / worldHeight, 33);

        for(int k5 = 0; k5 < pilotX.length; k5++)
          if(pilotState[k5] >= 0 && pilotState[k5] <= 5)
            g.drawImage(pilotState[k5] < 5 ? smokeImages[0] : pilotTimer[k5] > 0 ? smokeImages[1] : smokeImages[2], 0 + ((pilotX[k5] + 1) * screenWidth) / worldWidth, (screenHeight - scoreboardBg.getHeight()) + (pilotY[k5] * scoreboardBg.getHeight()) / worldHeight, 33);

        for(int l5 = 0; l5 < edgeX.length; l5++)
          if(edgeState[l5] >= 0 && edgeState[l5] <= 5)
            g.drawImage(edgeState[l5] < 5 ? smokeImages[0] : edgeTimer[l5] > 0 ? smokeImages[1] : smokeImages[2], 0 + ((edgeX[l5] + 1) * screenWidth) / worldWidth, (screenHeight - scoreboardBg.getHeight()) + (edgeY[l5] * scoreboardBg.getHeight()) / worldHeight, 33);

        // Marker for the current view. Its x is cameraX2 scaled to the screen plus 11; its y is
        // the crosshair row plus cameraY, scaled into the strip height.
        g.drawImage(starTarget, (screenWidth * cameraX2) / worldWidth + 11, ((screenHeight - scoreboardBg.getHeight()) + ((screenHeight / 2 - aimRange + aimOffsetY) * scoreboardBg.getHeight()) / worldHeight) + (cameraY * scoreboardBg.getHeight()) / worldHeight, 6);
        // Runs after all drawing, so aim and camera changes show from the next frame.
        switch(aimMode)
        {
        default:
          break;

        // Every 20 frames each axis picks a random direction. The offset then moves one pixel per
        // frame within 0..2*aimRange and picks again at a bound. With aimRange 4, the crosshair
        // wanders up to 4 pixels either way from centre.
        case 0:
          if(frameTick % 20 == 0)
          {
            driftX = Math.abs(random.nextInt() % 2);
            driftY = Math.abs(random.nextInt() % 2);
          }
          switch(driftX)
          {
          default:
            break;

          case 0:
            if(aimOffsetX < aimRange * 2)
              aimOffsetX++;
            else
              driftX = Math.abs(random.nextInt() % 2);
            break;

          case 1:
            if(aimOffsetX > 0)
              aimOffsetX--;
            else
              driftX = Math.abs(random.nextInt() % 2);
            break;
          }
          switch(driftY)
          {
          default:
            break;

          case 0:
            if(aimOffsetY < aimRange * 2)
              aimOffsetY++;
            else
              driftY = Math.abs(random.nextInt() % 2);
            break;

          case 1:
            if(aimOffsetY > 0)
              aimOffsetY--;
            else
              driftY = Math.abs(random.nextInt() % 2);
            break;
          }
          break;

        // Scrolling re-centres the aim. Up moves cameraY by scrollStepY until one more step would
        // pass -(screenHeight / 2 - scope height / 2), then pins it there. Example: a 320-high
        // screen and a 60-high scope pin it at -130, bringing the world's top row to the scope's
        // top edge.
        case 2:
          aimOffsetY = aimOffsetX = aimRange;
          if(cameraY > 0 + scrollStepY - (screenHeight / 2 - targetImage.getHeight() / 2))
            cameraY -= scrollStepY;
          else
            cameraY = -(screenHeight / 2 - targetImage.getHeight() / 2);
          break;

        // Left scroll moves each layer by a different amount for parallax: with scrollStepX 4,
        // cameraX2 moves 4, cameraX0 2, cameraX1 3 and cameraX3 7. It stops once another step
        // would pass the limit, without pinning to it.
        case 4:
          aimOffsetY = aimOffsetX = aimRange;
          if(cameraX2 > 0 + scrollStepX - (screenWidth / 2 - targetImage.getHeight() / 2) - 11)
          {
            cameraX2 -= scrollStepX;
            cameraX0 -= scrollStepX - 2;
            cameraX1 -= scrollStepX - 1;
            cameraX3 -= scrollStepX + 3;
          }
          break;

        // Right scroll mirrors left, with an upper limit on cameraX2.
        case 6:
          aimOffsetY = aimOffsetX = aimRange;
          if(cameraX2 < (worldWidth - screenWidth - scrollStepX) + (screenWidth - (screenWidth / 2 + targetImage.getHeight() / 2)) + 11)
          {
            cameraX2 += scrollStepX;
            cameraX0 += scrollStepX - 2;
            cameraX1 += scrollStepX - 1;
            cameraX3 += scrollStepX + 3;
          }
          break;

        // Down scroll pins cameraY at worldHeight - screenHeight / 2 - scope height / 2. With the
        // sizes above that is 225 - 160 - 30 = 35, bringing the world's bottom row to the scope's
        // bottom edge.
        case 8:
          aimOffsetY = aimOffsetX = aimRange;
          if(cameraY < (worldHeight - scrollStepY - screenHeight) + (screenHeight - (screenHeight / 2 + targetImage.getHeight() / 2)))
            cameraY += scrollStepY;
          else
            cameraY = (worldHeight - screenHeight) + (screenHeight - (screenHeight / 2 + targetImage.getHeight() / 2));
          break;

        // Lowered scope: the crosshair drops by the distance from the screen centre to the top of
        // the map strip, so the black masks fill the view.
        case 10:
          aimOffsetX = aimRange;
          recoil = (screenHeight - scoreboardBg.getHeight()) - screenHeight / 2;
          break;
        }
        // Top panel with the health bar: the red width is (maxDamage - damage) * 30 / maxDamage
        // inside a 30-pixel outline. Example: damage 20 of 80 gives (60 * 30) / 80 = 22 pixels.
        g.drawImage(topPanel, 0, 0, 20);
        g.setColor(255, 0, 0);
        g.fillRect(4, 8, ((maxDamage - damage) * 30) / maxDamage, 8);
        g.setColor(255, 255, 255);
        g.drawRect(4, 8, 30, 8);
        drawKillCount(g, 43, 8, 7);
        drawShots(g, 96, 8, 7);
        // This check follows the enemy loops, so a level that reaches its goal in the same frame
        // an enemy shot set phase 4 still ends as won.
        if(kills >= killGoal)
        {
          aimMode = 0;
          phase = 3;
        }
        // The end image is loaded on the first end frame and drawn from the next: go1 after a won
        // level below 5, go2 after level 5, go0 after a loss.
        switch(phase)
        {
        case 3:
          if(gameOverImage == null)
          {
            if(level < 5)
            {
              try
              {
                gameOverImage = Image.createImage("/go1.png");
              }
              catch(Exception exception)
              {
                exception.printStackTrace();
              }
            } else
            {
              try
              {
                gameOverImage = Image.createImage("/go2.png");
              }
              catch(Exception exception)
              {
                exception.printStackTrace();
              }
            }
          } else
          {
            g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, 3);
          }
          break;

        case 4:
          if(gameOverImage == null)
            try
            {
              gameOverImage = Image.createImage("/go0.png");
            }
            catch(Exception exception)
            {
              exception.printStackTrace();
            }
          else
            g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, 3);
          break;
        }
        break;
      }
      break;

    // Shows LOADING once, then sets the MIDlet's menuState to 16 and hands the display to the menu
    // canvas.
    case 4:
      g.setColor(255, 255, 255);
      g.drawString("LOADING...", game.screenWidth / 2, screenHeight / 2 - 15, 17);
      Sniper.menuState = 16;
      game.display.setCurrent(game.menuCanvas);
      break;

    // Scorecard lines use the same weights as score: each kill 10, each time-bonus second 5, and
    // kills * 1000 / shots for accuracy. Example: 30 kills from 60 shots add 500.
    case 2:
      g.drawImage(topPanel, 0, 0, 20);
      game.font.setStyle(Font.STYLE_ITALIC);
      game.font.drawString(g, "SCORECARD", game.screenWidth / 2, 15, 17);
      game.font.drawString(g, "KILLS : " + killsTotal * 10, game.screenWidth / 2 - 5, 40, 17);
      game.font.drawString(g, "TIME BONUS : " + timeBonus * 5, game.screenWidth / 2 - 5, 55, 17);
      // The check keeps the accuracy line from dividing by zero when no shot was fired.
      if(shotsTotal > 0)
        game.font.drawString(g, "ACCURACY BONUS : " + (killsTotal * 1000) / shotsTotal, game.screenWidth / 2 - 5, 70, 17);
      else
        game.font.drawString(g, "ACCURACY BONUS : 0", game.screenWidth / 2 - 5, 70, 17);
      game.font.drawString(g, "TOTAL SCORE : " + score, game.screenWidth / 2, 90, 17);
      break;

    // Reload for a new level. It frees everything with clearImages, then loads players and images
    // as loadResources does, without its screenState check or the menu canvas release. Any failure
    // stops the rest of the loading.
    case 20:
      g.setColor(255, 255, 255);
      g.drawString("LOADING...", game.screenWidth / 2, screenHeight / 2 - 15, 17);
      {
      clearImages();

        try {
        gunStream = getClass().getResourceAsStream("/mgun.mid");
        gunPlayer = Manager.createPlayer(gunStream, "audio/midi");
        gunPlayer.realize();
   
        blastStream = getClass().getResourceAsStream("/blast.mid");
        blastPlayer = Manager.createPlayer(blastStream, "audio/midi");
        blastPlayer.realize();

        topPanel = Image.createImage("/tpanel.png");
        levelBg = Image.createImage("/l" + level + ".png");
        targetImage = Image.createImage("/target.png");
        hitMarkerImage = Image.createImage("/userhit.png");
        scoreboardBg = Image.createImage("/sbg.png");
        starTarget = Image.createImage("/starget.png");
        rainImage = Image.createImage("/rain.png");
        smokeImage = Image.createImage("/smoke.png");
        medicineImage = Image.createImage("/medicine.png");
        goldTarget = Image.createImage("/gtarget.png");

        background0 = new Image[5];
        background1 = new Image[5];
        background2 = new Image[5];
        standingMen = new Image[4];
        movingMen = new Image[4];
        largeMen = new Image[4];
        leftSideMen = new Image[5];
        rightSideMen = new Image[5];
        fireFlashes = new Image[3];
        barrelImages = new Image[2];
        bloodSplats = new Image[4];
        gunmarkImages = new Image[3];
        digitImages = new Image[12];
        smokeImages = new Image[3];

// loading map marker images.

      for (int i=0; i<smokeImages.length; i++)
        smokeImages[i] = Image.createImage("/smn" + i + ".png");

// loading numbers
      for (int i=0; i<digitImages.length; i++)
        {
        digitImages[i] = Image.createImage("/numbers/"+i+".png");
      
        }
// loading gun marks.
      for (int i=0; i<gunmarkImages.length; i++)
        gunmarkImages[i] = Image.createImage("/gunmark" + i + ".png");
// blood splats.
      for (int i=0; i<bloodSplats.length; i++)
        bloodSplats[i] = Image.createImage("/blood" + i + ".png");

// loading barrels.
      barrelImages[0] = Image.createImage("/barrel/barrel0.png");

          if(level <= 3)
          {
// loading soldiers and men.
             for (int i=0; i<standingMen.length; i++)
             {
                 standingMen[i] = Image.createImage("/man/sman" + i + ".png");
                 movingMen[i] = Image.createImage("/man/mman" + i + ".png");
                 largeMen[i] = Image.createImage("/man/lman" + i + ".png");
             }
// loading sides men.

        for (int i=0; i<leftSideMen.length; i++)
        {
         leftSideMen[i] = Image.createImage("/man/lsman" + i + ".png");
         rightSideMen[i] = Image.createImage("/man/rsman" + i + ".png");
        }
        
       barrelImages[1] = Image.createImage("/barrel/barrel1.png");
  }
          else
          {
// loading soldiers and men.
          
            for (int i=0; i<standingMen.length; i++)
            {
                standingMen[i] = Image.createImage("/gman/sman" + i + ".png");
                movingMen[i] = Image.createImage("/gman/mman" + i + ".png");
                largeMen[i] = Image.createImage("/gman/lman" + i + ".png");
            }
// loading sides men.
          for (int i=0; i<leftSideMen.length; i++)
          {
                    leftSideMen[i] = Image.createImage("/gman/lsman" + i + ".png");
                    rightSideMen[i] = Image.createImage("/gman/rsman" + i + ".png");
          }
          barrelImages[1] = Image.createImage("/barrel/barrel2.png");
          }

// loading muzzle flashes.
        for (int i=0; i<fireFlashes.length; i++)
           fireFlashes[i] = Image.createImage("/man/fire" + i + ".png");
        
        for (int i = 0; i < background0.length; i++)
        {
            background0[i] = Image.createImage("/gbg/bg0" + i + ".png");
        }

        for (int i = 0; i < background1.length; i++)
        {
            background1[i] = Image.createImage("/gbg/bg1" + i + ".png");
        }

        for (int i = 0; i < background2.length; i++)
        {
            background2[i] = Image.createImage("/gbg/bg2" + i + ".png");
        }    
    }
    catch (Exception exception) { System.out.println("Error in image loading" + exception); }
    
      }
      // Level values are reset after the images exist, and screenState 0 with phase 0 starts the
      // splash on the next paint.
      resetLevel();
      screenState = 0;
      break;

    // Moves to the next level after LOADING is shown; state 20 does the loading on the following
    // paint.
    case 21:
      g.setColor(255, 255, 255);
      g.drawString("LOADING...", game.screenWidth / 2, screenHeight / 2 - 15, 17);
      level++;
      screenState = 20;
      break;

    // Ends the run. It frees game resources and keeps only the menu background in topPanel; 22 -
    // 20 leaves screenState at 2, the scorecard.
    case 22:
      g.setColor(255, 255, 255);
      g.drawString("LOADING...", game.screenWidth / 2, screenHeight / 2 - 15, 17);
      clearImages();
      try
      {
        topPanel = Image.createImage("/menubg.png");
      }
      catch(Exception exception)
      {
        System.out.println("Error in image loading" + exception);
      }
      screenState -= 20;
      break;
    }
  } 
   else
  {
    // Paused: a 30-pixel black band with PAUSED is drawn across the middle, over whatever the
    // screen already shows.
    g.setColor(0, 0, 0);
    g.fillRect(0, screenHeight / 2 - 15, screenWidth, 30);
    g.setColor(255, 255, 255);
    g.drawString("PAUSED", screenWidth / 2, (screenHeight / 2 - 15) + 8, 17);
  }

    // Runs on every call, paused or not, and paints black over x 0..127, y 160..209.
    g.setColor(0, 0, 0);
    g.fillRect(0, 160, 128, 50);
  
}

/**
 * Maps keys to game input. Each negative code is a device key code handled the same as the named
 * key in its case. Every action other than pause is ignored while paused, and outside active play
 * only the fire key does anything, on the end image or the scorecard.
 */
public final void keyPressed(int keyCode)
{
  switch(keyCode)
  {
  // Pause toggles only in active play, and repaints at once so the banner appears.
  case -7: 
  case KEY_POUND:
    switch(screenState)
    {
    case 0:
      if(phase == 1)
      {
        paused = !paused;
        repaint();
      }
      break;
    }
    break;

  // Opens the menu canvas with menuState 15, only in active play.
  case -6: 
  case KEY_STAR:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      if(phase == 1)
      {
        Sniper.menuState = 15;
        game.display.setCurrent(game.menuCanvas);
      }
      break;
    }
    break;

  // In active play, fire starts a shot only once the last one has finished; the bullet mark goes 2
  // pixels up and left of the crosshair centre.
  case -5: 
  case KEY_NUM5:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        if(shotPhase == 0)
        {
          shotMarkX = (screenWidth / 2 - aimRange + aimOffsetX) - 2;
          shotMarkY = (screenHeight / 2 - aimRange + aimOffsetY) - 2;
          shotPhase = 1;
        }
        break;

      // After a win, fire adds this level into the run totals and recomputes score. Example:
      // killsTotal 15, timeBonus 120 and shotsTotal 30 give 150 + 600 + 500 = 1250. The next level
      // then loads, or after level 5 the run ends.
      case 3:
        killsTotal += kills;
        timeBonus += 180 - elapsedSeconds;
        shotsTotal += shots;
        if(shotsTotal > 0)
          score = (killsTotal * 10 + timeBonus * 5) + (killsTotal * 1000) / shotsTotal;
        else
          score = killsTotal * 10 + timeBonus * 5;
        screenState = level < 5 ? 21 : 22;
        break;

      // After a loss, no time bonus is added for this level, and the run ends with the scorecard.
      case 4:
        killsTotal += kills;
        shotsTotal += shots;
        if(shotsTotal > 0)
          score = (killsTotal * 10 + timeBonus * 5) + (killsTotal * 1000) / shotsTotal;
        else
          score = killsTotal * 10 + timeBonus * 5;
        screenState = 22;
        break;
      }
      break;

    // Fire on the scorecard goes back to the menu through state 4.
    case 2:
      enterLoading();
      break;
    }
    break;

  // Direction keys set aimMode only while held in active play; keyReleased sets it back to 0.
  case -4: 
  case KEY_NUM6:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        aimMode = 6; 
        break;
      }
      break;
    }
    break;

  case -3: 
  case KEY_NUM4:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        aimMode = 4; 
        break;
      }
      break;
    }
    break;

  case -2: 
  case KEY_NUM8:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        aimMode = 8; 
        break;
      }
      break;
    }
    break;

  case -1: 
  case KEY_NUM2:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        aimMode = 2; 
        break;
      }
      break;
    }
    break;

  // Holding 0 lowers the scope.
  case KEY_NUM0:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        aimMode = 10; 
        break;
      }
      break;
    }
    break;

  // Keys 1 and 3 are accepted and ignored.
  case KEY_NUM1:
    break;

  case KEY_NUM3:
    break;
  }
}

/**
 * Releasing a direction key or 0 during active play returns aimMode to drift. Releasing 0 also
 * lifts the scope by clearing recoil.
 */
public final void keyReleased(int keyCode)
{
  switch(keyCode)
  {
  case -4: 
  case KEY_NUM6:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        aimMode = 0; 
        break;
      }
      break;
    }
    break;

  case -3: 
  case KEY_NUM4:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        aimMode = 0; 
        break;
      }
      break;
    }
    break;

  case -2: 
  case KEY_NUM8:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        aimMode = 0; 
        break;
      }
      break;
    }
    break;

  case -1: 
  case KEY_NUM2:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        aimMode = 0; 
        break;
      }
      break;
    }
    break;

  case KEY_NUM0:
    if(paused)
      break;
    switch(screenState)
    {
    case 0:
      switch(phase)
      {
      case 1:
        recoil = 0;
        aimMode = 0;
        break;
      }
      break;
    }
    break;
  }
}

/**
 * Draws shots, left-aligned in digitWidth steps. Only 0..999 is drawn; other values draw
 * nothing.
 */
private void drawShots(Graphics g, int noX, int noY, int digitWidth)
{
  if(shots >= 0 && shots <= 9)
  {
    g.drawImage(digitImages[shots], noX, noY, 20);
  } else
  if(shots >= 10 && shots <= 99)
  {
    g.drawImage(digitImages[shots / 10], noX, noY, 20);
    // Example: 47 draws 4 at noX and 7 at noX + digitWidth.
    g.drawImage(digitImages[shots - (shots / 10) * 10], noX + 1 * digitWidth, noY, 20);
  } else
  if(shots >= 100 && shots <= 999)
  {
    g.drawImage(digitImages[shots / 100], noX, noY, 20);
    g.drawImage(digitImages[(shots - (shots / 100) * 100) / 10], noX + 1 * digitWidth, noY, 20);
    g.drawImage(digitImages[(shots - (shots / 100) * 100) - ((shots - (shots / 100) * 100) / 10) * 10], noX + 2 * digitWidth, noY, 20);
  }
}

/**
 * Draws kills and killGoal as two-digit numbers with a leading zero, separated by glyph 10, in
 * digitWidth steps. Example at noX 43 with width 7, kills 7 and goal 15: 0 at 43, 7 at 50, the
 * glyph at 57, 1 at 64 and 5 at 71. A value outside 0..99 draws no digits for that number.
 */
private void drawKillCount(Graphics g, int noX, int noY, int digitWidth)
{
  if(kills >= 0 && kills <= 9)
  {
    g.drawImage(digitImages[0], noX, noY, 20);
    g.drawImage(digitImages[kills], noX + 1 * digitWidth, noY, 20);
  } else
  if(kills >= 10 && kills <= 99)
  {
    g.drawImage(digitImages[kills / 10], noX, noY, 20);
    g.drawImage(digitImages[kills - (kills / 10) * 10], noX + 1 * digitWidth, noY, 20);
  }
  g.drawImage(digitImages[10], noX + 2 * digitWidth, noY, 20);
  if(killGoal >= 0 && killGoal <= 9)
  {
    g.drawImage(digitImages[0], noX + 3 * digitWidth, noY, 20);
    g.drawImage(digitImages[killGoal], noX + 4 * digitWidth, noY, 20);
  } else
  if(killGoal >= 10 && killGoal <= 99)
  {
    g.drawImage(digitImages[killGoal / 10], noX + 3 * digitWidth, noY, 20);
    g.drawImage(digitImages[killGoal - (killGoal / 10) * 10], noX + 4 * digitWidth, noY, 20);
  }
}

/**
 * Paint hands over to the menu from state 4 on its next call.
 */
private void enterLoading()
{
  screenState = 4;
}

/**
 * Puts every per-level value back to its start: camera centred, counters at zero, shot and hit
 * state idle, enemies hidden with random delays, barrels standing and medicine full. killGoal is
 * set for levels 1..5; any other level keeps the previous goal.
 */
private void resetLevel()
{
  barrelHitNow = false;
  hitNow = false;
  hitMarkState = 0;
  // Health budget: with no medicine, 80 enemy shots land before the next one ends the level.
  maxDamage = 80;
  // Smoke starts three screen widths apart.
  smokeSpacing = screenWidth * 3;
  recoil = 0;
  frameTick = 1;
  // Phase 0 makes the next play frames show the level splash.
  phase = 0;
  shotPhase = 0;
  targetHit = 0;
  smokeOffset = 0;
  // Centring on a 240-wide screen gives (635 - 240) / 2 = 197. On a 320-high screen cameraY is
  // (225 - 320) / 2 = -47, since integer division rounds toward zero.
  cameraX2 = (worldWidth - screenWidth) / 2;
  cameraX0 = (worldWidth - screenWidth) / 2;
  cameraX1 = (worldWidth - screenWidth) / 2;
  cameraX3 = (worldWidth - screenWidth) / 2;
  cameraY = (worldHeight - screenHeight) / 2;
  shots = 0;
  kills = 0;
  elapsedSeconds = 0;
  damage = 0;
  switch(level)
  {
  case 1:
    killGoal = 15;
    break;

  case 2:
    killGoal = 18;
    break;

  case 3:
    killGoal = 22;
    break;

  case 4:
    killGoal = 25;
    break;

  case 5:
    killGoal = 30;
    break;
  }
  aimMode = 0;
  // aimRange 4 with both offsets at 4 puts the crosshair at the screen centre.
  aimRange = 4;
  aimOffsetY = aimOffsetX = aimRange;
  // Every slot starts hidden for 50..199 frames, so enemies appear at staggered times after the
  // splash; rise resets to 0 so they come up from below.
  for(int i = 0; i < soldierX.length; i++)
  {
    soldierState[i] = -1;
    soldierRise[i] = 0;
    soldierSpeed[i] = 1 + Math.abs(random.nextInt() % 3);
    soldierTimer[i] = 50 + Math.abs(random.nextInt() % 150);
    soldierValue[i] = 10;
    soldierValueY[i] = 0;
  }

  for(int j = 0; j < sniperX.length; j++)
  {
    sniperState[j] = -1;
    sniperRise[j] = 0;
    sniperSpeed[j] = 1 + Math.abs(random.nextInt() % 3);
    sniperTimer[j] = 50 + Math.abs(random.nextInt() % 150);
    sniperValue[j] = 10;
    sniperValueY[j] = 0;
  }

  for(int k = 0; k < guardX.length; k++)
  {
    guardState[k] = -1;
    guardRise[k] = 0;
    guardSpeed[k] = 1 + Math.abs(random.nextInt() % 3);
    guardTimer[k] = 50 + Math.abs(random.nextInt() % 150);
    guardValue[k] = 10;
    guardValueY[k] = 0;
  }

  for(int l = 0; l < pilotX.length; l++)
  {
    pilotState[l] = -1;
    pilotSpeed[l] = 1 + Math.abs(random.nextInt() % 3);
    pilotTimer[l] = 50 + Math.abs(random.nextInt() % 150);
    pilotValue[l] = 10;
    pilotValueY[l] = 0;
  }

  // The edge figure has no rise, and its speed is not reset here.
  for(int i1 = 0; i1 < edgeX.length; i1++)
  {
    edgeState[i1] = -1;
    edgeTimer[i1] = 50 + Math.abs(random.nextInt() % 150);
    edgeValue[i1] = 10;
    edgeValueY[i1] = 0;
  }

  for(int j1 = 0; j1 < barrelX.length; j1++)
    barrelState[j1] = 0;

  for(int k1 = 0; k1 < medicineState.length; k1++)
  {
    medicineState[k1] = 0;
    // Each pickup heals for 10 frames once shot.
    medicineTimer[k1] = 10;
  }

}
/**
 * Requests a repaint of the fixed 240x320 area.
 */
public final void repaintArea()
{
    repaint(0, 0, 240, 320);
    
}
}
