/*
 * Runs a dialog that picks a colour, writing each accepted change straight into the caller's Param
 * and restoring the opening colour on cancel. The colour is kept in two linked triples of params,
 * r,g,b and h,s,v, each clamped to 0..255. They can be set by typing, by twelve preset buttons, by
 * a hue/saturation square or by a brightness bar with markers. RGB edits run through _rgbChange
 * and HSV edits through _hsvChange. Each builds the Color, updates the preview panel and myParam,
 * then sets the other triple with innerChange raised so the other handler returns at once.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.BasicConductor;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.win.ColorScheme3d;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.conductors.DoubleBufferGraph;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.MainPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

//================================================================
public class ColorSelectionWindow extends ClosableWindow
{private Color selectedColor;
 private Param r,g,b,h,s,v;
 private boolean innerChange;
 /**
  * The colour at opening, put back into myParam by _runClose.
  */
 private Color initcolor;
 private SerialPanel colorPanel;
 /**
  * The caller's Param; it is written on every accepted change, not only on OK.
  */
 private Param myParam;

private Runnable rgbChange=new MethodProc(this,"_rgbChange");
private Runnable hsvChange=new MethodProc(this,"_hsvChange");

//================================================================
public class ColorButton extends Conductor
{private Runnable clickProc;
 private Action a;
 private Color color;
 private ColorSelectionWindow owner;

public ColorButton(ColorSelectionWindow o,Color c)
 { clickProc=new MethodProc(this,"doClick");
   color=c; owner=o;
   a=new Action(clickProc,true," ");
   Button b=new Button(a); b.setColor(new ColorScheme3d(color));
   setConductorBody(b);
 }

public void doClick() {owner.colorSet(color);}
}
//================================================================

//================================================================
 public class Znacznik extends Canvas{
  private Runnable clickProc;
  public Znacznik(Runnable clickProc){
    this.setPrefSize(new Dimension(7,7));
    this.clickProc=clickProc;
  }

  protected void paint(Graphics g){
   g.setColor(Color.BLACK); g.fillRect(0,0,7,7);
   g.setColor(Color.WHITE); g.fillRect(1,1,5,5);
  }
  
  protected void mouseClick(int x, int y){ clickProc.run();}
  protected void doMouseDrag(){ clickProc.run(); }
 }



//================================================================


