/*
 * A closable window without a title bar that lists a printout's structure as a column of
 * self-painted rows: the printout root, each section, each fragment in a section's print area, and
 * a final print-preview row. rebuild regenerates the rows from the engine's main element and
 * replaces the panel content; the constructor calls it and then selects the printout row. A left
 * click makes a row's element the engine's edited element and moves the bold highlight. A right
 * click on an element row opens its properties window, and the preview row drives the engine's
 * preview.
 */
package qline.qtenberg;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.BasicConductor;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.win.Win;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.scm.Input;


/**
 * Okno z listą struktury wydruku: wydruk, jego sekcje, fragmenty sekcji
 * oraz pozycja podglądu wydruku.
 */
public class QtStructureWindow extends ClosableWindow{

	public static String 
		ICON_PRINTOUT = "qtenberg/icon/icon_printout.gif",
		ICON_SECTION = "qtenberg/icon/icon_section.gif",
		ICON_FRAGMENT = "qtenberg/icon/icon_fragment.gif",
		ICON_PRINT_PREVIEW = "qtenberg/icon/icon_printpreview.gif";

	
	/**
	 * Sets the icon size and the indent per depth level: with 16 pixels, a fragment at depth 2
	 * draws its icon at x = 2*16 + 2 = 34.
	 */
	public static Dimension IMAGE_SIZE = new Dimension(16, 16);
	/**
	 * SMALL_FONT is about two thirds of the default size plus one, for example 12 * 2 / 3 + 1 = 9.
	 */
	public static Font 
		FONT = Win.DEFAULT_FONT,
		SELECTED_FONT = new Font(Win.DEFAULT_FONT.getName(), 1, Win.DEFAULT_FONT.getSize()),
		SMALL_FONT = new Font(Win.DEFAULT_FONT.getName(), 2, Win.DEFAULT_FONT.getSize() * 2 / 3 + 1);
	QtEngine engine;
	Param actual;
	QtTreeElement root;
	BasicConductor listConductor;
	Array listElements;
	
	/**
	 * The row that currently has the highlight; activate keeps it to deselect on the next click.
	 */
	ListElement selected;
	/**
	 * The root row; it is null until a main element exists.
	 */
	ListElement printout;

	public QtStructureWindow(QtEngine engine){
		super("QtStructure");
		this.engine = engine; 
		hideTitle();

// 		Ramka okna zawiera przewijany panel
		PrefSizePanel psp = new PrefSizePanel(); 
			ScrollPanel sp = new ScrollPanel(3);
			psp.setChild(sp);
		frame.setChild(psp);

// 		Do listConductor, po zbudowaniu, zostanie podpięta lista ListElement'ów
			listConductor = new BasicConductor();
		sp.setChild(listConductor);
		rebuild();
		// Must follow rebuild, because printout is only set inside rebuildList.
		activatePrintout();
	}

	
	/**
	 * Any previous panel is removed first, then the rows from rebuildList are added in list order.
	 */
	public void rebuild(){
		if (listConductor.hasChild()) listConductor.removeChild();
		SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
			rebuildList(); // budujemy listę elementów
			for (int i = 0; i < listElements.getSize(); i++){
				s.add((ListElement)listElements.get(i));
			}
		listConductor.setChild(s);

	}
	/**
	 * Rows come out depth first: the root, then each section followed at once by its fragments,
	 * then the preview row. Two sections, the first with three fragments and the second with no
	 * print area, give seven rows. With no main element the list stays empty, and even the preview
	 * row is left out.
	 */
	public void rebuildList(){

// 		Element pe jest głównym elementem wydruku
		listElements = new Array();
		QtElement pe = (QtElement)engine.getMainElementParam().get();
		if (pe == null) return;
		printout = new PrintoutListElement(pe);
		
// 		Zaczynamy budować listę od samego korzenia
		listElements.add(printout);
		
// 		Teraz budujemy strukturę dzieci samego korzenia
		ReadOnlyArray kids = pe.getParamArray(QtConst.PARAM_KIDS);
		for (int i = 0; i < kids.getSize(); i++){
			QtElement section = (QtElement)kids.get(i);
	
//			Na pierwszym poziomie dzieci są sekcje:
			listElements.add(new SectionListElement(section));
			
			// A section without a print area contributes only its own row.
			QtElement printArea = (QtElement)section.getParamValue(QtConst.PARAM_PRINT_AREA);
			if (printArea != null){
				ReadOnlyArray kids2 = printArea.getParamArray(QtConst.PARAM_KIDS);
				for (int j = 0; j < kids2.getSize(); j++){
					QtElement fragment = (QtElement) kids2.get(j);
					listElements.add(new FragmentListElement(fragment));
			
				}
			}
			
		}

		listElements.add(new PrintPreviewListElement());

		
	} // rebuildList()
	
	/**
	 * Sets the engine's edited element, then deselects the old row before selecting le, so at most
	 * one row is bold; le must not be null.
	 */
	public void activate(QtElement e, ListElement le){
			engine.getElementParam().set(e);
			if (selected != null) selected.deselect();
			selected = le;
				selected.select();
	}

	public void activatePrintout(){
		// Does nothing when no printout row exists.
		if (printout != null) printout.leftClick();
	}

