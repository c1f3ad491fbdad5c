/*
 * Shows a modal info panel with a picture above a canvas, beside an OK button. The canvas paints
 * the title, version, date and author strings passed to the constructor, centred on a fixed 300 by
 * 188 background. The button's action runs _doBack, which stops the frame's modal loop.
 */
package qline.qwindows;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.qwindows.engine.Window;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.QImage;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * Okno wyświetlające informacje o systemie
 */

public class InfoBoxWindow extends Window
{
  private String title, version, date, author;
  private Font titleFont, restFont;

  public InfoBoxWindow(String title, String version, String date, String author)
  { super("InfoBox");
    this.title=title;
    this.version=version;
    this.date=date;
    this.author=author;
    SerialPanel infoPanel=new SerialPanel(SerialPanel.HORIZ);
    SerialPanel vp=new SerialPanel(SerialPanel.VERT);
    new Action();
    vp.add(new QImage("pic/InfoBox.gif"));
    vp.add(new InfoCanvas());
    infoPanel.add(new Panel3d(vp,Graph3d.LOWERED_TOOLBAR));
    infoPanel.setGap(new Dimension(5,5));
    infoPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    // The method is named by a string, so _doBack must keep this name.
    Runnable clProc=new MethodProc(this,"_doBack");
    SerialPanel s=new SerialPanel(SerialPanel.VERT);
    s.add(new Button(new Action(clProc,true,Application.app.translate("QLINE", "OK"))));
    s.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    s.setGap(new Dimension(5,5));
    infoPanel.add(new Panel3d(new Panel3d(s,Graph3d.RAISED_TOOLBAR),Graph3d.LOWERED_TOOLBAR));
    setTitle(Application.app.translate("QLINE", "Info"));
    frame.setChild(infoPanel);
    // paint reads these two fonts, so they must be set before the canvas is first drawn.
    titleFont=new Font("Serif",1,22);
    restFont=new Font("Serif",0,18);
  }

  /**
   * Metoda zamyka okno modalne
   */

  public void _doBack()
  { frame.stopModal();
  }

  /**
   * Prywatna klasa rysująca planszę z informacjami o systemie.
   */

  private class InfoCanvas extends Canvas
  {
    public InfoCanvas()
    { setPrefSize(new Dimension(300,188));
      needPaint();
    }

    /**
     * Metoda rysuje tło i wyśrodkowane napisy z informacjami
     */

    @Override
    public void paint(Graphics g)
    {
      g.setColor(new Color(222,209,0));
      g.fillRect(0, 0, 300, 188);
      g.setColor(Color.BLACK);
      g.setFont(titleFont);
      // x is the canvas centre minus half the text width: text 100 pixels wide starts at x=100 and
      // ends at 200.
      g.drawString(title, 150-g.getFontMetrics(titleFont).getWidth(title)/2, 45);
      g.setFont(restFont);
      // The remaining lines sit 23 pixels apart, at baselines 90, 113, 136 and 159.
      g.drawString(version, 150-g.getFontMetrics(restFont).getWidth(version)/2, 90);
      g.drawString(date, 150-g.getFontMetrics(restFont).getWidth(date)/2, 113);
      g.drawString(author, 150-g.getFontMetrics(restFont).getWidth(author)/2, 136);
      g.drawString("(C) Example Corp", 150-g.getFontMetrics(restFont).getWidth("(C) Example Corp")/2, 159);
    }
  }
}
