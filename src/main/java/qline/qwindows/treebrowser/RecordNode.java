/*
 * Models a record of a self-referencing table as a tree node: a node's children are the records
 * whose childFieldId equals this record's parentFieldId value, and a root holds only that link
 * value. getChildren queries the base table lazily in a transaction it opens and disposes, caching
 * the result until the node is collapsed or flushed. createRootWithBranch walks from a given ID up
 * to the top record and rebuilds the path downward as expanded nodes. It does this either through
 * single-child links or through real child queries, and returns the root and the deepest node.
 */
package qline.qwindows.treebrowser;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.STreeElement;
import qline.qwindows.engine.Window;
import qline.scm.Canvas;
import qline.scm.Color;

/**
 * Reprezentuje w drzewie -rekord w tabeli.
 *
 */

public class RecordNode extends STreeElement {
    /**
     * Child counts at or above this value show a progress bar while the children load.
     */
    public static int ELEMENTS_NEEDED_FOR_PROGRESS_BAR= 20;  
    private Array childrenCache= null;
    private TreeBrowserWindow rnw;
    
	private String parentFieldId;
    private String childFieldId;
    private RecordNodeDecorator descCreator;
    private TabDefinitionBlock tabDef;
    private ReadOnlyRecord r;
    private boolean root=false;

    /**
     * The value children must hold in childFieldId; for ordinary nodes it is the record's
     * parentFieldId value.
     */
    private Object childLink= null;
    /**
     * When set, getChildren returns only this node and skips both the query and the cache;
     * straight branches set it.
     */
    private RecordNode onlyChild= null;
         
    /**
     * Set by the creator: from a child lookup for loaded nodes, and always true for roots.
     */
    private boolean isFolderNode= false;
    
    public ReadOnlyRecord getRecord() {
        return r;
    }
    
    public boolean isRoot() {
        return root;
    }

    /**
     * Returns the lone child, then the cache, then a fresh query. Both tables are sorted by
     * childFieldId and then by the window's order, so children come out in that order. A non-root
     * node whose link looks empty returns an empty array without searching.
     */
    public ReadOnlyArray getChildren() {
    	if (onlyChild != null)
        	return Array.createArray(onlyChild);

    	if (childrenCache != null)
        	return childrenCache;

    	Array children= new Array();

    	Transaction tr= 
    		Application.app.getBaseTabDefBlock(tabDef.getBaseTableName()).getBaseNode().createTransaction();
    	
        Array order = new Array();
        order.add(childFieldId);
        rnw.getOrder().appendTo(order);

        Table t= tr.openTable(tabDef.getBaseTableName(), order);
        // A second cursor over the same table checks whether each child has children, without
        // moving t.
        Table allChildrenTab= tr.openTable(tabDef.getBaseTableName(), order);

        if (looksLikeNull(childLink) && !root) {
            //instead of searching
            t.dispose();
            allChildrenTab.dispose();
            tr.dispose();
            return FinalArray.ZERO;
        }

        Record narrowRec= new Record();
        narrowRec.put(childFieldId, childLink);
        // Restricts t to the records whose childFieldId equals childLink.
        t= new NarrowTable(t, narrowRec.makeFinal(), 1);
        SimpleProgressBar spb= null;
        
        {
            long recCount= t.getRecordCount();
            if (recCount >= ELEMENTS_NEEDED_FOR_PROGRESS_BAR) {
                spb= new SimpleProgressBar(Window.getModalParentFromWindow(rnw), Application.app.translate("QLINE", "Wczytywanie danych z bazy"), recCount, false); 		
                spb.run();
            }
        }

        t.setFirst();
        while (t.isCurrent()) {
            if (spb != null)
                spb.inc();
            ReadOnlyRecord rec= t.get();
            
            {
            	// A child has children when some record's childFieldId equals the child's
            	// parentFieldId. An empty-looking value forces false, so records with empty links
            	// are never folders.
            	Record searchRec = new Record();
            	searchRec.put(childFieldId, rec.get(parentFieldId));
            	
            	boolean childHasChildren= allChildrenTab.search(searchRec, 1);
           	
            	if(looksLikeNull(rec.get(parentFieldId))) {
                    childHasChildren= false;
                }

            	RecordNode newNode=
            		new RecordNode(rnw, tabDef, parentFieldId, childFieldId, descCreator, rec, childHasChildren); 

            	children.add(newNode);
            }
            
            t.next();
        }
        t.dispose();
        allChildrenTab.dispose();
    	tr.dispose();
        if (spb != null)
            spb.stop();
        
        // The cache is kept until setCollapsed(true) or flushChildrenCache is called.
        childrenCache= children;

        return children;
    }
    
