package qline.io;

import java.io.FilenameFilter;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;

/** Klasa do obs³ugi plików. */
public class File {
  /** Separator uzywany w sciezkach zwracanych przez te klase. */
  public static final char SEPARATOR  = '/';
  
  /**
   * Platform separator. Paths are stored with it and handed out with '/' instead. It falls back to
   * a backslash when the property is absent.
   */
  private static final char INTERNAL_SEPARATOR
                                  = System.getProperty("file.separator", "\\").charAt(0);

  private java.io.File javaFile;
  
  /** Przedrostek dodawany do wzglednych sciezek plików. */
  public static String addPath = null;
  
  /** Konstruktor zwyk³y.
    * @param name Nazwa pliku (/ lub \ jako separator). */
  public File(String name) {
    // Both separators become the platform one, so "a/b" and "a\\b" name the same file on any
    // system.
    name = name.replace('\\', INTERNAL_SEPARATOR);
    name = name.replace('/', INTERNAL_SEPARATOR);

    // addPath is prepended only to relative names, by plain concatenation, so it must end with a
    // separator itself: addPath "data/" and "x.txt" give "data/x.txt".
    if (addPath != null && !addPath.equals("") && !(new java.io.File(name).isAbsolute())) {
      name = addPath + name;
      }

    javaFile = new java.io.File(name);
    }

  /**
   * Wraps the given object as is, with no separator change and no addPath.
   */
  public File(java.io.File javaFile) {
    this.javaFile = javaFile;
    }

  public java.io.File getJavaFile() {
    return javaFile;
    }

  /** Otwiera strumieñ do pliku. */
  public InputStream openInputStream() {
    return new FileInputStream(this);
    }

  /** Otwiera strumieñ do pliku. */
  public OutputStream openOutputStream(boolean append) {
    return new FileOutputStream(this, append);
    }

  /** Zwraca rodzica obiektu. */
  public File getParent() {
    // Use only when hasParent() is true; a root has no parent path.
    return new File(javaFile.getParent());
    }
  
  public boolean hasParent() {
    if (javaFile.getParent() != null)
      return true;
    else
        return false;
    }

  /** Zwraca nazwê pliku. */
  public String getName() {
    // Results are converted back to '/' separators on every platform.
    return javaFile.getName().replace(INTERNAL_SEPARATOR, '/');
    }
    
  /** Zwraca œcie¿kê. */
  public String getPath() {
    return javaFile.getPath().replace(INTERNAL_SEPARATOR, '/');
    }

  public String getAbsolutePath() {
    return javaFile.getAbsolutePath().replace(INTERNAL_SEPARATOR, '/');
    }
  
  /** Zwraca tzw. scie¿kê kanoniczn¹ dla danego systemu operacyjnego, to znaczy
    * tak¹ jak j¹ zrozumie sam system operacyjny. */
  public String getPlatformCanonicalPath() {
    try {
      // Resolves ".", ".." and links through the file system, so it can fail; the failure is
      // rethrown unchecked.
      return javaFile.getCanonicalPath();
      }
    catch (java.io.IOException e) {
      throw new IOException(e.toString());
      }
    }

  /** Zwraca sciezke tego pliku wzgledem podanego pliku, z separatorami systemowymi. */
  public String getPlatformRelativePath(File f) {
    return getRelativePath(f).replace('/', INTERNAL_SEPARATOR);
    } 

  /** Zwraca œcie¿kê kanoniczn¹, to znaczy tak¹ jak j¹ zrozumie sam system operacyjny,
    * z separatorami '/' ("/duza/mala/grubas.dat"). */
  public String getCanonicalPath() { return getPlatformCanonicalPath().replace(INTERNAL_SEPARATOR, '/'); }

  public boolean exists() {
    return javaFile.exists();
    }
  
  public boolean canWrite() {
    return javaFile.canWrite();
    }

  /** Czy plik taki istnieje i mo¿e go otworzyæ system? */
  public boolean canRead() {
    return javaFile.canRead();
    }

  public boolean isFile() {
    return javaFile.isFile();
    }

  public boolean isDirectory() {
    return javaFile.isDirectory();
    }
    
  public boolean isAbsolute() {
    return javaFile.isAbsolute();
    }

  /** Zwraca datê modyfikacji pliku. */
  public long getLastModifyTime() {
      return javaFile.lastModified();
    }

  /** Zwraca wielkoœæ pliku. */
  public long getLength() {
    return javaFile.length();
    }

  public ReadOnlyArray getList() {
    String[] list = javaFile.list();
    return new FinalArray(list);
    }

  public ReadOnlyArray getList(FilenameFilter filter) {
    String[] list = javaFile.list(filter);
    return new FinalArray(list);
    }


  /** Twozy katalog. */
  public boolean mkdir() {
    return javaFile.mkdir();
    }

  /** Zmienia nazwê pliku. */
  public boolean renameTo(File dest) {
    return javaFile.renameTo(dest.javaFile);
    }

  /** Twozy katalog wraz z potrzebnymi katalogami nadrzêdnymi. */
  public boolean mkdirs() {
    return javaFile.mkdirs();
    }

  /**
   * Any failure, including a null directory, gives null instead of an exception.
   */
  public static File createTempFile(String prefix, String suffix, File directory) {
    java.io.File javaFile = null;
    try {
      javaFile = java.io.File.createTempFile(prefix,suffix,directory.getJavaFile());
      }
    catch (Exception e) {
      return null;
      }

    return new File(javaFile);
    }

