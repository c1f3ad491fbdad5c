/*
 * Saves an EMail as a MIME file instead of sending it: write builds the message on a Session made
 * from the system properties and streams it into the target file.
 */
package qline.email;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;

import qline.io.File;

/**
 * zapis maila (EMail) do pliku w postaci wiadomosci MIME
 *
 */
public class EMailWriter {

	private Session session;

	public EMailWriter() {
		// Create some properties and get the default Session.
		Properties props = System.getProperties();    	
		session = Session.getInstance(props);
	}

	public void write(EMail mail, File file)
	{
		// Encoding, messaging and I/O errors are all printed and swallowed, so write returns
		// normally in every case.
		try{
			Message message = mail.buildMessage(session);				
			FileOutputStream out = new FileOutputStream(file.getJavaFile());
			// The finally closes the file even when writeTo throws.
			try {
				message.writeTo(out);
			} finally {
				out.close();
			}
		}

		catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} 
		catch (MessagingException ex) {
			ex.printStackTrace();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
