/*
 * Builds the single global application object that ties together the desktop frame, the
 * configuration, modules and translations, licensing, user rights and helper engines. The
 * constructor reads the main configuration file, loads modules and their trigger sets, and creates
 * the dictionaries. When the application is visible, it also builds the nested panel tree and
 * shows the frame. Callers then run login, readParams (which parses each module's definition files
 * under a progress bar) and optional initialisers such as initParamsEngine, initBlobClient or
 * initToolbarManager. Modal helpers run browsers, menus, message boxes, print and file dialogs and
 * external processes through the shared ProcQueue and main panel. runQconComparison loads the
 * configuration from two directories and writes a data-versions file listing the table
 * differences.
 */
package qline.application;

import java.awt.FileDialog;
import java.awt.MediaTracker;
import java.io.IOException;

import qline.adm.ADMParentObject;
import qline.adm.ADMTableArray;
import qline.adm.UserADMRights;
import qline.application.translations.ModulesManager;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalIntArray;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.VersionObject;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserUserNarrower;
import qline.browser.BrowserWindow;
import qline.browser.narrower.BasicNarrower;
import qline.browser.narrower.Narrower;
import qline.config.BaseTabDefBlock;
import qline.config.Config;
import qline.config.ConfigHolder;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.database.BaseNode;
import qline.database.BaseNodeManager;
import qline.html.HTMLFrame;
import qline.io.File;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.menu.MenuOnTableRunner;
import qline.menu.MenuRunner;
import qline.menu.MenuWindow;
import qline.print.JavaPrintJob;
import qline.print.PrintJob;
import qline.print.PrintJob2D;
import qline.qlicense.Crypt;
import qline.qlicense.LicenseWindow;
import qline.qtr.DataVersionsWriter;
import qline.qwindows.MessageWindow;
import qline.qwindows.ModalInfoWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.statusbar.StatusBar;
import qline.scm.BasicConductor;
import qline.scm.BasicKeyPanel;
import qline.scm.BitmapImage;
import qline.scm.Component;
import qline.scm.Image;
import qline.scm.LayoutPanel;
import qline.scm.ModalParent;
import qline.scm.Point;
import qline.scm.ProcQueue;
import qline.scm.java.Frame;
import qline.sep.blob.BlobClient;
import qline.toolbar.ToolbarManager;
import qline.trigger.TriggerSet;
import qline.user.LoginWindow;
import qline.user.UserInfo;
import qline.user.UsersEngine;
import qline.win.ColorScheme3d;
import qline.win.Win;
import qline.win.bricks.QResizeableImage;
import qline.win.conductors.DoubleBufferGraph;
import qline.win.fontengine.FontEngine;
import qline.win.graph_conductors.MainPopupPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.MainPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * The constructor stores each new instance in the static field app, and much code reaches this
 * object only through Application.app, so constructing a second instance redirects all of those
 * callers to it.
 */
public class Application {



  public static final VersionObject QLINE_VERSION = new VersionObject(2,13,0);

  private static final String CONFIG_FILENAME = "qline.txt";

  private static final String IMAGE_INITIAL_PROGRESSBAR = "pic/start.gif";

  private static final String CLIENT_TYPE_CLASSIC = "Classic";
  private static final String CLIENT_TYPE_HTTP = "ViaNet";

  private String PREDEFINED_CONST_OS_SETTINGS = "OS_SETTINGS";

  /**
   * Together with OS_SETTING_SUFIX, this builds the settings file name in
   * getOperatingSystemSettingsFileName; an os.name of "Foo Bar" becomes
   * "standard/environment/Foo_Bar_settings.txt".
   */
  private static final String OS_SETTING_PATH = "standard/environment/";
  private static final String OS_SETTING_SUFIX = "_settings.txt";

  public static final char DEFAULT_FIELD_SEPARATOR = '.';

  /**
   * Holds the most recently constructed instance, because the constructor assigns it before doing
   * anything else.
   */
  public static Application app; // referencja do globalnego obiektu Application

  private BaseNodeManager baseNodeManager;

  private ProcQueue queue;

  private Frame frame;

  private LayoutPanel mainPanel;

  private FinalRecord mainParamRecord;

  private ConfigHolder configHolder;

  private BlobClient blobClient;

  /**
   * Static, so it is shared by all instances; each loadModules call replaces it, and translate,
   * translateConfig and appendStructParams all read it.
   */
  private static ModulesManager modules_manager=null;	//obiekt odpowiedzialny za
  //moduly i ich tlumaczenia
  private ParamsEngine paramsEngine;


  private DictionariesEngine dictEngine;

  private UsersEngine usersEngine;

  private boolean visible;

  private UserInfo user;

  private UserADMRights  userADMRights;

  private BlobManager blobManager;

  private ParamsEngineAbstract licenseEngine;

  private String localPath = null;

	private Crypt crypt;

	private boolean isADMOn;

	private TopWindow topWindow;

	private MediaTracker mt;

	private FontEngine fontEngine; //silnik do sledzenia przydzielanych fontow

	private ToolbarManager toolbarManager;

  /**
   * Static; while it is null, every translate and translateConfig overload returns its input text
   * unchanged.
   */
  private static String currentLanguage;

  private String title;

  /**
   * Created when the field is initialised, so the constructor can place it in the layout before
   * any status bar exists; setStatusBar later only swaps its child.
   */
  private BasicConductor statusBarCond = new BasicConductor(); //conductor ktory zawiera pasek statusu lub je nie zawiera w zaleznosci od potrzeb

	private StatusBar statusBar=null;

	public Application (String localPath) {
    this(true, true, localPath);
  }

  public Application() {
    this(true, true, "");
  }

