import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu and, with Sniper.menuState 15, the in-game menu. Items 0..3 are RESUME, NEW GAME,
 * SOUND and EXIT; RESUME shows only in the in-game menu.
 */
final class MenuCanvas extends Canvas {
  Sniper game;
  Image menuBg;
  int selected;
  int firstItem;
  String items[] = {"RESUME", "NEW GAME", "SOUND", "EXIT"};

  public MenuCanvas(Sniper sniper)
  {
    game = sniper;
  }

  /**
   * Loads the background and selects the first item. Opened during play, it frees the level's
   * images; RESUME reloads them through the game canvas's showNotify.
   */
  public final void showNotify()
  {
    try
    {
      menuBg = Image.createImage("/menubg.png");
    }
    catch(Exception exception) { System.out.println("Error in image loading" + exception); }
    firstItem = Sniper.menuState == 15 ? 0 : 1;
    selected = firstItem;
    if(Sniper.menuState == 15)
      game.gameCanvas.unloadImages();
  }

  /**
   * Drops the background; GameCanvas calls this as it takes the screen.
   */
  public final void freeResources()
  {
    menuBg = null;
  }

  public final void paint(Graphics g)
  {
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, getWidth(), getHeight());
    if(menuBg != null)
      g.drawImage(menuBg, 0, 0, 20);
    for(int i = firstItem; i < items.length; i++)
    {
      int y = getHeight() / 2 - 30 + (i - firstItem) * 18;
      if(i == selected)
      {
        g.setColor(255, 0, 0);
        g.fillRect(10, y - 1, getWidth() - 20, 16);
      }
      g.setColor(255, 255, 255);
      if(i == 2)
        g.drawString(game.soundMode == 0 ? "SOUND ON" : "SOUND OFF", getWidth() / 2, y, 17);
      else
        g.drawString(items[i], getWidth() / 2, y, 17);
    }
  }

  /**
   * 2 and 8 move the selection, 5 chooses it.
   */
  public final void keyPressed(int keyCode)
  {
    switch(keyCode)
    {
    case -1: 
    case KEY_NUM2:
      if(selected > firstItem)
        selected--;
      break;

    case -2: 
    case KEY_NUM8:
      if(selected < items.length - 1)
        selected++;
      break;

    case -5: 
    case KEY_NUM5:
      switch(selected)
      {
      case 0: // RESUME
        game.display.setCurrent(game.gameCanvas);
        break;

      // A new game canvas, since GameCanvas never clears its totals. State 20 loads level 1.
      case 1: // NEW GAME
        game.gameCanvas = new GameCanvas(game);
        game.gameCanvas.setFullScreenMode(true);
        game.gameCanvas.level = 1;
        game.gameCanvas.screenState = 20;
        game.display.setCurrent(game.gameCanvas);
        break;

      case 2: // SOUND
        game.soundMode = game.soundMode == 0 ? 1 : 0;
        break;

      case 3: // EXIT
        game.destroyApp(true);
        game.notifyDestroyed();
        break;
      }
      break;
    }
    repaint();
  }
}
