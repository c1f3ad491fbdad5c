/*
 * Draws a clickable tree of STreeElement objects on a canvas and builds a parallel tree of inner
 * STreeNode objects, each holding its child nodes and the y offset where each child ends. Painting
 * and hit-testing walk this node tree with the same geometry: each child is shifted right by IDENT
 * and down by its start offset. Every mouse click ends in refresh(), which discards and rebuilds
 * the root's child nodes from the elements. Collapse states survive these rebuilds because they
 * are cached by each element's unique name and reapplied when nodes are created. A left click
 * writes the element into the selected-element Param and, when selectable, moves the bold
 * highlight.
 */
package qline.qwindows;

import java.awt.FontMetrics;
import java.awt.Toolkit;

import qline.basics.Array;
import qline.basics.HashTable;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.win.Win;
import qline.win.bricks.QImage;
import qline.scm.Input;

public class STreeWindow extends Canvas
{
  /**
   * Which icon is shown depends on the element's collapse state; its width shifts the rest of the
   * row and its height sets where the connector lines below start.
   */
  private static final QImage FOLDER_OPENED = new QImage("pic/tree/dir2.gif");
  private static final QImage FOLDER_CLOSED = new QImage("pic/tree/dir.gif");

  /**
   * Return codes of processClick; REBUILD_NEEDED comes only from toggling a child's valve, though
   * mouseClick refreshes either way.
   */
  private static final int NO_CHANGES = 0;
  private static final int REBUILD_NEEDED = 1;

  /**
   * Its get() must yield an STreeElement; it is read once, when the root node is built.
   */
  private Param rootElem;

  /**
   * Receives the clicked element; during recreate its current value is matched by unique name to
   * mark elements selected.
   */
  private Param selectedElem;

  /**
   * When false the root row takes no height or width, and only its children are drawn.
   */
  boolean showRoot;
  boolean startCollapsed;
  private boolean isSelectable;
  private Runnable clickProc;
  private Runnable dblClickProc;
  private Runnable rightClickProc;

  // poczatkowo puste, wypelniaj gdy juz jestes
  private HashTable collapsedStates = new HashTable();

  /**
   * Built once; refresh rebuilds its children but never this node.
   */
  private STreeNode rootNode;
  /**
   * Node whose element is currently highlighted; click() unselects it before moving the highlight.
   */
  private STreeNode selectedNode;


  public STreeWindow(Param rootElement, Param selectedElement, boolean showRoot, boolean zwiniete)
  {
    // Delegates with selection enabled.
    this(rootElement, selectedElement, showRoot, zwiniete, true);
  }


  public STreeWindow(Param rootElement, Param selectedElement, boolean showRoot, boolean zwiniete, boolean isSelectable)
  {
    this.showRoot = showRoot;
    this.startCollapsed = zwiniete;
    this.isSelectable = isSelectable;

    this.rootElem = rootElement;
    selectedElem = selectedElement;

    rootNode = new STreeNode( (STreeElement)rootElem.get(), showRoot);
    // A hidden root has no row and no parent to draw its valve, so it must be expanded or nothing
    // would ever appear.
    if (!showRoot) rootNode.setCollapsed(false);
    // The node constructor already built children while the root could still be collapsed; refresh
    // rebuilds them and sets the preferred size.
    refresh();
  }


  public void paint(Graphics g)
  {
    super.paint(g);
    g.setColor(Win.WINDOW_AREA_COLOR);
    // Clears the whole canvas first, because the tree only draws rows, lines and valves, not the
    // background between them.
    g.fillRect(0, 0, getSize().getW(), getSize().getH());
    rootNode.paintNode(g);
  }


  protected void mouseClick(int button, int clickCount)
  {
   Point mouse = getMousePoint();
   // Canvas coordinates go straight to the root node, whose origin is the canvas origin.
   rootNode.processClick(mouse.getX(), mouse.getY(), button, clickCount);
   // Rebuilds even when nothing changed, so selection and collapse changes made by the click
   // become visible.
   refresh();
  }


  public void setClickProc(Runnable clickProc)
  {
    this.clickProc = clickProc;
  }


  public void setRightClickProc(Runnable rightClickProc)
  {
    this.rightClickProc = rightClickProc;
  }


  public void setDblClickProc(Runnable dblClickProc)
  {
    this.dblClickProc = dblClickProc;
  }


  public void refresh()
  {
    // Children are recreated from the elements, so the preferred size set next reflects the
    // current collapse states.
    rootNode.recreate();
    setPrefSize(new Dimension(rootNode.getWidth(), rootNode.getHeight()));
    needPaint();
  }


  public void setMarked(ReadOnlyArray elements, boolean mark)
  {
  }


