import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: makes the menu, the play screen, the scorecard font and the repaint timer, then
 * shows the menu. Both canvases are full-screen and share the size read here.
 */
public class Sniper extends MIDlet {
  static int menuState;
  int screenWidth;
  int screenHeight;
  int soundMode;
  Display display;
  MenuCanvas menuCanvas;
  GameCanvas gameCanvas;
  GameFont font;
  GameTimer gameTimer;
  Timer timer;

  /**
   * Runs once; a start after a pause finds everything made and changes nothing.
   */
  public void startApp()
  {
    if(display != null)
      return;
    display = Display.getDisplay(this);
    menuCanvas = new MenuCanvas(this);
    // Full-screen mode is set before the size is read, so the size is the full screen's.
    menuCanvas.setFullScreenMode(true);
    screenWidth = menuCanvas.getWidth();
    screenHeight = menuCanvas.getHeight();
    gameCanvas = new GameCanvas(this);
    gameCanvas.setFullScreenMode(true);
    font = new GameFont();
    // Ten frames a second: GameCanvas counts one second every 10 frames.
    gameTimer = new GameTimer(this);
    timer = new Timer();
    timer.schedule(gameTimer, 100, 100);
    display.setCurrent(menuCanvas);
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    if(timer != null)
      timer.cancel();
  }
}
