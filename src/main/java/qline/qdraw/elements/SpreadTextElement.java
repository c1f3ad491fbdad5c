/*
 * Draws a text string one letter per fixed-width cell, with an optional frame, vertical separators
 * between cells and small marks at the bottom of cell boundaries. build creates six Params with
 * defaults and overrides each one from the record only when that field exists. It then attaches
 * one shared repaint listener to all six. toRecord writes the same keys back, and getParams
 * describes the same Params with matching defaults. paint chooses which text to show and hands it
 * to paintString, which cuts, pads, substitutes and clips it before drawing. build must run before
 * paint, toRecord, getParams or the property tab, since all of them read the Params it creates.
 */
package qline.qdraw.elements;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Money;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.win.bricks.Checkbox;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.Label;
import qline.win.bricks.MoneyEdit;
import qline.win.bricks.StringEdit;
import qline.win.layout.SerialPanel;

public class SpreadTextElement extends DesktopElement{
public static final String SAMPLE_TEXT=Application.app.translate("QM_LABELS","text rozstrzelony");
/**
 * These record keys are shared by build, toRecord and getParams, so renaming one stops stored
 * values from being read back.
 */
public static final String FIELD_SPREAD_TEXT_START_OFFSET="StartOfs";
public static final String FIELD_SPREAD_TEXT_MAX_LENGTH="MaxLenght";
public static final String FIELD_SPREAD_TEXT_SPREADING="Spreading";
public static final String FIELD_SPREAD_TEXT_FRAME_TRUNK="FrameTrunk";
public static final String FIELD_SPREAD_TEXT_FRAME_SEPARATORS="FrameSeparator";
public static final String FIELD_SPREAD_TEXT_FRAME_EMPTYCHAR="EmptyChar";
/**
 * The spreading is the horizontal step per letter before scaling; paintString multiplies it by
 * scaleRatio.
 */
public static final double DEFAULT_SPREADING=8.0;
public static final int DEFAULT_FRAMEING=0;
public static final int DEFAULT_START_OFFSET=1;
public static final int DEFAULT_MAX_LENGTH=99;
public static final String DEFAULT_EMPTY_CHAR=" ";
public static final String PROPERTIES_TITLE_SPREADING=Application.app.translate("QM_LABELS","Rozstrzeliwanie");

private static String ELEMENT_NAME="Tekst rozstrzelony";
private static int ELEMENT_STYLE=6862;

/**
 * startOffset is a 1-based position of the first shown character; maxLength is both the cut length
 * and the length the text is padded to.
 */
public Param startOffset;
public Param maxLength;
public Param spreading;
public Param emptyChar;

/**
 * Both flags count as on only when their int value equals 1.
 */
public Param hasseparators,hastrunks;

/**
 * A single listener instance is shared by every Param, so any property change requests a repaint.
 */
private Runnable repaintProc=new MethodProc(this,"needPaint");


public SpreadTextElement(ReadOnlyRecord r){
  super(r,ELEMENT_STYLE,ELEMENT_NAME);
}

public void build(ReadOnlyRecord r){
  super.build(r);

  simpleFillout.addChangeProc(new MethodProc(this,"needPaint"));

  // A missing static source gets the sample text, so a new element shows something.
  if (null==simpleFillSourceStatic.get()){
    simpleFillSourceStatic.set(SAMPLE_TEXT);
  }
  
  startOffset=new Param(new Integer(DEFAULT_START_OFFSET));
  maxLength=new Param(new Integer(DEFAULT_MAX_LENGTH));
  spreading=new Param(new Double(DEFAULT_SPREADING));
  hasseparators=new Param(new Integer(DEFAULT_FRAMEING));
  hastrunks=new Param(new Integer(DEFAULT_FRAMEING));
  emptyChar=new Param(DEFAULT_EMPTY_CHAR);

  // Each field is read only if the record contains it; otherwise the default set above stays.
  if (r.getFields().find(FIELD_SPREAD_TEXT_START_OFFSET)!=-1) startOffset.set(r.getInt(FIELD_SPREAD_TEXT_START_OFFSET));
  if (r.getFields().find(FIELD_SPREAD_TEXT_MAX_LENGTH)!=-1) maxLength.set(r.getInt(FIELD_SPREAD_TEXT_MAX_LENGTH));
  if (r.getFields().find(FIELD_SPREAD_TEXT_SPREADING)!=-1) spreading.set(r.getDouble(FIELD_SPREAD_TEXT_SPREADING));
  if (r.getFields().find(FIELD_SPREAD_TEXT_FRAME_SEPARATORS)!=-1) hasseparators.set(r.getInt(FIELD_SPREAD_TEXT_FRAME_SEPARATORS));
  if (r.getFields().find(FIELD_SPREAD_TEXT_FRAME_TRUNK)!=-1) hastrunks.set(r.getInt(FIELD_SPREAD_TEXT_FRAME_TRUNK));
  if (r.getFields().find(FIELD_SPREAD_TEXT_FRAME_EMPTYCHAR)!=-1) emptyChar.set(r.getString(FIELD_SPREAD_TEXT_FRAME_EMPTYCHAR));

  // Listeners are attached after loading, so the set calls above do not trigger repaints.
  startOffset.addChangeProc(repaintProc);
  maxLength.addChangeProc(repaintProc);
  spreading.addChangeProc(repaintProc);
  hastrunks.addChangeProc(repaintProc);
  hasseparators.addChangeProc(repaintProc);
  emptyChar.addChangeProc(repaintProc);

}

public void paint(Graphics g){
  super.paint(g);
  
  // Boxes of 1 pixel or less in either direction are not drawn.
  if (grwidth>1 && grheight>1){
    drawBackground(g);
    setColor(g);
    setFont(g);

    FontMetrics fm=getScaledFontMetrics(g);
    // The baseline centres the glyphs vertically: for example, grheight 20, ascent 12 and descent
    // 4 give 10+4=14.
    int h=grheight/2+(fm.getAscent()-fm.getDescent())/2;
    // Static fills always show the fill output; other fill types show it only once filled, and
    // otherwise show the bracketed fill source definition.
    if (simpleFillType.getInt()==SIMPLE_FILL_STATIC){
		paintString(g,simpleFillout.getString(),1,h);
    }else{
      if (filled){
        paintString(g,simpleFillout.getString(),1,h);
      }else{
        paintString(g,"["+getFillSourceDefinition().toString()+"]",1,h);
      }
    }
  }
}

private void paintString(Graphics g,String s,int xpos,int ypos){
  if (s==null) s="***";
  boolean hassepar=hasseparators.getInt(0)==1;
  boolean hastr=hastrunks.getInt(0)==1;
  // Offsets below 1 are clamped to 1. For example, with "ABCDEF", offset 3 and maxLength 2,
  // koniec=min(6,4)=4, giving "CD". An offset past the end leaves ss empty.
  int strt=startOffset.getInt(1);
  if (strt<1) strt=1;
  String ss="";
  if (strt<=s.length()){
    int koniec=Math.min(s.length(),(strt-1)+maxLength.getInt(1));
    ss=s.substring(strt-1,koniec);
  }
  // Text shorter than maxLength goes through justifyLeftToLength with maxLength as the target.
  if (ss.length()<maxLength.getInt(1)){
	StringUtil utl=new StringUtil(ss);  
    ss=utl.justifyLeftToLength(maxLength.getInt(1));
  }
  StringUtil utl=new StringUtil(ss);
  // spaces are shown as the first character of the empty-char setting
  ss=utl.stringReplace(" ",((emptyChar.getString(DEFAULT_EMPTY_CHAR)+" ").charAt(0))+"");
  
  // The unscaled width limits the letter count: width 40 with spreading 8 allows 5 letters. A
  // spreading of 0 with a positive width gives Infinity, which casts to Integer.MAX_VALUE, so
  // nothing is clipped.
  int maxletters=(int) (width.getDouble()/spreading.getDouble());
  if (ss.length()>maxletters) ss=ss.substring(0,maxletters);
  
  FontMetrics fm=getScaledFontMetrics(g);
  
  // Frame thickness is scaled like the letters and raised to at least 1 when a frame is drawn.
  int bsize=(int) (scaleRatio.getDouble()*frameThickness.getDouble(0.0));
  boolean paintFrame=frameUsed.getInt(0)!=0;
  if (paintFrame){
    if (bsize==0) bsize=1;
    g.setColor((Color) frameColor.get());
    // The frame spans all cells: at scale 1, 5 letters with spreading 8 give xpos+40-2 as the far
    // coordinate.
    g.drawRect(new Rectangle(xpos,0,xpos+(int) (scaleRatio.getDouble()*ss.length()*spreading.getDouble(0.0))-2,grheight-1),bsize);
  }
  
  
  if (ss.length()>0){
    for (int i=0;i<ss.length();i++){
      String letter=ss.substring(i,i+1);
      int centerofs=0;
      if (hassepar){
        // Cell i runs from sofs to eofs. For example, with xpos 1, scale 1, spreading 8 and i=2,
        // the cell covers 17 to 25.
        int eofs=xpos+ (int) (scaleRatio.getDouble()*(i+1)*spreading.getDouble(0.0));
        int sofs=xpos+(int) (scaleRatio.getDouble()*i*spreading.getDouble(0.0));
        int lw=fm.getWidth(letter);
        // center the letter within its cell
        if (eofs-sofs>lw) centerofs=(eofs-sofs-lw)/2;
        if (paintFrame){
          g.setColor((Color) frameColor.get());
          // Separators sit on each cell's right edge and are drawn only when the frame is also on.
          g.drawLine(eofs,0,eofs,grheight-1);
        }
        // small trunk marks at the bottom between cells
        if (hastr && (i<ss.length()-1)){
          // Marks are a fifth of the cell wide and a fifth of the box high, centred on the
          // boundary, and are skipped after the last cell. They use the frame colour only when the
          // frame set it; otherwise they use the text colour.
          int tw=(eofs-sofs)/5;
          int th=grheight/5;
          g.fillRect(eofs-(tw/2),grheight-th,tw,th);
        }
      }
      // restore the text colour after drawing the frame
      setColor(g);
      // Letters start at their cell's left edge; centerofs is nonzero only when separators are on.
      g.drawString(letter,xpos+(int) (scaleRatio.getDouble()*i*spreading.getDouble(0.0))+centerofs,ypos);
    }
  }
}

public Record toRecord(){
  Record r=super.toRecord();
  
  // Each Param is written under the same key build reads it from.
  r.put(FIELD_SPREAD_TEXT_START_OFFSET,startOffset.getInt());
  r.put(FIELD_SPREAD_TEXT_MAX_LENGTH,maxLength.getInt());
  r.put(FIELD_SPREAD_TEXT_SPREADING,spreading.getDouble());
  r.put(FIELD_SPREAD_TEXT_FRAME_SEPARATORS,hasseparators.getInt(0));
  r.put(FIELD_SPREAD_TEXT_FRAME_TRUNK,hastrunks.getInt(0));
  r.put(FIELD_SPREAD_TEXT_FRAME_EMPTYCHAR,emptyChar.getString(DEFAULT_EMPTY_CHAR));
  
  return(r);
}

public ElementPropertiesWindow getPropertiesWindow(Window p){
  ElementPropertiesWindow w=super.getPropertiesWindow(p);
  // The extra tab is titled PROPERTIES_TITLE_SPREADING and holds editors built by getZakladka.
  w.add(new Window3d(getZakladka(w)),PROPERTIES_TITLE_SPREADING);
  return(w);
}


/**
 * Each editor is bound directly to a Param, so an edit fires repaintProc.
 */
private Window getZakladka(Window pw){
  Window w=new Window("Spreading");
  w.hideTitle();
  SerialPanel s=new SerialPanel(0x131A7);
  s.setGap(new Dimension(5,5));
  
  s.add(getParamPanel(Application.app.translate("QM_LABELS","Odleg\u0142o\u015b\u0107 mi\u0119dzy literami"),spreading));
  s.add(getParamPanelInt(Application.app.translate("QM_LABELS","Ile liter pokazywa\u0107 maksymalnie"),maxLength));
  s.add(getParamPanelInt(Application.app.translate("QM_LABELS","Od kt\u00f3rej litery zaczyna\u0107"),startOffset));
  s.add(getParamPanelCB(Application.app.translate("QM_LABELS","Separator kratki obramowania"),hasseparators));
  s.add(getParamPanelCB(Application.app.translate("QM_LABELS","Pud\u0142a bazowe do obramowania"),hastrunks));
  s.add(getParamPanelString(Application.app.translate("QM_LABELS","Pusty znak"),emptyChar,1));
  
  w.getFrame().setChild(s);
  return(w);
}

/**
 * Spreading is edited with '.' as the decimal mark and 2 decimals.
 */
private SerialPanel getParamPanel(String name,Param p){
  SerialPanel s=new SerialPanel(0x1222F);
  s.add(new Label(""),SerialPanel.RESIZABLE);
  s.add(new Label(name+": "));
  MoneyEdit mo=new MoneyEdit(p);
  mo.setFormat('.',Money.EMPTY_SEPARATOR,2);
  mo.setPrefWidth(5);
  s.add(mo);
  return(s);
}

private SerialPanel getParamPanelInt(String name,Param p){
  SerialPanel s=new SerialPanel(0x1222F);
  s.add(new Label(""),SerialPanel.RESIZABLE);
  s.add(new Label(name+": "));
  IntegerEdit mo=new IntegerEdit(p);
  mo.setPrefWidth(2);
  s.add(mo);
  return(s);
}

private SerialPanel getParamPanelCB(String name,Param p){
  SerialPanel s=new SerialPanel(0x1222F);
  s.add(new Label(""),SerialPanel.RESIZABLE);
  s.add(new Label(name+": "));
  Checkbox mo=new Checkbox(p);
  s.add(mo);
  return(s);
}

private SerialPanel getParamPanelString(String name,Param p,int len){
  SerialPanel s=new SerialPanel(0x1222F);
  s.add(new Label(""),SerialPanel.RESIZABLE);
  s.add(new Label(name+": "));
  StringEdit mo=new StringEdit(p,len,len+1);
  s.add(mo);
  return(s);
}

/**
 * Each entry pairs a Param with its type, default, record key and the repaint method name.
 */
public Array getParams(){
  Array a=super.getParams();
  a.add(new ElementParamDesc(startOffset,ElementParamDesc.TYPE_INT,0,new Integer(DEFAULT_START_OFFSET),FIELD_SPREAD_TEXT_START_OFFSET,"needPaint"));
  a.add(new ElementParamDesc(maxLength,ElementParamDesc.TYPE_INT,0,new Integer(DEFAULT_MAX_LENGTH),FIELD_SPREAD_TEXT_MAX_LENGTH,"needPaint"));
  a.add(new ElementParamDesc(spreading,ElementParamDesc.TYPE_DOUBLE,0,new Double(DEFAULT_SPREADING),FIELD_SPREAD_TEXT_SPREADING,"needPaint"));
  a.add(new ElementParamDesc(hasseparators,ElementParamDesc.TYPE_INT,0,new Integer(DEFAULT_FRAMEING),FIELD_SPREAD_TEXT_FRAME_SEPARATORS,"needPaint"));
  a.add(new ElementParamDesc(hastrunks,ElementParamDesc.TYPE_INT,0,new Integer(DEFAULT_FRAMEING),FIELD_SPREAD_TEXT_FRAME_TRUNK,"needPaint"));
  a.add(new ElementParamDesc(emptyChar,ElementParamDesc.TYPE_STRING,0,DEFAULT_EMPTY_CHAR,FIELD_SPREAD_TEXT_FRAME_EMPTYCHAR,"needPaint"));
  return(a);
}

public String getDescription(){
  return("Tekst rozstrzelony");
}

}