  public void setMarked(String elementUniqId, boolean mark)
  {
  }


  public void setMarked(STreeElement element, boolean mark)
  {
  }


  /**
   * One row of the tree plus its visible subtree; the layout is fixed by recreate and read by
   * paintNode, processClick, getHeight and getWidth.
   */
  public class STreeNode
  {
    /**
     * IDENT is the x shift for each nesting level; the valve column is VALVE_SIZE wide, with the 8
     * px box centred in it at offset 6.
     */
    private static final int IDENT = 24;
    private static final int VALVE_SIZE = 20;
    private static final int VALVE_BOX_SIZE = 8;
    private static final int VALVE_CROSS_SIZE = 4;

    /**
     * Example: own height 16 and children 16 and 40 tall give offsets [32, 72].
     */
    private Array nextChildOffsets; // od y zaczęcia kolejnego dziecka
    // (do y zaczęcia następnego liczy za pomocą nextChildOffset)
    private Array children; // dzieci jako STreeNode

    private STreeElement myElement;
    private boolean showRoot = true;


    private STreeNode(STreeElement myElement)
    {
      this(myElement, true);
    }


    public STreeNode(STreeElement myElement, boolean showRoot)
    {
      this.myElement = myElement;
      // A cached state wins over the element's own flag, so a node rebuilt after a click keeps the
      // state the user set.
      Boolean b = (Boolean)collapsedStates.get(myElement.getUniqName());
      if (b != null)
      {
        // cos jest w keszu.
        myElement.setCollapsed(b.booleanValue());
      }
      else
      {
        collapsedStates.put(myElement.getUniqName(), new Boolean(myElement.isCollapsed()));
      }

      this.showRoot = showRoot;
      // Lets a preselected element become the node that the next click unselects.
      if (myElement.isSelected())
      {
        selectedNode = this;
      }

      // Recursive: each child node builds its own subtree in its constructor.
      recreate();
    }


    public void valveClick()
    {
      // Only flips the flag and cache; the node's children appear or vanish at the next refresh.
      setCollapsed(! isCollapsed());
    }


    public boolean isCollapsed()
    {
      return myElement.isCollapsed();
    }


    public void setCollapsed(boolean collapsed)
    {
      myElement.setCollapsed(collapsed);
      // aktualizuj cache
      collapsedStates.put(myElement.getUniqName(), new Boolean(collapsed));
    }


    public void select()
    {
      myElement.setSelected(true);
    }


    public void unselect()
    {
      myElement.setSelected(false);
    }


    private int getChildNo(int y)
    {
      // Returns the first child whose end offset lies below y; with offsets [32, 72], y = 50 gives
      // child 1 and y = 80 gives -1.
      for (int i = 0; i<nextChildOffsets.getSize(); i++)
      {
        if (nextChildOffsets.getInt(i) > y)
          return i;
      }
      return -1;
    }


    private int getChildStartY(int i)
    {
      // Child 0 starts right under this node's own row; others start where the previous one ended.
      if (i == 0) return getOwnHeight();
      return nextChildOffsets.getInt(i-1);
    }


    public void click()
    {
      // The Param is set before clickProc runs, so the callback can read the clicked element.
      selectedElem.set(myElement);
      if (clickProc != null) clickProc.run();
      myElement.click();
      // With selection disabled, clicks still reach the Param and callbacks but the highlight
      // never moves.
      if (isSelectable)
      {
        if (selectedNode != null) selectedNode.unselect();
        selectedNode = this;
        selectedNode.select();
      }
    }


    public void rightClick()
    {
      if (rightClickProc != null) rightClickProc.run();
      myElement.rightClick();
    }


    public void doubleClick()
    {
      if (dblClickProc != null) dblClickProc.run();
      myElement.doubleClick();
    }


    public int processClick(int x, int y, int mouseButton, int clickCount)
    {
      // Coordinates are relative to this node's top-left corner; a hit on the own row dispatches
      // by button, where a left press with a count other than 1 counts as a double click.
      if ( (y < getOwnHeight()) && (x < getOwnWidth()) )
      {
        // kliknieto swoj element
        if ((mouseButton == Input.MOUSE_LEFT) && (clickCount == 1)) click();
        else if (mouseButton == Input.MOUSE_LEFT) doubleClick();
        else if (mouseButton == Input.MOUSE_RIGHT) rightClick();
      }
      else if (y < getOwnHeight()) return NO_CHANGES;
      else if (x < VALVE_SIZE) // jesli jest cos klikniete to JEST to dziecko
      {
        // Clicks in the 20 px valve column only toggle a child if they fall within the first
        // VALVE_SIZE pixels of that child's area.
        int i = getChildNo(y);
        if (i > -1)
        {
          int childStart = getChildStartY(i);
          if (y < childStart+VALVE_SIZE)
          {
            // valve
            ( (STreeNode) children.get(i)).valveClick();
            return REBUILD_NEEDED;
          }
        }
      }
      else
      {
        // Example: with offsets [32, 72], x = 30 and y = 50 recurse into child 1 with x = 6 and y
        // = 18.
        int i = getChildNo(y);
        if (i > -1)
        {
          return ( (STreeNode) children.get(i)).processClick(
              x - IDENT, y - getChildStartY(i), mouseButton, clickCount);
        }
      }
      return NO_CHANGES;
    }


