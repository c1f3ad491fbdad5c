/*
 * Holds the current receiver, the last status message and the sent, failed and total counters that
 * EMailManager updates during a mailing.
 */
package qline.email;

public class EMailMessager
{
  public String mess;
  public String lastMail;
  public long sendCorectly, sendBadly, allToSend;
  public EMailMessager()
  {
    mess = new String();
    lastMail = new String();
    sendCorectly = 0;
    sendBadly = 0;
    allToSend = 0;
  }
  public void incCorect()
  {
    sendCorectly++;
  }
  public void incBad()
  {
    sendBadly++;
  }
}