  /**
   * The order of steps matters: app is assigned first so that nested calls reaching
   * Application.app see this object, and the main parameters are read before loadModules and the
   * BackgroundImage lookup, because both go through getAppParams.
   */
  public Application (boolean doubleBufferGraph, boolean visible, String localPath) {

    app = this;  // podieranie globalnej zmiennej aplikacji pozwala uniknac czesto bledow
    // w postaci uzywania pomylonych obiektow Appliaction

    this.visible = visible;

    this.localPath = localPath;

    queue = new ProcQueue();

    readMainParams();

    // loadModules reads the "Modules" array from the Application record and creates the manager
    // that translation and appendStructParams depend on.
    loadModules();

    userADMRights = new UserADMRights(null,false);

    licenseEngine=new ParamsEngineFile("version.lic");

		crypt = new Crypt();
    // inicjalizacja tablic slownikowych ma miejsce jeszcze przed inicjalizacja baz danych
    // jednak nie jest dla niej istotne poloczenie z baza i ewentualne uruchomienie woli sie
    // instado.

    dictEngine = new DictionariesEngine();

    String back = getAppParams().getString("BackgroundImage","");

    // An invisible application creates no frame, panels or MediaTracker, so getFrame, getMainPanel
    // and the image methods have nothing to work with in that mode.
    if (visible) {

      mainPanel = new MainPanel();
      File f = new File(back);
      // The background image panel is added only when the configured path names an existing file.
      if (f.exists()) {
        QResizeableImage qi = new QResizeableImage(back);
        PrefSizePanel p = new PrefSizePanel(qi, 54321, 54321);
        mainPanel.add(p);
      }

      BasicKeyPanel keyPanel = new BasicKeyPanel();

      MainPopupPanel mpp = new MainPopupPanel(); // panel obslugi pop-up

      PrefSizePanel ps = new PrefSizePanel();

      topWindow = new TopWindow();
      ps.setChild(topWindow);
      // The layout nests as keyPanel, then the popup panel, then a serial panel holding the top
      // window, the resizable main panel and the status bar conductor, in that order.
      SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
      s.add(ps);
      s.add(mainPanel,SerialPanel.RESIZABLE);
      // miejsce na statusbara:
      s.add(statusBarCond);

      mpp.setChild(s);
      keyPanel.setChild(mpp);

      mainPanel.setBackgroundColor(Win.DESKTOP_COLOR);  // kolor desktopu Windows

      Panel3d pan;
      pan = new Panel3d(keyPanel,Graph3d.LOWERED_PANEL);
      pan.setColor(new ColorScheme3d(Win.DESKTOP_COLOR,77));

      Component mainComp;

      // With double buffering on, the whole lowered 3D panel is drawn through a DoubleBufferGraph
      // wrapper.
      if (doubleBufferGraph) {
        DoubleBufferGraph dbg = new DoubleBufferGraph();
        dbg.setChild(pan);
        mainComp = dbg;
      } else mainComp = pan;

      frame = new Frame(queue);

      frame.setTitle(app.translate("QLINE","Aplikacja linii Q"));

      frame.setChild(mainComp);


      frame.pack();
      frame.center();
      frame.setVisible(true);
	  	// The tracker is tied to the visible frame; getImage and waitForImage use it, so they need
	  	// a visible Application.
	  	mt = new MediaTracker(frame.getJavaFrame());
    }

    // These engines are created in both visible and invisible modes.
    baseNodeManager = new BaseNodeManager();
    usersEngine = new UsersEngine();

		// Created last; login relies on it when it flushes cached fonts.
		initFontEngine();
  }

  /**
   * getParamsEngine returns null until this has been called.
   */
  public void initParamsEngine() {
    paramsEngine = new ParamsEngine();
  }

  /**
   * After the login window returns, the title comes from Crypt, and ADM rights are rebuilt for the
   * logged-in user only when the "ADM" parameter is exactly "true", since equals is
   * case-sensitive. Otherwise the rights object built by the constructor, for a null user and ADM
   * off, stays in place. The licence check runs last; when it fails, the frame of Application.app
   * is disposed.
   */
  public void login() {

    LoginWindow lw = new LoginWindow();

    lw.runCenter(null);

    title = crypt.getTitle();

    setTitle(title);


    isADMOn = getAppParams().getString("ADM","false").equals("true");

    if (isADMOn)
      userADMRights = new UserADMRights(getUser(),isADMOn);

		// po zalogowaniu usuwam z pamieci wszystkie cache'owane fonty
		fontEngine.flushFonts();


    if (!crypt.checkLicense()) {
      Application.app.getFrame().dispose();
      return;
    }
  }

  public UserInfo getUser() { return user; }

  public void setUser(UserInfo u) {
    user = u;
  }

  public ParamsEngine getParamsEngine() {
    return paramsEngine;
  }

  public UsersEngine getUsersEngine() {
    return usersEngine;
  }

  public DictionariesEngine getDictionariesEngine() {
	  return dictEngine;
	}

  public void setCloseProc(Runnable proc) {
    frame.setCloseProc(proc);
  }

  /**
   * Returns "NOUSER" when no user is set; isSuperVisor compares this value against the login "Q".
   */
  public String getUserName() {
    if (user == null) return "NOUSER"; // gdyby zapomniano sie zalogowac jako user
      // raczej nie powinno byc stosowane
    return user.getLogin();
  }

  public String getUserAddName() {
    if (user == null) return ""; // gdyby zapomniano sie zalogowac jako user
      // raczej nie powinno byc stosowane
    return user.getAdditionalLogin();
  }


  public Frame getFrame() {
    return frame;
  }

	/**
	 * Both single-argument overloads end in the landscape version with landscape set to false, so
	 * they print in portrait.
	 */
	public PrintJob createPrintJob(Window mp) {
		return createPrintJob(Window.getModalParentFromWindow(mp));
	}

	public PrintJob createPrintJob(ModalParent mp) {
		return createPrintJob(mp, false);
	}

  /**
   * An info window stays visible while the platform printer dialog is open and is hidden before
   * the job is returned.
   */
  public PrintJob createPrintJob(ModalParent mp, boolean landscape) {
		ModalInfoWindow mi = showModalInfo(mp,app.translate("QLINE","Drukowanie"),app.translate("QLINE","Wybierz drukarkę."));
    PrintJob pj = JavaPrintJob.createPrintJob(frame.getJavaFrame(),getTitle(), landscape);

		hideModalInfo(mi);
    return pj;
  }

