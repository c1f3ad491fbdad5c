package qline.qvl;

import qline.basics.Array;
import qline.basics.FinalArray;

/**
 * Class that can take care of breaks - we use different levels to save program registers
 * 
 */
public class QVLBinaryProgramRunner {

  /**
   * Stack of program levels; index 0 is the main program, and each break pushes one after-break
   * level.
   */
  private Array programstops = new Array();

  private QVLBinaryProgramData getProgramData(int i) {
    return (QVLBinaryProgramData) programstops.get(i);
  }

  public QVLBinaryProgramRunner(QVLBinaryProgram program, FinalArray entryArgs) {
    programstops.add(new QVLBinaryProgramData(program, entryArgs));
  }

  // Runs the topmost level. On a break the after-break section runs on a new level
  // and its data is then merged back into the level below.
  private boolean runCurrent() {
    int size = programstops.getSize();
    int result = getProgramData(size - 1).run();
    // Result codes of run: 1 finished, 2 failed, anything else is a break.
    if (result == 1) { // ok - finish
      // do nothing
      return true;
    } else if (result == 2) { // not ok
      return false;
    } else {
      QVLBinaryProgramData bpd = getProgramData(size - 1).createAfterBreakBPD();
      if (bpd == null)
        return false;
      // The descriptor is taken before the push, so it belongs to the level that broke.
      BreakDescriptor bd = getProgramData(size - 1).getLastBreakDescriptor();
      programstops.add(bpd);
      // The new level must finish; a break inside an after-break section is rejected.
      boolean innerresult = runCurrent();
      if (!innerresult)
        throw new QVMRunTimeException(new RuntimeException(
            "Illegal buffer break in afterbreak section!"), "No trace");
      // now read data from s(-0) to s(-1)
      redrawS0ProgramData(bd);
      // if we got here it's ok
      if (programstops.getSize() != size)
        throw new QVMRunTimeException(new RuntimeException(
            "Internal afterbreak Section Mess!!: bad return size"), "No trace");
      // False here means the main section is not done; the caller runs again, and the stack is
      // back to one level.
      return false; // continue main section
    }
  }

  /**
   * Runs current command. After break it will run break program.
   */
  public boolean run() {
    // Only the main level may be left between calls; more means an earlier merge did not pop.
    if (programstops.getSize() != 1)
      throw new QVMRunTimeException(new RuntimeException(
          "Internal afterbreak Section Mess!!: entry size != 1"), "No trace");
    return runCurrent();
  }

  /**
   * Copies the after-break level's data into the level below and drops the top level.
   */
  private void redrawS0ProgramData(BreakDescriptor bd) {
    QVLBinaryProgramData s0Data = getProgramData(programstops.getSize() - 1);
    QVLBinaryProgramData mainData = getProgramData(programstops.getSize() - 2);
    mainData.updateFromS0(bd, s0Data);
    // Popping here restores the size that runCurrent checks afterwards.
    programstops.decSize();
  }
}
