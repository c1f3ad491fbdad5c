/*
 * Builds the help tree once, at construction, by walking the podr directory recursively. Folders
 * take their name and bubble from the DESCRIPTION record of their info.dsc file, which is left out
 * of the children. Files are named after themselves and get a fixed bubble.
 */
package qline.help;

import qline.application.ParamsEngineFile;
import qline.basics.Array;
import qline.basics.Compare;
import qline.basics.ReadOnlyRecord;
import qline.io.File;

public class HelpEngine {
    private static final String ROOT_FILE = "podr";
    private static final String DESC_NODE_FILE = "info.dsc";
    private static final String DESC_FLD_NAME = "NAME";
    private static final String DESC_FLD_BUBBLE = "BUBBLE";
    private static final String DESC_REC_DESC = "DESCRIPTION";
    private HelpElement element;

    public HelpEngine() { this.element = getElementFromFile(); }

    public HelpElement getRootElement() { return this.element; }

    private HelpElement getElementFromFile() {
        return getElementFromFile(new File(ROOT_FILE));
    }

    private HelpElement getElementFromFile(File file) {
        HelpElement element = new HelpElement(file);
        // Files end the recursion as leaves; only directories are read for a descriptor and
        // children.
        if( file.isFile() ) {
            element.setName(file.getName());
            element.setBubbleHelp("Plik");
            return element;
        }
        try {
            ParamsEngineFile pe = new ParamsEngineFile(file.getAbsolutePath() + '/' + DESC_NODE_FILE);
            ReadOnlyRecord r = pe.getParam(DESC_REC_DESC);
            element.setName(r.getString(DESC_FLD_NAME, ""));
            element.setBubbleHelp(r.getString(DESC_FLD_BUBBLE, ""));
        }
        catch( Exception e ) {
            // Any failure reading the descriptor falls back to the directory name, leaves the
            // bubble null and still lists the children.
            element.setName(file.getName());
            System.out.println("Błąd podczas zaczytywabnia pliku pomocy :"+file.getAbsolutePath() + '/' + DESC_NODE_FILE);
            e.printStackTrace();
        }
        Array array = new Array(file.getFileList());
        // Sorted so files come before folders, with each group ordered case-insensitively by name.
        array.sort(new SortName());
        for( int i = 0; i < array.getSize(); i++ ) {
            File child = (File) array.get(i);
            if( !child.getName().equalsIgnoreCase(DESC_NODE_FILE) ) element.addChild(getElementFromFile(child));
        }//end for
        return element;
    }//end method

    private class SortName extends Compare {
        public int compare(Object l, Object r) {
            File pl = (File) l;
            File pr = (File) r;
            if( pl.isDirectory() && pr.isDirectory() || pl.isFile() && pr.isFile() ) return comp(pl.getName(), pr.getName());
            // For a mixed pair, a directory on the left returns 1, so folder A sorts after file
            // b.htm.
            return pl.isDirectory() ? 1 : -1;
        }

        private int comp(String pl, String pr) { return pl.compareToIgnoreCase(pr); }
    }
}