//================================================================
 public class HSRectangle extends Canvas{
  public HSRectangle(){
    this.setPrefSize(new Dimension(255,255));
  }

  protected void paint(Graphics gr){
    // Fills a 64x64 grid of 4-pixel cells. For example, the cell at x=128, y=192 uses hue
    // 128/256=0.5 and saturation (256-192)/256=0.25.
    for(int h=0;h<256;h+=4)
      for(int s=0;s<256;s+=4){
         gr.setColor(new Color(java.awt.Color.HSBtoRGB(h/256f, (256-s)/256f,0.8f))); 
         gr.fillRect(h,s,4,4);
      }
  }
  /**
   * The arguments are ignored; getMousePoint is read instead. h becomes x and s becomes 256-y,
   * both floored at 0. A click at y=0 gives s=256, which _hsvChange clamps to 255; x above 255 is
   * clamped there too.
   */
  protected void mouseClick(int x, int y){
    ColorSelectionWindow.this.h.set(Math.max(0,this.getMousePoint().getX()));
    ColorSelectionWindow.this.s.set(Math.max(0,256-this.getMousePoint().getY()));  
  }
 
  public void extClick(){this.mouseClick(1,1);} 
  /**
   * Any non-zero mouse button counts as a pick, so pressing picks at once without waiting for a
   * click.
   */
  protected void doMouseButtonChange(){ if (this.getMouseButton()!=0) this.mouseClick(1,1);}
  protected void doMouseDrag(){ this.mouseClick(1,1); }
 }
 //================================================================
 
  
  //================================================================
 public class VBar extends Canvas{
  public VBar(){
    this.setPrefSize(new Dimension(15,255));
    ColorSelectionWindow.this.h.addChangeProc(new MethodProc(this,"_needPaint"));
    ColorSelectionWindow.this.s.addChangeProc(new MethodProc(this,"_needPaint"));
  }

  protected void paint(Graphics gr){
    // Paints 4-pixel rows with brightness (256-v)/256, brightest at the top. An unset h or s reads
    // as 0.
    for(int v=0;v<256;v+=4){
         gr.setColor(new Color(java.awt.Color.HSBtoRGB(ColorSelectionWindow.this.h.getInt(0)/256f, 
                    ColorSelectionWindow.this.s.getInt(0)/256f,(256-v)/256f))); 
         gr.fillRect(0,v,15,4);
    }
  }
  
  public void _needPaint(){ this.needPaint();}
  protected void mouseClick(int x, int y){
    // Sets v to 256-y, floored at 0; values over 255 are clamped by _hsvChange.
    ColorSelectionWindow.this.v.set(Math.max(0,256-this.getMousePoint().getY()));  
  }
  protected void doMouseDrag(){ this.mouseClick(1,1); }
  protected void doMouseButtonChange(){ if (this.getMouseButton()!=0) this.mouseClick(1,1);}
  public void extClick(){this.mouseClick(1,1);} 
 }
 //================================================================
 
 //================================================================
 public class VPanel extends BasicConductor{
  private MainPanel m=new MainPanel();

  private Canvas znacznik2;

  public VPanel(){
   DoubleBufferGraph db=new DoubleBufferGraph();
   VBar vb=new VBar();
   db.setChild(vb);
   m.add(db);
   
   znacznik2=new Znacznik(new MethodProc(vb,"extClick"));
    
   m.add(znacznik2);
   
   ColorSelectionWindow.this.v.addChangeProc(new MethodProc(this,"_setPosition"));
   
   // The first call places the marker for the current v, since the change proc only reacts to
   // later sets.
   _setPosition();
   // Fixes the preferred size at 15 by 256 around the layered panel.
   PrefSizePanel psp=new PrefSizePanel(m); psp.defineWidth(15); psp.defineHeight(256); 
   this.setChild(psp);
  }
  
/**
 * The marker point is 50 across and 100-100*v/256 down, in integer arithmetic: v=0 gives 100,
 * v=128 gives 50, and v=255 gives 100-99=1.
 */
public void _setPosition(){
   m.setConstraints(
        znacznik2,
        new Point(50,100-100*(ColorSelectionWindow.this.v.getInt(0))/256));
  }   
 }
 //================================================================
 
 //================================================================
 public class HSPanel extends BasicConductor{
  private MainPanel m=new MainPanel();
  
  private Canvas znacznik;
  
  //================================================================
  public HSPanel(){
    DoubleBufferGraph db=new DoubleBufferGraph();
    HSRectangle hsr=new HSRectangle();
    db.setChild(hsr);
    m.add(db);
    
    znacznik=new Znacznik(new MethodProc(hsr,"extClick"));
    
    m.add(znacznik);
    
    ColorSelectionWindow.this.h.addChangeProc(new MethodProc(this,"_setPosition"));
    ColorSelectionWindow.this.s.addChangeProc(new MethodProc(this,"_setPosition"));    
    _setPosition();
    PrefSizePanel psp=new PrefSizePanel(m); psp.defineWidth(256); psp.defineHeight(256); 
    this.setChild(psp);
  }
  //================================================================
  
  public void _setPosition(){
   m.setConstraints(
        znacznik,
        new Point(100*(ColorSelectionWindow.this.h.getInt(0))/256,100-100*(ColorSelectionWindow.this.s.getInt(0))/256));
  }
 }
//================================================================


