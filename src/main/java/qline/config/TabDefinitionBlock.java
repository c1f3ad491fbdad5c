/*
 * Parses one table definition block from a token stream and then answers questions about it.
 * readHeaderEntry and readTableLine fill two records: a header keyed by the HEADER_ELEMENT_ ids,
 * and a set of table lines, each holding column objects created per column name. doExtentions,
 * also reached through reverifyBlock, then merges parent blocks found through a TabBlockHolder
 * into the header, orders, columns and field order. recount turns the parsed browser actions into
 * their final object, and getOrderedTableFields and getTableOrdersSequence stay null until the
 * merge has run. The remaining methods format and parse field values through each line's MASK,
 * TYPE and LEN columns, build copies, or merge two blocks.
 */
package qline.config;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.HashSet;
import qline.basics.Money;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.basics.Time;
import qline.recordedit.AutFunBuilder;
import qline.recordedit.AutFunTree;
import qline.recordedit.ConfigRecordEditButtons;
import qline.recordedit.layout.LayoutElement;
import qline.relations.Context;
import qline.relations.RelationControl;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Point;

public class TabDefinitionBlock implements Extendable, DefinitionBlock {
  private String name;
  private String module;

  /**
   * Keys of parent blocks, set by setExtensionsArray; null means no parents. Each key goes through
   * Config.createUniqueKey before lookup, and the list order decides precedence in doExtentions.
   */
  private Array extentions = null;
  /**
   * Guards for reverifyBlock and doExtentions; each is set before the work starts, so a repeated
   * or re-entrant call returns at once.
   */
  private boolean verificationsMade = false;
  private boolean extentionsMade = false;

  /**
   * Maps a line id to its ConfigTableLine; createEmptyRec and reverifyBlock walk this record's own
   * field order rather than allorderArray.
   */
  private Record tableFields;
  /**
   * Field ids in declaration order, rebuilt by doExtentions with parent fields first; orderArray
   * is that list after FIELDORDER and is null until doExtentions runs.
   */
  private Array allorderArray;
  private Array orderArray;
  /**
   * Maps HEADER_ELEMENT_ ids to parsed values whose Java type depends on the id: strings, ints,
   * Arrays, Records, trees or config objects.
   */
  private Record header;
  /**
   * Order ids in final sequence, built by doOrdersExtensions; null before it runs.
   */
  private FinalArray fOrdersSequence;

  public static final String HEADER_ELEMENT_TITLE = "TITLE";
  public static final String HEADER_ELEMENT_BASE = "BASE";
  public static final String HEADER_ELEMENT_BASEPATH = "BASEPATH";
  public static final String HEADER_ELEMENT_ORDERS = "ORDERS";
  public static final String HEADER_ELEMENT_ORDERS_SEQUENCE = "ORDERS_SEQUENCE";
  public static final String HEADER_ELEMENT_RECEDIT = "RECEDIT";
  public static final String HEADER_ELEMENT_LAYOUT = "LAYOUT";
  public static final String HEADER_ELEMENT_POSITION = "POS";
  public static final String HEADER_ELEMENT_SIZE = "SIZE";
  public static final String HEADER_ELEMENT_BASETYPE = "BASETYPE";
  public static final String HEADER_ELEMENT_TOOLBAR_TYPE = "TOOLBAR_TYPE";
  public static final String HEADER_ELEMENT_BROWSER_TYPE = "BROWSER_TYPE";
  public static final String HEADER_ELEMENT_BROWSER_ACTIONS = "BROWSER_ACTIONS";
  public static final String HEADER_ELEMENT_F10LOOKUPS = "F10LOOKUPS";
  public static final String HEADER_ELEMENT_ESCAPE_QUESTION = "ASKESC";
  public static final String HEADER_ELEMENT_FIELDORDER = "FIELDORDER";
  public static final String HEADER_ELEMENT_PREFERRED_ORDERS = "PREFERRED_ORDERS";
  public static final String HEADER_ELEMENT_TRAVERSEORDER = "TRAVERSEORDER";
  public static final String HEADER_ELEMENT_COPY2HIST_FIELDS = "COPY2HIST_FIELDS";
  public static final String HEADER_ELEMENT_GROUPBY = "GROUPBY";
  public static final String HEADER_ELEMENT_BUTTONS = "BUTTONS";
  public static final String HEADER_ELEMENT_AER_CONDITION = "AER_CONDITION";
  public static final String HEADER_ELEMENT_AER_CONDITION_AUTFUN = "AUTFUN";
  public static final String HEADER_ELEMENT_AER_CONDITION_MSG = "MSG";
  public static final String HEADER_ELEMENT_AER_CONDITION_FOCUSFLD = "FOCUSFLD";
  public static final String HEADER_ELEMENT_CHANGE_CONDITION = "CHANGE_CONDITION";
  public static final String HEADER_ELEMENT_DELETE_CONDITION = "DELETE_CONDITION";
  public static final String HEADER_ELEMENT_LINE_ATTRIB = "LINE_ATTRIB";
  public static final String HEADER_ELEMENT_LINE_ATTRIB_COLOR = "COLOR";
  public static final String HEADER_ELEMENT_LINE_ATTRIB_BGCOLOR = "BGCOLOR";
  public static final String HEADER_ELEMENT_LINE_ATTRIB_FONTNAME =
    "FONTNAME";
  public static final String HEADER_ELEMENT_LINE_ATTRIB_FONTSIZE =
    "FONTSIZE";
  public static final String HEADER_ELEMENT_LINE_ATTRIB_FONTSTYLE =
    "FONTSTYLE";
  public static final String HEADER_ELEMENT_ORDERS_BAR = "ORDERSBAR";
  public static final String HEADER_ELEMENT_VERT_CURSORS = "VERT_CURSORS";
  public static final String HEADER_ELEMENT_MENU_COLOR = "MENU_COLOR";
  public static final String HEADER_ELEMENT_MENU_TYPE = "MENU_TYPE";
  public static final String HEADER_ELEMENT_MENU_IMAGE = "IMAGE";
  public static final String HEADER_ELEMENT_MINI_ICON_PREFIX =
    "MINI_ICON_PREFIX";
  public static final String HEADER_ELEMENT_EXIT_MARK = "EXIT_MARK";
  public static final String HEADER_ELEMENT_SCROLLABLE = "SCROLLABLE";
  public static final String EMPTY_STRING = "";
  public static final String HEADER_ELEMENT_BROWSER_LAYOUT = "BROWSER_LAYOUT";
  public static final String HEADER_ELEMENT_BROWSER_LAYOUT_GROUPBY =
    "BROWSER_LAYOUT_GROUPBY";
  public static final String HEADER_ELEMENT_TOOLBAR_VERTICAL="VERTICAL";
  public static final String HEADER_ELEMENT_TOOLBAR_PROPERTIES_BUTTON="PROPERTIES_BUTTON";
  public static final String HEADER_ELEMENT_TOOLBAR_SUBTITLES ="SUBTITLES";
  public static final String HEADER_ELEMENT_TOOLBAR_ICON_SIZE ="ICON_SIZE";
  public static final String HEADER_ELEMENT_TOOLBAR_TITLEBAR ="TITLEBAR";
  public static final String HEADER_ELEMENT_SYSTEM_PARAMS ="SYSTEM_PARAMS";
  public static final String HEADER_ELEMENT_VALUE_LOCAL ="LOCAL";
  public static final String HEADER_ELEMENT_VALUE_GLOBAL ="GLOBAL";
  public static final String HEADER_ELEMENT_FLUSHSELECTION ="FLUSHSELECTION";

