package qline.database;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

/**
Updates records in a master table when records are added, removed
or modified in a details table.
*/
public interface TableUpdater{
			       // type of record copied from detail table
			Record newRecord(Record r);

								// add details record
			void addRecord(ReadOnlyRecord r);
			
			                    //remove details record
			void removeRecord(ReadOnlyRecord r);
			
			                    //modify details record
			void modifyRecord(ReadOnlyRecord old,ReadOnlyRecord neuu);

			boolean doRecountAlways();
			boolean doRecountSumsOnStart();

			public void reset();

			public void dispose();
}
