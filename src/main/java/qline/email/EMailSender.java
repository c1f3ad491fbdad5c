/*
 * Sends EMail objects over SMTP for one EMailAccount. The constructor writes the host and auth
 * flags into the system properties and builds a Session from them. send builds the MIME message,
 * connects with or without the account's login, and delivers it to all recipients. A failure makes
 * send return false and leaves a one-line reason in abortMsg, which getAbortMsg returns.
 */
package qline.email;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;

import qline.application.Application;
import qline.basics.StringUtil;

public class EMailSender {
    /**
     * Konto pocztowe
     */
    private EMailAccount account;
    /** 
     * Adres nadawcy
     */
    private InternetAddress senderAddress;
    /**
     * Przyczyna przerwania lub ew. bład wysyłania
     */
    private String abortMsg;
    
    private Session session;
 
    /** 
     * Konstruktor. Przygotowuje sesję SMTP dla podanego konta.
     * @param account Konto pocztowe
     */
    public EMailSender(EMailAccount account) {
        this.account = account;
        abortMsg = "";
        
        // Create some properties and get the default Session.
        Properties props = System.getProperties();
    	
        // System.getProperties() is the JVM-wide property set, so these SMTP settings are written
        // globally and are also seen by other code that builds a Session from it, such as
        // EMailWriter.
        props.setProperty("mail.smtp.host", account.getOutServer());
        
        if(account.hasAuthorisation())
        {
        	props.setProperty("mail.smtp.ehlo", "true");
        	props.setProperty("mail.smtp.auth", "true");
        	
        }
        else
        {
        	props.setProperty("mail.smtp.ehlo", "false");
        	props.setProperty("mail.smtp.auth", "false");
        }
        
        // A new Session is built from the properties as they stand now, so it reflects this
        // account's host and auth flags.
        session = Session.getInstance(props);
    }
    
    /** 
     * Wysyła mail podany w parametrze. W razie błędu zwraca false, a jego opis
     * jest dostępny przez getAbortMsg().
     * @param mail Wiadomość do wysłania
     */
    public boolean send(EMail mail) {
    	boolean ok = true;
       
    		try{
            Message message = mail.buildMessage(session);
            
            // Get a Transport object to send e-mail
            Transport tr = session.getTransport("smtp");
            
            try {
            // With authorisation the host, user and password are passed explicitly; otherwise
            // connect() relies on mail.smtp.host in the session properties.
            if(account.hasAuthorisation()) tr.connect(account.getOutServer(), account.getOutName(), account.getOutPassword());
            else tr.connect();
            tr.sendMessage(message, message.getAllRecipients());

            tr.close();
            } finally {
                // This close runs only if the transport is still connected, which covers connect
                // or sendMessage throwing, without closing twice after a normal send.
                if(tr.isConnected()) {
                    try { tr.close(); } catch (MessagingException closeEx) { closeEx.printStackTrace(); }
                }
            }
            }
            
            catch (UnsupportedEncodingException ex) {
            	ok = false;
                abortMsg = Application.app.translate("EMAIL", "Nieobsługiwany typ kodowania.");
                ex.printStackTrace();
            } 
            
            catch (AuthenticationFailedException ex) {
            	ok = false;
                abortMsg = Application.app.translate("EMAIL", "Nieprawidłowe uwierzytelnienie. Sprawdź ustawienie konta");
                ex.printStackTrace();
            } 
            
            catch (MessagingException ex) {
            	ok = false;
                abortMsg = ex.getLocalizedMessage();
                // This keeps only the text after the last exception prefix. For example, "Could
                // not connect: javax.mail.MessagingException: Unknown host" becomes
                // ".MessagingException: Unknown host" and then "Unknown host".
                int index = abortMsg.indexOf("javax.mail");
                if(index!=-1)
                {
                abortMsg = abortMsg.substring(index+"javax.mail".length());
                index = abortMsg.indexOf(": ");
                if(index!=-1) abortMsg = abortMsg.substring(index+2);
                }
                ex.printStackTrace();
                
            }
            
    	
    	
    	
    	// Line breaks and tabs are removed so the reason fits on one line.
    	StringUtil su = new StringUtil(abortMsg);
    	abortMsg = su.stringReplace("\n","");
    	su = new StringUtil(abortMsg);
    	abortMsg = su.stringReplace("\r","");
    	su = new StringUtil(abortMsg);
    	abortMsg = su.stringReplace("\t","");
    	
    	return ok;
    }    

    public String getAbortMsg() {
        return abortMsg;
    }
}
