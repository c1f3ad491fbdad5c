/*
 * Loads an image file and animates it as a waving picture while the window is attached to a root.
 * AnimatedImage first consumes the loaded image, copying its byte pixels into dane, a buffer
 * padded by margin on every side. It later acts as the producer of each frame from ready. Each
 * _animateProc step advances anim_phase, resamples dane into ready through the sine and cosine
 * tables, repaints, and posts itself again while has_root stays true.
 */
package qline.qwindows;

import java.util.Hashtable;

import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.qwindows.engine.Window;
import qline.scm.Canvas;

public class WavingGifWindow extends Window
{

  private AnimatedImage aimage;
  private boolean has_root=false;
  /**
   * Padding on each side of dane. Table values stay within margin/2, so with margin 20 a sample
   * column x+margin+sin lies between x+10 and x+30, inside a row of width xsize+40.
   */
  private static int margin=20;
  private static int maxxsize=2000,maxysize=2000;
  private byte anim_phase=0;
  public byte[] dane;
  public int xsize,ysize;
  public byte[] ready;
  public java.awt.image.ColorModel cm;
  public int[] sintable;
  public int[] costable;
  public int speed=20;
  public WavingGifWindow(String f)
  {
    super("WavingGifWindow");
    // Indexed by ofs+x+y. anim_phase is 1 to 101 when createNewData runs, since it is reset only
    // after exceeding 100, so ofs runs from 3 to 363 and 363+(xsize-1)+(ysize-1) must stay below
    // 2360. The loop fills costable over the same range, which matches its length only while
    // maxysize equals maxxsize.
    sintable=new int[360+maxxsize];
    costable=new int[360+maxysize];
    for (int i=0; i<maxxsize+360; i++)
    {
      sintable[i]=(int)(Math.sin(i/180.0*3.14159)*margin/2.0);
      costable[i]=(int)(Math.cos(i/180.0*3.14159)*margin/2.0);
    }
    hideTitle();
    aimage=new AnimatedImage(f);
    frame.setChild(aimage);
    addRootSetProc(new MethodProc(this,"_rootSetProc"));
    addRootRemoveProc(new MethodProc(this,"_rootRemoveProc"));
  }

  public void _rootSetProc()
  {
    has_root=true;
    getApp().getProcQueue().postProc(new MethodProc(this,"_animateProc"));
  }

  /**
   * Once this is cleared, the next _animateProc does nothing and does not post itself again, which
   * ends the animation chain.
   */
  public void _rootRemoveProc(){has_root=false;}

  public void _animateProc()
  {
    if (has_root)
    {
      anim_phase++;
      createNewData();
      if (anim_phase>100) anim_phase=0;
      aimage.paintIt();
      getApp().getProcQueue().postProc(new MethodProc(this,"_animateProc"),3);
    }
  }

  // builds the visible frame by sampling the margined source shifted along sine/cosine waves
  private void  createNewData()
  {
    for (int x=0; x<xsize; x++)
    {
    // Worked example for phase 1 at x=0, y=0: ofs=3, sintable[3]=0 and costable[3]=9. The sample
    // is therefore dane[20+29*(xsize+40)], nine rows below the image's top-left pixel.
    int ofs=360*anim_phase/100;
    for (int y=0; y<ysize; y++)
      ready[x+y*xsize]=
        dane[x+margin+sintable[ofs+x+y]+(y+margin+costable[ofs+x+y])*(2*margin+xsize)];
    }
  }

