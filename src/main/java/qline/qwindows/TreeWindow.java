/*
 * Shows a collapsible tree of TreeElement objects in a scroll panel and stores the element whose
 * label is clicked into the clicked Param. Each ElementAndChildren node prebuilds two panels, a
 * collapsed row and an expanded view. The expanded view holds the row plus one child node for each
 * child element. A node expands or collapses by swapping which panel its conductor shows, and a
 * depth list passed down the recursion picks the connector images drawn before each row.
 */
package qline.qwindows;

import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.win.bricks.QImage;
import qline.win.bricks.TouchButton;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;

public class TreeWindow extends Window{

  private Param root, clicked;
  boolean showRoot;
  public TreeWindow(Param rootelement, Param clickedtreeelement)
      { this(rootelement,clickedtreeelement,true);}

  public TreeWindow(Param rootelement, Param clickedtreeelement,boolean showRoot)
  {
    super("Tree");
    // Set before the root node is built, since rebuildpanels reads this field to decide whether
    // the root's own row appears when expanded.
    this.showRoot=showRoot;
    hideTitle();
    clicked = clickedtreeelement;
    root = rootelement;
    ScrollPanel sc= new ScrollPanel(3);
    ElementAndChildren rut=new ElementAndChildren((TreeElement)root.get(), new Array(),true,true);
    sc.setChild(rut.getCond());
    // With the root row hidden, the root is expanded at once so that only its children show.
    if (!showRoot) rut.rozwin();
    frame.setChild(sc);
  }

  public class ElementAndChildren
  {

    private SerialPanel zwiniety, rozwiniety;
    private BasicConductor cond;
    private Array depth;
    private boolean endofbranch;
    private TreeElement te;
    private boolean isRoot;

    Action rozwiniecie=new Action(new MethodProc(this,"rozwin"),true,"");
    Action skasowanie=new Action(new MethodProc(this,"zwin"),true,"");
    Action click;

    public ElementAndChildren(TreeElement e, Array depth,boolean endOfBranch,boolean isRoot)
    {
      this.depth=depth;
      this.isRoot=isRoot;
      this.endofbranch=endOfBranch;
      this.te=e;
      click=new Action(new MethodProc(this,"click"),true,e.getName());
      rebuildpanels();
      cond=new BasicConductor();
      cond.setChild(zwiniety);
      e.setRefreshMethod(new MethodProc(this,"_refresh"));
    }

    public void _refresh()
    {
      boolean zw=false;
      // Checked before rebuilding, because rebuildpanels replaces both panel references.
      if (cond.getChild()==zwiniety) zw=true;
      rebuildpanels();
      cond.removeChild();
      if (zw) cond.setChild(zwiniety); else cond.setChild(rozwiniety);
    }

    public void rebuildpanels()
    {
      rozwiniety=new SerialPanel(SerialPanel.HORIZ);
      zwiniety=new SerialPanel(SerialPanel.HORIZ);
      SerialPanel u=new SerialPanel(SerialPanel.VERT);
      addDepthLines(u,depth);
      if ((te.getChildren()==null) || (te.getChildren().getSize()==0))
      {if (endofbranch) u.add(new QImage("pic/tree/end.gif"));
       else u.add(new QImage("pic/tree/connect.gif"));
      } else u.add(new QImage("pic/tree/plus.gif",rozwiniecie));

      if (te.isFolder())
         u.add(new QImage("pic/tree/dir.gif",rozwiniecie));
      else if (te.getCanvas()!=null)
               u.add(te.getCanvas());

      u.add(new TouchButton(click));
      zwiniety.add(u);

      if (showRoot || !isRoot)
      {
        SerialPanel h=new SerialPanel(SerialPanel.VERT);
        addDepthLines(h,depth);
        h.add(new QImage("pic/tree/minus.gif",skasowanie));
        if (te.isFolder()) h.add(new QImage("pic/tree/dir2.gif",skasowanie));
        h.add(new TouchButton(click));
        rozwiniety.add(h);
      }

      // Children are built anew on each rebuild, so after a refresh every descendant starts
      // collapsed.
      for (int i=0;te.getChildren()!=null && i<te.getChildren().getSize();i++)
      {
        // Each child copies this node's depth and appends whether this node ends its branch. For
        // example, a non-last child of the root has depth [true] and gives its own children
        // [true,false]: a blank spacer, then a vertical line.
        Array ndepth=new Array(depth);
        if (!endofbranch) ndepth.add(new Boolean(false));
        else ndepth.add(new Boolean(true));
        TreeElement t=(TreeElement)te.getChildren().get(i);
        rozwiniety.add(new ElementAndChildren(t,ndepth,i==te.getChildren().getSize()-1,false).getCond());
      }
    }

    private void addDepthLines(SerialPanel v,Array depth)
    {
      // TRUE marks an ancestor that was a last sibling and gets an empty 16x16 panel; FALSE gets
      // vert.gif so the line reaches later siblings.
      for (int i=0; i<depth.getSize();i++)
      if (((Boolean)depth.get(i)).equals(Boolean.TRUE))
      {
        PrefSizePanel p=new PrefSizePanel();
        p.defineWidth(16);
        p.defineHeight(16);
        p.setChild(new SerialPanel(SerialPanel.HORIZ));
        v.add(p);
      } else v.add(new QImage("pic/tree/vert.gif"));
    }

    public BasicConductor getCond(){return cond;}
    public void rozwin(){cond.removeChild();cond.setChild(rozwiniety);}
    public void zwin(){cond.removeChild();cond.setChild(zwiniety);}
    public void click(){clicked.set(te);}
  }
}
