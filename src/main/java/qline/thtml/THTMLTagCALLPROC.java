/*
 * Parses a procedure call and, at evaluation, runs the named procedure's stored tree into the same
 * writer. The tag is an identifier, a procedure name and a parenthesised list of comma-separated
 * expressions, which may be empty.
 */
package qline.thtml;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigExpressionTree;
import qline.config.Tokenizer;
import qline.io.Writer;
import qline.recordedit.AutFunTree;

public class THTMLTagCALLPROC  extends THTMLTagObject{
        
    // tokeny: 18 - nawias otwierajacy, 19 - nawias zamykajacy, 11 - przecinek
    public THTMLTree buildTagTree(THTMLAnalyser analyser ,THTMLBuilder builder){
        Tokenizer leks= analyser.getLeks();
        leks.testIdent();
        String fid = leks.testIdent();
        leks.test(18);
        // Element 0 holds the procedure name and each later element an AutFunTree. For a name p
        // with two arguments the array is [p, tree, tree], the layout getProcContext expects.
        Array args = Array.createOneElementArray(fid);
        while (leks.getType()!= 19) {
            AutFunTree valtree=new AutFunTree(ConfigExpressionTree.buildExpressionTree(leks,builder));
            args.add(valtree);
            if (leks.getType()!= 19)
                leks.test(11);
        }
        leks.test(19);
        THTMLTree tree = new THTMLTree(nodeType,(Object)(args) );
        analyser.closeLeks();
        tree.setTagObject(this);
        return tree;
    }

    public void evalTree(Writer wri,THTMLTree tree,THTMLContext context){
        ReadOnlyArray args = (ReadOnlyArray)tree.getValue();
        // The name is looked up in the context. The arguments are evaluated into a fresh procedure
        // context, and then the procedure's shared tree writes its output.
        THTMLProcObject procObj= context.getProcObject(args.getString(0));
        THTMLContext procContext = procObj.getProcContext(context,args,context.getEvaluator());
        procObj.getTree().evalTree(wri,procContext);
    }
}
