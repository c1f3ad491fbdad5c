/*
 * Lazily creates one shared factory that turns a report code into a report calculator. Only the
 * code "VAT-7" is recognised; any other code gives null.
 */
package kpir.gener;

public class ReportFactory {
  private static final String VAT7 = "VAT-7";
  private static ReportFactory instance;

  public static ReportFactory create() {
    if (instance == null) {
      instance = new ReportFactory();
    }
    return instance;
  }

  ReportInstance getRaportInstance(String code) {
    if (code.equals(VAT7)) {
      return new ReportVat7Instance();
    }
    return null;
  }
}
