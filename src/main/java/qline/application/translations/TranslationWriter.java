/*
 * Writes each translation entry as one line in the form the translation file loader reads back.
 */
package qline.application.translations;

import qline.basics.FinalArray;
import qline.config.Config;
import qline.io.Writer;

public class TranslationWriter implements TranslationEntryProcessor {
  private Writer wri; 
  
  public TranslationWriter(Writer wri) {
    this.wri=wri;
  }
  public void process(FinalArray adress, String key, String value) {
    for (int i = 0;
      i < adress.getSize(); i++) {
      if (i > 0)
        wri.writeString(".");
      wri.writeString(adress.getString(i));
    }
    // Top-level entries have no address, so the separating space is written only after a non-empty
    // one.
    if (adress.getSize() > 0)
      wri.writeString(" ");
    Config.writeObject(wri,key);
    wri.writeString("=");
    Config.writeObject(wri,value);
    wri.writeln();
  }
}
