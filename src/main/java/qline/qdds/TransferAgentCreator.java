/*
 * Reads the QDDS configuration once in prepareAgents, copies its settings into static fields of
 * TransferEngine, TransferAgent and fileExClient, and installs one TransferAgentCreator for each
 * table listed under transferConfig.tables. Each creator is registered with BaseNode in place of
 * the table's existing creator and keeps that creator, so createUpdater builds a chain in which a
 * TransferAgent wraps the earlier updater. getFilterArray builds each table's rules from the
 * filter table, and isTransferable rejects tables that do not match the TRANSFERABLE tab.
 * prepareAgents must run before agents are created, because agents read the static values it sets.
 */
package qline.qdds;

import qline.application.Application;
import qline.application.ParamsEngineAbstract;
import qline.application.ParamsEngineFile;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.BaseTabDefBlock;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.config.OrdersHolder;
import qline.config.SyntaxErrorException;
import qline.database.BaseNode;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.TableUpdater;
import qline.database.TableUpdaterCreator;
import qline.database.Transaction;
import qline.qdds.fileEx.fileExClient;
import qline.qdds.qddstriggers.QDDSTriggersManager;

public class TransferAgentCreator implements TableUpdaterCreator {

	public static final String FILE_QDDS="toraga.cfg/qsdds/qdds.txt";
	
	public static final String SECTION_TRANSFER="transferConfig";
	public static final String PARAM_TRANSFER_TABLES="tables";	
	public static final String PARAM_TRANSFER_TABLES_NAME="name";
	public static final String PARAM_TRANSFER_TABLES_MODE="mode";
	public static final String VAL_TRANSFER_TABLES_MODE_M="M";	
	public static final String VAL_TRANSFER_TABLES_MODE_S="S";	
	public static final String PARAM_TRANSFER_BUFFERTABLE="bufferTable";
	public static final String PARAM_TRANSFER_FILTERTABLE="filterTable";
	public static final String PARAM_TRANSFER_ENABLED="enabled";
	
	public static final String SECTION_IDENTIFICATION="identification";
	public static final String PARAM_IDENTIFICATION_UNITID="unitId";
	public static final String PARAM_IDENTIFICATION_UNITCODE="unitCode";
	public static final String PARAM_IDENTIFICATION_UNITPASS="unitPass";
	public static final String PARAM_IDENTIFICATION_ADMINMODE="adminMode";
	public static final String VAL_AUTFUN_TRUE="true";
	
	public static final String SECTION_BRANCHES= "branches";	
	
	public static final String KN_FILTERTABLE_TABLE="TABLE";
	
	public static final String TAB_TRANSFERABLE="TRANSFERABLE";
	public static final String TAB_QDDS_AUTOINC="QDDS_AUTOINC";
	public static final String KN_QDDS_AUTOINC="NT";
	
	private static long unitId;
		
	private String tabName;
	private boolean masterMode;
	
	private Array filterArray;

	/**
	 * Creator registered for the same table before this one, or null; its updater becomes the
	 * inner updater of every TransferAgent built here.
	 */
	private TableUpdaterCreator prevUpdaterCreator;
	
	public static ReadOnlyArray pomocnicza;
	public static boolean transferEnabled;
	
	public TransferAgentCreator(TableUpdaterCreator prevUpdaterCreator,
			String tabName, boolean masterMode, Array filterArray) {
		super();
		this.prevUpdaterCreator=prevUpdaterCreator;
		this.tabName=tabName;
		this.filterArray=filterArray;
		this.masterMode=masterMode;
	}
		
