/*
 * Holds the shared state and behaviour of elements placed on a drawing desktop. Each element is
 * built from a record into Param fields, and the style bit mask decides which groups of Params
 * exist, which ones toRecord writes back and which ones the other methods touch. Params carry
 * change procs named by method, so editing a position, size, fill source or orientation runs the
 * matching underscore method, which corrects the value and asks the desktop engine to repaint.
 * Container elements keep their kids in the elements Param; fill, unfill, print begin and end,
 * engine attachment and link translation all recurse through this tree, and fill picks each
 * element's record by a number derived from the father chain.
 */
package qline.qdraw.elements;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.print.WinGraphics;
import qline.qdraw.Qdraw;
import qline.qdraw.desktop.DesktopEngine;
import qline.qwindows.engine.Window;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.win.Win;

/**
 * Subclasses pass their style bits and element type name to the constructor, which builds all
 * Params at once. They must supply getDescription and may override the empty or null-returning
 * hooks such as fillFieldsArray, getEditWindow and paint.
 */
public abstract class DesktopElement
{
	/**
	 * Bit mask of STYLE_ values read by every hasStyle check. Params of a style are only created
	 * by build, so the bits must be in place before build runs.
	 */
	public int style;

	// style constants
	public static final int STYLE_ALL					= 0x00000000;
	/**
	 * STYLE_ALL is zero, so hasStyle(STYLE_ALL) is always false; it only appears as the style of
	 * the always-present entries in getParams. The remaining flags are distinct single bits and
	 * are combined with bitwise or.
	 */
	public static final int STYLE_MOVABLE				= 0x00000002;
	public static final int STYLE_RESIZABLE				= 0x00000004;
	public static final int STYLE_FILLABLE				= 0x00000008;
	public static final int STYLE_ORDERED				= 0x00000010;
	public static final int STYLE_NAMEABLE				= 0x00000020;
	public static final int STYLE_USES_FONT				= 0x00000040;
	public static final int STYLE_USES_COLOR			= 0x00000080;
	public static final int STYLE_CONTAINER				= 0x00000100;
	public static final int STYLE_SIMPLE_FILL			= 0x00000200;
	public static final int STYLE_EDITABLE				= 0x00000400;
	public static final int STYLE_USES_BACKGROUND		= 0x00000800;
	public static final int STYLE_USES_FRAME			= 0x00001000;
	public static final int STYLE_PRINTABLE				= 0x00002000;
	public static final int STYLE_BANK_INSERTABLE		= 0x00004000;
	public static final int STYLE_USES_ORIENTATION		= 0x00008000;
	public static final int STYLE_DATA_FROM_FILE		= 0x00010000;
	
	// constants for record fields
	public static final String FIELD_ELEMENT_TYPE = "elementType";
	/**
	 * Record keys used by build, toRecord and getParams; renaming one stops records stored under
	 * the old key from loading that value.
	 */
	public static final String FIELD_POS_X = "xpos";
	public static final String FIELD_POS_Y = "ypos";
	public static final String FIELD_WIDTH = "width";
	public static final String FIELD_HEIGHT = "height";
	public static final String FIELD_NUMBER = "nr";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_COLOR = "color";
	public static final String FIELD_FONT = "font";
	public static final String FIELD_FONT_NAME = "fontName";
	public static final String FIELD_FONT_SIZE = "fontSize";
	public static final String FIELD_FONT_STYLE = "fontStyle";
	public static final String FIELD_DBASE_FIELD = "dbaseField";
	public static final String FIELD_CONTAINS = "contains";
	public static final String FIELD_COUNT_STYLE = "kidsCounting";
	public static final String FIELD_SIMPLE_FILL_TYPE = "simpleFillType";
	public static final String FIELD_SIMPLE_FILL_SOURCE_STATIC = "simpleFillSrcSt";
	public static final String FIELD_SIMPLE_FILL_SOURCE_DBASE = "simpleFillSrcDb";
	public static final String FIELD_SIMPLE_FILL_SOURCE_SYSPAR = "simpleFillSrcSys";
	public static final String FIELD_BACKGROUND_COLOR = "bgroundColor";
	public static final String FIELD_BACKGROUND_USED = "usesBackground";
	public static final String FIELD_FRAME_COLOR = "frameColor";
	public static final String FIELD_FRAME_USED = "usesFrame";
	public static final String FIELD_FRAME_THICKNESS = "frameThickness";
	public static final String FIELD_RESIZE_METHOD  = "resizeMethod";
	public static final String FIELD_ORIENTATION = "orientation";
	public static final String FIELD_PAGE_ORIENTATION = "pageOrientation";
	public static final String FIELD_PAGE_RESIZING_TYPE = "pageResizing";
	public static final String FIELD_PAGE_OFFSET_DETERMINATION = "ofsDetermination";
	public static final String FIELD_PAGE_X_OFFSET = "pageXofs";
	public static final String FIELD_PAGE_Y_OFFSET = "pageYofs";

	/**
	 * Type name given by the subclass; toRecord stores it under FIELD_ELEMENT_TYPE and paint logs
	 * it while printing.
	 */
	private String elementName;

	// parameters - position on the desktop and scaling
	public Param scaleRatio;
	/**
	 * When a father exists, x and y are read as fractions of its width and height, while width and
	 * height themselves are absolute; scaleRatio turns sizes into screen pixels.
	 */
	public Param x;
	public Param y;

	// parameters - size on the desktop
	public Param width;
	public Param height;

	// parameters used by single elements
	public Param name;
	/**
	 * Position among ordered siblings, assigned by the father's _renumerateKids; getMyRecordNumber
	 * adds it to the father's record number.
	 */
	public Param number;
	public Param color;
	public Param font;

	// parameters - list of elements
	public Param elements;

	// resize method used by container elements ...
	public Param resizeMethod;
	/**
	 * _sizeChange compares resizeMethod against these; with any other value, kids are only touched
	 * while the father itself is resizing.
	 */
	public static final int RESIZE_SCALING = 1;
	public static final int RESIZE_EXPANDING = 2;
	// RESIZE_SCALING scales the kids, RESIZE_EXPANDING keeps their size and moves them

	// parameters to number items ...
	public Param countStyle;
	/**
	 * With INCREMENT_NUMBER ordered kids get 1, 2, 3 and so on; with INHERITED_NUMBER every
	 * ordered kid gets 1, so each of them reads the father's own record.
	 */
	public static final int COUNT_STYLE_INCREMENT_NUMBER = 1;
	public static final int COUNT_STYLE_INHERITED_NUMBER = 2;
	
	// parameters used in the simple fill type ...
	public Param simpleFillSourceStatic;
	public Param simpleFillSourceDbase;
	public Param simpleFillSourceSysPar;
	public Param simpleFillType;
	/**
	 * Chosen by simpleFillType: DBASE and SYSPAR read a named field from the element's record
	 * during fill, STATIC copies simpleFillSourceStatic.
	 */
	public static final int SIMPLE_FILL_DBASE = 1;
	public static final int SIMPLE_FILL_SYSPAR = 2;
	public static final int SIMPLE_FILL_STATIC = 3;
	
