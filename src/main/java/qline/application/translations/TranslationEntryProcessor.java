/*
 * Receives one translation entry with its block address, key and value.
 */
package qline.application.translations;

import qline.basics.FinalArray;

public interface TranslationEntryProcessor {
  public void process(FinalArray adress, String key, String value);
}
