/*
 * Holds the report engine's shared constants and static state: interned parameter-name keys,
 * protocol indices, element type numbers, colors and fonts, and lazily created singletons. The
 * config record is read from CONFIG_FILE on first access, and register() later replaces it with a
 * merged record that appends each listed module's element names, params, plugins and elements.
 * register() also fills elementsNumbers, which stays empty until it runs. getProtocols loads the
 * protocol client classes in the same order as the PROTOCOL_ indices, so an index selects its
 * class. A shared transaction is created on demand and lives until disposeTransaction is called.
 */
package qline.qtenberg;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.Config;
import qline.database.TableGroupTransaction;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.scm.Color;
import qline.scm.Font;
import qline.win.Win;

/**
 * Stores defines for Qtenberg report engine.
 */
public class QtConst {

  public static final double VERSION = 1.18;

  public static Window parentWindow = null;

  public static final boolean INTEGRITY_CHECKING = false;

  /**
   * Returns its argument unchanged, so every caller gets the original text back.
   */
  public static final String translate(String x) {
    return x;
  }


  public static final boolean PROFILER_ENABLED = false;

  public static final boolean PAINT_CACHE_ENABLED = true;

  public static final String ISO_SMISO_TABLE_FONT = "SansSerif;;9";

  public static final String ISO_SMISO_HEADER_COLOR = "ffff00";


  /**
   * Mutable static shared by all users of this class, not a constant.
   */
  public static int currentPageNumber = 0;


  /**
   * If true then last page is in viewer
   */
  public static boolean seeLastPage = true;

  public static long totalmemory = 0;

  /**
   * Each PROTOCOL_ value is the position of its client class in the list built by getProtocols.
   * For example, 0 selects QtPlugButtonClient and 17 selects QtPlugUndoClient.
   */
  public static final int PROTOCOL_BUTTON = 0;
  public static final int PROTOCOL_CREATION = 1;
  public static final int PROTOCOL_KEY = 2;
  public static final int PROTOCOL_MOUSE = 3;
  public static final int PROTOCOL_PAINT = 4;
  public static final int PROTOCOL_OVERPAINT = 5;
  public static final int PROTOCOL_PARAMS = 6;
  public static final int PROTOCOL_PROPERTIES = 7;
  public static final int PROTOCOL_SETUP = 8;
  public static final int PROTOCOL_HIGHLIGHT = 9;
  public static final int PROTOCOL_MANAGER = 10;
  public static final int PROTOCOL_HELLO = 11;
  public static final int PROTOCOL_RESCALING = 12;
  public static final int PROTOCOL_DEFVALUE = 13;
  public static final int PROTOCOL_LAYOUT = 14;
  public static final int PROTOCOL_FILL = 15;
  public static final int PROTOCOL_DELETE = 16;
  public static final int PROTOCOL_UNDO = 17;


  /**
   * Equals the number of PROTOCOL_ indices (0 to 17) and the number of classes getProtocols adds.
   * Adding a protocol means updating all three together.
   */
  public static final int PROTOCOLS_COUNT = 18;

  /**
   * The JVM already interns string literals, so intern() returns the pooled instance. These keys
   * are therefore the same objects that getConstParamName produces, and they pass checkConstName.
   */
  public static final String PARAM_NAME = "name".intern();

  public static final String PARAM_X = "x".intern();
  public static final String PARAM_Y = "y".intern();
  public static final String PARAM_WIDTH = "width".intern();
  public static final String PARAM_HEIGHT = "height".intern();
  public static final String PARAM_FATHER = "father".intern();
  public static final String PARAM_KIDS = "kids".intern();
  public static final String PARAM_BONUS_KID = "bonusKid".intern();
  public static final String PARAM_PAINT_KIDS = "paintKids".intern();
  public static final String PARAM_BUFFER_ID = "bufferID".intern();

  /**
   * Used by barcode element to store its code. The stored value is a Bitmap
   */
  public static final String PARAM_CODE = "code".intern();