  /**
   * Returns null when getDialog reports that the dialog was not confirmed.
   */
  public PrintJob2D createPrintJob2D(ModalParent mp) {
		ModalInfoWindow mi = showModalInfo(mp,app.translate("QLINE","Drukowanie"),app.translate("QLINE","Wybierz drukarkę."));
    PrintJob2D pj = new PrintJob2D();
    boolean ok = pj.getDialog();
		hideModalInfo(mi);
    if (ok) return pj;
    return null;
  }

  //dodawanie dodatkowych definicji blokow do configHoldera
  public void appendStructParams(String filename) {
    // The definition blocks are tagged with the module that owns the file; an unknown file is
    // reported through Basic.error.
    String module = modules_manager.getModuleName(filename);
    if (module==null) {
    	Basic.error("Error finding module for file:"+filename);
    }
    Tokenizer leks = Config.openFileTokenizer(filename);

    // Each pass reads one definition block into configHolder, which must already exist; read_qcons
    // creates it before calling this method.
    while (leks.getType()!=1) {
      Config.readDefinitionBlock(leks, configHolder, module);
    }

    leks.dispose();
  }

  /**
   * Reads the file only once; runQconComparison sets mainParamRecord to null to force a fresh
   * read.
   */
  private void readMainParams() {
    if (mainParamRecord == null) {
      mainParamRecord = (FinalRecord)Config.read(CONFIG_FILENAME);
    }
  }

  /**
   * Advances the progress bar once per phase: registering, once per module file, reverifying,
   * creating base tables and starting. With 3 module files this makes 1+3+1+1+1 = 7 phases. Base
   * tables and the orders holder are created only after every file has been registered and
   * reverified.
   */
  public void read_qcons(ReadOnlyArray structModules) {
    // The holder is reused when present; runQconComparison replaces it beforehand so each reload
    // starts from an empty holder.
    if (configHolder == null) configHolder = new ConfigHolder();

    nextInitPhase(translate("QLINE","Rejestrowanie modułów"));

    for (int i = 0; i < structModules.getSize(); i++)
      {
        appendStructParams(structModules.getString(i));
        nextInitPhase(translate("QLINE","Rejestrowanie modułów (%s)",structModules.getString(i)));
    	}

    nextInitPhase(translate("QLINE","Reweryfikacja"));

    configHolder.reverify();
    nextInitPhase(translate("QLINE","Tworzenie tabel bazowych"));

    configHolder.createBaseTables();
    configHolder.createOrdersHolder();

    nextInitPhase(translate("QLINE","Uruchamianie aplikacji"));
  }

  /**
   * Replaces the static manager and registers the listed trigger sets again on each call,
   * including the calls made from runQconComparison.
   */
  public void loadModules () {
  	modules_manager = new ModulesManager();
  	modules_manager.readModuleList(getAppParams().getFinalArray("Modules"));
  	registerTriggerSets(modules_manager.getTriggerSetList());
  }

  /**
   * Exists only while a visible readParams runs; while it is null, nextInitPhase does nothing, so
   * invisible startups skip all progress updates.
   */
  SimpleProgressBar spb = null;

  /**
   * Stores the phase count reached on the last startup, which is used as the maximum of the next
   * progress bar.
   */
  public final static String MAXVAL_FILE = "loader.txt";

  /**
   * Each call adds one to the bar's current value, shows the phase name as its title and pauses
   * through Basic.sleep(20) so the change can be painted.
   */
  public void nextInitPhase(String phaseName) {
    if (spb==null) return;
    spb.set(spb.getCurrent()+1);
    spb.getTitleParam().set(phaseName);
    Basic.sleep(20);
  }

  /**
   * The progress maximum defaults to 30 and is replaced by the integer stored in loader.txt under
   * the local path when that file can be read. After loading, a count that differs from the
   * maximum is written back. For example, a bar that ends at 7 against the default 30 stores 7;
   * the next start reads 7, ends at 7 again and leaves the file alone.
   */
  public void readParams() {

    int maxval=30;
    if (visible) {
      File f = new File(getLocalPath()+MAXVAL_FILE);
      try {
        if (f.exists()) {
          InputStream os = f.openInputStream();
          try {
            maxval=os.readInt();
          } finally {
            os.dispose();
          }
        }
      } catch (Exception ex) {
        // A missing or unreadable file only leaves maxval at its default.
        ;
      }

      spb = new SimpleProgressBar(null,"Inicjalizacja aplikacji",maxval,false,IMAGE_INITIAL_PROGRESSBAR,12);
      spb.run();
      Basic.sleep(50);

    }

    // The list of module definition files comes from the modules manager built by loadModules.
    read_qcons(modules_manager.getqconList());

    title = crypt.getTitle();

    if (visible)  {
      frame.setTitle(title);
      spb.stop();

      // When written is true, the stored maximum already matches this run, so the file is not
      // rewritten.
      boolean written = spb.getCurrent() == maxval;

      if (!written) {
        File f = new File(getLocalPath()+MAXVAL_FILE);
        try {
          OutputStream os = f.openOutputStream(false);
          os.writeInt((int)spb.getCurrent());
          os.flush();
          os.close();
        } catch (Exception ex) {
          ;
        }
      }
    }
  }

  /**
   * Re-reads the main file if the record was cleared, then returns its "Application" sub-record,
   * where most settings in this class are looked up.
   */
  public FinalRecord getAppParams() {
    readMainParams();
    return mainParamRecord.getFinalRecord("Application");
  }

  public String getOperatingSystemName() {
	readMainParams();
    // Spaces become underscores so the name can be used as a record key or file name; for example,
    // "Foo Bar" becomes "Foo_Bar".
    String system = System.getProperties().getProperty("os.name");
    system = system.replace(' ','_');
    return system;
  }

