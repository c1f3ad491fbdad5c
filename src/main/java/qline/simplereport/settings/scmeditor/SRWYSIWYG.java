/*
 * Draws a live preview of the report being configured, and lets the user pick columns in it with
 * the mouse. Each settings change builds a new report from the table source, wrapped in
 * SRTopReport with ROWS_IN_PREVIEW, and opens it. Painting prints its first page through
 * PagePrinter, coloring each column by visibility, active state and selection. When the printed
 * part is taller than 120 px, a torn band with a sum line is drawn over the rest. The component
 * listens to the settings wrapper only while it is attached, and it disposes the report on detach.
 */
package qline.simplereport.settings.scmeditor;

import qline.basics.MethodProc;
import qline.basics.Record;
import qline.browser.Grid;
import qline.browser.TableSource;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.simplereport.PageSize;
import qline.simplereport.SRDataSource;
import qline.simplereport.SRDataSourceManager;
import qline.simplereport.SRReport;
import qline.simplereport.SRReportCreator;
import qline.simplereport.SRReportLine;
import qline.simplereport.SRReportSumLine;
import qline.simplereport.SRTopReport;
import qline.simplereport.output.graphic.Colorizer;
import qline.simplereport.output.graphic.PagePrinter;
import qline.simplereport.settings.SRColumnFunction;
import qline.simplereport.settings.SRColumnSettings;
import qline.simplereport.settings.SRReportSettings;
import qline.win.Win;

/**
 * Komponent reprezentuje zachowanie okna What You See Is What You Get
 * zakłada istnienie szczegółowych ustawień: 
 * {@link SRColumnSettings},{@link SRReportSettings}
 *
 */
public class SRWYSIWYG extends Canvas {
    /**
     * Height of the page-width pointer line.
     */
    public static final int HEIGHT = 100 + 70;
    /**
     * Preferred height, while the preferred width follows the report width.
     */
    public static final int COMPONENT_HEIGHT = 100 + 80;
    /**
     * Preferred and painted width used when there is no report.
     */
    public static final int WIDTH = 700;
    public static final int ROWS_IN_PREVIEW = 10;
    /**
     * Height used to clear, clip and cover the paint area, chosen to reach below everything drawn.
     */
    private static final int BIG_NUMBER = 400;
    private static final int TOOTH_WIDTH = 5;
    private static final int TOOTH_HEIGHT = 5;
    private static final int BLANK_DISTANCE = 10;
    private static final int SUM_MARGIN = 5;
    private static final int SUM_HEIGHT = 30;
    private SRReport currentReport;
    private Runnable settingChangeProc;
    private Runnable editorChangeProc;
    private SRSettingsWrapper settings;
    private SRColumnComponent component;
    private TableSource ts;
    
    /**
     * Screen size of one width unit, used to turn column widths into pixels.
     */
    private Dimension unit = Win.DEFAULT_UNIT;
    private int rows;
    
    public SRWYSIWYG(TableSource ts, SRSettingsWrapper settings, SRColumnComponent component){
        // These objects are kept in fields so that the same instances registered on attach can be
        // removed on detach.
        settingChangeProc = new MethodProc(this, "doSettingChange");
        editorChangeProc = new MethodProc(this, "doEditorChange");
        this.ts = ts;
        this.settings = settings;
        this.component = component;
        // wygeneruj podgląd
        doSettingChange();
    }
    
    @Override
    protected void doRootSet(){
        super.doRootSet();
        settings.addSettingsChangeProc(settingChangeProc);
        settings.addEditorChangeProc(editorChangeProc);
        // Rebuilds the report only if doRootRemove disposed it after an earlier attach.
        if (currentReport == null) doSettingChange();
        needPrefSize();
    }

    @Override
    protected void doRootRemove(){
        // The report is disposed on detach. It is built again when the component is reattached.
        if (currentReport != null){
            currentReport.dispose();
            currentReport = null;
        }
        // Unregisters so that broadcasts no longer rebuild or repaint a detached component.
        settings.removeSettingsChangeProc(settingChangeProc);
        settings.removeEditorChangeProc(editorChangeProc);
        super.doRootRemove();
    }
    
    @Override
    protected void mouseClick(int button, int clickCount) {
        // Gives key focus to the column component, then makes the clicked column active and
        // notifies editor listeners.
        component.needKeyFocus();
        // This is -1 when the click falls right of the last column, and that value is stored as
        // the active column.
        int n = getColumnAtPosition(getMousePoint().getX());
        settings.setActiveColumn(n);
        settings.broadcastEditorChanges();
        if (clickCount == 2){
            SRColumnSettings cs = settings.getSettings().getColumn(n);
            // Opens the column editor only when getColumn returns a column for the clicked index.
            if (cs != null) component.getColumnInfoManager().runForColumn(n);
        }
    }    
    
