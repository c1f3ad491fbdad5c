/*
 * Keeps a static registry of drawable element types and shared, global settings for the drawing
 * module. register appends a description, a class name and an icon path to three arrays at the
 * same index. The static block fills these arrays with the built-in types. createElement finds a
 * type by matching a record's "elementType" against the descriptions, then builds the class
 * reflectively through its ReadOnlyRecord constructor. Table definition, table, narrower,
 * after-action, selection mode, repeat count and default colour and font are static, so every
 * caller shares one copy.
 */
package qline.qdraw;

import qline.application.Application;
import qline.application.WindowDataAction;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.narrower.Narrower;
import qline.config.TabBlockHolder;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.qdraw.elements.DesktopElement;
import qline.scm.Color;
import qline.scm.Font;

public class Qdraw {

	// registered element descriptions, class names and icons, kept at matching indexes
	private static Array nazwy = new Array();
	private static Array klasy = new Array();
	private static Array ikonki = new Array();



	/**
	 * Does no duplicate check. Lookups return the first matching description, so a later entry
	 * with the same description is never found.
	 */
	public static void register(String description,String fullClassnameWithPacketPath,String iconname)
	{klasy.add(fullClassnameWithPacketPath);
	 nazwy.add(description);
	 ikonki.add(iconname);	 
	}
	
	/**
	 * Angles are in radians. For example, KAT90 = Pi/2 ≈ 1.5708 and KAT270 = 3·Pi/2 ≈ 4.7124.
	 */
	private static final double Pi= 3.141592653589793;
	public static final double KAT0 = 0.0;
    public static final double KAT90= Pi/2;
	public static final double KAT180 = Pi;
	public static final double KAT270 = (3*Pi)/2;
	public static final double KAT360 = 2*Pi;
	
	public static final int ALIGN_LEFT=1;
	public static final int ALIGN_RIGHT=2;
	public static final int ALIGN_CENTER=3;
	public static final int ALIGN_JUSTIFY=4; //justowane

	public static final String ELEMENT_TEXT = "Tekst";
	public static final String ELEMENT_SPREAD_TEXT = "Tekst rozstrzelony";
	public static final String ELEMENT_LABEL = "Etykieta";
	public static final String ELEMENT_BARCODE = "Kod kreskowy";
	public static final String ELEMENT_OVAL = "Owal";
	public static final String ELEMENT_GIF = "Obraz";
	public static final String ELEMENT_RECTANGLE = "Prostokąt";
	public static final String ELEMENT_EMPTYRECTANGLE = "Ramka";
	public static final String ELEMENT_COMPLEX_TEXT = "Tekst złożony";
	public static final String ELEMENT_PLACEMENT = "Ustawienie";
	public static final String ELEMENT_AUTO_LABELS_PLACEMENT = "AutoEtykiety";
	/**
	 * These four are translated while the class is being initialised, so Application.app must
	 * exist before Qdraw is first touched. Otherwise class initialisation fails.
	 */
	public static final String ELEMENT_FATHER=Application.app.translate("QM_LABELS","Edytowany element");
	public static final String ELEMENT_FATHER_BANK_GET=Application.app.translate("QM_LABELS","Zastąp edytowany element elementem z banku");
	public static final String ELEMENT_FATHER_BANK_PUT=Application.app.translate("QM_LABELS","Zachowaj edytowany element w banku");
	public static final String ELEMENT_BANK_GET=Application.app.translate("QM_LABELS","Wstaw etykietę z banku etykiet");

	
	public static final String ICON_ELEMENT_FATHER = "icon/qdraw/settings.gif";
	public static final String ICON_ELEMENT_FATHER_BANK_GET = "icon/qdraw/bank_get.gif";
	public static final String ICON_ELEMENT_FATHER_BANK_PUT = "icon/qdraw/bank_put.gif";
	public static final String ICON_ELEMENT_TEXT = "icon/qdraw/element_txt.gif";
	public static final String ICON_ELEMENT_SPREAD_TEXT = "icon/qdraw/element_spread_text.gif";
	public static final String ICON_ELEMENT_LABEL = "icon/qdraw/element_label.gif";
	public static final String ICON_ELEMENT_BARCODE = "icon/qdraw/element_barcode.gif";
	public static final String ICON_ELEMENT_OVAL = "icon/qdraw/element_oval.gif";
	public static final String ICON_ELEMENT_GIF = "icon/qdraw/element_gif.gif";
	public static final String ICON_ELEMENT_RECTANGLE = "icon/qdraw/element_rect.gif";
	public static final String ICON_ELEMENT_EMPTYRECTANGLE = "icon/qdraw/element_rect.gif";
	public static final String ICON_ELEMENT_PLACEMENT = "icon/qdraw/element_label.gif";
	public static final String ICON_ELEMENT_COMPLEX_TEXT = "icon/qdraw/element_complex_text.gif";
	public static final String ICON_BANK_GET = "icon/qdraw/bank_get.gif";
	public static final String ICON_BANK_PUT = "icon/qdraw/bank_put.gif";	
	
	
	/**
	 * Stored by setDataSelectionMode as given, with no range check.
	 */
	public static final int DATA_SELECTION_MODE_CURRENT=0;
	public static final int DATA_SELECTION_MODE_SELECTED=1;
	public static final int DATA_SELECTION_MODE_ALL=2;
	
