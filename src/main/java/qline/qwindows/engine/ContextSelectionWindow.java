/*
 * Window for choosing how many trailing elements of a '$'-separated context to keep, shown as the
 * full context plus a highlighted cut version. The given Param is both input and output: its value
 * at construction is taken as the full context, and every + or - press writes the new cut back
 * into it, so the caller reads the choice after the window closes. Buttons are enabled only while
 * the level stays between 1 and the element count.
 */
package qline.qwindows.engine;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

//**********************************************************************************************
//okno wyboru przybliżonego kontekstu  (pierwsze okno to pelny kontekst zeby bylo widac
//do danego okna :
//Pelny kontekst --------------------                              -------------
//Kontekst pliku pomocy ----------------                           -------
//* + i - zmieniaja poziom kontekstu
//**********************************************************************************************
public class ContextSelectionWindow extends Window {
    /**
     * Full context captured once at construction; every cut is taken from this value, not from the
     * Param.
     */
    private String kontekst;
    private Param contextString;
    Action plus,minus;
    private int level;
    
    
    
    
    public ContextSelectionWindow(Param contextString)
    {
        
        super("ContextSel");
        
        this.contextString=contextString;
        // Level 1 keeps only the last element.
        level = 1;
        kontekst=contextString.getString();
        SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
        s.add(new Label(Application.app.translate("QLINE","Pełny kontekst:")+"     "+kontekst),s.RESIZABLE);
        // Bound to the Param, so it shows each new cut as _checkActive writes it.
        Label l=new Label(contextString);
        s.add(new Label(""));
        s.add(new Label(Application.app.translate("QLINE","Kontekst pliku pomocy:")));
        
        l.setBackgroundColor(Color.YELLOW);
        
        
        SerialPanel g=new SerialPanel(SerialPanel.HORIZ);
        g.add(l);
        g.setBackgroundColor(Color.YELLOW);
        SerialPanel v=new SerialPanel(SerialPanel.VERT);
        plus = new Action(new MethodProc(this,"_plus"),true,Application.app.translate("QLINE","+"));
        minus = new Action(new MethodProc(this,"_minus"),true,Application.app.translate("QLINE","-"));
        v.add(new ImageButton(plus,"icon/font_bigger.gif",new Dimension(30,30)));
        v.add(new ImageButton(minus, "icon/font_smaller.gif", new Dimension(30,30)));
        v.add(new Panel3d(new Panel3d(g,Graph3d.LOWERED_TOOLBAR),Graph3d.RAISED_TOOLBAR));
        s.add(v);
        v.setGap(new Dimension(5,0));
        
        s.setGap(new Dimension(5,5));
        frame.setChild(s);
        _checkActive();
        
    }
    public void _checkActive() {
        // For "A$B$C", level 1 gives "C", level 2 "B$C" and level 3 "A$B$C". At level 3 the cut
        // equals the full context, so plus is disabled and the level can't go past the element
        // count.
        contextString.set(HelpWindow.cutContext(kontekst,level));
        if (level == 1) {
            minus.setEnabled(false);
        }
        else
            minus.setEnabled(true);
        if (contextString.getString().equals(kontekst))
            plus.setEnabled(false);
        else
            plus.setEnabled(true);
        
        
    }
    /**
     * Plus is disabled at full length, so this only runs while another element is left.
     */
    public void _plus() {
        level ++;
        _checkActive();
    }
    /**
     * Minus is disabled at level 1, so the level never drops below 1.
     */
    public void _minus() {
        level --;
        _checkActive();
        
    }
}
