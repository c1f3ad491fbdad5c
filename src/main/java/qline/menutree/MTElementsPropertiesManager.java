/*
 * Manages the font, color and picture shown for each menu tree element. It keeps them as an array
 * of records in the params engine, each record keyed by a dotted unique name. Two copies are held:
 * properties is the committed state and tmpProperties is the one being edited. Edits build a new
 * HashTable from tmpProperties and set it back; commitChanges saves that copy and reloads the
 * committed one, and discardChanges reloads the edited copy from storage. An element's values are
 * resolved field by field, with the item record over the type record, then the menu default, the
 * all-menus default and built-in defaults.
 */
package qline.menutree;

import qline.application.Application;
import qline.application.ParamsEngine;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.qwindows.STreeWindow;
import qline.scm.Color;
import qline.scm.Font;
import qline.win.Win;

public class MTElementsPropertiesManager
{
	private String menuName;
	private boolean isLocal;
	/**
	 * Both hold a HashTable from unique name to FinalRecord, built by loadProperties and replaced
	 * whole by the editing methods.
	 */
	private Param properties, tmpProperties;

	final static String FIELD_FONT_SIZE = "FONT_SIZE";
	final static String FIELD_FONT_STYLE = "FONT_STYLE";
	final static String FIELD_FONT_NAME = "FONT_NAME";
	final static String FIELD_FONT_COLOR = "FONT_COLOR";
	final static String FIELD_PICTURE = "PICTURE";
	final static String FIELD_NAME = "NAME";
	final static String FIELD_TYPE = "TYP";
	final static String FIELD_UNIQ_NAME = "UNIQ_NAME";

	final static String DEFAULT_PICTURE = "icon/menutree_default.gif";

	final static String PARAM_NAME_ARRAY = "MTElementsProperties";
	final static String TAB_PARAMS = "MENU_TREE_ELEMENT_PROPERTIES";

	// special records
	final static String PARAM_NAME_DEFAULT = "default", PARAM_NAME_TYPE_PREFIX = "type",
		PARAM_NAME_ITEM_PREFIX = "item";

	/**
	 * Read once in the constructor; it decides whether a field list covers every settable field
	 * and which fields findDifferentFields may report.
	 */
	private ReadOnlyArray settableProps;

	// abstraction on params
	private String getFont( int no )
	{
		// The font is stored as an index into a list, and this turns the index back into a font
		// name.
		return FontManager.getNameFromList( TAB_PARAMS, FIELD_FONT_NAME, no );
	}

	// loads settable fields from config
	public ReadOnlyArray getSettableProps()
	{
		TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().
			getTabDefinitionBlock( TAB_PARAMS );
		// The fields come back in the column order of the config table.
		return tab.getOrderedTableFields();
	}
	
	public STreeWindow getTree( Param selected )
	{
		// initialize the variables of the STreeWindow
		MenuTreeManager mtm = new MenuTreeManager( this, menuName );
		Param root = new Param( mtm.getRoot() );
		// The root must have at least one child, because the first child becomes the initial
		// selection.
		selected.set( mtm.getRoot().getChildren().get( 0 ) );
		// returns created window
		return new STreeWindow( root, selected, false, true, true );
	}
	
	public MTElementsPropertiesWindow getPropertiesWindow()
	{
		MenuTreeManager mtm = new MenuTreeManager( this, menuName );
		LauncherTreeElement root = mtm.getRoot();
		return new MTElementsPropertiesWindow( this, root, root );
	}
	
	public MTElementsPropertiesManager( String menuName, boolean isLocal )
	{
		this.menuName = menuName;
		this.isLocal = isLocal;
		settableProps = getSettableProps();
		properties = new Param();
		tmpProperties = new Param();
		// Both copies are read from the same stored array into separate tables, so editing starts
		// equal to the committed state.
		loadProperties( properties );
		loadProperties( tmpProperties );
	}
	
	public void addChangePropertiesProc( Runnable r )
	{
		properties.addChangeProc( r );
	}
	
	public void addChangeTmpPropertiesProc( Runnable r )
	{
		tmpProperties.addChangeProc( r );
	}
	
	public void loadProperties( Param properties )
	{
		HashTable ht = new HashTable();
		ParamsEngine pe = Application.app.getParamsEngine();
		// isLocal is passed through, so the manager reads and writes only the array it selects.
		ReadOnlyArray params = pe.getArray( PARAM_NAME_ARRAY, isLocal );
		if( params != null )
		{
			for( int i = 0; i < params.getSize(); i++ )
			{
				FinalRecord r = ( (Record)( params.get( i ) ) ).makeFinal();
				String key = r.getString( FIELD_UNIQ_NAME );
				// Records without a unique name cannot be addressed by any lookup here, so they
				// are left out.
				if( key != null )
				{
					ht.put( key, r );
				}
			}
		}
		properties.set( ht );
	}
	
