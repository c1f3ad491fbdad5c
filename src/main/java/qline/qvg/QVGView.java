/*
 * Canvas that shows one QVG page held in a Param. Its preferred size follows the page's PAGESIZE
 * record and is recomputed whenever the Param changes while the view is attached. Painting clears
 * to white, then rebuilds each element from its record and replays it scaled so the page fills the
 * current component size.
 */
package qline.qvg;

import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;

public class QVGView extends Canvas {

    private Param qvgPage;
    /**
     * The same instance is registered in doRootSet and removed in doRootRemove, so both calls
     * refer to one listener.
     */
    private Runnable paramChangeProc = new MethodProc(this, "doParamChange");

    public QVGView(Param qvgPage) {
        this.qvgPage = qvgPage;
    }

    private ReadOnlyRecord getPageRecord() {
        return qvgPage.getRecord();
    }

    private Dimension getDataPageSize() {
        ReadOnlyRecord rec = getPageRecord();

        // With no page record the component's current size is used instead.
        if (rec == null) {
            return getSize();
        }

        rec = rec.getRecord("PAGESIZE");

        if (rec == null) {
            Basic.error("PageSize required for page:" + getPageRecord());
        }

        return new Dimension(
           rec.getInt("WIDTH"),
           rec.getInt("HEIGHT"));
    }

    private ReadOnlyArray getPageElements() {
        ReadOnlyRecord rec = getPageRecord();

        if (rec == null) {
            return null;
        }

        return rec.getArray("ELEMENTS");
    }

    public void doRootSet() {
        super.doRootSet();
        qvgPage.addChangeProc(paramChangeProc);
        recount();
    }

    public void doRootRemove() {
        qvgPage.removeChangeProc(paramChangeProc);
        super.doRootRemove();
    }

    private void recount() {
        if (hasRoot() == false) {
            return;
        }

        Dimension pageSize = getDataPageSize();
        setPrefSize(pageSize);
    }

    public void doParamChange() {
        recount();
    }

    public void paint(Graphics g) {
        super.paint(g);

            //background
        Dimension size = getSize();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size.getW(), size.getH());

        Dimension qvgPageSize = getDataPageSize();

        // Returns before the page width and height are used as divisors.
        if (qvgPageSize.isZero()) {
            return;
        }

        ReadOnlyArray elements = getPageElements();

        if (elements == null) {
            return;
        }

        // Separate ratios per axis stretch the page to the component; a 400x300 view of an 800x600
        // page gives 0.5 on both, mapping point (800,600) to (400,300).
        double scalex = (double)size.getW() / qvgPageSize.getW();
        double scaley = (double)size.getH() / qvgPageSize.getH();

        System.out.println("winSize:" + getSize() + " pageSize:" + getDataPageSize() + " prefSize:" + getPrefSize());
        System.out.println("scaleX:" + scalex + " scaleY:" + scaley);

        for (int i = 0; i < elements.getSize(); i++) {
            ReadOnlyRecord r = elements.getRecord(i);
            QVGObject qvgObj = QVGLoggerGraphics.createFromRecord(r);

            qvgObj = qvgObj.scale(scalex, scaley);

            qvgObj.execute(g);
        }
    }

}
