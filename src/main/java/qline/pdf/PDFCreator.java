/*
 * Renders page descriptions held in FinalRecord data into a PDF file through iText. The caller
 * must run createPDF first, which builds the margin handler, opens the document and wraps a
 * PDFGraphics in a ScalingGraphics. nextPage or processPages then add pages, each painted by a
 * PDFPage through that shared scaling graphics, and closePDF finishes the file. The page size in
 * pixels and in millimetres comes from the two records given to the constructor.
 */
package qline.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Pair;
import qline.config.Config;
import qline.scm.Dimension;
import qline.scm.GraphicsScaling;
import qline.scm.ScalingGraphics;

public class PDFCreator {
	private Document document;
	private PdfContentByte cb;
	private PdfWriter writer;
	private PDFMarginHandler marginHandler;
	private ScalingGraphics scalingG;
	private FinalRecord frPageSize;
	private FinalRecord frPageSizeMM;
	
	public PDFCreator(FinalRecord frSize,FinalRecord frSizeMM) {
		frPageSize = frSize;
		frPageSizeMM = frSizeMM;
	}
	
	public void createPDF(String pdfFileName) {
		Pair dim = getPageSize();
		Pair dim_MM = getPageSizeMM();
		// The margin handler must exist before openPDF, which asks it for the size of the first
		// page.
		marginHandler = new PDFMarginHandler(dim,dim_MM);
		GraphicsScaling gScaling = marginHandler.getGraphicsScaling();
		Pair pageSize = gScaling.getScaledPageSize(dim);
		// The pixel size, scaled by the same factor as the drawing, becomes the PDFGraphics page
		// height used to flip y coordinates.
		Dimension dimension = new Dimension(pageSize.getLeftInt(),pageSize.getRightInt());
		openPDF(pdfFileName);
		PDFGraphics graphics = new PDFGraphics(cb,dimension);
		scalingG = new ScalingGraphics(graphics,gScaling);
	}
	
	public void nextPage(FinalRecord frPage) {
		try {
			// setPageSize applies to the page started by the following newPage, so it is set again
			// before each new page.
			document.setPageSize(marginHandler.getProperPageSize());
			document.newPage();
			PDFPage p = new PDFPage(frPage,scalingG);
			p.paint();
		} catch (DocumentException de) {
			de.printStackTrace();
		}
	}
	
	public void processPages(String fileName) {
		// The file is expected to hold a record with a PAGES array of page records, each with its
		// own ELEMENTS array.
		FinalRecord fr = (FinalRecord)Config.read(fileName);
		processPages(fr);
	}
	
	public void processPages(FinalRecord fr) {
		try {
			FinalArray fa = (FinalArray)fr.getArray("PAGES");
			for(int i = 0; i < fa.getSize(); i++) {
				document.setPageSize(marginHandler.getProperPageSize());
				document.newPage();
				FinalRecord frPage = (FinalRecord)fa.get(i);
				PDFPage p = new PDFPage(frPage,scalingG);
				p.paint();
			}
		} catch (DocumentException de) {
			de.printStackTrace();
		}
	}
	
	private void openPDF(String fileName) {
		try {
			File f = new File(fileName);
			// Missing parent directories are created so FileOutputStream can open the path.
			if(!f.exists() && f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			document = new Document(marginHandler.getProperPageSize());
			writer = PdfWriter.getInstance(document,new FileOutputStream(fileName));
			document.open();
			cb = writer.getDirectContent();
		} catch (DocumentException de) {
			de.printStackTrace();
			throw new RuntimeException("Could not create PDF file " + fileName, de);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			throw new RuntimeException("Could not open PDF file " + fileName, fnfe);
		}
	}
	
	public void closePDF() {
		document.close();
	}
	
	private Pair getPageSize() {
		int width = frPageSize.getInt("WIDTH");
		int height = frPageSize.getInt("HEIGHT");
		return new Pair(width,height);
	}
	
	private Pair getPageSizeMM() {
		double width_MM =frPageSizeMM.getDouble("WIDTH");
		double height_MM =frPageSizeMM.getDouble("HEIGHT");
		return new Pair(width_MM,height_MM);
	}
}
