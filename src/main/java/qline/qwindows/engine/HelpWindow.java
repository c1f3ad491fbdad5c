/*
 * Help window that picks an HTML file from a '$'-separated context. It tries help\<suffix>.html
 * from the full context down to the last element, and shows the first file found in an HtmlView
 * with a scroll bar, or a notice if none exists. Escape or the exit button stops the modal run.
 * Ctrl+Q opens an internal editor that writes a new file under help/, named by a suffix chosen in
 * ContextSelectionWindow, and asks before replacing an existing file.
 */
package qline.qwindows.engine;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.html.Element;
import qline.html.HtmlBreaker;
import qline.html.HtmlView;
import qline.html.Parser;
import qline.html.RootParser;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.FileOutputStream;
import qline.io.InputStreamReader;
import qline.io.OutputStreamWriter;
import qline.io.Writer;
import qline.qwindows.MessageWindow;
import qline.qwindows.ModalButtonsWindow;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.DescStringEdit;
import qline.win.bricks.Label;
import qline.win.bricks.QImage;
import qline.win.conductors.KeyShortcut;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollBar;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

public class HelpWindow extends Window {
    
    private SerialPanel s;
    private String context;
    
    
    // the context is a '$'-separated path, e.g. "Aplikacja$Okno$Kolejne Okno"
    
    
    // returns the last 'level' elements of the context; level==1 gives only the last (deepest) element
    public static String cutContext(String c,int level) {
        // The inner loop moves begin back to just after the previous '$' or to 0. Each outer pass
        // counts one element, then steps over that '$' if more elements are needed. For "A$B$C"
        // and level 2, begin goes 4, then 3, then stops at 2, giving "B$C". The level must be
        // between 1 and the number of elements, and c must not be empty.
        int begin=c.length()-1;
        int found=0;
        while(found!=level) {
            while(begin!=0 &&  c.charAt(begin-1)!='$') begin--;
            found++;
            if(found!=level) begin--;
        }
        return c.substring(begin);
    }
    
    public HelpWindow(String context_) {
        super("help");
        setTitle(Application.app.translate("QLINE","Pomoc"));
        
        context=context_;
        String context = context_;
        // The element count is the number of '$' plus one.
        int maxlevel=1;
        for(int i=0;i<context.length();i++) if(context.charAt(i)=='$') maxlevel++;
        int level=0;
        int found=0; // level at which a help file was found, 0 if none
        String filename ="nope";
        // Longer suffixes are tried first, so the most specific existing file wins.
        for(int i=maxlevel;i>=1;i--) {
            filename="help\\"+cutContext(context,i)+".html";
            File f=new File(filename);
            if(f.exists()) {
                found=i;
                break;
            }
        }
        File htmlFile = new File(filename);
        
        s = new SerialPanel(SerialPanel.HORIZ);
        s.add(new QImage("pic/help.gif"));
        
        s.setGap(new Dimension(5,5));
        if(found==0) {
            s.add(new Label(Application.app.translate("QLINE","Z tym oknem nie jest związany żaden plik pomocy.")),SerialPanel.RESIZABLE);
        } else {
            // The file is parsed into an element tree for HtmlView, and the scroll bar shares the
            // view's vertical value.
            HtmlBreaker hb = new HtmlBreaker(new InputStreamReader(new BufferedInputStream(new FileInputStream(filename))));
            Parser rootP = new RootParser(new File(new File(filename).getAbsolutePath()),hb);
            Element el = rootP.getElement();
            SerialPanel spV=new SerialPanel(SerialPanel.VERT);
            HtmlView hv;
            spV.add(hv = new HtmlView(el),SerialPanel.RESIZABLE);
            spV.add(new ScrollBar(hv.getYValue(),ScrollBar.VERT));
            setTitle (Application.app.translate("QLINE","Pomoc"));
            s.add(new Panel3d(spV,Graph3d.LOWERED_BUTTON),SerialPanel.RESIZABLE);
        }
        
        Action exitAction = new Action(new MethodProc(this,"_doExit"),true,"Wyjście z pomocy");
        
        s.add(new Button(exitAction));
        PrefSizePanel p = new PrefSizePanel();
        p.defineHeight(460); p.defineWidth(660);
        p.setChild(s);
        frame.setChild(p);
        
        // Escape stops the modal run directly, and Ctrl+Q opens the internal help editor.
        frame.addKeyShortcut(new KeyShortcut(0,Input.VK_ESCAPE),new MethodProc(frame,"stopModal"));
        frame.addKeyShortcut(new KeyShortcut(Input.CTRL_MASK,Input.VK_Q),new MethodProc(this,"editHelp"));
        
    }
    
    public void _doExit() {
        frame.stopModal();
    }
    
    /**
     * Runs a modal editor that holds a text field, a context selector and OK/cancel buttons. On OK
     * it writes the text to help/<chosen context>.html; if the file exists, it writes only when
     * the yes/no question, which defaults to No, returns OK.
     */
    public void editHelp() {
        Window w=new Window("editHelp");
        w.setTitle(Application.app.translate("QLINE","Wewnętrzna edycja pomocy"));
        Param editstring = new Param("");
        // Starts as the full context; ContextSelectionWindow at once replaces it with the last
        // element, so that is the default file name.
        Param cont = new Param(context);
        SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
        w.getFrame().setChild(s);
        w.getFrame().addKeyShortcut(new KeyShortcut(0,Input.VK_ESCAPE),new MethodProc(w.getFrame(),"stopModal"));
        
        s.add(new DescStringEdit(editstring,-1,50,10));
        ModalButtonsWindow mb =new ModalButtonsWindow(w);
        s.add(new Window3d(new ContextSelectionWindow(cont)),SerialPanel.RESIZABLE);
        s.add(new Window3d(mb));
        s.setGap(new Dimension(5,5));
        
        w.runCenter(this);
        if(mb.getResult()==ModalButtonsWindow.OK) {
            String name = "help/"+cont.getString()+".html";
            
            File f = new File(name);
            if(f.exists()) {
                MessageWindow mw = new MessageWindow(Application.app.translate("QLINE","Uwaga"),Application.app.translate("QLINE","Taki plik już istnieje. Czy na pewno chcesz go zastąpić nowym ?"),MessageWindow.STYLE_YES_NO,MessageWindow.NO);
                mw.runCenter(w);
                if(mw.getResult()==MessageWindow.OK) {
                    writeHtml(name , editstring.getString());
                }
            } else {
                writeHtml(name,editstring.getString());
                
            }
        }
        
    }
    
    /**
     * Truncates any existing file and wraps the body in HTML and BODY tags.
     */
    private void writeHtml(String aFileName,String aHtmlBody) {
        Writer w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(aFileName,false)));
        w.writeln("<HTML>");
        w.writeln("<BODY>");
        w.writeln(aHtmlBody);
        w.writeln("</BODY>");
        w.writeln("</HTML>");
        w.close();
    }
    
}