  /**
   * If true, then real size of element is preserved on printing. If false, is
   * scaling the element.
   */
  public static final String PARAM_PRINT_PRESERVE_REAL_SIZE = "printPreserveRealSize".intern();

  public static final String PARAM_PRINT_X_OFFSET = "printXOffset".intern();
  public static final String PARAM_PRINT_Y_OFFSET = "printYOffset".intern();

  public static final String PARAM_BUFFER_PREFFERED_ID = "bufferPrefferedID".intern();

  /**
   * param used for links between elements which share buffer
   */
  public static final String PARAM_IS_BUFFERS_CONDUCTOR = "isBuffersConductor".intern();

  /**
   * For printing table protocol use
   */
  public static final String PARAM_TABLE_COPY_HEAD = "tableCopyHead".intern();
  public static final String PARAM_TABLE_COPY_FOOT = "tableCopyFoot".intern();

  /**
   * Param which storing info that element is printed. Reading of this param clears param. So it will be true only
   * in one state.
   */
  public static final String PARAM_IS_PRINTED = "isPrinted".intern();

  public static final String PARAM_MIRROR = "mirror".intern();

  /**
   * Delete from table kids, and its all subelements, all fixed parts, and resize the table (remove not more required height)
   */
  public static final String PARAM_REMOVE_KIDS_AND_SHRINK_FOR_PRINT = "rkasfp".intern();

  public static final String PARAM_VIEWPORT_HEIGHT = "viewportHeight".intern();
  public static final String PARAM_VIEWPORT_WIDTH = "viewportWidth".intern();
  public static final String PARAM_FIXED_HEIGHT = "fixedHeight".intern();

  public static final String PARAM_FIXED = "fixed".intern();
  public static final String PARAM_FIXED_FOOT = "fixedFOOT".intern();
  public static final String PARAM_FIXED_BODY = "fixedBODY".intern();
  public static final String PARAM_FIXED_HEAD = "fixedHEAD".intern();

  public static final String PARAM_TEXT_MODE_COMPATIBLE = "textModeCompatible".intern();

  public static final String PARAM_IS_LOOPED = "isLooped".intern();
  public static final String PARAM_LOOP_COUNT = "loopedCount".intern();
  public static final String PARAM_LOOP_POS = "loopedPos".intern();

  public static final String PARAM_OLD_X = "oldx".intern();
  public static final String PARAM_OLD_Y = "oldy".intern();
  public static final String PARAM_OLD_WIDTH = "oldwidth".intern();
  public static final String PARAM_OLD_HEIGHT = "oldheight".intern();

  /**
   * Used in persistence-prepare pipepline protocol storing the real absolute x
   * into this param.
   */
  public static final String PARAM_ABSOLUTE_X = "absolutex".intern();

  /**
   * Used in persistence-prepare pipepline protocol storing the real absolute y
   * into this param.
   */
  public static final String PARAM_ABSOLUTE_Y = "absolutey".intern();

  public static final String PARAM_PREF_HEIGHT = "prefHeight".intern();
  public static final String PARAM_PREF_WIDTH = "prefWidth".intern();
  public static final String PARAM_PAINT_SHEET = "paintSheet".intern();

  /**
   * Can be: 0 - no fill, 1 - color fill -> expect Color for PARAM_BG_FILL_COLOR
   * param
   */
  public static final String PARAM_BG_FILL_TYPE = "bgFillType".intern();
  public static final String PARAM_BG_FILL_COLOR = "bgFillColor".intern();

  public static final String PARAM_FIXED_POSITION = "fixedPosition".intern();

  /**
   * If true, then this element is printed even if there is no data.
   */
  public static final String PARAM_PRINT_WHEN_NO_DATA = "printWhenNoData".intern();

  /**
   * If true, then this table - if it has no data - forces body to be printed (er ... doesn't respect foot), even
   * it doesn't fit... and overlap to foot is ok then
   */
  public static final String PARAM_PRINT_FOOT_WHEN_NO_DATA = "printFootWhenNoData".intern();