	public void register(){
	}
	
	
	public static void prepareAgents(ModifyTriggers mod){
		
		ParamsEngineAbstract parEngine=new ParamsEngineFile(FILE_QDDS);
		ReadOnlyRecord cfg=parEngine.getParam(SECTION_TRANSFER);
		
		//wlasciwa konfiguracja
		Record fileExCfg=new Record();
		parEngine.getParam("fileExConfig").copyTo(fileExCfg);
		parEngine.getParam("pscpExConfig").copyTo(fileExCfg);		
		parEngine.getParam(SECTION_IDENTIFICATION).copyTo(fileExCfg);
		
		Array pscpExBranches = new Array();
		parEngine.getArray(SECTION_BRANCHES).copyTo(pscpExBranches);
				
		TransferEngine.pscpExBranches=pscpExBranches;
		
		// The receive directory is the localdir of the branch whose name equals this unit's code.
		// If several match, the last one wins, and a match without localdir gives "/". An empty
		// unitCode leaves RECV_DIR unchanged.
		if (!fileExCfg.getString(PARAM_IDENTIFICATION_UNITCODE,"").equals("")){
			for (int i=0;i<pscpExBranches.getSize();i++){
				if (((Record)pscpExBranches.get(i)).getString("name","").equals(fileExCfg.getString(PARAM_IDENTIFICATION_UNITCODE,""))){
					fileExClient.RECV_DIR=((Record)pscpExBranches.get(i)).getString("localdir","/");
				}
			}
		}
		TransferEngine.fileExConfig=fileExCfg;
		
		transferEnabled=cfg.getLong(PARAM_TRANSFER_ENABLED,0)!=0;
		
		unitId=parEngine.getParam(SECTION_IDENTIFICATION).getLong(PARAM_IDENTIFICATION_UNITID);
		// Masking with 0xffff keeps the low 16 bits, so any value outside 0..65535 differs from
		// its masked form: 70000 masks to 4464 and -1 to 65535, and both are rejected. Zero is
		// rejected separately.
		if (unitId!=(unitId&0xffff) || unitId == 0){
			throw new SyntaxErrorException("Niepoprawna warto\u015b\u0107 identification.unitId w pliku "+FILE_QDDS);
		}
		
		TransferAgent.unitId=unitId;
		
		TransferAgent.adminMode=parEngine.getParam(SECTION_IDENTIFICATION).getLong(PARAM_IDENTIFICATION_ADMINMODE,0)>0 ;
		
		TransferAgent.transferBufferTableName=cfg.getString(PARAM_TRANSFER_BUFFERTABLE);
		
		TransferAgent.transferFilterTableName=cfg.getString(PARAM_TRANSFER_FILTERTABLE);
		
		Table filterTable;
		Transaction tr;
		BaseTabDefBlock tableBaseDef = Application.app.getBaseTabDefBlock(TransferAgent.transferFilterTableName);
		BaseNode baseNode=tableBaseDef.getBaseNode();
		tr = baseNode.createTransaction();
		// The transaction and filter table opened here are disposed in the finally block, also
		// when the loop throws for a table that is not transferable.
		filterTable=tr.openTable(TransferAgent.transferFilterTableName,KN_FILTERTABLE_TABLE);
		try {
		
		// An empty table name selects the rules shared by every table.
		Array commonFilter=getFilterArray("",filterTable);
		
		ReadOnlyArray tabs=cfg.getArray(PARAM_TRANSFER_TABLES);
		pomocnicza=tabs;
		for (int i=0;i<tabs.getSize();i++){
			BaseTabDefBlock btdef=Application.app.getBaseTabDefBlock(tabs.getRecord(i).getString(PARAM_TRANSFER_TABLES_NAME));
			// Only mode "M", in any letter case, gives master mode; "S" or any other value gives
			// false.
			boolean masterMode=tabs.getRecord(i).getString(PARAM_TRANSFER_TABLES_MODE).equalsIgnoreCase(VAL_TRANSFER_TABLES_MODE_M);
			String tabName=btdef.getTabDefinitionBlock().getName();
			if (!isTransferable(btdef)){
				throw new SyntaxErrorException("Tabela "+tabName+" zadeklarowana jest w "+FILE_QDDS+" jako transferowalna, a nie dziedziczy z TABa "+TAB_TRANSFERABLE);
			}
			Array specFilter=getFilterArray(tabName,filterTable);
			// specFilter, after commonFilter.appendTo has been applied to it, is the array handed
			// to the new agent.
			commonFilter.appendTo(specFilter);
			// The current creator is fetched before registering the new one, so it stays reachable
			// through createUpdater after BaseNode replaces it.
			BaseNode.addTableUpdaterCreator(tabName,new TransferAgentCreator(BaseNode.getTableUpdaterCreator(tabName),tabName,masterMode,specFilter));
			// Triggers are registered only when a ModifyTriggers is given. An entry's optional
			// trigger class is added with its priority (default 0), and an empty class name adds
			// nothing.
			if (mod!=null){
				//dodawanie triggera ModifyTriggers
				mod.register(tabName);
				
				int priority=tabs.getRecord(i).getInt("priority",0);
				String klasa=tabs.getRecord(i).getString("trigger","");
				if (!klasa.equals("")){
					QDDSTriggersManager.addDefinition(tabName,klasa, priority);
				}
			}
		}
		} finally {
		filterTable.dispose();
		
		tr.dispose();		
		}
	}
	
