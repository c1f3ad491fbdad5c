/*
 * Describes one order by an id, a label, a list of field identifiers and visible and unique flags.
 * These are filled either through the constructor or element by element from a tokenizer through
 * readOrderElement. Values left null can be copied from a parent order by inheritFrom.
 * setDeclarationPoint then supplies a translated placeholder when no label was given and runs the
 * label through config translation.
 */
package qline.config;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;

/**
* Configuration element declaring a single order.
*/
public
class ConfigOrderObject
{
   /**
    * No id, label or fields; visible is TRUE and unique is FALSE, so an order inheriting from it
    * gets those flags.
    */
   public static final ConfigOrderObject DEFAULT = new ConfigOrderObject(null,null,null,Boolean.TRUE,Boolean.FALSE);

        private static final String ELEMENT_ID         = "ID";
        private static final String ELEMENT_FIELDS     = "FIELDS";
        private static final String ELEMENT_LABEL      = "LABEL";
        private static final String ELEMENT_VIS        = "VIS";
        private static final String ELEMENT_UNIQUE     = "UNIQUE";

        private static final String VIS_HIDE           = "HIDE";
        private static final String VIS_ADMIN          = "ADMIN_SHOW";
        private static final String VIS_SHOW           = "SHOW";

        private static final String UNIQUE_YES         = "YES";
        private static final String UNIQUE_NO          = "NO";

        private String fIdent;
        private String fName;
        private FinalArray fFields;
        private Boolean fVisible;
        private Boolean fUnique;
        /**
         * Set when setDeclarationPoint substituted the placeholder label, so inheritFrom still
         * treats the label as missing.
         */
        private boolean unnamed=false; // true: fName is bad

        public
   ConfigOrderObject( String anIdent, String aName, ReadOnlyArray aFieldArray, Boolean isVisible, Boolean isUnique) {
                fIdent=anIdent;
                fName= aName;
                fFields= FinalArray.makeFinal(aFieldArray);
                fVisible=isVisible;
                fUnique=isUnique;
   }

        public
   ConfigOrderObject() {
                // Every value starts null, so each one can later come from readOrderElement or
                // inheritFrom.
                this((String)null,(String)null,(ReadOnlyArray)null,(Boolean)null,(Boolean)null);
   }

   public boolean
   isUnnamed() {
      return unnamed;
   }

   public void
   inheritFrom(ConfigOrderObject aSuperCoo) {
      ConfigOrderObject coo = aSuperCoo;
      if( fIdent   ==null ) fIdent   = coo.fIdent;
      // A placeholder label counts as missing, so a parent's label replaces it and the unnamed
      // flag follows the parent's.
      if(unnamed || fName==null) {
         fName    = coo.fName;
         unnamed  = coo.isUnnamed();
      }
      if( fFields  ==null ) fFields  = coo.fFields;
      if( fVisible ==null ) fVisible = coo.fVisible;
      if( fUnique  ==null ) fUnique  = coo.fUnique;
   }

        public boolean
   equals( Object obj ) {
                // Compares ids only; the argument is cast to this class.
                return ((ConfigOrderObject)obj).getId().equals( getId() );
   }

        public String
   getId() {
                return fIdent;
   }

        public String
   getName() {
                // Falls back to the id when no label is set.
                return fName==null ? fIdent : fName;
   }

        public boolean
   isShown() {
                // Unboxes fVisible, so the flag must have come from the constructor, VIS or
                // inheritFrom before this is called.
                return fVisible.booleanValue();
   }

        public boolean
   isUnique() {
                return fUnique.booleanValue();
   }

        public FinalArray
   getFields() {
                return fFields;
   }

        /** read configuration from text file - read element
         * @param elementId id of element to read
    * @param leks tokenizer to read to
         */
        void
   readOrderElement( String elementId, Tokenizer leks ) {
                String eid = elementId;

                if( eid.equals(ELEMENT_ID) ) {
                        fIdent = leks.testIdent();
                } else

                if( eid.equals(ELEMENT_FIELDS) ) {
                        // The FIELDS value is an identifier list framed by token types 18 and 19.
                        leks.test(18);
                        fFields = FinalArray.makeFinal( Config.readIdentifierList(leks) );
                        leks.test(19);
                } else

                if( eid.equals(ELEMENT_LABEL) ) {
                        fName = leks.testString();
                } else

                if( eid.equals(ELEMENT_VIS) ) {
                        String vis = leks.testIdent();
                        if(        vis.equals(VIS_HIDE) ) {
                                fVisible = Boolean.FALSE;
                        } else if( vis.equals(VIS_SHOW) ){
                                fVisible = Boolean.TRUE;
                        } else if( vis.equals(VIS_ADMIN)){
                                // ADMIN_SHOW is resolved once, at read time, to the application's
                                // supervisor flag.
                                fVisible = new Boolean( Application.app.isSuperVisor() );
                        } else {
                                leks.syntaxError( "VIS must be SHOW, HIDE or ADMIN" );
                        }
               } else

                if( eid.equals(ELEMENT_UNIQUE) ) {
                        String uniq = leks.testIdent();
                        if(        uniq.equals(UNIQUE_YES) ) {
                                fUnique = Boolean.TRUE;
                        } else if( uniq.equals(UNIQUE_NO) ){
                                fUnique = Boolean.FALSE;
                        } else {
                                leks.syntaxError( "UNIQUE must be YES or NO" );
                        }
                }
        }

        private Boolean
   toBoolean( boolean b ) {
                return  b ? Boolean.TRUE : Boolean.FALSE;
   }

        public void
   setDeclarationPoint( String module, String tabId, String orderId ) {

                // Without a label, a translated placeholder is used and the order is marked
                // unnamed.
                if( fName==null ) {
                        fName  = Application.app.translate( "QLINE", "Indeks bez nazwy" );
                        unnamed = true;
                }

                // Every label, given or placeholder, is translated, keyed by module, table id,
                // "_HEADER_" and order id, with the current label passed last.
                fName  = Application.app.translateConfig( module, tabId, "_HEADER_", orderId, fName  );
   }
}