public ColorSelectionWindow(Param color)
 { super("ColorSelect"); myParam=color;
 
  setTitle(Application.app.translate("QM_LABELS","Wybierz kolor")); 
  // A null param is given black so that the casts and the getRed calls below always have a Color
  // to work with.
  if (myParam.get()==null) myParam.set(new Color(0,0,0));
  selectedColor=(Color)myParam.get(); 
   
  initcolor=selectedColor;
   
  SerialPanel sPanel=new SerialPanel(SerialPanel.HORIZ);
  sPanel.setGap(new Dimension(5,5));
  sPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
  
  SerialPanel c0Panel=new SerialPanel(SerialPanel.VERT);
  c0Panel.setGap(new Dimension(2,0));c0Panel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
  c0Panel.add(new Label("Kolor :"));
  colorPanel=new SerialPanel(SerialPanel.VERT);
  colorPanel.setBackgroundColor(selectedColor);colorPanel.setGap(new Dimension(80,3));
  c0Panel.add(new Panel3d(colorPanel,Graph3d.LOWERED_TOOLBAR));
  
  SerialPanel c1Panel=new SerialPanel(SerialPanel.VERT);
  c1Panel.setGap(new Dimension(2,0));c1Panel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
  c1Panel.add(new ColorButton(this,Color.BLACK));
  c1Panel.add(new ColorButton(this,Color.BLUE));
  c1Panel.add(new ColorButton(this,Color.RED));
  c1Panel.add(new ColorButton(this,Color.GREEN));
  c1Panel.add(new ColorButton(this,Color.YELLOW));
  c1Panel.add(new ColorButton(this,Color.PINK));
  
  SerialPanel c2Panel=new SerialPanel(SerialPanel.VERT);
  c2Panel.setGap(new Dimension(2,0));c2Panel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
  c2Panel.add(new ColorButton(this,Color.BROWN));
  c2Panel.add(new ColorButton(this,Color.CYAN));
  c2Panel.add(new ColorButton(this,Color.GRAY));
  c2Panel.add(new ColorButton(this,Color.ORANGE));
  c2Panel.add(new ColorButton(this,Color.WHITE));
  c2Panel.add(new ColorButton(this,Color.LIGHT_RED));
  
  
  Color c=(Color)myParam.get();
  
  SerialPanel rgbPanel=new SerialPanel(SerialPanel.VERT);
  rgbPanel.setGap(new Dimension(5,5));rgbPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
  
  rgbPanel.add(new Label(" R"));
  // r, g and b start from the param's colour. h, s and v start empty and are filled by the
  // _rgbChange call at the end.
  r=new Param(new Integer(c.getRed()));
  r.addChangeProc(rgbChange);
  rgbPanel.add(new Panel3d(new IntegerEdit(r,3),Graph3d.LOWERED_TOOLBAR));
  rgbPanel.add(new Label("  G"));
  g=new Param(new Integer(c.getGreen()));
  g.addChangeProc(rgbChange);
  rgbPanel.add(new Panel3d(new IntegerEdit(g,3),Graph3d.LOWERED_TOOLBAR));
  rgbPanel.add(new Label("  B"));
  b=new Param(new Integer(c.getBlue()));
  b.addChangeProc(rgbChange);
  rgbPanel.add(new Panel3d(new IntegerEdit(b,3),Graph3d.LOWERED_TOOLBAR));
  
  SerialPanel hsvPanel=new SerialPanel(SerialPanel.VERT);
  hsvPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
  hsvPanel.setGap(new Dimension(5,5));
 
  hsvPanel.add(new Label(" H"));
  h=new Param();
  h.addChangeProc(hsvChange);
  hsvPanel.add(new Panel3d(new IntegerEdit(h,3),Graph3d.LOWERED_TOOLBAR));
  hsvPanel.add(new Label("  S"));
  s=new Param();
  s.addChangeProc(hsvChange);
  hsvPanel.add(new Panel3d(new IntegerEdit(s,3),Graph3d.LOWERED_TOOLBAR));
  hsvPanel.add(new Label("  V"));
  v=new Param();
  v.addChangeProc(hsvChange);
  hsvPanel.add(new Panel3d(new IntegerEdit(v,3),Graph3d.LOWERED_TOOLBAR));
  
  sPanel.add(c0Panel);
  sPanel.add(new Panel3d(new Panel3d( rgbPanel,Graph3d.RAISED_TOOLBAR),Graph3d.LOWERED_TOOLBAR));
  sPanel.add(new Panel3d(new Panel3d( hsvPanel,Graph3d.RAISED_TOOLBAR),Graph3d.LOWERED_TOOLBAR));
  
  SerialPanel buttonsPanel=new SerialPanel(SerialPanel.HORIZ);
  buttonsPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
  buttonsPanel.setGap(new Dimension(3,3));

  buttonsPanel.add(c1Panel);
  buttonsPanel.add(c2Panel); 
  
  sPanel.add(new Panel3d(buttonsPanel,Graph3d.LOWERED_TOOLBAR),SerialPanel.RESIZABLE);
  
  SerialPanel sm=new SerialPanel(SerialPanel.VERT);
  sm.setGap(new Dimension(5,5));
  sm.add(sPanel);
  
  sm.add(new Panel3d(new HSPanel(),Graph3d.LOWERED_PANEL));
  sm.add(new Panel3d(new VPanel(),Graph3d.LOWERED_PANEL));
  frame.setChild(sm);
  
  innerChange=false;
  
  // Clearing selectedColor makes the final _rgbChange skip its equality check, so it fills h, s
  // and v and paints the preview at least once.
  selectedColor=null;

  SerialPanel sb=new SerialPanel(SerialPanel.VERT);
  sb.add(new Button(new Action(new MethodProc(this,"_ok"),true,Application.app.translate("QM_LABELS","OK")))); 
  sb.add(new Label(""),SerialPanel.RESIZABLE);
  sb.add(new Button(new Action(new MethodProc(this,"_runClose"),true,Application.app.translate("QM_LABELS","Anuluj"))));
  
  sPanel.add(new Line3d(Graph3d.LOWERED_TOOLBAR));
  sPanel.add(sb);
  
  _rgbChange();
 }