	// parameters used to provide background color
	public Param backgroundUsed;
	public Param backgroundColor;
	
	// parameters used to provide frame
	public Param frameUsed;
	/**
	 * frameUsed works like backgroundUsed; thickness is in element units and is multiplied by
	 * scaleRatio when drawn.
	 */
	public Param frameColor;
	public Param frameThickness;
	
	// parameters used for orientation
	public Param orientation;
	/**
	 * NORMAL and UPSIDE_DOWN form one group; a change between this group and any other value swaps
	 * width and height in _orientationChange.
	 */
	public static final int ORIENTATION_NORMAL = 1;
	public static final int ORIENTATION_RIGHT = 2;
	public static final int ORIENTATION_LEFT = 3;
	public static final int ORIENTATION_UPSIDE_DOWN = 4;
	public static final int ORIENTATION_TOP = 5;
	public static final int ORIENTATION_BOTTOM = 6;
	
	// parameters used for printing
	public Param pageOrientation;					// indicating portrait or landscape
	/**
	 * Page settings only exist with STYLE_PRINTABLE; build defaults them to portrait, preserve
	 * size, automatic offset and zero offsets.
	 */
	public static final int PAGE_ORIENTATION_PORTRAIT = 1;
	public static final int PAGE_ORIENTATION_LANDSCAPE = 2;
	public Param pageResizingType; 				// indicating resizing type
	public static final int PAGE_RESIZE_TO_FIT = 1;
	public static final int PAGE_PRESERVE_SIZE = 2;
	public Param pageOffsetDetermination; 	// indicating offset type
	public static final int PAGE_OFFSET_AUTOMATIC = 1;
	public static final int PAGE_OFFSET_USER_DEFINED = 2;
	public Param pageXoffset;
	public Param pageYoffset;
	
	// reference to desktop engine is needed
	protected DesktopEngine engine;

	// flags - flag indicating that the element has beed filled and is ready for paint
	protected boolean filled;
	/**
	 * Screen size in pixels, width and height times scaleRatio truncated, recomputed at the end of
	 * every full _sizeChange and used by drawFrame and drawBackground.
	 */
	protected int grwidth, grheight;
	/**
	 * Text the element shows: the static source, or the record value set by fill; _fillTypeChange
	 * clears it to null for DBASE and SYSPAR until the next fill.
	 */
	protected Param simpleFillout;

	// reference the father (if there is any)
	private DesktopElement father;
	/**
	 * True between printBegin and printEnd.
	 */
	protected boolean printing;
	/**
	 * Set while this container rescales its kids, so each kid's own _sizeChange, seeing its father
	 * resizing, scales its kids too and skips the expanding minimum-size check.
	 */
	public boolean isResizing = false;

	// previous position, size and orientation
	protected double oldx,oldy;
	/**
	 * Last painted position and size; the repaint helpers redraw this old rectangle and only then
	 * replace it with the current values.
	 */
	protected double oldwidth,oldheight;
	/**
	 * Starts at 1, the value of ORIENTATION_NORMAL, and keeps the previous orientation for
	 * _orientationChange.
	 */
	protected double oldOrientation = 1.0;

	//--------------------------------------------------------------------------------
	// internals
	//--------------------------------------------------------------------------------
	protected void fillFieldsArray(Array a)
	{
	}
	
	/**
	 * Default mask list accepting any file name; subclasses can return narrower masks.
	 */
	protected Array getFilenameMasks()
	{
		Array a = new Array();
		a.add("*.*");
		return a;
	}
	
	/**
	 * Puts record data into this element and its kids. r holds one record per record number,
	 * indexed from zero, so record number n reads entry n-1. If r is shorter than this element's
	 * own record number, the element is marked unfilled and its kids are not visited.
	 */
	public void fill(Array r)
	{
		if (r.getSize() < getMyRecordNumber())
		{
			getMyRecordNumber();			
			filled = false;
			return;
		}
		
		// Kids are filled first with the same record array; each picks its own record by its own
		// record number.
		if (hasStyle(STYLE_CONTAINER))
		{
			for (int i=0; i<elements.getArray().getSize(); i++)
			{
				((DesktopElement)elements.getArray().get(i)).fill(r);
			}
		}
		
		if (hasStyle(STYLE_SIMPLE_FILL))
		{
			if (simpleFillType.getInt()==SIMPLE_FILL_DBASE)
			{
				// Example: record number 3 reads entry 2 of r and takes the column named by
				// simpleFillSourceDbase.
				FinalRecord rr = r.getFinalRecord(getMyRecordNumber()-1);
				simpleFillout.set( rr.getString(simpleFillSourceDbase.getString()) );
			} 
			else if (simpleFillType.getInt()==SIMPLE_FILL_SYSPAR)
			{
				FinalRecord rr = r.getFinalRecord(getMyRecordNumber()-1);
				simpleFillout.set( rr.getString(simpleFillSourceSysPar.getString()) );
			} 
			else if (simpleFillType.getInt()==SIMPLE_FILL_STATIC)
			{
				// Static text needs no record.
				simpleFillout.set(simpleFillSourceStatic.getString());
			}
		}
		
		// Set even without simple fill, so any element reached with enough records counts as
		// filled.
		filled = true;
	}
	
	/**
	 * Returns the 1-based record number. The root uses 1, an unordered element inherits its
	 * father's number, and an ordered one adds its own number minus one. Example: a father at
	 * record 3 with an ordered kid numbered 2 gives 3+2-1 = 4; a kid still numbered 0, the build
	 * default, gives 2.
	 */
	protected int getMyRecordNumber()
	{
		if (father==null) return 1;
		if (hasStyle(STYLE_ORDERED))
		{
			return number.getInt() + father.getMyRecordNumber() - 1;
		}
		return father.getMyRecordNumber();
	}
	
	/**
	 * Highest record number used anywhere in this subtree, which is the minimum size of the array
	 * passed to fill for every element to be filled.
	 */
	public int getNumberOfRecordsNeeded()
	{
		int max = getMyRecordNumber();
		if (hasStyle(STYLE_CONTAINER))
		{
			for (int i=0; i<elements.getArray().getSize(); i++)
			{
				int cm = ((DesktopElement)elements.getArray().get(i)).getNumberOfRecordsNeeded();
				if (cm>max) max = cm;
			}
			return max;
		}		
		return max;
	}
	
	/**
	 * Clears the filled flag on the whole subtree.
	 */
	public void unfill()
	{
		if (hasStyle(STYLE_CONTAINER))
		{
			for (int i=0; i<elements.getArray().getSize(); i++)
			{
				((DesktopElement)elements.getArray().get(i)).unfill();
			}
		}		
		filled = false;
	}
	
