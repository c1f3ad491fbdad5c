/*
 * Loads the JDBC10 record under the application's Database parameters and completes it in three
 * ordered passes. Each pass combines that pass's defaults with root through Basic.calculateParams.
 * Pass 1 reads the version that pass 0 supplies a default for. Pass 2 turns the textual isolation
 * and debug levels from pass 1 into a java.sql.Connection constant and a DebugLevel. INSTANCE is
 * built when the class loads, so Application.app must be ready by then.
 */
package qline.sql.vendor;

import com.cymerex.jdbc.DebugLevel;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.sql.SQLException;


public class SQLParamsHolder
{

	public static final SQLParamsHolder INSTANCE = new SQLParamsHolder();

	/**
	 * Passing this null name to getParamRecord returns root itself rather than a sub-record.
	 */
	public static final String RECORD_ROOT = null;

	public static final String RECORD_SCRIPT = "Script";
	public static final String RECORD_RUN_TIME = "RunTime";

	/**
	 * Starts as the raw parameter record. The constructor replaces it after each pass, and
	 * getParamRecord reads the final one.
	 */
	protected ReadOnlyRecord root = createParamRecord();

	public SQLParamsHolder()
	{
		// Passes must run in ascending order, because each createDefaultRecord call reads keys
		// whose defaults an earlier pass supplies.
		for (int i = 0; i < 3; i++) 
			root = createRecord(i);
	}

	private int resolveTransIsolation(final String name)
	{
		// Names must match exactly, including case: READ COMMITTED throws SQLException, and a null
		// name throws NullPointerException.
		if (name.equals("read committed"))
			return java.sql.Connection.TRANSACTION_READ_COMMITTED;
		else
			if (name.equals("serializable"))
				return java.sql.Connection.TRANSACTION_SERIALIZABLE;
			else
				throw new SQLException("Unsupported transaction isolation level: " + name);
	}

	private DebugLevel resolveDebugLevel(final String name)
	{
		if (name.equals("off"))
			return DebugLevel.OFF;
		else
			if (name.equals("on"))
				return DebugLevel.ON;
			else
				if (name.equals("verbose"))
					return DebugLevel.VERBOSE;
				else
					throw new SQLException("Unsupported debug level: " + name);
	}

	protected ReadOnlyRecord createDefaultRecord( final int pass )
	{
		final Record rec = new Record();
		switch ( pass )
		{
		case 0:
			rec.put( "version", "0" );
			rec.put( "debug", false );
			rec.put( "debugIndexes", false );
			rec.put( RECORD_RUN_TIME, FinalRecord.ZERO );
			break;
		case 1:
			{
				final String version = root.getString( "version" );
				// Parses one dot-separated word of version, picked by StringUtil.getWord0, as the
				// main version. A non-numeric word makes Integer.parseInt throw
				// NumberFormatException.
				final int mainVersion = Integer.parseInt(new StringUtil( version ).getWord0( 1, '.' ));
				rec.put("transIsolation", "serializable");
				rec.put("debugLevel", "on");
				rec.put("mainVersion", mainVersion);
			}
			break;
		case 2:
			// Converts the pass-1 strings once so callers can read ready-made transIsolationInt
			// and debugLevelObj values. An unsupported name stops construction with SQLException.
			rec.put("transIsolationInt", resolveTransIsolation(root.getString("transIsolation")));
			rec.put("debugLevelObj", resolveDebugLevel(root.getString("debugLevel")));
			break;
		}
		// A pass number outside 0 to 2 yields an empty final record.
		return rec.makeFinal();
	}

	private ReadOnlyRecord createRecord( final int pass )
	{
		final ReadOnlyRecord defaults = createDefaultRecord( pass );
		final ReadOnlyRecord params = root;
		return Basic.calculateParams( params, defaults );
	}

	protected ReadOnlyRecord createParamRecord()
	{
		return Application.app.getParamRecord( "Database" ).getRecord( "JDBC10" );
	}

	public final ReadOnlyRecord getParamRecord( final String name )
	{
		return ( name == null ) ? root : root.getRecord( name );
	}

}
