/*
 * Parses a tag made of one identifier into a bare tree node. Evaluating it throws
 * THTMLBreakException, so control leaves tree evaluation until some caller catches the exception.
 */
package qline.thtml;

import qline.config.Tokenizer;
import qline.io.Writer;

public class THTMLTagBREAK extends THTMLTagObject{
    
    public THTMLTree buildTagTree(THTMLAnalyser analyser ,THTMLBuilder builder){
        Tokenizer leks= analyser.getLeks();
        leks.testIdent();
        analyser.closeLeks();
        THTMLTree tree = new THTMLTree(nodeType);
        tree.setTagObject(this);
        return tree;
    }

    public void evalTree(Writer wri, THTMLTree tree,THTMLContext context){
        throw new THTMLBreakException();    
    }
 
}
