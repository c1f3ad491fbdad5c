/*
 * Holds the narrower, columner and table updater given to the constructor and returns them through
 * getters. There are no setters, so this object never replaces its references after construction.
 */
package qline.browser;

import qline.browser.narrower.Narrower;
import qline.database.TableUpdater;

public class TableScheme {

	private Narrower narrower;
	private Columner columner;
	private TableUpdater tableUpdater;	
	
    public TableScheme(Narrower narrower, Columner columner, TableUpdater tableUpdater) {
    	this.narrower = narrower;
    	this.columner = columner;
    	this.tableUpdater = tableUpdater;
    }

    public Narrower getNarrower() {
    	return narrower;
    }
    
    public Columner getColumner() {
    	return columner;
    }
    
    public TableUpdater getTableUpdater() {
    	return tableUpdater;
    }
    

}