	/**
	 * Lists the record field names this subtree reads. Kid lists are merged without duplicates,
	 * but only from kids with STYLE_FILLABLE; this element's own DBASE or SYSPAR source is
	 * appended after them, followed by whatever the fillFieldsArray hook adds.
	 */
	public Array getFieldsArray()
	{
		Array a = new Array();
		
		if (hasStyle(STYLE_CONTAINER))
		{
			for (int i=0; i<elements.getArray().getSize(); i++)
			{
				DesktopElement d = (DesktopElement)elements.getArray().get(i);
				
				if (d.hasStyle(STYLE_FILLABLE))
				{
					Array n = d.getFieldsArray();
					for (int q=0; q<n.getSize(); q++)
					{
						// find returns -1 when the name is not yet in the list.
						if (a.find(n.getString(q))==-1)
						{
							a.add(n.getString(q));						
						}
					}
				}
			}
		}		
		
		if (hasStyle(STYLE_SIMPLE_FILL))
		{
			if (simpleFillType.getInt()==SIMPLE_FILL_DBASE || simpleFillType.getInt()==SIMPLE_FILL_SYSPAR)
			{
				// STATIC sources are text, not field names, so they are not listed.
				a.add(getFillSourceDefinition().toString());
			}
		}
		
		fillFieldsArray(a);
		
		return a;
	}
	
	/**
	 * Marks the whole subtree as printing so paint logs element names to WinGraphics; printEnd
	 * must follow to clear the flag again.
	 */
	public void printBegin()
	{
		if (hasStyle(STYLE_CONTAINER))
		{
			for (int i=0; i<elements.getArray().getSize(); i++)
			{
				((DesktopElement)elements.getArray().get(i)).printBegin();
			}
		}
		
		printing = true;
	}
	
	public void printEnd()
	{
		if (hasStyle(STYLE_CONTAINER))
		{
			for (int i=0; i<elements.getArray().getSize(); i++)
			{
				((DesktopElement)elements.getArray().get(i)).printEnd();
			}
		}
		
		printing = false;
	}

	/**
	 * Base painting draws nothing; it only logs the element name while printing on WinGraphics.
	 */
	public void paint(Graphics g)
	{
		if (printing && g instanceof WinGraphics)
		{
			((WinGraphics)g).log(getElementName());
		}
	}
	
	/**
	 * No edit window by default; the two-argument version returns null as well.
	 */
	public Window getEditWindow()
	{
		return null;
	}
	
	public Window getEditWindow(String sTitle, String sButtonTitle)
	{
		return null;
	}
	
	/**
	 * Used by build and getParams as the container's resize method when the record holds none.
	 */
	protected int getDefaultResizeMethod()
	{
		return RESIZE_SCALING;
	}

	//--------------------------------------------------------------------------------
	// construction
	//--------------------------------------------------------------------------------
	protected DesktopElement(ReadOnlyRecord r, int style, String elementName)
	{
		// Style and name must be set before build, because build reads the style bits to decide
		// which Params to create.
		this.style=style;
		this.elementName = elementName;
		build(r);
	}

	/**
	 * Called first by build to drop the Params left from a previous build.
	 */
	protected void clearParams()
	{
		scaleRatio = null;
		x = null;
		y = null;
		width = null;
		height = null;

		name = null;
		number = null;
		color = null;
		font = null;
		elements = null;
		countStyle = null;
		simpleFillSourceStatic = null;
		simpleFillSourceDbase  = null;
		simpleFillSourceSysPar = null;
		Param simpleFillType = null;
		backgroundUsed = null;
		backgroundColor = null;
		frameUsed = null;
		frameColor = null;
		frameThickness = null;
		orientation = null;
		
		pageOrientation = null;
		pageResizingType = null;
		pageOffsetDetermination = null;
		pageXoffset = null;
		pageYoffset = null;
	}
	
