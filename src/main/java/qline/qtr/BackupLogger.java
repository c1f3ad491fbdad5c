package qline.qtr;

import qline.application.Application;
import qline.basics.Date;
import qline.basics.Time;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.FileOutputStream;
import qline.io.InputStreamReader;
import qline.io.OutputStreamWriter;

/**
 * Objekt do tworzenia logow backupu.
 */
public class BackupLogger {

  private int count; // ilosc zapisanych / importowanych tabel

  private boolean activation; // czy ma byc tworzony log

  private OutputStreamWriter log; // plik do ktorego jest zapisywane

  private String logfilename; // nazwa obecnie zapisywanego logu

  private String logsfilename; // nazwa logu w ktorym zbierane sa wszystkie logi

  /**
   * Konstruktor
   *
   * @param logfilename
   *            nazwa obecnie zapisywanego logu
   * @param logsfilename
   *            nazwa logu w ktorym zbierane sa wszystkie logi
   * @param activation
   *            <b>prawda</b> jesli ma byc tworzony log (plik logiczny!)
   */
  public BackupLogger(String logfilename, String logsfilename,
    boolean activation) {

    // When activation is false nothing is set, so log stays null; every method checks activation
    // first and never touches it.
    if (activation) {
      this.logfilename = logfilename;
      this.logsfilename = logsfilename;
      this.activation = activation;
      File flog = new File(logfilename);
      // Parent directories are created first so that opening the log file does not fail on a
      // missing path.
      if (flog.hasParent()) {
        flog = flog.getParent();
        flog.mkdirs();
      }
      // The false flag truncates any earlier log with the same name; only the collective file
      // keeps history.
      log = new OutputStreamWriter(new FileOutputStream(logfilename, false));
    }
  }

  /**
   * Zamyka strumien jesli log jest wlaczony
   */
  public void close() {
    if (activation) {
      // The log must be closed before it is read back, so everything written to it is in the file
      // when it is copied.
      log.close();
      // Runs only when logging is on, so the collective file is never touched for a disabled
      // logger.
      addLogToLogsFile(); // dodanie tego logu do zbiorczego pliku logow
    }
  }

  /**
   * Zapisuje informacje o rozpoczeciu archiwizacji
   *
   * @param filename
   *            nazwa pliku docelowego
   * @param compress
   *            wskazuje czy dane sa kompresowane
   */
  public void writeBackupInv(String filename, boolean compress) {
    if (activation) {
      // Until someone logs in there is no user, and a translated placeholder name is used.
      String userName = Application.app.translate("QLINE", "Nieznany");
      if (Application.app.getUser() != null) // gdy już login jest wykonany
        userName = Application.app.getUser().getName();
      String compressText = Application.app.translate("QLINE", "TAK");
      if (!compress) compressText = Application.app.translate("QLINE", "NIE");
      log.writeString(new String(new StringBuilder(
        "***********************************************\r\n").append(
        "***********************************************\r\n").append(
        Application.app.translate("QLINE", "Historia przebiegu archiwizacji"))
          .append("\r\n").append(Application.app.translate("QLINE", "Dzień:"))
          .append(" ").append(Date.getCurrent().toString("YYYY-MM-DD")).append(
            "\r\n").append(Application.app
          .translate("QLINE", "Godzina:")).append(" ").append(
            Time.getCurrentDST().toString("hh-mm-ss")).append("\r\n").append(
            Application.app.translate("QLINE",
              "Użytkownik wykonujący archiwizację :")).append(" ").append(
            userName).append("\r\n").append("\r\n").append(Application.app
            .translate("QLINE", "Plik docelowy:")).append("\r\n").append(
            filename).append("\r\n").append(
            Application.app.translate("QLINE", "Kompresja:")).append(" ").append(
            compressText).append("\r\n").append("\r\n").toString()));
    }
  }

  /**
   * Zapisuje informacje na rozpoczeciu importu
   *
   * @param filename
   *            nazwa pliku zrodlowego
   */
  public void writeImportInv(String filename) {
    if (activation) {
      String userName = Application.app.translate("QLINE", "Nieznany");
      if (Application.app.getUser() != null) // gdy już login jest wykonany
        userName = Application.app.getUser().getName();
      log.writeString(new String(new StringBuilder(
        "***********************************************\r\n").append(
        "***********************************************\r\n").append(
        Application.app.translate("QLINE", "Historia przebiegu importu danych"))
          .append("\r\n").append(Application.app.translate("QLINE", "Dzień:"))
          .append(" ").append(Date.getCurrent().toString("YYYY-MM-DD")).append(
            "\r\n").append(Application.app
          .translate("QLINE", "Godzina:")).append(" ").append(
            Time.getCurrentDST().toString("hh-mm-ss")).append("\r\n").append(
            Application.app.translate("QLINE",
              "Użytkownik wykonujący import :")).append(" ").append(userName)
          .append("\r\n").append("\r\n").append(Application.app.translate(
            "QLINE", "Plik źródłowy:")).append("\r\n").append(filename).append(
            "\r\n").append("\r\n").toString()));
    }
  }

