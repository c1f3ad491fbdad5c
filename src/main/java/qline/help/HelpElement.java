/*
 * Tree node for a help file or folder, shown by the contents tree. HelpEngine adds its children,
 * and each add or remove runs the refresh callback if one is set.
 */
package qline.help;

import qline.basics.Array;
import qline.io.File;
import qline.qtenberg.QtTreeElement;
import qline.scm.Canvas;
import qline.win.bricks.QImage;

public class HelpElement implements QtTreeElement {
    private Array children;
    /**
     * Null until setRefreshMethod is called; refresh, addChild and removeChild skip it while it is
     * null.
     */
    private Runnable refresh;
    private File file;
    private String name;
    private String bubble;
    
    public HelpElement(File file) {
        this.file = file;
        children = new Array();
    }
    
    public File getFile() { return file; }

    public void refresh() {
        if( refresh != null ) refresh.run();
    }

    public void setRefreshMethod( Runnable r ) { refresh = r; }

    public void addChild( QtTreeElement child ) {
        children.add( child );
        if( refresh != null ) refresh.run();
    }

    public void removeChild( QtTreeElement child ) {
        children.remove( child );
        if( refresh != null ) refresh.run();
    }

    public Array getChildren() { return children; }

    public boolean isFolder() { return file.isDirectory(); }

    public String getName() { return this.name; }

    public String getBubbleHelp() { return this.bubble; }

    public void setName( String name ) { this.name = name; }
    
    public void setBubbleHelp(String bubble) { this.bubble = bubble; }

    public void rightClick() { return; }

    /**
     * Folders get no icon; files get the file picture.
     */
    public Canvas getCanvas() { return isFolder() ? null : new QImage("pic/tree/file.gif"); }

    /**
     * Returns the node itself; HelpWindow casts the selected value to HelpElement.
     */
    public Object getValue() { return this; }
}