  /**
   * Starts with an empty header and no fields, no parents and a null orderArray; the copy methods
   * build on this state and then replace the containers.
   */
  public TabDefinitionBlock(String name, String module) {
    this.name = name;
    this.module = module;

    tableFields = new Record();
    allorderArray = new Array();
    orderArray = null;
    header = new Record();
  }

  /**
   * Reports through Basic.error with the tab name appended, so merge errors identify the block.
   */
  public void error(String s) {
    Basic.error(s + " - w  Tab " + name);
  }

  public static boolean isCorrectType(int type) {
    if (type != -2) return true;
    return false;
  }

  public String getUniqueKey() {
    return name;
  }

  public String getName() {
    return name;
  }

  /**
   * Parses an ORDERS block. The identifier list after the opening token names the elements that
   * every entry gives by position. Each entry gives those values in order, where a type 14 token
   * skips one, then optional name, type 4 token, value pairs up to a type 9 token. Entries
   * continue until a type 3 token.
   */
  private void readOrderArray(Tokenizer leks) {
    leks.test(2);

    Array arr = new Array();
    // The array is placed in the header before it is filled, and later entries are added to that
    // same object.
    header.put(HEADER_ELEMENT_ORDERS, arr);

    Array obligatory = Config.readIdentifierList(leks);

    leks.test(9);

    while (leks.getType() != 3) {
      ConfigOrderObject coo = new ConfigOrderObject();
      for (int i = 0; i < obligatory.getSize(); i++) {
        if (leks.getType() == 14)
          leks.test();
        else
          coo.readOrderElement(obligatory.getString(i), leks);
      }

      while (leks.getType() != 9) {
        String elId = leks.testIdent();
        leks.test(4);
        coo.readOrderElement(elId, leks);
      }

      coo.setDeclarationPoint(module, name, coo.getId());

      leks.test(9);

      // An entry that arr.find matches replaces the earlier one in place, so a repeated order
      // keeps its first position but takes the later definition.
      int index = arr.find(coo);
      if (index == -1)
        arr.add(coo);
      else
        arr.put(index, coo);
    }
    leks.test(3);
  }

  /**
   * Parses an expression from the token stream with an AutFunBuilder and wraps the resulting tree
   * in an AutFunTree.
   */
  private AutFunTree readAutFunTree(Tokenizer leks) {
    AutFunBuilder builder = new AutFunBuilder();
    return new
    AutFunTree(
    ConfigExpressionTree.buildExpressionTree(leks, builder));
  }

  /**
   * Reads name, type 4 token, value pairs until a type 9 token. MSG takes a string, COND an
   * expression tree and EMPTY_HIST an identifier; any other name raises a syntax error. The
   * closing token is consumed and the record is made final.
   */
  private FinalRecord readChangeCondPos(Tokenizer leks) {
    Record rec = new Record();
    while (leks.getType() != 9) {
      String id = leks.testIdent();
      leks.test(4);
      if (id.equals(HEADER_ELEMENT_AER_CONDITION_MSG)) {
        rec.put(id, leks.testString());
      } else if (id.equals("COND")) {
        rec.put(id, readAutFunTree(leks));
      } else if (id.equals("EMPTY_HIST")) {
        rec.put(id, leks.testIdent());
      } else
        leks.syntaxError("unknown field:"+id);
    }
    leks.test();
    return rec.makeFinal();
  }

  /**
   * Collects readChangeCondPos records between type 18 and type 19 tokens; both CHANGE_CONDITION
   * and DELETE_CONDITION use it.
   */
  private FinalArray readChangeCondition(Tokenizer leks) {
    Array arr = new Array();
    leks.test(18);
    while (leks.getType() != 19) {
      arr.add(readChangeCondPos(leks));
    }
    leks.test(19);
    return arr.makeFinal();
  }

  /**
   * Parses the LAYOUT element and stores a four-item array: the element, the reader's byte counts
   * before and after it, and a file name.
   */
  private void readLayoutTree(Tokenizer leks) {
    String filename = "dyzio.qcon";
    // syntaxError raises a SyntaxErrorException whose text describes the current source position;
    // the catch keeps that text, and the default name remains only if no exception comes.
    try {
      leks.syntaxError("");
    } catch (SyntaxErrorException e) {
      filename = e.toString();
    }

    // The byte counts taken around createElement mark the span of source text the layout occupies.
    long startpos = leks.getPrevBytesRead();

    Array arr = Array.createOneElementArray(
      LayoutElement.createElement(module, name, leks));

    header.put(HEADER_ELEMENT_LAYOUT, arr);

    long stoppos = leks.getPrevBytesRead();

    arr.add(startpos);
    arr.add(stoppos);

    // Collapses repeated spaces, then raises i until getWord0 gives an empty string and steps back
    // one, so the file name is the last word of the text; for the text "a b c" that is "c".
    StringUtil stru = new StringUtil(filename);
    stru = new StringUtil(stru.withOutMultSpaces());

    int i=1;
    while(!stru.getWord0(i,' ').equals(""))
      i++;
    i--;

    filename = stru.getWord0(i,' ');
    arr.add(filename);
  }

  /**
   * Reads groups of an id followed by an identifier list between type 18 and type 19 tokens, until
   * a type 9 token. The header gets a Record mapping each id to its Array, and a repeated id keeps
   * the last list.
   */
  private void readCopy2Hist(Tokenizer leks) {
    Record buf = new Record();
    while (leks.getType() != 9) {
      String cid = leks.testIdent();
      leks.test(18);
      Array c2hArr = new Array();
      while (leks.getType() != 19) {
        c2hArr.add(leks.testIdent());
      }
      leks.test(19);
      buf.put(cid, c2hArr);
    }
    leks.test(9);
    header.put(HEADER_ELEMENT_COPY2HIST_FIELDS, buf);
  }

