/*
 * Parses one field's MASK clause from the config tokenizer into a display-kind code with its
 * parameters, then serves that result as value wrappers, button actions or a simpler mask code.
 * readDefinition first offers the identifier to ColumnMaskTrigger, and only when that returns null
 * does the built-in chain of keyword comparisons fill type, addParam, array and rightAlign. The
 * instance methods all read that shared state, so readDefinition has to run before them.
 * setDeclarationPoint later rewrites radio labels in place once the owning table and field are
 * known, and the static helpers classify mask codes and read key/value parameter lists.
 */
package qline.config;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunDate;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.AutFunTime;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Money;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.recordedit.action.BasicButtonFieldActionParameters;
import qline.recordedit.action.ButtonFieldAction;
import qline.recordedit.action.ButtonFieldMenuAction;
import qline.win.layout.SerialPanel;

/**
 * Which of array and addParam is filled, and with what, depends on the mask kind chosen in
 * readDefinition; callers must check getMask before interpreting getArray or getAdditionalParam.
 */
public class ConfigTableFieldMASK extends ConfigTableObject
{
	// standardowe rodzaje rysowania pól na ekranie
	public static final int MASK_DATE = 10000;  // pole daty
	public static final int MASK_TIME = 10001;  // pole czasu
    public static final int MASK_BROWSER = 10002; // pole do wyszukiwania zapisu
    public static final int MASK_BROWSERBUTTON = 10004; // przycisk wywołujący jakąś funkcję
    public static final int MASK_RADIOH = 10005; // poziome przyciski radiowe
    public static final int MASK_RADIOV = 10006; // pionowe przyciski radiowe
    public static final int MASK_SDESC = 10007; // pole opcji szczególnych
    public static final int MASK_MONEY = 10008; // pole wyświetlające sumy pieniężne
    public static final int MASK_DOUBLE = 10009;// liczba
	public static final int MASK_FILE = 10010; // pole nazwy i graficznej ikony pliku
	public static final int MASK_CHECKBOX = 10011; // pole typu checkbox
	public static final int MASK_MASK = 10012; // visual string
	public static final int MASK_IMAGE = 10013; // graffiti-area type field
	public static final int MASK_TEXT = 10014; // multiple line text area
	public static final int MASK_HTML = 10015; // HTML area
	public static final int MASK_LLIST = 10016; // select list (rolled-down)
	public static final int MASK_ENUM = 10017; // enumeration
	public static final int MASK_FONT = 10018; // font
    public static final int MASK_PASSWORD = 10019; // password field

	public static final int MASK_TREE = 10020; // tree structure
	public static final int MASK_OPTBUTTONS_H = 10021; // poziome przyciski opcji działań (odwzorowują menu działań)
	public static final int MASK_OPTBUTTONS_V = 10022; // przyciski działań pionowo
	public static final int MASK_PUSHBUTTON = 10023; // standard push-button
	public static final int MASK_FASTVOC = 10024; // fast vocabulary
	public static final int MASK_EDITABLE_BROWSER = 10025;
	public static final int MASK_MULTI_RECORD_BROWSER = 10026;
    public static final int MASK_CALENDAR = 10027; // kalendarz
    public static final int MASK_LINK = 10028; // hiperłącze
    public static final int MASK_VARIANTBROWSER = 10029; // wybór i przeglądanie rekordów roznego typu

    /**
     * This code lies outside the 10000–10029 block used by the built-in kinds, so it cannot
     * collide with them.
     */
    public static final int MASK_TRIGGER = 11000; // opcje domyślnie rozpoznawane przez trigger

