package qline.menu;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Triplet;
import qline.browser.BrowserWindow;
import qline.config.ConfigTableFieldACTION;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.database.BaseAbortException;
import qline.database.Table;
import qline.database.Transaction;
import qline.misc.SysActionRunner;
import qline.print.PrintOutLauncher;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.relations.Context;
import qline.relations.ParentRelationData;
import qline.scm.ModalObject;
import qline.scm.ModalParent;
import qline.thtml.THTMLLauncher;

/**
 * Akcja wywoływana z menu
 */
public class MenuAction implements Runnable {

	/** ModalParent obsługujący określoną akcję - okno dialogowe lub blok obliczeniowy */
	private final ModalParent mp;

	/** Okno, z którego wywołana jest ta akcja */
	private final Window parentWindow;

	/** Definicja akcji w menu lub definicja akcji ACTION z ConfigTab */
	private final ConfigTableFieldACTION def;

	/** Identyfikator akcji - może być nullem */
	private String actionId;

	/** Menu, w ramach którego wyświetlona została akcja - opcjonalne */
	private MenuWindow owner;

	/**
	 * Jeśli akcja jest definicją tylko w kontekście Menu (okna qline.menu.Menu), 
	 * to jest to linia ze zdefiniowaną tą akcją. Ta wartość może być nullem, 
	 * jeśli faktycznej definicji akcji (def) nie ma w kontekście definicji Tabel (TABS)
	 */
	private ConfigTableLine cto = null;
	
	/**
	 * Parametr przekazywany do akcji, niezależny od parametrów z defnicji akcji
	 */
	private Object param;

	/**
	 * Konstruktor wywoływany jako metoda zwrotna
	 * @param id Nazwa wywoływanej akcji
	 * @param tab Definicja menu
	 * @param mp ModalParent otwartego okna lub bloku obliczeniowego
	 * @param parentWindow Okno nadrzędne
	 * @param owner Menu, w ramach którego wyświetlona została akcja
	 */
	public MenuAction( String id, TabDefinitionBlock tab, ModalParent mp, Window parentWindow, MenuWindow owner ) {
		this.mp = mp;
		this.owner = owner;
		this.parentWindow = parentWindow;

		// Looks up the menu line by item id and takes its ACTION column, or that column's default.
		cto = tab.getTableLine( id );
		def = (ConfigTableFieldACTION)cto.getColumnOrDefault( "ACTION" );
		
		// An item without an ACTION is reported with both the item id and the menu name.
		if( def==null ) Basic.error( "No ACTION defined for MenuItem:"+id+" in Menu:"+tab.getName() );
	}

	/**
	 * Konstruktor wywoływany jako metoda zwrotna
	 * @param id Nazwa wywoływanej akcji
	 * @param tab Definicja menu
	 * @param mp ModalParent otwartego okna lub bloku obliczeniowego
	 * @param parentWindow Okno nadrzędne
	 */
	public MenuAction( String id, TabDefinitionBlock tab, ModalParent mp, Window parentWindow ) {
		// Same as the full constructor, but with no owning menu.
		this( id, tab, mp, parentWindow, null );
	}
	
	/**
	 * Konstruktor wywoływany z wewnątrz systemu
	 * @param def Definicja ACTION - czyli coś co można umieścić w kolumnie: ACTION w TABS
	 * @param mp ModalParent otwartego okna lub bloku obliczeniowego
	 * @param parentWindow Okno nadrzędne
	 */
	public MenuAction( ConfigTableFieldACTION def, ModalParent mp, Window parentWindow ) {
		// Built from a bare ACTION definition, so cto and owner stay null and getName() returns
		// null.
		this.mp = mp;
		this.parentWindow = parentWindow;
		this.def = def;
	}

	public void setParam( Object param ) {
		this.param = param;
	}

	public Object getParam() {
		return param;
	}
	