	/**
	 * Creates every Param from record r, filling missing fields with defaults, and registers the
	 * change procs. It can be called again to reload an element. The old position and size are
	 * taken after all Params exist, so the closing _sizeChange sees no size change unless it
	 * clamps to the father; it then skips kid rescaling and only computes grwidth and grheight and
	 * requests a repaint.
	 */
	public void build(ReadOnlyRecord r)
	{
		clearParams();

		// Position Params get _posChange, which clamps them to the father and repaints.
		x = new Param (new Double(r.getDouble(FIELD_POS_X)));
		x.addChangeProc(new MethodProc(this,"_posChange"));
		y = new Param(new Double(r.getDouble(FIELD_POS_Y)));
		y.addChangeProc(new MethodProc(this,"_posChange"));
		
		// scaleRatio is not read from r and always starts at 1.
		scaleRatio = new Param(new Double(1.0));
		scaleRatio.addChangeProc(new MethodProc(this,"_scaleChange"));

		if (hasStyle(STYLE_ORDERED))
		{
			// A missing number defaults to 0; the father's _renumerateKids overwrites it.
			number = new Param(new Integer(r.getInt(FIELD_NUMBER,0)));
			number.addChangeProc(new MethodProc(this,"needPaint"));
		}
		if (hasStyle(STYLE_NAMEABLE))
		{
			name = new Param(new String(r.getString(FIELD_NAME,"")));
		}

		width = new Param(new Double(r.getDouble(FIELD_WIDTH)));
		width.addChangeProc(new MethodProc(this,"_sizeChange"));
		height = new Param(new Double(r.getDouble(FIELD_HEIGHT)));
		height.addChangeProc(new MethodProc(this,"_sizeChange"));
		if (hasStyle(STYLE_USES_COLOR))
		{
			// Colors are stored as one int (see intToColor); the default is Qdraw's current
			// default color encoded the same way.
			Color defaultColor = ((Color)Qdraw.defaultColor.get());
			color = new Param(intToColor(r.getInt(FIELD_COLOR,colorToInt(defaultColor))));
			color.addChangeProc(new MethodProc(this,"needPaint"));
		}
		if (hasStyle(STYLE_USES_FONT))
		{
			Font defaultFont = ((Font)Qdraw.defaultFont.get());
			String fontName = r.getString(FIELD_FONT_NAME,defaultFont.getName());
			int fontStyle = r.getInt(FIELD_FONT_STYLE, defaultFont.getStyle());
			int fontSize = r.getInt(FIELD_FONT_SIZE, defaultFont.getSize());
			// map old font names onto the current ones
			if (fontName.equals("Helvetica")) fontName = Win.SANS_SERIF_FONT;
			if (fontName.equals("Courier")) fontName = Win.MONOSPACED_FONT;
			if (fontName.equals("TimesRoman")) fontName = Win.SERIF_FONT;
			font = new Param(new Font(fontName,fontStyle,fontSize));
			font.addChangeProc(new MethodProc(this,"needPaint"));
		}
		if (hasStyle(STYLE_CONTAINER))
		{
			// Kids are loaded before _elementsChange is registered, then _elementsChange runs once
			// by hand to set their father and numbers.
			Array e = new Array();
			elements = new Param(e);
			loadContainerKids(r);
			elements.addChangeProc(new MethodProc(this,"_elementsChange"));
			
			// Containers without a stored method take getDefaultResizeMethod, RESIZE_SCALING
			// unless a subclass overrides it.
			resizeMethod = new Param(new Integer(r.getInt(FIELD_RESIZE_METHOD,getDefaultResizeMethod())));
			
			countStyle= new Param(new Integer(r.getInt(FIELD_COUNT_STYLE,COUNT_STYLE_INCREMENT_NUMBER)));
			countStyle.addChangeProc(new MethodProc(this,"_countStyleChange"));

			_elementsChange();
		}
		if (hasStyle(STYLE_SIMPLE_FILL))
		{
			// set default
			simpleFillType = new Param(new Integer(SIMPLE_FILL_STATIC));

			// define static fill value - default is empty string
			simpleFillSourceStatic = new Param(r.getString(FIELD_SIMPLE_FILL_SOURCE_STATIC,""));
			simpleFillSourceStatic.addChangeProc(new MethodProc(this,"_fillSourceStaticChange"));

			// define dbase fill source - default is the first table field
			Array sourceFields = new Array(Qdraw.getTabDef().getAllTableFields());
			// The first table field is the default; a stored value replaces the whole Param before
			// its change proc is added.
			simpleFillSourceDbase = new Param(sourceFields.getString(0));
			if (r.getFields().find(FIELD_SIMPLE_FILL_SOURCE_DBASE)!=-1)
			{
				simpleFillSourceDbase = new Param(r.getString(FIELD_SIMPLE_FILL_SOURCE_DBASE));
			}
			simpleFillSourceDbase.addChangeProc(new MethodProc(this,"_fillSourceDbaseChange"));
			
			// The SysPar source defaults to the empty string.
			simpleFillSourceSysPar = new Param("");
			if (r.getFields().find(FIELD_SIMPLE_FILL_SOURCE_SYSPAR)!=-1)
			{
				simpleFillSourceSysPar = new Param(r.getString(FIELD_SIMPLE_FILL_SOURCE_SYSPAR));
			}
			simpleFillSourceSysPar.addChangeProc(new MethodProc(this,"_fillSourceSysParChange"));

			// A stored type replaces the STATIC default by a new Param before the change proc is
			// attached, so loading does not run _fillTypeChange.
			if (r.getFields().find(FIELD_SIMPLE_FILL_TYPE)!=-1)
			{
				simpleFillType = new Param(new Integer(r.getInt(FIELD_SIMPLE_FILL_TYPE)));
			}
			simpleFillType.addChangeProc(new MethodProc(this,"_fillTypeChange"));
			
			// simpleFillout starts empty for DBASE and SYSPAR and is only given text for STATIC;
			// fill supplies the record values.
			simpleFillout = new Param();
			if (simpleFillType.getInt()==SIMPLE_FILL_STATIC)
			{
				simpleFillout.set( simpleFillSourceStatic.getString() );
			}
			simpleFillout.addChangeProc(new MethodProc(this,"_filloutChange"));
			
			// Requests the first repaint.
			_filloutChange();
		}
		
		if (hasStyle(STYLE_USES_BACKGROUND))
		{
			// Background stays off and white unless r holds the fields.
			backgroundUsed = new Param(new Integer(0));
			if (r.getFields().find(FIELD_BACKGROUND_USED)!=-1)
			{
				backgroundUsed.set(r.getInt(FIELD_BACKGROUND_USED));
			}
			backgroundUsed.addChangeProc(new MethodProc(this,"needPaint"));

			backgroundColor = new Param(Color.WHITE);
			if (r.getFields().find(FIELD_BACKGROUND_COLOR)!=-1)
			{
				backgroundColor.set(intToColor(r.getInt(FIELD_BACKGROUND_COLOR)));
			}
			backgroundColor.addChangeProc(new MethodProc(this,"needPaint"));
		}
		
		if (hasStyle(STYLE_USES_FRAME))
		{
			// Frame defaults: off, the default color, and thickness 0.3 before scaling.
			frameUsed = new Param(r.getInt(FIELD_FRAME_USED,0));
			frameUsed.addChangeProc(new MethodProc(this,"needPaint"));
			frameColor = new Param(intToColor(r.getInt(FIELD_FRAME_COLOR,colorToInt((Color)Qdraw.defaultColor.get()))));
			frameColor.addChangeProc(new MethodProc(this,"needPaint"));
			frameThickness = new Param(r.getDouble(FIELD_FRAME_THICKNESS,0.3));
			frameThickness.addChangeProc(new MethodProc(this,"needPaint"));
		}
		
		if (hasStyle(STYLE_USES_ORIENTATION))
		{
			// oldOrientation must match the loaded value so the first change is compared against
			// it.
			orientation = new Param(r.getInt(FIELD_ORIENTATION,ORIENTATION_NORMAL));
			oldOrientation = orientation.getInt();
			orientation.addChangeProc(new MethodProc(this,"_orientationChange"));
		}

		if (hasStyle(STYLE_PRINTABLE))
		{
			pageOrientation = new Param(r.getInt(FIELD_PAGE_ORIENTATION,PAGE_ORIENTATION_PORTRAIT));
			pageResizingType = new Param(r.getInt(FIELD_PAGE_RESIZING_TYPE,PAGE_PRESERVE_SIZE));
			pageOffsetDetermination = new Param(r.getInt(FIELD_PAGE_OFFSET_DETERMINATION,PAGE_OFFSET_AUTOMATIC));
			pageXoffset = new Param(r.getDouble(FIELD_PAGE_X_OFFSET,0.0));
			pageYoffset = new Param(r.getDouble(FIELD_PAGE_Y_OFFSET,0.0));
		}
						
		oldwidth = width.getDouble();
		oldheight = height.getDouble();
		oldx = x.getDouble();
		oldy = y.getDouble();

		_sizeChange();
	}

	/**
	 * Simple-fill elements open their properties on the simple fill tab; for others null leaves
	 * the choice to the caller.
	 */
	public String getInitialTab()
	{
		if (hasStyle(DesktopElement.STYLE_SIMPLE_FILL))
		{
			return ElementPropertiesWindow.TITLE_SIMPLE_FILL;
		}
		return null;
	}
	//--------------------------------------------------------------------------------
	// color convertors
	//--------------------------------------------------------------------------------
	private Color intToColor(int colorMask)
	{
		// Decodes the red*1000000 + green*1000 + blue form made by colorToInt. Example: 12034056
		// gives red 12, blue 56, and green 12034 - 12000 = 34.
		int red,green,blue;
		red = colorMask / 1000000;
		blue = colorMask % 1000;
		green = (colorMask/1000) - red*1000;
		return new Color(red,green,blue);
	}

