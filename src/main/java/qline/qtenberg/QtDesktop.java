package qline.qtenberg;

import java.awt.Cursor;
import java.awt.MediaTracker;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.print.PageFormat;
import qline.print.WinGraphics;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.BitmapImage;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.scm.Input;

/** This component is the "white sheet", not the whole panel.
 * It paints itself on demand.
 */

public class QtDesktop extends Canvas implements QtPlugPaintServer, 
    QtPlugKeyServer, QtPlugMouseServer
{
    public static final int X_DEFAULT_SIZE_DIFFERENCE = 20;  // How much smaller is the painted area to window dimension.
    public static final int Y_DEFAULT_SIZE_DIFFERENCE = 131; // Amount of the size of the upper frame below the whole window
    public static final int SPACE_TO_BE_LEFT = 20; // How far shall the sheet be from either side on which is centered.
    public static final int BUTTON_MARGIN = 3;

    private QtEngine engine;        

    private boolean turnedOn = true;

    private Dimension mySize;
    
    private Dimension visibleSheetDim; // size of the visible sheet in pixels
    private int distanceFromTop;
    private int distanceFromLeft; // where the white sheet starts in screen cs
    
    private double scaleRatio; // pixels per millimetre
    private Dimension pixelPageSize; // sheet dimension in pixels
    private Dimension oldPixelPageSize; // last non-print size
    
    private double dragStartX; 
    private double dragStartY;
    private int myCursor;
    
    private QtPlugKeyClient hasfocusClient=null;
    private QtPlugKeyClient needsfocusClient=null;
    private QtElement hasfocusElement=null;
    private QtElement needsfocusElement=null;
    
    private MediaTracker mt;

    private Array paintLog=null;

    /**
     * Creates a new desktop (white sheet) in which the elements
     * are painted.
     */


    public QtDesktop(QtEngine qtEngine)
    {
        super();

        mySize=new Dimension(0,0);
        engine=qtEngine; 
        myCursor=Cursor.CROSSHAIR_CURSOR;
        setFocusTraversable(true);
        // The application frame must already exist when a desktop is created.
        mt=new MediaTracker(Application.app.getFrame().getJavaFrame());
    }

    public void doRootSet() {
      super.doRootSet();
      // The desktop asks for key focus as soon as it is attached, so key clients can receive
      // input.
      needKeyFocus();
    }

    boolean waiting = false;
    /** Changes the mouse cursor depending on the mode.
     */ 
    public void doMouseOverChange() {
      if (engine.getInteractiveParam().getInt()==0) return; // print mode

      if (isMouseOver()) 
        if (waiting) Application.app.changeMouseCursor(Cursor.WAIT_CURSOR);
        else Application.app.changeMouseCursor(myCursor);  
      else {
        Application.app.changeMouseCursor(Cursor.DEFAULT_CURSOR);
        // Leaving the sheet also clears any button highlight.
        engine.getButtonsManager().setNoHighlight();
      }
    }
    
    public void changeCursorWait() { 
      // The flag is set even in print mode, so that changeCursorWaitFinished restores the right
      // cursor afterwards.
      waiting=true;
      
      if (engine.getInteractiveParam().getInt()==0) return; // print mode
      Application.app.changeMouseCursor(Cursor.WAIT_CURSOR);
    }
    
    public void changeCursorWaitFinished () {
      waiting=false;
      doMouseOverChange();
    }
    
    
    /** Change a cursor for the engine desktop.
     *  Supported are only AWT cursors without parameters,
     *  e.g. CROSSHAIR_CURSOR.
     *  Sparing use is recommended! 
     *  
     *  @param cursor This should be the java.awt.Cursor.whatever,
     *  where whatever is without parameters, e.g. CROSSHAIR_CURSOR.
     *  
     *  In engine's PrintMode this call is ignored.
     */
    public void changeCursor(int cursor) {
      if (myCursor==cursor) return; // do not change changed
      
      // These returns come before myCursor is stored, so a later call with the same cursor is not
      // skipped.
      if (!hasRoot()) return; // too early
      if (engine.getInteractiveParam().getInt()==0) return; // print mode
      
      int oldCursor=myCursor;
      myCursor=cursor;

      if (isMouseOver() && !waiting) {
  
        if (oldCursor+myCursor==3) {
          Cursor c = new Cursor(Cursor.SE_RESIZE_CURSOR);
          Application.app.getFrame().getJavaFrame().setCursor(c);   
        }
  
        Cursor  c = new Cursor(myCursor);    
        Application.app.getFrame().getJavaFrame().setCursor(c);   
      }           
    }
    
    /** if the window does not have focus, it still has mouse over! so check for mouseover is also necessary
    */ 
    public void doRootRemove()
    {
      super.doRootRemove();
      if (engine.getInteractiveParam().getInt()==0) return; // print mode

      // The pointer can still be over the sheet while the window lacks focus, so the default
      // cursor is restored here.
      if (isMouseOver())
        Application.app.changeMouseCursor(Cursor.DEFAULT_CURSOR);
    }
    
    /**
     * Asks all the graphic plugins that declare they cause the paint
     * to paint the selected element.
     */
    public void needPaint(QtElement e,double x1,double y1,double x2,double y2)
    {
    // here is the cause, that changing elements during setup is used only after first setup/paint:
      if (engine.getSetupMan().isStarted()) return;
      if (engine.isPrinting()) return;
      
      engine.getPluginManager().needPaint(e,false);

    // here we create a rectangle, that is changed and ask the element to paint it
      Rectangle r=new Rectangle(
                       scalePosX(x1),scalePosY(y1),
                       scalePosX(x2)+1-scalePosX(x1),scalePosY(y2)+1-scalePosY(y1));
              
                       
      // The rectangle is built with a +1 on each side so both end pixels are covered. For example,
      // pixels 10 to 14 give a width of 5.
      needPaint(r);   
    }
    
    /** Repaints the whole desktop after the progress bar has disappeared
     */
    public void progressStopped() {
      needPaint();
    }
    
    /**
     * Asks all the graphic plugins that declare they cause the paint
     * to paint the selected element.
     * 
     * @param justMoving for internal use, passed on to the plugin manager.
     */
    public void needPaint(QtElement e,boolean justMoving)
    {
      // here is the cause, that changing elements during setup is used only after first setup/paint:
      if (engine.getSetupMan().isStarted()) return;
      if (engine.isPrinting()) return;
      
      engine.getPluginManager().needPaint(e,justMoving);
  
    // repaint the area covered by the element
      needPaint(e,
                       e.getParamDouble(QtConst.PARAM_ABSOLUTE_X),
                       e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y),
                       e.getParamDouble(QtConst.PARAM_WIDTH)+e.getParamDouble(QtConst.PARAM_ABSOLUTE_X),
                       e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)+e.getParamDouble(QtConst.PARAM_HEIGHT));
    }


    public void paintAll() { needPaint(); }
    
    public void needPaintAll(QtElement e) {
    // here is the cause, that changing elements during setup is used only after first setup/paint:
      if (engine.isPrinting()) return;
      if (engine.getSetupMan().isStarted()) return;
    
      needPaint();
    }

    /** Recounts the size and scale so that the element fits in
     * the visible area. It also sends the rescaling signal to the
     * plugins and sets its own preferred size.
     */
    public void updateSize()
    {
      QtElement e=(QtElement)(engine.getElementParam().get());  
      
      // skip printout element!
      if (e!=null && e.getName().equalsIgnoreCase("PRINTOUT")) {
        ReadOnlyArray kids=e.getParamArray(QtConst.PARAM_KIDS); 
        // A PRINTOUT element is sized by its first child. With no children, the PRINTOUT element
        // itself is used.
        if (kids.getSize() > 0)
           e =(QtElement) kids.get(0);
      }      
      
      if (e==null) return;
      
      double elemw =e.getParamDouble(QtConst.PARAM_VIEWPORT_WIDTH);
      double elemh =e.getParamDouble(QtConst.PARAM_VIEWPORT_HEIGHT);
      
      // A viewport size of zero means the element's own width or height is used.
      if (elemw==0) elemw=e.getParamDouble(QtConst.PARAM_WIDTH); 
      if (elemh==0) elemh=e.getParamDouble(QtConst.PARAM_HEIGHT); 
      
// inner window dimension:
    Dimension innerWindow=new Dimension(
          (int)(engine.getWindowSize().getW()*engine.getZoomParam().getDouble()),  // window width
          (int)(engine.getWindowSize().getH()*engine.getZoomParam().getDouble()));  // window height 
      
      if (engine.isStarterSize()) {
        innerWindow=new Dimension(
           Application.app.getFrame().getSize().getW()-X_DEFAULT_SIZE_DIFFERENCE,
           Application.app.getFrame().getSize().getH()-Y_DEFAULT_SIZE_DIFFERENCE);
      
        double zoom=engine.getZoomParam().getDouble();
        innerWindow=new Dimension((int)(innerWindow.getW()*zoom),(int)(innerWindow.getH()*zoom));
      }

      // The element's aspect ratio is fitted into the inner window less SPACE_TO_BE_LEFT on every
      // side, and the limiting side fixes scaleRatio in pixels per millimetre. For example, an
      // 800x600 window leaves 760x560, a ratio of 1.357. A 210x297 element has a ratio of 0.707,
      // so height limits: y=560, x=(int)(560*0.707)=395, distanceFromLeft=(800-395)/2=202, and
      // scaleRatio=560/297, about 1.886.
      double ratio=elemw/elemh;
      int x; // x and y will be new width and height in pixels 
      int y;
      
      // so which parameter is limiting?
      if (ratio>( ((innerWindow.getW()-2*SPACE_TO_BE_LEFT)/((double)(innerWindow.getH()-2*SPACE_TO_BE_LEFT))) )) {
        distanceFromLeft=SPACE_TO_BE_LEFT;
        x=  innerWindow.getW()-2*distanceFromLeft; // both the left and the right margin
        y=(int)(x/ratio);
        distanceFromTop=(innerWindow.getH()-y)/2; // since we have counted with distanceFromLeft, we use the rest of sheet
        setScaleRatio(x/elemw);
      } else {
        distanceFromTop=SPACE_TO_BE_LEFT;
        y= innerWindow.getH()-2*distanceFromTop;
        x=(int)(y*ratio);
        distanceFromLeft=(innerWindow.getW()-x)/2;                  
        setScaleRatio(y/elemh);
      }
      
      double zoom=engine.getZoomParam().getDouble();
      
      visibleSheetDim=new Dimension(x,y);
 
// now, if zoom is bigger than 1, the size must be maximal borderSize+maxOfPageandInnerwindowX/Y
      Dimension underWindowSize=innerWindow; 
      
      // Above zoom 1 the preferred size grows past the window so the sheet can scroll. A page
      // narrower or shorter than the real window is centred instead, and that dimension is set to
      // the window's own size.
      if (zoom>1.0) {
        Dimension realWindow=engine.getWindowSize();
        int goodx=(int)(elemw*scaleRatio+2*SPACE_TO_BE_LEFT);
        int goody=(int)(elemh*scaleRatio+2*SPACE_TO_BE_LEFT);
  
        if ( goodx<engine.getWindowSize().getW() ) {
          distanceFromLeft=SPACE_TO_BE_LEFT+(realWindow.getW()-goodx)/2;
          goodx=realWindow.getW();
        } else if (goodx<innerWindow.getW()) {
          distanceFromLeft=SPACE_TO_BE_LEFT;
        }
        if ( goody<engine.getWindowSize().getH() ) {
          distanceFromTop=SPACE_TO_BE_LEFT+(realWindow.getH()-goody)/2;
          goody=realWindow.getH();
        } else if (goody<innerWindow.getH()) {
          distanceFromTop=SPACE_TO_BE_LEFT;
        }
      
        underWindowSize=new Dimension(goodx,goody); 
      }
      
      pixelPageSize=new Dimension((int)(elemw*scaleRatio),(int)(elemh*scaleRatio));

   
    setPrefSize(underWindowSize); // sets the drawing panel size

    // Sent only after scaleRatio, the distances and pixelPageSize are all set, so rescaling
    // clients read the new values.
    throwRescalingSignal(); // throw the rescaling signal to all the plugins and elements, so that
    // they can change their internal parameters if needed.
    
    }
    
    public void throwRescalingSignal() {
      // plugin type 12: rescaling clients
      ReadOnlyArray plugs=engine.getPluginManager().getPlugins(12);
      ReadOnlyArray elems=engine.getPluginManager().getElems(12);
       
      // plugs and elems are parallel lists indexed together.
      for (int i=0;i<plugs.getSize();i++) {
        QtPlugRescalingClient c=(QtPlugRescalingClient)plugs.get(i);
        QtElement ee=(QtElement)elems.get(i);
        c.rescale(ee);
      }
    }
    
    public void print(QtElement e) {
      
      if (printerGraphics==null) Basic.error("Qtenberg internal error: print method called, but printergraphics is null");
      engine.getPluginManager().paint(printerGraphics,e);
    }
    
    public FinalArray paintToArray(QtElement e) {
      // The offset cancels the sheet margins, so the output coordinates are relative to the
      // sheet's corner.
      return engine.getPluginManager().paintToArray(e,new Point(-distanceFromLeft,-distanceFromTop));
    }

    public void turnOn(boolean state)
    {
      turnedOn=state;
    }
    
    private Graphics printerGraphics;
    /**
     * Paints everything that must be paint.
     */
    public void paint(Graphics g)
    {      
      // The background is cleared before the turned-off and printing checks, so the area is always
      // repainted even when nothing else is drawn.
      g.setColor(Win.CONTROL_AREA_COLOR.darker());
  
      g.fillRect(0,0, getSize().getW(), getSize().getH());
      
    if (!turnedOn) return;
    
    if (engine.isPrinting()) return;
  // normal mode:

    QtElement e=(QtElement) engine.getElementParam().get();
    if (e==null) {
      return;
    } 
    double elemx=0;
    double elemy=0;
    
    // With a viewport set, the sheet is drawn at the element's absolute position. Otherwise it is
    // drawn at the origin.
    if ( e.getParamDouble(QtConst.PARAM_VIEWPORT_WIDTH)!=0 ) elemx=e.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
    if ( e.getParamDouble(QtConst.PARAM_VIEWPORT_HEIGHT)!=0 ) elemy=e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
    
    double elemw=e.getParamDouble(QtConst.PARAM_WIDTH);
    double elemh=e.getParamDouble(QtConst.PARAM_HEIGHT);
    
     Dimension visibleSheetDim=new Dimension(scaleSize(elemw),scaleSize(elemh));
    
     if ( ((QtElement)(engine.getElementParam().get())).getParamInt(QtConst.PARAM_PAINT_SHEET)==1 ) {
  
    // shadow:
  
        g.setColor(Color.BLACK);
        // The shadow is offset 2 pixels and made 2 pixels larger, so it shows beneath the right
        // and bottom edges of the white sheet.
        g.fillRect(scalePosX(elemx)+2,scalePosY(elemy)+2,visibleSheetDim.getW()+2,visibleSheetDim.getH()+2);
    
    // this sheet:
        g.setColor(Color.WHITE);
        
        g.fillRect(scalePosX(elemx),scalePosY(elemy),visibleSheetDim.getW(),visibleSheetDim.getH());  
    
    // --- Grid ---------
    
      if (engine.getGridmmParam().getInt()==1) {
          g.setColor(Color.LIGHT_BLUE.brighter().brighter());
          // The grid loops start at 1, so no line is drawn on the left or top edge. A line falls
          // on the far edge only when the size is a whole number.
          for (int x=1;x<=elemw;x++)
            g.drawLine(scalePosX(elemx+x),scalePosY(elemy+0),scalePosX(elemx+x),scalePosY(elemy+elemh));
          for (int y=1;y<=elemh;y++)
            g.drawLine(scalePosX(elemx),scalePosY(elemy+y),scalePosX(elemx+elemw),scalePosY(elemy+y));
      }
        
      if (engine.getGridParam().getInt()==1) {
        g.setColor(Color.LIGHT_GRAY.brighter());
        for (int x=1;x<=elemw/5;x++)
          g.drawLine(scalePosX(elemx+x*5),scalePosY(elemy+0),scalePosX(elemx+x*5),scalePosY(elemy+elemh));
        for (int y=1;y<=elemh/5;y++)
          g.drawLine(scalePosX(elemx+0),scalePosY(elemy+y*5),scalePosX(elemx+elemw),scalePosY(elemy+y*5));
    
        g.setColor(Color.LIGHT_GRAY);
        for (int x=1;x<=elemw/10;x++)
          g.drawLine(scalePosX(elemx+x*10),scalePosY(elemy+0),scalePosX(elemx+x*10),scalePosY(elemy+elemh));
        for (int y=1;y<=elemh/10;y++)
          g.drawLine(scalePosX(elemx+0),scalePosY(elemy+y*10),scalePosX(elemx+elemw),scalePosY(elemy+10*y));
      }
    }
    
    QtElement e1=(QtElement)(engine.getElementParam().get());
    
    // The paint order decides what stays visible: content first, then overpaint, selections, the
    // active-element frame and highlights on top.
    engine.getPluginManager().paint(g,e1);
        
    // Printed elements and non-interactive mode get the content only, with no editing decorations.
    if (e1.getParamInt(QtConst.PARAM_IS_PRINTED)==1) return;
  
  
    // NOT PAINTING OVERPAINT IN NON-INTERACTIVE MODE:
    if (!(engine.getInteractiveParam().getInt()==1) ) {
      return;
    }      
    
    
  // OVERPAINT for example dashed region.
      // plugin type 5: overpaint clients
      ReadOnlyArray plugs=engine.getPluginManager().getPlugins(5);
      ReadOnlyArray elems=engine.getPluginManager().getElems(5);
    
      for (int i=0;i<plugs.getSize();i++) {
        QtPlugOverpaintClient c=(QtPlugOverpaintClient)plugs.get(i);
        QtElement ee=(QtElement)elems.get(i);
        c.overpaint(ee,g);
      }
  
      engine.getSelectionsMan().paintSelections(g,this);
          
  // draw active element focus: 
  
    QtElement ea=(QtElement)(engine.getActiveParam().get());
    
    double ex=ea.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
    double ey=ea.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
    double eh=ea.getParamDouble(QtConst.PARAM_HEIGHT);
    double ew=ea.getParamDouble(QtConst.PARAM_WIDTH);
     
    g.setColor(Color.BLACK);
    // The black frame sits one pixel outside the active element, and the white transparent one is
    // a pixel larger still, so it shows on any background.
    g.drawRect(scalePosX(ex)-1 , scalePosY(ey)-1, scalePosX(ex+ew)+2 - scalePosX(ex), scalePosY(ey+eh)+2 - scalePosY(ey) );
    
  g.setColor(Color.WHITE);
  g.drawTransparentRect(scalePosX(ex)-1 , scalePosY(ey)-1, scalePosX(ex+ew)+3 - scalePosX(ex), scalePosY(ey+eh)+3 - scalePosY(ey) );

  
    plugs=engine.getButtonsManager().getHighlightPlugs();
    QtElement elem=engine.getButtonsManager().getHighlightElem();
    
    // Every highlight plugin paints the single element held by the buttons manager.
    for (int i=0;i<plugs.getSize();i++) {
      QtPlugHighlightpaintClient c=(QtPlugHighlightpaintClient)plugs.get(i);
      QtElement ee=elem;
      c.highlightpaint(ee,g);
    }
    
    return;
     }

    public int scaleSize(double s) {
      return (int) (scaleRatio*s);
    }
    
    public int scalePosX(double s) {
      // Pixel results are truncated, not rounded, so a position can land up to one pixel short.
      return distanceFromLeft+(int)(scaleRatio*s);
    }

    public int scalePosY(double s) {
      return distanceFromTop+(int)(scaleRatio*s);
    }
    
    public double scaleBackPosX(int x) {
      double res=((double)x -(double)distanceFromLeft) / scaleRatio;
      
      // In precisionMode 0 the position snaps to a whole millimetre. For example, pixel 212 with
      // distanceFromLeft 202 and scaleRatio 1.886 gives 5.30, which becomes 5.
      if (QtConst.precisionMode.getInt()==0) res=(int)(res+0.5);
      
      return res;
    }
    
    public double scaleBackPosY(int y) {
      double res=((double)y - (double)distanceFromTop) / scaleRatio;
      if (QtConst.precisionMode.getInt()==0) res=(int)(res+0.5);
      return res;
    }

    public double scaleBackSize(int x) {
     return x / scaleRatio;
    }
    
    /**
     * Passes the mouse button change to the mouse plugins
     * and to the buttons manager.
     */
    public void doMouseButtonChange()
    {
      if (engine.getInteractiveParam().getDouble()==0) return;
      if (engine.action!=QtEngine.ACTION_EDIT) return;
      
      // plugin type 3: mouse clients
      ReadOnlyArray mouseplugs=engine.getPluginManager().getPlugins(3);
      ReadOnlyArray elems=engine.getPluginManager().getElems(3);
      
      for (int i=0;i<mouseplugs.getSize();i++) {
        QtPlugMouseClient c=(QtPlugMouseClient)mouseplugs.get(i);
        QtElement e=(QtElement)elems.get(i);
        c.mouseButtonChange(e);
      }
  
      // Pressing button Input.MOUSE_LEFT records the drag start, and every later drag event measures from it.
      // Mouse plugins are told about the change before the buttons manager.
      if (getMouseButton()==Input.MOUSE_LEFT) {
        dragStartX=getMousePosX();
        dragStartY=getMousePosY();
        engine.getButtonsManager().mousePress(Input.MOUSE_LEFT,dragStartX,dragStartY);
      } else {
        if (getMouseButton()==Input.MOUSE_RIGHT) {
          engine.getButtonsManager().mousePress(Input.MOUSE_RIGHT,getMousePosX(),getMousePosY());
        } else {
          if (getMouseButton()==0) {
            engine.getButtonsManager().mouseRelease(getMousePosX(),getMousePosY());
          }  
        }
      } 
 }
 
    public void doMouseMove() {
      if (engine.getInteractiveParam().getDouble()==0) return;
      
      if (engine.action==QtEngine.ACTION_EDIT)
        engine.getButtonsManager().mouseMove(getMousePosX(),getMousePosY());
    }
 
    public double getMousePosX() {
      Point p=getMousePoint();
      return scaleBackPosX(p.getX());
    }
    
    public double getMousePosY() {
      Point p=getMousePoint();
      return scaleBackPosY(p.getY());
    }
  
   public void doMouseDrag() {
    
     if (engine.getInteractiveParam().getInt()==0) return;
     if (engine.action!=QtEngine.ACTION_EDIT) return;
    
    double posx=getMousePosX();
    double posy=getMousePosY();
    
    ReadOnlyArray plugs=engine.getPluginManager().getPlugins(3);
    ReadOnlyArray elems=engine.getPluginManager().getElems(3);
    
    // plugs and elems are parallel lists: the element at index i belongs to the plugin at index i.
    for (int i=0;i<plugs.getSize();i++) {
      QtPlugMouseClient c=(QtPlugMouseClient)plugs.get(i);
      QtElement e=(QtElement)elems.get(i);
      c.mouseDrag(e,dragStartX,dragStartY,posx,posy);
    }
  
    engine.getButtonsManager().mouseDrag(dragStartX,dragStartY,posx,posy);
  }

    public double getScaleRatio() {return scaleRatio;}
    
    public boolean hasFocus() {
      return super.hasKeyFocus();
    }

    public void needFocus(QtElement e,QtPlugKeyClient c) {
      needsfocusClient=c;
      needsfocusElement=e;
      // The pending client is promoted by doKeyFocusChange once the component holds key focus.
      if (hasFocus()) doKeyFocusChange();
      else {
        super.needKeyFocus();
        doKeyFocusChange();
      }
    }
    
    public void removeFocus() {
      // The pending client is not cleared here, so a later focus gain can hand focus to it again.
      if (hasfocusClient!=null) {
        hasfocusClient.setFocus(hasfocusElement,false);
        hasfocusClient=null;
        hasfocusElement=null;
      }
    }
  
  //  Replacement for JAVA: get keymodifier:
    public int getModifiers() {
      return super.getKeyModifiers();
    }
    
    public boolean isButtonPressed(int i) {
      if (getMouseButton()==i) return true;
      return false;
    }
    
    public qline.scm.Font getScaledFont(qline.scm.Font baseFont) {
      // The size is scaleRatio times the base size divided by 3.2, truncated. For example, scale
      // 1.886 and size 12 give 7.
      return new qline.scm.Font(
          baseFont.getName(), baseFont.getStyle(),
          (int)(scaleRatio*baseFont.getSize()/3.2)
        );
    }
    
    public qline.scm.FontMetrics getFontMetrics(Graphics g,qline.scm.Font scaledFont) {
      return g.getFontMetrics(scaledFont);
    }
    
  // we dont need scaledHeigt/Width, this method does the same.  
    public double pixelsToMM(int val) {
      return scaleBackSize(val);
    }
    
    public void doKeyFocusChange()
    {
      
      if (hasFocus()) {
        if (needsfocusClient!=null) {
          hasfocusClient=needsfocusClient;
          hasfocusElement=needsfocusElement;
          hasfocusClient.setFocus(hasfocusElement,true);           
        }
      } else {
        // When focus is lost, the current client is kept as the pending one, so it gets focus back
        // when the component regains it.
        if (hasfocusClient!=null) {
          hasfocusClient.setFocus(hasfocusElement,false);
          needsfocusClient=hasfocusClient;
          needsfocusElement=hasfocusElement;
          hasfocusClient=null;
        }
      }
    }
    

    
    
    public void keyPress(int x)
    {
      // Closing the window does not end this method, and the remaining key handling still runs.
      if (x==Input.VK_ESCAPE) ((ClosableWindow)(engine.getWindow()))._runClose();
      
      // plugin type 2: key clients
      ReadOnlyArray plugs=engine.getPluginManager().getPlugins(2);
      ReadOnlyArray elems=engine.getPluginManager().getElems(2);
      
  // gen. key pgm:
  
      if ((x==Input.VK_INSERT) && (getModifiers()==Input.CTRL_MASK) ) {
        // Copy always runs for this code and modifier. Paste below (Shift+Insert) runs only when
        // the active element is the root element.
        engine.getSelectionsMan().copySelections();
      }
  
      if ((x==Input.VK_INSERT) && (getModifiers()==Input.SHIFT_MASK) &&
          engine.getElementParam().get()==engine.getActiveParam().get()) {
        engine.getSelectionsMan().pasteSelections();
      }
      
  // moving the active element
      if ((x==Input.VK_DOWN) && (getModifiers()==Input.ALT_MASK) ) {
        QtElement e=(QtElement)engine.getActiveParam().get();
        if (e!=engine.getElementParam().get()) {
          // The position is read through getParamInt, so a fractional position is truncated before
          // the one-step move. The root element itself is never moved or resized.
          e.setParam(QtConst.PARAM_ABSOLUTE_Y,e.getParamInt(QtConst.PARAM_ABSOLUTE_Y)+1);
          needPaint();
        }
      }
  
      if ((x==Input.VK_UP) && (getModifiers()==Input.ALT_MASK) ) {
        QtElement e=(QtElement)engine.getActiveParam().get();
        if (e!=engine.getElementParam().get()) {
          e.setParam(QtConst.PARAM_ABSOLUTE_Y,e.getParamInt(QtConst.PARAM_ABSOLUTE_Y)-1);
          needPaint();
        }
      }
  
      if ((x==Input.VK_LEFT) && (getModifiers()==Input.ALT_MASK) ) {
        QtElement e=(QtElement)engine.getActiveParam().get();
        if (e!=engine.getElementParam().get()) {
          e.setParam(QtConst.PARAM_ABSOLUTE_X,e.getParamInt(QtConst.PARAM_ABSOLUTE_X)-1);
          needPaint();
        }
      }
  
      if ((x==Input.VK_RIGHT) && (getModifiers()==Input.ALT_MASK) ) {
        QtElement e=(QtElement)engine.getActiveParam().get();
        if (e!=engine.getElementParam().get()) {
          e.setParam(QtConst.PARAM_ABSOLUTE_X,e.getParamInt(QtConst.PARAM_ABSOLUTE_X)+1);
          needPaint();
        }
      }
      
  // resizing the active element
      if ((x==Input.VK_DOWN) && (getModifiers()==(Input.SHIFT_MASK|Input.ALT_MASK)) ) {
        QtElement e=(QtElement)engine.getActiveParam().get();
        if (e!=engine.getElementParam().get()) {
          
          engine.getLayoutMan().setClosestHeight(e, e.getParamInt(QtConst.PARAM_HEIGHT)+1 );
          needPaint();
        }
      }
  
      if ((x==Input.VK_UP) && (getModifiers()==(Input.SHIFT_MASK|Input.ALT_MASK)) ) {
        QtElement e=(QtElement)engine.getActiveParam().get();
        if (e!=engine.getElementParam().get()) {
          engine.getLayoutMan().setClosestHeight(e, e.getParamInt(QtConst.PARAM_HEIGHT)-1);
          needPaint();
        }
      }
  
      if ((x==Input.VK_LEFT) && (getModifiers()==(Input.SHIFT_MASK|Input.ALT_MASK)) ) {
        QtElement e=(QtElement)engine.getActiveParam().get();
        if (e!=engine.getElementParam().get()) {
          engine.getLayoutMan().setClosestWidth(e,e.getParamInt(QtConst.PARAM_WIDTH)-1); 
          needPaint();
        }
      }
  
      if ((x==Input.VK_RIGHT) && (getModifiers()==(Input.SHIFT_MASK|Input.ALT_MASK)) ) {
        QtElement e=(QtElement)engine.getActiveParam().get();
        if (e!=engine.getElementParam().get()) {
          engine.getLayoutMan().setClosestWidth(e,e.getParamInt(QtConst.PARAM_WIDTH)+1); 
          needPaint();
        }
      }
  
  // end gen.key pgm
      
  // zooming, printing and scrolling when no client has the focus
      if (hasfocusClient==null) {
       // Zoom, print and scroll run only while no client holds focus. The move and resize branches
       // above run with or without focus.
       if (x==Input.VK_ADD) {
         engine.getSetupMan().zoomPlus();
       }
       
       if (x==Input.VK_SUBTRACT) {
         engine.getSetupMan().zoomMinus();
       }
  
       if (x==Input.VK_P) {
         engine.getSetupMan().print();
       }
       
       if (x==Input.VK_DOWN) {
          engine.getSetupMan().moveScrollDown();
       }
       
       if (x==Input.VK_UP) {
          engine.getSetupMan().moveScrollUp();
       }
       
       if (x==Input.VK_LEFT) {
          engine.getSetupMan().moveScrollLeft();
       }
       
       if (x==Input.VK_RIGHT) {
          engine.getSetupMan().moveScrollRight();     
       }
      }
      
  // key movement for fields
      if (x==Input.VK_TAB && hasfocusClient!=null) {
        // This is a cyclic search for the next focus-traversable key client after the focused one,
        // wrapping to index 0. It stops when it returns to the start, and then nothing is
        // activated.
        int j=elems.find(hasfocusElement);
        int i=j;
        do {
          i++;
          if (i>=elems.getSize()) i=0;
          if (i==j) break;
        } while (!((QtPlugKeyClient)plugs.get(i)).isFocusTraversable((QtElement)elems.get(i)) );
        // no other traversable element found
        if (i!=j) engine.activate((QtElement)elems.get(i));
      }

    // Every key client is given the key first, then the focused client receives it as a focused
    // key press.
    for (int i=0;i<plugs.getSize();i++) {
      
      QtPlugKeyClient c=(QtPlugKeyClient)plugs.get(i);
      QtElement ee=(QtElement) elems.get(i);
      c.keyPressWithoutFocus(ee,x);
    }
  
      if (hasfocusClient!=null) {
        hasfocusClient.keyPress(hasfocusElement,x);
      }
    }

    public void keyType(char x)
    {
      if (hasfocusClient!=null) {
        hasfocusClient.keyType(hasfocusElement,x);
      }
    }
            
    // printing param:
    
    /** This is necessary, since scale+distanceFromLeft - the only scaling means, is computed in updateSize,
     * which is not used in printing mode and not called after pageFormat has been set.
     */
    void recountForPageSize(int w,int h,Graphics g) {
      double width=engine.getPageSizeMM().getW();
      double height=engine.getPageSizeMM().getH();
      pixelPageSize=new Dimension(w,h);

      QtElement main=(QtElement)(engine.getMainElementParam().get());
      
      // two cases: real mode (only shift the screen) and resize mode:
      boolean realSize=(main.getParamInt(QtConst.PARAM_PRINT_PRESERVE_REAL_SIZE)==1);
      // Real-size mode takes its scale from the width alone and shifts the output by the
      // millimetre offsets converted to pixels. Without a graphics object it falls through to
      // fit-to-page mode.
      if (realSize && g!=null) {
        //  try real size of the page:
        setScaleRatio(w/width);
        
        double xplus=main.getParamDouble(QtConst.PARAM_PRINT_X_OFFSET);
        double yplus=main.getParamDouble(QtConst.PARAM_PRINT_Y_OFFSET);
        
        g.translate((int)(xplus*scaleRatio),(int)(yplus*scaleRatio));
      } else {
        // scale both directions, until fits the page
        double scale1=w/width;    
        double scale2=h/height;
        
        // The smaller scale lets the whole page fit. For example, 4800x6600 pixels for 210x297 mm
        // gives 22.86 and 22.22, so 22.22 is used.
        setScaleRatio(Math.min(scale1,scale2));
      }

      return;      
    }
    
    double oldScaleRatio;
    int olddistanceFromLeft;
    int olddistanceFromTop;
    public void setPrinterGraphics(Graphics g,PageFormat pf) {
      // if printing starts:
      if (printerGraphics==null && g!=null) {
        // The screen scale, page size and origin are saved only when printing starts, which is a
        // change from no printer graphics to some. Each later call made while printing keeps these
        // saved values.
        oldScaleRatio=scaleRatio;
        oldPixelPageSize=pixelPageSize;
        printerGraphics=g;
        
        olddistanceFromLeft=distanceFromLeft;
        olddistanceFromTop=distanceFromTop;
          
        // The origin is moved to the page corner so printed coordinates begin at the imageable
        // area rather than at the screen margins.
        distanceFromLeft=0;
        distanceFromTop=0;

          int w=pf.getImageablePixelPageSize().getW();
          int h=pf.getImageablePixelPageSize().getH();
        pixelPageSize=new Dimension(w,h);

        recountForPageSize(w,h,g);
      } 
      
      // Only the change from printing to not printing restores the screen state. When both
      // graphics are non-null, just the graphics object is swapped, with no recount for the new
      // page.
      if (printerGraphics!=null && g==null) {
      
      // if printing ends:
        distanceFromLeft=olddistanceFromLeft;
        distanceFromTop=olddistanceFromTop;
        
        setScaleRatio(oldScaleRatio);
        pixelPageSize=oldPixelPageSize;        
        printerGraphics=g;
      } // may be even both non-null.
      
      printerGraphics=g;
      return;
    }
    
     /* 
      If printing mode is not on, return the desktop fontmetrics,
     * else return the current Graphics measures.
     */
    public qline.scm.FontMetrics getFontMetrics(qline.scm.Font f,int charset)
    {
      // While printing, metrics come from the printer graphics so that text is measured in the
      // device's units.
      if (printerGraphics!=null) {
        if (printerGraphics instanceof WinGraphics)
          return ((WinGraphics)printerGraphics).getFontMetrics(f,charset);
        else 
          return printerGraphics.getFontMetrics(f);
      }
      return Win.getScreenFontMetrics(f);
    }
    