	/**
	 * Uzyskaj opisaną nazwę pozycji. Może pochodzić wprost z menu lub nie.
	 * @return Nazwa pozycji lub null
	 */
	public String getName() {
		// Only actions built from a menu line have a name.
		if( cto==null ) return null;
		ConfigTableFieldNAME nameObj = (ConfigTableFieldNAME)cto.getColumnOrDefault( "NAME" );
		return nameObj.getName();
	}

	/**
	 * The browser is flushed before the action runs and refreshed after it, since the action may
	 * read or change the same data.
	 */
	public void run() {
		if( parentWindow instanceof BrowserWindow )
			( (BrowserWindow)parentWindow ).flushAll();

		//
		// Sterowanie z zewnątrz!
		//
		RunMenuActionTriggerResult result = RunMenuActionTrigger.trigger.runMenuAction( def.getId(), def.getParams(), mp, parentWindow, this );
		if( result==null || result.continues() ) 
			if( def.getId().equals( "BROWSER" ) ) {
				// BROWSER parameters are an array whose first two strings are passed to
				// runBrowser.
				ReadOnlyArray arr = (ReadOnlyArray)def.getParams();
				Application.app.runBrowser( arr.getString( 0 ), arr.getString( 1 ), mp );
			} else
			if( def.getId().equals( "QBF_BROWSER" ) ) {
				ReadOnlyRecord prec = (ReadOnlyRecord)def.getParams();
				Application.app.runQBFBrowser( prec.getString( "TAB" ), prec.getString( "F2_MENU" ), mp, 
						prec.getString( "QBF_FILE" ) );
			} else
			if( def.getId().equals( "MENU" ) ) {
				// MENU parameters are a single string; param and owner are passed on to the opened
				// menu.
				Application.app.runMenu( (String)def.getParams(), mp, parentWindow, param, owner );
			} else
			if( def.getId().equals( "HTML_VIEW" ) ) {
				FinalRecord r = (FinalRecord)def.getParams();
				String src = r.getString( "SRC" );
				// HTML_VIEW requires SRC; a missing one is reported as an error.
				if( src==null ) Basic.error( "Unknown source document SRC=??? " );
				Application.app.runDefaultHtmlViewer( mp, src );
			} else
			if( def.getId().equals( "SYS" ) ) {
				SysActionRunner.runSysAction( (String)def.getParams(), mp );
			} else
			if( def.getId().equals( "RECEDIT" ) ) {
				ReadOnlyRecord recPars = (ReadOnlyRecord)def.getParams();
	
				String tabIdent = recPars.getString( "TAB" );
				// Only the exact string "TRUE" enables local parameters; the default is "FALSE".
				boolean local = recPars.getString( "LOCALPARAMS", "FALSE" ).equals( "TRUE" );
	
				RecordEditTabDefBlock recdef = new RecordEditTabDefBlock( Application.app.getConfigHolder().getTabHolder()
						.getTabDefinitionBlock( tabIdent ) );
	
				// Skips nested menu windows to reach the first non-menu window. A parent relation
				// is set up only when that window is a BrowserWindow.
				Window p = parentWindow;
				while( p!=null&&p instanceof MenuWindow )
					p = ((MenuWindow)p).getParent();
	
				RecordEditTabDefBlock parentretdb = null;
				if( p != null && p instanceof BrowserWindow ) {
					TabDefinitionBlock parenttabdefblock = ( (BrowserWindow)p ).getBrowserTabDefBlock()
							.getTabDefinitionBlock();
					ParentRelationData parentRelationData = ( (BrowserWindow)p ).getParentRelationData();
	
					// TODO: JAKI TO DOKLADNIE ZAPIS???!!!
					Table currTable = ( (BrowserWindow)p ).getTable();
					ReadOnlyRecord tableRec = null;
					// With no current row, tableRec and parentRec stay null and the context gets a
					// null parent record.
					if( currTable.isCurrent() ) tableRec = currTable.get();
	
					parentretdb = ( ( (BrowserWindow)p ).getBrowserTabDefBlock() )
							.getRecordEditBlock( Application.app.getConfigHolder() );
	
					parentretdb.setParentRelationData( parentRelationData );
	
					Record parentRec = null;
					if( tableRec != null )
						parentRec = new Record( tableRec );
	
					// TODO: KOLEJNOSC PARAMETROW!!!
					Context c = new Context();
					c.setParentRecord( tableRec );
					ParentRelationData prd = new ParentRelationData( parentRelationData, null, c, parentRec, parentretdb,
							null );
					recdef.setParentRelationData( prd );
				}
	
				// parametry to te domyslne
				ReadOnlyRecord rr = null;
				// SAVE defaults to "TRUE". Both "TRUE" and "ALWAYS" load the stored system record;
				// any other value starts from an empty record.
				String saveStr = recPars.getString( "SAVE", "TRUE" );
				if( saveStr.equals( "TRUE" ) || saveStr.equals( "ALWAYS" ) )
					rr = Application.app.getParamsEngine().getSystemRecord( tabIdent, local );
	
				Record record = rr == null ? new Record() : new Record( rr );
	
				recdef.runLookups( record, Application.app );
	
				// The mode passed is RecordEditWindow.EDIT_STATUS_MODIFY when a stored record was loaded and RecordEditWindow.EDIT_STATUS_INSERT otherwise.
				RecordEditWindow recEd = new RecordEditWindow( recdef, false, rr == null ? RecordEditWindow.EDIT_STATUS_INSERT : RecordEditWindow.EDIT_STATUS_MODIFY,
						parentWindow );
	
				Transaction trans = null;
				// The key only has to be present for a transaction to be created; its value
				// decides only whether it is accepted below.
				if( recPars.get( "TRANS" ) != null ) {
					trans = Application.app.getDefaultBaseNode().createTransaction();
				}
				recEd.setTransaction( trans );
				recEd.setRecord( record );
	
				recEd.runCenter( mp, parentWindow );
	
				boolean breakif = false;
				
				// A result is stored only under "TRUE" or "ALWAYS". With no result, "ALWAYS" still
				// stores the parameter manager's current state.
				if( recEd.getResult()!=null ) {
					if( saveStr.equals( "TRUE" ) || saveStr.equals( "ALWAYS" ) )
						Application.app.getParamsEngine().putSystemRecord( tabIdent, recEd.getResult(), local );
	
					try {
						// The transaction is accepted only when TRANS equals "ACCEPT". A refusal
						// shows a message and sets breakif, which suppresses the AFTER callback.
						if( trans!=null && recPars.get( "TRANS" ).equals( "ACCEPT" ) )
							trans.acceptTransaction();
					} catch( BaseAbortException err ) {
						Application.app.messageBox( mp, Application.app.translate( "QLINE", "SEP nie pozwolil!" ), "???????", MessageWindow.STYLE_OK );
						breakif = true;
					}
				}
	
				else {
					if( saveStr.equals( "ALWAYS" ) ) {
						Record saveRec = new Record();
						recEd.getParamManager().writeRecord( saveRec );
						Application.app.getParamsEngine().putSystemRecord( tabIdent, saveRec, local );
					}
				}
	
				// AFTER names a class loaded by reflection. It needs a no-argument constructor,
				// must implement AfterMenuActionEditRecord, and receives the edit result, which
				// may be null.
				String funcName = recPars.getString( "AFTER", null );
				AfterMenuActionEditRecord func = null;
				if (funcName != null && !breakif) {
					Class<?> cl = null;
					try {
						cl = Class.forName( funcName );
					} catch( Exception e ) {
						e.printStackTrace();
						Basic.error( "Unknown FUNC "+funcName+":"+e );
					}
	
					try {
						func = (AfterMenuActionEditRecord)cl.newInstance();
						func.setParams( mp, parentWindow, recEd.getResult() );
						func.run();
					} catch( Exception e ) {
						e.printStackTrace();
						Basic.error( "Creation Error: "+funcName+":"+e );
					}
				}
	
				// The transaction is disposed whether or not it was accepted.
				if( trans!=null ) trans.dispose();
			} else
			if( def.getId().equals( "RTHTML" ) ) {
				THTMLLauncher launcher = new THTMLLauncher();
	
				Transaction tTrans = null;
				// The parameter must be a Triplet or null. Its first two parts become the CURREC
				// pair and its third part is the transaction.
				Triplet trip = (Triplet)getParam();
				
				if( trip == null ) {
					launcher.setVariable("CURREC", null);
				} else {
					// wariant para rekord - widok	
					launcher.setVariable( "CURREC", new Pair(trip.getA(), trip.getB()) );
					tTrans = (Transaction)trip.getC();
				}
				
				launcher.runAll( (FinalRecord)def.getParams(), parentWindow, mp, tTrans );
			} else
			if( def.getId().equals( "THTML" ) ) {
				THTMLLauncher launcher = new THTMLLauncher();

				Transaction tTrans = null;
				// THTML uses only the Triplet's third part, as the transaction; CURREC is never
				// set.
				Triplet trip = (Triplet)getParam();
				if( trip != null ) {
					tTrans = (Transaction)trip.getC();
				}

				launcher.runAll( (FinalRecord)def.getParams(), parentWindow, mp, tTrans );
			} else
			if( def.getId().equals( "PRINT" ) ) {
				ReadOnlyRecord params = (ReadOnlyRecord)def.getParams();
				
				PrintOutLauncher launcher = new PrintOutLauncher( mp, parentWindow, (Triplet)getParam(), params );
				launcher.runPrintLauncher();
				
				// HIDE_MENU "YES" closes the calling modal; mp must then be a ModalObject.
				if( params.getString( "HIDE_MENU", "NO" ).equals( "YES" ) ) {
					ModalObject mo = (ModalObject)mp;
					mo.stopModal();
				}
			} else
			if( def.getId().equals( "MENUONTABLE" ) ) {
				Application.app.runMenuOnTable( 
						((ReadOnlyRecord)def.getParams()).makeFinal(), mp, parentWindow, owner );
			} else
			if( def.getId().equals( "FUNC" ) || def.getId().equals( "PRINTFUNC" ) ) {
				MenuActionFunction mf = createMenuActionFunction( mp, parentWindow );
				mf.run();
			}

		if( parentWindow instanceof BrowserWindow )
			( (BrowserWindow)parentWindow ).refreshAll();
	}

