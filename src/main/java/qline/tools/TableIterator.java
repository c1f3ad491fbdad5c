package qline.tools;

import qline.database.Table;
import qline.qtr.cfgexport.ProgressWatcher;

/**
 * Iterator po tabeli z blokowaniem GUI - rob¹cym progress bar.
 * Sposób u¿ycia:
 * TableIteratorStepper tis = new TableIteratorProc(this,"processRecord");
 * TableIterator ti = new TableIterator(t, tis);
 * ti.run(pw);
 * Spowoduje wykonanie motody processRecord dla ka¿dego rekordu tabeli 
 */
public class TableIterator{
	private TableIteratorStepper tis;
	private Table t;
	
	public TableIterator(Table t,TableIteratorStepper tis){
		this.tis=tis;
		this.t=t;
	}
	
    public void run(ProgressWatcher pw){
    	pw.setMaxValue(t.getRecordCount());
    	pw.start();

    	t.setFirst();
    	// Cancellation is checked only between records, so a record already being processed always
    	// finishes.
    	while(t.isCurrent() && !pw.isCanceled()){
    		tis.processRecord(t.get());
    		t.next();
    		pw.inc();
    	}
    	// An exception from processRecord skips both stop() and dispose(). After a normal run the
    	// table is disposed.
    	pw.stop();
    	t.dispose();
    }
}
