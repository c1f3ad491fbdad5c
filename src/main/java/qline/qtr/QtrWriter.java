package qline.qtr;

/**
  Abstract class QtrWriter is a base class for all writers.
*/
public abstract class QtrWriter {

  /**
   * Sets the builder the writer uses to produce command output.
   */
  public abstract void setQtrCommandBuilder(QtrCommandOutputBuilder builder);

  public abstract void writeCommand(QtrCommandData cmd);

  /**
    Closes the output.
  */
  public abstract void close();
}