  public FinalRecord getOperatingSystemParams() {
  	//Pobieram slownik dla danego systemu operacyjnego
  	  readMainParams();
  	  String system = System.getProperties().getProperty("os.name");
  	  system = system.replace(' ','_');
  	  // Looks up the main-configuration record named after the operating system;
  	  // runDefaultHtmlViewer treats a null result as meaning there is no such record.
  	  return mainParamRecord.getFinalRecord(system);
  	}

  public String getOperatingSystemSettingsFileName() {
    //Zwraca nazwe pliku ustawien ze sciezka, budowana z nazwy systemu operacyjnego
    String system = System.getProperties().getProperty("os.name");
    system = system.replace(' ','_');
    return OS_SETTING_PATH+system+OS_SETTING_SUFIX;
  }

  //Pobiera parametr wewnatrz parametrow
	public Object getParam(String exp) {
    try {
      // Resolves the path expression exp against the main record; an IllegalArgumentException is
      // turned into an Error carrying the translated message and the expression.
      return Config.getParamFromObject(mainParamRecord, exp);
    } catch (IllegalArgumentException e) {
			throw new Error(app.translate("QLINE","Zły parametr")+" "+exp);
		}
	}


  public FinalRecord getMainParamRecord() {
    return mainParamRecord;
  }

  public ConfigHolder getConfigHolder() { return configHolder; }

  /**
   * The result is cast, so a parameter of another type throws ClassCastException; getParamArray
   * behaves the same way.
   */
  public FinalRecord getParamRecord(String name) {
    return (FinalRecord)getParam(name);
  }

  public FinalArray getParamArray(String name) {
    return (FinalArray)getParam(name);
  }

  public ProcQueue getProcQueue() { return queue; }

  public LayoutPanel getMainPanel() { return mainPanel; }

  /**
   * Releases ADM rights first, then the frame, the base nodes and the blob objects; the frame,
   * blob client and blob manager are nulled, so a repeated call skips them.
   */
  public void dispose() {
    disposeADM();
    if (frame != null) {
      frame.dispose();
      frame = null;
    }
    baseNodeManager.dispose();
    if (blobClient != null) {
      blobClient.dispose();
      blobClient = null;
    }
    if (blobManager != null) {
     blobManager.dispose();
     blobManager = null;
    }
  }



  /**
   * Preselects the first flag as the default answer.
   */
  public int messageBox(ModalParent mp, String title,String message,FinalIntArray flags) {
    return messageBox(mp,title, message, flags,flags.get(0));
  }

  /**
   * The window is placed in the main panel at (50,50), run modally, and removed again once its
   * result has been read.
   */
  public int messageBox(ModalParent mp, String title, String message, FinalIntArray flags, int firstElement) {
    MessageWindow messageBox =
      new MessageWindow(title, message, flags,firstElement);
    getMainPanel().add(messageBox.getFrame(), new Point(50, 50));

    messageBox.runModal(mp);

    int result = messageBox.getResult();
    getMainPanel().remove(messageBox.getFrame());
    return result;
  }

  /**
   * The info frame is added while the queue is suspended and no other procedure is active, so the
   * panel tree is not changed under running work. The caller must pass the returned window to
   * hideModalInfo; the ModalParent overload below does the same steps.
   */
  public ModalInfoWindow showModalInfo(Window mp,String title,String message) {
    ModalInfoWindow mi = new ModalInfoWindow(mp,title,message);
    getProcQueue().suspendAndWaitForNoOtherActive();
    getMainPanel().add(mi.getFrame(), new Point(50,50));
    getProcQueue().removeSuspension();
    mi.run();
    return mi;
  }

	public ModalInfoWindow showModalInfo(ModalParent mp, String title,String message) {
		ModalInfoWindow mi = new ModalInfoWindow(mp,title,message);
	getProcQueue().suspendAndWaitForNoOtherActive();
	getMainPanel().add(mi.getFrame(), new Point(50,50));
	getProcQueue().removeSuspension();
	mi.run();
	return mi;
	}

  /**
   * Accepts null so callers can pass the result through without checking it; the window is stopped
   * before its frame is removed, under the same queue suspension used when it was added.
   */
  public void hideModalInfo(ModalInfoWindow mi) {
    if (mi == null) return;
    mi.stop();
    getProcQueue().suspendAndWaitForNoOtherActive();
    getMainPanel().remove(mi.getFrame());
    getProcQueue().removeSuspension();
  }

  public BaseNodeManager getBaseNodeManager() { return baseNodeManager; }

  public BaseTabDefBlock getBaseTabDefBlock(String name) {
    return getConfigHolder().getBaseTableHolder().getTableBlock(name);
  }

  public BlobClient getBlobClient() { return blobClient; }

  /**
   * Throws an Error if a client already exists. An Error raised while building the client from the
   * "BlobClient" parameter record is caught, and the method returns false with blobClient still
   * null.
   */
  public boolean initBlobClient() {
    if (blobClient != null) throw new Error(app.translate("QLINE","BLOB już uruchomiony!"));
    try {
      blobClient = new BlobClient(getParamRecord("BlobClient"));
      return true;
    } catch (Error e) {
      return false;
    }
  }

  /**
   * Unlike initBlobClient, this lets a construction Error from the "BlobManager" record propagate.
   */
  public void initBlobManager() {
   if (blobManager != null) throw new Error(app.translate("QLINE","BlobManager już uruchomiony!"));
   blobManager = new BlobManager(getParamRecord("BlobManager"));

 }

  public BlobManager getBlobManager() {
   return blobManager;
 }

  public void runBrowser(String id,ModalParent mp) {
    runBrowser(id,null, mp);
  }

  public void runBrowser(String id, String menuId, ModalParent mp) {
    runBrowser(id, menuId, mp,null,null);
  }

  public void runBrowser(String id, String menuId, ModalParent mp, String title) {
    runBrowser(id, menuId, mp,null,null,title);
  }

  public void runBrowser(String id,String menuId, ModalParent mp, ReadOnlyArray narrowFields, ReadOnlyRecord narrowRecord) {
    runBrowser(id,menuId,mp,narrowFields,narrowRecord,null);
  }

