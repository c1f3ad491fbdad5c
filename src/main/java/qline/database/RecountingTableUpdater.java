/*
 * Subtype of TableUpdater that declares no members of its own.
 */
package qline.database;

public interface RecountingTableUpdater extends TableUpdater
{
}