	/**
	 * Keywords compared against the identifier that opens the MASK clause; note that the BUTTON
	 * keyword maps to MASK_BROWSERBUTTON, and only LINK is compared without regard to case.
	 */
	public static final String STR_MASK_DATE = "DATE";
	public static final String STR_MASK_TIME = "TIME";
	public static final String STR_MASK_BROWSER = "BROWSER";
	public static final String STR_MASK_BROWSERBUTTON = "BUTTON";
    public static final String STR_MASK_RADIOH = "RADIOH";
	public static final String STR_MASK_RADIOV = "RADIOV";
	public static final String STR_MASK_SDESC = "SDESC";
	public static final String STR_MASK_MONEY = "MONEY";
	public static final String STR_MASK_DOUBLE = "DOUBLE";
	public static final String STR_MASK_FILE = "FILE";
	public static final String STR_MASK_CHECKBOX = "CHECKBOX";
	public static final String STR_MASK_MASK = "MASK";
	public static final String STR_MASK_IMAGE = "IMAGE";
	public static final String STR_MASK_TEXT = "TEXT";
	public static final String STR_MASK_HTML = "HTML";
	public static final String STR_MASK_LLIST = "LLIST";
	public static final String STR_MASK_ENUM = "ENUM";
	public static final String STR_MASK_FONT = "FONT";
	public static final String STR_MASK_PASSWORD = "PASSWORD";
	public static final String STR_MASK_TREE = "TREE";
	public static final String STR_MASK_OPTBUTTONS_H = "OPT_BUTTONS_H";
	public static final String STR_MASK_OPTBUTTONS_V = "OPT_BUTTONS_V";
	public static final String STR_MASK_PUSHBUTTON = "PUSHBUTTON";
	public static final String STR_MASK_FASTVOC = "FASTVOC";
	public static final String STR_MASK_EDITABLE_BROWSER = "EDITABLE_BROWSER";
	public static final String STR_MASK_MULTI_RECORD_BROWSER = "MULTI_RECORD_BROWSER";
	public static final String STR_MASK_CALENDAR = "CALENDAR";
	public static final String STR_MASK_LINK = "LINK";
	public static final String STR_MASK_VARIANTBROWSER = "VARIANTBROWSER";


