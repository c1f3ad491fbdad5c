/*
 * Assembles an outgoing MIME message from values stored by the setters: sender, receiver, subject,
 * body text, content type and an optional list of attachment paths. The setters only store values,
 * so buildMessage must run after them. It then turns the stored values into a multipart/mixed
 * message: the body text comes first and each file follows as its own part. The same instance can
 * be refilled and rebuilt for each receiver, since buildMessage reads the fields afresh every
 * time.
 */
package qline.email;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import qline.basics.ReadOnlyArray;
import qline.io.File;
import qline.io.InputStream;

public class EMail
{
   public static final String DEFAULT_CONTENT_TYPE = "text/plain";
   
   /**
    * ISO-8859-2 (Latin-2) is used both to encode the subject and as the charset parameter of the
    * body part.
    */
   private static final String charset = "ISO-8859-2";
   private InternetAddress senderAddress;
   private String mailReceiver, mailSubject, mailMessage;
   private String contenttype; 
   private ReadOnlyArray files = null;
   
   public void setSender(InternetAddress senderAddress)
   {
     this.senderAddress = senderAddress;
   }
   
   /**
    * The sent date is taken at build time. new InternetAddress(mailReceiver) parses the stored
    * receiver and throws an AddressException, a kind of MessagingException, when it is not a valid
    * address.
    */
   public javax.mail.Message buildMessage(Session session) throws UnsupportedEncodingException, MessagingException
   {
     MimeMessage message = new MimeMessage(session);
     message.setFrom(senderAddress);
     message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(mailReceiver));
     message.setSentDate(new Date());
     message.setSubject(mailSubject,charset);
     String[] languages = {"pl"};
     message.setContentLanguage(languages);
     
     MimeMultipart multiPart = new MimeMultipart("mixed");
     
     //CREATE THE TEXT-MESSAGE PART OF THE EMAIL
     MimeBodyPart messagePart = new MimeBodyPart();        
     messagePart.setContentLanguage(languages);
     // The charset is appended to the stored type, so the default gives
     // "text/plain;charset=ISO-8859-2".
     messagePart.setContent(mailMessage, contenttype+";charset="+charset);
     messagePart.addHeader("Content-Transfer-Encoding","base64");
     multiPart.addBodyPart(messagePart);
     
     //ATTACH THE FILES TO THE MESSAGE
     if(files != null)
     {
        for(int i= 0; i < files.getSize(); i++)
        {
          File file = new qline.io.File(files.getString(i));
          MimeBodyPart filePart = new MimeBodyPart();
          // Each path is read through a FileDataSource, and the part is named after the file's own
          // name.
          DataSource source = new javax.activation.FileDataSource(file.getJavaFile());
          filePart.setDataHandler(new javax.activation.DataHandler(source));
          filePart.setFileName(file.getName());
          filePart.addHeader("Content-Transfer-Encoding","base64");
          multiPart.addBodyPart(filePart);
         }
     }
     message.setContent(multiPart);
     return message;
   }
   
   public void setContents(String subj, InputStream in, String extensionFile)
   {
     setContents(subj, "", null, in, extensionFile, DEFAULT_CONTENT_TYPE);
   }
   
   public void setContents(String subj, InputStream in, String extensionFile, String contenttype)
   {
     setContents(subj, "", null, in, extensionFile,contenttype);
   }
   
   public void setContents(String subj, String mailMessage, Object obj, InputStream in, 
                                                            String extensionFile, String contenttype)
   {
     mailSubject = subj;
     this.mailMessage = mailMessage;
     this.contenttype = contenttype; 
   }
   
   public void setAttachFiles(ReadOnlyArray files)
   {
     // An empty array is stored as null, so buildMessage then adds no attachment parts.
     this.files = (files != null) && (files.getSize() != 0)? files: null;
   }   
   
   public void setReceiver(String receiver)
   {
     mailReceiver = receiver;
   }

}
