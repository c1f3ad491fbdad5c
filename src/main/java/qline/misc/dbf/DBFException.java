/*
 * Unchecked exception that the DBF export and import classes throw when a file cannot be created
 * or opened.
 */
package qline.misc.dbf;

public class DBFException extends RuntimeException {
   public DBFException() {
      super();
   }

   public DBFException(String descr) {
      super(descr);
   }
}
