/*
 * Closable window listing the base name of each analysed table in the given order.
 */
package qline.backup;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.Param;
import qline.qtr.QtrTableInfoObject;
import qline.qwindows.engine.ClosableWindow;
import qline.win.bricks.List;

/**
 * Klasa do obslugi wyswietlania wyników z analizy archiwów QTR.
 */
public class QtrAnalyserWindow extends ClosableWindow {


  private FinalArray tables;
  private Param param = new Param(0);

  public QtrAnalyserWindow(FinalArray tables) {
    super("QTRANALYSER");

    Array basenames = new Array();
    for (int i = 0; i < tables.getSize(); i++) {
      // Every element must be a QtrTableInfoObject, or the cast throws ClassCastException.
      QtrTableInfoObject qtio = (QtrTableInfoObject)tables.get(i);
      basenames.add(qtio.getBaseName());
    }

    getFrame().setChild(new List(basenames.makeFinal(), 50, 15, param));

  }
}
