package qline.thtml;

import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.config.Evaluator;
import qline.recordedit.AutFunTree;

/**
 * Klasa zapamietujaca informacje o procedurze (tzn. nazwa identyfikatora, lista parametrów i drzewo procedury). 
 * Jest to przeznaczone dla procedur, które moga byc wywolywane z kilku miejsc bez kopiowania drzewa.
 */
   
public class THTMLProcObject {
    
    private String name;
    private int option;
    private ReadOnlyArray paramNames;
    private THTMLTree tree;
    
    /**
     * The tree is kept once and evaluated on every call with a fresh context, so calls from
     * several places share it.
     */
    public THTMLProcObject(String name,int option,ReadOnlyArray paramNames, THTMLTree tree){
        this.name=name;
        this.option=option;
        this.paramNames=paramNames;
        this.tree=tree;
    }
    
    public String getName(){ return this.name;}
    public int option(){return this.option; }
    public ReadOnlyArray getparamNames(){return this.paramNames;}
    public THTMLTree getTree(){return this.tree; }
    
    public boolean isSilent(){
        // Only option value 23 counts as silent.
        if (option==23) return true;
        return false;
    }  
    
    /**
     * Utworzenie kontekstu procedury.
     * Do tego kontekstu zostaja dopisane wartosci parametrów formalnych.
     */
    public THTMLContext getProcContext(THTMLContext parent,ReadOnlyArray args,Evaluator evalutor) {
        // Arguments are evaluated with the given evaluator and defined as variables in a new
        // context made from the caller's.
        THTMLContext context = parent.createProcContext();

        // Element 0 of args is the name, so a procedure with 2 parameters needs args of size 3.
        if(getparamNames().getSize()!=args.getSize()-1) // pierwszy element to nazwa procedury
            Basic.error("Got "+(args.getSize()-1)+" arguments for procedure "+getName());
        
        // Argument i binds to parameter i-1, in the order written.
        for(int i=1;i<args.getSize();i++) {
            AutFunTree autTree= (AutFunTree) args.get(i);
            Object res = autTree.evalTree(evalutor);
            context.defineVar(getparamNames().getString(i-1),res);
        }

        return context;
    }        
        
}