	/**
	 * Holds one of the MASK_ codes set by the built-in chain, or whatever code ColumnMaskTrigger
	 * returned.
	 */
	private int type;
	private boolean rightAlign;
	/**
	 * Contents vary by kind: alternating label/int pairs for the enum kinds, [width, height] for
	 * TEXT and HTML, [width, height, preservexy] for IMAGE, [name, width, height] for SDESC, and
	 * alternating title/identifier pairs for FASTVOC.
	 */
	private Array array=null; // tu stałe przechowywane
	/**
	 * Holds a FinalRecord for the date, browser, calendar and button kinds, a format String for
	 * TIME, an Integer for MONEY, DOUBLE and the enum kinds, a Pair for FASTVOC and a Boolean for
	 * IMAGE.
	 */
	private Object addParam=null; // pojedynczy obiekt dodatkowy
	
	
	private String fieldId;
	/**
	 * Left null until the first setDeclarationPoint call with a non-null table id; after that it
	 * also marks the declaration as done.
	 */
	private String tabName;
	
	
	/*
	 * jeśli ColumnMaskTrigger obsłużył definicję, przejmujemy jego wynik
	 * (type, addParam, array, rightAlign)
	 */	    
	
		
	public void readDefinition(Tokenizer leks)
	{
		// The identifier is consumed before the trigger is asked, so the trigger sees the
		// tokenizer already positioned at any parameters that follow it.
		String ident=leks.testIdent();
        ColumnMaskTriggerResult res = ColumnMaskTrigger.trigger.readMaskParams(ident,leks);
		// A non-null trigger result overrides every built-in keyword, including the standard ones,
		// and its four values are copied as they are.
		if(res!=null)
		{   
		    type=res.type;
			addParam=res.addparam;
		    array=res.array;
			rightAlign=res.rightAlign;
			return;
		}
		
		// Only MONEY and DOUBLE set this back to true.
		rightAlign=false;
		if (ident.equals(STR_MASK_DATE)) // pole daty
		{
			type = MASK_DATE;
			// A DATE with no list, or with a list that has no FORMAT key, ends up with FORMAT set
			// to the application default; because the record is final, it is rebuilt through a
			// Record to add the key.
			FinalRecord rec = FinalRecord.ZERO;
			if(leks.getType()==18)
				rec=readRecordParams(leks);
			if(rec.get("FORMAT")==null)
			{
				Record r = new Record(rec);
				r.put("FORMAT",Application.app.getDefaultDateFormat());
				rec=r.makeFinal();
			}
			addParam = rec;
		}
		else if (ident.equals(STR_MASK_TIME)) // pole czasu
		{
			type = MASK_TIME;
			// Consumes the type-18 token, reads exactly one string as the time format and then
			// requires a type-19 token.
			if(leks.getType()==18)
			{
				leks.test();
				addParam=leks.testString(); // format czasu
				leks.test(19);
			}
			else
			{
				addParam="hh:mm:ss"; 			
			}
		}
        else if (ident.equals(STR_MASK_BROWSER)) // pole przeglądania zapisu
        {
			type = MASK_BROWSER;
			// Starting from the empty record means getAdditionalRecordParam returns a record,
			// never null, for this kind even when no list is given.
			addParam=FinalRecord.ZERO;
			
			if(leks.getType()==18)
				addParam = readRecordParams(leks);
			
        }
		else if(ident.equals(STR_MASK_EDITABLE_BROWSER) )
		{
			type = MASK_EDITABLE_BROWSER;
			addParam = FinalRecord.ZERO;
			if (leks.getType() == 18)
			{
				addParam = readRecordParams(leks);
			}
		}
		else if(ident.equals(STR_MASK_VARIANTBROWSER) )
		{
			type=MASK_VARIANTBROWSER;
			// Reads identifiers (token type 8) as browser ids until another token type appears,
			// then a type-11 token, then the control field identifier; the result is a final
			// record with keys ControlField and Browsers.
			Array browsers=new Array();
			leks.test(18);
			while(leks.getType()==8)
			{
				String fid=leks.testIdent();
				browsers.add(fid);
			}
			leks.test(11);
			String controlField=leks.testIdent();
			leks.test(19);
			Record rec=new Record();
			rec.put("ControlField",controlField);
			rec.put("Browsers",browsers.makeFinal());
			addParam=rec.makeFinal();
			return;
		}
		else if(ident.equals(STR_MASK_MULTI_RECORD_BROWSER))
		{
			type = MASK_MULTI_RECORD_BROWSER;
			addParam=FinalRecord.ZERO;
			if(leks.getType()==18)
			{
				addParam = readRecordParams(leks);
			}
		}
		else if (ident.equals(STR_MASK_CALENDAR))
		{
			type = MASK_CALENDAR;
			addParam=FinalRecord.ZERO;
			if(leks.getType()==18)
			{
				addParam = readRecordParams(leks);
			}
		}
		else if (ident.equals(STR_MASK_FILE)) // pole nazwy pliku
		{
			type = MASK_FILE;
			// The array stays empty when no list follows, or holds exactly one parameter record.
			array=new Array();
			if(leks.getType()==18)
			{
                array.add(readRecordParams(leks));
            }
		}
		else if (ident.equals(STR_MASK_TREE)) // pole drzewka
		{
			type = MASK_TREE;
			array=new Array();
			if (leks.getType()==18)
			{
				// The first token after the opener is taken as text; if it is PATH, a type-4 token
				// and an identifier follow and are stored as the record {PATH: identifier}, and
				// otherwise the text itself is stored. Any string tokens after that are appended.
				leks.test(18);
				String s=leks.test().toString();
				boolean test=false;
				if (s.equals("PATH"))
				{
					Record r = new Record();
					leks.test(4);
					r.put("PATH",leks.testIdent());
					array.add(r);
					test=true;
				}
				if (!test) array.add(s);
				while(leks.getType()==7)
				{
					array.add(leks.testString());
				}
				leks.test(19);
			}
		}
		else if (ident.equals(STR_MASK_BROWSERBUTTON)) // przycisk (np. otwierający przeglądarkę)
		{
			type = MASK_BROWSERBUTTON;
			// With no parameter list, addParam stays null for a button; createButtonFieldAction
			// reads addParam as a record.
			FinalRecord rec = null;
			if(leks.getType()==18)
			{
				rec=readRecordParams(leks);
			}
			addParam=rec;
		}
        else if(ident.equals(STR_MASK_RADIOH) || ident.equals(STR_MASK_RADIOV) ||
                    ident.equals(STR_MASK_LLIST) || ident.equals(STR_MASK_ENUM) ||
                    ident.equals(STR_MASK_OPTBUTTONS_H) || ident.equals(STR_MASK_OPTBUTTONS_V))
        {
			// Horizontal orientation is the default; only RADIOV and OPT_BUTTONS_V switch it to
			// vertical, so LLIST and ENUM also carry HORIZ.
			addParam=new Integer(SerialPanel.HORIZ);
        	if(ident.equals(STR_MASK_RADIOH))
				type=MASK_RADIOH;
			else if(ident.equals(STR_MASK_RADIOV))
			{
				type=MASK_RADIOV;
				addParam=new Integer(SerialPanel.VERT);
			}
			else if (ident.equals(STR_MASK_ENUM))
				type=MASK_ENUM;
			else if (ident.equals(STR_MASK_LLIST))
				type=MASK_LLIST;
			else if (ident.equals(STR_MASK_OPTBUTTONS_H))
				type=MASK_OPTBUTTONS_H;
			else if (ident.equals(STR_MASK_OPTBUTTONS_V))
			{
				type=MASK_OPTBUTTONS_V;
				addParam=new Integer(SerialPanel.VERT);
			}

        	array=new Array();
			leks.test(18);
			// Values count up from the last value given, so labels "A", "B" = 5, "C" yield A→0,
			// B→5, C→6, and "X" = -2, "Y" yield X→-2, Y→-1.
			int val = 0;
			// pary: etykieta, wartość
			while(leks.getType()==7)
			{
				array.add(leks.testString());
				if(leks.getType()==4) // jawnie podana wartość, opcjonalnie ujemna
				{
					leks.test();
					// A type-14 token before the number negates it.
					if(leks.getType()==14)
					{
						leks.test();
						val = leks.testInt()*(-1);
					}
					else
						val=leks.testInt();
				}

				array.add(val);
				val++;
			}
			leks.test(19);
        }
		else if(ident.equals(STR_MASK_PUSHBUTTON)) // standard button
			type = MASK_PUSHBUTTON;
		else if(ident.equals(STR_MASK_FASTVOC)) // fast vocabulary
		{
			type = MASK_FASTVOC;
			// The only modifier accepted here is HIDE_BUTTONS; after it comes the identifier to
			// search inside, stored in the Pair together with the hide flag.
			boolean hide_buttons=false;
			if(leks.getType() ==8)
				{
					leks.testIdent("HIDE_BUTTONS");
					hide_buttons=true;
				}
			leks.test(18); // nazwa do wyszukiwania wewnątrz
			addParam = new Pair(new String(leks.testIdent()),new Boolean(hide_buttons));
			array=new Array();
			// Each entry is a string column title, a type-4 token and an identifier, repeated
			// until a type-19 token ends the list.
			while(leks.getType()!=19) // pary: tytuł kolumny - identyfikator
			{
				array.add(leks.testString());
				leks.test(4);
				array.add(leks.testIdent());
			}
			leks.test(19);
		}
        else if (ident.equals(STR_MASK_MONEY)) // pole kwot pieniężnych
        {
			type = MASK_MONEY;
			rightAlign=true;
			if(leks.getType()==18)
			{
				leks.test();
				// A MONEY field with no list uses Money.DEF_DECIMAL_PLACES; getAutFunObject later
				// passes this count into AutFunMoney.
				addParam=new Integer(leks.testInt()); // format liczby - ilość miejsc po przecinku
				leks.test(19);
			}
			else
			{
				addParam = new Integer(Money.DEF_DECIMAL_PLACES);
			}
        }
		else if (ident.equals(STR_MASK_DOUBLE)) // pole liczb
		{
			// The decimal count is stored for DOUBLE too, but getAutFunObject does not use it for
			// this kind.
			type = MASK_DOUBLE;
			rightAlign=true;
			if(leks.getType()==18)
			{
				leks.test();
				addParam=new Integer(leks.testInt()); // format liczby - ilość miejsc po przecinku
				leks.test(19);
			}
			else
			{
				addParam = new Integer(Money.DEF_DECIMAL_PLACES);
			}
		}
        else if (ident.equals(STR_MASK_SDESC)) // pole opcji szczególnych
        {
        	type = MASK_SDESC;
        	// The array is always [name or "", width, height].
        	array=new Array();

        	if(leks.getType()==8)
        		array.add(leks.testIdent());
        	else
        		array.add(""); // nie podano nazwy

        	leks.test(18);
        	array.add(leks.testInt()); // szerokość pola na ekranie
        	array.add(leks.testInt()); // wysokość pola na ekranie

        	leks.test(19);
        }
        else if (ident.equals(STR_MASK_CHECKBOX)) // pole checkboxa
        {
			type = MASK_CHECKBOX;
        }
		else if (ident.equals(STR_MASK_MASK)) // visual string
		{
			type = MASK_MASK;
			leks.test(18);
			array=new Array();
			array.add(leks.testString());
			// One mask string is required, and a second string is optional.
			if(leks.getType()==7)
				array.add(leks.testString());
			leks.test(19);
		}
		else if (ident.equals(STR_MASK_IMAGE)) // graffiti pad
		{
			type = MASK_IMAGE;
			array=new Array();
			addParam=Boolean.FALSE; // resizable
			// An identifier of RESIZABLE makes addParam true and one of PRESERVEXY sets
			// preservexy; any other identifier leaves both false.
			boolean preservexy=false;
			if(leks.getType()==8)
			{
				String l=leks.testIdent();
				addParam=new Boolean(l.equals("RESIZABLE"));
				preservexy=l.equals("PRESERVEXY"); // preserve line corners on resize
			}
			
			leks.test(18);
			array.add(leks.testInt());
			array.add(leks.testInt()); // width*height fixed
			array.add(new Boolean(preservexy));
			leks.test(19);
		}
		else if (ident.equals(STR_MASK_TEXT)) // text pane
		{
			type = MASK_TEXT;
			array=new Array();
			leks.test(18);
			array.add(leks.testInt());
			array.add(leks.testInt()); // width*height
			leks.test(19);
		}
		else if (ident.equals(STR_MASK_HTML)) // HTML pane
		{
			type = MASK_HTML;
			array=new Array();
			leks.test(18);
			array.add(leks.testInt());
			array.add(leks.testInt()); // width*height
			leks.test(19);
		}
		else if (ident.equals(STR_MASK_FONT)) // Font name select control
		{
			type = MASK_FONT;
		}
		else if (ident.equals(STR_MASK_PASSWORD)) // password field
		{
			type = MASK_PASSWORD;
		}
		else if(ident.equalsIgnoreCase(STR_MASK_LINK))
		{
			type=MASK_LINK;
		}
        else
           	leks.syntaxError("Unknown field MASK: \""+ident+"\"");
	}
	
	
	