  /**
   * Reads one header entry: its id, a type 4 token, then a value parsed according to the id. Two
   * if-chains run in turn. The first covers simple values and PREFERRED_ORDERS, the second covers
   * structured ones, and an id that matches neither stores nothing.
   */
  public void readHeaderEntry(Tokenizer leks) {
    String id = leks.testIdent();
    leks.test(4);

    // TITLE is passed through the application's translateConfig with this module and tab name
    // before it is stored.
    if (id.equals(HEADER_ELEMENT_TITLE))
      header.put(id, Application.app.translateConfig(module, name, "_HEADER_", "TITLE", leks.testString()));
    else if (id.equals(HEADER_ELEMENT_F10LOOKUPS)
        || id.equals(HEADER_ELEMENT_BROWSER_TYPE)
        || id.equals(HEADER_ELEMENT_TOOLBAR_TYPE)
        || id.equals(HEADER_ELEMENT_ESCAPE_QUESTION)
        || id.equals(HEADER_ELEMENT_BASETYPE)
        || id.equals(HEADER_ELEMENT_ORDERS_BAR)
        || id.equals(HEADER_ELEMENT_VERT_CURSORS)
        || id.equals(HEADER_ELEMENT_MINI_ICON_PREFIX)
        || id.equals(HEADER_ELEMENT_EXIT_MARK)
        || id.equals(HEADER_ELEMENT_BASE)
        || id.equals(HEADER_ELEMENT_SCROLLABLE)
        || id.equals(HEADER_ELEMENT_FLUSHSELECTION)
        || id.equals(HEADER_ELEMENT_SYSTEM_PARAMS)
        )
      header.put(id, leks.testIdent());
    else if (
         id.equals(HEADER_ELEMENT_TOOLBAR_PROPERTIES_BUTTON)
      || id.equals(HEADER_ELEMENT_TOOLBAR_SUBTITLES)
      || id.equals(HEADER_ELEMENT_TOOLBAR_TITLEBAR)
      || id.equals(HEADER_ELEMENT_TOOLBAR_VERTICAL)
    )
      header.put(id, leks.test(13));
    else if (id.equals(HEADER_ELEMENT_TOOLBAR_ICON_SIZE)) {
        header.put(id, leks.testInt());
    }
    else if (id.equals(HEADER_ELEMENT_BASEPATH))
      header.put(id, leks.testString());
    else if (id.equals(HEADER_ELEMENT_PREFERRED_ORDERS))
      readPreferredOrders(leks);

    // Second chain: values that need their own parser or object. SIZE and POS read two ints in
    // source order, and the first one read becomes the first constructor argument.
    if (id.equals(HEADER_ELEMENT_GROUPBY))
      header.put(id, GroupTableConfigInfo.createGroupTableConfigInfo(leks));
    else if (id.equals(HEADER_ELEMENT_ORDERS_SEQUENCE))
      header.put(id, new TabOrdersSequenceObject(leks));
    else if (id.equals(HEADER_ELEMENT_FIELDORDER))
      header.put(id, new TabFieldOrderObject(leks));
    else if (id.equals(HEADER_ELEMENT_TRAVERSEORDER))
      header.put(id, new TraverseOrderObject(leks));
    else if (id.equals(HEADER_ELEMENT_CHANGE_CONDITION)) {
      header.put(id, readChangeCondition(leks));
    } else if (id.equals(HEADER_ELEMENT_DELETE_CONDITION)) {
      header.put(id, readChangeCondition(leks));
    } else if (id.equals(HEADER_ELEMENT_RECEDIT))
      header.put(id, leks.testIdent());
    else if (id.equals(HEADER_ELEMENT_ORDERS))
      readOrderArray(leks);
    else if (id.equals(HEADER_ELEMENT_LAYOUT))
      readLayoutTree(leks);
    else if (id.equals(HEADER_ELEMENT_SIZE))
      header.put(id, new Dimension(leks.testInt(), leks.testInt()));
    else if (id.equals(HEADER_ELEMENT_POSITION))
      header.put(id, new Point(leks.testInt(), leks.testInt()));
    else if (id.equals(HEADER_ELEMENT_BROWSER_ACTIONS))
      readBrowserActions(leks);
    else if (id.equals(HEADER_ELEMENT_BROWSER_LAYOUT))
      readBrowserLayout(leks);
    else if (id.equals(HEADER_ELEMENT_AER_CONDITION))
      readAER_Condition(leks);
    else if (id.equals(HEADER_ELEMENT_COPY2HIST_FIELDS))
      readCopy2Hist(leks);
    else if (id.equals(HEADER_ELEMENT_BUTTONS))
      readButtons(leks);
    else if (id.equals(HEADER_ELEMENT_LINE_ATTRIB))
      readLineAttrib(leks);
    else if (id.equals(HEADER_ELEMENT_MENU_COLOR))
      header.put(id, Color.readColor(leks));
    else if (id.equals(HEADER_ELEMENT_MENU_TYPE))
      header.put(id, leks.testIdent());
    else if (id.equals(HEADER_ELEMENT_MENU_IMAGE))
      header.put(id, leks.testString());
  }

  /**
   * ConfigRecordEditButtons reads its own tokens from the reader.
   */
  private void readButtons(Tokenizer leks) {
    ConfigRecordEditButtons creb = new ConfigRecordEditButtons(leks);
    header.put(HEADER_ELEMENT_BUTTONS, creb);
  }

  /**
   * Between type 18 and type 19 tokens, each COLOR, BGCOLOR or FONTSTYLE is followed by a type 4
   * token and an AUTFUN definition, whose tree is stored under that name. Any other identifier is
   * reported through Basic.error.
   */
  private void readLineAttrib(Tokenizer leks) {
    Record attrib = new Record();
    leks.test(18);

    while (leks.getType() != 19) {
      String ident = leks.testIdent();

      if (ident.equals(HEADER_ELEMENT_LINE_ATTRIB_COLOR)
      || ident.equals(HEADER_ELEMENT_LINE_ATTRIB_BGCOLOR)
      || ident.equals(HEADER_ELEMENT_LINE_ATTRIB_FONTSTYLE)
      ) {
        leks.test(4);
        ConfigTableFieldAUTFUN a = new ConfigTableFieldAUTFUN();
        a.readDefinition(leks);
        AutFunTree colorTree = a.getTree();
        attrib.put(ident, colorTree);
      } else
        Basic.error("Unknown or unimplemented attrib identifier "+ident+
        "in LINE_ATTRIB definition");
    }

    leks.test(19);

    header.put(HEADER_ELEMENT_LINE_ATTRIB, attrib);

  }

  /**
   * GROUPBY reads a field list between type 18 and type 19 tokens into BROWSER_LAYOUT_GROUPBY and
   * stores layout type 1; NORMAL stores 0.
   */
  private void readBrowserLayout(Tokenizer leks) {
    int type = -1;
    String ident = leks.testIdent();

    if (ident.equals("GROUPBY")) {
      leks.test(18);
      Array fields = Config.readIdentifierList(leks);
      leks.test(19);

      header.put(HEADER_ELEMENT_BROWSER_LAYOUT_GROUPBY, fields);

      type = 1;
    } else if (ident.equals("NORMAL")) {
      type = 0;
    } else {
      leks.syntaxError("Unknown BROWSER_LAYOUT type.");
    }

    header.put(HEADER_ELEMENT_BROWSER_LAYOUT, type);
  }



  /**
   * Reads a run of entries, each a type 20 or type 14 token followed by an action identifier. The
   * parallel sign array records true for type 20. The two arrays are stored as a Pair until
   * acceptBrowserActions converts them.
   */
  private void readBrowserActions(Tokenizer leks) {
    Array actionArray = new Array();
    Array signArray = new Array();

    while (leks.getType() == 20
      || leks.getType() == 14) {

      boolean addActions = leks.getType() == 20;

      leks.test();
      actionArray.add(leks.testIdent());
      signArray.add(new Boolean(addActions));
    }
    Pair pair = new Pair(actionArray, signArray);
    header.put(HEADER_ELEMENT_BROWSER_ACTIONS, pair);
  }

  /**
   * Replaces the stored Pair with ConfigBrowserActionLines for the BROWSER_TYPE profile, or
   * STANDARD when none is set, and replays each action with its flag in source order. It expects
   * to run once per block: afterwards the entry holds ConfigBrowserActionLines, not a Pair.
   */
  private void acceptBrowserActions() {
    Pair pair = (Pair) header.get(HEADER_ELEMENT_BROWSER_ACTIONS);
    if (pair == null)
      return;
    ReadOnlyArray actionArray = pair.getLeftArray();
    ReadOnlyArray signArray = pair.getRightArray();

    String profileName = getHeaderRec().getString(HEADER_ELEMENT_BROWSER_TYPE, "STANDARD");

    ConfigBrowserActionLines alines = new ConfigBrowserActionLines(profileName);

    for (int i = 0; i < actionArray.getSize(); i++) {
      alines.addActionOrSet(
        actionArray.getString(i),
        (Boolean) signArray.get(i)
        );
    }
    header.put(HEADER_ELEMENT_BROWSER_ACTIONS, alines);
  }

