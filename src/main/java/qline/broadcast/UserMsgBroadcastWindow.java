/*
 * Panel showing the last three broadcast messages side by side, newest first, each in a label
 * wrapped in a bubble help that carries the same text. newMsg shifts this history by one and
 * updates both the label values and the help texts, so the two always match.
 */
package qline.broadcast;

import qline.basics.Param;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class UserMsgBroadcastWindow extends Conductor {
    
    /**
     * newMsg changes what the labels show through these Params, not through the labels themselves.
     */
    private Param labelValueMsg1;
    private Param labelValueMsg2;
    private Param labelValueMsg3;
    private String msg1 = "";
    private String msg2 = "";
    private String msg3 = "";
    private BubbleHelp b1;
    private BubbleHelp b2;
    private BubbleHelp b3;
    
    public UserMsgBroadcastWindow() {
        super();
        labelValueMsg1 = new Param(msg1);
        labelValueMsg2 = new Param(msg2);
        labelValueMsg3 = new Param(msg3);
        SerialPanel msgBox = new SerialPanel(SerialPanel.HORIZ);
        Panel3d panel3dMsgBox = new Panel3d(msgBox, Graph3d.LOWERED_TOOLBAR);
        setConductorBody(panel3dMsgBox);
        msgBox.setGap(new Dimension(5, 0));
        Label msg1Label = new Label(labelValueMsg1);
        Label msg2Label = new Label(labelValueMsg2);
        Label msg3Label = new Label(labelValueMsg3);
        Font labelFontBold = new Font("courier", 1, Win.DEFAULT_FONT_SIZE);
        Font labelFont = new Font("courier", 0, Win.DEFAULT_FONT_SIZE);
        // The newest message gets its own font style; the two older ones share another.
        msg1Label.setFont(labelFontBold);
        msg2Label.setFont(labelFont);
        msg3Label.setFont(labelFont);
        b1 = new BubbleHelp(msg1Label, msg1);
        b2 = new BubbleHelp(msg2Label, msg2);
        b3 = new BubbleHelp(msg3Label, msg3);
        msgBox.add(b1);
        msgBox.add(b2);
        msgBox.add(b3);
        
    }
    
    /**
     * Shifts the history by one: after messages a, b, c, d the labels show d, c, b and a is
     * dropped. The msg fields keep the current three texts between calls.
     */
    public void newMsg(String msg) {
        msg3 = msg2;
        msg2 = msg1;
        msg1 = msg;
        b1.setHelpText(msg1);
        b2.setHelpText(msg2);
        b3.setHelpText(msg3);
        labelValueMsg1.set(msg1);
        labelValueMsg2.set(msg2);
        labelValueMsg3.set(msg3);
    }
    
}
