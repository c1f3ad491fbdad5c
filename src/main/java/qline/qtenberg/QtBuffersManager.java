/*
 * Builds and keeps the tree of QtBuffers for the engine's main element, using the single fill
 * plugin registered on each element to create that element's buffer. Container elements gather the
 * buffers of their descendants, descending through buffer conductors and bonus kids, so nested
 * layout elements are flattened into one child list. The main tree is used to pick buffer names
 * unique among siblings and to show a debug tree window. It is rebuilt whenever an element that is
 * not printed changes. The manager also makes mirror copies of elements, caches mirrors that need
 * continuation, and holds the break-section flag that QtBuffer.set raises on a failed fill.
 */
package qline.qtenberg;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Canvas;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;

public class QtBuffersManager implements QtPlugFillServer {

  private QtBuffer mainBuffer;
  private QtEngine engine;
  private QtMirrorsCache mirrorsCache;

  public void updateBufferName(QtElement o) {
    // Printed elements never trigger a rebuild here; only a change to a Fragment rebuilds the
    // printout structure window.
    if (o.getParamInt(QtConst.PARAM_IS_PRINTED) == 1) {
      return;
    }

    if (o.getName().equalsIgnoreCase("Fragment")) {
      engine.getSetupMan().rebuildPrintoutStructureWindow();
    }
  }

  public QtBuffersManager(QtEngine e) {
    this.engine = e;
    mirrorsCache = new QtMirrorsCache(e);
  }