/**
 * Each of the three sets can fire _rgbChange on its own, so in-between colours may reach myParam.
 * Going from black to yellow, for example, first applies (255,0,0) and then (255,255,0).
 */
private void colorSet(Color color){ r.set(color.getRed());g.set(color.getGreen());b.set(color.getBlue());}

public void _rgbChange()
 { 
  // innerChange stops the RGB and HSV params from updating each other in a loop
  if (innerChange) return;
  // Values are clamped to 0..255. A clamping set can re-enter this method, and the equality
  // check then turns the outer pass into a no-op.
  if (r.getInt(0)>255) r.set(255); else if (r.getInt(0)<0) r.set(0);
  if (g.getInt(0)>255) g.set(255); else if (g.getInt(0)<0) g.set(0);
  if (b.getInt(0)>255) b.set(255); else if (b.getInt(0)<0) b.set(0);
  // When the clamped RGB equals selectedColor, nothing is rewritten, which also ends a pass
  // re-entered by a clamping set.
  if ((selectedColor==null)||(!selectedColor.equals(new Color(r.getInt(0),g.getInt(0),b.getInt(0)))))
    { 
      selectedColor=new Color(r.getInt(0),g.getInt(0),b.getInt(0));
      colorPanel.setBackgroundColor(selectedColor);
      myParam.set(selectedColor);
      innerChange=true;
      // RGBtoHSB gives components in 0..1; each is scaled by 255 and truncated, so pure red
      // (255,0,0) gives h=0, s=255, v=255. innerChange is true here, so these sets do not reach
      // _hsvChange.
      h.set((int)(255*java.awt.Color.RGBtoHSB(r.getInt(0),g.getInt(0),b.getInt(0),null)[0]));
      s.set((int)(255*java.awt.Color.RGBtoHSB(r.getInt(0),g.getInt(0),b.getInt(0),null)[1]));
      v.set((int)(255*java.awt.Color.RGBtoHSB(r.getInt(0),g.getInt(0),b.getInt(0),null)[2]));
      innerChange=false;
    }
 }


public void _hsvChange(){
 // Clamps like _rgbChange. It depends on selectedColor being non-null, which the constructor's
 // final _rgbChange ensures before any HSV edit.
 if (innerChange) return;
  if (h.getInt(0)>255) h.set(255); else if (h.getInt(0)<0) h.set(0);
  if (s.getInt(0)>255) s.set(255); else if (s.getInt(0)<0) s.set(0);
  if (v.getInt(0)>255) v.set(255); else if (v.getInt(0)<0) v.set(0);
  // Each component is divided by 256 before conversion, so v=0 gives black whatever h and s are.
  Color n=new Color(java.awt.Color.HSBtoRGB(h.getInt(0)/256f,s.getInt(0)/256f,v.getInt(0)/256f));
  if (!selectedColor.equals(n)){ 
      selectedColor=n; colorPanel.setBackgroundColor(selectedColor); myParam.set(selectedColor);
      // r, g and b are set with innerChange raised so _rgbChange returns at once and does not
      // recompute HSV.
      innerChange=true; r.set(selectedColor.getRed()); g.set(selectedColor.getGreen()); b.set(selectedColor.getBlue());
      innerChange=false;
  }
}



/**
 * OK only closes; myParam already holds the last accepted colour.
 */
public void _ok()
 { super._runClose(); }

/**
 * Bound to the cancel button: it restores the opening colour into myParam before closing, undoing
 * every live update.
 */
public void _runClose()
 { myParam.set(initcolor); super._runClose(); }

}