	public static final int CURSOR_HAND = 8;
	public static final double FONT_SCALE_RATIO = 2.5;
	
	private static TabDefinitionBlock tabdef=null;
	private static Table table=null;
	private static Narrower narr=null;
	private static WindowDataAction afterAction=null;
	private static int dataSelectionMode = DATA_SELECTION_MODE_CURRENT;
	private static int repeatEach = 1;
	
	public static Param defaultColor = new Param(Color.BLACK);
	public static Param defaultFont = new Param(new Font("SansSerif",0,14));	
	
	/**
	 * Requires setTabDef to have been called with a non-null block first, because tabdef starts as
	 * null.
	 */
	public static String getTableName()
	{return tabdef.getBaseTableName();
	}
	
	public static void setTabDef(TabDefinitionBlock def)
	{tabdef = def;	
	}
	
	public static TabDefinitionBlock getTabDef()
	{return tabdef;	
	}
	
	public static void setTable (Table t)
	{table = t;
	}
	public static Table getTable ()
	{return table;
	}
	
	public static void setNarrower(Narrower n)
	{narr = n;
	}
	public static Narrower getNarrower()
	{return narr;
	}

	
	
	public static void setAfterAction(WindowDataAction act)
	{afterAction = act;
	}
	public static WindowDataAction getAfterAction()
	{return afterAction;
	}
	
	public static void setDataSelectionMode(int mode)
	{dataSelectionMode = mode;	
	}
	
	public static int getSelectionMode()
	{return dataSelectionMode;
	}
	
	public static void setRepeatEach(int i)
	{repeatEach = i;
	}
	
	public static int getRepeatEach()
	{return repeatEach;	
	}
	
