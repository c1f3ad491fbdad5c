package qline.recordedit.action;

import qline.basics.FinalRecord;
import qline.recordedit.RecordEditWindow;

// can be never called or called before run()
public interface ButtonFieldActionParameters
{
  /**
   * In the basic impl each call replaces window and record and reruns init().
   */
  void setParams(RecordEditWindow recEdit, FinalRecord params);
}