  /**
   * The overloads above fill the missing menu, narrowing fields, narrowing record and title with
   * null. The table definition is looked up by id, and the browser opens modally at its preferred
   * point; the title is replaced only when one is given.
   */
  public void runBrowser(String id,String menuId, ModalParent mp, ReadOnlyArray narrowFields, ReadOnlyRecord narrowRecord, String title) {
    TabDefinitionBlock tab = getConfigHolder().getTabHolder().getTabDefinitionBlock(id);
    BrowserTabDefBlock btdf = new BrowserTabDefBlock(tab);
    BrowserWindow bro = new BrowserWindow(btdf, null, narrowFields, narrowRecord);
    if (title != null) bro.setTitle(title);
    bro.setF2Menu(menuId);
    bro.runModal(mp, null, bro.getPrefPoint());
  }

  public void runQBFBrowser(String id,String menuId, ModalParent mp,String qbf_filename) {
    TabDefinitionBlock tab = getConfigHolder().getTabHolder().getTabDefinitionBlock(id);
    BrowserTabDefBlock btdf = new BrowserTabDefBlock(tab);
    BrowserUserNarrower bun = new BrowserUserNarrower(btdf);
    // A null narrower from the query-by-form file means the user aborted, and no browser is
    // opened.
    Narrower narr=bun.buildUserNarrower(new BasicNarrower(),qbf_filename,mp);
    if (narr==null) return;
    BrowserWindow bro = new BrowserWindow(btdf,null,narr);
    bro.setTitle(bun.getTitle());
    bro.setF2Menu(menuId);
    bro.runModal(mp, null, bro.getPrefPoint());
  }

  public FinalRecord runChooseBrowser(String id,String menuId,
                                      ModalParent mp,
                                      ReadOnlyArray narrowFields,
                                      ReadOnlyRecord narrowRecord) {
    TabDefinitionBlock tab = getConfigHolder().getTabHolder().getTabDefinitionBlock(id);
    BrowserTabDefBlock btdf = new BrowserTabDefBlock(tab);
    BrowserWindow bro = new BrowserWindow(btdf,null,narrowFields,narrowRecord);
	  bro.setF2Menu(menuId);
	  // Enter and mouse actions call runReturnCurrent through reflection, so picking a row ends
	  // the modal run; the result is read after runModal returns.
	  bro.setEnterAndMouseProc(new MethodProc(bro,"runReturnCurrent"));
	  bro.runModal(mp, null, bro.getPrefPoint());
    return bro.getResult();
  }

  public void runMenu(String id,ModalParent mp,Window parentWin) {
    runMenu(id, mp, parentWin, null, null);
  }

  /**
   * The overloads without an owner pass null to runAtDefPoint.
   */
  public void runMenu(String id,ModalParent mp,Window parentWin, Object param, MenuWindow owner) {
	  MenuRunner runner = new MenuRunner(id, parentWin, param);
	  runner.runAtDefPoint(owner, mp);
  }

  public void runMenu(String id,ModalParent mp,Window parentWin, Object param) {
	  MenuRunner runner = new MenuRunner(id, parentWin, param);
	  runner.runAtDefPoint(null, mp);
  }

  public void runMenuOnTable(FinalRecord params, ModalParent mp,
          Window parentWin, MenuWindow owner) {
	  MenuOnTableRunner runner = new MenuOnTableRunner(params, parentWin);
	  runner.runAtDefPoint(owner, mp);
  }

  public void changeMouseCursor(int type) {
    getFrame().getJavaFrame().setCursor(type);
  }

  public boolean isVisible() {
    return visible;
  }

  /**
   * While the platform file dialog is open, an info window shows the title as both its caption and
   * its message. show blocks until the modal dialog closes. A cancelled dialog gives null;
   * otherwise the directory and file are concatenated, so "/tmp/" and "a.txt" give "/tmp/a.txt".
   */
  public String requestFile(ModalParent mp, String title, String path, boolean loadMode) {
    ModalInfoWindow miw = app.showModalInfo(mp,title,title);
    FileDialog fd = new FileDialog(getFrame().getJavaFrame(),title,
                                   loadMode ? FileDialog.LOAD : FileDialog.SAVE);
    if (path != null) fd.setDirectory(path);
    fd.show();
    fd.dispose();
    app.hideModalInfo(miw);
    if (fd.getFile() == null) return null;
    return fd.getDirectory()+fd.getFile();
  }

   /**
    * Same as the overload above, but the file name is preselected and the info window shows the
    * fixed, untranslated text "Choose file".
    */
   public String requestFile(ModalParent mp, String title, String path, String fileName, boolean loadMode) {
    ModalInfoWindow miw = app.showModalInfo(mp,"Choose file","Choose file");
    FileDialog fd = new FileDialog(getFrame().getJavaFrame(),title,
                                   loadMode ? FileDialog.LOAD : FileDialog.SAVE);
    fd.setFile(fileName);
    if (path != null) fd.setDirectory(path);
    fd.show();
    fd.dispose();
    app.hideModalInfo(miw);
    if (fd.getFile() == null) return null;
    return fd.getDirectory()+fd.getFile();
  }

  public String requestFile(String title) {
    return requestFile( null, title, null, true);
  }

  //methoda do tanslacji innych plikow konfiguracyjnych
  //czyli np. baz, etc.
  public String translateConfig(String moduleName,String blockName,String elementName,String original) {
		Array arr = Array.createArray(blockName,elementName);
    if (currentLanguage != null) {
    	original = modules_manager.translateTree(currentLanguage, moduleName, arr, original);
    }

    return original;
  }

  //ten sam jak wyzszy tylko ze zawiera tu jeszcze element b (subelement)
  public String translateConfig(String moduleName,String blockName,String elementName,String subElementName ,String original) {
		Array arr = Array.createArray(blockName,elementName,subElementName);
    if (currentLanguage != null) {
    	original = modules_manager.translateTree(currentLanguage, moduleName, arr, original);
    }

    return original;
  }