	/**
	 * Element listy rysowany samodzielnie: ikona, nazwa i ewentualnie identyfikator bufora.
	 */
	public abstract class ListElement extends Canvas{
		/**
		 * depth counts indent steps of one icon width; buf is drawn after the name in the small
		 * font.
		 */
		protected boolean selected = false;
		protected Image image;
		protected String s = "";
		protected String buf = "";
		protected int depth = 0;
		
		public ListElement(){
			super();
			// Rows are 160 wide and icon height plus 4 high, which is 20 pixels for 16-pixel
			// icons.
			setPrefSize(new Dimension(160, IMAGE_SIZE.getH() + 4));

		}
		
		public void select(){
			selected = true;
			needPaint();
		}

		public void deselect(){
			selected = false;
			needPaint();
		}
		
		/**
		 * The background darkens by 20 while the mouse is over the row. The name's baseline sits
		 * at three quarters of the height, 15 for a 20-pixel row. The buffer id starts after the
		 * name, measured in the regular FONT even when the name is drawn bold, plus the icon
		 * width, 4 and a 5-pixel gap: a 50-pixel name at depth 0 puts it at x = 75, with its
		 * baseline at 20 / 2 + 1 = 11.
		 */
		public void paint(Graphics g){
			g.setColor(Win.CONTROL_AREA_COLOR);
			if (isMouseOver()) g.setColor(Win.CONTROL_AREA_COLOR.darker(20));

			int start = depth * IMAGE_SIZE.getW();
			int width = getSize().getW();
			int height = getSize().getH();
			g.fillRect(0, 0, width, height);

			if (image != null) g.drawImage(image, start + 2, 2);

			if (selected) g.setFont(SELECTED_FONT); // czcionka pogrubiona
			else g.setFont(FONT); // czcionka normalna
			g.setColor(Color.BLACK);
			g.drawString(s, start + IMAGE_SIZE.getW() + 4, height * 3 / 4);

			start += g.getFontMetrics(FONT).getWidth(s) + IMAGE_SIZE.getW() + 4 + 5;
			
			if (buf != ""){ // identyfikator bufora małą czcionką
				g.setFont(SMALL_FONT);
				g.drawString(buf, start, (height * 1 / 2 + 1));
			}
			
		}
		
		
		
		/**
		 * Repaints so the hover shade appears and disappears.
		 */
		public void doMouseOverChange(){
			needPaint();
		}

		public void doMouseButtonChange(){
			// Button Input.MOUSE_LEFT calls leftClick and button Input.MOUSE_RIGHT calls rightClick; other buttons do nothing.
			if (getMouseButton() == Input.MOUSE_LEFT) leftClick();
			if (getMouseButton() == Input.MOUSE_RIGHT) rightClick();
		}
		
		public abstract void leftClick();
		public abstract void rightClick();
	}
	
	public class QtElementListElement extends ListElement{
		protected QtElement e;
		/**
		 * Rows backed by a QtElement; the label is the translated element name.
		 */
		public QtElementListElement(QtElement e){
			super();
			this.e = e;
			s = QtConst.translate(e.getName());
		}

		public void rightClick(){
			// Opens a properties window for this row's element through engine.runWindow.
			QtPropsWindow w = new QtPropsWindow(e, engine, 1);
	 		engine.runWindow(w);
		}

		public void leftClick(){
			activate(e, this);
		}
		
	}
	public class SectionListElement extends QtElementListElement{
		public SectionListElement(QtElement section){
			super(section);
			image = Application.app.getImage(ICON_SECTION, IMAGE_SIZE.getW(), IMAGE_SIZE.getH(), true);
			// Sections are indented one level below the root, which keeps depth 0.
			depth = 1;
		}
		
	}

	public class FragmentListElement extends QtElementListElement{
		public FragmentListElement(QtElement fragment){
			super(fragment);
			image = Application.app.getImage(ICON_FRAGMENT, IMAGE_SIZE.getW(), IMAGE_SIZE.getH(), true);
			depth = 2;
			// Fragments sit two levels deep and show the element's buffer id next to the name.
			buf = fragment.getParamString(QtConst.PARAM_BUFFER_ID);
		}
	}

	public class PrintoutListElement extends QtElementListElement{ // korzeń
		public PrintoutListElement(QtElement printout){
			super(printout);
			image = Application.app.getImage(ICON_PRINTOUT, IMAGE_SIZE.getW(), IMAGE_SIZE.getH(), true);
		}
	}
	
	public class PrintPreviewListElement extends ListElement{ // podgląd wydruku
		public PrintPreviewListElement(){
			super();
			// This row has no QtElement; its right click does nothing.
			s = QtConst.translate("Podgl\u0105d wydruku");
			image = Application.app.getImage(ICON_PRINT_PREVIEW, IMAGE_SIZE.getW(), IMAGE_SIZE.getH(), true);
		}

		public void leftClick(){ // przełącza między podglądem a edycją
			// If a preview exists it is destroyed and then rebuilt. Otherwise preparePaint must
			// succeed first, and on failure the printout row is selected instead. buildPreview
			// runs in both cases, and if it yields no preview element the printout row is
			// selected.
			QtElement preview = engine.getPreviewElement();
			if (preview != null) engine.destroyPreview();
			else {
				if (engine.preparePaint()){
				} else{ // przygotowanie się nie udało, wracamy do wydruku
					activatePrintout();
					return;
				}
			}
			engine.buildPreview();
			preview = engine.getPreviewElement();
			if (preview != null) activate(preview, this);
				else activatePrintout(); // nie zbudowano podglądu
		}
		public void rightClick(){}
	}


}
