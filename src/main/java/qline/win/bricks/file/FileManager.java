/*
 * Static file helpers for the file window: deleting, copying, renaming and creating folders,
 * listing drives and folder contents, and finding a path's root folder.
 */
package qline.win.bricks.file;

import java.io.FilenameFilter;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.io.File;
import qline.io.InputStream;
import qline.io.OutputStream;

public class FileManager {

  public static void deleteFile(boolean processWithSubFolders, File f) {
    // Without subfolders, only plain files directly inside f are removed; subfolders and f itself
    // stay.
    if (!processWithSubFolders) {
      ReadOnlyArray array = f.getList();

      for (int i = 0; i < array.getSize(); i++) {
        File child = new File(f.getPath() + '/' + array.getString(i));
        if (child.isFile()) {
          child.delete();
        }
      }
      return;
    }

    delete(f);
  }

  public static void delete(File f) {
    if (f.isDirectory()) {
      // A directory is first deleted directly. Only when that fails are its children deleted
      // recursively and the delete retried; failed deletes are not reported.
      if (!f.delete()) {
        ReadOnlyArray array = f.getList();

        for (int i = 0; i < array.getSize(); i++) {
          delete(new File(f.getPath() + '/' + array.getString(i)));
        }
        f.delete();
      }
    } else {
      f.delete();
    }
  }

  public static FinalArray getDirList(
      final File f, final FilenameFilter fileNameFilter) {
    return f.getList(fileNameFilter).makeFinal();
  }

  public static boolean mkdir(String file) {
    File f = new File(file);
    return f.mkdir();
  }

  public static boolean rename(String oldFile, String newFile) {
    File f = new File(oldFile);
    return f.renameTo(new File(newFile));
  }

  public static boolean copy(String file, String dest) {
    File fSrc = new File(file);

    if (!fSrc.exists()) {
      return false;
    }

    // The copy is placed inside dest under the source's own name; for example, copying /a/x to /b
    // gives /b/x.
    File fDst = new File(dest + '/' + fSrc.getName());

    if (fSrc.isDirectory()) {
      fDst.mkdir();
      ReadOnlyArray files = fSrc.getList();

      boolean retVal = true;

      for (int i = 0; i < files.getSize(); i++) {
        // The recursive call sits on the left of &&, so every child is copied even after one
        // fails. The result is false if any child returned false.
        retVal = copy(file + '/' + files.getString(i), fDst.getPath()) && retVal;
      }
      return retVal;
    }

    InputStream in = fSrc.openInputStream();
    try {
      OutputStream out = fDst.openOutputStream(false);
      try {
        long size = fSrc.getLength();

        in.copyFullyTo(out, size);
        out.flush();
      } finally {
        out.close();
        out.dispose();
      }
    } finally {
      in.dispose();
    }

    return true;
  }

  public static ReadOnlyArray getDiskList() {
    Array main = new Array();
    File f = new File("");

    ReadOnlyArray a = f.getRootsList();

    for (int i = 0; i < a.getSize(); i++) {
      File file = (File)a.get(i);
      main.add(file.getPath());
    }
    return main;
  }

  public static ReadOnlyArray getFolderElements(final File file,
                                       SortMode sortMode) {
    if (!file.isDirectory()) {
      // A non-directory gives the shared empty array, and a listing that throws gives a new empty
      // one.
      return FinalArray.ZERO;
    }

    Array list;
    try {
      list = new Array(file.getFileList());
    } catch (Exception e) {
      list = new Array();
    }

    list.sort(sortMode);
    Array array = new Array();

    for (int i = 0; i < list.getSize(); i++) {
      array.add(new FolderElement((File)list.get(i)));
    }

    return array;
  }

  public static String getCurrentRootFolder() {
    return getRootFolder(new File(new File("").getCanonicalPath()));
  }

  public static String getRootFolder(File f) {
    String s = f.getCanonicalPath();

    try {
      // Keeps the text before the first '/', upper-cased, plus '/'. For example, c:/data gives C:/
      // and /home gives /. A path without '/' makes substring throw, so / is returned.
      s = s.substring(0, s.indexOf('/')).toUpperCase();
    } catch(Exception e) {
      return "/";
    }
    return s+'/';
  }
}