  // zwraca tab., ktore zawiera dodatkowe atrybuty uzytkownia
  public String getUserAdditionalTab() {

    return getAppParams().getString("UserAdditionalTab");


  }

  public String getDefaultDateFormat() {
    String format = getAppParams().getString("DateEditFormat");
    // Falls back to "YYYY.MM.DD" when DateEditFormat is not configured.
    if (format == null) format = "YYYY.MM.DD";
    return format;
  }

  public String getDefaultStringCompFun() {
    return getAppParams().getString("StringCompFun","STRICOMP");
  }

	//Zwraca default'owy converter
	public String getDefaultConverterName() {
		return getAppParams().getString("Converter","CP1250");
	}

	/**
	 * Each name must be a fully qualified class name of a TriggerSet with a public no-argument
	 * constructor; the class is loaded, instantiated and registered in array order. A null array
	 * registers nothing.
	 */
	public void registerTriggerSets(FinalArray names) {
		if (names!=null) {
			for (int i=0;i<names.getSize();i++) {
				String triggerName = names.getString(i);
				Class triggerClass;
				TriggerSet trSet=null;
				triggerClass=null;
				try {
					triggerClass = Class.forName(triggerName);
				} catch (Exception e) {
					e.printStackTrace();
					Basic.error("Unknown trigger set "+triggerName+":"+e);
				}

				try {
					trSet = (TriggerSet)triggerClass.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
					Basic.error("Creation Error: "+triggerName+":"+e);
				}
				trSet.register();
			}
		}
 	}

  //uruchamia procesy zewnetrzne.
  public boolean runProcess(ModalParent mp,String[] cmd) {
    boolean result=true;
    Runtime rt = Runtime.getRuntime();
    try {
      rt.exec(cmd);
    } catch (IOException e) {
      result=false;
    }
    return result;
  }

  //to samo co wyzej, tym ze jest modalny:
  public boolean runModalProcess(ModalParent mp,String[] cmd) {
    boolean result=true;

    ModalInfoWindow mi = app.showModalInfo(mp,app.translate("QLINE","Aplikacja zewnętrzna"),app.translate("QLINE","Aplikacja uruchomiona."));

    Runtime rt = Runtime.getRuntime();
    Process pr;
    try {
      pr = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
      try {
	pr.waitFor();
      } catch (InterruptedException e) {
      }
    } catch (IOException e) {
      result=false;
    }
    app.hideModalInfo(mi);

    return result;
  }

  /**
   * The viewer comes from the OS-specific record when that record exists, even if it lacks
   * DefaultHtmlViewer; only without that record does the Application record decide.
   */
  public void runDefaultHtmlViewer(ModalParent mp,String document) {
	  String viewer = null;

	  FinalRecord frec = getOperatingSystemParams();

	  if (frec != null) {
		  viewer = frec.getString("DefaultHtmlViewer");
	  } else {
		  viewer = getAppParams().getString("DefaultHtmlViewer");
	  }

      // For http: and ftp: documents the viewer receives the address instead of an absolute path.
      if((viewer != null) && (document.indexOf("http:") == 0 || document.indexOf("ftp:") == 0)) {
          String[] commandLine = { viewer, document };
          runProcess(mp,commandLine);
      } else if(viewer != null) {
          File f = new File(document);
          String[] commandLine = { viewer, f.getAbsolutePath() };
          runProcess(mp,commandLine);
      } else {
	  HTMLFrame fr = new HTMLFrame(document);
	  fr.runCenter(mp,null);
      }
  }

  /**
   * Returns 0 when DefaultBaseNode is not set; otherwise BaseNodeManager maps the configured name
   * to a type.
   */
  public int getDefaultBaseNodeType() {
    String baseNodeName = getAppParams().getString("DefaultBaseNode");
    if (baseNodeName == null)  return 0;
    return BaseNodeManager.getBaseNodeType(baseNodeName);
  }

  public BaseNode getDefaultBaseNode() {
    return app.getBaseNodeManager().getBaseNode(getDefaultBaseNodeType());
  }

	public Crypt getCrypt() {
		return crypt;
	}


	// zwraca wersje programu, jezeli 0 -> nie przydzielono wersji
	public int getProgrammeVersion () {
		if (!LicenseWindow.licenseon)  return 2;
		ReadOnlyRecord r = getLicenseEngine().getParam("LICENSE");
		int i = r==null?0:r.getInt("VERSION_TYPE",0);
		return i;
	}

	//Metoda ta umozliwia sprawdzanie czy zainstalowana wersja programu jest wersja demonstracyjna
    public boolean isDemoVersion() {
        if (!LicenseWindow.licenseon)  return false;      
        ReadOnlyRecord r = getLicenseEngine().getParam("LICENSE");
        int i = r==null?1:r.getInt("DEMO",1);        
        if(i == 1) return true;
        else return false;
    }


	public ParamsEngineAbstract getLicenseEngine() {
		return licenseEngine;
	}

	//messagebox dotyczacy licencji
	public void licenseMessageBox (ModalParent mp, Window parent, String title) {
			MessageWindow mw = new MessageWindow(app.translate("QLINE","Uwaga"),
				app.translate("QLINE","Moduł :\" %s \" jest niedostępny w tej wersji programu",title),
				MessageWindow.STYLE_OK);
			mw.runCenter(mp,parent);
	}

    /**
     * Prefers the frame's current title, so a title set directly on the frame wins over the stored
     * field.
     */
    public String getTitle() { 
        if (frame == null) return title;
        return frame.getTitle(); 
    }
    
  /**
   * A null title is stored but leaves the frame's title unchanged.
   */
  public void setTitle(String title) { 
      this.title=title; 
      if(this.title!=null){
          frame.setTitle(title); 
      }
  }


  /**
   * Installs a fresh file-backed engine on version.lic, in the same way as the constructor.
   */
  public void setLicenseEngine() {
    licenseEngine=new ParamsEngineFile("version.lic");
  }

  public ADMTableArray getADMTableArray(ADMParentObject admParentObjectRight) {
  	return userADMRights.getADMTableArray(admParentObjectRight);
  }

