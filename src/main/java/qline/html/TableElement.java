/*
 * Models an HTML table as a list of cell elements, each with a grid rectangle (column, row,
 * colspan, rowspan) and a preferred width. Cells arrive row by row through newRow and addCell.
 * endTable then clips spans to the table's height and builds counts, a prefix sum of the cells'
 * item counts, so getItem and getItemsText can address every cell's items by one flat index. save
 * and load stream the table fields in the same order.
 */
package qline.html;

import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.StringUtil;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.scm.Dimension;
import qline.scm.Rectangle;

/**
 * Deklaruje model html tabulky
 */
public class TableElement extends Element{

    public final static byte ID = 86;

    private Array elements=new Array(); //objekty Element
    private Array rectangles=new Array(); //objekty Rectangle
    private Array widths=new Array(); //vlozene atributy sirok bunky do kontajnera (preferred width)

    /**
     * row stays -1 until the first newRow or addCell. width is the farthest column any cell
     * reaches, and height is the number of newRow calls.
     */
    private int row=-1, col=0;
    private int width=0, height=0;

    private int borderSize=0;
    private int cellPadding=2;
    private int cellSpacing=1;
    private int bgColor=0xFFFFFF;
    private int fAlign = 1;

    private int itemCount=0;
    private int[] counts;

    public int getItemCount(){
        return itemCount;
    }

    public ReadOnlyRecord getItem(int index){
        // Finds the first boundary in counts above index and asks the cell before it. With counts
        // {0,3,5}, index 4 gives cell 1, item 1. Needs counts from endTable or load; an index past
        // the total returns null.
        for (int i=1; i<counts.length; i++) {
            if (counts[i]>index){
                return getElement(i-1).getItem(index-counts[i-1]);
            }
        }
        return null;


    }
    public String getItemsText(int index, int len){
        StringUtil su=new StringUtil();
        // Appends text from each cell whose range ends after index, starting at the matching local
        // offset, and lowers len by the items taken. With counts {0,3,5}, index 2 and len 3: cell
        // 0 from offset 2 takes 1 item, leaving len 2; cell 1 from offset 0 takes 2, leaving 0.
        for (int i=0; i<counts.length-1 && len>0; i++) {
            if (index<counts[i+1]){
                su.append(getElement(i).getItemsText(Math.max(0, index-counts[i]), len));
                if (index>counts[i])
                    len-=(counts[i+1]-index);
                else len-=counts[i+1]-counts[i];
            }
        }
        return su.toString();
    }

    public void setBorderSize(int borderSize){
        this.borderSize=borderSize;
    }

    public void setCellPadding(int cellPadding){
        this.cellPadding=cellPadding;
    }

    public void setCellSpacing(int cellSpacing){
        this.cellSpacing=cellSpacing;
    }


    public void setBgColor(int bgColor){
        this.bgColor=bgColor;
    }

    public void setAlign(int anAlign){
        fAlign = anAlign;
    }
    
    public int getCellPadding(){
        return cellPadding;
    }

    public int getCellSpacing(){
        return cellSpacing;
    }

    public int getBorderSize(){
        return borderSize;
    }

    public int getBgColor(){
        return bgColor;
    }
  
    public int getAlign(){
        return fAlign;
    }
  
    // pridaj bunku do tabulky (setrieda bunky zlava doprava)
    public void addCell(Element element,int w,int h) {
        addCell(element,w,h,0);
    }
    
    public void addCell(Element element,int w,int h,int prefWidth){

        // A cell added before any newRow goes into row 0.
        if(row==-1) row=0; //ak prva bunka tabulky
        
        widths.add(prefWidth);
        elements.add(element);
        
        //Posun stlpec za bunky, ktore do aktualneho riadku zasahuju z predchadzajucich riadkov

        boolean ok;
        int size=rectangles.getSize();
        
        // Moves col past any earlier cell whose span reaches this row and covers col. It repeats
        // until no such cell remains, so cells spanning down from rows above are skipped over.
        // Only cells present before this call are checked.
        do{
            ok=true;
            
            for(int i=0;i<size;i++){
                Rectangle rect=(Rectangle)rectangles.get(i);
                
                if(((rect.getY2()>=this.row) && (rect.getX2()>=this.col)) && (rect.getX()<=this.col)){
                    ok=false;
                    this.col=rect.getX2()+1;
                    break;
                }
            } //endfor
            
        }while(!ok);
                
        rectangles.add(new Rectangle(col,row,w,h));
        col+=w;
        if(col>width) width=col;
    }

    // prejdi na dalsi riadok
    public void newRow() {
        this.row++;
        this.height++;
        this.col=0;
    }

    public void endTable() {
        //spocitaj pocty poloziek a skrat bunky presahujuce vysku tabulky
        this.itemCount=0;
        // counts[i] is the number of items in the cells before i, and the last entry is the total.
        // Cells of 3 and 2 items give {0,3,5} and an itemCount of 5.
        this.counts = new int[getCount()+1];
        for(int i=0;i<getCount();i++) { 
            this.counts[i] = this.itemCount;
            this.itemCount+=getElement(i).getItemCount();
        }
        this.counts[getCount()]=itemCount;
        
        for(int i=0;i<getCount();i++){
            Rectangle r=getRectangle(i);
            // A cell whose span reaches past the last row is cut to height minus its row. With
            // height 3, a cell at row 2 spanning 4 rows gets height 1.
            if(r.getY2()>=this.height){
                rectangles.put(i,new Rectangle(r.getX(),r.getY(),r.getW(),this.height-r.getY()) );
            }
        }
    }

    
    
    

    public Dimension getSize() { 
        return new Dimension(this.width, this.height);
    }

    public int getCount(){
        return elements.getSize();
    }

    public Element getElement(int index){
        return (Element)elements.get(index);
    }

    public Rectangle getRectangle(int index){
        return (Rectangle)rectangles.get(index);
    }

    public int getPrefWidth(int index){
        return widths.getInt(index);
    }
    
    public void save(OutputStream out){
        // load reads the same fields in this order, starting from bgColor. It rebuilds counts from
        // each loaded cell's item count instead of reading them.
        out.writeByte(ID);
        
        out.writeInt(bgColor);
        out.writeByte(borderSize);
        out.writeByte(cellPadding);
        out.writeByte(cellSpacing);
        out.writeInt(height);
        out.writeInt(width);
        out.writeInt(itemCount);
        out.writeInt(getCount());
        for(int i=0;i<getCount();i++){
            getElement(i).save(out);
            Rectangle rect = getRectangle(i);
            out.writeInt(rect.getX());
            out.writeInt(rect.getY());
            out.writeInt(rect.getW());
            out.writeInt(rect.getH());
            out.writeInt(getPrefWidth(i));
        }
        out.flush();
    }
    
    public void load(InputStream in){
        bgColor = in.readInt();
        borderSize = in.readByte();
        cellPadding = in.readByte();
        cellSpacing = in.readByte();
        height = in.readInt();
        width  = in.readInt();
        itemCount = in.readInt();
        int count = in.readInt();
        elements = new Array();
        rectangles = new Array();
        widths = new Array();
        counts = new int[count+1];
        counts[0]=0;
        for(int i=0;i<count;i++){
            elements.add(Element.loadElement(in));
            counts[i+1] = counts[i] + getElement(i).getItemCount();
            rectangles.add(
                    new Rectangle(in.readInt(),in.readInt(),in.readInt(),in.readInt())
                );
            widths.add(in.readInt());
        }
    }

}
