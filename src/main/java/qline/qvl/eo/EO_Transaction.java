/*
 * Wraps a transaction on the application's default base node and shares it with the tables created
 * through it. Scripts end it with accept, which commits and then disposes, or with refuse, which
 * only disposes.
 */
package qline.qvl.eo;

import qline.application.Application;
import qline.basics.AutFunString;
import qline.database.Transaction;

public class EO_Transaction
{
	private Transaction tr;

	public EO_Transaction()
	{
		tr = Application.app.getDefaultBaseNode().createTransaction();
	}
	
	public EO_Table qtg_createTable( AutFunString tabname )
	{
		// Passing this marks the table's transaction as the caller's, so closing the table leaves
		// it open.
		return new EO_Table( tabname, this );
	}
	
	public void qtg_accept()
	{
		tr.acceptTransaction();
		tr.dispose();
	}

	
	public void qtg_refuse()
	{
		tr.dispose();
	}
	
	public Transaction getTransaction()
	{
		return tr;
	}
}
