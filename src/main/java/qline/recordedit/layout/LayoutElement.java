/*
 * Defines the base type of the parsed layout tree and its parser entry point. createElement reads
 * the leading keyword, creates the matching subclass, gives it the module and table name, then
 * lets its read consume the element's body. Container subclasses call createElement again for
 * their nested elements, so one call on the root parses the whole tree recursively. getCommandList
 * supplies the keywords offered for insertion in the layout editor.
 */
package qline.recordedit.layout;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.config.Tokenizer;

public abstract class LayoutElement {
  
  // Kontenery
  public final static String IDENT_HPAN = "HPAN";
  public final static String IDENT_VPAN = "VPAN";
  public final static String IDENT_TCP = "TCP";
  public final static String IDENT_TRP = "TRP";
  public final static String IDENT_RTRP = "RTRP";
  public final static String IDENT_FTCP = "FTCP";
  public final static String IDENT_GRP = "GRP";
  public final static String IDENT_GRID = "GRID";
  public final static String IDENT_TAB = "TAB";
  public final static String IDENT_MAIN = "MAIN";
  public final static String IDENT_CENTER = "CENTER";
  
  // Atomy
  public final static String IDENT_GC = "GC";
  public final static String IDENT_FLD = "FLD";
  public final static String IDENT_NAME = "NAME";
  public final static String IDENT_VALUE = "VALUE";
  public final static String IDENT_LAB = "LAB";
  public final static String IDENT_CONST = "CONST";
  public final static String IDENT_IMAGE = "IMAGE";
  public final static String IDENT_SWITCH = "SWITCH";
  
  /**
   * HORIZ and VERT are extra keywords for panels: createElement builds HORIZ the same way as VPAN,
   * and VERT the same way as HPAN.
   */
  public final static String IDENT_HORIZ = "HORIZ";
  public final static String IDENT_VERT = "VERT";
  
  /**
   * The declaration point is passed on to every nested element, and LayoutGRP and LayoutTAB use it
   * to translate titles. It must be set before read runs.
   */
  protected String module;
  protected String tabname;
  
  /**
   * Consumes the element's body from t, which starts right after the keyword, so the caller can go
   * on with the following token.
   */
  protected abstract void read(Tokenizer t);
  
  
  public void setDeclarationPoint(String module, String tabname) {
    this.module = module;
    this.tabname = tabname;
  }
  
  
  /**
   * Every branch runs the same steps in this order: construct, set the declaration point, read. If
   * read ran first, nested elements and title translations would get null for module and tabname.
   * Keywords are compared case-sensitively with String.equals. An unknown keyword goes to
   * t.syntaxError with the keyword in the message, and null is returned if that call comes back.
   */
  public static final LayoutElement createElement(String module, String tabname, Tokenizer t) {
    String type = t.testIdent();
    if (type.equals(IDENT_TCP)) {
      LayoutTCP l = new LayoutTCP();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_VPAN) || type.equals(IDENT_HORIZ)) {
      LayoutPAN l = new LayoutPAN(LayoutPAN.VERTICAL);
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_HPAN) || type.equals(IDENT_VERT)) {
      LayoutPAN l = new LayoutPAN(LayoutPAN.HORIZONTAL);
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_TRP)) {
      LayoutTRP l = new LayoutTRP();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_RTRP)) {
      LayoutRTRP l = new LayoutRTRP();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_FTCP)) {
      LayoutFTCP l = new LayoutFTCP();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_GRP)) {
      LayoutGRP l = new LayoutGRP();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_CENTER)) {
      LayoutCENTER l = new LayoutCENTER();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_GC)) {
      LayoutGC l = new LayoutGC();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_CONST)) {
      LayoutCONST l = new LayoutCONST();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_LAB)) {
      LayoutLAB l = new LayoutLAB();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_IMAGE)) {
      LayoutIMAGE l = new LayoutIMAGE();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_FLD)) {
      LayoutFLD l = new LayoutFLD();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_NAME)) {
      LayoutNAME l = new LayoutNAME();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_VALUE)) {
      LayoutVALUE l = new LayoutVALUE();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_GRID)) {
      LayoutGRID l = new LayoutGRID();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_TAB)) {
      LayoutTAB l = new LayoutTAB();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_MAIN)) {
      LayoutMAIN l = new LayoutMAIN();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } else if (type.equals(IDENT_SWITCH)) {
      LayoutSWITCH l = new LayoutSWITCH();
      l.setDeclarationPoint(module, tabname);
      l.read(t);
      return l;
    } 
    t.syntaxError("LAYOUT: Unknown identifier: " + type);
    return null;
  }

  /**
   * Builds a new list of 17 keywords in a fixed order on each call. IMAGE, SWITCH, HORIZ and VERT
   * are accepted by createElement but are not listed, so they can only be typed by hand.
   */
  public static FinalArray getCommandList() {
    Array list = new Array();
    list.add(IDENT_HPAN);
    list.add(IDENT_VPAN);
    list.add(IDENT_TCP);
    list.add(IDENT_TRP);
    list.add(IDENT_RTRP);
    list.add(IDENT_FTCP);
    list.add(IDENT_GRP);
    list.add(IDENT_GRID);
    list.add(IDENT_TAB);
    list.add(IDENT_GC);
    list.add(IDENT_FLD);
    list.add(IDENT_NAME);
    list.add(IDENT_VALUE);
    list.add(IDENT_CONST);
    list.add(IDENT_LAB);
    list.add(IDENT_MAIN);
    list.add(IDENT_CENTER);
    return list.makeFinal();
  }
}