  /**
   * Reads items until a type 9 token, each headed by MBF or COND; any other heading raises a
   * syntax error. MBF adds an Array of identifiers. COND adds a Record of an AUTFUN tree, a MSG
   * string and a FOCUSFLD identifier, each after a type 4 token. All items keep source order in
   * one Array.
   */
  private void readAER_Condition(Tokenizer leks) {
    int i;
    Array arr = new Array();
    while (leks.getType() != 9) {

      String kind = leks.testIdent();
      
      if (kind.equals("MBF")||kind.equals("COND")) {;}
      else{
        leks.syntaxError("Unknown or unimplemented attrib identifier "+kind+
          " in AER_CONDITION definition");
      };

      if (kind.equals("MBF")) {
        leks.test(18);
        Array mbfArr=new Array();
        while (leks.getType() != 19) {
          mbfArr.add(leks.testIdent());
        };
        leks.test(19);
        arr.add(mbfArr);
      } else {
        Record rec = new Record();
        leks.test(18);
        while (leks.getType() != 19) {

          String ident = leks.testIdent();

          if (ident.equals(HEADER_ELEMENT_AER_CONDITION_AUTFUN)) {
            leks.test(4);

            ConfigTableFieldAUTFUN a = new ConfigTableFieldAUTFUN();
            a.readDefinition(leks);
            AutFunTree AER_ConditionTree = a.getTree();
            rec.put(HEADER_ELEMENT_AER_CONDITION_AUTFUN, AER_ConditionTree);

          } else if (ident.equals(HEADER_ELEMENT_AER_CONDITION_MSG)) {
            leks.test(4);
            String s = leks.testString();
            rec.put(HEADER_ELEMENT_AER_CONDITION_MSG, s);

          } else if (ident.equals(HEADER_ELEMENT_AER_CONDITION_FOCUSFLD)) {
            leks.test(4);
            String s = leks.testIdent();
            rec.put(HEADER_ELEMENT_AER_CONDITION_FOCUSFLD, s);
          } else
            leks.syntaxError(
              "Unknown or unimplemented attrib identifier " + ident +
              " in AER_CONDITION definition");
        }

        leks.test(19);

        arr.add(rec);
      }
    }

    // An empty block stores nothing, so a parent's conditions can still be inherited, because
    // doExtentions fills only absent header entries.
    if (arr.getSize()>0) {
      header.put(HEADER_ELEMENT_AER_CONDITION, arr);
    }
    leks.test(9);
  }

  /**
   * Reads identifiers between type 18 and type 19 tokens; getPreferredOrders returns this Array.
   */
  private void readPreferredOrders(Tokenizer leks) {
    Array preference = new Array();
    leks.test(18);
    while (leks.getType() != 19) {
      preference.add(leks.testIdent());
    }
    leks.test(19);
    header.put(HEADER_ELEMENT_PREFERRED_ORDERS, preference);
  }

  public ReadOnlyArray getPreferredOrders() {
    return header.getArray(HEADER_ELEMENT_PREFERRED_ORDERS);
  }

  /**
   * Parses one table line. It reads a value for each name in obligatoryArr by position, then name,
   * type 4 token, value pairs up to a type 9 token. readTableField gives null for a skipped
   * position, and that column is left out.
   */
  public void readTableLine(Tokenizer leks, Array obligatoryArr) {
    Record r = new Record();
    for (int i = 0; i < obligatoryArr.getSize(); i++) {
      ConfigTableObject cto = readTableField(leks, obligatoryArr.getString(i));
      if (cto != null)
        r.put(obligatoryArr.getString(i), cto);
    }

    while (leks.getType() != 9) {
      String name = leks.testIdent();
      leks.test(4);
      ConfigTableObject cto = readTableField(leks, name);
      if (cto != null)
        r.put(name, cto);
    }

    // Consumes the type 9 token that ended the named pairs.
    leks.test();

    ConfigTableLine tabLine = new ConfigTableLine(r);

    // In this loop, name is the tab name field again, because the loop variable above is out of
    // scope. Each column is tagged with the module, tab and line id.
    ReadOnlyArray flds = r.getFields();
    for (int i = 0; i < flds.getSize(); i++) {
      ConfigTableObject col = tabLine.getColumn(flds.getString(i));
      col.setDeclarationPoint(module, name, tabLine.getId());
    }

    // The line is stored by its id and appended to the declaration order, which doExtentions later
    // rebuilds.
    tableFields.put(tabLine.getId(), tabLine);
    allorderArray.add(tabLine.getId());
  }

  /**
   * Marker column. A _REMOVE_ value in a child blocks inheriting that column, because the presence
   * checks in doExtentions and copyFromTo see a non-null value. It is then deleted, since removal
   * compares by identity with this object.
   */
  public final static ConfigTableObject CTO_REMOVE =
    new ConfigTableFieldID("--remove--");

  public final static String REMOVE_IDENT = "_REMOVE_";

  /**
   * Maps a column name to the class qline.config.ConfigTableField plus that name, so TYPE gives
   * ConfigTableFieldTYPE. It creates the class by reflection and lets it parse its own value. A
   * _REMOVE_ identifier gives CTO_REMOVE, and a type 14 token is consumed and gives null.
   */
  public static ConfigTableObject readTableField(Tokenizer leks, String name) {

    ConfigTableObject cto = null;

    if (leks.getType() == 8 && leks.getValue().equals(REMOVE_IDENT)) {
      leks.testIdent(REMOVE_IDENT);
      cto = CTO_REMOVE;
    } else
      if (leks.getType() != 14) {
      String className =
        "qline.config.ConfigTableField" + name;

      // Any failure to load or create the class, including one that is not a ConfigTableObject,
      // becomes a syntax error naming the class.
      try {
        Class c = Class.forName(className);
        cto = (ConfigTableObject) c.newInstance();
      } catch (Exception e) {
        leks.syntaxError("Nieznaleziono klasy:" + className + " dla elementu " + name);
      }

      cto.readDefinition(leks);
    } else
      leks.test();
    return cto;
  }

  /**
   * Runs once: it completes inheritance through doExtentions, then lets every line check itself
   * against the holder and this block.
   */
  public void reverifyBlock(ConfigHolder holder, TabBlockHolder tabholder) {
    if (verificationsMade) return;
    verificationsMade = true;

    doExtentions(holder, tabholder);

    // reverifikacja wierszy tabeli

    ReadOnlyArray ro = tableFields.getFields();
    for (int i = 0; i < ro.getSize(); i++) {
      String id = ro.getString(i);
      ConfigTableLine tabLine = (ConfigTableLine) tableFields.get(id);
      tabLine.reverify(holder, this);
    }
  }