  public static final String PARAM_TEXT_FONT = "textFont".intern();
  public static final String PARAM_TEXT_COLOR = "textColor".intern();
  public static final String PARAM_TEXT_CONTENTS = "textContents".intern();
  public static final String PARAM_TEXT_ALIGN = "textAlign".intern();
  public static final String PARAM_TEXT_VALIGN = "textVAlign".intern();
  public static final String PARAM_TEXT_BEHAVIOR = "textBehavior".intern();
  public static final String PARAM_TEXT_ANGLE = "textAngle".intern();

  public static final String PARAM_CHARSET = "charset".intern();

  public static final String PARAM_PRINT_AREA = "printArea".intern();


  /**
   * Used in table - how many space at minimum is required by body
   */
  public static final String PARAM_MIN_SPACE_FOR_BODY = "minSpaceForBody".intern();

  public static final String PARAM_IMAGE_NAME = "imageName".intern();

  public static final String PARAM_PRESERVE_XY_RATIO = "preserveXYRatio".intern();

  /**
   * If true then image will be smoothed on painting
   */
  public static final String PARAM_IMAGE_SMOOTH_ON_PRINT = "imageSmoothOnPrint".intern();

  public static final String PARAM_FRAME_TYPE = "frameType".intern();
  public static final String PARAM_FRAME_COLOR = "frameColor".intern();
  public static final String PARAM_FRAME_THICKNESS = "frameThickness".intern();

  public static final String PARAM_IS_LANDSCAPE = "isLandscape".intern();

  public static final String PARAM_COUNT_PAGES = "countPages".intern();

  public static final String PARAM_USE_RECEDIT = "useRecEdit".intern();
  public static final String PARAM_RECEDIT_NAME = "recEditName".intern();

  public static final String PARAM_CELL_N_TYPE = "cellNType".intern();
  public static final String PARAM_CELL_N_COLOR = "cellNColor".intern();
  public static final String PARAM_CELL_S_TYPE = "cellSType".intern();
  public static final String PARAM_CELL_S_COLOR = "cellSColor".intern();
  public static final String PARAM_CELL_E_TYPE = "cellEType".intern();
  public static final String PARAM_CELL_E_COLOR = "cellEColor".intern();
  public static final String PARAM_CELL_W_TYPE = "cellWType".intern();
  public static final String PARAM_CELL_W_COLOR = "cellWColor".intern();
  public static final String PARAM_CELL_IS_TABLE = "cellIsTable".intern();

  public static final String PARAM_NOT_ON_FIRST_PAGE = "notOnFirstPage".intern();
  public static final String PARAM_ONLY_ON_FIRST_PAGE = "onlyOnFirstPage".intern();

  public static final String PARAM_TABLE_OUTLINE_TYPE = "tableOutlineType".intern();
  public static final String PARAM_TABLE_OUTLINE_COLOR = "tableOutlineColor".intern();

  /**
   * Used for fast paint of sheets in paintSheets protocol
   */
  public static final String PARAM_PAINT_TWICE = "paintTwice".intern();

  public static final String PARAM_FAKE_ELEMENT_REAL_OWNERS = "fakeElementRealOwners".intern();


  /**
   * This literal has no intern() call, but it is still the pooled instance and behaves like the
   * other keys.
   */
  public static final String PARAM_SPREAD_TEXT_BOX_DISTANCE = "spreadTextBoxDistance";
  public static final String PARAM_SPREAD_TEXT_SPREADING = "spreadTextSpreading".intern();
  public static final String PARAM_SPREAD_TEXT_EMPTY_CHAR = "spreadTextEmptyChar".intern();
  public static final String PARAM_SPREAD_TEXT_BOXES = "spreadTextBoxes".intern();
  public static final String PARAM_SPREAD_TEXT_SEPARATORS = "spreadTextSeparator".intern();
  public static final String PARAM_SPREAD_TEXT_OFFSET = "spreadTextOffset".intern();


  public static final String PARAM_BARCODE_STANDARD = "barcodeStandard".intern();

  public static final String PARAM_RESERVED_SPACE_X = "reservedSpaceX".intern();
  public static final String PARAM_RESERVED_SPACE_Y = "reservedSpaceY".intern();


