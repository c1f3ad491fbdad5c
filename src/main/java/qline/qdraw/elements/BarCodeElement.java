/*
 * Draws a barcode of the chosen standard inside the element's drawing area. The constructor reads
 * the standard and both alignments from the record, with defaults EAN8, 5 and 3. A change of
 * standard rebuilds the BarCode encoder and repaints, and alignment changes only repaint. paint
 * first scales the code to the area, then picks the text to print: a filled value that is valid
 * for the standard, the sample while the element is not filled, or a black block sized like the
 * sample when the filled value is invalid.
 */
package qline.qdraw.elements;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.misc.BarCode;
import qline.qdraw.AlignmentWindow;
import qline.qdraw.OneLineSelection;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Color;
import qline.scm.Graphics;
import qline.scm.Point;

public class BarCodeElement extends DesktopElement{
	//Nazwy pol
    public final static String FIELD_BARCODE_STANDARD = "Standard";
    public final static String FIELD_BARCODE_ALIGN_V = "AlignV";
    public final static String FIELD_BARCODE_ALIGN_H = "AlignH";
	//Nazwa domyslna
	public static final String DEFAULT_STANDARD = "EAN8";
	//nazwy tytulow kart we wlasciwosciach elementu
	public static final String PROPERTIES_TITLE_STANDARD = Application.app.translate("QM_LABELS", "Standard");
	public static final String PROPERTIES_TITLE_ALIGNMENT = Application.app.translate("QM_LABELS", "Wyr\u00f3wnanie");
	
	//nazwa i styl obiektu
	private static String elementName = "Kod kreskowy";
	private static int style = 526;
	
	//pole standardu kodu kreskowego
    public Param standard = new Param(DEFAULT_STANDARD);
    //pole wyrownania poziomego
    public Param alignH;
    //pole wyrownania pionowego
    public Param alignV;
    
    //kod do druiku
    private BarCode bc;
    //konstruktor
	public BarCodeElement(ReadOnlyRecord r){
		// The base constructor reads the common element fields before the barcode fields are read
		// here.
		super(r,style,elementName);
		
		// Standard may be replaced by the stored value, so its change proc is attached only
		// afterwards, to the final Param.
		if (r.getFields().find(FIELD_BARCODE_STANDARD)!=-1)
        	standard = new Param(r.getString(FIELD_BARCODE_STANDARD));
		standard.addChangeProc(new MethodProc(this,"_standardChange"));
		
        // In paint, alignV 5 means top and any other value means bottom; alignH 3 means left and
        // any other value means right.
        alignV = new Param( new Integer(5));
        if (r.getFields().find(FIELD_BARCODE_ALIGN_V)!=-1)
        	alignV = new Param(r.getInt(FIELD_BARCODE_ALIGN_V));
        
        alignV.addChangeProc(new MethodProc(this,"needPaint"));
        
        alignH = new Param(new Integer(3));
        if (r.getFields().find(FIELD_BARCODE_ALIGN_H)!=-1)
        	alignH = new Param(r.getInt(FIELD_BARCODE_ALIGN_H));
        
        alignH.addChangeProc(new MethodProc(this,"needPaint"));

	    // Encoder for the current standard, rebuilt in _standardChange.
	    bc = new BarCode(standard.getString());
	    
	    // When no static fill source is set yet, the standard's sample code becomes it.
	    if (simpleFillSourceStatic.get()==null)
	    	simpleFillSourceStatic.set(bc.getSample());
	}
	
	//zapis do rekordu

	public Record toRecord(){
		Record r = super.toRecord();
		
		r.put(FIELD_BARCODE_STANDARD,standard.getString());
        r.put(FIELD_BARCODE_ALIGN_H,alignH.getInt());
        r.put(FIELD_BARCODE_ALIGN_V,alignV.getInt());
        
        return r;
	}
	
    //zmiana standardu
	public void _standardChange(){
	    bc = new BarCode(standard.getString());
	    needPaint();
	}
	
	private String getPrintCode(){
		
		// A value valid for the standard is always printed. Otherwise null while filled, so paint
		// draws a block, or the sample for design view.
		if (bc.correctString(simpleFillout.getString()) )
			return simpleFillout.getString();
		if (filled)
			return null;
		else return bc.getSample();
	}
	
	/**
	 * Resets magnification to 1 so widths are measured unscaled, then uses area size divided by
	 * code size. Example: grwidth 200 and a code 100 wide gives 2.0. The two 128 standards scale
	 * by height instead and fall back to width when the result overflows grwidth.
	 */
	private void countMagnification(){
		bc.setMagnification(1);
		String prn=getPrintCode();
			if (prn==null) prn=bc.getSample();
			
		double sx = bc.getWidth(prn);
		double gx = grwidth;
		if ("Code128".equals(standard.get()) || "EAN128 uniwersalny".equals(standard.get())){
			sx = (double)bc.getHeight();
			gx = (double)grheight;
		}
		bc.setMagnification( gx / sx );
		
		if (("Code128".equals(standard.get()) || "EAN128 uniwersalny".equals(standard.get())) && bc.getWidth(prn) > grwidth) {
			System.out.println("Nie mie\u015bci si\u0119 w pale!");
			bc.setMagnification(1);
			sx = (double)bc.getWidth(prn);
			gx = (double)grwidth;
			bc.setMagnification( gx / sx );
			System.out.println("wolne:"+bc.getWidth(prn)+" zaj\u0119te:"+gx);
		}
	}
	//rysowanie
	public void paint(Graphics g){
		// Nothing is drawn in an area of one pixel or less.
		if (grwidth<=1 || grheight<=1) return;
		
		super.paint(g);
		
        countMagnification();
        
        String s=getPrintCode();
        
        if (s!=null){
              
          int wdth = bc.getWidth(s);
          int hght = bc.getHeight();
          // With alignH other than 3, the code's right edge meets the area's right edge.
          int posx = (alignH.getInt(3)==3)?0:grwidth-wdth;
          int posy = (alignV.getInt(5)==5)?0:grheight-hght;
                  
          // The two 128 standards are drawn from the top with the full area height passed in, so
          // alignV does not apply to them.
          if (bc.getStandardName().equalsIgnoreCase("Code128") || bc.getStandardName().equalsIgnoreCase("EAN128 uniwersalny"))	
        	  bc.drawCode(new Point(posx,0),g,getPrintCode(),grheight);
          else bc.drawCode(new Point(posx,posy),g,s);
        }
              
        else{
          // A filled value the standard rejects is shown as a solid black bar sized like the
          // sample.
          s=bc.getSample();
          int wdth = bc.getWidth(s);
          int hght = bc.getHeight();
          int posx = (alignH.getInt(3)==3)?0:grwidth-wdth;
          int posy = (alignV.getInt(5)==5)?0:grheight-hght;
          g.setColor(Color.BLACK);
          g.fillRect(posx,posy,wdth,hght);
        }
	}
	//okno element wlasciwosci
    public ElementPropertiesWindow getPropertiesWindow(Window parent){
    	// Adds a standard selector and an alignment editor as tabs on the base properties window.
    	ElementPropertiesWindow w = super.getPropertiesWindow(parent);
    	w.add(new OneLineSelection(parent,standard,BarCode.getStandards()),PROPERTIES_TITLE_STANDARD);
    	w.add(new Window3d(new AlignmentWindow(parent,alignH,alignV)),PROPERTIES_TITLE_ALIGNMENT);
    	
    	return w;
    }
	
	//opis
	public String getDescription()
	{return "Kod kreskowy";}
	
}