  /**
   * Merges parent blocks in steps: header entries, orders, per-line extensions, field order,
   * inherited columns, then FIELDORDER and removal of marked columns. Each parent is extended
   * first by recursion, so its header, orders and lines already include its own parents.
   */
  public void doExtentions(ConfigHolder holder, TabBlockHolder tabHolder) {

    if (extentionsMade) return;
    extentionsMade = true;

    // 1. Przepisz header (tylko to czego nie ma ale co ma byc)

    if (extentions != null)
      for (int i = extentions.getSize() - 1; i >= 0; i--) {
        // Parents are visited from last to first and fill only absent entries, so the last listed
        // parent wins. With parents [A, B] both defining TITLE and none here, B's title is kept.
        String ext = (String) extentions.get(i);

        ext = Config.createUniqueKey(
          ext,
          null);

        TabDefinitionBlock tab = tabHolder.getTabDefinitionBlock(ext);

        if (tab == null) error("Parent TAB key not found:" + ext);

        if (!tab.isExtended())
          tab.doExtentions(holder, tabHolder);

        // Tab juz zrobiony

        ReadOnlyRecord extHeader = tab.getHeaderRec();

        ReadOnlyArray arr = extHeader.getFields();
        for (int j = 0; j < arr.getSize(); j++) {
          String headerField = arr.getString(j);
          // BASETYPE is not inherited here, so isBaseTable reflects this block's own declaration;
          // ORDERS is merged separately by doOrdersExtensions.
          if (header.get(headerField) == null &&
            !headerField.equals(HEADER_ELEMENT_BASETYPE) &&
            !headerField.equals(HEADER_ELEMENT_ORDERS)
            )
            header.put(headerField, extHeader.get(headerField));
        }
      }

    // 1.a.0. ekstend ORDERS_SEQUENCE

    doOrdersExtensions(tabHolder);

    // 1.b. przepisz wsystkie wiersze

    ReadOnlyArray ro = tableFields.getFields();
    // Each line runs its own extension step with this block, after the header has already been
    // merged.
    for (int j = 0; j < ro.getSize(); j++) {
      ConfigTableLine ctl = (ConfigTableLine) tableFields.get(ro.getString(j));
      ctl.doExtensions(holder, this);
    }

    // 2. przewtórz pola w odpowiedniej kolejnosci!

    Array oldArray = allorderArray;
    // Rebuilds the field order with each id once: parents' fields in list order first, then this
    // block's own fields. For example, parent A [X, Y], parent B [Y, Z] and own [W, X] give [X, Y,
    // Z, W].
    allorderArray = new Array();

    HashSet allorderSet = new HashSet();

    if (extentions != null)
      for (int i = 0; i < extentions.getSize(); i++) {
        String ext = (String) extentions.get(i);
        ext = Config.createUniqueKey(
          ext,
          null);

        TabDefinitionBlock tab = tabHolder.getTabDefinitionBlock(ext);

        ReadOnlyArray ff = tab.getAllTableFields();
        for (int j = 0; j < ff.getSize(); j++) {
          String fieldId = ff.getString(j);
          if (!allorderSet.contains(fieldId)) {
            allorderArray.add(fieldId);
            allorderSet.add(fieldId);
          }
        }
      }

    for (int j = 0; j < oldArray.getSize(); j++) {
      String fieldId = oldArray.getString(j);
      if (!allorderSet.contains(fieldId)) {
        allorderArray.add(fieldId);
        allorderSet.add(fieldId);
      }
    }

    // 3. przepisz pozostale fields*colums z tabdefa nadrzednego

    ReadOnlyRecord foreignRec;

    // Copies the columns a line here lacks, and creates empty lines for fields that only a parent
    // declares. Parents go last to first, so the last listed parent wins a column both define, and
    // a CTO_REMOVE column here blocks the copy.
    if (extentions != null)
      for (int i = extentions.getSize() - 1; i >= 0; i--) {
        String ext = (String) extentions.get(i);
        ext = Config.createUniqueKey(
          ext,
          null);

        TabDefinitionBlock tab = tabHolder.getTabDefinitionBlock(ext);

        foreignRec = tab.getTableFields();

        ReadOnlyArray ff = foreignRec.getFields();
        for (int j = 0; j < ff.getSize(); j++) {
          String fieldId = ff.getString(j);

          ConfigTableLine foreignLine = (ConfigTableLine) foreignRec.get(fieldId);
          ConfigTableLine myTableLine = (ConfigTableLine) tableFields.get(fieldId);

          if (myTableLine == null) {
            myTableLine = new ConfigTableLine(new Record());
            tableFields.put(fieldId, myTableLine);
          }

          Record myLineRecord = myTableLine.getColumns();

          Record foreignLineRecord = foreignLine.getColumns();

          ReadOnlyArray cf = foreignLineRecord.getFields();
          for (int k = 0; k < cf.getSize(); k++) {
            String colName = cf.getString(k);
            if (myLineRecord.get(colName) == null) {
              myLineRecord.put(colName, foreignLineRecord.get(colName));
            }
          }
        }
      }

    // orderArray is FIELDORDER applied to the merged order, or a copy of that order when no
    // FIELDORDER entry exists.
    TabFieldOrderObject tfoo = (TabFieldOrderObject)
      header.get(HEADER_ELEMENT_FIELDORDER);

    if (tfoo != null)
      orderArray = tfoo.getAbsoluteArray(allorderArray);
    else
      orderArray = new Array(allorderArray);

    // Drops columns set to CTO_REMOVE now that no later step can bring them back; this is the same
    // pass that removeFields performs.
    ReadOnlyArray fldns = getAllTableFields();
    for(int i=0;i<fldns.getSize();i++){
      String fldn = fldns.getString(i);
      ConfigTableLine ctl = getTableLine(fldn);

      ReadOnlyArray colns = ctl.getColumns().getFields();
      for(int j=0;j<colns.getSize();j++){
        String coln = colns.getString(j);
        ConfigTableObject cto = ctl.getColumn(coln);
        if (cto == TabDefinitionBlock.CTO_REMOVE) {
          ctl.removeColumn(coln);
        }
      }
    }
  }

  /**
   * Deletes every CTO_REMOVE column from each field in tabdef's declaration order; copyFromTo
   * calls it after merging.
   */
  private static void removeFields(TabDefinitionBlock tabdef){
    ReadOnlyArray fldns = tabdef.getAllTableFields();
    for(int i=0;i<fldns.getSize();i++){
      String fldn = fldns.getString(i);
      ConfigTableLine ctl = tabdef.getTableLine(fldn);

      ReadOnlyArray colns = ctl.getColumns().getFields();
      for(int j=0;j<colns.getSize();j++){
        String coln = colns.getString(j);
        ConfigTableObject cto = ctl.getColumn(coln);
        if (cto == TabDefinitionBlock.CTO_REMOVE) {
          ctl.removeColumn(coln);
        }
      }
    }
  }

  /**
   * True once doExtentions has started on this block.
   */
  public boolean isExtended() {
    return extentionsMade;
  }

  public void setExtensionsArray(Array arr) {
    this.extentions = arr;
  }

  /**
   * Reports through Basic.error when the id is unknown; tryGetTableLine does the same lookup
   * without the report.
   */
  public ConfigTableLine getTableLine(String id) {
    ConfigTableLine ctl = (ConfigTableLine) tableFields.get(id);
    if (ctl == null)
      Basic.error("Field \"" + id + "\" not found in table \"" + name + "\"");
    return ctl;
  }

  public ConfigTableLine tryGetTableLine(String id) {
    return (ConfigTableLine) tableFields.get(id);
  }

  public ReadOnlyRecord getTableFields() {
    return tableFields;
  }

  public ReadOnlyArray getAllTableFields() {
    return allorderArray;
  }

  /**
   * Null until doExtentions has run, unless a copy method set it.
   */
  public ReadOnlyArray getOrderedTableFields() {
    return orderArray;
  }

  public ReadOnlyRecord getHeaderRec() {
    return header;
  }

  /**
   * Before doExtentions this is the parsed Array; afterwards it is the merged list of
   * ConfigOrderObject in merged id order.
   */
  public ReadOnlyArray getTableOrders() {
    return (ReadOnlyArray) header.get(HEADER_ELEMENT_ORDERS);
  }

  /**
   * Set by doOrdersExtensions; null before that.
   */
  public FinalArray getTableOrdersSequence() {
    return fOrdersSequence;
  }

  public String getHeaderStringEntry(String id) {
    return header.getString(id);
  }

  public String getHeaderStringEntry(String id, String defaultString) {
    return header.getString(id, defaultString);
  }

  public String getBaseTableName() {
    return header.getString(HEADER_ELEMENT_BASE);
  }

  public String getBaseTablePath() {
    return header.getString(HEADER_ELEMENT_BASEPATH);
  }

  /**
   * Any BASETYPE value counts, because only the entry's presence is tested.
   */
  public boolean isBaseTable() {
    if (header.get(HEADER_ELEMENT_BASETYPE) != null) return true;
    return false;
  }

