/*
 * Paints one page record by turning each entry of its ELEMENTS array into a QVG object and
 * executing it on the shared scaling graphics, in array order.
 */
package qline.pdf;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.qvg.QVGLoggerGraphics;
import qline.qvg.QVGObject;
import qline.scm.ScalingGraphics;

public class PDFPage {
	private FinalArray faPage;
	private ScalingGraphics sg;
	
	public PDFPage(FinalRecord frPage,ScalingGraphics sg) {
		faPage = (FinalArray)frPage.getArray("ELEMENTS");
		this.sg = sg;
	}
	
	public void paint() {
		try {
			for(int j = 0; j < faPage.getSize(); j++) {
				ReadOnlyRecord frElem = (ReadOnlyRecord)faPage.get(j);
				QVGObject qvg = QVGLoggerGraphics.createFromRecord(frElem);
				qvg.execute(sg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
