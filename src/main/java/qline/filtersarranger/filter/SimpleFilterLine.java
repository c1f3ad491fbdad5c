/*
 * Models one filter condition: a field id, an operator code, a reference value, a rightType, a
 * display name and a show flag. isFiltered tests the condition against a record. It looks up the
 * field's ConfigTableLine through TabFieldsManager, wraps both the record value and the reference
 * value as AutFunObject, and also uses the field's TYPE column for the string-only operators. The
 * line can be bound to a SimpleFilterLineComp editing row and a button component. loadFromComp
 * copies the row's state into the line, setValue pushes a value into the row, and updateConstrains
 * and removeFromGrid place or remove the pair in a GridPanel.
 */
package qline.filtersarranger.filter;

import qline.basics.AutFunBool;
import qline.basics.AutFunObject;
import qline.basics.HashSet;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.scm.Component;
import qline.scm.Rectangle;
import qline.win.layout.GridPanel;

public class SimpleFilterLine
{
  private Object value;       // wartosc porownywana
  private String fieldId;     // identyfikator pola
  private int operType;       // typ operacji porownania
  /**
   * Stored and copied along with the other fields, but not read by isFiltered.
   */
  private int rightType;      // ( na razie nieobslugiwane )
  
  private String name;

  /**
   * A value of 1 marks the line for the filter form's show arrays in SimpleFilterFormula.
   */
  private int show;

  /**
   * When null, the line has no editing row, so loadFromComp does nothing and setValue writes the
   * field directly.
   */
  private SimpleFilterLineComp lineComp;
  private Component buttonComp;

  /**
   * Possible operType values. Any code outside 0 to 8, such as the default -1, makes isFiltered
   * return false.
   */
  private final static int FILTER_OP_EQU       = 0;
  private final static int FILTER_OP_STARTS    = 1;
  private final static int FILTER_OP_EXISTS    = 2;
  private final static int FILTER_OP_LESS      = 3;
  private final static int FILTER_OP_LEQ       = 4;
  private final static int FILTER_OP_GREATER   = 5;
  private final static int FILTER_OP_GEQ       = 6;
  private final static int FILTER_OP_EMPTY     = 7;
  private final static int FILTER_OP_NOT_EMPTY = 8;

  public SimpleFilterLine()
  {
    // No field is chosen, so isFiltered returns false. The operator and rightType are -1, and the
    // line is shown.
    this( null, -1, null, -1, null, 1 );
  }

  public SimpleFilterLine( String fieldId, int operType, Object value, int rightType, String name, int show )
  {
    this.value = value;
    this.operType = operType;
    this.fieldId = fieldId;
    this.rightType = rightType;

    this.name = name;

    this.show = show;
  }

  public Object getValue()
  {
    return this.value;
  }

  public String getFieldId()
  {
    return this.fieldId;
  }

  public int getOperType()
  {
    return this.operType;
  }

  public int getRightType()
  {
    return this.rightType;
  }

  public String getName()
  {
    return this.name;
  }

  public int getShow()
  {
    return this.show;
  }

  // ustawia obiekt zawierajacy komponent
  public void setLineComp( SimpleFilterLineComp comp )
  {
    this.lineComp = comp;
  }

  public void setButtonComp( Component comp )
  {
    this.buttonComp = comp;
  }

  /**
   * The row component goes in grid column 1 and the button in column 2 of row pos, each one cell
   * in size.
   */
  public void updateConstrains( GridPanel grid, int pos )
  {
    grid.setConstraints( lineComp, new Rectangle( 1, pos, 1, 1 ) );
    grid.setConstraints( buttonComp, new Rectangle( 2, pos, 1, 1 ) );
  }

  public void removeFromGrid( GridPanel grid )
  {
    grid.remove( lineComp );
    grid.remove( buttonComp );
  }

  // wczytaj wartosci z components do danych wiersza
  public void loadFromComp()
  {
    if ( lineComp != null )
      lineComp.saveSimpleFilterLine();
  }

  /**
   * Copies the six data fields from another line and leaves this line's lineComp and buttonComp
   * bound. The editing row uses this to write its state into the same line object.
   */
  public void load( SimpleFilterLine line )
  {
    value     = line.getValue();
    operType  = line.getOperType();
    fieldId   = line.getFieldId();
    rightType = line.getRightType();

    name      = line.getName();

    show      = line.getShow();
  }

