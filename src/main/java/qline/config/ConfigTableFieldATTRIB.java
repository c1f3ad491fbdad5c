/*
 * Parses a field's attribute list into a table keyed by attribute name, then answers typed
 * questions about it. readDefinition reads identifiers until a type-19 token and stores font
 * parts, colors from readColor, or a shared TRUE marker for flag attributes. The font parts are
 * then combined into one Font under FONT, which is built only while the application is visible.
 * The flag getters test only whether a key is present.
 */
package qline.config;

import java.lang.reflect.Field;

import qline.application.Application;
import qline.basics.HashTable;
import qline.scm.Color;
import qline.scm.Font;
import qline.win.Win;

/**Configuration element declaring
* attributes of the field
*/
public
class ConfigTableFieldATTRIB
   extends ConfigTableObject
{
   /**
    * Null until readDefinition runs, so every getter needs it to have been called first.
    */
   HashTable attribs;
   /**
    * One shared marker for flag attributes; only the presence of the key matters, not its value.
    */
   private static Boolean emptytrue = new Boolean(true);

   /** read configuration from text file
   * @param leks tokenizer to read data from
   */
 public void
readDefinition(Tokenizer leks) {

      attribs = new HashTable();

      // Defaults for font parts that are not given: FONTSIZE=12 alone yields the dialog font,
      // style 0, size 12.
      String fontName  = Win.DIALOG_FONT;
      int    fontsize  = Win.DEFAULT_FONT_SIZE;
      int    fontstyle = 0;
      boolean doFont = false;

      leks.test(18);
      while( leks.getType()!=19 ) {
         // next attribute to read ATTRIB(color(30,20,4),....
         Object obj = null;
         String ident = leks.testIdent();

         if(       ident.equals("FONTNAME") ) {
             leks.test(4);
             fontName = leks.testString();
             doFont   = true;
             obj      = fontName;
         } else if( ident.equals("FONTSIZE") ) {
             leks.test(4);
             fontsize = leks.testInt();
             doFont   = true;
             obj      = new Integer(fontsize);
         } else if( ident.equals("FONTSTYLE") ) {
             leks.test(4);
             String s = leks.testIdent();
             fontstyle = Font.toStyle(s);
             doFont    = true;
             obj      = new Integer(fontstyle);
           // check attributes:
           // next attribute to read ATTRIB(...,CAPITAL,...)
           // if existstence means TRUE, nonexistence means FALSE
         } else if( ident.equals("CAPITAL") ) {
             obj = emptytrue;
         } else if( ident.equals("FCAPITAL") ) {
             obj = emptytrue;
         } else if( ident.equals("BGCOLOR") ) {
             leks.test(4);
             obj = readColor( leks );
         } else if( ident.equals("COLOR") ) {
             leks.test(4);
             obj = readColor( leks );
         } else if( ident.equals("SUFFLE") ) {
            obj = emptytrue;
         } else
         //do not show label with 3D panel
         if( ident.equals("NO3DPANEL") ) {
            obj = emptytrue;
         } else {
            leks.syntaxError("Unknown field attribute :"+ident);
         }

         // A repeated attribute overwrites its earlier entry.
         attribs.put( ident, obj );
      }
      // Consumes the closing type-19 token left by the loop.
      leks.test();

      Font font=null;
      // When the application is not visible, FONT is stored as null, so getFont returns null.
      if( Application.app.isVisible() ) {
            if( doFont ) {
                font = new Font( fontName, fontstyle, fontsize );
            } else {
               //default font
               font =  Win.DEFAULT_FONT;
            }
      }
      attribs.put( "FONT", font );

   } /* readDefinition */

   private static Color
 readColor( Tokenizer leks ) {

      Color color=null;

      // INT reads one integer and RGB three; SIMPLE names a public static field of Color, which is
      // looked up by reflection.
      String notation = leks.testIdent();
      leks.test(18);

      if( notation.equals("INT") ) {
            color = new Color( leks.testInt() );
      } else if( notation.equals("RGB") ) {
            color = new Color(leks.testInt(),
                              leks.testInt(),
                              leks.testInt());
      } else if( notation.equals(NOTATION_SIMPLE) ) {
            String colname = null;

            try {
               Class cl = Class.forName( "qline.scm.Color" );
               colname = leks.testIdent();
               Field fld = cl.getField( colname );
               // The field is static, so Field.get ignores the instance passed in.
               color = (Color)fld.get( COLOR_CLASS_INSTANCE );
            } catch (Exception e) {
               leks.syntaxError("Unknown color: " + colname);
            }

      } else {
            leks.syntaxError("Unknown color notation: "+notation);
      }

      // The closing token is consumed for every notation, including after a reported error.
      leks.test(19);
      
      // ..noColors?
      if( Application.app.getAppParams().getString( "NoColors", "" ).equals( "true" ) ) {
      	// The NoColors parameter "true" drops the color only after it has been parsed, so its
      	// tokens are still consumed and getColor and getBgColor return null.
      	color = null;
      }
      
      return color;

   } /* readColor */

   private static final String NOTATION_RGB    = "RGB";
   private static final String NOTATION_INT    = "INT";
   private static final String NOTATION_SIMPLE = "SIMPLE";

   private static final Color COLOR_CLASS_INSTANCE  = Color.WHITE;

   //GET methods
   public Color
getColor() {
      // Null when COLOR was not given.
      return (Color)attribs.get("COLOR");
   }
   public Color
getBgColor() {
      return (Color)attribs.get("BGCOLOR");
   }
   public Font
getFont() {
      return (Font)attribs.get("FONT");
   }
   public boolean
isCapital() {
      // Presence alone decides, so a key stored with a null value reads as false.
      if( attribs.get("CAPITAL") != null )
         return true;
      else
         return false;
   } /* isCapital */
   public boolean
isFCapital() {
      if( attribs.get("FCAPITAL") != null )
         return true;
      else
         return false;
   } /* isFCapital */
   public boolean
isSuffle() {
      if( attribs.get("SUFFLE") != null )
         return true;
      else
         return false;
   } /* isSuffle */
   public boolean
hasNo3DPanel() {
      if( attribs.get("NO3DPANEL") != null )
         return true;
      else
         return false;
   } /* hasNo3DPanel */

}  /* ConfigTableFieldATTRIB */