    public boolean isFolderIconDisplayed() {
    	return false;
    }

    public Canvas getCanvas() {
        return null;
    }

    public String getName() {
        if (root)
            return "ROOT";
        else
        	return descCreator.getDesc(r);
    }

    public String getUniqName() {
        if (isRoot())
            return "__ROOT__";

        // Non-root nodes are identified by the record's ID field.
        return r.get("ID").toString();
    }

    public Object getValue() {
        return this;
    }
    
    /**
     * Normalny konstruktor.
     *
     */
    public RecordNode(TreeBrowserWindow rnw, TabDefinitionBlock tabDef, String parentFieldId, String childFieldId, RecordNodeDecorator descCreator, ReadOnlyRecord r, boolean hasChildren) {
        this.parentFieldId= parentFieldId;
        this.childFieldId= childFieldId;
        this.descCreator= descCreator;
        this.r= r;
        this.tabDef= tabDef;
        this.childLink= r.get(parentFieldId);

        this.rnw= rnw;
        
        isFolderNode= hasChildren;
    }

    /**
     * Konstruktor dla roota drzewa.
     *
     */
    private RecordNode(TreeBrowserWindow rnw, TabDefinitionBlock tabDef, Object childLink, String parentFieldId, String childFieldId, RecordNodeDecorator descCreator) {
    	this.parentFieldId= parentFieldId;
        this.childFieldId= childFieldId;
        this.descCreator= descCreator;
        this.tabDef= tabDef;
        // Marks the node as root, so getChildren still searches when the link looks empty, for
        // example 0 shared by top-level records.
        this.root= true;
        this.childLink= childLink;

        this.rnw= rnw;
        
        isFolderNode= true;
    }

    /**
     * Tworzy roota bez wlasnej zawartosci.
     *
     */
    public static RecordNode createRoot(TreeBrowserWindow rnw, TabDefinitionBlock tabDef, Object childLink, String parentFieldId, String childFieldId, RecordNodeDecorator descCreator) {
        return new RecordNode(rnw, tabDef, childLink, parentFieldId, childFieldId, descCreator);
    }
    
    /**
     * Czy dany obiekt (ID itp.) jest pusty (zero lub pusty napis).
     *
     */
    private static boolean looksLikeNull(Object o) {
        // Only a Long or Double zero or the empty string count as empty, since Number equals also
        // compares the class: Long 0 gives true, while Integer 0 or Long 5 give false.
        return      o instanceof Number
                        ?
                       (o.equals(new Long(0)) || o.equals(new Double(0)))
                        :
                        o.equals("");
    }
    