	/**
	 * Runs after the static field initialisers above it, so the three arrays and the translated
	 * descriptions already exist. The last four entries pair a description and icon with the class
	 * name "fakename".
	 */
	static
	{register(ELEMENT_LABEL,"qline.qdraw.elements.LabelElement",ICON_ELEMENT_LABEL);
	 register(ELEMENT_TEXT,"qline.qdraw.elements.TextElement",ICON_ELEMENT_TEXT);
	 register(ELEMENT_SPREAD_TEXT,"qline.qdraw.elements.SpreadTextElement",ICON_ELEMENT_SPREAD_TEXT);
	 register(ELEMENT_COMPLEX_TEXT,"qline.qdraw.elements.ComplexTextElement",ICON_ELEMENT_COMPLEX_TEXT);
	 register(ELEMENT_BARCODE,"qline.qdraw.elements.BarCodeElement",ICON_ELEMENT_BARCODE);
	 register(ELEMENT_OVAL,"qline.qdraw.elements.OvalElement",ICON_ELEMENT_OVAL);
	 register(ELEMENT_GIF,"qline.qdraw.elements.GifElement",ICON_ELEMENT_GIF);
	 register(ELEMENT_RECTANGLE,"qline.qdraw.elements.RectangleElement",ICON_ELEMENT_RECTANGLE);
	 register(ELEMENT_PLACEMENT,"qline.qdraw.elements.PlacementElement",ICON_ELEMENT_PLACEMENT);
	 register(ELEMENT_EMPTYRECTANGLE,"qline.qdraw.elements.EmptyRectangleElement",ICON_ELEMENT_RECTANGLE);
	 register(ELEMENT_AUTO_LABELS_PLACEMENT,"qline.qdraw.elements.AutoLabelsPlacementElement",ICON_ELEMENT_LABEL);
	 register(ELEMENT_FATHER,"fakename",ICON_ELEMENT_FATHER);
	 register(ELEMENT_FATHER_BANK_GET,"fakename",ICON_ELEMENT_FATHER_BANK_GET);
	 register(ELEMENT_FATHER_BANK_PUT,"fakename",ICON_ELEMENT_FATHER_BANK_PUT);
	 register(ELEMENT_BANK_GET,"fakename",ICON_ELEMENT_FATHER_BANK_GET);
	}
	
	
	/**
	 * Returns the new element, or null when no description matches or loading, constructor lookup
	 * or construction fails. Callers must check for null. For example, elementType "Owal" matches
	 * the ELEMENT_OVAL entry. This loads qline.qdraw.elements.OvalElement and calls
	 * OvalElement(ReadOnlyRecord) with the same record.
	 */
	public static DesktopElement createElement(ReadOnlyRecord r)
	{String type = r.getString("elementType");
	 for (int i=0; i<nazwy.getSize();i++)
	 {if (nazwy.getString(i).equals(type))
	  {Class wzorzec=null;
	   DesktopElement wynik;
	   
	   try {wzorzec=Class.forName(klasy.getString(i)); 
	   }
	   catch(ClassNotFoundException ex)
	   {System.out.println("nie ma takiej klasy:"+klasy.getString(i));
	    return null;
	   }
	   // The parameter-type list for getConstructor. It matches only a public constructor that
	   // takes exactly one ReadOnlyRecord.
	   Class o[]={null};	
	   try 
	   {o[0]=Class.forName("qline.basics.ReadOnlyRecord");
	   }
	   catch (Exception ex)
	   {System.out.println("nie ma klasy qline.basics.ReadOnlyRecord ???");
	    return null;
	   }
	   
	   // Any exception here is caught, prints a stack trace and makes the method return null. This
	   // includes an exception thrown by the constructor and a class that is not a DesktopElement.
	   try
	   {wynik = (DesktopElement) wzorzec.getConstructor(o).newInstance(new Object[]{r});
	   }
	   catch(Exception ex)
	   {ex.printStackTrace();
	    System.out.println("Nie udała się konstrukcja :(");
	    return null;
	   }//catch 
	   return wynik;
	  }//if 
	 }//for
	 return null;
	}
	
	/**
	 * Builds a record with only the type, position and size. For example, ("Owal", 10, 20, 30, 40)
	 * sets xpos 10, ypos 20, width 30 and height 40, then delegates to the record-based overload.
	 */
	public static DesktopElement createElement(String name,double x,double y, double w, double h)
	{Record r = new Record();
	 r.put("elementType",name);
	 r.put("xpos",x);
	 r.put("ypos",y);
	 r.put("width",w);
	 r.put("height",h);
	 
	 return createElement(r);
	}
	/**
	 * Linear search over the descriptions. It returns the icon of the first match, or null for an
	 * unregistered name.
	 */
	public static String getIconFilename(String elementName)
	{for (int i=0; i<nazwy.getSize(); i++)
	  {if (nazwy.getString(i).equals(elementName))
	    {return ikonki.getString(i);}
	  }
	 return null;
	}
	
	/**
	 * Keeps only the configured tab keys that start with "SYSED_", in the holder's key order, and
	 * returns them as a final array.
	 */
	public static FinalArray getAllSysTabNames()
	{TabBlockHolder tholder = Application.app.getConfigHolder().getTabHolder();
	 ReadOnlyArray keys = tholder.getKeys();
	 Array systabs = new Array();
	 for (int i=0; i<keys.getSize(); i++)
	 {if (keys.getString(i).startsWith("SYSED_"))
	 {systabs.add(keys.getString(i));
	 }
	 }
	 return systabs.makeFinal();
	}

	
	
	
}