  public void updateBuffers(QtElement o) {
    if (o.getParamInt(QtConst.PARAM_IS_PRINTED) == 1) {
      return;
    }

    // The whole tree is rebuilt from the main element, not only the part that holds o.
    QtElement e = (QtElement) engine.getMainElementParam().get();
    mainBuffer = buildBuffer(e);
  }
  
  
  public QtBuffer buildBuffer(QtElement e)
  {
    ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e, QtConst.PROTOCOL_FILL);
    // With no fill plugin the element has no buffer, and addBuffers then skips it.
    if (plugs.getSize() == 0)
      return null;
    if (plugs.getSize() > 1)
      Basic.error("QtEnberg error: only one fill plugin per element allowed! (element " + e.getParamString(QtConst.PARAM_NAME) + ")");
    QtPlugFillClient c = (QtPlugFillClient) plugs.get(0);
    return c.buildBuffer(e);
  }
  

  // petla po wszystkich kidach, [i wszystkich kidach kidow, i bonusowym kidzie ] conductora.
  
  public QtBuffer buildContainerBuffer(QtElement e) {
	  // With no explicit id, the buffer's id comes from the element's buffer-id parameter.
	  String id = null;	  
	  Array kids = new Array();
	  addBuffers(kids, e, false);
	  return new QtBuffer(id, kids, e, engine.getFillMachine(),engine);
  }
  
  private void addBuffers(Array a, QtElement e, boolean addThisOne) {
		// conductor?
	  boolean conductor = e.getParamInt(QtConst.PARAM_IS_BUFFERS_CONDUCTOR) == 1;
	  // The starting element is always descended into; below it, only conductors are descended,
	  // and any other element adds its own buffer and stops the walk. Example: a container with
	  // kids C (a conductor holding L1 and L2) and K gets the child buffers L1, L2 and K.
	  if(conductor || !addThisOne) {
		  // go through normal kids...
		  ReadOnlyArray qkids = e.getParamArray(QtConst.PARAM_KIDS);
		  for (int i = 0; i < qkids.getSize(); i++) {
			  QtElement kid = (QtElement)qkids.get(i);
			  addBuffers(a, kid, true);
		  }
		  String bonus = e.getParamString(QtConst.PARAM_BONUS_KID);
		  // The bonus-kid parameter holds a name that is mapped to the parameter carrying the
		  // extra kid element; a null mapping skips it.
		  if (bonus != null)
			  bonus = QtConst.getConstParamName(bonus);
		  if (bonus != null) {
			  QtElement bkid = (QtElement)e.getParamValue(bonus);				  
			  addBuffers(a, bkid, true);
		  }
	  } else
		if(addThisOne) {
			  QtBuffer b = buildBuffer(e);
			  if(b != null)
				  a.add(b);
		}
  }
  

  public QtBuffer getMainBuffer() {
    return mainBuffer;
  }

  public Window getBuffersWindow() {
    // The tree is rebuilt before the window reads mainBuffer.
    updateBuffers((QtElement) engine.getElementParam().get());
    return new BuffersWindow();
  }
  
  public String getUniqueBufferName(String prefix, QtElement e) {
    String name;
    if (mainBuffer == null) {
      updateBuffers(e);
    }

    // The search runs on the current tree first and rebuilds only when the element is not found;
    // with no parent buffer, the prefix is returned unchanged.
    QtBuffer b = findFatherBuffer(mainBuffer, e);

    if (b == null) {
      updateBuffers(e);
      b = findFatherBuffer(mainBuffer, e);
      if (b == null) return prefix;
    }

    boolean ok = false;
    int trial = 0;
    name = prefix;
    // Tries prefix, prefix_1, prefix_2 and so on until a name is free. Example: siblings "tab" and
    // "TAB_1" owned by other elements give "tab_2".
    while (!ok) {
      name = prefix;
      if (trial > 0) {
        name += "_" + trial;
      }

      ok = isNameOk(b, name, e);
      trial++;
    }
    return name;
  }

  private boolean isNameOk(QtBuffer fatherBuffer, String name, QtElement e) {
    ReadOnlyArray kids = fatherBuffer.getChildren();
    for (int i = 0; i < kids.getSize(); i++) {
      QtBuffer b = (QtBuffer) kids.get(i);
      if (b.getId().equalsIgnoreCase(name)) {
        // A sibling with the same id, ignoring case, blocks the name only when it belongs to a
        // different element, so an element can keep its current name.
        if (b.getElement() != e) return false;
      }
    }
    return true;
  }

  /**
   * Depth-first search that compares elements by identity and returns the buffer whose direct
   * child is bound to e.
   */
  private QtBuffer findFatherBuffer(QtBuffer suspected, QtElement e) {
    if (suspected == null) return null;
    ReadOnlyArray kids = suspected.getChildren();
    for (int i = 0; i < kids.getSize(); i++) {
      QtBuffer kid = (QtBuffer) kids.get(i);
      if (kid.getElement() == e) return suspected;
      QtBuffer res = findFatherBuffer(kid, e);
      if (res != null) return res;
    }

    return null;
  }

  // ----------------------- Buffers Window --------------------

  public class BuffersWindow extends ClosableWindow {
    public BuffersWindow() {
      super("QtBuffers");
      PrefSizePanel psp = new PrefSizePanel();
      psp.defineHeight(400);
      psp.defineWidth(400);
      ScrollPanel sp = new ScrollPanel(3);
      psp.setChild(sp);
      frame.setChild(psp);

      QtTreeElement root = buildTree(mainBuffer);

      QtTreeWindow treeSubwin = new QtTreeWindow(new Param(root), new Param(), false, false);
      Window3d subwin = new Window3d(treeSubwin);
      sp.setChild(subwin);
    }
  }

  /**
   * Mirrors the buffer tree as tree nodes labelled with buffer ids, for display only.
   */
  public QtTreeElement buildTree(QtBuffer buf) {
    Array a = new Array();
    ReadOnlyArray bufs = buf.getChildren();
    for (int i = 0; i < bufs.getSize(); i++) {
      QtBuffer cbuf = (QtBuffer) bufs.get(i);
      a.add(buildTree(cbuf));
    }
    return new SimpleTreeElement(buf.getId(), a);
  }

  public class SimpleTreeElement implements QtTreeElement {
    Array kids = null;
    String name;

    public SimpleTreeElement(String name, Array kids) {
      this.kids = kids;
      this.name = name;
    }

    public Array getChildren() {
      return kids;
    }

    public String getName() {
      return name;
    }

    public boolean isFolder() {
      if (kids.getSize() > 0) return true;
      else return false;
    }

    public void setRefreshMethod(Runnable r) {}
    
    public Canvas getCanvas() { return null;}

    public void rightClick() {}

    public Object getValue() { return name; }
  }

  // ---------------- Lifecycle ------------------

  public void destroy() {
    mainBuffer = null;
  }

  public QtElement makeStandardMirror(QtElement original, QtElement father) {
    // Copies the element's own parameters without kids, then rebuilds the kids and the bonus kid
    // through the fill machine's makeMirror so each kid can mirror in its own way; the size is
    // reset to the preferred size at the end.
    Record r = original.shallowToRecordNoKids(true);
    ReadOnlyArray kids = original.getParamArray(QtConst.PARAM_KIDS);
    QtElement res = new QtElement(father, r, engine);
    
    Array mirrorKids = new Array();
    for (int i = 0; i < kids.getSize(); i++) {
      QtElement kid = (QtElement)kids.get(i);
      QtElement kidmirror = engine.getFillMachine().makeMirror(kid, res);
      mirrorKids.add(kidmirror);
    }
    
    res.setParam(QtConst.PARAM_KIDS, mirrorKids);
    
    String bonus = original.getParamString(QtConst.PARAM_BONUS_KID);
    if (bonus != null)
      bonus = QtConst.getConstParamName(bonus);
    
    if (bonus != null) {
      QtElement kid = (QtElement)original.getParamValue(bonus);
      QtElement kidmirror = engine.getFillMachine().makeMirror(kid, res);
      res.setParam(bonus, kidmirror);
    }
    engine.getLayoutMan().changeSizeToPrefSize(res);    
    return res;    
  }

  // ----------- MirrorsCache -----------
  public QtMirrorsCache getMirrorsCache() {
    return mirrorsCache;
  }
  
  
  public void needsContinuation(QtElement original, QtElement mirror) {
    // Records that this mirror continues the original; getContinuedMirror later looks it up by the
    // original.
    mirrorsCache.addMirror(original, mirror);
  }
  
  public QtElement getContinuedMirror(QtElement e) {
    return mirrorsCache.getMirror(e);
  }

  // ----------- Server implement. ------

  public QtElement makeMirror(QtElement e, QtElement father) {
    return engine.getFillMachine().makeMirror(e, father);
  }

  /**
   * Raised by QtBuffer.set on a failed fill and changed only through setBreakSection.
   */
  boolean breaksection = false;
  
  public boolean isBreakSection() {
    return breaksection;
  }

  public void setBreakSection(boolean b) {
    breaksection = b;
  }
}