    /**
     * szerókość kolumny liczona w punktach ekranowych
     */
    public int getColumnWidth(int index){
        // Column width in units times the unit width. For example, a unit 7 px wide and a width of
        // 10 give 70 px.
        return unit.getW() * settings.getSettings().getColumn(index).getWidth(); 
    }
    
    
    /**
     * @param no numer kolumny (indeksowane od 0)
     * @return pozycja lewego końca kolumny "no" na ekranie
     */
    public int getColumnPosition(int no){
        // Sums the widths of all columns before no, so column 0 starts at 0. With widths of 70 and
        // 50, column 2 starts at 120.
        int x = 0;
        for (int i = 0; i < no; i++){
            x += getColumnWidth(i);
        } 
        return x;
    }
    
    private int getColumnAtPosition(int xPos){
        int x = 0;
        for (int i = 0; i < settings.getSettings().getColumnCount(); i++){
            int width = getColumnWidth(i);
            // Each column covers the half-open range from x to x plus width. With widths of 70 and
            // 50, x 69 gives 0, x 70 gives 1, and 120 or more, or any negative x, gives -1.
            if (x <= xPos && x + width > xPos) return i;
            x += width;
        } 
        return -1;
    }
    
    /**
     * akcje do podpięcia pod odświeżenie ustawień raportu
     */
    public void doSettingChange(){
        // A new SRDataSourceManager creates the data source for the current settings each time,
        // then the report is rebuilt.
        SRDataSourceManager dsm = new SRDataSourceManager();
        setCurrentReport(settings.getSettings(), dsm.getDataSource(ts, settings.getSettings()));
        needPaint();
        needPrefSize();
    }
    
    /**
     * akcje do podpięcia pod zmianę ustawień edytora
     */
    public void doEditorChange(){
        needPaint();
        needPrefSize();
    }
    
    /**
     * zmienia obecny raport. Nowy raport oznacza, że dane ustawienia są 
     * interpretowane na podanym dataSource
     * @param settings
     * @param dataSource
     */
    public void setCurrentReport(SRReportSettings settings, SRDataSource dataSource){
        if (currentReport != null) currentReport.dispose();
        if (settings != null && dataSource != null) {
            // A report is built only when both the settings and the data source are non-null, and
            // it is opened at once. Otherwise the field is left null and painting only clears the
            // background.
            currentReport =  new SRTopReport(SRReportCreator.getReport(dataSource, settings), ROWS_IN_PREVIEW);
            currentReport.open();
        } else currentReport = null;
        // The preferred width depends on the report, so it is recomputed whenever the report
        // changes.
        doCountPrefSize();
        needPaint();
    }
    
    private int getReportWidth(){
        // For example, a report 100 units wide with a unit 7 px wide gives 700 px.
        return currentReport == null ? WIDTH : currentReport.getSettings().getWidth() * Win.DEFAULT_UNIT.getW();
    }
    
    @Override
    protected void doCountPrefSize(){
        setPrefSize(new Dimension(getReportWidth(), COMPONENT_HEIGHT));
    }
    
    @Override
    protected void paint(Graphics g) {
        // procedura rysująca wywoływana synchronicznie
        Thread painter = new Thread(new PainterProc(g));
        // Because run is called and not start, PainterProc runs on the calling thread and painting
        // finishes before paint returns.
        painter.run();
    }
    
    private class PainterProc implements Runnable {
        private Graphics g;
        
        public PainterProc(Graphics g){
            this.g = g;
        }
        
        public void run(){
            g.setColor(Win.WINDOW_AREA_COLOR);
            // Clears the full report width before anything else, so an empty preview still shows
            // the window background.
            g.fillRect(0,0,getReportWidth(), BIG_NUMBER);
	        if (currentReport != null){
	            // From here g is a derived Graphics that is disposed at the end of run. The
	            // Graphics passed to paint is not disposed here.
	            g = g.create(-1, 0, getReportWidth()+1, BIG_NUMBER);
		        g.setColor(Color.BLACK);
                PagePrinter pp = new PagePrinter(currentReport, new MyColorizer());
                // Rewinds the report, so every paint prints from its first row.
                currentReport.setFirst();
                // wyrysowujemy zawartość normalnego raportu
                pp.printNextPage(g, getReportWidth(), BIG_NUMBER, false, false, false);
                // Only output taller than 120 px is cut off. The band is drawn first and the sum
                // line at y 140 after it, so the band does not cover the sums.
                if (shouldPaintTeeth(pp)){
                    paintTeeth(g);
                    paintSum(pp, g, 140);
                }   
                // The pointer is drawn last so it stays on top of the report, the band and the
                // sums.
                paintPointer(g);
                g.dispose();
            }
        }

        private boolean shouldPaintTeeth(PagePrinter pp){
            // The 120 px limit matches the y where paintTeeth draws its top edge.
            if (pp.getHeightTakenOnThisPage() > 120) return true;
            return false;
        }

