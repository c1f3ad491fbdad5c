package qline.win.bricks.file;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyRecord;
import qline.database.BooleanRecordValidator;
import qline.io.File;

/**
 * NARROWFUNC of a menu on the favourite folders: passes the records whose PATH is an existing
 * folder, as CreateFavouriteBrowserTriggerPlugin.selectFavourite requires.
 */
public class ExistingFolderValidator implements BooleanRecordValidator {

  public boolean validate(ReadOnlyRecord record) {
    return new File(record.getString("PATH", "")).isDirectory();
  }

  public FinalArray getNeededFields() {
    return Array.createArray("PATH").makeFinal();
  }
}