  /**
   * Builds a temporary rights object for the given user and disposes it once the table has been
   * fetched, so the current user's rights stay untouched.
   */
  public ADMTableArray getADMTableArray(ADMParentObject admParentObjectRight,UserInfo user) {
  	UserADMRights userADM = new UserADMRights(user,isADMOn);
  	ADMTableArray admTable = userADM.getADMTableArray(admParentObjectRight);
  	userADM.dispose();
  	return admTable;
  }

  /**
   * Disposes the current rights before rebuilding them for the logged-in user with the current ADM
   * flag.
   */
  public void refreshUserADM() {
  	disposeADM();
  	userADMRights = new UserADMRights(getUser(),isADMOn);
  }

  /**
   * Leaves userADMRights null, so isSuperVisor returns false afterwards for everyone except the
   * login "Q".
   */
  public void disposeADM() {
  	if (userADMRights!=null) {
  		userADMRights.dispose();
  	}
  	userADMRights = null;
  }

  public boolean isADMOn() {
  	return isADMOn;
  }

  /**
   * The login "Q", in any letter case, is always a supervisor; any other user needs rights that
   * grant ADMIN supervision.
   */
  public boolean isSuperVisor() {
		if (getUserName().equalsIgnoreCase("Q")) return true;
  	if (userADMRights == null) return false ;
		return userADMRights.isSuperVisor("ADMIN");
	}

  public String getLocalPath() {
    return localPath;
  }
//metoda ktora operuje na szybkim szukaniu tableblock'a
	public TabDefinitionBlock getTabDefinitionBlock(String uniqueKey){
		return Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(uniqueKey);
	}

	/**
	 * Blocks until the bitmap is loaded, through the MediaTracker that exists only in visible
	 * mode.
	 */
	public Image getImage(String name) {
		Image im = new BitmapImage(name);
		waitForImage(im);
		return im;
	}

	/**
	 * The image is registered under id 0 and removed after the wait; any exception from waitForAll
	 * is swallowed, so an interrupted wait returns early.
	 */
	public void waitForImage(Image i) {
		mt.addImage(i.getJavaImage(),0);
		try {
			mt.waitForAll();
		} catch (Exception e) {}
		mt.removeImage(i.getJavaImage(),0);
	}

	//Pobiera image ze skalowaniem - moze nie byc ladny performance
	public Image getImage(String name, int w, int h, boolean scaleSmooth) {
		Image i = getImage(name);
		if (w<=0) w=1;
		if (h<=0) h=1;
		int hints=2;
		if (scaleSmooth) hints=4;
		Image s = i.getScaledInstance(w,h,hints);
		mt.addImage(s.getJavaImage(),0);
		try {
			mt.waitForAll();
		} catch (Exception e) {}
		mt.removeImage(s.getJavaImage(),0);
		return s;
	}

	//TIMERY - DO TESTOW WYDAJNOSCI:
	long starttime=0;
	long actualval=0;
	public void startTimer() {
		starttime = System.currentTimeMillis();
	}

	public void zeroTimer() {
		starttime = 0;
		actualval = 0;
	}

	public void stopTimer() {
		// A start time of 0 means startTimer was not called since the last reset; this is reported
		// through Basic.error before the interval is added.
		if (starttime==0) Basic.error("Timer not started!");
		actualval+=System.currentTimeMillis()-starttime;
	}

	public long getTimerVal() {
		return actualval;
	}

	long starttime2 = 0;
	long actualval2 = 0;
	public void startTimer2() {
		starttime2 = System.currentTimeMillis();
	}

	public void stopTimer2() {
		actualval2+=System.currentTimeMillis()-starttime2;
	}

  public long getTimerVal2() {
		return actualval2;
	}

  //do translacji
	public String translate(String modulename,String original) {
    if (currentLanguage != null) original = modules_manager.translate(currentLanguage, modulename, original);
    return original;
  }

  /**
   * Replaces the first "%s" with o1.toString(); text without a placeholder comes back unchanged.
   * For example, "Loading (%s)" with "base" gives "Loading (base)". The placeholder is searched
   * for in the translated text.
   */
  public String translate(String modulename,String original,Object o1) {
    if (currentLanguage != null) original = modules_manager.translate(currentLanguage, modulename, original);
    int pos=original.indexOf("%s");
    if (pos==-1) return original;
    return original.substring(0,pos)+o1.toString()+original.substring(pos+2);
  }

  /**
   * Fills the first and the last "%s". For example, "%s of %s" with 3 and 5 gives pos=0 and
   * lastpos=6, then "" + "3" + " of " + "5" + "", which is "3 of 5".
   */
  public String translate(String modulename, String original,Object o1,Object o2) {
    if (currentLanguage != null) original = modules_manager.translate(currentLanguage, modulename, original);
    int pos=original.indexOf("%s");
    int lastpos=original.lastIndexOf("%s");
    return original.substring(0,pos)+o1.toString()+original.substring(pos+2,lastpos)+
        o2.toString()+original.substring(lastpos+2);
  }

  /**
   * The language is static, so it changes translation for every instance.
   */
  public void setCurrentLanguage(String language) {
    currentLanguage = language;
  }

  public void writeTranslations() {
    modules_manager.writeTranslations(currentLanguage);
  }

  public ModulesManager getModulesManager() {
  	return modules_manager;
  }

	//Methoda zwraca stationIdentifier z konfiguracji stanowiska
	public String getStationIdentifier() {
		return getStationConfig().getString("POINT","FK");
	}

	/**
	 * Re-reads computer_config.txt under the local path on every call; when the file is missing,
	 * FinalRecord.ZERO is returned, so callers fall back to the defaults they pass in, such as
	 * "FK" for POINT.
	 */
	public FinalRecord getStationConfig() {
		File f = new File(app.getLocalPath()+"computer_config.txt");
		if (!f.exists()) {
			return FinalRecord.ZERO;
		}
		return (FinalRecord)Config.read(f.getAbsolutePath());
	}