	/**
	 * Utwórz uruchomioną funkcję z parametrów
	 * @param mp - ModalParent
	 * @param parentWindow - okno, z którego uruchamia się akcję
	 * @return utworzona akcja
	 */
	private MenuActionFunction createMenuActionFunction( ModalParent mp, Window parentWindow ) {
		MenuActionFunction maf = null;
		Class<?> cl = null;

		// Parameters are a Pair: the left side is a class name and the right side a FinalRecord of
		// arguments.
		Pair params = (Pair)def.getParams();
		String actionName = params.getLeftString();
		FinalRecord args = (FinalRecord)params.getRight();

		try {
			cl = Class.forName( actionName );
		} catch(Exception e) {
			e.printStackTrace();
			Basic.error( "Unknown menu action "+actionName+":"+e );
		}

		try {
			// The class needs a no-argument constructor and must implement MenuActionFunction.
			maf = (MenuActionFunction)cl.newInstance();
		} catch(Exception e) {
			e.printStackTrace();
			Basic.error( "Creation Error: "+actionName+":"+e );
		}

		// Parameters are set before returning, so run() already has them.
		maf.setParams( mp, parentWindow, owner, args );

		return maf;
	}
	
	/**
	 * Metoda dostępowa parentWindow
	 * 
	 * @return the parentWindow
	 */
	public Window getParentWindow() {
		return parentWindow;
	}

	/**
	 * Metoda dostępowa owner
	 * 
	 * @return the owner
	 */
	public MenuWindow getOwner() {
		return owner;
	}
}