	private int colorToInt(Color c)
	{
		// Each channel, 0 to 255, takes three decimal digits; white gives 255255255, which still
		// fits in an int.
		int red,green,blue;
		red = c.getRed();
		green = c.getGreen();
		blue = c.getBlue();
		return red * 1000000 + green * 1000 + blue;
	}
	//--------------------------------------------------------------------------------
	// routines
	//--------------------------------------------------------------------------------
	public boolean hasStyle(int STYLE_FLAG)
	{
		// True when any bit of STYLE_FLAG is set in style; a zero flag always gives false.
		if ((style & STYLE_FLAG) != 0) return true;
		return false;
	}
	//--------------------------------------------------------------------------------
	// translation to and from records
	//--------------------------------------------------------------------------------
	public Record toRecord()
	{
		// Writes the fields build reads, for the styles present, so the result can be passed back
		// to build. Background and frame colors and the frame thickness are written only when
		// enabled; on reload they fall back to their build defaults.
		Record r = new Record();
		r.put(FIELD_ELEMENT_TYPE, elementName);
		r.put(FIELD_POS_X,x.getDouble());
		r.put(FIELD_POS_Y,y.getDouble());
		if (hasStyle(STYLE_ORDERED))
		{
			r.put(FIELD_NUMBER,number.getInt());
		}
		if (hasStyle(STYLE_NAMEABLE))
		{
			r.put(FIELD_NAME,name.getString());
		}
		r.put(FIELD_WIDTH,width.getDouble());
		r.put(FIELD_HEIGHT,height.getDouble());
		
		if (hasStyle(STYLE_USES_COLOR))
		{
			r.put(FIELD_COLOR,colorToInt((Color)color.get()));
		}
		
		if (hasStyle(STYLE_USES_BACKGROUND))
		{
			r.put(FIELD_BACKGROUND_USED,backgroundUsed.getInt());
			if (backgroundUsed.getInt()!=0)
			{
				r.put(FIELD_BACKGROUND_COLOR,colorToInt((Color)backgroundColor.get()));
			}
		}
		
		if (hasStyle(STYLE_USES_FRAME))
		{
			r.put(FIELD_FRAME_USED,frameUsed.getInt());
			if (frameUsed.getInt()!=0)
			{
				r.put(FIELD_FRAME_COLOR,colorToInt((Color)frameColor.get()));
				r.put(FIELD_FRAME_THICKNESS,frameThickness.getDouble());
			}
		}
		
		if (hasStyle(STYLE_USES_FONT))
		{
			Font f = (Font)font.get();
			int fontSize = f.getSize();
			int fontStyle = f.getStyle();
			String fontName = f.getName();
			r.put(FIELD_FONT_NAME,fontName);
			r.put(FIELD_FONT_SIZE,fontSize);
			r.put(FIELD_FONT_STYLE,fontStyle);
		}
		if (hasStyle(STYLE_CONTAINER))
		{
			// Kid records are nested in this record under FIELD_CONTAINS.
			saveContainerKids(r);
			r.put(FIELD_COUNT_STYLE,countStyle.getInt());
			r.put(FIELD_RESIZE_METHOD,resizeMethod.getInt());
		}
		if (hasStyle(STYLE_SIMPLE_FILL))
		{
			r.put(FIELD_SIMPLE_FILL_TYPE,simpleFillType.getInt());
			r.put(FIELD_SIMPLE_FILL_SOURCE_STATIC,simpleFillSourceStatic.getString());
			r.put(FIELD_SIMPLE_FILL_SOURCE_DBASE,simpleFillSourceDbase.getString());
			r.put(FIELD_SIMPLE_FILL_SOURCE_SYSPAR,simpleFillSourceSysPar.getString());
		}
		if (hasStyle(STYLE_PRINTABLE))
		{
			r.put(FIELD_PAGE_ORIENTATION,pageOrientation.getInt());
			r.put(FIELD_PAGE_RESIZING_TYPE,pageResizingType.getInt());
			r.put(FIELD_PAGE_OFFSET_DETERMINATION,pageOffsetDetermination.getInt());
			r.put(FIELD_PAGE_X_OFFSET,pageXoffset.getDouble());
			r.put(FIELD_PAGE_Y_OFFSET,pageYoffset.getDouble());
		}
		if (hasStyle(STYLE_USES_ORIENTATION))
		{
			r.put(FIELD_ORIENTATION,orientation.get());
		}
		
		return r;
	}

	/**
	 * Converts kids in list order, so their order and the numbering derived from it survive a
	 * reload.
	 */
	protected void saveContainerKids(Record r)
	{
		Array e = new Array(elements.getArray());
		Array records = new Array();
		for (int i=0; i<e.getSize(); i++)
		{
			records.add(((DesktopElement)e.get(i)).toRecord());
		}
		r.put(FIELD_CONTAINS,records);
	}

	/**
	 * Without FIELD_CONTAINS the kid list is left as it is. Each stored record is turned into an
	 * element by Qdraw.createElement and appended to a copy of the current list, which is then set
	 * as a whole.
	 */
	protected void loadContainerKids(ReadOnlyRecord r)
	{
		if (r.getFields().find(FIELD_CONTAINS)==-1) return;
		Array records = new Array(r.getArray(FIELD_CONTAINS));
		Array e = new Array(elements.getArray());

		for (int i=0; i<records.getSize(); i++)
		{
			e.add(Qdraw.createElement(records.getRecord(i)));
		}
		elements.set(e);
	}
	//--------------------------------------------------------------------------------
	// events on changes
	//--------------------------------------------------------------------------------
	public void needPaint()
	{
		// Repaint requests are dropped while no engine is attached.
		if (engine!=null)
		{
			engine.elementNeedsPaint(this);
		}
	}
	
	/**
	 * Repaints the element and the desktop area of its previous rectangle so that uncovered pixels
	 * are redrawn, then stores the new size as the old one for the next change.
	 */
	public void needPaintSizeChange()
	{
		needPaint();
		if (engine!=null)
		{
			engine.getDesktop().paintit(oldx,oldy,oldwidth,oldheight);
		}
		oldwidth = width.getDouble();
		oldheight = height.getDouble();
	}
	
	/**
	 * Same as needPaintSizeChange but for position: the old rectangle is redrawn before oldx and
	 * oldy move.
	 */
	public void needPaintPosChange()
	{
		needPaint();
		if (engine!=null)
		{
			engine.getDesktop().paintit(oldx,oldy,oldwidth,oldheight);
		}
		oldx = x.getDouble();
		oldy = y.getDouble();
	}

	/**
	 * A new scale only changes pixel sizes, which _sizeChange recomputes.
	 */
	public void _scaleChange()
	{
		_sizeChange();
	}
	
