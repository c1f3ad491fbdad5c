/*
 * Paints one menu entry for an Action and runs that action when the left button is released over
 * the entry or when Enter or Space is pressed with no modifiers. While the item is attached to a
 * root it listens to the action's parameter changes and recomputes its label and preferred size
 * from the label, the optional image and the optional mark. The x offset of the text comes from a
 * Param that setTextStartParam can replace with one shared by several items, and any change to it
 * repaints. Before running the action, the item makes itself the owner window's selected item.
 */
package qline.menu;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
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

/**
 * Menu entry for one Action. state 0 is idle, 2 means Input.MOUSE_LEFT is held with the pointer over the
 * item, and 1 means it is held with the pointer away; only a release in state 2 runs the action.
 */
public class MenuItem extends Canvas
 {
 private Font font = Win.DEFAULT_FONT;
 private Action action;
 /**
  * Wraps doParamChange so it can be registered with the action in doRootSet and removed again in
  * doRootRemove.
  */
 private Runnable paramChangeProc = new MethodProc(this, "doParamChange");

 /**
  * Listens on textStartParam, so changing the text offset repaints the item.
  */
 private Runnable needPaintProc = new MethodProc(this, "doNeedPaint");

 private String label = "";
 private String shortcutLabel = null;
 private int state = 0;

 private Runnable focusAction;
 private MenuActionMark mark;
 private MenuWindow owner;
 private Image image;

 /**
  * paint and setImage only ever raise this value, to 10 plus the image width and never lower it,
  * so items sharing one Param align their text after the widest image.
  */
 private Param textStartParam;

 public MenuItem(MenuWindow owner, Action  action, MenuActionMark mark)
  {
  this.owner = owner;
  this.action = action;
  this.mark = mark;
  image = null;
  focusAction = new MethodProc (this,"_doNeedFocus");
  setFocusTraversable(action.isEnabled());
  textStartParam = new Param(5);
  textStartParam.addChangeProc(needPaintProc);
  }


 private void setState(int _state)
  {
  // Returning early skips a repaint when the state has not changed.
  if (state == _state) return;
  state = _state;
  needPaint();
  }

 protected  void doRootSet()
  {
  super.doRootSet();
  action.addParamChangeProc(paramChangeProc);
  // Calling it right after registering makes the label and size current as soon as the item is
  // attached, without waiting for the first change.
  doParamChange();
  }

 protected void doRootRemove()
  {
  action.removeParamChangeProc(paramChangeProc);
  super.doRootRemove();
  }

 protected void doKeyFocusChange()
  {
  if (hasKeyFocus())
  {
  // The else pairs with isMouseOver: while Input.MOUSE_LEFT is held, focus gives 2 over the item and 1 off
  // it; without the button the state is kept.
  if ( getMouseButton() == Input.MOUSE_LEFT)
  if ( isMouseOver()) setState(2);
  else setState(1);
  }
  else  setState(0);
  // Repaints even when the state is kept, because the highlight in paint depends on hasKeyFocus
  // itself.
  needPaint();
  }

 protected void doMouseOverChange( )
  {
  // Only flips between 1 and 2, so hovering with no button pressed never arms the item from state
  // 0.
  if ( isMouseOver())
  if(state == 1) setState(2);
  else ;
  else
  if(state == 2) setState(1);
  }


 protected void doMouseButtonChange()
  {
  // A left press on an unfocused item only asks for focus, and doKeyFocusChange then sets state 2
  // or 1. On a focused item it arms state 2 directly. A release (button 0) runs the action only
  // from state 2 and always resets to 0; pressing, dragging off (state 1) and releasing runs
  // nothing.
  if (getMouseButton() == Input.MOUSE_LEFT)
  if (!hasKeyFocus()) needKeyFocus();
  else
  setState(2);
  else   if (getMouseButton() == 0) 
  {
  if (state == 2)
  {
  owner.setSelectedItem(this);
  action.run();
  }
  setState(0);
  }
  }
  protected void keyPress(int keyCode)
  {
  super.keyPress(keyCode);
  // Keys are ignored while a mouse press is in progress, so one gesture cannot run the action
  // twice.
  if(state != 0)return;
  int m = getKeyModifiers();
  // activation keys pressed without modifiers
  if(keyCode == Input.VK_ENTER && m == 0 ||
  keyCode == Input.VK_SPACE && m == 0)
  {
  owner.setSelectedItem(this);
  action.run();
  }
  }

 /**
  * Width is label width + 10, plus image width + 2 if there is an image, plus the font height if
  * there is a mark. Height is the larger of text height and image height, plus 4. For example, a
  * 40px label with font height 12 and a mark but no image gives 62x16.
  */
 public void doParamChange()
  {
  label = action.getLabel();
  FontMetrics fm = Win.getScreenFontMetrics(font);
  int imgWidth=0, imgHeight = 0;
  if (image != null)
   {
   imgWidth =  image.getWidth() + 2;
   imgHeight = image.getHeight();
   }

  if(mark != null)
  setPrefSize(new Dimension(fm.getWidth(label) + 10 +
  fm.getHeight() + imgWidth,
  Math.max(fm.getAscent() + fm.getDescent(), imgHeight) + 4));
  else setPrefSize(new Dimension(fm.getWidth(label) + 10 + imgWidth,
  Math.max(fm.getAscent() + fm.getDescent(), imgHeight) + 4));
  needPaint();
  }

 protected void paint(Graphics g)
  {
  super.paint(g);
  g.setFont(font);
  FontMetrics fm = Win.getScreenFontMetrics(font);
  int imgWidth=0, imgHeight = 0, xstart=5;
  Color bg, fg;
  // A focused item is highlighted unless the pointer has been dragged off during a press (state
  // 1); disabled actions use colors brightened by 50.
  if (hasKeyFocus() && state != 1)
  {
  if (action.isEnabled())
  bg = Win.MARK_AREA_COLOR;
  else bg = Win.MARK_AREA_COLOR.brighter(50);
  fg = Win.MARK_TEXT_COLOR;
  }
  else
  {
  bg = Win.CONTROL_AREA_COLOR;
  if (action.isEnabled()) fg = Win.CONTROL_TEXT_COLOR;
  else  fg = Win.CONTROL_TEXT_COLOR.brighter (50);
  }

  g.setColor (bg);
  g.fillRect(0, 0, getSize().getW(), getSize().getH());
  g.setColor(fg);

  if(image != null)
   {
   imgWidth = image.getWidth(); imgHeight = image.getHeight();
   g.drawImage(image, xstart, (getSize().getH() - imgHeight) / 2);

   if(10 + imgWidth > textStartParam.getInt())
    textStartParam.set(10 + imgWidth);
  
   }

  xstart = textStartParam.getInt();
  g.drawString(label, xstart, fm.getAscent() + 2);

  // Underlines the first case-insensitive match of shortcutLabel in the label, at ascent + 4. For
  // the label "Open" and the shortcut "p", start is 1 and the line starts after the width of "O"
  // and spans the width of "p".
  if(shortcutLabel != null)
   {
   String bigLabel = label.toUpperCase();
   int start = bigLabel.indexOf(shortcutLabel.toUpperCase());
   if(start != -1)
    {
    xstart += fm.getWidth(label.substring(0, start));
    String shortcutstr = label.substring(start, start + shortcutLabel.length());
    int xlen = fm.getWidth(shortcutstr);
    int y = fm.getAscent() + 4;
    g.drawLine(xstart, y, xstart + xlen - 1,  y);
    }
  else ;
   }

  // The mark is drawn last, over the fill, with the full item width.
  if(mark != null)mark.paint(g, fm, getSize().getW());
  }

 public Runnable getFocusAction() {return focusAction;}; 

 public Action getAction() { return action; }

 public void _doNeedFocus() {needKeyFocus(); owner.setSelectedItem(this); action.run(); };

 public void setShortCutLabel(String label) {this.shortcutLabel = label;needPaint();}

 /**
  * A null filename leaves the image unchanged; the preferred size counts the image only at the
  * next doParamChange.
  */
 public void setImage(String filename)
  {
  if(filename == null)return;
  try
   {
   image = Application.app.getImage(filename);
   int imgWidth=0;
   imgWidth = image.getWidth();
   if(10 + imgWidth > textStartParam.getInt())
    textStartParam.set(10 + imgWidth);
   needPaint();
   }
  catch(Exception e){}
  }

 public void setTextStartParam(Param textStartParam)
  {
  // Moves the repaint listener from the old Param to the new one, so only the current offset
  // triggers repaints.
  if(this.textStartParam != null)this.textStartParam.removeChangeProc(needPaintProc);
  this.textStartParam = textStartParam;
  textStartParam.addChangeProc(needPaintProc);
  }

 public void doNeedPaint() {needPaint();}

 /**
  * Returns the item's bounds in absolute coordinates rather than relative to its parent.
  */
 public Rectangle getPlaceArea()
  {
  Point p = getAbsolutePosition();
  Dimension d = getSize();
  return new Rectangle(p.getX(), p.getY(), d.getW(), d.getH());
  }


 }
