import java.util.TimerTask;

/**
 * Runs one frame of the current game canvas each time the Sniper's timer fires. GameCanvas adds
 * one to ticks every tenth frame of play.
 */
final class GameTimer extends TimerTask {
  Sniper game;
  int ticks;

  public GameTimer(Sniper sniper)
  {
    game = sniper;
  }

  public final void run()
  {
    game.gameCanvas.repaintArea();
  }
}