	/**
	 * Runs after any width or height change. It resets null or negative sizes to zero, shrinks the
	 * element to fit inside its father, keeps a container at least as big as its kids under
	 * RESIZE_EXPANDING, then rescales or moves the kids, and finally recomputes grwidth and
	 * grheight and repaints. Each correction that sets width or height returns at once, leaving
	 * the remaining steps to the _sizeChange registered on that Param in build.
	 */
	public void _sizeChange()
	{
		// incorrect sizes are changed onto zero ...
		if (width.get()==null)
		{
			width.set(0);
			return;
		}
		if (height.get()==null)
		{
			height.set(0);
			return;
		}
		if (width.getDouble()<0)
		{
			width.set(0);
			return;
		}
		if (height.getDouble()<0)
		{
			height.set(0);
			return;
		}

		// correct size so it does not expand over the father
		if (father!=null && (width.getDouble()+x.getDouble()*father.width.getDouble()) > father.width.getDouble())
		{
			// x is a fraction of the father's width, so the room left is (1-x) times that width.
			// Example: father width 200, x 0.25 and width 180 give 180+50 = 230 > 200, so width
			// becomes 150.
			width.set( (1.0-x.getDouble())*father.width.getDouble());
		}
		if (father!=null && (height.getDouble()+y.getDouble()*father.height.getDouble()) > father.height.getDouble())
		{
			// Same clamp for height, using y.
			height.set((1.0-y.getDouble())*father.height.getDouble());
		}

		// but if element has kids then before resize the size of kids has to be adjusted to new size ...
		//
		// note: while the father is resizing, kids are always scaled
		if (
				(oldwidth!=width.getDouble() || oldheight!=height.getDouble()) 
				&& hasStyle(STYLE_CONTAINER) 			
				&& elements.getArray().getSize()>0
			) 
		{			
			// A container is kept at no less than 0.0001, so the old size used as divisor in the
			// next rescale is never zero.
			if (width.getDouble()<0.0001) 
			{
				width.set(0.0001);
				return;
			}
			if (height.getDouble()<0.0001) 
			{
				height.set(0.0001);
				return;
			}

			// correct size so kids don't get outside
			if (resizeMethod.getInt()==RESIZE_EXPANDING && (father==null || !father.isResizing))
			{
				// Smallest size that still holds every kid: kid width plus its offset, measured
				// with the old width because kid x is still relative to it. Example: old width
				// 100, kid x 0.5 and width 60 need 110. Skipped while the father is rescaling this
				// element.
				double minwidth = 0;
				double minheight = 0;
				
				Array a = new Array(elements.getArray());
				for (int i=0; i<a.getSize(); i++)
				{
					DesktopElement kid = (DesktopElement)a.get(i);

					minwidth = Math.max(minwidth, kid.width.getDouble() + kid.x.getDouble()*oldwidth);
					minheight = Math.max(minheight,kid.height.getDouble() + kid.y.getDouble()*oldheight);
				}
				
				if (width.getDouble()<minwidth) 
				{
					width.set(minwidth);
					return;
				}
				if (height.getDouble()<minheight) 
				{
					height.set(minheight);
					return;
				}
			}

			// Set before touching kids so their _sizeChange sees the father resizing and scales
			// rather than moves their own kids.
			isResizing = true;
			
			Array a = new Array(elements.getArray());
			for (int i=0; i<a.getSize(); i++)
			{
				DesktopElement kid = (DesktopElement)a.get(i);
				
				// resize kid keeping relative distances and sizes
				if (resizeMethod.getInt()==RESIZE_SCALING || (father!=null && father.isResizing))
				{

					// Example: growing from 100 to 150 wide turns a kid width of 20 into 30; kid x
					// fractions stay as they are, so relative positions hold.
					kid.width.set(kid.width.getDouble()*(width.getDouble()/oldwidth));
					kid.height.set(kid.height.getDouble()*(height.getDouble()/oldheight));
				} 
				// resize kid keeping absolute pos and size
				else if (resizeMethod.getInt()==RESIZE_EXPANDING)
				{
					// Dividing the fraction by the growth ratio keeps the absolute offset: x 0.3
					// at width 100 is 30, and 0.2 at width 150 is still 30.
					kid.x.set(kid.x.getDouble()/(width.getDouble()/oldwidth));
					kid.y.set(kid.y.getDouble()/(height.getDouble()/oldheight));
				}
			}

			isResizing = false;
		}
		
		// set the size of element on the screen
		grwidth = (int)(width.getDouble()*scaleRatio.getDouble());
		grheight = (int)(height.getDouble()*scaleRatio.getDouble());

		needPaintSizeChange();
	}

	/**
	 * Replaces null coordinates with 0, pulls the element back inside its father and repaints both
	 * the old and the new place.
	 */
	public void _posChange()
	{
		// incorrect positions are changed onto zero ...
		if (x.get()==null)
		{
			x.set(0);
		}
		if (y.get()==null)
		{
			y.set(0);
		}

		// correct position so it does not exceed father
		if (father!=null && (width.getDouble()+x.getDouble()*father.width.getDouble()) > father.width.getDouble())
		{
			// Largest fraction that keeps the right edge inside: width 60 in a father 200 wide
			// gives x = 1 - 0.3 = 0.7.
			x.set(1.0-width.getDouble()/father.width.getDouble());
		}
		if (father!=null && (height.getDouble()+y.getDouble()*father.height.getDouble()) > father.height.getDouble())
		{
			y.set(1.0-height.getDouble()/father.height.getDouble());
		}

		needPaintPosChange();
	}
	//--------------------------------------------------------------------------------
	// DesktopEngine reference routines
	//--------------------------------------------------------------------------------
	public void setDesktopEngine(DesktopEngine de)
	{
		// deactivate the previous engine if it is still active
		if (engine!=de && engine!=null && engine.isActive() && engine.getWindow().getFrame().hasRoot())
		{
			engine.setActive(false);
		}
		// The new engine, or null, is passed down to every kid so the whole subtree reports to the
		// same engine.
		engine = de;
		if (hasStyle(STYLE_CONTAINER))
		{
			Array a = new Array(elements.getArray());
			for (int i=0; i<a.getSize(); i++)
			{
				((DesktopElement)a.get(i)).setDesktopEngine(de);
			}
		}
	}
		
	/**
	 * Detaches only when de is the engine currently attached, so removing an engine the element
	 * has already left does nothing.
	 */
	public void removeDesktopEngine(DesktopEngine de)
	{
		if (engine==de)
		{
			setDesktopEngine(null);
		}
	}
	//--------------------------------------------------------------------------------
	// other stuff
	//--------------------------------------------------------------------------------
	public ElementPropertiesWindow getPropertiesWindow(Window parentW)
	{
		// The window is given the father as well, so the edited element can be judged against its
		// container.
		return new ElementPropertiesWindow(parentW,this,father);
	}

	protected void setColor(Graphics g)
	{
		g.setColor((Color)color.get());
	}
	
	/**
	 * Draws four filled bars along the edges in the frame color, covering grwidth+1 by grheight+1
	 * pixels; a scaled thickness below one pixel is raised to one. Example: thickness 0.3 at scale
	 * 2 gives 0.6, truncated to 0 and drawn as 1.
	 */
	protected void drawFrame(Graphics g)
	{
		if (frameUsed.getInt(0)==0) return;
		g.setColor((Color)frameColor.get());
		
		int visibleThickness = (int)(scaleRatio.getDouble()*frameThickness.getDouble());
		if (visibleThickness==0) visibleThickness = 1;
		
		g.fillRect(0,0,grwidth+1,visibleThickness);
		// The bottom and right bars end at pixel grheight and grwidth, matching the +1 extent of
		// the top and left bars.
		g.fillRect(0,1+grheight-visibleThickness,grwidth+1,visibleThickness);
		g.fillRect(0,0,visibleThickness,grheight+1);
		g.fillRect(1+grwidth-visibleThickness,0,visibleThickness,grheight+1);
	}
	
