/*
 * Shows a bitmap image held as bytes in a parameter, with a button that loads a file's bytes into
 * that parameter. A parameter change builds a new BitmapImage and hands it to the inner ImageView
 * canvas. The canvas asks the AWT toolkit to prepare it, then re-measures and repaints once a
 * frame or the whole image is reported. It draws in one of three modes chosen at construction:
 * stretched to fill, fitted with its ratio kept and centred, or at natural size in the top-left
 * corner. The change procedure is attached only while the control has a root.
 */
package qline.recordedit.fieldcontrol;

import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.io.File;
import qline.io.InputStream;
import qline.scm.BasicConductor;
import qline.scm.BitmapImage;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.ModalParent;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;

public class ImageField extends BasicConductor implements FieldControl {
  private Runnable paramChangeProc = new MethodProc(this, "doParamChange");
  private Param param;
  private int w, h;
  /**
   * When true the image is stretched to fill the view and preservexy is ignored.
   */
  private boolean resizable;
  /**
   * Only consulted when resizable is false: fit the image inside the view keeping its width to
   * height ratio.
   */
  private boolean preservexy;
  private PrefSizePanel psp;
  private ImageView imageView;

  public ImageField(Param param, int w, int h, boolean resizable) {
    this(param, w, h, resizable, false);
  }

  public ImageField(Param param, int w, int h, boolean resizable, boolean preservexy) {
    this.param = param;
    this.resizable = resizable;
    this.preservexy = preservexy;
    this.w = w;
    this.h = h;
    imageView = new ImageView();
    psp = new PrefSizePanel();
    psp.setChild(imageView);
    SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
    sp.add(psp);
    sp.add(new Button(new Action(new MethodProc(this, "doButton"), true, Application.app.translate("QLINE", "Wybierz obrazek"))));
    setChild(sp);
  }

  protected void doRootSet() {
    super.doRootSet();
    // w and h are in default units, e.g. 10 by 5 units at a unit of 8 by 16 pixels reserves 80 by
    // 80 pixels.
    psp.defineWidth(Win.DEFAULT_UNIT.getW() * w);
    psp.defineHeight(Win.DEFAULT_UNIT.getH() * h);
    param.addChangeProc(paramChangeProc);
    doParamChange();
  }

  protected void doRootRemove() {
    param.removeChangeProc(paramChangeProc);
    super.doRootRemove();
  }

  public void doParamChange() {
    // Each change decodes the bytes anew; null clears the view.
    if (param.get() == null) imageView.setImage(null); else {
      imageView.setImage(new BitmapImage((byte[]) param.get()));
    }
  }

  public void doButton() {
    // the program's file dialog over this field's window: the window's queue runs on while the
    // dialog is open, and the focus comes back to the field, so leaving it takes the image in
    Component window = getParent();
    while (!(window instanceof ModalParent)) window = window.getParent();
    String filename = Application.app.requestFile((ModalParent) window, Application.app.translate("QLINE", "Wybierz plik"), null, true);
    // A cancelled dialog gives null.
    if (filename == null) return;
    // A path to a missing file is ignored, leaving the parameter unchanged.
    File file = new File(filename);
    if (!file.exists()) return;
    // The whole file is read into one array sized from its length; setting it fires doParamChange,
    // which shows the new image.
    byte[] data = new byte[(int) file.getLength()];
    InputStream input = file.openInputStream();
    input.readFully(data);
    input.dispose();
    param.set(data);
  }

// Implementation of FieldControl interface

  public void setReadOnly(boolean state) {
  }

  public void setBackgroundColor(Color c) {
  }

  public void setCapital(boolean state) {
  }

  public void setFCapital(boolean state) {
  }

  public void setTextColor(Color c) {
  }

  public void setFont(Font font) {
  }

  public Rectangle getAbsoluteRectangle() {
    return imageView.getAbsoluteRectangle();
  }

  public void needKeyFocus() {
    imageView.needKeyFocus();
  }

  public void setPanelColor(Color c) {
  }

  /**
   * Canvas that also observes AWT image loading, so it can re-measure and repaint when the image
   * is ready.
   */
  private class ImageView extends Canvas implements ImageObserver {
    private Image image;

    public ImageView() {
    }

    public void setImage(Image image) {
      this.image = image;
      // A null image repaints at once to clear; otherwise painting waits for the toolkit to call
      // imageUpdate, with -1 sizes asking for the natural size.
      if (image == null) needPaint(); else Toolkit.getDefaultToolkit().prepareImage(image.getJavaImage(), -1, -1, this);
    }

    protected void doCountPrefSize() {
      // Without an image the previous preferred size stays.
      if (image == null) return;
      // Both sides are clamped to at least 1 so zero or negative sizes never reach setPrefSize.
      setPrefSize(new Dimension(Math.max(image.getWidth(null), 1), Math.max(image.getHeight(null), 1)));
    }

    protected void paint(Graphics g) {
      g.setColor(Color.WHITE);
      // The background is cleared to white first, so an empty view shows white.
      g.fillRect(0, 0, getSize().getW(), getSize().getH());
      if (image == null) return;
      if (resizable) g.drawImage(image, 0, 0, getSize().getW(), getSize().getH(), this); else if (preservexy) {
        int w = Math.max(getSize().getW(), 1);
        int h = Math.max(getSize().getH(), 1);
        int iw = Math.max(image.getWidth(null), 1);
        int ih = Math.max(image.getHeight(null), 1);
        int dx = 0, dy = 0;
        int nw = 0, nh = 0;
        // Compares ratios to choose the side that fills. A view of 200x100 (ratio 2) and an image
        // of 400x100 (ratio 4) give nw 200, nh 50 and dy 25, centred vertically. A view of 100x100
        // and an image of 50x100 take the else branch: nh 100, nw 50, dx 25.
        if (((double) w / h) < ((double) iw / ih)) {
          nw = w;
          nh = (ih * w) / iw;
          dy = (h - nh) / 2;
        } else {
          nh = h;
          nw = (iw * h) / ih;
          dx = (w - nw) / 2;
        }
        // Margins left by the fitted image are painted in the control area colour over the white.
        g.setColor(Win.CONTROL_AREA_COLOR);
        g.fillRect(0, 0, w, h);
        g.drawImage(image, dx, dy, nw, nh, this);
      } else g.drawImage(image, 0, 0);
    }

    /**
     * Overload for the qline Image type; like the AWT one below, but it compares the image object
     * itself.
     */
    public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
      // keep observing until a frame or the whole image is loaded, stop on error
      if ((infoflags & FRAMEBITS) == 0 && (infoflags & ALLBITS) == 0) {
        if ((infoflags & ERROR) != 0) return false;
        return true;
      }
      // Only the image currently shown triggers re-measure and repaint, and returning false then
      // ends observation; updates for a replaced image keep being observed.
      if (image == this.image) {
        needPrefSize();
        needPaint();
        return false;
      }
      return true;
    }

    /**
     * The toolkit reports the wrapped java image, so the match is made against getJavaImage.
     */
    public boolean imageUpdate(java.awt.Image image, int infoflags, int x, int y, int width, int height) {
      if ((infoflags & FRAMEBITS) == 0 && (infoflags & ALLBITS) == 0) {
        if ((infoflags & ERROR) != 0) return false;
        return true;
      }
      // this.image may already be null after setImage(null) while an earlier load still reports.
      if (this.image != null && image == this.image.getJavaImage()) {
        needPrefSize();
        needPaint();
        return false;
      }
      return true;
    }

    public Rectangle getAbsoluteRectangle() {
      return super.getAbsoluteRectangle();
    }
  }
}
