/*
 * Exception that carries an arbitrary result object, read back through getResult.
 */
package qline.thtml;

public class THTMLReturnException extends THTMLException{
    
    private Object result;
    
    public THTMLReturnException(Object result){
        this.result=result;
    }
    
    public Object getResult(){
        return result;
    }
}