  public boolean isFiltered( ReadOnlyRecord r, TabFieldsManager tfMgr, String tableName )
  {
    // jesli nie wybrano pola do porownywania, to nie filtruj
    if ( fieldId == null )
      return false;

    String ff;
    // Strips the table prefix to form the record key. For tableName "ORD", the id "ORD.PRICE"
    // becomes the key "PRICE". An id with another prefix is used unchanged.
    ff = fieldId.startsWith( tableName + '.' ) ?
     fieldId.substring( fieldId.indexOf('.') + 1 ) : fieldId;

    Object recval = r.get( ff );
    // The table line is looked up with the full, unstripped fieldId.
    ConfigTableLine line = tfMgr.getTableLine( fieldId );
    AutFunObject recaut = line.getAutFunObject( recval, true );
    AutFunObject valaut = line.getAutFunObject( value, true );

    // The field's TYPE decides whether the STARTS, EXISTS and empty-string checks apply.
    ConfigTableFieldTYPE ctft =
        (ConfigTableFieldTYPE) line.getColumnOrDefault( "TYPE" );
    switch ( operType )
    {
      case FILTER_OP_EQU :
        {
          // If the wrapped values differ but both raw values are Strings, the case-insensitive
          // fallback below decides the result. For example, "abc" against "ABC" gives true.
          AutFunBool bool = (AutFunBool) recaut.isequal( valaut );

          // XX: hack - if it is string, compare with ignore cases
          if ( !bool.booleanValue() && recval instanceof String && value instanceof String )
          {
            return ((String) recval).equalsIgnoreCase( (String) value );
          }

          return bool.booleanValue();
        }

      case FILTER_OP_STARTS :
        // Applies only when the field TYPE reports ConfigTableFieldTYPE.TYPE_STRING and the record has a value. The comparison
        // ignores case and casts value to String.
        if ( ctft.getType() == ConfigTableFieldTYPE.TYPE_STRING && recval != null )
        {
          String s = (String) recval;
          return s.toLowerCase().startsWith( ((String) value).toLowerCase() );
        }
        return false;

      // This is a case-insensitive substring test with the same string-type and non-null
      // preconditions as STARTS. For example, record "Warsaw" with value "ARS" matches.
      case FILTER_OP_EXISTS :
        if ( ctft.getType() == ConfigTableFieldTYPE.TYPE_STRING && recval != null )
        {
          String s = (String) recval;

          if ( s.toLowerCase().indexOf( ((String) value).toLowerCase() ) != -1 )
            return true;
          else
            return false;
        }
        return false;

      case FILTER_OP_LESS :
        {
          // Record less than value is expressed as value greater than record, because the code
          // only uses greater and isequal.
          AutFunBool bool = (AutFunBool) valaut.greater( recaut );
          return bool.booleanValue();
        }

      case FILTER_OP_LEQ :
        {
          // hack - less or equal
          AutFunBool bool = (AutFunBool) valaut.greater( recaut );
          // Equality is checked separately and ORed with greater to form less-or-equal.
          AutFunBool bool2 = (AutFunBool) valaut.isequal( recaut );
          if ( bool.booleanValue() || bool2.booleanValue() )
            return true;
          return false;
        }

      case FILTER_OP_GREATER :
        {
          // The record side is the receiver here, the reverse of the LESS case.
          AutFunBool bool = (AutFunBool) recaut.greater( valaut );
          return bool.booleanValue();
        }

      case FILTER_OP_GEQ :
        {
          // hack - greater or equal
          AutFunBool bool = (AutFunBool) recaut.greater( valaut );
          AutFunBool bool2 = (AutFunBool) recaut.isequal( valaut );
          if ( bool.booleanValue() || bool2.booleanValue() )
            return true;
          return false;
        }

      case FILTER_OP_EMPTY :
      case FILTER_OP_NOT_EMPTY :
        // Only null counts as empty, except for ConfigTableFieldTYPE.TYPE_STRING fields, where "" also counts.
        boolean empty = ( ( recval == null ) ||
            ( ctft.getType() == ConfigTableFieldTYPE.TYPE_STRING &&
            recval.equals( "" ) ) );

        // One emptiness result serves both operators, and NOT_EMPTY returns its negation.
        if ( operType == FILTER_OP_EMPTY )
          return empty;
        else
          return !empty;

      default :
        return false;

    }
  }
  
  /**
   * fieldId is added even when it is null.
   */
  public void getUsedFields( HashSet fields )
  {
    fields.add( fieldId );
  }

  // // INTERFACE WITH COMPONENT

  // protection for null components
  public void setValue( Object value )
  {
    // With a row attached, the value is put into the row and then read back through loadFromComp.
    // The line therefore ends up holding what the row actually accepted, and the line's other
    // fields are refreshed from the row at the same time.
    if ( lineComp == null )
      this.value = value;
    else
    {
      lineComp.setValue( value );
      loadFromComp();
    }
  }

}