	public void saveProperties( Param properties )
	{
		HashTable ht = (HashTable)( properties.get() );
		ParamsEngine pe = Application.app.getParamsEngine();
		FinalArray values = ht.getValues();
		// The old array is removed before the values are written, so the stored array holds
		// exactly the records of the given table.
		pe.remove( PARAM_NAME_ARRAY );
		pe.putArray( PARAM_NAME_ARRAY, values, isLocal );
	}
	
	public void commitChanges()
	{
		saveProperties( tmpProperties );
		// Only the committed copy is reloaded; the edited copy already holds what was just saved.
		loadProperties( properties );
	}
	
	public void discardChanges()
	{
		loadProperties( tmpProperties );
	}
	
	// maps of menu tree element names
	private String getItemName( MenuTreeElement e )
	{
		// For menu "main", type "app" and unique name "x" this gives "main.item.app.x".
		return menuName + '.' + PARAM_NAME_ITEM_PREFIX + '.' + e.getType() +
			'.' + e.getUniqName();
	}
	
	private String getTypeName( MenuTreeElement e )
	{
		// For menu "main" and type "app" this gives "main.type.app", which is not under the item
		// prefix "main.item.".
		return menuName + '.' + PARAM_NAME_TYPE_PREFIX + '.' + e.getType();
	}
	
	private String getDefaultInThisMenuName()
	{
		return menuName + '.' + PARAM_NAME_DEFAULT;
	}
	
	private String getDefaultInAllMenusName()
	{
		return PARAM_NAME_DEFAULT;
	}
	
	public void configureMenuTreeElement( MenuTreeElement element )
	{
		_confMenuTreeElem( element, properties );
	}

	public void configureTmpMenuTreeElement( MenuTreeElement element )
	{
		_confMenuTreeElem( element, tmpProperties );
	}
	
	// gets properties for item given its name and type
	// and configures the menu tree element with them
	private void _confMenuTreeElem( MenuTreeElement element, Param properties )
	{
		FinalRecord r = _getPropRecord( element, properties );
		_confMenuTreeElemFromRec( element, r );
	}

	// applies record values to element, falling back to defaults
	private void _confMenuTreeElemFromRec( MenuTreeElement element, FinalRecord r )
	{
		// -23 marks an absent field, because 0 is a valid font index and could not serve as the
		// marker.
		int magic = -23;
		int fNo = r.getInt( FIELD_FONT_NAME, magic );
		String fontName;
		if( fNo == magic )
		{
			fontName = Win.DEFAULT_FONT.getName();
		} else
		{
			fontName = getFont( fNo );
		}
		int fontSize = r.getInt( FIELD_FONT_SIZE, Win.DEFAULT_FONT.getSize() );
		int fontStyle = r.getInt( FIELD_FONT_STYLE, Win.DEFAULT_FONT.getStyle() );
		element.setFont( new Font( fontName, fontStyle, fontSize ) );
		// An empty color falls back to the window text color; any other string is handed to Color
		// as it is.
		String fontColor = r.getString( FIELD_FONT_COLOR, "" );
		if( fontColor.equals( "" ) )
		{
			element.setColor( Win.WINDOW_TEXT_COLOR );
		} else
		{
			element.setColor( new Color( fontColor ) );
		}
		String picture = r.getString( FIELD_PICTURE, "" );
		if( picture.equals( "" ) )
		{
			picture = DEFAULT_PICTURE;
		}
		element.setPicture( picture );
	}
	
	public FinalRecord getPropertiesRecord( MenuTreeElement element )
	{
		return _getPropRecord( element, properties );
	}

	public FinalRecord getTmpPropertiesRecord( MenuTreeElement element )
	{
		return _getPropRecord( element, tmpProperties );
	}

	private FinalRecord _getPropRecord( MenuTreeElement element, Param properties )
	{
		HashTable ht = (HashTable)( properties.get() );
		FinalRecord elem = (FinalRecord)( ht.get( getItemName( element ) ) );
		// The type defaults form the base, and a picture from getPictureInQcon replaces the
		// picture in that base but still loses to one in the item's own record.
		Record tmp = new Record( _getDefaultForThisType( element, properties ) );
		if( !( element.getPictureInQcon().equals( "" ) ) )
		{
			tmp.put( FIELD_PICTURE, element.getPictureInQcon() );
		}
		// The item record wins field by field; the identity fields are then set again because
		// setVals keeps only the five visual fields.
		Record r = setVals( elem, tmp.makeFinal() );
		r.put( FIELD_UNIQ_NAME, getItemName( element ) );
		r.put( FIELD_NAME, element.getName() );
		r.put( FIELD_TYPE, element.getType() );
		return r.makeFinal();
	}
	
