package qline.qdds.rmi;

import qline.application.ParamsEngineAbstract;
import qline.application.ParamsEngineFile;
import qline.basics.Array;
import qline.basics.Record;

public class RMIConsts {
	public static final String FILE_RMI ="toraga.cfg/qsdds/rmi.txt";
	  public static final String SECTION_BRANCHES = "branches";
	  public static final String STATE_NAME = "state";
	  public static final String NAME = "name";
	  public static final String ADDRESS = "address";
	  public static final String PORT = "port";
	  public static final String RMISerwer = "RMISerwer";
	  public static final String UNITID = "unitId";
	  /**
	   * Field names of a buffer lock record; LOCK and TIMESTAMP are also the names
	   * PrzekazywanyRekord.equals skips.
	   */
	  public static final String BUFORLOCK = "BUFORLOCKED";
	  public static final String BUFORLOCK_TABLE = "TABLE";// nazwa pola dla nazwy tabeli
	  public static final String BUFORLOCK_TABLE_ID = "TABLE_ID";// nazwa pola dla id tabeli
	  public static final String BUFORLOCK_ID = "ID";// nazwa pola dla id rekordu w tabeli
	  public static final String BUFORLOCK_TIMESTAMP = "TIMESTAMP";// nazwa pola dla czasu blokady
	  public static final String BUFORLOCK_DESC = "DESC";// nazwa pola dla opisu blokady
	  public static final String BUFORLOCK_LOCK = "LOCK"; // nazwa pola dla ident. blokujacej jednostki
	  // kody wyniku blokowania na wlasnym
	  public static final int OK_LOCKED = 0;
	  /**
	   * Codes overlap across groups: OK_LOCKED and OK_UNLOCKED are both 0, and HARMONOGRAM_NOT_GET
	   * equals UNSYNCHRONIZED. A code only has meaning together with the call that returned it.
	   */
	  public static final int UNSYNCHRONIZED = 1;
	  public static final int IN_CHANGE_BY_OTHER = 2;
	  public static final int NO_CONNECTION = 3;
	  public static final int NOT_INVOKED = 4;
	  public static final int RECORD_NOT_PRESENT_IN_OWNER = 5;
	  public static final int SEP_DID_NOT_ALLOW_TO_LOCK = 6;
	  // kody wyniku odblokowania
	  public static final int OK_UNLOCKED = 0;
	  public static final int SEP_DID_NOT_ALLOW_TO_UNLOCK = 7;
	  // kody wyniku zwalniania blokady bufora
	  public static final int RECORD_WAS_NOT_LOCKED = 8;
	  public static final int SEP_DID_NOT_ALLOW_TO_FREE_BUF = 9;
	  // kody wyniku sprawdzania harmonogramu
	  public static final int HARMONOGRAM_NOT_GET = 1;
	  
      public static int RMI_WORK=1;
      public static int RMI_SLEEP=0;
      /**
       * prepare overwrites this from the state parameter, falling back to 0 (RMI_SLEEP) when it is
       * missing.
       */
      public static int RMI_STATE=RMI_WORK;
      public static Array exBranches;
	
	/**
	 * Replaces exBranches with a new Array on each call. RMIConnect reads name, address, port,
	 * RMISerwer and unitId from each entry.
	 */
	public static void prepare(){
		ParamsEngineAbstract parEngine = new ParamsEngineFile(FILE_RMI);
		exBranches = new Array();
		parEngine.getArray(SECTION_BRANCHES).copyTo(exBranches);   
		Record r=new Record();
		parEngine.getParam(STATE_NAME).copyTo(r);
		RMI_STATE=r.getInt(STATE_NAME,0);
	}
}
