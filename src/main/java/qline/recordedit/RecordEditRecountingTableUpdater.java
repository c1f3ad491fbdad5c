/*
 * A table updater that is also a RecountingTableUpdater and adds no behaviour of its own;
 * construction passes straight to RecordEditTableUpdater.
 */
package qline.recordedit;

import qline.config.TabDefinitionBlock;
import qline.database.RecountingTableUpdater;

//******************************************************************************
//******************************************************************************
public class RecordEditRecountingTableUpdater extends RecordEditTableUpdater
                                                      implements RecountingTableUpdater
{
   //****************************************************************************
   public RecordEditRecountingTableUpdater(Object pardata, TabDefinitionBlock parentTabdef)
   {
      super(pardata, parentTabdef);
   }
}