  /**
   * Only the presence of F10LOOKUPS matters, not its value.
   */
  public boolean doF10Lookups() {
    if (header.get(HEADER_ELEMENT_F10LOOKUPS) != null) return true;
    return false;
  }

  /**
   * Builds a record with one entry per field that has a TYPE column, its own or a default, in
   * tableFields order. Fields without a TYPE are omitted.
   */
  public Record createEmptyRec() {
    Record rec = new Record();
    ReadOnlyArray fldArr = tableFields.getFields();

    for (int i = 0; i < fldArr.getSize(); i++) {
      ConfigTableLine ctl = (ConfigTableLine) tableFields.get(fldArr
				.getString(i));
      ConfigTableFieldTYPE type = (ConfigTableFieldTYPE) ctl
        .getColumnOrDefault("TYPE");

      if (type != null) {
        int itype = type.getType();

        // pola tekstowe dostaja pusty napis, pozostale null
        if (itype == ConfigTableFieldTYPE.TYPE_STRING)
          rec.put(fldArr.getString(i), "");
        else
          rec.put(fldArr.getString(i), null);
      }
    }

    return rec;
  }

  /**
   * Formats through the field's MASK column; getTableLine reports an unknown field.
   */
  public String getStringRepresentation(Object value, String fieldId) {
    ConfigTableFieldMASK ctfm = (ConfigTableFieldMASK)
      getTableLine(
      fieldId).getColumnOrDefault("MASK");
    return getStringRepresentation(value, ctfm);
  }

  /**
   * A null value gives "", and no mask gives toString. Mask MASK_DATE formats a day number using
   * FORMAT from the mask's record parameter. Masks MASK_MONEY and MASK_DOUBLE format money to the parameter's
   * decimal places; MASK_DOUBLE accepts only Double and uses a '.' separator.
   */
  public String getStringRepresentation(Object value, ConfigTableFieldMASK ctfm) {

    if (value == null) return "";

    if (ctfm == null) return value.toString();

    String result = null;
    int mask = ctfm.getMask();

    if (mask == ConfigTableFieldMASK.MASK_DATE) {
      long days = ((Number) value).longValue();
      String format = ((ReadOnlyRecord) ctfm.getAdditionalParam()).getString("FORMAT");
      return Date.getStringRepresentation(days, format);
    } else if (mask == ConfigTableFieldMASK.MASK_MONEY) {
      int decPlaces = ((Integer) ctfm.getAdditionalParam()).intValue();
      if (value instanceof Long)
        return (new Money(((Long) value).longValue(), decPlaces)).toStringFull();
      else
        return (new Money(((Double) value).doubleValue(), decPlaces)).toStringFull();
    } else if (mask == ConfigTableFieldMASK.MASK_TIME) {
      String format = (String) ctfm.getAdditionalParam();
      return (new Time(((Long) value).longValue()).toString(format));
    } else if (mask == ConfigTableFieldMASK.MASK_DOUBLE) {
      int decPlaces = ((Integer) ctfm.getAdditionalParam()).intValue();
      Money m = new Money(((Double) value).doubleValue(), decPlaces);
      return m.toString('.');
    } else if (ctfm.isEnumField()) {
      // Enum arrays alternate label and value. With ["Yes", 1, "No", 0], the value 0 gives "No",
      // and a value not listed gives an empty string.
      ReadOnlyArray arr = ctfm.getArray();
      for (int i = 0; i < arr.getSize(); i += 2) {
        int val = ((Number) value).intValue();
        if (val == arr.getInt(i + 1))
          return arr.getString(i);
      }

      return "";
    } else if (mask == ConfigTableFieldMASK.MASK_CHECKBOX) {
      // Checkbox values: 0 gives an empty string, 1 a check mark, and any other number its digits,
      // so 2 gives "2".
      int val = ((Number) value).intValue();
      if (val == 0) return "";
      else if (val == 1) return "√";
      else return val+"";
    } else if (mask == ConfigTableFieldMASK.MASK_EDITABLE_BROWSER) {
      // The browser-type masks have no text form and give an empty string.
      return "";
    } else if (mask == ConfigTableFieldMASK.MASK_MULTI_RECORD_BROWSER) {
      return "";
    } else if (mask == ConfigTableFieldMASK.MASK_BROWSER) {
      return "";
    } else if (mask == ConfigTableFieldMASK.MASK_BROWSERBUTTON) {
      return "";
    } else if (mask == ConfigTableFieldMASK.MASK_SDESC) {
      // SDESC replaces each newline with a space, which keeps the text on one line.
      String val = (String)value;
      val = val.replace('\n', ' ');
      return val;

    } else
      return value.toString();
  }

  /**
   * Unlike createEmptyRec, this walks the declaration order and calls clearField on every field,
   * which reads that field's TYPE column.
   */
  public Record clearRec() {
    ReadOnlyArray arr = getAllTableFields();
    Record rec = new Record();
    for (int i = 0; i < arr.getSize(); i++)
      clearField(arr.getString(i), rec);
    return rec;
  }

  public Object clearField(String fieldId) {
    ConfigTableFieldTYPE ctft = (ConfigTableFieldTYPE)
    getTableLine(fieldId).getColumnOrDefault("TYPE");
    if (ctft.getType() == ConfigTableFieldTYPE.TYPE_STRING) return EMPTY_STRING;
    else
      return null;
  }
  public void clearField(String fieldId, Record rec) {
    rec.put(fieldId, clearField(fieldId));
  }

  /**
   * Gives a display width. The MASK code is used when present; otherwise the TYPE code is compared
   * against the same constants. Text and SDESC use LEN; date and time use the length of value 0
   * formatted with the mask; money, double and codes 2 and 3 give 20; enums give their longest
   * label; anything else gives 0.
   */
  public int getFieldLength(String fieldId) {
    ConfigTableFieldMASK ctfm = (ConfigTableFieldMASK)
        getTableLine(fieldId).getColumnOrDefault("MASK");
    ConfigTableFieldTYPE ctft = (ConfigTableFieldTYPE)
        getTableLine(fieldId).getColumnOrDefault("TYPE");
    ConfigTableFieldLEN ctlt =(ConfigTableFieldLEN)
        getTableLine(fieldId).getColumnOrDefault("LEN");

    int mask = -1;
    if (ctfm == null) mask = ctft.getType();
    else mask = ctfm.getMask();

    String retval = null;

    if (mask == ConfigTableFieldTYPE.TYPE_STRING)
      return (int) ctlt.getValue();
    else if (mask == ConfigTableFieldMASK.MASK_DATE) {
      retval = getStringRepresentation(new Long(0), ctfm);
      return retval.length();
    } else if (mask == ConfigTableFieldMASK.MASK_MONEY) {
      return 20;
    } else if (mask == ConfigTableFieldMASK.MASK_DOUBLE) {
      return 20;
    } else if (mask == ConfigTableFieldMASK.MASK_SDESC) {
      return (int) ctlt.getValue();
    } else if (mask == ConfigTableFieldMASK.MASK_TIME) {
      retval = getStringRepresentation(new Long(0), ctfm);
      return retval.length();
    } else if (ctfm!=null && ctfm.isEnumField()) {
      // Labels sit at even indexes, so with the labels "Yes" and "Maybe" the width is 5.
      ReadOnlyArray arr = ctfm.getArray();
      int max = 0;
      for (int i = 0; i < arr.getSize(); i += 2)
        max=Math.max(arr.getString(i).length(), max);

      return max;
    } else if (mask==3) {
      return 20;
    } else if (mask==2) {
      return 20;
    } else return 0;
  }