        private void paintPointer(Graphics g){
            SREditorSettingsManager man = new SREditorSettingsManager();
            if (man.isPointerOn()){
                PageSize ps = settings.getSettings().getPageSize();
                // The pointer's x is taken from the page width in screen pixels. For example, an
                // 800 px page puts the pointer at x 758.
                int pointerX = ps.getWidthInScreenPx() - 40;
                g.setColor(Color.LIGHT_RED);
                g.fillRect(pointerX,0,2,HEIGHT);
            }
        }
        
        private SRReportLine prepareSumLine(){
            Record r = new Record();
            for (int i = 0; i < settings.getSettings().getColumnCount(); i++){
                // The record holds each function's name under its column id, for every column
                // whose function is not NONE. Columns without a function are left out.
                if (settings.getSettings().getColumn(i).getFunction() != SRColumnFunction.NONE)
                    r.put(settings.getSettings().getColumn(i).getId(), settings.getSettings().getColumn(i).getFunction().getName());
            }
            return new SRReportSumLine(r, currentReport);
        }
        
        private void paintSum(PagePrinter pp, Graphics g, int y){
            g.setColor(Color.BLACK);
            pp.printSum(y, g, prepareSumLine());
            
       }
        
        private void paintTeeth(Graphics g){
            // Teeth are 2 * TOOTH_WIDTH, or 10 px, apart. Because only the start of each tooth is
            // checked against the report width, the last tooth can extend past it. At x 0 the
            // points are p1 (0,120), p2 (5,125), p3 (10,120), p4 to p6 the same points 10 px
            // lower, p7 (0,400) and p8 (10,400).
            for (int teethWidthSum = 0; teethWidthSum < getReportWidth(); teethWidthSum += 2 * TOOTH_WIDTH){
                Point p1 = new Point(teethWidthSum, 120);
                Point p2 = new Point(teethWidthSum + TOOTH_WIDTH, 120 + TOOTH_HEIGHT);
                Point p3 = new Point(teethWidthSum + 2 * TOOTH_WIDTH, 120);
                Point p4 = new Point(p1.getX(), p1.getY() + BLANK_DISTANCE);
                Point p5 = new Point(p2.getX(), p2.getY() + BLANK_DISTANCE);
                Point p6 = new Point(p3.getX(), p3.getY() + BLANK_DISTANCE);
                // punkty zasłaniające tło pod zębami
                Point p7 = new Point(p4.getX(), BIG_NUMBER);
                Point p8 = new Point(p6.getX(), BIG_NUMBER);
                
                // wyrysuj trapez:
                g.setColor(Win.CONTROL_AREA_COLOR);
                int[] xArray = {p1.getX(), p2.getX(), p3.getX(), p6.getX(), p5.getX(), p4.getX()};
                int[] yArray = {p1.getY(), p2.getY(), p3.getY(), p6.getY(), p5.getY(), p4.getY()};
                // This hexagon between the upper and lower zigzags forms the band.
                g.fillPolygon(xArray, yArray);
                
                // wyrysuj stopkę zasłaniającą raport
                g.setColor(Win.WINDOW_AREA_COLOR);
                int[] x2Array = {p4.getX(), p5.getX(), p6.getX(), p8.getX(), p7.getX()};
                int[] y2Array = {p4.getY(), p5.getY(), p6.getY(), p8.getY(), p7.getY()};
                // Covers the report below the lower zigzag, down to BIG_NUMBER.
                g.fillPolygon(x2Array, y2Array);
                
                // narysuj obwódki trapezów
                g.setColor(Color.DARK_GRAY);
                // Only the two zigzag edges are outlined, not the vertical sides of each tooth.
                g.drawLine(p1,p2);
                g.drawLine(p2,p3);
                g.drawLine(p4,p5);
                g.drawLine(p5,p6);
            }
            
        }
    }
    
    private class MyColorizer implements Colorizer{
        private final Color bgColor = Win.WINDOW_AREA_COLOR;
        private final Color selectedBgColor = Grid.SELECTED_AREA_COLOR;
        private final Color hiddenFieldColor = Win.CONTROL_AREA_COLOR;
        private final Color activeFieldColor = Win.CAPTION_AREA_COLOR;
        public Color getColorForColumn(int colNo) {
            SRColumnSettings column = settings.getSettings().getColumn(colNo);
            // The base color shows visibility, and it is then mixed once if the column is active
            // and once more if it is selected. An active, selected, hidden column therefore gets
            // both mixes on top of the hidden color.
            Color color = column.isVisible() ? bgColor : hiddenFieldColor;
            if (colNo == settings.getActiveColumn()) {
                color = color.mixWith(activeFieldColor);
            }
            if (settings.isColumnSelected(settings.getSettings().getColumn(colNo).getId())) {
                color = color.mixWith(selectedBgColor);
            }
            return color;
        }
    }
    
}