	public int getMask()
	{
		return type;
	}
	
	public boolean getRightAlign()
	{
		return rightAlign;
	}
	
	public ReadOnlyArray getArray()
	{
		return array;
	}
	
	public Object getAdditionalParam()
	{
		return addParam;
	}
	
	/**
	 * Valid only for kinds that store a FinalRecord in addParam; for a kind such as TIME or MONEY,
	 * the cast throws ClassCastException.
	 */
	public FinalRecord getAdditionalRecordParam()
	{
		return (FinalRecord)addParam;
	}
	
	/**
	 * jako wynik może zwracać jeszcze null
	 */
	public AutFunObject getAutFunObject(Object paramValue,boolean nullconvert) // nullconvert=false oznacza zachowanie wartości null
	{
		// A null value with nullconvert false gives AUTFUN_NULL for every kind. With nullconvert
		// true it gives a zero or empty value of the kind; for example, MONEY with 2 decimal
		// places gives AutFunMoney(0.0, 2).
		boolean setZero=paramValue==null && nullconvert;
		if(paramValue==null && !nullconvert)
			return AutFunNull.AUTFUN_NULL;
		// Only DATE, TIME, RADIOH, SDESC, MONEY and DOUBLE are mapped; any other kind returns null
		// even for a non-null value. A non-null value must be a Number, or a String for SDESC.
		switch(type)
		{
		case MASK_DATE:
			if(setZero)
				return new AutFunDate(0L);
			else
				return new AutFunDate((Number)paramValue);
		case MASK_TIME:
			if(setZero)
				return new AutFunTime(0L);
			else
				return new AutFunTime((Number)paramValue);
		case MASK_RADIOH:
			if(setZero)
				return new AutFunLong(0);
			else
				return new AutFunLong((Number)paramValue);
        case MASK_SDESC:
            if(setZero)
                return new AutFunString("");
            else
				{
					return new AutFunString((String)paramValue);
				}
		case MASK_MONEY:
			if(setZero)
                return new AutFunMoney(0.0,((Number)addParam).intValue());
            else
                return new AutFunMoney(((Number)paramValue).doubleValue(),((Number)addParam).intValue());
		case MASK_DOUBLE:
			if(setZero)
				return new AutFunDouble(0.0);
			else
				return new AutFunDouble((Number)paramValue);
		default:
			return null;
		}
	}