  /**
   * Builds a RelationControl for this block with a context holding an empty parent record and the
   * given field id, and returns the base block it resolves.
   */
  public BaseTabDefBlock getForeignEVHBase(String fieldName) {
    RelationControl relcon = new RelationControl(this);
    Context context = new Context();
    context.setParentRecord(new Record());
    context.setFieldId(fieldName);
    relcon.setContext(context);
    return relcon.getEVHBaseTabDefBlock();
  }

  /**
   * Only fields this block defines are parsed, with null turned into an empty string first; other
   * fields pass through unchanged into the final record.
   */
  public FinalRecord parseRecord(FinalRecord rec) {
    Record dst = new Record();
    ReadOnlyArray fields = rec.getFields();
    for (int i = 0; i < fields.getSize(); i++) {
      String field = fields.getString(i);
      Object fval = rec.get(field);

      if (tryGetTableLine(field) != null) {
        if (fval == null) fval = "";
        fval = parseString(field, fval.toString());
      }
      dst.put(field, fval);
    }
    return dst.makeFinal();
  }

  /**
   * Text fields (type TYPE_STRING) are cut to LEN, so with LEN 5, "abcdefg" becomes "abcde". A text value is
   * returned even when empty. For any other type, an empty string gives null.
   */
  public Object parseString(String fieldId, String strval) {
    ConfigTableLine ctl = getTableLine(fieldId);
    ConfigTableFieldMASK ctfm = (ConfigTableFieldMASK)
      ctl.getColumnOrDefault("MASK");
    ConfigTableFieldTYPE ctft = (ConfigTableFieldTYPE)
        ctl.getColumnOrDefault("TYPE");
    ConfigTableFieldLEN ctlt =(ConfigTableFieldLEN)
        ctl.getColumnOrDefault("LEN");

    if (ctft.getType() == ConfigTableFieldTYPE.TYPE_STRING) {
      if (strval.length() > ctlt.getValue())
        strval = strval.substring(0, (int) ctlt.getValue());
      return strval;
    }

    if (strval.equals(EMPTY_STRING)) return null;

    if (ctfm != null) {
      int mask = ctfm.getMask();

      // Date text is parsed with the mask's FORMAT and returned as a day number in a Long.
      if (mask == ConfigTableFieldMASK.MASK_DATE) {
        String format =
          ((ReadOnlyRecord) ctfm.getAdditionalParam())
            .getString("FORMAT");
        return new Long(Basic.parseDate(strval, format, null).getDayNumber());
      } else if (mask == ConfigTableFieldMASK.MASK_MONEY) {
        // Money text is parsed by Basic.parseMoney with -1 as its second argument and returned as
        // a Double.
        return new Double(Basic.parseMoney(strval, -1));
      } else if (mask == ConfigTableFieldMASK.MASK_TIME) {
        String format =
          (String) ctfm.getAdditionalParam();
        return new Long((new Time(strval, format)).toLong());
      } else if (ConfigTableFieldMASK.isEnumField(mask)) {
        // Enum text is matched against the labels and mapped to the paired value. Text that
        // matches no label falls through to the TYPE-based parsing below.
        ReadOnlyArray arr = ctfm.getArray();
        for (int i = 0; i < arr.getSize(); i += 2)
          if (arr.getString(i).equals(strval))
            return new Long(arr.getInt(i + 1));
      }
    }

    // Type TYPE_INT throws NumberFormatException on text that is not a number. Type TYPE_DOUBLE accepts a decimal
    // comma, so "3,5" gives 3.5. Any other type gives null.
    if (ctft.getType() == ConfigTableFieldTYPE.TYPE_INT)
      return new Long(Long.parseLong(strval));
    else if (ctft.getType() == ConfigTableFieldTYPE.TYPE_DOUBLE)
      return new Double(Double.parseDouble(strval.replace(',', '.')));
    return null;
  }

  /**
   * Makes a new block whose containers are built from this block's fields, order arrays and
   * header; unlike createDeepTabDefCopy, it makes no new ConfigTableLine objects. The copy has no
   * parent list, cleared flags and no orders sequence.
   */
  public final TabDefinitionBlock createTabDefCopy() {
    TabDefinitionBlock newtab = new TabDefinitionBlock(this.name, this.module);

    newtab.tableFields = new Record(tableFields);
    newtab.allorderArray = new Array(allorderArray);
    if (orderArray != null)
      newtab.orderArray = new Array(orderArray);

    newtab.header = new Record(header);

    return newtab;
  }

  /**
   * Gives each field in declaration order a new ConfigTableLine over a new Record built from the
   * original's columns. Fields absent from the declaration order are not copied.
   */
  public final TabDefinitionBlock createDeepTabDefCopy() {
    TabDefinitionBlock newtab = new TabDefinitionBlock(this.name, this.module);

    newtab.tableFields = new Record();
    
    ReadOnlyArray arr = getAllTableFields();
    
    for (int i=0;i<arr.getSize();i++){
        ConfigTableLine ctl = (ConfigTableLine)tableFields.get((String)arr.get(i));
        newtab.tableFields.put(ctl.getId(),new ConfigTableLine(new Record(ctl.getColumns())));
    }    
    
    newtab.allorderArray = new Array(allorderArray);
    if (orderArray != null)
      newtab.orderArray = new Array(orderArray);

    newtab.header = new Record(header);

    return newtab;
  }

  /**
   * Keeps the header but starts with no fields; orderArray is empty if this block had one, and
   * null otherwise.
   */
  public final TabDefinitionBlock createEmptyFieldsTabDefCopy() {
    TabDefinitionBlock newtab = new TabDefinitionBlock(this.name, this.module);
    newtab.tableFields = new Record();
    newtab.allorderArray = new Array();
    if (orderArray != null)
      newtab.orderArray = new Array();
    newtab.header = new Record(header);
    return newtab;
  }


  /**
   * Adds the line under its own id to tableFields and the declaration order, but not to
   * orderArray.
   */
  public void appendField(ConfigTableLine line) {
    tableFields.put(line.getId(), line);
    allorderArray.add(line.getId());
  }

  /**
   * Stores the line from another block named srcFields[i] here under dstFields[i], using the same
   * line object, and appends the new id to both orders. dstFields needs at least as many entries
   * as srcFields, and orderArray must already be set, as it is after doExtentions.
   */
  public void appendFields(TabDefinitionBlock foreignTabdef, ReadOnlyArray srcFields, ReadOnlyArray dstFields) {
    for(int i=0;i<srcFields.getSize();i++) {
      tableFields.put(dstFields.getString(i), foreignTabdef.getTableLine(srcFields.getString(i)));
      allorderArray.add(dstFields.getString(i));
      orderArray.add(dstFields.getString(i));
    }
  }

  public void removeHeaderEntry(String name) {
    header.removeField(name);
  }

  /**
   * The field must already exist in tableFields.
   */
  public void putFieldColumn(String fieldId, String id, Object column) {
    ConfigTableLine line = (ConfigTableLine)tableFields.get(fieldId);
    line.putColumn(id, column);
  }