  /** Usuwa (kasuje) plik. */
  public boolean delete() {
    return javaFile.delete();
    }

  /**{@inheritDoc} **/
  public int hashCode() {
    // Equality and hash follow java.io.File, which compares path strings, so two different paths
    // to the same file are not equal.
    return javaFile.hashCode();
    }

  /**{@inheritDoc} **/
  public boolean equals(Object obj) {
    if (!(obj instanceof File)) return false;
    File other = (File) obj;
    return javaFile.equals(other.javaFile);
    }

  public String toString() {
    return javaFile.toString().replace(INTERNAL_SEPARATOR, '/');
    }

  /** Zwraca tablicê obiektow <b>File</b> reprezentuj¹cych dyski (korzenie).
    * Zwraca <b>null</b> a nie pusta liste (!), jezeli wystapi³ b³¹d. */
  public ReadOnlyArray getRootsList() {
    // Builds new objects on each call; null only when the platform returns no roots.
    java.io.File[] list = java.io.File.listRoots();
    if (list == null) return null;
    Array files = new Array();
    for (int i = 0; i < list.length; i++) {
      files.add(new File(list[i]));
      }
    return files.makeFinal();
    }

  /** Zwraca listê plików dla plików katalogowych.
    * <b>getFileList()</b> - pliki, <b>getList()</b> - nazwy.<br>
    * Zwraca <b>null</b> a nie pusta liste (!), jêzeli wystapi³ b³¹d. */
  public ReadOnlyArray getFileList() {
    // null for a non-directory or an I/O error; an empty directory gives an empty list.
    java.io.File[] list = javaFile.listFiles();
    if (list == null) return null;
    Array files = new Array();
    for (int i = 0; i < list.length; i++) {
      files.add(new File(list[i]));
      }
    return files.makeFinal();
    }
  
  /** Zwraca rozszerzenie nazwy pliku ("txt"). Jezeli rozszerzenie
    * nie wystepuje to zwraca <b>null</b> (nie zwraca napisu pustego) */
  public String getExtension() {
    String name = getName();
    // "a.txt" gives "txt", "a." and "a" give null, ".profile" gives "profile".
    int ind = name.lastIndexOf('.');
    if (ind < 0) return null;
    if (ind == name.length() - 1) return null;
    return name.substring(ind + 1);
    }
    
  /** Zwraca nazwê pliku bez œcie¿ki i rozszerzenia ("plik.txt" ==> "plik" ). */
  public String getNameWithoutExtension() {
    String name = getName();
    // "a.tar.gz" gives "a.tar", "a." gives "a", ".profile" gives an empty string.
    int ind = name.lastIndexOf('.');
    if (ind < 0) return name;
    return name.substring(0, ind);
    }

  /** Zwraca sciezke tego pliku wzgledem podanego pliku, z separatorami '/'
    * (np. dla this = /a/b i other = /a/c wynikiem jest "../b"). */
  public String getRelativePath(File other) {
    // Both paths are made canonical first, so the comparison runs character by character on
    // resolved '/' paths.
    StringBuffer sb = new StringBuffer();
    String otherPath = other.getCanonicalPath();
    String path = this.getCanonicalPath();
    int i,j,len;
    if(otherPath.length() < path.length()) {
      len = otherPath.length();
      } 
    else {
      len = path.length();
      }
    // i ends at the length of the common prefix, counted in characters, not in path segments.
    for(i=0; i < len && otherPath.charAt(i) == path.charAt(i); i++)
 	    ;
    String result;
    // dont have anything common:
    if(i == 0) {
      int l = path.length() - 1;
      if( path.charAt( l ) == '/' ) {
        path = path.substring( 0, l);
        }
      result = path;
      }
    else {
      // wspolny poczatek sciezek
  	  String tmp = path.substring(0, i);
 	    if(i == len) {
        // Identical paths give an empty string.
        if(otherPath.length() == path.length()) {
          return ""; 						// same
          }
        // One path continues the other at a '/', so one lies inside the other's directory and the
        // cut stays at that separator.
        if((otherPath.length() > len && otherPath.charAt(len) == '/')
            || (path.length() > len && path.charAt(len) == '/')) {
          // jeden z plikow lezy w katalogu drugiego
          tmp += '/';
          i = tmp.lastIndexOf('/');
          }
        else {
          // The prefix ends inside a name ("/a/bc" vs "/a/bd"), so back up to the last whole
          // directory.
          i = tmp.lastIndexOf('/');
          tmp = tmp.substring(0,i);
          }
        }
      else {
        i = tmp.lastIndexOf('/');
        tmp = tmp.substring(0,i);
        }
     if(i != otherPath.length()) {
       // One "../" for each '/' in otherPath after the common directory. For this = /a/b and other
       // = /a/c the common part is "/a", one '/' follows, and the result is "../b".
       for(j = otherPath.length() - 1; j >= i; j-- ) {
         if(otherPath.charAt(j) == '/') {
           sb.append("../");
           }
        }
        if(i == path.length()) {
              // This file is the common directory itself, so only the "../" steps remain, without
              // the final '/'.
              result = sb.substring(0, sb.length() - 1).toString();
        }
        else {
              result = sb.append(path.substring(i + 1)).toString();
             }
        }
        else {
             // other is the common directory, so the result is the rest of this path after its
             // separator.
             result = path.substring(i + 1);
            }
        }
   return result;
  }
}
