/*
 * Collects drawing pages and writes them either as a QVG document or as a PDF. Each page is a
 * record whose ELEMENTS entry holds an element list; callers add elements, open pages with newPage
 * or putPage, and must finish with close. In QVG mode all pages stay in pages until close writes
 * them through Config.write. In PDF mode a finished page is streamed to a lazily created
 * PDFCreator when the next page opens, so pages holds at most the current page after each newPage.
 */
package qline.qvg;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.VersionObject;
import qline.config.Config;
import qline.io.File;
import qline.pdf.PDFCreator;
import qline.scm.Dimension;

public class QVGExporter {

    private static final String QVG_MAIN_PAGESIZE = "PAGESIZE";
    private static final String QVG_MAIN_PAGEMMSIZE = "PAGESIZE_MM";
    private static final String QVG_MAIN_VERSION = "VERSION";

    private static final String QVG_MAIN_PAGES = "PAGES";
    private static final String QVG_PAGE_ELEMENTS = "ELEMENTS"; //Array of QVG
    private static final String QVG_PAGESIZE = "PAGESIZE";
    private static final String QVG_PAGESIZE_WIDTH = "WIDTH";
    private static final String QVG_PAGESIZE_HEIGHT = "HEIGHT";

    private static final VersionObject VERSION = new VersionObject(1, 0, 0);

    public static final int TYPE_QVG = 1;
    public static final int TYPE_PDF = 2;
    public static final int TYPE_POSTSCRIPT = 3;

    private int type;

    private Dimension pageSize = null;
    private Pair pageMMsize = null;
    private Array pages;
    private Array currentElements;
    private String fileName;

    private PDFCreator pdfcreator = null;

    public QVGExporter(int type, String destinationFileName) {
        fileName = destinationFileName;
        this.type = type;

        pages = new Array();
    }

    public void setPageSize(Dimension pageSize) {
        this.pageSize = pageSize;
    }

    public void setMMPageSize(double width, double height) {
        pageMMsize = new Pair(width, height);
    }

    private FinalRecord createRecordPageSize(Pair size) {
        Record recPageSize = new Record();
        recPageSize.put(QVG_PAGESIZE_WIDTH, size.getLeftDouble());
        recPageSize.put(QVG_PAGESIZE_HEIGHT, size.getRightDouble());
        return recPageSize.makeFinal();
    }

    private FinalRecord createRecordPageSize(Dimension size) {
        Record recPageSize = new Record();
        recPageSize.put(QVG_PAGESIZE_WIDTH, size.getW());
        recPageSize.put(QVG_PAGESIZE_HEIGHT, size.getH());
        return recPageSize.makeFinal();
    }

    public void close() {
        // A current page with no elements is dropped through decSize, so the blank page opened by
        // a final newPage or putPage is not exported.
        if ((currentElements != null) && (currentElements.getSize() == 0)) {
            pages.decSize();
        }

        if (type == TYPE_PDF) {
            if (pages.getSize() > 0) {
                checkPDF();
                // Stores currentElements into the last page record so the page given to the PDF
                // creator carries the latest element list.
                flushCurrentElemetents();
                // Earlier pages were already streamed by newPage, so index 0 is the current page
                // here.
                pdfcreator.nextPage(pages.getRecord(0).makeFinal());
            }
            // The creator is null when no page ever reached checkPDF, and then there is nothing to
            // close.
            if (pdfcreator != null) pdfcreator.closePDF();
        } else if (type == TYPE_QVG) {
            FinalRecord recPageSize = createRecordPageSize(pageSize);
            FinalRecord recMMPageSize = createRecordPageSize(pageMMsize);

            Record recPrintout = new Record();
            recPrintout.put(QVG_MAIN_VERSION, VERSION.toString());
            recPrintout.put(QVG_MAIN_PAGESIZE, recPageSize);
            recPrintout.put(QVG_MAIN_PAGEMMSIZE, recMMPageSize);
            recPrintout.put(QVG_MAIN_PAGES, pages);
            Config.write(setExtension(fileName, "qvg"), recPrintout);
        } else {
            Basic.error("Unknown QVGExport type:" + type + " for file:" + fileName);
        }
    }

    /**
     * Once two pages exist, the oldest goes to flushFirstPageToStream, which streams it in PDF
     * mode and leaves it in place otherwise.
     */
    public void newPage() {
        currentElements = new Array();
        pages.add(Record.createOneElementRecord(QVG_PAGE_ELEMENTS, currentElements));

        if (pages.getSize() > 1) {
            flushFirstPageToStream();
        }
    }

    private boolean isStreamable() {
        if (type == TYPE_PDF) {
            return true;
        }

        return false;
    }

    /**
     * Removes page 0 and sends it to the PDF creator, creating that creator on first use; for QVG
     * output it returns at once and pages keeps growing.
     */
    private void flushFirstPageToStream() {
        if (isStreamable() == false) {
            return;
        }

        ReadOnlyRecord page = pages.getRecord(0);
        pages.remove(0);

        if (type == TYPE_PDF) {
            checkPDF();
            pdfcreator.nextPage(page.makeFinal());
        }
    }

    private void checkPage() {
        if (pages.getSize() == 0) {
            newPage();
        }
    }

    private void flushCurrentElemetents() {
        flushElemetents(currentElements);
    }

    private void flushElemetents(ReadOnlyArray elements) {
        Record page = (Record)pages.getRecord(pages.getSize() - 1);
        page.put(QVG_PAGE_ELEMENTS, elements);
    }

    /**
     * QVGObject values are stored in their record form; any other object is added as it is.
     */
    public void addElement(Object obj) {
        checkPage();
        if (obj instanceof QVGObject) {
            obj = ((QVGObject)obj).toRecord();
        }
        currentElements.add(obj);
    }

    /**
     * Replaces the current page's contents with a new Array built from elements and writes it into
     * the page record; later addElement calls append to that Array.
     */
    public void putElements(ReadOnlyArray elements) {
        checkPage();
        currentElements = new Array(elements);
        flushCurrentElemetents();
    }

    public void addElements(ReadOnlyArray elements) {
        checkPage();
        elements.appendTo(currentElements);
    }

    /**
     * Fills the current page and opens the next at once, so in PDF mode the filled page is
     * streamed immediately.
     */
    public void putPage(ReadOnlyArray elements) {
        checkPage();
        flushElemetents(elements.makeFinal());
        newPage();
    }

    /**
     * Runs once per exporter: it needs both the pixel and the millimetre page size, and the output
     * file gets a pdf extension if it has none.
     */
    private void checkPDF() {
        if (pdfcreator != null) {
            return;
        }

        if ( (pageMMsize == null) || (pageSize == null)) {
            Basic.error("PDF Export:Writing data to PDF when PageSize is not known!");
        }

        FinalRecord recPageSize = createRecordPageSize(pageSize);
        FinalRecord recMMPageSize = createRecordPageSize(pageMMsize);

        pdfcreator = new PDFCreator(recPageSize, recMMPageSize);
        pdfcreator.createPDF(setExtension(fileName, "pdf"));
    }

    /**
     * The extension is added only when File finds none; if getExtension returns null for "report",
     * "qvg" yields "report.qvg".
     */
    public static String setExtension(String fname, String extension) {
        File f = new File(fname);

        if (f.getExtension() == null) {
            fname += "." + extension;
        }

        return fname;
    }

}