    /**
     * Wylicza sciezke do danego elementu (id) i tworzy z niej dziewiczy galaz.
     * 
     * id		- id elementu, ktory ma splywac
     * straightBranch	- jesli true, to bedzie to galaz elementow, kazdy z 1 dzieckiem,
     * 			  az do elementu id. Jesli false, to bedzie galaz zbudowana z elem
     * 			  z listy otwartych wezlow.
     */
    public static Pair createRootWithBranch(TreeBrowserWindow rnw, TabDefinitionBlock tabDef, String parentFieldId, String childFieldId, RecordNodeDecorator descCreator, int id, boolean straightBranch) {
        // Example: for id 7 whose childFieldId is 3, and record 3 whose childFieldId is 0, the
        // path is [rec7, rec3], the root's link is 0, and the branch runs root, node 3, node 7.
        Transaction tr=
        	Application.app.getBaseTabDefBlock(tabDef.getBaseTableName()).getBaseNode().createTransaction();
        Table t= tr.openTable(tabDef.getBaseTableName(), Array.createArray("ID"));

        Record search= new Record();
        search.put("ID", id);
        if (!t.search(search, 1))
            Basic.error("no matching elem found");
        ReadOnlyRecord r= t.get();
        
        t.dispose();
        // Reopened and keyed by parentFieldId, so each step can find the record a child points to.
        t= tr.openTable(tabDef.getBaseTableName(), Array.createArray(parentFieldId, "ID"));

        Array path= new Array();
        path.add(r);

        // Climbs until a record's link looks empty; path[0] is the target and the last entry is
        // the topmost record.
        while (!looksLikeNull(r.get(childFieldId))) {
            
        	search= new Record();
        	search.put(parentFieldId, r.get(childFieldId));

            if (!t.search(search, 1)) {
                Basic.error("no matching elem found");
                continue;
            }
            r= t.get();
            path.add(r);
        }
        
        // The root's link is the topmost record's childFieldId, the value that top-level records
        // share.
        RecordNode rootNode= 
            new RecordNode(rnw, tabDef, path.getRecord(path.getSize()-1).get(childFieldId), parentFieldId, childFieldId, descCreator);
        
        RecordNode curR= rootNode;
        
        t.dispose();

        // In a straight branch each level gets exactly one child through setOnlyChild, so siblings
        // are never loaded.
        if (straightBranch) {                            
            for (int i= path.getSize()-1; i >= 0; i--) {
                curR.setCollapsed(false);
                
                // Path records above the target are known to have a child on the path; only the
                // target itself (i == 0) needs a search.
                boolean hasChildren= true;
                if(i == 0) {					//ostatnio dodaje sie inne (ostatnie) dziecko
                	Array order = Array.createArray(childFieldId);
                    rnw.getOrder().appendTo(order);

                	t=tr.openTable(tabDef.getBaseTableName(), order);
                	Record searchRec= new Record();
                	searchRec.put(childFieldId, path.getRecord(i).get(parentFieldId));
                	hasChildren= t.search(searchRec, 1);
                	t.dispose();
                }
                
                RecordNode rn= new RecordNode(rnw, tabDef, parentFieldId, childFieldId, descCreator, path.getRecord(i), hasChildren);
                curR.setOnlyChild(rn);
                curR= rn;
            }
        }
        else {
            // Otherwise each level is expanded by a real getChildren query, and curR moves to the
            // child whose ID matches the next path record, so siblings are shown as well.
            for (int i= path.getSize()-1; i >= 0; i--) {
                curR.setCollapsed(false);
                ReadOnlyArray children= curR.getChildren();
                for (int j= 0; j < children.getSize(); j++)
                    if (((RecordNode)children.get(j)).getRecord().getInt("ID")
                            == path.getRecord(i).getInt("ID")) {
                        if (straightBranch)
                            curR.setOnlyChild(((RecordNode)children.get(j)));
                        curR= ((RecordNode)children.get(j));
                    }
            }
        }
        tr.dispose();

        // The first element is the root, the second the deepest node reached, which is the node
        // for id when every level matched.
        return new Pair(rootNode, curR);
    }

    public String toString() {
        return "RecordNode: "+(r == null ? "null" : r.toString())+"";
    }

    /**
     * Collapsing drops the cache, so the next expansion reads the table again.
     */
    public void setCollapsed(boolean collapsed) {
        if (collapsed)
            childrenCache= null;
        super.setCollapsed(collapsed);
    }

    private void setOnlyChild(RecordNode onlyChild) {
        this.onlyChild= onlyChild;
    }
    
    public void flushChildrenCache() {
        childrenCache= null;
    }

    public boolean isFolderNode() {
        return isFolderNode;
    }
    
	public Color getColor() {
		return descCreator.getColor(r);
	}
}
