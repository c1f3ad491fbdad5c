/*
 * Builds a title-less window of radio buttons that write alignment codes into Param objects
 * supplied by the caller. The first constructor puts four codes, 1 to 4, on one param. The second
 * stacks two labelled rows: codes 3 and 2 go on h, and codes 5 and 6 go on v. Each RadioPanel is
 * bound to its Param, so the caller reads the choice from the param; the window registers no
 * handlers of its own.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.win.bricks.Label;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

//================================================================
public class AlignmentWindow extends Window
{public AlignmentWindow(Window parentW,Param alignment)
 {super("Alignment",parentW);
  hideTitle();
  RadioPanel rp= new RadioPanel(alignment,SerialPanel.HORIZ);
  // Labels are looked up in the QM_LABELS translation table, and the integer after each label is
  // the value the radio stores into alignment when it is picked.
  rp.addRadio(Application.app.translate("QM_LABELS","do lewej"),1);
  rp.addRadio(Application.app.translate("QM_LABELS","do prawej"),2);
  rp.addRadio(Application.app.translate("QM_LABELS","wycentrowane"),3);
  rp.addRadio(Application.app.translate("QM_LABELS","wyjustowane"),4);
  frame.setChild(rp); 
 }

public AlignmentWindow(Window parentW,Param h,Param v)
 {super("Alignment",parentW);
  hideTitle();
  SerialPanel sp=new SerialPanel(SerialPanel.VERT);
  RadioPanel rp= new RadioPanel(h,SerialPanel.HORIZ);
  rp.addRadio(Application.app.translate("QM_LABELS","do lewej"),3);
  rp.addRadio(Application.app.translate("QM_LABELS","do prawej"),2);
  sp.add(new Label("Wyrównanie w poziomie:"));
  sp.add(rp);
  sp.add(new Label("Wyrównanie w pionie:"));
  // rp is reused for the vertical row; the first panel is already held by sp, so reassigning the
  // local drops nothing from the layout.
  rp= new RadioPanel(v,SerialPanel.HORIZ);
  rp.addRadio(Application.app.translate("QM_LABELS","do góry"),5);
  rp.addRadio(Application.app.translate("QM_LABELS","do dołu"),6);
  sp.add(rp);
  frame.setChild(sp); 
 }

}
