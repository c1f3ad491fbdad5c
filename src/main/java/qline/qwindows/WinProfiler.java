/*
 * Profiler that turns the timing and call counts collected in the inherited records into a tree,
 * and shows it in a scrollable window. showResults builds a ProfWindow, whose constructor calls
 * buildTree and wraps the result in a TreeWindow. buildTree sums times and calls per method, then
 * per plug, then per protocol, and adds one leaf for each recorded action. It then resets the
 * timers, so each display covers only the period since the last reset.
 */
package qline.qwindows;

import qline.basics.Array;
import qline.basics.BasicProfiler;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qtenberg.QtConst;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window3d;
import qline.scm.Canvas;
import qline.scm.ModalParent;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;

public class WinProfiler extends BasicProfiler {
    private ModalParent mp;
    /**
     * Timers are reset here so the first report starts from zero.
     */
    public WinProfiler(ModalParent mp) {this.mp=mp;resetTimers();}
    /**
     * Building the window is what runs buildTree, so opening it also clears the counters.
     */
    public void showResults() {ProfWindow pw=new ProfWindow();pw.runCenter(mp,null);}
    public class ProfWindow extends ClosableWindow {
        public ProfWindow() {
            super("WinProfiler !");
            PrefSizePanel psp=new PrefSizePanel();
            psp.defineHeight(400);psp.defineWidth(400);
            ScrollPanel sp=new ScrollPanel(2+1);
            psp.setChild(sp);
            frame.setChild(psp);
            TreeElement root=buildTree();
            sp.setChild(new Window3d(new TreeWindow(new Param(root),new Param(null),false)));
        }
    }
    public TreeElement buildTree() {
        Array mainkids=new Array();
        // Only the first 18 protocol entries are read, and index i selects both the protocol name
        // and its time and call records.
        for(int i=0;i<18;i++) {
            // substring(21) drops the first 21 characters of the class name, so every protocol
            // class name must be longer than that.
            String protocolName=((Class)QtConst.getProtocols().get(i)).getName().substring(21);
            Array kids= new Array();
            long summa=0;
            long summac=0;
            ReadOnlyRecord r = timesRecords.getRecord(i);
            ReadOnlyRecord rc= callsRecords.getRecord(i);
            for(int j=0;j<r.getFields().getSize();j++) {
                Array kids2= new Array();
                String plugname = r.getFields().getString(j);
                long summa2=0;
                long summa2c=0;
                Record r2=(Record)r.get(plugname);
                Record r2c=(Record)rc.get(plugname);
                // The call record r2c must hold a count under every method name that the time
                // record r2 holds.
                for(int k=0;k<r2.getFields().getSize();k++) {
                    String method = r2.getFields().getString(k);
                    long val = r2.getLong(method);
                    long val2 = r2c.getLong(method);
                    // Methods with zero time get no node, but their times and calls still go into
                    // the plug totals.
                    if (val > 0)
                        kids2.add(new SimpleTreeElement(method + " " + val * 100 / alltime + "%" + " " + val + "/" + val2 + "(" + ((int) (val * 10 / val2)) + ")", new Array()));
                    summa2 += val;
                    summa2c += val2;
                }
                // A plug node is added only when its total time is positive, and the method nodes
                // gathered in kids2 become its children.
                if (summa2 > 0)
                    kids.add(new SimpleTreeElement(plugname.substring(21) + " " + summa2 * 100 / alltime + "%" + " " + summa2 + "/" + summa2c + "(" + ((int) (summa2 * 10 / summa2c)) + ")", kids2));
                summa += summa2;
                summac += summa2c;
            }
            // A protocol node is added only if some plug under it recorded time.
            if(summa>0)
              mainkids.add(new SimpleTreeElement(protocolName + " " + summa * 100 / alltime + "%" + " " + summa + "/" + summac + "(" + ((int) (summa*10/summac))+")", kids));
        }
        // Action entries are added after all protocols and are not filtered by time, so each one
        // needs a nonzero count for the average.
        final ReadOnlyArray actions = actionTimes.getFields();
        for(int i=0;i<actions.getSize();i++) {
            String s=actions.getString(i);
            mainkids.add(new SimpleTreeElement("ACT:"+s+"  "+actionTimes.getLong(s)+ "/" + actionCounts.getInt(s) + "(" + ((actionTimes.getLong(s)*10)/actionCounts.getInt(s))+")",new Array()));
        }
        // Reset after reading, so the next report starts from zero.
        resetTimers();
        return new SimpleTreeElement("Protocols",mainkids);
    }
    /**
     * Fixed tree node with a label and a child array set at construction; it ignores refresh
     * requests and has no canvas.
     */
    public class SimpleTreeElement implements TreeElement{
        Array kids=null;
        String name;
        public SimpleTreeElement(String name,Array kids) {this.kids=kids;this.name=name;}
        public Array getChildren() {return kids;}
        public String getName() {return name;}
        /**
         * Leaves are built with an empty Array, so only nodes that have children show as folders.
         */
        public boolean isFolder() {if(kids.getSize()>0) return true;else return false;}
        public void setRefreshMethod(Runnable r) {}
        public Canvas getCanvas() {return null;}
    }
}