  public class AnimatedImage extends Canvas
      implements java.awt.image.ImageObserver, java.awt.image.ImageConsumer, java.awt.image.ImageProducer
  {

    private java.awt.image.ImageObserver observer=(java.awt.image.ImageObserver)this;
    private java.awt.Image obrazek;
    private boolean juz, juz2, errored;
    private String filename;
    public int offset;

    public AnimatedImage(String filename)
    {

      if (filename.equals("")) filename="empty filename";
      juz=false;
      errored=false;
      this.filename=filename;
      qline.io.File file= new qline.io.File(filename);
      if (!file.exists()) errored=true;
      if (!errored)
      {
        java.awt.Toolkit toolkit= java.awt.Toolkit.getDefaultToolkit();
        obrazek=toolkit.getImage(filename);
        if (obrazek!=null)
        {
          // Registering as consumer makes the source call setDimensions, setPixels and
          // imageComplete, which fill dane. The waits below block until imageUpdate sets juz and
          // imageComplete sets juz2.
          obrazek.getSource().addConsumer((java.awt.image.ImageConsumer)this);
          juz2=false;
          juz=toolkit.prepareImage(obrazek,-1,-1,observer);
          while (!juz) Basic.sleep(10);
          while (!juz2) Basic.sleep(10);
        } else errored=true;
      }

      // On failure, setDimensions allocates buffers for a 70x50 area, in which paint draws the
      // error text.
      if (errored) { setDimensions(70,50);} else { xsize=obrazek.getWidth((java.awt.image.ImageObserver)this); ysize=obrazek.getHeight((java.awt.image.ImageObserver)this);}
      setPrefSize(new qline.scm.Dimension(xsize,ysize));
      if (!errored)  obrazek.getSource().removeConsumer((java.awt.image.ImageConsumer)this);
    }

    public void setHints(int x){}
    public void setPixels(int x, int y, int w, int h,java.awt.image.ColorModel model,
      byte pixels[], int offset, int scansize)
    {
      for (int yy=0; yy<h; yy++)
        for (int i=0; i<w; i++) dane[x+margin+i+(y+margin+yy)*(2*margin+xsize)]=pixels[offset+i+yy*scansize];
        cm=model;
    }

    /**
     * Pixels sent as ints are ignored, so only byte pixel data reaches dane.
     */
    public void setPixels(int x, int y, int w, int h,java.awt.image.ColorModel model,
      int pixels[], int offset, int scansize){}

    public void setProperties(Hashtable ht){}
    public void imageComplete(int status)
    {
      // The pixel at (margin, margin) is the image's top-left corner. Every padding pixel is set
      // to it, so samples that fall outside the image take that color.
      byte fill=dane[margin+margin*(xsize+2*margin)];
      for (int x=0; x<xsize+2*margin;x++)
        for (int y=0; y<ysize+2*margin;y++)
          if ((x<margin) || (x>=margin+xsize) || (y<margin) || (y>=margin+ysize))
            dane[x+y*(xsize+2*margin)]=fill;
      juz2=true;
    }
    public void setColorModel(java.awt.image.ColorModel c){}
    public void setDimensions(int x, int y)
    {
      dane=new byte[(x+2*margin)*(y+2*margin)];
      ready=new byte[x*y];
      xsize=x;
      ysize=y;
    }

    public void paintIt() { needPaint(); }
    
    @Override
    public void paint(qline.scm.Graphics g)
    {
      // Each paint creates a new AWT image from this producer, which pulls the current ready
      // buffer through startProduction, then draws it centered and clipped. For example, width 300
      // with image width 100 gives x=100 and w=100.
      int width=    getSize().getW();
      int height=   getSize().getH();

      if (errored)
      {
          g.setColor(qline.scm.Color.BLACK);
          g.drawString("Image error:", 2, 15);
          g.drawString(filename, 2,30);
          g.drawString("bad or no file.", 2,45);
          return;
      }

      java.awt.Toolkit toolkit=java.awt.Toolkit.getDefaultToolkit();
      java.awt.Image image=toolkit.createImage((java.awt.image.ImageProducer)this);

      while ((!juz)&&(!(errored))) { Basic.sleep(10);}
      int imageWidth=image.getWidth(observer);
      int imageHeight=image.getHeight(observer);
      int x=Math.max((width-imageWidth)/2,0);
      int y=Math.max((height-imageHeight)/2,0);
      int w=width-x-x;
      int h=height-y-y;
      if (w>imageWidth) w=imageWidth;
      if (h>image.getHeight(observer)) h=image.getHeight(observer);
      ((qline.scm.ScreenGraphics)g).getJavaGraphics().drawImage
              (image,x,y,x+w,y+h,0,0,w,h,observer);

        }

          public boolean imageUpdate
            ( java.awt.Image image, int infoflags, int x, int y, int width, int height)
          {
              if ((infoflags&ALLBITS)!=0) {juz=true; return false;}
              if ((infoflags&ERROR)!=0) {errored=true; juz=true; return false;}
              return true;
          }

          public void requestTopDownLeftRightResend(java.awt.image.ImageConsumer ic){}
          public void startProduction(java.awt.image.ImageConsumer ic)
          {
            ic.setDimensions(xsize,ysize);
            ic.setColorModel(cm);
            for (int yy=0;yy<ysize;yy++)
            {
              byte[] wektor=new byte[xsize];
              for (int i=0;i<xsize;i++)
                wektor[i]=ready[i+yy*xsize];
              ic.setPixels(0,yy,xsize,1,cm,wektor,0,0);
            }
            ic.imageComplete(0);
          }

          public void addConsumer(java.awt.image.ImageConsumer ic){}
          public boolean isConsumer(java.awt.image.ImageConsumer ic){return false;}
          public void removeConsumer(java.awt.image.ImageConsumer ic){}
        }
      }
