import java.io.PrintStream;

import kpir.autfuns.HintPeriodNameAutFun;
import kpir.autfuns.IsValidNipAutFunFunction;

import qline.application.Application;
import qline.application.translations.ChooseLanguageWindow;
import qline.backup.BackupWindow;
import qline.basics.FinalArray;
import qline.basics.Record;
import qline.browser.properties.BrowserPropertiesManager;
import qline.misc.Messager;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.statusbar.StatusBar;
import qline.recordedit.AutFunManager;

public class Start
{
	Application app;

	public Start(String localPath)
	{
		this(localPath, null);
	}
	/**
	 * qrunout gets a single 's' once the Application is built; pass null to skip this.
	 */
	public Start(String localPath, PrintStream qrunout)
	{
		app = new Application(localPath);
		if (qrunout != null)
		{
			qrunout.print('s');
		}
		// A language is chosen only when a Languages list is configured; without a stored
		// CurrentLanguage the user picks one in a window.
		FinalArray languages = Application.app.getAppParams().getFinalArray("Languages");
		if (languages != null)
		{
			String currentLanguage = Application.app.getAppParams().getString("CurrentLanguage");
			if (currentLanguage != null)
			{
				Application.app.setCurrentLanguage(currentLanguage);
			}
			else
			{
				Window w = new ChooseLanguageWindow();
				w.runCenter(null, null);
			}			
		}

		// Params are read before base nodes and automatic functions are registered, and the params
		// engine starts only after both.
		app.readParams();

		registerBaseNode();
		registerAutFuns();

		app.initParamsEngine();

	    Application.app.login();

		// after login: the first local parameter makes the node of the user who logged in
		BrowserPropertiesManager.initProperties();

	    // the toolbar (MENU Toolbar, buttons picked from the MainMenu tree) and the status bar
	    app.initToolbarManager("Toolbar", "MainMenu");
	    app.getToolbarManager().showToolbar();
	    StatusBar statusBar = new StatusBar("STATUS_BAR");
	    statusBar.setRecord(Record.createOneElementRecord("USER", app.getUserName()));
	    app.setStatusBar(statusBar);
	    // the blob manager and client when qline.txt holds their records (Host, Port)
	    if (app.getParam("BlobManager") != null) app.initBlobManager();
	    if (app.getParam("BlobClient") != null) app.initBlobClient();

	    Messager mess = new Messager(null,"",null, true);
	    // After each exit from the main menu the user may run a backup; the loop repeats until
	    // exit is confirmed.
	    do {
	      app.runMenu("MainMenu", null, null);
	      if(Application.app.messageBox(null,
	    		  								"Backup",
	    		  								"Proces archiwizacji danych",
	    		  								MessageWindow.STYLE_OK_CANCEL) == MessageWindow.OK)
	      {
	      	BackupWindow window = new BackupWindow();
	      	window.runCenter(null,null);
	      }
	    } while(!mess.ask("Czy koniec pracy z programem", true));
	    app.dispose();
	}

	private void registerAutFuns()
	{
		AutFunManager.registerFunction(new HintPeriodNameAutFun());
		AutFunManager.registerFunction(new IsValidNipAutFunFunction());
	}

	private void registerBaseNode()
	{
		app.getBaseNodeManager().initBaseNode(Application.app.getDefaultBaseNodeType());
		// base node of type 1 is initialized as well
		app.getBaseNodeManager().initBaseNode(1);
		// trigger sets that open tables (Q-DDS agents) can register only now
		app.registerTriggerSets(app.getAppParams().getFinalArray("BaseTriggerSets"));
	}
}
