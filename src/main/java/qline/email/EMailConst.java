/*
 * Holds the keys, field names and file paths shared by the mail classes. Its static helpers map a
 * file name to a content type, a base64 choice or an extension by looking at the text after the
 * first dot. It also builds the record-edit window for a tab, opens the message window over a
 * modal parent, and creates an EmailParams implementation from a class name.
 */
package qline.email;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;

public class EMailConst
{
  static final String AFTER_SEND_MAIL = "TriggerAfterSendMail";
  public static final String MAIL_CONF_FILE = "email.txt";
  public static final String CONF_DESCRIPTION = "description";
  static final String CONF_EXTENSION = "extentions";
  static final String CONF_LAST_MAIL_SETTING = "TabSettings";
  public static final String CONF_SERVER_FIELD = "SERVER_OUT";
  static final String CONF_USER_FIELD = "FULLADDR";
  static final String CONF_DESCRIPTION_FIELD = "Sender_desc";
  public static final String MAIL_SEND_TAB = "MAILSENDER_EDIT";
  static final String MAIL_SEND_PROPERTIES_TAB = "MAILSENDER_PROPERTIES_EDIT";
  
  public static final String EMAIL_FIELD = "EMAIL";
  public static final String FILE_FIELD = "FILE";
  public static final String PREVIEW_FIELD = "PREVIEW";
  public static final String ATTACHMENT_FIELD = "ATTACHMENT";
  public static final String SUBJECT_FIELD = "SUBJECT";
  public static final String MESSAGE_FIELD = "MESSAGE";
  public static final String TABLE_FIELD = "TABLE";
  public static final String TEMPLATE_NAME_FIELD = "NAME";
  public static final String TEMPLATE_FIELD = "TEMPLATES";
  
  
  static final String PROPERTIES_BUTTON_FIELD = "PROPERTIES_BUTTON";
  static final String ACCOUNTS_BUTTON_FIELD = "ACCOUNTS_BUTTON";
  static final String SEND_BUTTON_FIELD = "SEND_BUTTON";
  static final String CANCEL_BUTTON_FIELD = "CANCEL_BUTTON";
  static final String ADD_BUTTON_FIELD = "ADD_BUTTON";
  static final String CLR_BUTTON_FIELD = "CLR_BUTTON";

  static final String SELECT_BUTTON_FIELD = "SELECT_BUTTON";
  
  
  static final String ADRESAT_MAIL_FIELD =  "ADRESAT_MAIL";
  static final String MESSAGE_MAIL_FIELD =  "MESSAGE_MAIL";
        
  /**
   * This is translated when the class is first loaded, so Application.app must already be set
   * before any member of EMailConst is used.
   */
  static final String VERSION_TEMPLATES_HELP = Application.app.translate("EMAIL", "Modu\u0142 dost\u0119pny od wersji Standard");


  static final String EMAIL_LOGFILE = "logs/last_mailing.log";
  
  
  public static RecordEditWindow getRecordEditWindow(String tabName)
  {
	  TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tabName);
	  
	  RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
	  
	  return new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
  }  
  
  public static String getContentType(String filename)
  {
    // Content types come from the "extentions" sub-record of the EMail parameters. The extension
    // starts after the first dot, so "page.htm" maps to the html entry, while "a.b.txt" gives
    // "b.txt" and falls through to octet.
    ReadOnlyRecord r = Application.app.getParamRecord("EMail").getRecord(CONF_EXTENSION);
    
    if(filename.indexOf('.')!=-1)
    {
      int index = filename.indexOf('.');
      String ext = filename.substring(index+1, filename.length());

      if(ext.equals("txt"))
      {
        return r.getString("txt");
      }
      else
      {
        if(ext.equals("html")||ext.equals("htm"))
          return r.getString("html");
        else
          if(ext.equals("doc"))
            return r.getString("word");
          else
            return r.getString("octet");
      }
    }
    else
      return r.getString("octet");
  }

  public static boolean isBase64(String filename)
  {
    if(filename.indexOf('.')!=-1)
    {
      // Only txt, html and htm after the first dot return false. "notes.txt" gives false, and a
      // name with no dot gives true.
      String ext = filename.substring(filename.indexOf('.')+1, filename.length());

      if(ext.equals("txt")||ext.equals("html")||ext.equals("htm"))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * "archive.tar.gz" gives "tar.gz", and a name without a dot gives an empty string.
   */
  public static String getExtension(String filename)
  {
    if(filename.indexOf('.')!=-1)
      return filename.substring(filename.indexOf('.')+1, filename.length());
    else
      return "";
  }
  
  public static void messageWindow(Window parent, EMailMessager messager)
  {
    MailMessageWindow mw = new MailMessageWindow(messager);
    mw.runCenter(Window.getModalParentFromWindow(parent),parent);
  }
  
  /**
   * A null name returns null. If loading the class fails, cl stays null, the newInstance step then
   * fails inside its own catch, and both errors are printed before null is returned. A class that
   * is not an EmailParams fails the cast and ends the same way.
   */
  public static EmailParams createEmailParams(String className)
  {
	if(className==null)
		return null;
	
	EmailParams emailParams = null;
	
	Class cl=null;
		
	try
	{
		cl = Class.forName(className);
	}
	
	catch(Exception e)
	{
		System.out.println(("Nie rozpoznany typ klasy")+className+":"+e);
	}
	
	try
	{
		emailParams = (EmailParams)cl.newInstance();	
	}

	catch(Exception e)
	{
		System.out.println("Creation Error: "+className+":"+e);
	}

	return emailParams;
  }
 
}