    public void paintNode(Graphics g)
    {
      // y at which the next vertical connector begins: the bottom of the row's first drawn item
      // (folder icon, else image, else text), then after each child the bottom of its box or stub;
      // it stays 0 for a hidden root.
      int nextBranchStart = 0; // 0 zawsze istnieje
      boolean nextBranchDone = false;
      int x = 0, y = 0;

      if (showRoot)
      {
        if (myElement.isFolderNode() && myElement.isFolderIconDisplayed())
        {
          QImage folderIcon = myElement.isCollapsed() ? FOLDER_CLOSED : FOLDER_OPENED;

          g.drawImage(folderIcon.getImage(), x, y);
          x += folderIcon.getSourceSize().getW();
          nextBranchStart += folderIcon.getSourceSize().getH();
          nextBranchDone = true;
        }

        QImage im = myElement.getImage();
        if (im != null)
        {
          if (!nextBranchDone)
          {
            nextBranchStart += im.getSourceSize().getH();
            nextBranchDone = true;
          }
          g.drawImage(im.getImage(), x, y);
          x += im.getSourceSize().getW();
        }

        Font f = myElement.getFont();
        // 1 = pogrubiona
        if (myElement.isSelected()) f = new Font(f.getName(), 1, f.getSize());
        g.setFont(f);
        g.setColor(myElement.getColor());

        Toolkit t = Toolkit.getDefaultToolkit();
        // With a font height of 16 the baseline is y + 16 - (20 - 16) / 2 = y + 14, centring the
        // text in the 20 px valve height.
        FontMetrics fm = t.getFontMetrics(f.getJavaFont());

        // wysrodkuj w pionie na tym co po oknie zostalo (o ile sie miescilo)
        g.drawString(myElement.getName(), x + 3,
                     y + fm.getHeight() -
                     (VALVE_SIZE - fm.getHeight()) / 2);
        y += fm.getHeight();
        if (!nextBranchDone)
        {
          nextBranchStart += fm.getHeight();
          nextBranchDone = true;
        }

        if (myElement.getMark())
        {
          g.drawLine(x, y-2, x+fm.stringWidth(myElement.getName()), y-2);
        }
      }

      for (int i = 0; i<children.getSize(); i++)
      {
        g.setColor(Color.BLACK);
        STreeNode node = (STreeNode)children.get(i);
        // Folder child, with VALVE_SIZE 20 and box 8: connector down to y+6, box over x 6..14 and
        // y+6..y+14, stub from x 14 to 24 at y+10; the next connector starts at y+14.
        if (node.getElement().isFolderNode())
        {
          // istnieje kolejka zwana tutaj nextBranch
          g.drawLine(VALVE_SIZE / 2, nextBranchStart,
                     VALVE_SIZE / 2, y + (VALVE_SIZE - VALVE_BOX_SIZE) / 2);
          // puszczaj sie zawsze, nawet jak brak kolejnego
          g.drawRect((VALVE_SIZE - VALVE_BOX_SIZE) / 2, y + (VALVE_SIZE - VALVE_BOX_SIZE)
                     / 2,
                     VALVE_BOX_SIZE, VALVE_BOX_SIZE);
          g.drawLine((VALVE_SIZE + VALVE_BOX_SIZE) / 2, y + VALVE_SIZE / 2,
                     IDENT, y + VALVE_SIZE / 2);
          nextBranchStart = y + VALVE_SIZE - (VALVE_SIZE - VALVE_BOX_SIZE) / 2;
          // Collapsed shows a plus: horizontal x 8..12 at y+10 plus vertical y+8..y+12; expanded
          // shows only the horizontal bar.
          if (node.getElement().isCollapsed())
          {
            g.drawLine((VALVE_SIZE - VALVE_CROSS_SIZE) / 2, y + VALVE_SIZE / 2,
                       (VALVE_SIZE + VALVE_CROSS_SIZE) / 2, y + VALVE_SIZE / 2);
            g.drawLine(VALVE_SIZE / 2, y + (VALVE_SIZE - VALVE_CROSS_SIZE) / 2,
                       VALVE_SIZE / 2, y + VALVE_SIZE - 2 * VALVE_CROSS_SIZE);
          }
          else
          {
            // rysujemy minusa
            g.drawLine((VALVE_SIZE - VALVE_CROSS_SIZE) / 2, y + VALVE_SIZE / 2,
                       (VALVE_SIZE + VALVE_CROSS_SIZE) / 2, y + VALVE_SIZE / 2);
          }
        }
        else
        {
          // Leaf child: connector down to the middle of its row at y+10, then a stub from x 10 to
          // 24.
          g.drawLine(VALVE_SIZE / 2, nextBranchStart, VALVE_SIZE / 2, y + VALVE_SIZE / 2);
          g.drawLine(VALVE_SIZE / 2, y + VALVE_SIZE / 2, IDENT, y + VALVE_SIZE / 2);
          nextBranchStart = y + VALVE_SIZE / 2;
        }

        // The child is drawn at x IDENT and its start y, the same shift processClick subtracts, so
        // drawn rows and hit areas line up.
        Graphics cg = g.create(IDENT, y, node.getWidth() + IDENT, y +
                               node.getHeight());
        node.paintNode(cg);
        cg.dispose();

        // Advances by the child's total height, giving the same positions as nextChildOffsets.
        y += node.getHeight();
      }
    }


