/*
 * Represents one node of a tree of fill buffers, each tied to a QtElement and filled through a
 * shared QtFillMachine. The constructor links every child back to this node and indexes it by id.
 * Lookups by id check direct children first, then a lazily built table of deeper descendants whose
 * ids occur only once in the subtree. Writing a value delegates to the fill machine; the outcome
 * is kept for commit, and a failed fill raises the buffers manager's break-section flag.
 */
package qline.qtenberg;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;

/**
 * <p>
 * Klasa reprezentująca bufor. Zawiera w sobie:
 * <ul>
 * <li>id - identyfikator bufora</li>
 * <li>element - element, z którym związany jest bufor</li>
 * <li>rodzic - bufor będący rodzicem</li>
 * <li>dzieci - tablica dzieci bufora</li>
 * <li>fillMachine - fillMachine, potrzebny do zapisania do bufora danych</li>
 * <li>success - informacja czy wszystko się udało w buforze</li>
 * </ul>
 * </p>
 */
public class QtBuffer {

  /**
   * Explicit id; when it is null, getId falls back to the element's buffer-id parameter.
   */
  private String id;
  private QtElement elem;
  private QtBuffer father;
  private ReadOnlyArray children;
  /**
   * Direct children keyed by the id each child reported when this buffer was constructed.
   */
  private HashTable htchildren;
  private QtFillMachine fillMachine;
  private QtEngine engine;

  /**
   * Outcome of the latest set; it starts true, so commit succeeds on a buffer that was never set.
   */
  private boolean success;

  /**
   * Built by initForPrint: ids and buffers stay index-aligned and hold each descendant id that
   * occurs exactly once below this buffer, seeded with the direct children.
   */
  private Array deepKidsBuffers;
  private Array deepKidsIds;
  /**
   * Ids seen more than once below this buffer; once listed, an id is never re-added to the deep
   * lists.
   */
  private Array inconclusiveKidsIds;

  public QtBuffer(String constantID, ReadOnlyArray children, QtElement elem, QtFillMachine mach, QtEngine engine) {
    super();
    this.id = constantID;
    this.engine = engine;
    this.children = children;
    this.elem = elem;
    this.fillMachine = mach;
    this.success = true;
    htchildren = new HashTable();
    for (int i = 0; i < children.getSize(); i++) {
      QtBuffer child = (QtBuffer) children.get(i);
      // A child's father becomes whichever parent buffer was constructed over it last.
      child.setFather(this);
      htchildren.put(child.getId(), child);
    }
  }

  public QtBuffer(ReadOnlyArray children, QtElement elem, QtFillMachine mach, QtEngine engine) {
    this(null, children, elem, mach, engine);
  }

  public boolean set(Object val) {
    success = fillMachine.fill(this, elem, val);
    if (!success) {
      // A failed fill tells the buffers manager to break the current section; this flag is not
      // cleared here.
      engine.getBuffersManager().setBreakSection(true);
    }
    return success;
  }

  public void fix() {
    fillMachine.fix(this);
  }

  public boolean goTo() {
    // Only elements named "Fragment" (any case) may use goto; others are reported through
    // Basic.error.
    if (!getElement().getName().equalsIgnoreCase("Fragment"))
      Basic.error("Wywołałeś metodę >goto< na buforze należącym do elementu >" + getElement().getName() + "<,\n"
          + "podczas gdy wolno tego użyć tylko na Fragmencie.");
    return fillMachine.goTo(this);
  }

  public boolean commit() {
    return success;
  }

  public ReadOnlyArray getChildren() {
    return children;
  }

  public QtBuffer getChildById(String id) {
    QtBuffer res = getChildOrNullById(id);
    if (res == null) {
      // getChildOrNullById has already built the deep tables, so the inconclusive list exists at
      // this point.
      if (isIdInconclusive(id)) {
        Basic.error("QTENBERG ERROR: buffer '" + getId() + "'\n" + " has many children buffers named '" + id + "',\n"
            + "so I dont know which one to use.");
      }
      else {
        Basic.error("QTENBERG ERROR: buffer '" + getId() + "' doesn't have a child named '" + id + "'");
      }
    }
    return res;
  }

  public QtBuffer getChildOrNullById(String id) {
    QtBuffer res = null;
    // A direct child wins even when the same id also appears deeper and was dropped from the deep
    // lists.
    res = (QtBuffer) htchildren.get(id);
    if (res == null) {
      res = findBufferAmongDeepKids(id);
      if (res == null) {
        if (isIdInconclusive(id)) {
          Basic.error("QTENBERG ERROR: buffer '" + getId() + "'\n" + " has many children buffers named '" + id + "',\n"
              + "so I dont know which one to use.");
        }
      }
    }

    return res;
  }

  public String getId() {
    if (id != null) {
      return id;
    }
    else {
      return elem.getParamString(QtConst.PARAM_BUFFER_ID);
    }
  }

  public QtElement getElement() {
    return elem;
  }

  public void setFather(QtBuffer b) {
    father = b;
  }

  public QtBuffer getFather() {
    return father;
  }

  public void initForPrint() {
    // Example: children a and b each hold a kid y; the lists start as [a,b], a's merge adds y, and
    // b's merge finds y, removes it and marks it inconclusive, so y cannot be resolved here.
    deepKidsBuffers = new Array(htchildren.getValues());
    deepKidsIds = new Array(htchildren.getKeys());
    inconclusiveKidsIds = new Array();
    for (int i = 0; i < children.getSize(); i++) {
      QtBuffer b = (QtBuffer) children.get(i);
      b.initForPrint();
      // Children are initialised first so their own lists exist; ids that are ambiguous below stay
      // ambiguous here.
      b.getInconclusiveKidsIds().appendTo(inconclusiveKidsIds);
      appendBuffers(b.getDeepKidsBuffers(), b.getDeepKidsIds());
    }
  }

  private void appendBuffers(Array bufs, Array ids) {
    // The two lists must stay index-aligned; a size mismatch means the merge bookkeeping is
    // broken.
    if (bufs.getSize() != ids.getSize()) {
      Basic.error("Qtenberg Error: Error in QtBuffers deepkids resolving algorithm");
    }
    for (int i = 0; i < bufs.getSize(); i++) {
      String id = ids.getString(i);
      if (inconclusiveKidsIds.find(id) == -1) {
        int found = deepKidsIds.find(id);
        if (found == -1) {
          deepKidsIds.add(id);
          deepKidsBuffers.add(bufs.get(i));
        }
        else {
          deepKidsIds.remove(found);
          deepKidsBuffers.remove(found);
          inconclusiveKidsIds.add(id);
        }
      }
    }
  }

  // Array of strings:
  public Array getDeepKidsIds() {
    return deepKidsIds;
  }

  // Array of QtBuffers:
  public Array getDeepKidsBuffers() {
    return deepKidsBuffers;
  }

  // Array of strings:
  public Array getInconclusiveKidsIds() {
    return inconclusiveKidsIds;
  }

  private QtBuffer findBufferAmongDeepKids(String id) {
    if (deepKidsIds == null) {
      // Deep tables are built on the first lookup; later changes to the subtree are not seen
      // unless initForPrint runs again.
      initForPrint();
    }

    int i = deepKidsIds.find(id);
    if (i == -1) {
      return null;
    }
    else {
      return (QtBuffer) deepKidsBuffers.get(i);
    }
  }

  private boolean isIdInconclusive(String id) {
    if (inconclusiveKidsIds.find(id) != -1) {
      return true;
    } else {
      return false;
    }
  }

}
