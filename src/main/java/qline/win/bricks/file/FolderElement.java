/*
 * Represents one row of a folder listing, holding a File and the icon chosen when the row was
 * built, and draws the row in either of two view layouts.
 */
package qline.win.bricks.file;

import qline.basics.Date;
import qline.basics.Time;
import qline.io.File;
import qline.scm.Color;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.win.bricks.QImage;

public class FolderElement implements Element{
 
    private static final String DWIE_KROPKI=".."; //$NON-NLS-1$
    private File file;
    private boolean isFile;
    private Image image;
    
    public FolderElement(String fileName){
        this(new File(fileName));
    }
    
    public FolderElement(File file){
        this(file,true);
    }
    
    /**
     * With isFile false the entry shows as ".." instead of its own name; the icon depends only on
     * whether the file is a directory.
     */
    public FolderElement(File file,boolean isFile){
        this.file=file;
        image=new QImage(isFolder()?"pic/tree/dir.gif":"pic/tree/file.gif").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
        this.isFile=isFile;
    }
    
    public boolean isFolder() {
        return file.isDirectory();
    }

    public Image getImage() {
        return image;
    }
    
    public String getName(){
        return isFile?file.getName():DWIE_KROPKI;
    }
    
    public File getFile(){
        return file;
    }

    public void paint(Graphics g, int posX, int posY, Color color,Color backColor,FontMetrics fontMetrics,int typeView) {
        Image image=getImage();
        g.setColor(backColor); 

        // View 0 clears only the icon-plus-text width. Other views clear a fixed 420-pixel row and
        // add the length at offset 160 and the modification time at 300.
        if (typeView==0)
            g.fillRect(posX,posY,20+image.getWidth(null)+fontMetrics.getWidth(getName()),fontMetrics.getHeight());
        else
            g.fillRect(posX,posY,420,fontMetrics.getHeight());
        
        g.drawImage(image,posX,posY);
        g.setColor(color);
        
        if (typeView==0) 
            g.drawString(getName(),posX+20,posY+image.getHeight(null)-2);
        else{
                g.drawString(getName(),posX+20,posY+image.getHeight(null)-2);
                
                g.setColor(backColor);
                
                g.fillRect(posX+10+140,posY,420,fontMetrics.getHeight());

                g.setColor(color);
                
                g.drawString(new StringBuilder().append(file.getLength()).toString(),
                                posX+20+140,posY+image.getHeight(null)-2);
 
                g.drawString(getTime(),posX+20+280,posY+image.getHeight(null)-2);
 
        }
    }
    
    private String getTime(){
    
        long t=file.getLastModifyTime();
        // Splits the milliseconds into whole days and the rest of the day, e.g. 90,000,000 gives 1
        // day and 3,600,000; Date and Time then format these.
        long  days=t/(86400000L),time=t % (86400000L);
        
        return new Date(days).toString("YYYY.MM.DD")+" "+ //$NON-NLS-1$ //$NON-NLS-2$
            (new Time(time)).toString("hh:mm"); //$NON-NLS-1$
    }
}
