/*
 * Turns a tree of layout elements into a matching tree of menu components by walking it
 * recursively. Container kinds (serial panels, titled groups, tabs, grids) recurse into their
 * children. Leaf kinds are turned into menu buttons or labels through the ButtonBuilder. Every
 * component built here gets the builder's background colour. A null or unrecognised element is
 * reported through Basic.error and yields null in its place.
 */
package qline.recordedit.layout;

import qline.basics.Basic;
import qline.menu.ButtonBuilder;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.TabPanel;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.graph_conductors.GroupPanel;
import qline.win.layout.GridPanel;
import qline.win.layout.SerialCutPanel;
import qline.win.layout.SerialPanel;

public class MenuLayoutBuilder {

  private RecordEditRecordManager         recmgr = null;
  private RecordEditTabDefBlock           retdb = null;
  private FieldControlManager             fldmgr= null;
  /**
   * Background applied to every panel, group, tab set, grid and label this builder creates.
   */
  private Color                           color = Win.CONTROL_AREA_COLOR;
  /**
   * Used at every leaf and in both error messages, so it must be non-null whenever createLayout
   * reaches one of those branches.
   */
  private ButtonBuilder                   buttonBuilder = null; 
  

  /**
   * Gap for horizontal serial panels (PAN when horizontal, and TCP); vPanGap serves the vertical
   * ones (PAN when vertical, and TRP).
   */
  private Dimension                       hPanGap = new Dimension(0,4);
  private Dimension                       vPanGap = new Dimension(4,0);

  /**
   * Convenience constructor that uses the control-area colour and leaves the record,
   * tab-definition and field managers null.
   */
  public MenuLayoutBuilder(ButtonBuilder buttonBuilder) 
  { this(buttonBuilder,Win.CONTROL_AREA_COLOR); }
  
  public MenuLayoutBuilder(ButtonBuilder buttonBuilder,Color color)
  { this(null,null,null,color,buttonBuilder);
  }

  /**
   * Stores the arguments exactly as given, with no null checks.
   */
  public MenuLayoutBuilder(RecordEditRecordManager recmgr
                         , RecordEditTabDefBlock retdb
                         , FieldControlManager fldmgr
                         , Color color
                         , ButtonBuilder buttonBuilder) 
  { this.color   = color;
    this.recmgr  = recmgr;
    this.retdb   = retdb;
    this.fldmgr  = fldmgr;
    this.buttonBuilder = buttonBuilder;
  }
  
