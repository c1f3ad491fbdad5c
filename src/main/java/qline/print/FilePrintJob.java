/*
 * Records printed pages into one file for later replay. Each newPage disposes the previous page,
 * closes the stream, notes the file's current length as the new page's start offset, then reopens
 * the file for appending and returns a GraphicsSaver that encodes drawing calls into it. end
 * disposes the last page and closes the stream, and getPageOffsets then lists where each page
 * starts.
 */
package qline.print;

import qline.basics.IntArray;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.FileOutputStream;
import qline.io.OutputStream;
import qline.scm.Dimension;
import qline.scm.Graphics;

public class FilePrintJob implements PrintJob {
	private Graphics gr;
	private OutputStream out;
	private final File file;
	private final IntArray pageOffset;

	public FilePrintJob(File file) {
		this.file=file;
		// The file is emptied first so that recorded offsets count from the start of this job's
		// output.
		if(file.exists()) {file.delete();}
		out=new BufferedOutputStream(new FileOutputStream(file, false));
		pageOffset=new IntArray();
	}

	public Dimension getRealPageSize() {
		return new Dimension(203,297);
	}

	public int getPageResolution() {return 72;}
	public Graphics getGraphics() {return gr;}

	public Graphics newPage() {
		// Disposing before closing writes the previous page's end marker into the stream while it
		// is still open.
		if(gr!=null) {gr.dispose();}
		out.close();
		pageOffset.add((int) file.getLength());
		out=new BufferedOutputStream(new FileOutputStream(file,true));
		gr=new GraphicsSaver(out);
		return gr;
	}

	public void end() {
		if(gr != null) {gr.dispose();}
		gr=null;
		out.close();
		out=null;
	}

	public Dimension getPageSize() 			{return new Dimension(576,842);}
	public int getLeftMargin()				{return 48;}
	public int getUpperMargin()				{return 48;}
	public boolean isLandscape()			{return false;}

	public int[] getPageOffsets() {
		int[] result=new int[pageOffset.getSize()];
		for(int i=0; i<result.length; ++i) {
			result[i]=pageOffset.get(i);
		}
		return result;
	}
}
