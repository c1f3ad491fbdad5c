/*
 * Draws a wrapped paragraph whose text may contain [code] placeholders. build loads the text and
 * alignment, and both repaint on change. paint splits the text into words and space runs, wraps
 * them to grwidth and draws each line with alignment 1 left, 2 right, 3 centre or 4 justified.
 * While filled, placeholders whose code exists in the record chosen by fill are replaced by that
 * record's value. translateLinks renames the codes and fillFieldsArray collects them.
 */
package qline.qdraw.elements;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qdraw.ComplexTextEditWindow;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Graphics;

public class ComplexTextElement extends DesktopElement {
	
	// nazwa przykladowego tekstu
	public static final String SAMPLE_TEXT = Application.app.translate("QM_LABELS","text z\u0142o\u017cony");
	// nazwa domyslna na liscie elementow
	private static String elementName = "Tekst z\u0142o\u017cony";
	
	// nazwy pol w rekordzie
	private final static String FIELD_ALIGNMENT = "align";
	private final static String FIELD_CONTENTS = "contents";
	
	private static final String TITLE_FILL = Application.app.translate("QM_LABELS","Wype\u0142nienie");
	
	private Param alignment;
	private Param contents;
	
	/**
	 * Record chosen by fill; read only while filled is true.
	 */
	private FinalRecord fillRecord = null;
	
	//style elementu
	private static int style = 6350;
	
	public ComplexTextElement(ReadOnlyRecord r){
		super(r,style,elementName);
	}
	
	/**
	 * Names the same tab title that getPropertiesWindow gives the text editor.
	 */
	public String getInitialTab(){
		return ComplexTextElement.TITLE_FILL;
	}
	
	public void build(ReadOnlyRecord r){
		super.build(r);
		
		// Defaults are alignment 1 and the translated sample text when the record lacks the field.
		alignment = new Param(new Integer(r.getInt(FIELD_ALIGNMENT,1)));		
		contents = new Param(new String(r.getString(FIELD_CONTENTS,SAMPLE_TEXT)));
		
		alignment.addChangeProc(new MethodProc(this,"needPaint"));
		contents.addChangeProc(new MethodProc(this,"needPaint"));
	}
	
	//zapis do rekordu
	public Record toRecord(){
		
		Record r = super.toRecord();
		
		r.put(FIELD_ALIGNMENT,alignment.getInt());
		r.put(FIELD_CONTENTS,contents.getString());
		
		return r;
	}
	
	public void paint(Graphics g){
		
		if (grwidth<=1 || grheight<=1) return;
		
		super.paint(g);
		drawBackground(g);
		setColor(g);
		setFont(g);
		drawStrings(getStrings(),g);
		drawFrame(g);
	}
	
	public ElementPropertiesWindow getPropertiesWindow(Window parentW){
		
		ElementPropertiesWindow w = super.getPropertiesWindow(parentW);
		w.add(new Window3d(new ComplexTextEditWindow(this,parentW,contents,alignment)),TITLE_FILL);
		return w;
	}
	
	/**
	 * Tokens after the first on a line get a leading space. A token that would reach grwidth
	 * starts a new line unless the line is empty. Example: grwidth 100, sum 80 and a 30-wide token
	 * gives 110, so the line is drawn and the token opens the next one. After an explicit newline
	 * and at the end, a justified line is drawn left aligned.
	 */
	public void drawStrings(Array a, Graphics g){
		
		int line = 0;
		int sum = 0;
		Array l = new Array();
		
		
		for (int i = 0; i < a.getSize(); i++){
			
			String s = a.getString(i);
			
			boolean koniecl = (s.indexOf('\n')!=-1);
			if (koniecl) s=s.substring(0,s.indexOf('\n'));
			
			String ns = s;
			if (l.getSize()>0) ns = " "+s;
			
			int slen = getScaledFontMetrics(g).getWidth(ns);
			
			if (sum + slen >= grwidth && sum!=0) {
				drawLine(l,line,g,alignment.getInt());
				l = new Array();
				line++;sum = 0;
				// The wrapped token starts the new line without its leading space, so sum uses the
				// bare width.
				sum = getScaledFontMetrics(g).getWidth(s);
				l.add(s);
			}else
			{
				sum += slen;
				l.add(ns);
			}
			if (koniecl) {
				if (alignment.getInt()==4) drawLine(l,line,g,1);
				else drawLine(l,line,g,alignment.getInt());
				l = new Array();
				sum = 0;
				line++;
			}
		}
		if (alignment.getInt()==4) drawLine(l,line,g,1);
		else drawLine(l,line,g,alignment.getInt());
	}
	
