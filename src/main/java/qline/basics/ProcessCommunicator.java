/*
 * Declares what long-running work may ask of its user interface: counters, info text and progress
 * bars driven with incProcess and stop, cancel polling, messages and titles, OK/cancel and yes/no
 * questions that take a default answer, parameter prompts returning a FinalRecord, and error
 * collection and display.
 */
package qline.basics;

import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.RecordEditTabDefBlock;

public interface ProcessCommunicator {
	
	public void incProcess();
	public void startCounter(String text);
	public void startInfo(String text);
	public void startProgressBar(long max);	
	public void stop();
	public boolean isCanceled();
	public void showMessage(String text);
	public void setMessage(String text);	
	public void setTitle(String text);	
	public boolean askOKCancelQuestion(String text, boolean defaultResponse);
	public boolean askYesNoQuestion(String text, boolean defaultResponse);
	public FinalRecord askParams(String title, Transaction tran, boolean OK, boolean cancel);
	public FinalRecord askParams(String title, String header, Transaction tran, FinalRecord params);	
	public FinalRecord askParams(String title, Transaction tran, FinalRecord params);	
	public FinalRecord askParams(RecordEditTabDefBlock block, Transaction tran, ReadOnlyRecord params);
	public boolean hasErrors();
	public void addError(String value);
	public boolean showErrors();
	public void showTextFile(String fileName);
	public void addError(Throwable e);
	public void startProgressBar(String text, int size);
	public boolean isProgressComponentShown();
	public void startProgressBar(String text, Table table);

	
}