  /**
   * For dataSource element is used.
   */
  public static final String PARAM_FATHER_ABSOLUTE_X = "father.absolutex".intern();
  public static final String PARAM_FATHER_ABSOLUTE_Y = "father.absolutey".intern();
  public static final String PARAM_FATHER_HEIGHT = "father.height".intern();
  public static final String PARAM_FATHER_WIDTH = "father.width".intern();
  public static final String PARAM_FATHER_FATHER_HEIGHT = "father.father.height".intern();
  public static final String PARAM_FATHER_FATHER_WIDTH = "father.father.width".intern();


  /**
   * This param is set by protocols when element has some param recycled from its creation.
   */
  public static final String PARAM_RECYCLED = "recycled".intern();


  public static final Color COLOR_BUTTON = Color.BLUE.brighter();
  /**
   * Cyan with alpha 40 out of 255, so the button color lets most of the underlying paint show
   * through.
   */
  public static final Color COLOR_BUTTON_TRANSPARENT = new Color(new java.awt.Color(0, 255, 255, 40));
  public static final Color COLOR_BUTTON_HIGHLIGHT = Color.LIGHT_RED;
  /**
   * Red with alpha 30, a faint overlay for selected areas.
   */
  public static final Color COLOR_SELECTION = new Color(new java.awt.Color(255, 0, 0, 30));
  public static final Color COLOR_TEXT_OVERPAINT = Color.RED;

  public static final Font FONT_OVERPAINT = Win.DEFAULT_FONT;
  public static final int FONT_OVERPAINT_HEIGHT = 15;

  public static final Font SMALL_FONT = new Font(Win.SANS_SERIF_FONT, 0, 9);

  public static final int MODE_MM = 0;
  public static final int MODE_PRECISE = 1;

  public static final int MODE_RESIZE = 0;
  public static final int MODE_DONT_RESIZE = 1;

  public static final int PROPERTIES_RIGHTCLICK_TAB = 0;
  public static final int PROPERTIES_STRUCTURE_RIGHTCLICK = 1;


  public static final double FONT_SCALE_RATIO = 2.5;

  /**
   * These Params are shared, mutable defaults. resizingMode starts at MODE_RESIZE and
   * precisionMode starts at MODE_MM, and each is meant to hold one of its MODE_ pair.
   */
  public static Param defaultColor =new Param(Color.BLACK);
  public static Param defaultFont = new Param(new Font("SansSerif", 0, 14));;
  public static Param resizingMode = new Param(new Integer(MODE_RESIZE));
  public static Param precisionMode = new Param(new Integer(MODE_MM));


  /**
   * Relative path passed to Config.read by getConfigRecord and used as the base for register().
   */
  public static final String CONFIG_FILE = "qtenberg/qtenberg.txt";

  /**
   * Contains record
   */
  private static FinalRecord configRecord = null;

  /**
   * Keys into the config record. register() looks up the same keys using literals with identical
   * text, so renaming one means changing both places.
   */
  public static final String CONFIG_PARAMS = "elementParams";
  public static final String CONFIG_PLUGINS = "plugins";
  public static final String CONFIG_ELEMENTS = "elements";
  public static final String CONFIG_ELEMENT_NAMES = "elementNames";
  public static final String COMPRESSION_LIMIT = "uncompressedPagesLimit";

  /**
   * Returns cached config record or new read from file if it's necessary
   */
  public static FinalRecord getConfigRecord() {
    // Only the first call reads the file. Later calls return the cached record, including the
    // merged one that register() stores in its place.
    if (configRecord == null) {
      configRecord = (FinalRecord) Config.read(CONFIG_FILE);
    }
    return configRecord;
  }

  public static Array getAllPlugNames() {
    // Collects the "class" string of each plugin entry, in config order. The names come from the
    // merged config only after register() has run.
    ReadOnlyArray plugins = getConfigRecord().getArray(CONFIG_PLUGINS);
    Array plugNames = new Array();
    for (int i = 0; i < plugins.getSize(); i++) {
      plugNames.add(plugins.getRecord(i).getString("class"));
    }
    return plugNames;
  }

