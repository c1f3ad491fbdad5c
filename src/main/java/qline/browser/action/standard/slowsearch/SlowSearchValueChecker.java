/*
 * Base for search checkers: holds the table definition and dialog settings, and offers a substring
 * test that ignores case unless CASESENSITIVE is nonzero.
 */
package qline.browser.action.standard.slowsearch;

import qline.basics.FinalRecord;
import qline.config.TabDefinitionBlock;

public abstract class SlowSearchValueChecker {
	
	protected TabDefinitionBlock tabdef;
	
	protected FinalRecord settings;
	
	public SlowSearchValueChecker(TabDefinitionBlock tabdef, FinalRecord settings) {
		this.tabdef=tabdef;
		this.settings=settings;
	}
	
	public abstract boolean check(String fieldId, Object value);
	
	public abstract String checkRecord(FinalRecord r);
	
	private boolean ignoreCase() {
		if (settings.getInt(SlowSearchRunner.FLD_PARAMS_CASESENSITIVE, 0)==0) return true;
		return false;
	}
	
	/**
	 * Both strings are lowercased when case is ignored, so searching "ab" matches "xABy". An empty
	 * searched string matches any string.
	 */
	boolean checkStrings(String searching, String s) {
		if (ignoreCase()) {
			s=s.toLowerCase();
			searching=searching.toLowerCase();
		}
		if (s.indexOf(searching) != -1) return true;
		return false;
	}
	
	protected String getSearchedString() {
		return settings.getString(SlowSearchRunner.FLD_PARAMS_STRINGVAL,"");
	}
	
}
