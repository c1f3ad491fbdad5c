/*
 * Walks a report element tree from a chosen root, runs size and layout checks on each element, and
 * shows the findings in a closable window. run resets the per-run state, and then deepCheck visits
 * every element depth-first, calling check and counting elements by name. Each check writes rows
 * to the window through the shared window field and may recommend a repair tool. Finally
 * addSummary builds the bottom panel, with tool buttons that apply a tool to the root element and
 * open a result window.
 */
package qline.qtenberg;

import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.bricks.MultilineLabel;
import qline.win.bricks.QImage;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.GridPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class QtDiagnostics {

	public static final int SEVERITY_HINT=0; //nieistotne
	public static final int SEVERITY_LOW=1; //nieco niepokoi, ale nie musi być problemem
	public static final int SEVERITY_MEDIUM=2; //z dużym prawdopodobieństwem problem
	public static final int SEVERITY_HIGH=3; //bardzo prawdopodobna usterka
	public static final int SEVERITY_ERROR=4; //to jest błąd, to z pewnością usterka
	
	/**
	 * Used as an index into tools, so it must match the position at which the constructor adds the
	 * matching tool (index 0 here).
	 */
	public static int TOOL_ZERO_DIMENSION_ERASER=0;
		
	
	public Array tools;	
	
	private QtEngine engine;
	
	private int allCount;//liczba sprawdzonych elementów
	private Record elemsCount;//typ->liczba elementów; zostanie wyświetlone w podsumowaniu
	/**
	 * Holds each recommended tool once, in the order it was first recommended, because addTool
	 * skips tools already present.
	 */
	private Array reccomendedTools;//narzędzia, które będzie można zastosować do sprawdzanych elementów
	
	/**
	 * The root passed to run, so a tool button processes the whole checked tree rather than the
	 * element that raised the warning.
	 */
	private QtElement checked;//aktualnie sprawdzany główny element
	
	QtDiagnosticsWindow window;
	
	/**
	 * Tool order matters, because addTool looks tools up by position via the TOOL_ constants.
	 */
	public QtDiagnostics(QtEngine c) {
		engine=c;
		tools=new Array();
		tools.add(new QtRepairToolZeroSizesRemover());
	}

	/**
	 * The counters, the element-name record and the recommendation list are rebuilt here, so a
	 * second run starts from zero. Checking must finish before addSummary, which reads those
	 * totals.
	 */
	public void run(QtElement e){
		checked=e;
		QtDiagnosticsWindow w=new QtDiagnosticsWindow();
		allCount=0;
		elemsCount=new Record();
		reccomendedTools=new Array();
		deepCheck(e,w);
		w.addSummary();
		engine.runWindow(w);
	}
	
	/**
	 * Throws or misbehaves if toolType is not a valid index into tools.
	 */
	private void addTool(int toolType){
		Object tool=tools.get(toolType);
		if (reccomendedTools.find(tool)==-1) reccomendedTools.add(tool);
	}
	
	/**
	 * Pre-order recursion: the parent is checked and counted before its children, so warning rows
	 * appear in tree order. It sets window before check, because check and its helpers write
	 * through that field.
	 */
	private void deepCheck(QtElement e, QtDiagnosticsWindow w){
		window=w;
		check(e);
		allCount++;
		String name=e.getName();
		// Counts per element name, starting at 0 for a new name; for example, three cells give
		// cell:3 in the summary.
		elemsCount.put(name, elemsCount.getInt(name, 0)+1);
		ReadOnlyArray kids=e.getRealKidsArray();
		for (int i=0;i<kids.getSize();i++){
			QtElement kid=(QtElement)kids.get(i);
			deepCheck(kid, w);
		}
	}
	
	public class QtDiagnosticsWindow extends ClosableWindow{ 
		
		private GridPanel infoPanel;
		private SerialPanel bottom;
		private int gridSize;
		private int warningsCount=0;
		
		public QtDiagnosticsWindow(){
			super("QtDiagnostics");
			SerialPanel s=new SerialPanel(SerialPanel.HORIZ); 
				SerialPanel top=new SerialPanel(SerialPanel.VERT);
				s.add(top);
				s.setGap(new Dimension(5,5));
				bottom=new SerialPanel(SerialPanel.HORIZ);
				bottom.setGap(new Dimension(5,1));
				// Row 1 holds the column headers added below, so entry rows begin at 2.
				infoPanel=new GridPanel(5,2);
				s.add(new qline.win.graph_conductors.Panel3d(
						new PrefSizePanel(new ScrollPanel(bottom,4),700,400),
						Graph3d.LOWERED_TOOLBAR));
				top.add(new qline.win.bricks.QImage("qtenberg/icon/czerwonykrzyz.gif"));
				top.add(new Label(QtConst.translate("Diagnostyka ustawienia")));
				// Tracks the last used grid row; it starts at 1 for the header row.
				gridSize=1;
				Label l;
				l=new Label("Zagro\u017cenie");
				l.setBackgroundColor(Win.CONTROL_AREA_COLOR.brighter());
				infoPanel.add(l,new Rectangle(1,1,1,1));
				l=new Label("Element");
				l.setBackgroundColor(Win.CONTROL_AREA_COLOR.brighter());
				infoPanel.add(l,new Rectangle(2,1,1,1));
				l=new Label("Przyczyna");
				l.setBackgroundColor(Win.CONTROL_AREA_COLOR.brighter());
				infoPanel.add(l,new Rectangle(3,1,1,1));
				l=new Label("Mo\u017cliwy efekt");
				l.setBackgroundColor(Win.CONTROL_AREA_COLOR.brighter());
				infoPanel.add(l,new Rectangle(4,1,1,1));
				infoPanel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
				s.add(new Button(new Action(new MethodProc(this,"_runClose"),true,"To niezwykle pouczaj\u0105ce. Dzi\u0119kuj\u0119 Ci, Qtenbergu!")));
			frame.setChild(s);
		}
		/**
		 * Each call fills one new grid row, columns 1 to 4. Severity controls both the text and
		 * how much red is mixed into the background. For example, SEVERITY_MEDIUM (2) mixes in 40,
		 * and SEVERITY_HINT (0) mixes in 0 and keeps the "-" text.
		 */
		public void addEntry(QtElement e, int severity, String reason, String possibleEffect){
			String s="-";
			Color c=Win.CONTROL_AREA_COLOR.mixWith(Color.RED,severity*20);
			if (severity==SEVERITY_LOW) s="niskie";
			if (severity==SEVERITY_MEDIUM) s="\u015brednie";
			if (severity==SEVERITY_HIGH) s="wysokie";
			if (severity==SEVERITY_ERROR) s="ewidentny b\u0142\u0105d";
			Label l=new Label(s);
			l.setBackgroundColor(c);
			gridSize++;
			infoPanel.add(l,new Rectangle(1,gridSize,1,1));
			infoPanel.add(new Label(e.getName()),new Rectangle(2,gridSize,1,1));
			infoPanel.add(new Label(reason),new Rectangle(3,gridSize,1,1));
			infoPanel.add(new Label(possibleEffect),new Rectangle(4,gridSize,1,1));
			warningsCount++;
		}
		
		/**
		 * Must run after the whole tree has been checked. The warning table is attached only when
		 * at least one entry exists; otherwise only a no-threats label is shown.
		 */
		public void addSummary(){
			if (warningsCount==0) {
				bottom.add(new Label(QtConst.translate("Nie znaleziono \u017cadnych potencjalnych zagro\u017ce\u0144.")));
			}else{
				bottom.add(new Label(QtConst.translate("Potencjalne zagro\u017cenia:")+warningsCount));
				bottom.add(new Panel3d(infoPanel, Graph3d.LOWERED_TOOLBAR));
			}
			
			if (reccomendedTools.getSize()>0){
				bottom.add(new Label(QtConst.translate("Proponowane narz\u0119dzia:")));
				for (int i=0;i<reccomendedTools.getSize();i++){
					QtRepairTool rt=(QtRepairTool)reccomendedTools.get(i);
					SerialPanel s=new SerialPanel(SerialPanel.VERT);
					s.add(new ToolButton(checked,rt));
					s.add(new Label(rt.getName()));
					s.add(new Label(rt.getDescription()));
					s.setGap(new Dimension(5,0));
					bottom.add(s);
				}
			}
			
			// An empty label acts as a spacer before the element statistics.
			bottom.add(new Label(""));
			bottom.add(new Label(QtConst.translate("Sprawdzone elementy:")+allCount));
			// Lists one line per distinct element name, with the count gathered in deepCheck.
			ReadOnlyArray names=elemsCount.getFields();
			for (int i=0;i<names.getSize();i++){
				String name=names.getString(i);
				bottom.add(new Label("     "+name+":"+elemsCount.getInt(name)));
			}
		}
	}

	
	/**
	 * Wraps an image button whose action calls go with the tool and element fixed at construction.
	 */
	public class ToolButton extends BasicConductor{
		private QtRepairTool rt;
		private QtElement e;
		public ToolButton(QtElement e, QtRepairTool rt){
			this.e=e;
			this.rt=rt;
			setChild(new ImageButton(new Action(new MethodProc(this,"go"),true,""),rt.getIconName(),new Dimension(50,50)));
		}
		/**
		 * Runs the tool on the stored element first, so the result window shows the log and counts
		 * from that run, centered over the engine's window.
		 */
		public void go(){
			rt.process(e);
			Window w=new ToolResultWindow(rt);
			w.runCenter(engine.getWindow());
		}
	}
	
	/**
	 * Reads the tool's log, processed count and fixed count when built, so it must be created
	 * after process has finished.
	 */
	public class ToolResultWindow extends ClosableWindow{
		public ToolResultWindow(QtRepairTool rt){
			super("QttoolResult");
			SerialPanel s=new SerialPanel(SerialPanel.HORIZ);
				s.add(new Label("Zako\u0144czone - "+rt.getName()));
				s.setGap(new Dimension(5,5));
				MultilineLabel l=new MultilineLabel(rt.getLog());
				qline.win.graph_conductors.PrefSizePanel psp= new PrefSizePanel(
						new ScrollPanel(l, 4),400, 400);
				s.add(new Panel3d(psp,Graph3d.LOWERED_TOOLBAR));
				
				s.add(new Label("elementy sprawdzone:"+rt.getProcessedCount()));
				s.add(new Label("elementy poprawione:"+rt.getFixedCount()));
				setTitle("Wynik pracy narz\u0119dzia");
			frame.setChild(s);
			s.add(new Button(new Action(new MethodProc(this,"_runClose"),true,"OK")));
		}
	}
	
	/**
	 * The three size branches are exclusive, so an element with both sizes zero gets one entry,
	 * not three. The type checks then run independently, so a zero-width cell gets two rows, while
	 * the tool is still recommended once.
	 */
	private void check(QtElement e){
		String name=e.getName();
		
		// Exact comparison with 0; a tiny nonzero width or height is not reported.
		double w=e.getParamDouble(QtConst.PARAM_WIDTH);
		double h=e.getParamDouble(QtConst.PARAM_HEIGHT);
		if (w==0 && h==0){
			window.addEntry(e,SEVERITY_LOW,"Element ma zerowe rozmiary.","Jego obecno\u015b\u0107 niepotrzebnie spowalnia dzia\u0142anie wydruku.");
			addTool(TOOL_ZERO_DIMENSION_ERASER);
		}else if (w==0){
			window.addEntry(e,SEVERITY_LOW,"Element ma zerow\u0105 szeroko\u015b\u0107.","Mo\u017ce on by\u0107 niepotrzebny i tylko spowalnia\u0107 wydruk.");
			addTool(TOOL_ZERO_DIMENSION_ERASER);
		}else if (h==0){
			window.addEntry(e,SEVERITY_LOW,"Element ma zerow\u0105 wysoko\u015b\u0107.","Mo\u017ce on by\u0107 niepotrzebny i tylko spowalnia\u0107 wydruk.");
			addTool(TOOL_ZERO_DIMENSION_ERASER);
		}
		if (name.equalsIgnoreCase("table")) checkTable(e);	
		if (name.equalsIgnoreCase("cell")) checkCell(e);
	}
	
	private void checkTable(QtElement e){
		
		// A table that is not looped and whose print-when-no-data parameter is 0 gets a medium
		// warning.
		if (e.getParamInt(QtConst.PARAM_IS_LOOPED)==0 && e.getParamInt(QtConst.PARAM_PRINT_WHEN_NO_DATA)==0){
			window.addEntry(e, SEVERITY_MEDIUM, "Tabelka o sta\u0142ym rozmiarze ma usawione >nie drukuj, gdy brak danych<", "Tabelka ta nie pojawi si\u0119 na wydruku dop\u00f3ki nie zostanie wype\u0142niona z kodu.");
		}
		
		if (e.getParamInt(QtConst.PARAM_IS_LOOPED)==1){
			QtElement father=e.getFather();
			// For a looped table under a Fragment, more than one entry in the father's kids array
			// triggers the warning. A table with no father or a different father is skipped.
			if (father!=null && father.getName().equalsIgnoreCase("Fragment") && father.getParamArray(QtConst.PARAM_KIDS).getSize()>1){
				window.addEntry(e, SEVERITY_LOW, "Tabelka-lista nie jest jedynym dzieckiem fragmentu.", "Przy przenoszeniu na nast\u0119pn\u0105 stron\u0119 przenios\u0105 si\u0119 te\u017c i inne dzieci.");
			}
		}
	}
	/**
	 * Adds a medium-severity row on top of the low-severity zero-width row from check, because a
	 * zero-width cell's height still sets the row's minimum height.
	 */
	private void checkCell(QtElement e){
		double w=e.getParamDouble(QtConst.PARAM_WIDTH);
		if (w==0){
			window.addEntry(e, SEVERITY_MEDIUM, "Kom\u00f3rka tabeli ma zerow\u0105 szeroko\u015b\u0107",
					"Jej wysoko\u015b\u0107 b\u0119dzie minimaln\u0105 wysoko\u015bci\u0105 ca\u0142ej linii tabeli, nawet je\u015bli reszta linii si\u0119 zmniejszy!");
			addTool(TOOL_ZERO_DIMENSION_ERASER);
		}
	}
}