  /**
   * Zapisuje w logu informację o nazwie tabeli i rezultacie jej backupu
   *
   * @param name
   *            nazwa tabeli na ktorej zakonczono archiwizacje
   * @param canceled
   *            czy wystapila porazka
   */
  public void writeTabBackupSum(String name, boolean canceled) {
    if (activation) {
      log.writeString(Application.app.translate("QLINE",
        "Archiwizacja tabeli %s : ", name));
      if (canceled) {
        log
          .writeString(new StringBuilder(String.valueOf(Application.app.translate("QLINE",
            "PORA\u017bKA"))).append("\r\n").toString());
      } else {
        log.writeString(new StringBuilder(String.valueOf(Application.app.translate("QLINE",
          "SUKCES"))).append("\r\n").toString());
        // Only successful tables are counted; the total is printed by writeBackupSum.
        count++;
      }
    }
  }

  /**
   * Zapisuje w logu informację o nazwie tabeli i rezultacie jej importu
   *
   * @param name
   *            nazwa tabeli na ktorej zakonczono import
   * @param canceled
   *            czy wystapila porazka
   * @param reccount
   *            ilosc zaimportowanych rekordow
   */
  public void writeTabImportSum(String name, boolean canceled, long reccount) {
    if (activation) {
      log.writeString(Application.app.translate("QLINE", "Import tabeli %s : ",
        name));
      if (canceled) {
        log.writeString(Application.app.translate("QLINE", "PORA\u017bKA"));
      } else {
        log.writeString(Application.app.translate("QLINE", "SUKCES"));
        // The same counter serves imports; a logger used for both would add them together.
        count++;
      }
      // The record count is written on failure as well as on success.
      log
        .writeln(new StringBuilder(
          "      (")
          .append(Application.app.translate("QLINE", "ilo\u015b\u0107 rekordów:"))
          .append(reccount).append(")").toString());
    }
  }

  /**
   * Zapisuje sumy backupu
   */
  public void writeBackupSum(boolean failure) {
    if (activation) {
      if (failure) {
        log.writeString(new StringBuilder("\r\n").append(
          Application.app.translate("QLINE", "UWAGA !!!")).toString());
        log.writeString(new StringBuilder("\r\n").append(
          Application.app.translate("QLINE",
            "Podczas archiwizacji nast\u0105pi\u0142y b\u0142\u0119dy")).toString());
        log.writeString(new StringBuilder("\r\n").append(
          Application.app.translate("QLINE",
            "Zaleca si\u0119 powt\u00f3rzenie procesu\r\n")).toString());
      } else {
        log.writeString(new StringBuilder("\r\n").append(
          Application.app.translate("QLINE",
            "Archiwizacja przebieg\u0142a pomy\u015blnie.")).toString());
        // For backup the table count appears only on success; the import summary prints it in both
        // cases.
        log.writeString(new StringBuilder("\r\n").append(
          Application.app.translate("QLINE",
            "Liczba zarchiwizowanych tabel: ")).append(count).append("\r\n")
          .toString());
      }
    }
  }

  /**
   * Zapisuje sumy import
   */
  public void writeImportSum(boolean failure) {
    if (activation) {
      if (failure) {
        log.writeString(new StringBuilder("\r\n").append(
          Application.app.translate("QLINE", "UWAGA !!!")).toString());
        log.writeString(new StringBuilder("\r\n").append(
          Application.app.translate("QLINE",
            "Podczas importu wyst\u0105pi\u0142y b\u0142\u0119dy")).toString());
        log.writeString(new StringBuilder("\r\n").append(
          Application.app.translate("QLINE",
            "Liczba poprawnie importowanych tabel: ")).append(count).toString());
        log.writeString(new StringBuilder("\r\n").append(
          Application.app.translate("QLINE",
            "Zaleca si\u0119 powt\u00f3rzenie procesu")).append("\r\n")
          .toString());
      } else {
        log.writeString(new StringBuilder("\r\n").append(
          Application.app.translate("QLINE",
            "Import przebieg\u0142 pomy\u015blnie.")).toString());
        log
          .writeString(new StringBuilder("\r\n").append(
            Application.app
              .translate("QLINE", "Liczba importowanych tabel: ")).append(count)
            .append("\r\n").toString());
      }
    }
  }

  /**
   * Zapisuje ogolne informacje do loga
   */
  public void writeInfo(String text) {
    if (activation) {
      // The text is used as a translation key, so callers pass the untranslated form.
      log.writeln(Application.app.translate("QLINE", text));
    }
  }

  /**
   * Zapisuje do loga informację o przerwaniu backupu z powodu bledu programu
   */
  public void writeErrorBreak() {
    if (activation) {
      log.writeString(new StringBuilder("\r\n").append(Application.app
        .translate("QLINE",
          "Backup przerwany z powodu b\u0142\u0119du programu")).toString());
    }
  }

  /**
   * Dopisuje biezacy log do zbiorczego pliku logow
   */
  private void addLogToLogsFile() {
    File fdst = new File(logsfilename);
    if (fdst.hasParent()) {
      fdst = fdst.getParent();
      fdst.mkdirs();
    }
    InputStreamReader src = new InputStreamReader(new BufferedInputStream(
      new FileInputStream(logfilename)));
    OutputStreamWriter dst = new OutputStreamWriter(
      new BufferedOutputStream(new FileOutputStream(logsfilename, true)));
    // An empty line separates this log from the one appended before it.
    dst.writeln();
    // kopiowanie linia po linii: pierwszy znak linii + reszta linii
    for (int controler = src.read(); controler != -1; controler = src.read())
      dst.writeln(new StringBuilder(String.valueOf((char) controler)).append(
        src.readLine()).toString());
    src.dispose();
    dst.close();
  }

}
