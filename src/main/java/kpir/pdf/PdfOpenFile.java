package kpir.pdf;

import qline.basics.Record;
import qline.menu.DefaultMenuActionFunction;
import qline.pdf.PDFViewer;
import qline.scm.ModalParent;

/**
 * Akcja menu otwierająca dokument pdf z katalogu pdf\documents o nazwie podanej w argumencie CODE.
 */
public class PdfOpenFile extends DefaultMenuActionFunction
{
	public PdfOpenFile()
	{
		super();
	}
	
	public PdfOpenFile(String code, ModalParent mp)
	{
		this();
		// CODE is the file name inside pdf\documents, extension included.
		args=Record.createOneElementRecord("CODE", code).makeFinal();
		this.mp=mp;
	}

	public void run()
	{
		// The viewer gets the path as one argument, with the platform's separators.
		String filename=new qline.io.File(System.getProperty("user.dir")+"\\pdf\\documents\\"+args.getString("CODE")).getPath();
		PDFViewer.runViewer(mp, parentWindow, true, false, filename);
	}
}