	/**
	 * Returns true only if every field of the TRANSFERABLE tab exists in the table with the same
	 * id, TYPE and LEN, and the table has an order named ID (any case) whose field list is exactly
	 * the one field ID. An ID order over ID plus a second field fails.
	 */
	public static boolean isTransferable(BaseTabDefBlock db){
		ReadOnlyArray tfldIds=Application.app.getTabDefinitionBlock(TAB_TRANSFERABLE).getAllTableFields();
		ReadOnlyRecord tflds=Application.app.getTabDefinitionBlock(TAB_TRANSFERABLE).getTableFields();
		ReadOnlyRecord flds=db.getTabDefinitionBlock().getTableFields();
		int cnt=tfldIds.getSize();
		for (int i=0;i<cnt;i++){
			ConfigTableLine tl = (ConfigTableLine)tflds.get(tfldIds.getString(i));
			ConfigTableLine l = (ConfigTableLine)flds.get(tl.getId(),null);
			if (l==null) return false;
			if (((ConfigTableFieldTYPE)l.getColumn("TYPE")).getType()!=((ConfigTableFieldTYPE)tl.getColumn("TYPE")).getType()
					||((ConfigTableFieldLEN)l.getColumn("LEN")).getValue()!=((ConfigTableFieldLEN)tl.getColumn("LEN")).getValue())
				return false;
		}
		OrdersHolder ordh=Application.app.getConfigHolder().getOrdersHolder();
		ReadOnlyArray orderIds=ordh.getTableOrderIds(db.getTableId());
		cnt=orderIds.getSize();
		boolean found=false;
		int i;
		for (i=0;i<cnt;i++){
			if (orderIds.getString(i).equalsIgnoreCase("ID")){
				found=true;
				break;
			}
		}
		if (! found) return false;
		
		ReadOnlyArray a=ordh.getTableConfigOrderObject(db.getTableId(),orderIds.getString(i)).getFields();
		if (a.getSize()==1 && a.getString(0).equalsIgnoreCase("ID"))
			return true;
		else
			return false;
	}
	
	/**
	 * Each filter row gives COND, which becomes "true" when empty, plus DEST and TO_CLASS (default
	 * 0) when DEST is non-empty. COND is always present, so the size test keeps a row only if it
	 * has a DEST: a row with COND "x>1" and no DEST is dropped. A null tabName walks the whole
	 * table unnarrowed.
	 */
	public static Array getFilterArray(String tabName, Table filterTable){
		Array arr=new Array();
		filterTable.setFirst();
		
		Table narrow;
		
		if (tabName==null) {
			narrow=filterTable;
		}else{
			// narrowed on a copy: an SQL node's narrowing invalidates the table it is given
			narrow = new NarrowTable((Table)filterTable.clone(), tabName);
			narrow.setFirst();
		}
		
		while (narrow.isCurrent()){
			FinalRecord r=narrow.get();
			Record arrRec=new Record();
			String s;
			s=r.getString("COND");
			if (s==null || s.equalsIgnoreCase("")){
				s="true";
			}
			arrRec.put("COND", s);
			
			s=r.getString("DEST",null);
			if (s!=null && !s.equalsIgnoreCase("")){
				arrRec.put("DEST", s);
				arrRec.put("TO_CLASS", r.getLong("TO_CLASS",0));
			}
			if (arrRec.getFields().getSize()>1){
				arr.add(arrRec);
			}
			narrow.next();
		}
		return arr;
	}
	
	/**
	 * Each call builds a fresh chain for the transaction: the earlier creator's updater, if any,
	 * is built first and then wrapped by the new TransferAgent.
	 */
	public TableUpdater createUpdater(Transaction tr){
		TableUpdater updater=null;
		if (prevUpdaterCreator!=null){
			updater=prevUpdaterCreator.createUpdater(tr);
		}
		
		return new TransferAgent(tr,tabName,masterMode,filterArray,updater);
	}
	
	
	public boolean getMasterModeState(){
		return masterMode;
	}
}
