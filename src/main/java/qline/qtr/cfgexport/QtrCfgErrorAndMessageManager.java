/*
 * Receives export logging: errors, warnings and messages, section and subsection bounds, and
 * export start and stop. isErrorFree lets the exporter decide whether to commit and finish the
 * output.
 */
package qline.qtr.cfgexport;

public interface QtrCfgErrorAndMessageManager
{
  public void logError(String msg);

  public void logWarning(String msg);

  public void logMessage(String msg);

  public void startSection(String section);

  public void stopSection();

  public void startSubSection(String section);

  public void stopSubSection();

  public void startExport(String exportName, String filename);

  public void stopExport();

  public boolean isErrorFree();

  public void logFileName(String filename);
}
