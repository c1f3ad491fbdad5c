/*
 * Tracks which record ids of one base table are selected. Toggled ids build up in a cache, and
 * flushSelection applies them to the Selection opened by openSelection by inverting each id. In
 * selected mode, openSelection wraps the table in a SelectionReadOnlyTable with an optional buffer
 * under it. invertSelection tells the caller when the cache has grown large enough to be flushed.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.basics.HashSet;
import qline.database.BaseNode;
import qline.database.BufferedTable;
import qline.database.Selection;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.Transaction;

public class TableSourceSelectionManager {
	/**
	 * Once the cache holds this many ids, invertSelection returns true.
	 */
	private final static int SELECTION_CACHE_LIMIT = 30;

	private String                tableName;
	private int bufSize;
	private Selection             selection;
	private boolean               selectedMode;
	/**
	 * Ids whose selection was toggled since the last flush; an id toggled twice drops out again.
	 */
	private HashSet               selectionCache;
	private BufferedTable         selbufferedTable;

	public TableSourceSelectionManager(String tableName, int bufSize) {
		this.tableName = tableName;
		this.bufSize = bufSize;
		this.selectedMode = false;
		this.selectionCache = new HashSet();
		this.selection = null;
		this.selbufferedTable = null;
	}
	
	public Table openSelection(Transaction trans, Table t) {
		final BaseNode baseNode = Application.app.getBaseTabDefBlock(tableName).getBaseNode();
		// A selection is opened on every call, whatever the mode; dispose releases it.
		selection = baseNode.openSelection(trans, tableName);	

		if(selectedMode){
			if(bufSize != 0){
				selbufferedTable = new BufferedTable(t, bufSize);
				t = selbufferedTable;
			}
			t = new SelectionReadOnlyTable(t, tableName);
		}
		
		return t;
	}
	
	public void dispose() {
		if (selection != null)
			selection.dispose();

		selection = null;
		selbufferedTable = null;
	}
	
	public Selection getSelection(){
		return selection;
	}
	
	public boolean isSelectedMode(){
		return selectedMode;
	}

	/**
	 * Returns true only if at least one id was inverted; the cache is cleared before the ids are
	 * applied. The selection buffer is emptied either way. A non-empty cache needs a selection
	 * from openSelection.
	 */
	public boolean flushSelection() {
		boolean flushed = false;
		if (selectionCache.getSize() != 0){
			FinalArray arr = selectionCache.getElements();
			selectionCache.clear();
			
			for(int i = 0; i < arr.getSize(); i++){
				long id = arr.getLong(i);
				selection.invertSelection(id);
				flushed = true;
			}
		}
		if (selbufferedTable != null) {
			selbufferedTable.clearBuf();
		}
		
		return flushed;
	}
	
	/**
	 * The copy starts with an empty cache and no open selection.
	 */
	public TableSourceSelectionManager createCopy(boolean saveSelectedMode) {
		TableSourceSelectionManager dest = new TableSourceSelectionManager(tableName, bufSize);
		
		if(saveSelectedMode)
			dest.setSelectedMode(selectedMode);
		
		return dest;
	}

	/** @return true - jeśli trzeba dokonać rebuild'u */
	public boolean invertSelection(long id) {
		// For example, toggling id 7 twice adds it and then removes it, leaving the cache as it
		// was.
		final Long l = new Long(id);
		if (selectionCache.contains(l)) {
			selectionCache.remove(l);
		}else{
			selectionCache.add(l);
		}
		// With >=, every toggle returns true while the cache holds 30 or more ids.
		if(selectionCache.getSize() >= SELECTION_CACHE_LIMIT)
			return true;
		
		return false;
	}
	
	public boolean isSelectionInvert(long l){
		return selectionCache.contains(new Long(l));
	}
	
	public void setSelectedMode(boolean selectedOnly) {
		selectedMode = selectedOnly;
	}
}
