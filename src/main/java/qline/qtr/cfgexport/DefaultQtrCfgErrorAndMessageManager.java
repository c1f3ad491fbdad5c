/*
 * Writes export progress to a plain log file and deletes any older file of that name when it is
 * constructed. Each line gets a prefix marking it as a message, an error, a warning or an internal
 * marker, and errors and warnings are also counted. startExport resets the counters and records
 * the start time. stopExport must come after it, because it subtracts that time. isErrorFree
 * therefore covers only errors since the last startExport. Subsections are accepted but not
 * logged.
 */
package qline.qtr.cfgexport;

import qline.application.Application;
import qline.basics.Date;
import qline.basics.Time;
import qline.io.File;
import qline.tools.BasicLog;

public class DefaultQtrCfgErrorAndMessageManager implements QtrCfgErrorAndMessageManager
{
  /**
   * All four prefixes are seven characters long, so the message text starts in the same column on
   * every line.
   */
  private static String MSG_PREF=".....: ";
  private static String ERR_PREF="BŁĄD : ";
  private static String WARN_PREF="UWAGA: ";
  private static String INT_PREF="---->: ";
  private Time startTime;
  private BasicLog log;
  private int warningCount=0;
  private int errorCount=0;
  private String exportName;
  private String section;

  public DefaultQtrCfgErrorAndMessageManager(String filename)
  {
    File file = new File(filename);
    file.delete();
    log = new BasicLog(filename);
  }

  public void logError(String message)
  {
    errorCount++;
    log.printlnSimple(ERR_PREF+message);
  }

  public void logWarning(String message)
  {
    warningCount++;
    log.printlnSimple(WARN_PREF+message);
  }

  public void logMessage(String message)
  {
    log.printlnSimple(MSG_PREF+message);
  }


  public void startSection(String section)
  {
    this.section = section;
    log.printlnSimple(INT_PREF+"Początek sekcji "+section);
  }

  public void stopSection()
  {
    // Only the name from the most recent startSection is kept, so nested sections would report the
    // inner name twice.
    log.printlnSimple(INT_PREF+"Koniec sekcji "+this.section);
  }

  public void startSubSection(String section)
  {
  }

  public void stopSubSection()
  {
  }

  public void startExport(String exportName,String filename)
  {
    this.exportName = exportName;
    errorCount=0;
    warningCount=0;
    startTime = Time.getCurrent();
    log.printlnSimple("");
    log.printlnSimple(INT_PREF + "EXPORT START:"+exportName+" Użytkownik:"+Application.app.getUserName());
    log.printlnSimple(INT_PREF + "Data:"+Date.getCurrent()+" Czas rozpoczęcia "+startTime);
  }

  public void stopExport()
  {
    Time stopTime = Time.getCurrent();
    // The duration is the difference between the two times' long values, wrapped as a Time. It is
    // printed as hh:mm:ss.iii only in the success line.
    Time durTime = new Time(stopTime.toLong()-startTime.toLong());
    if (errorCount > 0)
    {
      log.printlnSimple(INT_PREF+"Eksport"+this.exportName+" zakończony zakończony z błędami!");
      log.printlnSimple(INT_PREF+"Błędów:"+errorCount);
    } else
    {
      log.printlnSimple(INT_PREF+"EXPORT:"+this.exportName+" zakończony pomyślnie - czas trwania:"+durTime.toString("hh:mm:ss.iii"));
    }
    // The warning count is added after either outcome line, but only when there was a warning.
    if (warningCount>0)
      log.printlnSimple(INT_PREF+"Ostrzeżeń:"+warningCount);
  }

  public void logFileName(String name)
  {
    log.printlnSimple("\n");
    log.printlnSimple("---->: EXPORT: Dane zostały zapisane w pliku: "+name);
  }


  public boolean isErrorFree()
  {
    if (errorCount==0)
      return true;
    else
      return false;
  }
}