	public void setDeclarationPoint(String module, String tabId, String fieldId)
	{
		// Later calls are ignored, so labels are translated at most once, but only after a call
		// that supplies a non-null tabId.
		if(tabName!=null)
			return;
		tabName=tabId;
		this.fieldId=fieldId;
		if(type!=MASK_RADIOH && type!=MASK_RADIOV)
			return;
		// Only the even slots, which hold labels, are translated; for ["Yes", 1, "No", 0] the
		// entries at indices 0 and 2 change and the values stay as they are.
		for(int i=0;i<array.getSize();i+=2)
				array.put(i,Application.app.translateConfig(module,tabName,fieldId,"ENUM",array.getString(i)));
	}


	public ButtonFieldAction createButtonFieldAction()
	{
		ButtonFieldAction bfa=null;
		// addParam must hold a record here. A MENUACTION string takes precedence over ACTION and
		// is parsed again as an ACTION definition through a fresh BasicTokenizer.
		String menuActionDef=((ReadOnlyRecord)addParam).getString("MENUACTION");
		if(menuActionDef!=null)
		{
			ConfigTableFieldACTION ctfa=new ConfigTableFieldACTION();
			ctfa.readDefinition(new BasicTokenizer(menuActionDef));
			bfa=new ButtonFieldMenuAction(ctfa);
		}
		else
		{
			String actionName=((ReadOnlyRecord)addParam).getString("ACTION");
			String methodName=((ReadOnlyRecord)addParam).getString("METHOD");
			if(actionName==null)
				Basic.error("Button action needed");
			else
			{
				Class cl=null;
				try
				{
					cl=Class.forName(actionName);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Basic.error("Unknown button action "+actionName+":"+e);
				}
				// Without METHOD, the named class is itself the action and is built with its
				// no-argument constructor. With METHOD, it is built as a parameters object and
				// wrapped together with the method name.
				if(methodName==null)
				{
					try
					{
						bfa = (ButtonFieldAction)cl.newInstance();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Basic.error("Creation Error: "+actionName+":"+e);
					}
				}
				else
				{
					try
					{
						BasicButtonFieldActionParameters params=(BasicButtonFieldActionParameters)cl.newInstance();
						bfa=new WrappedButtonFieldAction(params,methodName);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Basic.error("Creation Error: "+actionName+":"+e);
					}
				}
			}
		}


		return bfa;
	}

