/*
 * Shows a list of strings as touch buttons in a scrolled 200 by 100 panel and keeps one entry
 * highlighted. Clicking an entry calls select, which moves the highlight and writes the chosen
 * string into the selected Param; double-clicking runs the optional accept procedure. A listener
 * on the selected Param drops the highlight when the Param no longer names the highlighted entry.
 * When built from a Param holding the array, a second listener rebuilds the whole list when that
 * Param changes and re-highlights the previous choice if it is still present.
 */
package qline.qwindows;

import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.Conductor;
import qline.win.Win;
import qline.win.bricks.TouchButton;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * Okienko, w którym jest pokazana lista elementów do wyboru, z których można jeden zaznaczyć.
 */

public class SelectionWindow extends Window
{
  private int count;
  /**
   * Index of the highlighted entry, or -1 when nothing is highlighted.
   */
  private int selection;
  private Array menuitems; // zbiera gotowe MenuPosy (konkretnie- rangi)
  private Array selections; // nazwy mozliwosci

  private SerialPanel listPanel;
  private PrefSizePanel psPanel;
  private Param selected; // administracja wewnetrzna- komunikaty
  /**
   * Null when built from a plain Array; then the list is never rebuilt.
   */
  private Param selParam; // pochodzi od paramA, czytaj Array
  private Runnable acceptProc;

// podczas refreshu wszystko zawsze nowe- nic nie prosi sie o restore

  public SelectionWindow( Param selected, Array selections)
  {
    this(selected, selections, null);
  }


  public SelectionWindow( Param selected, Array selections, Runnable acceptProc)
  {
    super("Selection");
    count = selections.getSize();
    selection = -1;
    this.selected = selected;
    this.selections = selections;
    this.acceptProc = acceptProc;
    hideTitle();

    new SerialPanel(SerialPanel.VERT);
    psPanel = new PrefSizePanel();
    listPanel = new SerialPanel(SerialPanel.HORIZ);
    ScrollPanel sPanel = new ScrollPanel(listPanel, 3, 4);
    listPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    psPanel.setChild(sPanel);
    // Fixed preferred size; longer lists scroll inside it.
    psPanel.defineHeight(100);
    psPanel.defineWidth(200);

    frame.setChild(new Panel3d(psPanel, Graph3d.LOWERED_TOOLBAR));
    frame.setFocusTraversable(false);

    menuitems = new Array();
    // Each entry knows its index, so a click reports its position back to select.
    for (int i = 0; i < selections.getSize(); i++)
    {
      MenuPos mp = new MenuPos(this, (String)selections.get(i), i);
      mp.setDblClickProc(acceptProc);
      listPanel.add(mp);
      menuitems.add(mp);
    }
    selection = -1;
    // Preselects only when the Param's current string is one of the choices; an absent value reads
    // as "".
    if (selections.getSize() != 0 && selections.find(selected.getString("")) != -1)
    {
      select(selections.find(selected.getString("")));
    }
    // The method name is passed as a string to MethodProc, so the name and the string must stay in
    // step.
    addParamProc(selected, new MethodProc(this, "_selChange"));
  }


  public void _selChange()
  {
    // Example: entry 2 is highlighted and the Param is set elsewhere to the string at index 0; the
    // highlight is removed and selection becomes -1, but entry 0 is not highlighted.
    if (selection == -1) return;
    else if (selections.find(selected.getString("")) != selection)
    {
      ((MenuPos)menuitems.get(selection)).unselect();
      selection = -1;
    }
  }


  public PrefSizePanel getPrefSizePanel()
  {
    return psPanel;
  }


  public SelectionWindow(Param selected, Param selectionsArray)
  {
    this(selected, selectionsArray, null);
  }


  public SelectionWindow(Param selected, Param selectionsArray, Runnable acceptProc)
  {
    // Builds from a copy of the Param's array; later changes arrive only through
    // _selectionsChange.
    this(selected, new Array(selectionsArray.getArray()), acceptProc);
    selParam = selectionsArray;
    addParamProc(selectionsArray, new MethodProc(this, "_selectionsChange"));
  }


/**
 * Procedura na zmianę listy do zaznaczania.
 */

  public void _selectionsChange()
  {
    while (listPanel.getChildCount() != 0)
    {
      listPanel.remove(listPanel.getChild(0));
    }
    // Remembered before the rebuild so the same choice can be highlighted again if it survives.
    String s = selected.getString();
    selections = new Array(selParam.getArray());
    menuitems = new Array();
    // Reset before rebuilding, so select does not try to unselect an entry from the old, discarded
    // item list.
    selection = -1;
    for (int i = 0; i < selections.getSize(); i++)
    {
      MenuPos mp = new MenuPos(this, (String)selections.get(i), i);
      mp.setDblClickProc(acceptProc);
      listPanel.add(mp);
      menuitems.add(mp);
    }
    if ( (s != null) && (selections.getSize() != 0) && (selections.find(s) != -1))
    {
      select(selections.find(s));
    }
    else
    {
      selection = -1;
    }
  }


  protected void select(int nr)
  {
    // subaction (!) dla MenuPos
    if (selection == nr)
      return;
    if (selection != -1)
    {
      ((MenuPos)menuitems.get(selection)).unselect();
    }
    // The index is stored before the Param is written, so the _selChange triggered by the write
    // finds a matching index and keeps the highlight.
    selection = nr;
    if (menuitems.getSize() == 0)
    {
      // With no entries there is nothing to highlight, so the Param is cleared instead.
      selected.set(null);
    }
    else
    {
      ((MenuPos)menuitems.get(selection)).select();
      selected.set(selections.get(selection));
    }
  }


  /**
   * Wraps one touch button whose click reports the entry's index to the owning window.
   */
  public class MenuPos extends Conductor
  { // klasa wewnetrzna z dyspozycja obrazu- prosta

    /**
     * Runs doClick when the touch button's action fires.
     */
    private Runnable powrocProc = new MethodProc(this, "doClick");
    private TouchButton tb;
    private int nr;
    private SelectionWindow owner;


    MenuPos(SelectionWindow sw, String n, int number)
    {
      nr = number;
      owner = sw;
      // prostackie- z klika i zaznacza...
      Action a = new Action(powrocProc, true, n);
      tb = new TouchButton(a);
      setConductorBody(tb);
    }


    public void setDblClickProc(Runnable r)
    {
      tb.setDblClickProc(r);
    }


    public void select()
    {
      tb.select();
    }


    public void unselect()
    {
      tb.unselect();
    }


    public void doClick()
    {
      // Routes through owner.select, so the highlight and the selected Param change together.
      owner.select(nr);
    }
  }
}
