/*
 * Shows a live bar chart of free JVM memory. When the window gets a root, _rootSet posts _update
 * to the application's proc queue. Each _update samples Runtime.freeMemory, widens the min/max
 * range, shifts the history one slot left and rescales every Bar. While hasroot holds, _update
 * reposts itself with an ODSTEP delay, and removing the root ends this loop after the pending
 * call.
 */
package qline.application;

import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class FreememMonitorWindow extends Window{
       /**
        * Number of bars and retained samples.
        */
       public static int WIDOCZNYCH_POMIAROW=30;
       /**
        * Delay passed to postProc between samples.
        */
       public static int ODSTEP=500;
       /**
        * Bar height in 3-pixel squares, and also the divisor used for scaling.
        */
       public static int WYSOKOSC=20;
       private Array pomiary;
       private Param minValue,maxValue,actual;
       private int delta;
       private boolean hasroot=false;
       private Runtime r;
       private Array slupki;
       private int l=0;

       public FreememMonitorWindow(){
           super("MemMonitor");
           addRootSetProc(new MethodProc(this,"_rootSet"));
           addRootRemoveProc(new MethodProc(this,"_rootRemove"));
           setTitle("MemMonitor");
           hideTitle();
           SerialPanel s = new SerialPanel(SerialPanel.VERT);
           minValue=new Param((new Long(0)));
           // The range starts at 0 to total memory and only grows as samples fall outside it.
           maxValue=new Param(new Long((Runtime.getRuntime().totalMemory())));
           actual=new Param((new Integer(0)));
           SerialPanel left = new SerialPanel(SerialPanel.HORIZ);
           SerialPanel right= new SerialPanel(SerialPanel.VERT);
           slupki =new Array();
           pomiary=new Array();
           for (int i=0;i<WIDOCZNYCH_POMIAROW;i++){
             Bar b = new Bar();
             right.add(b);
             slupki.add(b);
             pomiary.add(0);
           }
           left.setGap(new Dimension(2,2));
           left.add(new Label(maxValue));
           left.add(new Label("free mem:   "));
           left.add(new Panel3d(new Label(actual),Graph3d.LOWERED_TOOLBAR));
           left.add(new Label(minValue));
           s.add(left);
           s.add(new Panel3d(right,Graph3d.LOWERED_TOOLBAR));
           s.setGap(new Dimension(3,3));
           frame.setChild(s);
           r=Runtime.getRuntime();
       } 
     public void _rootSet(){
         hasroot=true;
         getApp().getProcQueue().postProc(new MethodProc(this,"_update"));
     }
     public void _rootRemove(){
        hasroot=false;
     }
     public void _update(){
         long value=r.freeMemory();
         actual.set(value);
         int i=0;
         if (value>maxValue.getLong())maxValue.set(value);
         if (value<minValue.getLong())minValue.set(value);
         // For example, a range of 0..200,000,000 gives delta 10,000,000, so a sample of
         // 50,000,000 draws value 5.
         delta=(int)((maxValue.getLong()-minValue.getLong())/WYSOKOSC);
         // Guards the division below when the range is under WYSOKOSC bytes.
         if (delta==0)delta=1;
         for (i=0;i<WIDOCZNYCH_POMIAROW-1;i++){
             // Index 0 holds the oldest sample; it is dropped, and the newest sample goes in last.
             pomiary.put(i,pomiary.getInt(i+1));
         }
         pomiary.put(WIDOCZNYCH_POMIAROW-1,value);
         for(int u=0;u<WIDOCZNYCH_POMIAROW;u++){
             ((Bar)(slupki.get(u))).setValue((pomiary.getInt(u)/(delta)));
         }
         if (hasroot)getApp().getProcQueue().postProc(new MethodProc(this,"_update"),ODSTEP);
         
         
     }
    public class Bar extends Canvas{
        private int value=0;
        public Bar(){
            setPrefSize(new Dimension(3,3*WYSOKOSC));
        }

        public void setValue(int v){
            value=v;
            needPaint();
        }
        @Override
        public void paint(Graphics g){
            // Gray squares run down from the top, one per value step, and blue ones fill upward
            // from y = 3*WYSOKOSC. For example, value 5 gives gray at y 0..12 and blue from 60 up
            // to 15.
            g.setColor(Color.GRAY);
            for(int i=0;i<value;i++){
                g.drawRect(0,3*i,2,2);
            }
            g.setColor(Color.BLUE);
            for(int i=value;i<=WYSOKOSC;i++){
                g.drawRect(0,3*(WYSOKOSC-(i-value)),2,2);
            }
        }
    }


}