/* This loaded image holds width and height meaningless, until all the data have been loaded,
 * so that the guibitmapimage constructor will return without errors, but with unvalid data
 * in width and height.
 */
    public Image getImage(String name) {
      
      Image i=new BitmapImage(name);
      // The call blocks until the image has loaded, and an interruption is ignored. The image is
      // removed afterwards so the tracker does not keep collecting entries.
      mt.addImage(i.getJavaImage(),0);
      
      try {
        mt.waitForAll();
      } catch (Exception e) {}
      
      mt.removeImage(i.getJavaImage(),0);
      
      return i;
    }
    
    /* The scaled image does not take care about the desktop sheet scale*/
    public Image getImage(String name,int w,int h,boolean scaleSmooth) {
      Image i=getImage(name);
      // Sizes are forced to at least 1 pixel. They are taken as pixels and ignore the sheet scale.
      if (w<=0) w=1;
      if (h<=0) h=1;
      
      int hints=2; // fast scaling
      if (scaleSmooth) hints=4; // smooth scaling
      
      Image s=i.getScaledInstance(w,h,hints);
      
      mt.addImage(s.getJavaImage(),0);
      
      try {
        mt.waitForAll();
      } catch (Exception e) {}
      
      mt.removeImage(s.getJavaImage(),0);
      
      return s;
    }
    

    private void setScaleRatio(double ratio) {
      scaleRatio=ratio;
    }

    public Dimension getPixelPageSize() {
      return pixelPageSize;
    }

    
    /**
     * Returns the page size in millimetres of the actual element.
     * 
     * @return Pair (width,height)
     */
    public  Pair getMMPageSize() {
      QtElement e=(QtElement)(engine.getElementParam().get());  
      
      // skip printout element!
      if (e!=null && e.getName().equalsIgnoreCase("PRINTOUT")) {
        ReadOnlyArray kids=e.getParamArray(QtConst.PARAM_KIDS); 
        if (kids.getSize() > 0)
          e =(QtElement) kids.get(0);
      }      
      
      if (e==null) return null;
      
      // Unlike updateSize, this ignores the viewport size.
      double elemw=e.getParamDouble(QtConst.PARAM_WIDTH);
      double elemh=e.getParamDouble(QtConst.PARAM_HEIGHT);
      
      return new Pair(elemw,elemh);
    }

}