    private STreeElement getElement()
    {
      return myElement;
    }


    //////////////////// metody pomocnicze /////////////////////////////
    private void recreate()
    {
      // stworz dzieci z grupy myElement, rekurencyjnie STreeNode.
      nextChildOffsets = new Array();
      children = new Array();
      // A collapsed node keeps empty arrays, so its height is just its own row and it neither
      // draws nor hit-tests any children.
      if (!isCollapsed())
      {
        ReadOnlyArray myElementChildren = myElement.getChildren();
        // Offsets are measured from this node's top, so child positions start below its own row.
        int nextChildOffset = getOwnHeight(); // konieczne
        for (int i = 0; i<myElementChildren.getSize(); i++)
        {
          STreeElement elem = (STreeElement)myElementChildren.get(i);
          STreeElement sel = (STreeElement) selectedElem.get();
          if (isSelectable && sel != null)
          {
            // Marks the element before its node is built, so the node constructor picks it up as
            // the selected node.
            if (sel.getUniqName().equals(elem.getUniqName()))
              elem.setSelected(true);
          }
          STreeNode stn = new STreeNode(elem);
          children.add(stn);
          nextChildOffset += stn.getHeight();
          nextChildOffsets.add(nextChildOffset);
        } // for
      } // czy chce sie ujawnic
    }


    private int getOwnHeight()
    {
      Toolkit t = Toolkit.getDefaultToolkit();
      // A hidden root contributes 0 height; otherwise it is the element font's line height.
      return showRoot ? t.getFontMetrics(myElement.getFont().getJavaFont()).
          getHeight() : 0;
    }


    private int getOwnWidth()
    {
      // Sums the same widths paintNode draws: folder icon, element image and the name in bold when
      // selected.
      if (!showRoot) return 0;

      int x = 0;
      if (myElement.isFolderNode() && myElement.isFolderIconDisplayed())
      {
        QImage folderIcon = myElement.isCollapsed() ? FOLDER_CLOSED : FOLDER_OPENED;
        x += folderIcon.getSourceSize().getW();
      }

      QImage im = myElement.getImage();
      if (im != null)
      {
        x += im.getSourceSize().getW();
      }

      Font f = myElement.getFont();
      // 1 = pogrubiona
      if (myElement.isSelected()) f = new Font(f.getName(), 1, f.getSize());
      Toolkit t = Toolkit.getDefaultToolkit();
      FontMetrics fm = t.getFontMetrics(f.getJavaFont());
      x += fm.stringWidth(myElement.getName());
      return x;
    }


    private int getHeight()
    {
      if (nextChildOffsets.getSize() > 0)
      {
        // The last end offset is the total height of the visible subtree.
        return nextChildOffsets.getInt(nextChildOffsets.getSize() - 1);
      }
      else
      {
        return getOwnHeight();
      }
    }


    private int getWidth()
    {
      // Width is the widest of the own row and each child plus IDENT; with a 60 px row and a 50 px
      // child the result is 74.
      int x = getOwnWidth();
      for (int i = 0; i<children.getSize(); i++)
      {
        int childSize = IDENT + ( (STreeNode) children.get(i)).getWidth();
        if (x < childSize) x = childSize;
      }
      return x;
    }

 } // class STreeNode
}