	// first has bigger priority than second
	// accepts both nulls
	private String getString( String what, FinalRecord first, FinalRecord second )
	{
		// An empty string counts as absent, so first "" and second "ff0000" gives "ff0000", and
		// both empty gives null.
		String s = "";
		if( first != null )
		{
			s = first.getString( what, "" );
		}
		if( ( s.equals( "" ) ) && ( second != null ) )
		{
			s = second.getString( what, "" );
		}
		if( !( s.equals( "" ) ) )
		{
			return s;
		}
		return null;
	}
	
	private int getInt( String what, FinalRecord first, FinalRecord second )
	{
		int magic = -23;
		int i = magic;
		if( first != null )
		{
			i = first.getInt( what, magic );
		}
		if( ( i == magic ) && ( second != null ) )
		{
			i = second.getInt( what, magic );
		}
		if( i != magic )
		{
			return i;
		}
		// Because this returns 0 and never the marker, every record built by setVals holds a
		// number for each font field, even when no layer set one.
		return 0;
	}
	
	private Record setVals( FinalRecord first, FinalRecord second )
	{
		Object v = null;
		// Only color, picture and the three font fields are copied; the unique name, name and type
		// are dropped.
		Record r = new Record();
		r.put( FIELD_FONT_COLOR, getString( FIELD_FONT_COLOR, first, second ) );
		r.put( FIELD_PICTURE, getString( FIELD_PICTURE, first, second ) );
		r.put( FIELD_FONT_NAME, getInt( FIELD_FONT_NAME, first, second ) );
		r.put( FIELD_FONT_STYLE, getInt( FIELD_FONT_STYLE, first, second ) );
		r.put( FIELD_FONT_SIZE, getInt( FIELD_FONT_SIZE, first, second ) );
		return r;
	}
	
	public FinalRecord getDefaultInAllMenus()
	{
		return _getDefaultInAllMenus( tmpProperties );
	}

	private FinalRecord _getDefaultInAllMenus( Param properties )
	{
		HashTable ht = (HashTable)( properties.get() );
		FinalRecord globDefault = (FinalRecord)( ht.get( getDefaultInAllMenusName() ) );
		Record defaults = new Record();
		// These built-in values are the bottom layer, so resolution always ends with a color, a
		// picture and font numbers.
		defaults.put( FIELD_FONT_COLOR, "000000" );
		defaults.put( FIELD_PICTURE, DEFAULT_PICTURE );
		defaults.put( FIELD_FONT_SIZE, Win.DEFAULT_FONT_SIZE );
		defaults.put( FIELD_FONT_NAME, 0 );
		defaults.put( FIELD_FONT_STYLE, 0 );
		Record r = setVals( globDefault, defaults.makeFinal() );
		return r.makeFinal();
	}
	
	public FinalRecord getDefaultInThisMenu()
	{
		return _getDefaultInThisMenu( tmpProperties );
	}

	private FinalRecord _getDefaultInThisMenu( Param properties )
	{
		HashTable ht = (HashTable)( properties.get() );
		FinalRecord menuDefault = (FinalRecord)( ht.get( getDefaultInThisMenuName() ) );
		FinalRecord globDefault = _getDefaultInAllMenus( properties );
		// The menu default sits over the all-menus default, which already includes the built-in
		// values.
		return setVals( menuDefault, globDefault ).makeFinal();
	}
	
	public FinalRecord getDefaultForThisType( MenuTreeElement element )
	{
		return _getDefaultForThisType( element, tmpProperties );
	}
	
	private FinalRecord _getDefaultForThisType( MenuTreeElement element, Param properties )
	{
		HashTable ht = (HashTable)( properties.get() );
		FinalRecord type = (FinalRecord)( ht.get( getTypeName( element ) ) );
		Record r = setVals( type, _getDefaultInThisMenu( properties ) );
		// The type is put back because setVals leaves it out.
		r.put( FIELD_TYPE, element.getType() );
		return r.makeFinal();
	}
	
	public void putPropertiesRecord( ReadOnlyRecord record )
	{
		// The table is copied and set back rather than changed in place, so the Param receives a
		// new value.
		HashTable ht = new HashTable( (HashTable)( tmpProperties.get() ) );
		String name = record.getString( FIELD_UNIQ_NAME );
		ht.remove( name );
		ht.put( name, record.makeFinal() );
		tmpProperties.set( ht );
	}
	
	// sets type defaults and clears the given fields of items of this type
	public void setAllOfTypeInThisMenu( ReadOnlyRecord r, MenuTreeElement e, Array fields )
	{
		HashTable ht = new HashTable( (HashTable)( tmpProperties.get() ) );
		setFields( ht, r, getTypeName( e ), fields );
		// The prefix "main.item.app." reaches only items of this type, so the type record that
		// setFields just wrote is not cleared.
		clearFieldsAllStartingOn( menuName + '.' + PARAM_NAME_ITEM_PREFIX + '.'
			+ e.getType() + '.', ht, fields );
		tmpProperties.set( ht );
	}
	