    public String getClientType() {
        // The default is the same text as CLIENT_TYPE_CLASSIC.
        return getAppParams().getString("ClientType", "Classic");
    }

		//Metoda inicjalizuje obiekt klasy FontEngine
		public void initFontEngine () {
			if (fontEngine==null) {
				fontEngine = new FontEngine();
			}
		}
		//Metoda zwraca obiekt klasy FontEngine
		public FontEngine getFontEngine () {
			return fontEngine;
		}

  public String getCurrentLanguage() {
    return currentLanguage;
  }

  public String getSaveInnerBrowserConfig() {
    return getAppParams().getString("SaveInnerBrowserConfig","LAYOUT");
  }

	/**
	 * The new bar appears in the layout slot reserved by the constructor.
	 */
	public void setStatusBar (StatusBar st) {
		statusBar = st;
		statusBarCond.setChild(st);
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public void initToolbarManager(String toolbarName, String menuName) {
		toolbarManager = new ToolbarManager(toolbarName,menuName);
	}

	/**
	 * Returns null until initToolbarManager has been called.
	 */
	public ToolbarManager getToolbarManager() {
		return toolbarManager;
	}

  /**
   * Treats an empty File.addPath like null, so runQconComparison can restore the earlier value as
   * null.
   */
  private String getCurrentPath() {
    String p =File.addPath;
    if (p == null) return null;
    if(p.equals("")) return null;
    return p;
  }

  /**
   * File.addPath is static, so this redirects relative file access for the whole program; the line
   * printed afterwards logs where "." now resolves.
   */
  private void setCurrentPath(String path) {
    File.addPath = path;

  	System.out.println("Changed CWD to:"+new File(".").getAbsolutePath());
  }

  /**
   * Expects configuration to be loaded already, because the new bases are taken from the current
   * holder. It switches to old_path, reloads the main file, the modules and a fresh holder, and
   * captures the old bases. It then restores the path and reloads everything again, so the
   * application ends on the current configuration. Finally it writes the differences to
   * "data_versions.generated".
   */
  public void runQconComparison(String old_path) {

    ReadOnlyRecord newBases = getBases();

    String current_path = getCurrentPath();

    setCurrentPath(old_path);

    // Read directly, because readMainParams would keep the record that is already loaded.
    mainParamRecord = (FinalRecord)Config.read(CONFIG_FILENAME);

    loadModules();

    configHolder = new ConfigHolder();

    app.readParams();

    ReadOnlyRecord oldBases = getBases();

    setCurrentPath(current_path);

    // Clearing the record makes readMainParams read the file under the restored path.
    mainParamRecord = null;

    readMainParams();
    loadModules();
    configHolder = new ConfigHolder();
    app.readParams();

    DataVersionsWriter dver = new DataVersionsWriter(9999L);

    compareAllBases(dver,oldBases,newBases);

    dver.writeFile("data_versions.generated");
  }

  /**
   * Builds a record of base table blocks keyed by name, leaving out those that pass isBaseType(1).
   * It keeps the block objects themselves, so they remain usable after configHolder is replaced.
   */
  private FinalRecord getBases() {
    HashTable ht = app.getConfigHolder().getBaseTableHolder().getBaseTables();
  	FinalArray keys = ht.getKeys();
  	Record r = new Record();
  	for (int i=0;i<keys.getSize();i++) {
  		String key = keys.getString(i);
  		if (!app.getBaseTabDefBlock(key).isBaseType(1)) r.put(key,ht.get(key));
  	}
  	return r.makeFinal();
  }

  /**
   * A base found only in the new set gets just a comment, a base found only in the old set gets a
   * remove statement, and a base present in both is compared field by field.
   */
  private void compareAllBases(DataVersionsWriter dver, ReadOnlyRecord oldr, ReadOnlyRecord newr) {
  	FinalArray oldbases = oldr.getFields();
  	FinalArray newbases = newr.getFields();
    for (int i=0;i<newbases.getSize();i++) {
      String newbase = newbases.getString(i);
      System.out.println("Checking base!"+newbase);
      System.out.println(" base!");
  		if (oldr.get(newbase)==null) {
        System.out.println("Adding base!"+newbase);
        dver.addComment("Adding base "+newbase);
      }
    }

  	for (int i=0;i<oldbases.getSize();i++) {
  		String base = oldbases.getString(i);
  		if (newr.get(base) == null) {
        dver.addRemoveTable(base);
      } else {
  			BaseTabDefBlock oldb = (BaseTabDefBlock)oldr.get(base);
  			BaseTabDefBlock newb = (BaseTabDefBlock)newr.get(base);
        compareOneBase(dver, oldb, newb);
  		}
  	}
  }

  /**
   * The table id comes from the old block. Fields found only in the new block are added with their
   * new type, and fields found only in the old block are removed. For a shared field a type change
   * is recorded first, and a length change only when the types match; for example, the same type
   * with length 10 becoming 20 records a length of 20.
   */
  private void compareOneBase(DataVersionsWriter dver, BaseTabDefBlock oldb, BaseTabDefBlock newb) {
    String tableId = oldb.getTabDefinitionBlock().getBaseTableName();

    for (int i=0;i<newb.getFieldCount();i++) {
      String field = newb.getFieldId(i);
      int oldid = oldb.findField(field);
      if (oldid==-1) {
        dver.addAddField(tableId,field,newb.getFieldType(i));
      }
    }

  	for (int i=0;i<oldb.getFieldCount();i++) {
  		String field = oldb.getFieldId(i);
  		int newid = newb.findField(field);
  		if (newid==-1) {
          dver.addRemoveField(tableId,field);
  		} else {
  			if (oldb.getFieldType(i)!=newb.getFieldType(newid)) {
          dver.addTypeChange(tableId,field,newb.getFieldType(newid));
  			} else {
  				if (oldb.getFieldLen(i)!=newb.getFieldLen(newid)) {
            dver.addLenChange(tableId,field,newb.getFieldLen(newid));
          }
  			}
  		}
  	}
  }



}
