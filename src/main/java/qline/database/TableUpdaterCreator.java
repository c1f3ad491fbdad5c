/*
 * Creates a TableUpdater for a transaction; openTable calls it once for each table it opens.
 */
package qline.database;

public interface TableUpdaterCreator{
                  TableUpdater createUpdater(Transaction tr);
}