	/**
	 * Baseline is the ascent plus one line height per earlier line. For alignment 4 the free width
	 * is split evenly between gaps. Example: grwidth 100, total 70 and 4 tokens give a delta of
	 * 30/3 = 10. The division is done on integers before the cast.
	 */
	public void drawLine(Array a, int nr, Graphics g, int align){
		
		if (a.getSize()==0) return;
		
		int wys = getScaledFontMetrics(g).getHeight();
		int wys0 = getScaledFontMetrics(g).getAscent();
		int totalWidth = 0;
		
		
		for (int i = 0; i < a.getSize(); i++)
			totalWidth += getScaledFontMetrics(g).getWidth(a.getString(i));
		int x=0;
		double delta = 0;
		
		if (align==2) x = grwidth - totalWidth;
		if (align==3) x = (grwidth - totalWidth)/2;
		if (align==4 && a.getSize()>1)
			delta = (double)((grwidth - totalWidth)/(a.getSize()-1));
		
		for (int i = 0; i < a.getSize(); i++){
			
			String s = a.getString(i);
			
			g.drawString(s,x + (int)(delta * i),wys0+wys*nr);
			x += getScaledFontMetrics(g).getWidth(s);
		}
		
	}
	
	/**
	 * Splits on spaces and keeps newlines at the end of words. One space before a token is dropped
	 * and any further spaces become their own token, so "a  b" yields "a", " " and "b".
	 */
	private Array getStrings(){
		String s = insertValues(contents.getString());
		Array a = new Array();
		for (int i = 0; i < s.length();){
			if (s.charAt(i)==' ') i++;
			String spacje = new String();
			while (i < s.length() && s.charAt(i)==' ') {
				spacje = spacje + " ";
				i++;
			}
			if (spacje.length()>0) a.add(spacje);
			String wyraz = new String();
			while (i < s.length() && s.charAt(i)!=' ' && s.charAt(i)!='\n'){
				wyraz = wyraz + s.charAt(i);
				i++;
			}
			
			if (i < s.length() && s.charAt(i)=='\n'){
				wyraz = wyraz + '\n';
				i++;
			}
			
			if (wyraz.length()>0) a.add(wyraz);
				
		}
		return a;
	}
	
	/**
	 * Outside filled mode the text is returned unchanged. Each "[code]" whose code is a field of
	 * fillRecord becomes that field's value, an unknown code stays as written, and a '[' with no
	 * closing ']' is copied with the rest of the text.
	 */
	private String insertValues(String s){
		
		if (filled==false) return s;
		
		String res = "";
		
		for (int i = 0; i < s.length();){
			while (i < s.length() && s.charAt(i)!='[') {
				res += s.charAt(i);
				i++;
			}
			String zamiana = "";
			while (i < s.length() && s.charAt(i)!=']') {
				zamiana += s.charAt(i);
				i++;
			}
			if (i < s.length()) {
				i++;
				String kod = zamiana.substring(1);
				zamiana += "]";

				if (fillRecord.getFields().find(kod)!=-1)
					zamiana = fillRecord.getString(kod);
			}
			
			
			res += zamiana;
			
		}
		
		
		return res;
	}
	
	public void fill(Array sfa){
		// The record number is reduced by one to index sfa.
		fillRecord = sfa.getFinalRecord(getMyRecordNumber()-1);
		filled = true;
	}
	
	public void unfill(){
		// fillRecord is kept, but insertValues ignores it once filled is false.
		filled = false;
	}
	
	/**
	 * Replaces each bracketed code found in fields with the name at the same index in names,
	 * keeping unknown codes and an unclosed bracket as written.
	 */
	public void translateLinks(Array fields, Array names){
		
		int i = 0;
		String source = contents.getString("");
		
		String nowy = "";
		while (i < source.length()) {
			
			while (i < source.length() && source.charAt(i)!='['){
				nowy += source.charAt(i);
				i++;
			}
			
			boolean nawias = i < source.length();
			if (nawias) i++;
			
			String zamiana = "";
			
			while (i < source.length() && source.charAt(i)!=']') {
				zamiana += source.charAt(i);
				i++;
			}
			
			if (i < source.length()) {
				i++;
				
				int pos = fields.find(zamiana);
				if (pos == -1) nowy += "["+zamiana+"]"; else
				nowy += "["+names.getString(pos)+"]";
			} else if (nawias) nowy += "["+zamiana;
		}

		contents.set(nowy);
	}
	
	/**
	 * Adds each bracketed code without its brackets; an unclosed bracket adds nothing.
	 */
	public void fillFieldsArray(Array a){
		
		int i = 0;
		String source = contents.getString("");
		
		while (i < source.length()){
			while (i < source.length() && source.charAt(i)!='[') i++;
						
			String zamiana = "";
			
			while (i < source.length() && source.charAt(i)!=']') {
				zamiana += source.charAt(i);
				i++;
			}
			
			if (i < source.length()) {
				i++;
				String kod = zamiana.substring(1);
				a.add(kod);
			}
		}
	}
	
	/**
	 * Extends the base descriptors with alignment and contents, their defaults, field names and
	 * the repaint method.
	 */
	public Array getParams(){
		Array a = super.getParams();
		
		a.add(new ElementParamDesc(
				alignment,ElementParamDesc.TYPE_INT,0,
				new Integer(1),FIELD_ALIGNMENT,"needPaint"));
		
		a.add(new ElementParamDesc(
				contents,ElementParamDesc.TYPE_STRING,0,
				SAMPLE_TEXT,FIELD_CONTENTS,"needPaint"));
		
		return a;
	}
	
	public String getDescription(){
		
		return "Akapit";
	}
	
}