  /**
   * Dispatches on the runtime type of le and builds the component depth-first, so each child is
   * fully built before it is added to its parent. For example, a horizontal PAN holding a GRP that
   * wraps a TRP of two entries gives a SerialCutPanel containing a GroupPanel around a vertical
   * SerialPanel with two buttons.
   */
  public Component createLayout(LayoutElement le) 
  {
    if (le instanceof LayoutPAN)
    {
      LayoutPAN lp = (LayoutPAN) le;
      // Only PAN uses the cutting panel variant; its orientation, and so its gap, follows
      // lp.isHorizontal().
      SerialPanel sp = new SerialCutPanel(lp.isHorizontal()?SerialPanel.HORIZ:SerialPanel.VERT);
      sp.setGap(lp.isHorizontal()?hPanGap:vPanGap);
      for (int i=0;i<lp.getElementCount();i++) 
      { sp.add(createLayout(lp.getElement(i))); }
      sp.setBackgroundColor(color);
      return(sp);
    }
    else 
    if (le instanceof LayoutTCP) 
    {
      LayoutTCP lt = (LayoutTCP) le;
      SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
      sp.setGap(hPanGap);
      // TCP entries are passed straight to createMenuButton and are not recursed, so they are
      // button definitions rather than nested layouts.
      for (int i=0;i<lt.getElementCount();i++) 
      { sp.add(buttonBuilder.createMenuButton(lt.getElement(i))); }
      sp.setBackgroundColor(color);
      return(sp);
    }
    else 
    if (le instanceof LayoutTRP) 
    {
      LayoutTRP lt = (LayoutTRP) le;
      SerialPanel sp = new SerialPanel(SerialPanel.VERT);
      sp.setGap(vPanGap);
      // Same as TCP but stacked vertically with the vertical gap.
      for (int i=0;i<lt.getElementCount();i++) 
      { sp.add(buttonBuilder.createMenuButton(lt.getElement(i))); }
      sp.setBackgroundColor(color);
      return(sp);
    }
    else 
    if (le instanceof LayoutGRP) 
    {
      LayoutGRP lg = (LayoutGRP) le;
      // The single child is built first and wrapped in a titled group; the colour is set through
      // setColor rather than setBackgroundColor.
      GroupPanel group = new GroupPanel(createLayout(lg.getElement()),lg.getTitle());
      group.setColor(color);
      return(group);
    }
    else 
    if (le instanceof LayoutTAB) 
    {
      LayoutTAB lt = (LayoutTAB) le;
      TabPanel  tab = new TabPanel();
      for (int i=0;i<lt.getCount();i++)
      { tab.add(createLayout(lt.getElement(i)),lt.getTitle(i)); }
      tab.setBackgroundColor(color);
      return(tab);
    }
    else 
    if (le instanceof LayoutGRID) 
    {
      LayoutGRID lg = (LayoutGRID) le;
      GridPanel grid = new GridPanel(lg.getHGap(),lg.getVGap());
      grid.setBackgroundColor(color);
      // Walks the grid row by row (j) and then across each row (i), so components are added in
      // reading order, each with its own constraints.
      for (int j=0;j<lg.getLineCount();j++)
      {
        for (int i=0;i<lg.getElemCount(j);i++)
        {
          LayoutGridElement piece = lg.getElement(j,i);
          Component comp = createLayout(piece.getLayoutElement());
          grid.add(comp,piece.getConstraints());
        }
      }
      return(grid);
    }
    else 
    if (le instanceof LayoutFLD)
    {
      LayoutFLD lf = (LayoutFLD) le;
      SerialPanel sp = new SerialPanel(SerialPanel.VERT);
      // A single menu button wrapped in a vertical panel; VALUE is built the same way.
      sp.add(buttonBuilder.createMenuButton(lf.getElement()));
      sp.setBackgroundColor(color);
      return(sp);
    }
    else 
    if (le instanceof LayoutNAME)
    {
      LayoutNAME ln = (LayoutNAME) le;
      // The label text comes from buttonBuilder.getLabel for the element. The label passes through
      // setLabelBgColor and then receives this builder's colour.
      Label lab = buttonBuilder.setLabelBgColor(
                  new Label(buttonBuilder.getLabel(ln.getElement())));
      lab.setBackgroundColor(color);
      return(lab);
    }
    else 
    if (le instanceof LayoutVALUE)
    {
      LayoutVALUE lv = (LayoutVALUE) le;
      SerialPanel sp = new SerialPanel(SerialPanel.VERT);
      sp.add(buttonBuilder.createMenuButton(lv.getElement()));
      sp.setBackgroundColor(color);
      return(sp);
    }
    else 
    if (le instanceof LayoutCONST)
    {
      LayoutCONST lc = (LayoutCONST) le;
      // CONST puts the element's own text into the label, with no lookup through the builder.
      Label lab = buttonBuilder.setLabelBgColor(
                            new Label(lc.getElement()));
      lab.setBackgroundColor(color);
      return(lab);
    }
    else
    if (le == null)
    { Basic.error("Null layout in menu \""+buttonBuilder.getName()+"\""); }
    else 
    { Basic.error("Unknown layout type \""+le+"\" in table \""+buttonBuilder.getName()+'"'); }
    // Reached only after Basic.error has been called for a null or unknown element; the caller
    // then receives null in place of a component.
    return(null);
  }
  
}
