/*
 * Maps each original element to its mirror on the page being built, and keeps the map from the
 * previous page. startNextPage hands the current table over as the previous one without creating a
 * new one, so the two stay the same table until clearCache is called. startPrintout resets both
 * tables.
 */
package qline.qtenberg;

import qline.basics.HashTable;

/** <i>QtMirrorsCache</i> holds relations between elements and corresponding mirrors.
 */

public class QtMirrorsCache {
	
	QtEngine engine;
	HashTable mirrorsForOriginals;
	HashTable prevPageMirrors;
	
	//=========================================================================
	
	public QtMirrorsCache(QtEngine engine) {
		this.engine = engine;
		// Creates the current table; the previous-page table starts out empty.
		clearCache();
		prevPageMirrors = new HashTable();
	}
	
	//=========================================================================

	public void clearCache() {
		mirrorsForOriginals = new HashTable();
	}
	
	//=========================================================================

	public void addMirror(QtElement original, QtElement mirror) {
		mirrorsForOriginals.put(original,mirror);
	}
	
	//=========================================================================
	
	public QtElement getMirror(QtElement original) {
		return (QtElement) mirrorsForOriginals.get(original);
	}
	
	//=========================================================================
	
	public QtElement getPreviousPageMirror(QtElement original) {
		return (QtElement) prevPageMirrors.get(original);
	}
	
	//=========================================================================
	
	public void startNextPage() {
		// Both fields now refer to one table, so clearCache must follow before the next page
		// records its own mirrors.
		prevPageMirrors = mirrorsForOriginals;
	}
	
	//=========================================================================
	
	public void startPrintout() {
		prevPageMirrors = new HashTable();
		clearCache();
	}

	//=========================================================================
	
}