	public boolean isEnumField()
	{
		return isEnumField(type);
	}

	public static boolean isEnumField(int mask)
	{
		// Exactly the six kinds that readDefinition parses as label/value pairs count as enum
		// fields.
		if(!(mask==MASK_RADIOH || mask==MASK_RADIOV || mask==MASK_LLIST || mask==MASK_ENUM ||
			 mask==MASK_OPTBUTTONS_H || mask==MASK_OPTBUTTONS_V))
			return false;
		return true;
	}


	// (klucz = wartość ...)
	public static FinalRecord readRecordParams(Tokenizer leks)
	{
		// Consumes a type-18 token, then repeats identifier, type-4 token and a value token of
		// type 7, 8, 6 or 5, stored as the object test() returns. It stops when a type-19 token
		// appears and consumes that token too.
		Record par=new Record();
		leks.test(18);
		while(leks.getType()!=19)
		{
			String ident=leks.testIdent();
			leks.test(4);
			if(leks.getType()==7 ||  leks.getType()==8 ||  leks.getType()==6  || leks.getType()==5)
				par.put(ident,leks.test());
			else
			 	leks.syntaxError("Record element expected!");
		}
		leks.test();
		return par.makeFinal();
	}
	
	public static int convertToSimpleMask(int mask)
	{
		// The listed rich kinds map to -1, the six enum kinds collapse to MASK_LLIST (MASK_RADIOV
		// becomes 10016), and every other code is returned as it is.
		switch (mask)
		{
			case MASK_BROWSER:
			case MASK_BROWSERBUTTON:
			case MASK_SDESC:
			case MASK_FILE:
			case MASK_IMAGE:
			case MASK_TEXT:
			case MASK_HTML:
			case MASK_FONT:
			case MASK_PASSWORD:
			case MASK_FASTVOC:
			case MASK_EDITABLE_BROWSER:
			case MASK_MULTI_RECORD_BROWSER:
				return -1;
			default:
				if (isEnumField(mask))
					return MASK_LLIST;
		}
		return mask;
	}

	/**
	 * Binds an action object and a method name into a MethodProc, so the method can be passed
	 * around as a Runnable.
	 */
	private class ButtonActionWrapper implements Runnable
	{
		MethodProc mp;
		public ButtonActionWrapper(ButtonFieldAction bfa,String methodName)
		{
			mp=new MethodProc(bfa,methodName);
		}

		public void run()
		{
			mp.run();
		}
	}
}