	public void setAllInThisMenu( ReadOnlyRecord is, ReadOnlyRecord was )
	{
		Array differentFields = findDifferentFields( is, was );
		setAllInThisMenu( is, differentFields );
	}

	// clears the given fields of everything in this menu
	public void setAllInThisMenu( ReadOnlyRecord r, Array fields )
	{
		HashTable ht = new HashTable( (HashTable)( tmpProperties.get() ) );
		// Clearing runs before setFields because the prefix "main." also matches "main.default";
		// in the other order the new default would be cleared at once.
		clearFieldsAllStartingOn( menuName + '.', ht, fields );
		setFields( ht, r, getDefaultInThisMenuName(), fields );
		tmpProperties.set( ht );
	}
	
	public void setAllInAllMenus( ReadOnlyRecord r, Array fields )
	{
		HashTable ht = new HashTable( (HashTable)( tmpProperties.get() ) );
		// The empty prefix matches every key, so items, types and defaults of all menus lose these
		// fields.
		clearFieldsAllStartingOn( "", ht, fields );
		setFields( ht, r, getDefaultInAllMenusName(), fields );
		tmpProperties.set( ht );
	}
	
	private void setFields( HashTable ht, ReadOnlyRecord from, String name,
		Array fields )
	{
		FinalRecord fr = (FinalRecord)( ht.get( name ) );
		Record r;
		if( fr == null )
		{
			r = new Record();
		} else
		{
			r = new Record( fr );
		}
		// The record is removed and put back under the same name, replacing the old entry.
		ht.remove( name );
		for( int i = 0; i < fields.getSize(); i++ )
		{
			String curName = (String)( fields.get( i ) );
			// A field missing from the source is copied as null.
			r.put( curName, from.get( curName ) );
		}
		r.put( FIELD_UNIQ_NAME, name );
		ht.put( name, r.makeFinal() );
	}
	
	private void clearFieldsAllStartingOn( String prefix, HashTable ht,
		Array fields )
	{
		// When the list has as many fields as settableProps, whole records are removed instead of
		// stripped field by field, and setFields later builds the default record again from an
		// empty one.
		if( fields.getSize() != settableProps.getSize() )
		{
			for( int i = 0; i < fields.getSize(); i++ )
			{
				String name = (String)( fields.get( i ) );
				clearFieldAllStartingOn( prefix, ht, name );
			}
		} else
		{
			removeAllStartingOn( prefix, ht );
		}
	}
	
	private void removeAllStartingOn( String prefix, HashTable ht )
	{
		FinalArray keys = ht.getKeys();
		for( int i = 0; i < keys.getSize(); i++ )
		{
			String name = (String)( keys.get( i ) );
			if( name.startsWith( prefix ) )
			{
				ht.remove( name );
			}
		}
	}
	
	private void clearFieldAllStartingOn( String prefix, HashTable ht,
		String fieldName )
	{
		FinalArray keys = ht.getKeys();
		for( int i = 0; i < keys.getSize(); i++ )
		{
			String name = (String)( keys.get( i ) );
			if( name.startsWith( prefix ) )
			{
				FinalRecord oldR = (FinalRecord)( ht.get( name ) );
				Record r;
				if( oldR != null )
				{
					r = new Record( oldR );
				} else
				{
					r = new Record();
				}
				ht.remove( name );
				r.removeField( fieldName );
				// The record is put back even when it had no such field, so every matching key
				// keeps an entry.
				ht.put( name, r.makeFinal() );
			}
		}
	}
	
	public Array findDifferentFields( ReadOnlyRecord is, ReadOnlyRecord was )
	{
		// Only fields of the old record are checked, so a field found only in the new record is
		// never reported.
		ReadOnlyArray fields = was.getFields();
		Array result = new Array();
		for( int i = 0; i < fields.getSize(); i++ )
		{
			String name = (String)( fields.get( i ) );
			boolean found = false;
			for( int j = 0; j < settableProps.getSize(); j++ )
			{
				if( name.equals( settableProps.get( j ) ) )
				{
					found = true;
				}
			}
			// A settable field is reported when one value is null and the other is not, or when
			// both are set and not equal; two nulls count as unchanged.
			if( ( found ) &&
				( ( ( was.get( name ) != null ) ||
				( is.get( name ) != null ) ) &&
				( ( was.get( name ) == null ) ||
				( is.get( name ) == null ) ||
				( !was.get( name ).equals( is.get( name ) ) ) ) ) )
			{
				result.add( name );
			}
		}
		return result;
	}

}
