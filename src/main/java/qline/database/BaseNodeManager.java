/*
 * Creates, holds and shuts down one database base node per base type, each configured from its own
 * part of the Database parameter record. Configuration names map to integer type constants, which
 * also index a fixed array of slots. initBaseNode picks the node class and config subrecord by
 * type, generates the server file, opens the connection and only then fills the slot. getBaseNode
 * reads a slot, shutDownBaseNode empties it and disposes the node, and dispose disposes every node
 * still held.
 */
package qline.database;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.sep.SepNode;
import qline.sql.comm.jdbc.jdbc10.JDBC10Node;
import qline.sql.comm.jdbc.microsoft.MSNode;
import qline.sql.comm.jdbc.oracle.OracleNode;
import qline.sql.comm.jdbc.postgresql.PostgresNode;

// method for creating base nodes in DATABASE param record
// method for getting base nodes by base type

public class BaseNodeManager {

	/**
	 * The type constants are array indexes, so they must stay contiguous from 0 and stay below
	 * BASETYPE_COUNT.
	 */
	public static final int BASETYPE_SEP = 0;
	public static final int BASETYPE_MEM = 1;
	public static final int BASETYPE_LOCAL = 2;
	public static final int BASETYPE_POSTGRES = 3;
	public static final int BASETYPE_SEP2 = 4;
	public static final int BASETYPE_JDBC = 5;
	public static final int BASETYPE_ORACLE = 6;
	public static final int BASETYPE_MICROSOFT = 7;
	public static final int BASETYPE_COUNT = 8;

	public static final String PARAM_RECORD_ROOT = "Database";

	/**
	 * One slot per base type, null until initBaseNode fills it.
	 */
	private BaseNode[] baseNodes = new BaseNode[BASETYPE_COUNT];

	// **** Access *****
	public BaseNode getBaseNode(int baseType) {
		return baseNodes[baseType];
	}

	/**
	 * Names are matched case-sensitively, and DEFAULT defers to the application's configured type.
	 * An unknown name yields -1, which must not reach getBaseNode because it is not a valid array
	 * index.
	 */
	public static int getBaseNodeType(String name) {
		if (name.equals("DEFAULT"))
			return Application.app.getDefaultBaseNodeType();

		if (name.equals("SEP"))
			return BaseNodeManager.BASETYPE_SEP;

		if (name.equals("SEP2"))
			return BaseNodeManager.BASETYPE_SEP2;

		if (name.equals("MEMORY"))
			return BaseNodeManager.BASETYPE_MEM;

		if (name.equals("LOCAL"))
			return BaseNodeManager.BASETYPE_LOCAL;

		if (name.equals("JDBC"))
			return BaseNodeManager.BASETYPE_JDBC;

		if (name.equals("ORACLE"))
			return BaseNodeManager.BASETYPE_ORACLE;

		if (name.equals("POSTGRES"))
			return BaseNodeManager.BASETYPE_POSTGRES;

		if (name.equals("MICROSOFT"))
			return BaseNodeManager.BASETYPE_MICROSOFT;

		return -1;
	}

	public void initBaseNode(int baseType) {
		if (getBaseNode(baseType) != null)
			Basic.error("Base node (" + baseType + ") already initiated!");

		BaseNode baseNode = null;
		FinalRecord dbParams = Application.app.getParamRecord(PARAM_RECORD_ROOT);

		// Each case reads its own subrecord of the Database record. Both SEP types use the same
		// node class and differ only in the subrecord and the type constant they pass in.
		switch (baseType) {
		case BASETYPE_MEM: {
			baseNode = new MemoryNode();
			break;
		}

		case BASETYPE_SEP: {
			FinalRecord sepcfg = dbParams.getFinalRecord("Sep");
			baseNode = new SepNode(Application.app.getConfigHolder().getBaseTableHolder(), sepcfg, BASETYPE_SEP);
			break;
		}

		case BASETYPE_SEP2: {
			FinalRecord sep2cfg = dbParams.getFinalRecord("Sep2");
			baseNode = new SepNode(Application.app.getConfigHolder().getBaseTableHolder(), sep2cfg, BASETYPE_SEP2);
			break;
		}

		case BASETYPE_JDBC: {
			FinalRecord jdbcCfg = dbParams.getFinalRecord("JDBC10");
			baseNode = new JDBC10Node(jdbcCfg);
			break;
		}

		case BASETYPE_POSTGRES: {
			FinalRecord pgCfg = dbParams.getFinalRecord("PostgreSQL");
			baseNode = new PostgresNode(pgCfg);
			break;
		}

		case BASETYPE_ORACLE: {
			FinalRecord oraCfg = dbParams.getFinalRecord("Oracle");
			baseNode = new OracleNode(oraCfg);
			break;
		}

		case BASETYPE_MICROSOFT: {
			FinalRecord msCfg = dbParams.getFinalRecord("Microsoft");
			baseNode = new MSNode(msCfg);
			break;
		}

		default: {
			Basic.error("Base node (" + baseType + ") not implemented yet!");
			break;
		}
		}

		// The server file is generated before the connection is opened, and the slot is filled
		// last, so if either call throws, the type stays uninitialised.
		baseNode.generateServerFile();
		baseNode.openConnection();

		baseNodes[baseType] = baseNode;
	}

	public void shutDownBaseNode(int baseType) {
		if (getBaseNode(baseType) == null)
			Basic.error("Base node (" + baseType + ") not initiated!");

		BaseNode baseNode = getBaseNode(baseType);
		// The slot is emptied before disposing, so the type can be initialised again afterwards.
		baseNodes[baseType] = null;
		baseNode.dispose();
	}

	public void dispose() {
		for (int i = 0; i < BASETYPE_COUNT; i++) {
			if (baseNodes[i] != null) {
				baseNodes[i].dispose();
			}
		}
	}
}
