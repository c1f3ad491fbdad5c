/*
 * Runs the inherited field action manager as the browser, bracketing each run with the
 * single-field window's before and after hooks; refreshing by field does nothing.
 */
package qline.recordedit;

import qline.qwindows.engine.Window;

public class SingleFieldRecordEditBrowserManager extends RecordEditBrowserManager implements BrowserManager{
    protected SingleFieldEditWindow sfew;

    public SingleFieldRecordEditBrowserManager( RecordEditTabDefBlock retdb,SingleFieldEditWindow sfew,Window parentWin ){
	super( retdb,parentWin );
	this.sfew=sfew;
    }

    public void refreshBrowser( String fieldId ){

    }

    public void runBrowser(){
	sfew.beforeF2Browser();
	fldactmgr.run();
	sfew.afterF2Browser();
    }

}