  private static Array protocols = null;

  public static Array getProtocols() {
    // The list is built once. If any Class.forName call fails, the catch reports the error and the
    // list keeps only the classes added before the failure. It is then shorter than
    // PROTOCOLS_COUNT, and because the field is no longer null, it is never rebuilt.
    if (protocols == null) {
      protocols = new Array();
      try {
        protocols.add(Class.forName("qline.qtenberg.QtPlugButtonClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugCreationClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugKeyClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugMouseClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugPaintClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugOverpaintClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugParamsClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugPropertiesClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugSetupClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugHighlightpaintClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugManagerClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugHelloClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugRescalingClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugDefValueClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugLayoutClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugFillClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugDeleteClient"));
        protocols.add(Class.forName("qline.qtenberg.QtPlugUndoClient"));
      } catch (Exception e) {
        Basic.error("Qtenberg error: One of PluginProtocol classes not found !");
      }

    }
    return protocols;
  }


  /**
   * Parses "rrggbb" hex. For example, "ffff00" gives r=255, g=255, b=0, which is yellow. An empty
   * string gives black, a non-empty string shorter than six characters makes substring throw, and
   * characters after the sixth are ignored.
   */
  public static Color getColor(String s) {
    if (s.equals("")) return Color.BLACK;
    int r = Basic.getIntFromHex(s.substring(0, 2));
    int g = Basic.getIntFromHex(s.substring(2, 4));
    int b = Basic.getIntFromHex(s.substring(4, 6));
    return new Color(r, g, b);
  }

  private static Transaction trans = null;

  /**
   * The transaction is created on first use and wraps a new transaction from the application's
   * default base node in a TableGroupTransaction. The same instance is returned until
   * disposeTransaction clears it.
   */
  public static Transaction getTransaction() {
    if (trans == null) {
      trans = new TableGroupTransaction(Application.app.getDefaultBaseNode().createTransaction());
    }
    return trans;
  }

  /**
   * User must take care to call this !
   */
  public static void disposeTransaction() {
    // Clearing the field afterwards makes the next getTransaction build a new transaction. Calling
    // this when none exists just leaves the field null.
    if (trans != null) {
      trans.dispose();
    }
    trans = null;
  }

  /**
   * Maps each registered name to itself. Registering the same name twice writes the same key
   * again.
   */
  static Record allParamNames = new Record();

  public static void registerParamName(String constParamName) {
    allParamNames.put(constParamName, constParamName);
  }

  /**
   * Translates name loaded from dtb to name interned.
   *
   * @param loadedParamName
   * @return
   */
  public static String getConstParamName(String loadedParamName) {
    // Returns the canonical instance, so a name loaded from storage becomes the same object as the
    // matching constant. For example, a loaded "name" becomes identical to PARAM_NAME. A null
    // argument throws NullPointerException.
    return loadedParamName.intern();
  }

  public static void checkConstName(String name) {
    String fast = name.intern();
    // The comparison is by reference on purpose. A string with the right text but a different
    // identity is reported through Basic.error, which tells the caller to pass it through
    // getConstParamName first.
    if (fast != name) {
      Basic.error("Not an intern name:>" + name + "<. You should call QtConst.getConstParamName(String name) before using this name in param call!");
    }
  }

  /**
   * Beside real element types (public elements)
   * contains numbers for some semi-public elements
   * like full iso_smiso_table etc.
   */
  public static final Record elementsNumbers = new Record();;


