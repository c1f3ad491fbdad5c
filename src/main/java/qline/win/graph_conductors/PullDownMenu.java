/*
 * Builds a menu bar. A header column holds one touch button per group, above a resizable lowered
 * panel that holds the caller's content. Clicking a header opens that group's element row as a
 * raised panel laid over the content. addGroup creates the group and, through MenuEngine, its
 * header button; addElement and addLine then fill whichever group matches the name. The open popup
 * is kept in activeP as the panel's third child, and its x offset and minimum width are saved in
 * activex and activeSize for doCountLayout. A click reported by the click-catch panel, or a click
 * on a text-only element, closes the popup.
 */
package qline.win.graph_conductors;

import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.scm.BasicConductor;
import qline.scm.Component;
import qline.scm.CoorSwaper;
import qline.scm.Dimension;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Line3d;
import qline.win.bricks.TouchButton;
import qline.win.conductors.ClickCatchPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * Element menu wysuwane w kontrolkach
 */
public class PullDownMenu extends SerialPanel {
     /**
      * Size given to every ImageButton made by MenuElement; it is static and public, so changing
      * it affects every menu built afterwards.
      */
     public static Dimension iconSize= new Dimension(38,38);
     private MenuEngine me;
     private Array groups;
     private SerialPanel header;
     /**
      * Popup currently shown, or null when closed; while set it is child 2, after header (0) and
      * ccp (1).
      */
     private Panel3d activeP;
     /**
      * Index of the header last clicked or focused; headerFocusGain ignores repeated focus on it,
      * and closing the popup does not reset it.
      */
     private int posx=0;
     private int posy=0;
     /**
      * Index handed to the next HeaderButton; it grows by one per group, so it matches that
      * group's position in groups.
      */
     private int headerCount;
     private BasicConductor childCond;
     private CoorSwaper swap;
     private Dimension gap=Dimension.ZERO;
     private ClickCatchPanel ccp=new ClickCatchPanel();
     /**
      * Popup x, the summed widths of the groups before the open one.
      */
     private int activex;
     private int activey;
     /**
      * Minimum popup width: the open group's stored width plus 2.
      */
     private int activeSize;
     public  PullDownMenu(){
          super(HORIZ);
          me=new MenuEngine();
          header=new SerialPanel(VERT);
          header.setGap(new Dimension(0,2));
          activeP=null;
          headerCount=0;
          childCond=new BasicConductor();
          groups=new Array();
          swap=CoorSwaper.NO_SWAP;
          header.setBackgroundColor(Win.CONTROL_AREA_COLOR);
          // Content goes through childCond, so setChild and removeChild swap it without rebuilding
          // this wrapper.
          ccp.setChild(new Panel3d(childCond,Graph3d.LOWERED_PANEL));
          ccp.setClickCatchProc(new MethodProc(this,"raportClickOutsideMenu"));
          // These two adds fix header as child 0 and ccp as child 1; both layout methods index
          // them directly.
          add(header);
          add(ccp,SerialPanel.RESIZABLE);
     }
     public void raportClickOutsideMenu(){
          if(activeP!=null){
               // Detaching the group's list from the discarded Panel3d lets the same list be
               // wrapped again on the next open.
               remove(activeP);activeP.removeChild();
               activeP=null;
          }
     }
     public void setChild(Component child){childCond.setChild(child);}
     public void removeChild(){childCond.removeChild();}
     protected void _hidePulledMenu(){raportClickOutsideMenu();}
     protected void doCountLayout(){
          super.doCountLayout();
          // Popup top is the header's preferred height; the bounds below subtract 1, so the popup
          // overlaps the header's last pixel row.
          activey=getPrefSize(getChild(0)).getH();
          Dimension swapGap=swap.get(gap);                               // gapy
          int y=swapGap.getH(); // gapy
          Dimension size=swap.get(getSize());
          Dimension prefSize=swap.get(getPrefSize());          // roboczo
          boolean isResizable=false;
          int width=size.getW()-2*swapGap.getW();
          int i,h;
          // Stacks header and ccp top to bottom. The first RESIZABLE child (ccp) absorbs the
          // difference between actual and preferred height, clamped at zero. Example: actual
          // height 300, preferred 120, ccp preferred 80 gives ccp 260.
          for(i=0;i< 2 ; ++i){
               Component child=getChild(i);
               Dimension childPref=swap.get(getPrefSize(child));
               h=childPref.getH();
               if(!isResizable && getConstraints(child)==RESIZABLE){
                    h+=size.getH()-prefSize.getH();
                    if(h<0) h=0;
                    isResizable=true;
               }
               setBounds(child,swap.get(new Rectangle(swapGap.getW(),y,width,h)));
               y+=h+swapGap.getH();                           // gap
               setVisible(child,true);
          }
          Component child;
          if( activeP!=null){
               child=getChild( 2);
               int w=getPrefSize(child).getW();
               // The popup is never narrower than its header button plus 2, even if the element
               // row prefers less.
               if(w<activeSize) w=activeSize;
               setBounds(child,new Rectangle(activex,activey-1,w,getPrefSize(child).getH()));
               setVisible(child,true);
          }
     }
     protected void doCountPrefSize(){
          super.doCountPrefSize();
          Dimension swapGap=swap.get(gap);
          int i,w=0,h=swapGap.getH();                 // gapy
          boolean isResizable=false;
          // Width is the widest child until a RESIZABLE one appears; that child's own width then
          // replaces it and stops further growth, so here ccp decides. Height is one leading gap
          // plus each child's height and a gap after it.
          for(i=0;i<2;++i){
               Component child=getChild(i);
               Dimension pref=swap.get(getPrefSize(child));
               if(!isResizable && getConstraints(child)==RESIZABLE){
                    w=pref.getW();                // pref szerokosc childa constrained
                    isResizable=true;
               }
               if(!isResizable) w=Math.max(w,pref.getW()); // pref szerokosc panelu
               h+=pref.getH();                   // pref wyokosc childa
               h+=swapGap.getH();               // gap
          }
          w+=2*swapGap.getW();                  // * gapy
          setPrefSize(swap.get(new Dimension(w,h)));
    }
    /**
     * The group must be in groups before me.addGroup runs, because that call writes the header
     * width into the last group.
     */
    public void addGroup(String groupName){
        groups.add(new MenuGroup(groupName));
        me.addGroup(groupName);
    }
    public void addElement(String groupName,String iconFileName,Action action){
        // Every group with this name gets its own new element; an unknown name is ignored
        // silently.
        for(int i=0;i<groups.getSize();i++)
            if(((MenuGroup)groups.get(i)).getName().equals(groupName)) ((MenuGroup)groups.get(i)).addElement(iconFileName, action);
    }
    public void addElement(String groupName,Action action){
        for(int i=0;i<groups.getSize();i++)
            if(((MenuGroup)groups.get(i)).getName().equals(groupName)) ((MenuGroup)groups.get(i)).addElement(action);
    }
    public void addLine(String groupName,int style){
        for(int i=0;i<groups.getSize();i++)
            if(((MenuGroup)groups.get(i)).getName().equals(groupName)) ((MenuGroup)groups.get(i)).addLine(style);
    }
    public  class MenuGroup{
        private SerialPanel list;
        private String name;
        private int width;
        public MenuGroup(String name){
            list=new SerialPanel(HORIZ);
            list.setBackgroundColor(Win.CONTROL_AREA_COLOR);
            list.setGap(new Dimension(2,2));
            this.name=name;
        }
        public int getWidth(){return width;}
        public void setWidth(int w){width=w;}
        public String getName(){return name;}
        public void addLine(int style){list.add(new Line3d(style));}
        public void addElement(String iconFileName,Action action){list.add(new MenuElement(iconFileName,action));}
        public void addElement(Action action){list.add(new MenuElement(action));}
        public SerialPanel getList(){return list;}
    }
    public  class MenuElement extends SerialPanel{
        private Action action;
        private ImageButton ib;
        private TouchButton tb;
        /**
         * Icon sits above the label and both fire the same action; unlike the text-only
         * constructor, this one registers no click callback, so choosing it does not itself close
         * the popup.
         */
        public MenuElement(String iconFileName,Action action){
            super(VERT);
            ib=new ImageButton(action,iconFileName,iconSize);
            add(ib);
            tb=new  TouchButton(action);
            add(tb,SerialPanel.RESIZABLE);
        }
        public MenuElement(Action action){
            super(VERT);
            // Performing the action also calls click, which closes the open popup.
            action.addActionPerformedProc(new MethodProc(this,"click"));
            tb=new  TouchButton(action);
            add(tb,SerialPanel.RESIZABLE);
        }
        public void click(){_hidePulledMenu();}
    }
    public class MenuEngine{
        private Array array;
        public void addGroup(String groupName){
            HeaderButton hb=new HeaderButton(this,headerCount,groupName);
            header.add(hb.getTouchButton());
            ((MenuGroup)groups.get(groups.getSize()-1)).setWidth(hb.getWidth());
            headerCount++;
        }
        /**
         * Replaces any open popup, even for the same index, with a new raised panel around the
         * group's list. Example: widths 40, 55, 30 and index 2 give activex 95 and activeSize 32.
         */
        public void headerClick(int index){
            posx=index;
            if (activeP!=null){
                remove(activeP);
                activeP.removeChild();
            }
            activeP=new Panel3d(((MenuGroup)groups.get(index)).getList(),Graph3d.RAISED_PANEL);
            activex=0;
            for(int i=0;i<index;i++) {
                activex=activex+((MenuGroup)groups.get(i)).getWidth();
            }
            activeSize=((MenuGroup)groups.get(index)).getWidth()+2;
            PullDownMenu.this.add(activeP);
        }
        public void headerFocusGain(int index){
            // Focus on the same header does nothing; focus on another one records it and moves a
            // popup only if one is open.
            if (posx==index) return;
            posx=index;
            if(activeP!=null){
                remove(activeP);
                activeP.removeChild();
                activeP=new Panel3d(((MenuGroup)groups.get(index)).getList(),Graph3d.RAISED_PANEL);
                activex=0;
                for(int i=0;i<index;i++) {
                    activex=activex+((MenuGroup)groups.get(i)).getWidth();
                }
                activeSize=((MenuGroup)groups.get(index)).getWidth()+2;
                PullDownMenu.this.add(activeP);
            }
        }
        public class HeaderButton{
            private int index;
            private TouchButton tb;
            private MenuEngine me;
            public HeaderButton(MenuEngine me,int index,String groupName){
                this.index=index;
                Action action=new Action(new MethodProc(this,"doClick"),true,groupName);
                tb=new  TouchButton(action);
                this.me=me;
            }
            public TouchButton getTouchButton(){return tb;}
            /**
             * Passes this button's fixed index, so the engine looks the group up by position.
             */
            public void doClick(){me.headerClick(index);}
            public int getWidth(){return tb.getMySize().getW();}
            public void doFocusGain(){ me.headerFocusGain(index);}
        }
    }
}
