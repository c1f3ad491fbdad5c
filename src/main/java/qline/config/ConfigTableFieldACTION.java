package qline.config;

import java.lang.reflect.Field;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Pair;
import qline.basics.Record;
import qline.menu.MenuActionBrowserMark;
import qline.menu.MenuActionEdiRecMark;
import qline.menu.MenuActionFunctionMark;
import qline.menu.MenuActionMark;
import qline.menu.MenuActionMenuMark;
import qline.menu.MenuActionPrintMark;
import qline.menu.MenuOnTable;
import qline.win.Graph3d;

/**Configuration element declaring how to open sub table
* for a field.
* @see TabDefinitionBlock
* @see qline.menu.MenuOnTable
* @see qline.win.Graph3d
*
* @todo used for MenuOnTable. See there
*
* @todo to reduce embeded knowledge - is it possible
* to transfer parsing of parameters to class of
* params?
*/
public
 class ConfigTableFieldACTION
 extends ConfigTableObject
{
   /** name of menu action to open submenu
   */
   public static final String ACTION_MENU           = "MENU";
   /** name of menu action to open browser
   */
   public static final String ACTION_BROWSER        = "BROWSER";
   /** name of menu action to show graph
   */
   public static final String ACTION_LINE           = "LINE";
   /** name of menu action THTML
   */
   public static final String ACTION_THTML          = "THTML";
   /** name of menu action HTML_VIEW
   */
   public static final String ACTION_HTML_VIEW      = "HTML_VIEW";
   /** name of menu action RTHTML
   */
   public static final String ACTION_RTHTML         = "RTHTML";

   /** name of menu action SYS
   */
   public static final String ACTION_SYS            = "SYS";
   /** name of menu action RECEDIT
   */
   public static final String ACTION_RECEDIT        = "RECEDIT";
   /** name of menu action MENUONTABLE
   */
   public static final String ACTION_MENU_ON_TABLE  = "MENUONTABLE";
   /** name of menu action FUNC
   */
   public static final String ACTION_FUNC            = "FUNC";
   /** name of menu action QBF_BROWSER
   */
   public static final String ACTION_QBF_BROWSER    = "QBF_BROWSER";
   /** name of menu action PRINT
   */
   public static final String ACTION_PRINT          = "PRINT";
   /** name of menu action PRINTFUNC
   */
   public static final String ACTION_PRINTFUNC      = "PRINTFUNC";
   /** name of menu action LABELS
   */
   public static final String ACTION_LABELS         = "LABELS";

   /** instance of Graph3d class to get values
   * of fields (instances of Graph3d class is not
   * used, means - it can be null)
   */
   private static final Graph3d GRAPH3D_CLASS_INSTANCE  = new Graph3d();
   /** read operation identifier
   */
   private String        ident ;
   /** action parameters
   */
   private Object        params;
   /**
    * Stays null for SYS, and for LINE. Callers of getMenuActionMark must allow for null.
    */
   private MenuActionMark mark=null;

   /** read configuration from text file
   * @param leks tokenizer to read data from
   */
   public void
 readDefinition(Tokenizer leks) {

      ident = leks.testIdent();
      {
         // The trigger is asked first, so it can take over any action name, including the built-in
         // ones below. Only a null result falls through to them.
         ColumnActionTriggerResult result = ColumnActionTrigger.trigger.readActionParams( ident, leks );
         if( result!=null ) {
            params = result.params;
            mark   = result.mark;
         } else
         if( ident.equals(ACTION_MENU) ) {
                params = leks.testIdent();
                mark = MenuActionMenuMark.MENU_MARK;
         } else
         if( ident.equals(ACTION_RECEDIT) ) {
                params = readRecordParams( leks );
                mark = MenuActionEdiRecMark.EDIREC_MARK;
         } else
         if( ident.equals(ACTION_SYS) ) {
                // SYS takes one identifier and sets no mark.
                params = leks.testIdent();
         }  else
         if( ident.equals(ACTION_PRINT) ) {
                params = readRecordParams( leks);
                mark = MenuActionPrintMark.PRINT_MARK;
         // somehow dirty way: direct calling of class method to print
         // something from table
         } else
         if( ident.equals(ACTION_PRINTFUNC) ) {
			// Params are set only when a type-18 token follows. Then come a class name string and
			// name, type-4 token, value entries up to type 19. The result is Pair(class name,
			// final record). The mark is set either way.
			if( leks.getType()==18 ) {
				leks.test();
	            String clsname = leks.testString();
	            Record args = new Record();
	            while( leks.getType()!=19 ) {
	               String ident = leks.testIdent();
	               leks.test(4);
	               if(        leks.getType()==7
	                  ||      leks.getType()==8
	                  ||      leks.getType()==6
	                  ||      leks.getType()==5 ) {
	                  args.put( ident, leks.test() );
	               } else {
			          leks.syntaxError("Record element expected!");
	                  continue;
	               }
	            }
	            leks.test(19);
	
	            params = new Pair( clsname, args.makeFinal() );
			}
            mark = MenuActionPrintMark.PRINT_MARK;
         } else
         if( ident.equals(ACTION_THTML) ) {
                //name of html separated table, usually empty
                params = readRecordParams( leks);
                mark = MenuActionPrintMark.PRINT_MARK;
         } else
         if( ident.equals(ACTION_RTHTML) ) {
                //name of html separted form recoed edit, usually empty
                params = readRecordParams( leks);
                mark = MenuActionPrintMark.PRINT_MARK;
         } else
         if( ident.equals(ACTION_HTML_VIEW) ) {
                //name of html separated form recoed edit, usually empty
                params = readRecordParams( leks);
                mark = MenuActionPrintMark.PRINT_MARK;
         } else
         if( ident.equals(ACTION_LINE) ) {
				// Without a type-18 token, LINE leaves params and mark null. Otherwise params is
				// [style, n]: style is the int of the Graph3d public field named by the
				// identifier, and n is an optional int or -1. A trailing 3 gives [style, 3]; none
				// gives [style, -1].
				if( leks.getType()==18 ) {
					//style is int, but read name, or one from line specified above
					leks.test();
					String style = leks.testIdent();
					Array arr = new Array();
					try {
						Class cl = Class.forName( "qline.win.Graph3d" );
						// Any failure of the reflective lookup is reported as an unknown style.
						Field fld = cl.getField( style );
						arr.add( new Integer(fld.getInt( GRAPH3D_CLASS_INSTANCE )) );
					} catch(Exception e) {
						leks.syntaxError( "Unknown style: " + style );
					}
					if( leks.getType()==6 ) {
						arr.add( new Integer(leks.testInt()) );
					} else {
						arr.add( new Integer(-1) );
					}
					params = arr;
					leks.test( 19 );
				}

         } else
         if( ident.equals(ACTION_BROWSER) ) {
					// BROWSER params are [first identifier, second identifier or null]. The list
					// always ends with a type-9 token, which is consumed here.
					Array arr = Array.createOneElementArray( leks.testIdent() );
					if( leks.getType()!=9 ) {
						arr.add(leks.testIdent());
					} else {
						arr.add(null);
					}
					leks.test(9);
					params = arr;
				mark = MenuActionBrowserMark.BROWSER_MARK;
         } else
         if( ident.equals(ACTION_MENU_ON_TABLE) ) {
                params = MenuOnTable.readMenuOnTableParams(leks);
                mark = MenuActionMenuMark.MENU_MARK;
         } else
         //somehow dirty way: direct calling of class method to get
         //something from database
         if( ident.equals(ACTION_FUNC) ) {
	    
	    //configuration: name of class (evh) after '('
	    //optional: named parameters
			if( leks.getType()==18 ) {
				leks.test();
	            String clsname = leks.testString();
	            Record args = new Record();
	            while( leks.getType()!=19 ) {
	               String ident = leks.testIdent();
	               leks.test(4);
	               if(        leks.getType()==7
	                  ||      leks.getType()==8
	                  ||      leks.getType()==6
	                  ||      leks.getType()==5 ) {
	                  args.put( ident, leks.test() );
	               } else {
			          leks.syntaxError("Record element expected!");
	                  continue;
	               }
	            }
	            leks.test(19);
	
	            params = new Pair( clsname, args.makeFinal() );
			}
			mark = MenuActionFunctionMark.FUNC_MARK;
         } else
         if( ident.equals(ACTION_QBF_BROWSER) ) {
                params = readRecordParams( leks);
                mark = MenuActionBrowserMark.BROWSER_MARK;
         } else
         // dirty: do nothing for labels
         if( ident.equals(ACTION_LABELS) ) {
            // LABELS reads no params, so params stays null.
            mark = MenuActionPrintMark.PRINT_MARK;
         } else {
                leks.syntaxError("Unknown ACTION:"+ident);
         }
      }

   } /* readDefinition */

   /**
    * Reads name, type-4 token, value entries until a type-9 token, then consumes it. A value must
    * be a token of type 7, 8, 6 or 5. A type-9 token right away gives an empty record.
    */
   public static FinalRecord
 readRecordParams( Tokenizer leks) {
      Record par = new Record();
      while( leks.getType()!=9 ) {
          String ident = leks.testIdent();
          leks.test(4);
          Object value;
          if(        leks.getType()==7
             ||      leks.getType()==8
             ||      leks.getType()==6
             ||      leks.getType()==5 ) {
            value = leks.test();
          } else {
              leks.syntaxError("Record element expected!");
              continue;
          }
          par.put( ident, value );
      }
		leks.test(9);
		return par.makeFinal();
   }

   public String
 getId(){
               return ident;
   }
   public Object
 getParams(){
               return params;
   }

   /** get menu action mark.
    * note: may be null
   */
   public MenuActionMark
getMenuActionMark() {
	return mark;
	}

   /** create class instance given by class name
   * @param name name of class
   */
   public static Object
 createClassInstance( String name ) {

      // A null name gives null. Class.newInstance needs an accessible no-argument constructor.
      // Failures are reported through Basic.error.
      if(name==null)
         return null;
      Object inst=((Object)null);
      Class cl=null;
      try {
         cl = Class.forName( name );
      } catch (Exception e) {
        e.printStackTrace();
        Basic.error("Unknown class instance "+name+":"+e);
      }
      try {
	    	inst = cl.newInstance();
      } catch (Exception e) {
        e.printStackTrace();
        Basic.error("Creation Error: "+name+":"+e);
      }

      return inst;
   }

} /* class ConfigTableFieldACTION */
