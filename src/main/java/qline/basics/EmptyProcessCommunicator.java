package qline.basics;

import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.RecordEditTabDefBlock;

/**
 * The process communication class that does NOT do anything. Has nice features e.g. for
 * being used in some scripts (to avoid number of questions about preferences etc)
 * 
 * 
 */
public class EmptyProcessCommunicator implements ProcessCommunicator {

    public void incProcess() {
    }


    /**
     * 
     * @param info
     *                      the message
     */
    public void startCounter(String info) {
    }


    /**
     * Starts the progress bar so that it will be active till the number given in maxValue
     * is reached.
     * 
     */
    public void startProgressBar(long maxValue) {
    }


    /**
     * Sets an indicator so that the process (if existing) is infinite and persistent.
     * 
     * And if it is not a progress bar but rather a Text area then it will show the given
     * infomessage.
     */
    public void startInfo(String info) {
    }


    public void stop() {
    }


    /**
     * Never cancelled and never reports errors, so loops driven by these checks run to completion.
     */
    public boolean isCanceled() {
        return false;
    }


    public boolean hasErrors() {
        return false;
    }


    public void showMessage(String s) {
    }


    public void addError(String error) {
        
    }

    
    public void setMessage(String s) {
        
    }
    public void setTitle(String s) {
        
    }

    /**
     * Both question kinds answer true, whatever default is passed.
     */
    public boolean askOKCancelQuestion(String question, boolean defaultanwser) {
        return true;
    }

    public boolean askYesNoQuestion(String question, boolean defaultanwser) {
        return true;
    }


    public FinalRecord askParams(String tabname, Transaction tr, boolean saveParams,boolean islocal) {
        // This overload returns FinalRecord.ZERO, the record overload below returns its argument
        // unchanged, and the remaining askParams overloads return null, so callers must handle
        // each case.
        return FinalRecord.ZERO;
    }


    /**
     * Ask the user for the values of some fields.
     */
    public FinalRecord askParams(String tabname, Transaction tr, FinalRecord record) {
        return record;
    }


    /**
     * If the user decides to show the error when the progress is finished
     * 
     */
    public boolean showErrors() {
        return false;
    }


    /**
     * Shows a text file (with a given name) in a preferred editor
     * 
     *  
     */
    public void showTextFile(String fileName) {
    }


    /**
     * Asks the user in which category (no.) shall he sort the object.
     *  
     *  
     */
    public int askMultiAnswerQuestion(String question, Array answers, int defaultAnswer) {
        // Always picks index 0, whatever the default.
        return 0;
    }


    public FinalRecord askParams(RecordEditTabDefBlock recEdTabDef, Transaction tr,
            ReadOnlyRecord record) {
        return null;
    }

    public FinalRecord askParams(String tabname, Transaction tr, ReadOnlyRecord record) {
        return null;
    }

    /**
     * No user input, so the answer is null.
     */
    public String askStringQuestion(String question, int maxlen) {
        return null;
    }


    public void beep() {
    }


    public Object chooseOption(ReadOnlyArray options) {
        // No choice is made, so the result is null.
        return null;
    }



    public boolean isProgressComponentShown() {
        return false;
    }


    public void showRecord(String tabName, Transaction tr, ReadOnlyRecord rec) {
       
        
    }


    public void showSuccessInfo() {
       
        
    }
    
    public void showSuccessInfo(boolean withBeep) {
        
    }


    public void startProgressBar(String info, long maxValue) {
       
        
    }


    public void startProgressBar(String info, Table forTable) {
       
        
    }


    public FinalRecord askParams(String tabname, String title, Transaction tr,
            FinalRecord record) {
        
        return null;
    }


    public void addError(Throwable t) {
        
    }


    public void startProgressBar(String message, int size) {
        
    }
}
