/*
 * Reports messages either with modal boxes or by throwing, depending on the messageOrThrow flag
 * set at construction. In box mode, message and infoMessage show an OK box and ask shows a Yes/No
 * box. In throw mode, message goes through runThrow, which builds an exception of the stored
 * error's class carrying title:message, while infoMessage does nothing and ask returns its default
 * answer.
 */
package qline.misc;

import java.lang.reflect.Constructor;

import qline.application.Application;
import qline.qwindows.MessageWindow;
import qline.scm.ModalParent;

public class Messager 
{
private boolean messageOrThrow;
private ModalParent mp;
private String title;
/**
 * Only the class of this Throwable is used, and that class needs a public constructor taking one
 * String.
 */
private Throwable error;

	public Messager(ModalParent mp, String messageTitle, Throwable error, boolean messageOrThrow)
    {
        this.messageOrThrow = messageOrThrow;
        this.mp = mp;
		this.title = messageTitle;
        this.error = error;
	}

    public void runThrow(String mess)
    {
        Class[] paramTypes = {new String().getClass()};   
        RuntimeException re = null;
        try
        {
            Constructor constructor =
                error.getClass().getConstructor(paramTypes);
            // For example, title Import and message bad row give the text Import:bad row.
            re =  (RuntimeException)
                    (constructor.newInstance(new String[]{title+":"+mess}));
        }
        catch (Throwable e)
        {
            // Any reflective failure, or a class that is not a RuntimeException, ends up here and
            // is replaced by an Error with a fixed text.
            throw new Error("Błąd w obsłudze błędu");
        }  
        throw re;
    } 
      
    public void infoMessage(String mess)
    {
        // In throw mode this message is dropped silently instead of being thrown.
        if(messageOrThrow)
        {
            Application.app.messageBox(mp,
                                       title,
                                       mess,
                                       MessageWindow.STYLE_OK);
        }
    }        
  
	public void message(String mess)
	{
        if(messageOrThrow)
        {
            Application.app.messageBox(mp,
                                       title,
                                       mess,
                                       MessageWindow.STYLE_OK);
        }
        else
        {
            runThrow(mess);
        }
    } 
	
	public boolean ask(String mess, boolean defaultAnswer)
	{
		boolean ret = defaultAnswer;
		// In throw mode nobody is asked and the default answer is returned; otherwise only the
		// reply MessageWindow.YES counts as yes.
		if(messageOrThrow)
		{
			ret = Application.app.messageBox(mp,
                                          title,
                                          mess,
                                          MessageWindow.STYLE_YES_NO) ==
                                          MessageWindow.YES;
		}
		return ret;
	}
}
