package qline.config;

import qline.basics.Array;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.Pair;
import qline.basics.ReadOnlyRecord;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Color;

/** Configuration element for fields values for AUTOFUNCTIONS
* @see RecordEditTabDefBlock
* @see qline.recordedit.AutFunEvaluator
*/
public
class ConfigTableFieldAUTFUN
    extends ConfigTableObject
    implements TreeBuilder
{
    private AutFunTree tree;
    private String fieldId;
    private boolean lazy=false;

    /** Read configuration from text file
     * @param leks tokenizer to configuration file
     */
    public void
     readDefinition( Tokenizer leks ) {

        //ctrl lazy option recognition
        if( leks    .getType() == 8 && ((String)leks.getValue()).equals( "CTRL_LAZY" ) ) {
            leks.test();
            lazy = true;
        }

        tree = new AutFunTree( ConfigExpressionTree.buildExpressionTree( leks, this ) );
    }

    /** Returns the autfun tree
     */
    public AutFunTree
     getTree() {
        return tree;
   }

    /** return information about laziness of fun
     */
    public boolean
     isLazy() {
        return lazy;
    }

    public static ConfigExpressionTree
     buildIdentifier( String id, Tokenizer ps, TreeBuilder builder ) {
        AutFunTree tree = null;

        // Consumes the identifier token, so a following type-18 token marks a function call.
        ps.test();
        //function!
        if( ps.getType() == 18 ) {
            // Call node of type TREE_OPERATOR_FUN whose value becomes Pair(id, final array of AutFunTree
            // arguments).
            tree = new AutFunTree( new ConfigExpressionTree( AutFunTree.TREE_OPERATOR_FUN ) );

            AutFunTree subtreeL = null;
            AutFunTree subtreeR = null;
            AutFunTree subtreeI = null;

            // For "color" the call node is dropped and a type-TREE_OPERATOR_COLOR node holding the parsed Color
            // is returned. Its closing type-19 token is consumed here.
            if( id.equals( "color" ) ) {
                tree.setValue( id );
                ps.test();
                tree = new AutFunTree( new ConfigExpressionTree( AutFunTree.TREE_OPERATOR_COLOR ) );
                tree.setValue( Color.readColor( ps ) );
                ps.test( 19 );
                return tree;
            }

            FinalArray cargs = ConfigExpressionTree.readArguments( ps, builder );
            Array args = new Array();
            for( int i = 0; i < cargs.getSize(); i++ ) {
                args.add( new AutFunTree( (ConfigExpressionTree) cargs.get( i ) ) );
            }

            tree.setValue( new Pair( id, args.makeFinal() ) );
            return tree;
        }

        // A plain identifier becomes a type-TREE_OPERATOR_IDENT node holding the id.
        tree = new AutFunTree( new ConfigExpressionTree( AutFunTree.TREE_OPERATOR_IDENT ) );
        tree.setValue( id );

        return tree;
    }

    public ConfigExpressionTree
     buildIdentifier( String id, Tokenizer ps ) {
        return buildIdentifier( id, ps, this );
    }

    public void
     setName( String fieldId ) {
        this.fieldId = fieldId;
    }

    /** Evaluate (using autfun tree of expressions)
     * autfun value for a given tabdefinition block and record.
     * @param tabdef tab definition block - part of autfun evaluator
     * @param rec - record - part of autfun evaluator
     * @return the autfun as autfunobject
    */
    public AutFunObject
     evalTree( TabDefinitionBlock tabdef, ReadOnlyRecord rec ) {
        // Errors are not caught here, unlike the edit-status overload.
        return (AutFunObject)tree.evalTree( new AutFunEvaluator( tabdef, rec ) );
    }

    /** Evaluate (using autfun tree of expressions)
     * autfun value for a given tabdefinition block, record,
     * and status information
     * @param rec record to evaluate autfun on
     * @param retdb RecordEditTabDefBlock to get information from
     * @param editStatus edit status flag
     * @return the autfun as autfunobject
    */
    public AutFunObject
     evalTree( RecordEditTabDefBlock retdb, ReadOnlyRecord rec, final int editStatus ) {
        AutFunObject ret=null;
        try {
            // Any Throwable is caught: the tree is printed, the error reported, and null returned.
            // Callers must allow for a null result.
            ret = (AutFunObject)tree.evalTree( new AutFunEvaluator( retdb, rec, editStatus ) );
        }catch( Throwable e ) {
            //Debug output
            tree.printTree( 0 );
            e.printStackTrace();
            Basic.error("catched: "+e);
        }
        return ret;
    }

    public String
     toString() {
        return tree.toString();
    }

} /* class ConfigTableFieldAUTFUN */