	protected void drawBackground(Graphics g)
	{
		// Fills grwidth by grheight pixels from the element's origin, one pixel short of the
		// frame's extent each way.
		if (backgroundUsed.getInt()==0) return;
		g.setColor((Color)backgroundColor.get());
		g.fillRect(0,0,grwidth,grheight);
	}
	

	/**
	 * Font size is scaled by scaleRatio, divided by 2.5 and truncated: size 12 gives 4 at scale 1
	 * and 12 at scale 2.5. getScaledFontMetrics uses the same formula, so measuring matches
	 * drawing.
	 */
	protected void setFont(Graphics g)
	{
		Font ff = (Font)font.get();
		Font f = new Font(ff.getName(),ff.getStyle(),(int)(scaleRatio.getDouble()*ff.getSize()/2.5));
		g.setFont(f);
	}

	protected FontMetrics getScaledFontMetrics(Graphics g)
	{
		Font ff = (Font)font.get();
		Font f = new Font(ff.getName(),ff.getStyle(),(int)(scaleRatio.getDouble()*ff.getSize()/2.5));
		return g.getFontMetrics(f);
	}
	
	/**
	 * Normally set by the father's _elementsChange; the father drives clamping, record numbering
	 * and isInteractiveShown.
	 */
	public void setFather(DesktopElement de)
	{
		father = de;
	}
	
	public DesktopElement getFather()
	{
		return father;
	}
	
	/**
	 * Only a STATIC element shows the new text at once; for other types the static source is kept
	 * for a later switch back.
	 */
	public void _fillSourceStaticChange()
	{
		if (simpleFillType.getInt()==SIMPLE_FILL_STATIC)
		{
			simpleFillout.set( simpleFillSourceStatic.get() );
		}		
	}
	
	public void _fillSourceDbaseChange()
	{
		needPaint();
	}
	
	public void _fillSourceSysParChange()
	{
		needPaint();
	}
	
	public void _filloutChange()
	{
		needPaint();
	}
	
	/**
	 * Switching to DBASE or SYSPAR clears the shown text to null until the next fill provides a
	 * record value; STATIC restores the static text.
	 */
	public void _fillTypeChange()
	{
		if (simpleFillType.getInt()==SIMPLE_FILL_STATIC)
		{
			simpleFillout.set( simpleFillSourceStatic.get() );
		}
		else if (simpleFillType.getInt()==SIMPLE_FILL_DBASE)
		{
			simpleFillout.set( null );
		}
		else if (simpleFillType.getInt()==SIMPLE_FILL_SYSPAR)
		{
			simpleFillout.set( null );
		}
		needPaint();
	}
	
	public String getElementName()
	{
		return elementName;
	}
	
	/**
	 * Runs when the kid list is replaced: makes this element the father of every kid, then
	 * renumbers them.
	 */
	public void _elementsChange()
	{
		Array a = new Array(elements.getArray());
		for (int i=0; i<a.getSize(); i++)
		{
			DesktopElement kid = (DesktopElement)a.get(i);
			kid.setFather(this);
		}
		
		_renumerateKids();
	}
	
	/**
	 * Numbers ordered kids in list order starting at 1; unordered kids are skipped and take no
	 * number. Example with INCREMENT: ordered, unordered, ordered gives 1 and 2; with INHERITED
	 * every ordered kid gets 1.
	 */
	protected void _renumerateKids()
	{
		Array a = new Array(elements.getArray());
		int nr = 1;
		for (int i=0; i<a.getSize(); i++)
		{
			DesktopElement kid = (DesktopElement)a.get(i);
			if (kid.hasStyle(STYLE_ORDERED))
			{
				kid.number.set(nr);
				if (countStyle.getInt()==COUNT_STYLE_INCREMENT_NUMBER)
				{
					nr++;
				}
			}
		}
	}
	
	public void _countStyleChange()
	{
		_renumerateKids();
	}
	
	/**
	 * Only the root's engine decides: kids ask their father, and a root without an engine answers
	 * false.
	 */
	public boolean isInteractiveShown()
	{
		if (father!=null)
		{
			return father.isInteractiveShown(); 
		}
		
		if (engine==null) return false;
		return engine.isInteractive();
	}
	
	/**
	 * Returns the static text or the field name for the current fill type, or null for any other
	 * type value; getFieldsArray lists it as a field name for DBASE and SYSPAR.
	 */
	public Object getFillSourceDefinition()
	{
		if (simpleFillType.getInt()==SIMPLE_FILL_STATIC)
		{
			return simpleFillSourceStatic.get();
		}
		if (simpleFillType.getInt()==SIMPLE_FILL_DBASE)
		{
			return simpleFillSourceDbase.get();
		}
		if (simpleFillType.getInt()==SIMPLE_FILL_SYSPAR)
		{
			return simpleFillSourceSysPar.get();
		}
		return null;
	}
	
	public DesktopEngine getDesktopEngine()
	{
		return engine;
	}
	
	/**
	 * Compares groups before and after the change: NORMAL and UPSIDE_DOWN map to -1, all others to
	 * 1, and a negative product means a quarter turn. Example: NORMAL to RIGHT gives -1 * 1, so
	 * width and height swap; NORMAL to UPSIDE_DOWN gives 1 and sizes stay.
	 */
	public void _orientationChange()
	{
		// if image is rotated by substantial angle then sizes should be updated ...
		int o1 = 1;
		int o2 = 1;
		
		if (oldOrientation==ORIENTATION_NORMAL || oldOrientation==ORIENTATION_UPSIDE_DOWN) o1=-1;
		
		// Updated between the two tests so it becomes the previous orientation for the next
		// change.
		oldOrientation = orientation.getInt();
		
		if (oldOrientation==ORIENTATION_NORMAL || oldOrientation==ORIENTATION_UPSIDE_DOWN) o2=-1;

		// The swap goes through set, the same path an edit of width or height takes.
		if (o1*o2<0)
		{
			Object tmp = width.get();
			width.set(height.get());
			height.set(tmp);
		}
		
		needPaint();
	}
	
	/**
	 * source and dest are parallel arrays: a fill source equal to source entry i becomes dest
	 * entry i. Example: source [a, b] and dest [x, y] turn a database source b into y. Unmatched
	 * names are kept, and the walk covers all kids.
	 */
	public void translateLinks(Array source, Array dest)
	{
		if (hasStyle(STYLE_SIMPLE_FILL))
		{
			int pos = source.find(simpleFillSourceDbase.getString());
			if (pos!=-1) simpleFillSourceDbase.set(dest.getString(pos));
			pos = source.find(simpleFillSourceSysPar.getString());
			if (pos!=-1) simpleFillSourceSysPar.set(dest.getString(pos));
		}
		
		if (hasStyle(STYLE_CONTAINER))
		{
			ReadOnlyArray e = elements.getArray();
			for (int i=0; i<e.getSize(); i++)
			{
				((DesktopElement)e.get(i)).translateLinks(source, dest);
			}
		}
	}
	