  /**
   * Merges from into to. With priorityfrom false, from only fills entries that to lacks; with
   * true, from's header entries and columns overwrite. BASETYPE and ORDERS are not copied, and
   * to's orderArray is left unchanged.
   */
  static void copyFromTo(TabDefinitionBlock from, TabDefinitionBlock to, boolean priorityfrom) {

    // kopiuj naglowek

    ReadOnlyRecord fromHeader = from.getHeaderRec();
    Record toHeader = (Record)to.getHeaderRec();
    ReadOnlyArray arr = fromHeader.getFields();
    for (int j = 0; j < arr.getSize(); j++) {
      String headerField = arr.getString(j);
      if ((toHeader.get(headerField) == null || priorityfrom)&&
        !headerField.equals(HEADER_ELEMENT_BASETYPE) &&
        !headerField.equals(HEADER_ELEMENT_ORDERS)
      )
        toHeader.put(headerField, fromHeader.get(headerField));
    }

    // kolejnosc pol

    Array allorderArray = new Array();
    HashSet allorderSet = new HashSet();

    ReadOnlyArray ff, suffixFields;

    // The list chosen as ff keeps its order, and the other list's new ids follow it. With from [A,
    // B] and to [B, C], priorityfrom false gives [A, B, C] and true gives [B, C, A].
    if (priorityfrom) {
      ff = to.getAllTableFields(); // priorytetowo wczesniejsze
      suffixFields = from.getAllTableFields();
    } else {
      ff = from.getAllTableFields();
      suffixFields = to.getAllTableFields();
    }

    allorderArray = new Array(ff);

    for (int j = 0; j < ff.getSize(); j++) {
      allorderSet.add(ff.getString(j));
    }

    for (int j = 0; j < suffixFields.getSize(); j++) {
      String fieldId = suffixFields.getString(j);
      if (!allorderSet.contains(fieldId)) {
        allorderArray.add(fieldId);
        allorderSet.add(fieldId);
      }
    }

    to.allorderArray = allorderArray;

    // kopiujemy wszystkie kolumnki

    ReadOnlyRecord fromRec = from.getTableFields();
    Record toRec = (Record)to.getTableFields();

    ff = fromRec.getFields();
    for (int j = 0; j < ff.getSize(); j++) {

      String fieldId = ff.getString(j);

      ConfigTableLine fromLine = (ConfigTableLine) fromRec.get(fieldId);
      ConfigTableLine toLine = (ConfigTableLine) toRec.get(fieldId);

      // A field that only from has gets an empty line here before its columns are copied in.
      if (toLine == null) {
        toLine = new ConfigTableLine(new Record());
        toRec.put(fieldId, toLine);
      }

      Record toLineRecord = toLine.getColumns();
      Record fromLineRecord = fromLine.getColumns();

      ReadOnlyArray cf = fromLineRecord.getFields();
      for (int k = 0; k < cf.getSize(); k++) {
        String colName = cf.getString(k);
        if (toLineRecord.get(colName) == null || priorityfrom) {
          toLineRecord.put(colName, fromLineRecord.get(colName));
        }
      }
    }

    // Marked columns are dropped last, after any CTO_REMOVE values from from have been copied
    // over.
    removeFields(to);
  }

  /**
   * Merges ORDERS from parents. Own orders are indexed by id. Each parent's order objects, taken
   * in list order, are inherited into the matching own object, which is created if missing. Ids
   * are sequenced by first appearance, parents first and then own-only ids. Every object then
   * inherits from ConfigOrderObject.DEFAULT, and the merged list replaces ORDERS.
   */
  private void doOrdersExtensions(TabBlockHolder tbh) {

    /*
     * Faza 1: przygotowanie allorderow
     */

    ReadOnlyArray mycoos = getHeaderRec().getArray(HEADER_ELEMENT_ORDERS);

    // A block without ORDERS is treated as having none, so it can still inherit every parent
    // order.
    if (mycoos == null) mycoos = FinalArray.ZERO;

    Record mycoosrec = new Record();
    for (int i = 0; i < mycoos.getSize(); i++) {
      ConfigOrderObject mycoo = (ConfigOrderObject) mycoos.get(i);
      mycoosrec.put(mycoo.getId(), mycoo);
    }

    /*
     * Faza 2: Rozszerzanie
     */

    Array myseq = new Array();
    HashSet myseqids = new HashSet();

    if (extentions != null)
      for (int i = 0; i < extentions.getSize(); i++) {
        String tabid = (String) extentions.get(i);

        tabid = Config.createUniqueKey(
          tabid,
          null);

        TabDefinitionBlock tab = tbh.getTabDefinitionBlock(tabid);

        ReadOnlyRecord thr = tab.getHeaderRec();
        ReadOnlyArray coos = thr.getArray(HEADER_ELEMENT_ORDERS);

        if (coos != null)
          for (int k = 0; k < coos.getSize(); k++) {
            ConfigOrderObject coo = (ConfigOrderObject) coos.get(k);
            String id = coo.getId();

            ConfigOrderObject mycoo = (ConfigOrderObject) mycoosrec.get(id);

            if (mycoo == null) {
              mycoo = new ConfigOrderObject();
              mycoosrec.put(id, mycoo);
            }

            // An own order inherits from each parent that defines its id, in parent list order.
            mycoo.inheritFrom(coo);

            if (!myseqids.contains(id)) {
              myseqids.add(id);
              myseq.add(id);
            }
          }
      }

    // dopisz to co mam na koncu

    for (int i = 0; i < mycoos.getSize(); i++) {
      ConfigOrderObject mycoo = (ConfigOrderObject) mycoos.get(i);
      String id = mycoo.getId();
      if (!myseqids.contains(id)) {
        myseqids.add(id);
        myseq.add(id);
      }
    }

    // uzupelnienie wartosciami domyslnymi

    for (int i = 0; i < myseq.getSize(); i++) {
      // DEFAULT is applied after every parent, so it only acts on what the parents and this block
      // leave to it.
      String id = myseq.getString(i);
      ConfigOrderObject mycoo = (ConfigOrderObject) mycoosrec.get(id);
      mycoo.inheritFrom(ConfigOrderObject.DEFAULT);
    }

    /*
     * Faza 3: wypakowanie i finalizowanie
     */

    // pakowanie coosów

    Array fincoos = new Array();
    for (int i = 0; i < myseq.getSize(); i++) {
      String id = myseq.getString(i);
      ConfigOrderObject mycoo = (ConfigOrderObject) mycoosrec.get(id);
      fincoos.add(mycoo);
    }

    // pakowanie seq

    TabOrdersSequenceObject toso = ((TabOrdersSequenceObject)
      header.get(HEADER_ELEMENT_ORDERS_SEQUENCE));

    // Without ORDERS_SEQUENCE, the sequence is the merged id order itself; otherwise that object
    // reorders it.
    FinalArray finseq = (toso == null ? myseq.makeFinal() : toso.getSequenced(myseq));

    header.put(HEADER_ELEMENT_ORDERS, fincoos);
    fOrdersSequence = finseq;
  }

  /**
   * Funkcja ta jest uruchamiana po polaczeniu wszystkich wewnetrznych informacji
   * z tablicy.
   * Sluzy do przepiszczania danych bedacych sloikami z naglowka do elementow
   * itepede.
   * W chwili obecnej tylko przekopiuj BROWSER_ACTIONS
   */
  public void recount() {
    acceptBrowserActions();
  }

  public String getModule() {
    return module;
  }
  /**
   * A block counts as global when SYSTEM_PARAMS is GLOBAL, or when its name starts with SYSED_
   * whatever the header says.
   */
  public boolean isGlobalSystemParams(){
    if (
      (header.getString(HEADER_ELEMENT_SYSTEM_PARAMS)!=null && header.getString(HEADER_ELEMENT_SYSTEM_PARAMS).equals(HEADER_ELEMENT_VALUE_GLOBAL)) ||
      name.startsWith("SYSED_"))
      return true;
    return false;
  }

  public boolean isLocalSystemParams(){
    if (header.getString(HEADER_ELEMENT_SYSTEM_PARAMS)!=null && header.getString(HEADER_ELEMENT_SYSTEM_PARAMS).equals(HEADER_ELEMENT_VALUE_LOCAL))
      return true;
    return false;
  }

  public boolean isSystemParams(){
    if (  isGlobalSystemParams()||isLocalSystemParams())
      return true;
    return false;
  }


}
