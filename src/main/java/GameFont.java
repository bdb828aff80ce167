import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The scorecard's font: the MIDP system font in the style last set, drawn in white.
 */
final class GameFont {
  Font font = Font.getDefaultFont();

  public final void setStyle(int style)
  {
    font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
  }

  public final void drawString(Graphics g, String text, int x, int y, int anchor)
  {
    g.setFont(font);
    g.setColor(255, 255, 255);
    g.drawString(text, x, y, anchor);
  }
}