  /**
   * Runs its body only once, because extraElements is set before any work is done. Each module's
   * arrays are appended to a copy of the current record, and the frozen result becomes the base
   * for the next module, so modules accumulate in listed order. For example, base names [A,B] with
   * module names [C] then [D] end as [A,B,C,D], and extraElements ends as [C,D].
   */
  public static void register() {
    if (extraElements != null) return;
    extraElements = new Array();
    // The call ensures the base record is loaded, because the code below reads the configRecord
    // field directly rather than through the getter.
    QtConst.getConfigRecord();
    // base configs ok...
    ReadOnlyArray modules = QtConst.configRecord.getArray("modules");
    // A config without "modules" skips the loop and leaves the base record as it is.
    for (int i = 0; modules != null && i < modules.getSize(); i++) {
      Record newConfigRecord = new Record(QtConst.configRecord);
      String moduleFile = modules.getRecord(i).getString("filename");
      FinalRecord moduleConfigRecord = (FinalRecord) Config.read(moduleFile);


      // Each array is copied, so the frozen record being replaced is never modified.
      Array elementNames = new Array(QtConst.configRecord.getArray("elementNames"));
      ReadOnlyArray newelementNames = moduleConfigRecord.getArray("elementNames");
      if (newelementNames != null) {
        newelementNames.appendTo(elementNames);
        // extraElements gathers only the names that modules contribute, never the base ones.
        newelementNames.appendTo(extraElements);
      }
      newConfigRecord.put("elementNames", elementNames);

      Array elementParams = new Array(QtConst.configRecord.getArray("elementParams"));
      ReadOnlyArray newelementParams = moduleConfigRecord.getArray("elementParams");
      if (newelementParams != null) {
        newelementParams.appendTo(elementParams);
      }
      newConfigRecord.put("elementParams", elementParams);

      Array plugins = new Array(QtConst.configRecord.getArray("plugins"));
      ReadOnlyArray newplugins = moduleConfigRecord.getArray("plugins");
      if (newplugins != null) {
        newplugins.appendTo(plugins);
      }
      newConfigRecord.put("plugins", plugins);

      Array elements = new Array(QtConst.configRecord.getArray("elements"));
      ReadOnlyArray newelements = moduleConfigRecord.getArray("elements");
      if (newelements != null) {
        newelements.appendTo(elements);
      }
      newConfigRecord.put("elements", elements);

      // The frozen record replaces the cached one and is the record the next iteration copies.
      QtConst.configRecord = newConfigRecord.makeFinal();
    }
    // extra
    ReadOnlyArray elementNames = QtConst.configRecord.getArray("elementNames");
    // Maps each element name in the merged config to its typeNumber, filling the record that
    // getElementsNumbersRecord returns.
    for (int i = 0; i < elementNames.getSize(); i++) {
      elementsNumbers.put(elementNames.getRecord(i).getString("name"), elementNames.getRecord(i).getInt("typeNumber"));
    }

  }

  /**
   * Contains names and typenumbers of core intern elements and possible
   * extensions.
   */
  public static Record getElementsNumbersRecord() {
    // Returns the shared record itself, not a copy, and it is empty until register() has run.
    return elementsNumbers;
  }
  /**
   * Fixed type numbers for the core element kinds, 0 to 15.
   */
  public static final int ELEMENT_NOTHING = 0;
  public static final int ELEMENT_PRINTOUT = 1;
  public static final int ELEMENT_SECTION = 2;
  public static final int ELEMENT_FRAGMENT = 3;
  public static final int ELEMENT_TABLE = 4;
  public static final int ELEMENT_TABLELINE = 5;
  public static final int ELEMENT_CELL = 6;
  public static final int ELEMENT_TEXT = 7;
  public static final int ELEMENT_IMAGE = 8;
  public static final int ELEMENT_PRINTAREA = 9;
  public static final int ELEMENT_RECTANGLE = 10;

  /**
   * Print preview dtb_throw, generated and stored for non-paged fragments
   */
  public static final int ELEMENT_PRINTPREVIEW = 11;
  public static final int ELEMENT_PAGENUMBER = 12;
  public static final int ELEMENT_SPREAD_TEXT = 13;
  public static final int ELEMENT_BARCODE = 14;
  public static final int ELEMENT_SPREAD_BOX_TEXT = 15;

  /**
   * Extra elements contains LAST registered extra elements.
   */
  public static Array extraElements;





}
