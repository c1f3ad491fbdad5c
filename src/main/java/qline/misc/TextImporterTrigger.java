/*
 * Hooks the text import into the trigger system and runs the whole import flow from a browser menu
 * action. It registers under one action identifier as both a menu action and a column action; the
 * column action takes no parameters. runMenuAction opens the import dialog for the browser's table
 * source, checks the chosen file, asks for confirmation and copies the placed columns into a
 * TextImporter. It then runs the import and reports any exception in a message box. Every path
 * returns RESULT_FALSE.
 */
package qline.misc;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.Tokenizer;
import qline.io.File;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;

/**
 * Trigger realizuje akcje zwiazane z wywolaniem importu danych, jest rozpoczeciem calej procedury
 * wywolywanej z menu.
 * <p>
 * Implementuje ColumnActionTriggerPlugin
 */
public class TextImporterTrigger implements RunMenuActionTriggerPlugin,ColumnActionTriggerPlugin,
		TriggerSet
{
	/**
	 * Handles kept so unRegister can remove both registrations made by register.
	 */
	private TriggerPluginHandle actHand;
	private TriggerPluginHandle parHand;

	/** Identyfikator akcji wywolania okna dialogowego importera */
	public static final String TEXT_IMPORT_MENU_ACTION="TEXT_IMPORTER";
	
	/**
	 * Zapewnij gotowosc do akcji
	 */
	public void register()
	{
		actHand=TriggerManager.register(new RunMenuActionTriggerSelector(TEXT_IMPORT_MENU_ACTION),this,false);
		parHand=TriggerManager.register(new ColumnActionTriggerSelector(TEXT_IMPORT_MENU_ACTION),this,false);
	}

	/**
	 * Pozbadz sie plugina
	 */
	public void unRegister()
	{
		TriggerManager.unregister(actHand);
		TriggerManager.unregister(parHand);
	}
	
	/**
	 * Odbierz parametry
	 */
	public ColumnActionTriggerResult readActionParams(String actionident,Tokenizer tokenizer)
	{	
		// Bez parametrów
		return new ColumnActionTriggerResult(null);
	}

	/**
	 * Pokaz okno importu i przeprowadz import danych
	 */
	public RunMenuActionTriggerResult runMenuAction(String actionId,Object params,ModalParent mp,
			Window parentWindow,MenuAction menuaction)
	{
		// The dialog needs the browser's table source, so any other parent window is rejected with
		// a message.
		if(!(parentWindow instanceof BrowserWindow))
		{
			Application.app.messageBox(mp,
					Application.app.translate("QLINE","Błąd wywołania importu"),
					Application.app.translate("QLINE",
					"Importer musi być wywoływany z podanym oknem spisu (browsera)"),
					MessageWindow.STYLE_OK);
			return RunMenuActionTriggerResult.RESULT_FALSE;
		}
		
		BrowserWindow bw=(BrowserWindow)parentWindow;
		TextImportWindow tiw=
				new TextImportWindow(bw.getTableSource());
		tiw.runCenter(mp,bw);
		
		// Stops when the user cancelled or the window reports itself disabled after the modal run.
		if(tiw.getResult()==TextImportWindow.RESULT_CANCEL||!tiw.isEnabled())
		{
			return RunMenuActionTriggerResult.RESULT_FALSE;
		}

		// The dialog can be confirmed with a name that is not a regular file, so the path is
		// checked again here.
		File f=new File(tiw.getFilename());
		if(!f.exists()||!f.isFile())
		{
			Application.app.messageBox(mp,
					Application.app.translate("QLINE","Błąd!"),
					Application.app.translate("QLINE","Ścieżka: \"%s\" jest nieprawidłowa",f.getAbsolutePath()),
					MessageWindow.STYLE_OK);
			return RunMenuActionTriggerResult.RESULT_FALSE;
		}

		int r=Application.app.messageBox(
				mp,
				Application.app.translate("QLINE","Import danych z pliku tekstowego"),
				Application.app.translate("QLINE","Za chwilę zostanie rozpoczęty import danych. ")+
				Application.app.translate("QLINE","Wszystkie dodane rekordy będą zaznaczone."),
				MessageWindow.STYLE_OK_CANCEL);
		
		if(r==MessageWindow.CANCEL)
		{
			return RunMenuActionTriggerResult.RESULT_FALSE;
		}

		// uruchom importer i wyswietl komunikat o sukcesie/niepowodzeniu
		TextImporter ti=new TextImporter(tiw.getFilename(),bw.getBaseTableName());
		Array fieldsArray=tiw.getFieldsArray();

		for(int i=0; i<fieldsArray.getSize(); i++)
		{
			ReadOnlyRecord field=fieldsArray.getRecord(i);
			// Only columns placed in the dialog (offset not reading as -1) are passed on, in field
			// order, with their offset, length and field ID.
			if(field.getInt(TextImportWindow.FIELD_OFFSET,-1)!=-1)
			{
				ti.addImportField(field.getInt(TextImportWindow.FIELD_OFFSET),
						field.getInt(TextImportWindow.FIELD_LENGTH),
						field.getString(TextImportWindow.FIELD_ID));
			}
		}
		
		try
		{
			// doImport itself reports success, so only failures need handling here; the exception
			// text is appended to the message.
			ti.doImport(mp,tiw);
		}
		catch(Exception e){
			Application.app.messageBox(
					mp,
					Application.app.translate("QLINE","Uwaga"),
					Application.app.translate("QLINE","Import zakończył się z błędem: ")+e.toString(),
					MessageWindow.STYLE_OK);
		}
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}
}
