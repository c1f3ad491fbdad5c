/*
 * Desktop conductor that shows one button under a wide blank label. addButtonWithAction creates
 * the button and rebuilds the whole body. fillSerialPanel reads the button field, so it expects
 * addButtonWithAction to have run first.
 */
package qline.qdraw.desktop;

import qline.basics.Action;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.layout.SerialPanel;

public class BottomPanel extends Conductor
{
    public static int MIN_ZOOM   = 1;
    public static int MAX_ZOOM   = 10;
    public static final String DRQ_IMAGE = "pic/qdraw/doctorq.gif";
    private DesktopEngine engine;
    private SerialPanel infoPanel;
    
    private Button b;
    
    public BottomPanel(DesktopEngine e)
    {
        engine = e;
    }
    
    public void fillSerialPanel()
    {        
        // A new panel is built on every call, so calling again replaces the previous body instead
        // of adding to it.
        infoPanel = new SerialPanel(SerialPanel.VERT);
        infoPanel.setGap(new Dimension(5,5));

        // blank label pushes the button to the right
        String sEmpty = getEmptyString(180);
        
        infoPanel.add(new Label(sEmpty));
        infoPanel.add(b);        
                
        setConductorBody(infoPanel);        
    }
    
    public void addButtonWithAction(Action a) 
    {
        b = new Button(a);
        // Each call discards the earlier button and body and lays out the new one.
        fillSerialPanel();
    }
    
    /**
     * Builds a string of iLen spaces by concatenation; zero or negative iLen yields an empty
     * string.
     */
    private String getEmptyString(int iLen) 
    {
        String sEmpty = "";
        
        for (int i=0; i<iLen; i++) 
            sEmpty = sEmpty + " ";

        return sEmpty;    
    }
    
}