	//--------------------------------------------------------------------------------
	// methods to adjust proper settings
	//--------------------------------------------------------------------------------	
	public Array getParams()
	{
		// Each entry pairs a Param with a TYPE_ constant, a STYLE_ constant, a default value, a
		// record key and a change proc method name, the same names build registers. Entries for
		// styles this element lacks carry a null Param, because build only creates Params for
		// styles present. scaleRatio and simpleFillout get a key that toRecord never writes.
		Array a = new Array();

		// settings for every element
		a.add(new ElementParamDesc(x,ElementParamDesc.TYPE_DOUBLE,STYLE_ALL,new Double(0.0), FIELD_POS_X, "_posChange"));
		a.add(new ElementParamDesc(y,ElementParamDesc.TYPE_DOUBLE,STYLE_ALL,new Double(0.0), FIELD_POS_Y, "_posChange"));
		a.add(new ElementParamDesc(scaleRatio,ElementParamDesc.TYPE_DOUBLE,STYLE_ALL,new Double(1.0), "don't load me!", "_scaleChange"));
		a.add(new ElementParamDesc(width, ElementParamDesc.TYPE_DOUBLE, DesktopElement.STYLE_ALL, new Double(100),FIELD_WIDTH, "_sizeChange"));
		a.add(new ElementParamDesc(height, ElementParamDesc.TYPE_DOUBLE, DesktopElement.STYLE_ALL, new Double(100), FIELD_HEIGHT, "_sizeChange"));
		
		// settings for elements with particular styles
		a.add(new ElementParamDesc(number, ElementParamDesc.TYPE_INT, STYLE_ORDERED, new Integer(0), FIELD_NUMBER, "needPaint"));
		a.add(new ElementParamDesc(name, ElementParamDesc.TYPE_STRING, STYLE_NAMEABLE, "", FIELD_NAME, null));
		a.add(new ElementParamDesc(color, ElementParamDesc.TYPE_COLOR, STYLE_USES_COLOR, "defColor", FIELD_COLOR, "needPaint"));
		a.add(new ElementParamDesc(font, ElementParamDesc.TYPE_FONT, STYLE_USES_FONT, "defFont", FIELD_FONT, "needPaint"));
		a.add(new ElementParamDesc(elements, ElementParamDesc.TYPE_ELEMENTSARRAY, STYLE_CONTAINER,new Array(), FIELD_CONTAINS,"_elementsChange"));
		a.add(new ElementParamDesc(resizeMethod, ElementParamDesc.TYPE_INT, STYLE_CONTAINER, new Integer(getDefaultResizeMethod()), FIELD_RESIZE_METHOD, null));
		a.add(new ElementParamDesc(countStyle, ElementParamDesc.TYPE_INT, STYLE_CONTAINER, new Integer(COUNT_STYLE_INCREMENT_NUMBER), FIELD_RESIZE_METHOD, "_countStyleChange"));
		a.add(new ElementParamDesc(simpleFillType, ElementParamDesc.TYPE_INT, STYLE_SIMPLE_FILL, new Integer(SIMPLE_FILL_STATIC), FIELD_SIMPLE_FILL_TYPE,null));
		a.add(new ElementParamDesc(simpleFillSourceStatic, ElementParamDesc.TYPE_STRING, STYLE_SIMPLE_FILL,"", FIELD_SIMPLE_FILL_SOURCE_STATIC, "_fillSourceStaticChange"));
		a.add(new ElementParamDesc(simpleFillSourceDbase, ElementParamDesc.TYPE_DBASEFIELD, STYLE_SIMPLE_FILL, "", FIELD_SIMPLE_FILL_SOURCE_DBASE, "_fillSourceDbaseChange"));
		a.add(new ElementParamDesc(simpleFillSourceSysPar, ElementParamDesc.TYPE_SYSPAR, STYLE_SIMPLE_FILL, "", FIELD_SIMPLE_FILL_SOURCE_SYSPAR, "_fillSourceSysParChange"));			
		a.add(new ElementParamDesc(simpleFillSourceSysPar, ElementParamDesc.TYPE_SYSPAR, STYLE_SIMPLE_FILL, "", FIELD_SIMPLE_FILL_SOURCE_SYSPAR, "_fillSourceSysParChange"));			
		a.add(new ElementParamDesc(simpleFillout, ElementParamDesc.TYPE_STRING, STYLE_SIMPLE_FILL, "", "don't load me!", "_filloutChange"));			

		a.add(new ElementParamDesc(backgroundColor, ElementParamDesc.TYPE_COLOR, STYLE_USES_BACKGROUND, Color.WHITE, FIELD_BACKGROUND_COLOR, "needPaint"));			
		a.add(new ElementParamDesc(backgroundUsed, ElementParamDesc.TYPE_INT, STYLE_USES_BACKGROUND, new Integer(0), FIELD_BACKGROUND_USED, "needPaint"));			

		a.add(new ElementParamDesc(frameUsed, ElementParamDesc.TYPE_INT, STYLE_USES_FRAME, new Integer(0), FIELD_FRAME_USED, "needPaint"));			
		a.add(new ElementParamDesc(frameColor, ElementParamDesc.TYPE_COLOR, STYLE_USES_FRAME, "defColor", FIELD_FRAME_COLOR, "needPaint"));			
		a.add(new ElementParamDesc(frameThickness, ElementParamDesc.TYPE_DOUBLE, STYLE_USES_FRAME, new Double(0.3), FIELD_FRAME_THICKNESS, "needPaint"));			
			
		a.add(new ElementParamDesc(orientation, ElementParamDesc.TYPE_INT, STYLE_USES_ORIENTATION, new Integer(ORIENTATION_NORMAL), FIELD_ORIENTATION, "_orientationChange"));			

		a.add(new ElementParamDesc(pageOrientation, ElementParamDesc.TYPE_INT, STYLE_PRINTABLE, new Integer(PAGE_ORIENTATION_PORTRAIT), FIELD_PAGE_ORIENTATION, null));			
		a.add(new ElementParamDesc(pageResizingType, ElementParamDesc.TYPE_INT, STYLE_PRINTABLE, new Integer(PAGE_PRESERVE_SIZE), FIELD_PAGE_RESIZING_TYPE, null));			
		a.add(new ElementParamDesc(pageOffsetDetermination, ElementParamDesc.TYPE_INT, STYLE_PRINTABLE, new Integer(PAGE_OFFSET_AUTOMATIC), FIELD_PAGE_OFFSET_DETERMINATION, null));			
		a.add(new ElementParamDesc(pageXoffset, ElementParamDesc.TYPE_DOUBLE, STYLE_PRINTABLE, new Double(0.0), FIELD_PAGE_X_OFFSET, null));			
		a.add(new ElementParamDesc(pageYoffset, ElementParamDesc.TYPE_DOUBLE, STYLE_PRINTABLE, new Double(0.0), FIELD_PAGE_Y_OFFSET, null));			
		
		return a;
	}

	//--------------------------------------------------------------------------------
	// routines that needs to be implemented for some operation
	//--------------------------------------------------------------------------------
	public abstract String getDescription();

	/**
	 * Empty by default; subclasses may return their own text, as with getSettingsName.
	 */
	public String getBubbleHelp()
	{
		return "";
	}
	
	public String getSettingsName()
	{
		return "";
	}	
}
