/*
 * Holds three cell formatting values that setBasic sets together: a right-alignment flag (default
 * false), a size number (default -1) and a font type name (default null).
 */
package qline.html;

public class TableAttribObject {
    private boolean rightAllign=false;
    private int procsize=-1;
    private String fontType=null;

    public TableAttribObject() {
    }

    public TableAttribObject(boolean rigthAllign, int procSize, String fontType){
        setBasic(rigthAllign,procSize,fontType);
    }

    public void setBasic(boolean rightAllign, int procSize, String fontType){
        this.rightAllign=rightAllign;
        this.procsize=procSize;
        this.fontType=fontType;
    }

    public boolean getRightAllign(){
        return rightAllign;
    }

    public int getProcSize(){
        return procsize;
    }

    public String getFontType(){
        return fontType;
    }

}
