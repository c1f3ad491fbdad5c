/*
 * Copies a text file character by character, decoding the source with a ByteToCharConverter and
 * encoding the destination with a CharToByteConverter; both start as their DEFAULT converters. The
 * public copy methods open a buffered reader and writer, then share a private loop that can drive
 * a progress bar. That loop disposes the reader and closes the writer in a finally block. If the
 * destination can't be opened, the reader is disposed and nothing is copied; when a ModalParent is
 * given, the error is also shown in a message box.
 */
package qline.io;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.qwindows.MessageWindow;
import qline.scm.ModalParent;
import qline.scm.Point;

public class TxtCopier
{
	private ByteToCharConverter srcStd = ByteToCharConverter.DEFAULT;
	private CharToByteConverter dstStd = CharToByteConverter.DEFAULT;
	
	public void setSrcStandard(ByteToCharConverter btc)
	{
		this.srcStd = btc;
	}
	
	public void setDstStandard(CharToByteConverter ctb)
	{
		this.dstStd = ctb;
	}
	
	private Reader openReader(String srcFile)
	{
		InputStream in = new FileInputStream(srcFile);
		in = new BufferedInputStream(in);
		
		return new InputStreamReader(in, srcStd);
	}
	
	private Writer openWriter(String dstFile)
	{
		return openWriter(dstFile, null);
	}
	
	private Writer openWriter(String dstFile, ModalParent mp)
	{
		// dst:
		try {
			// Any exception while opening the destination becomes a null return, which each caller
			// checks before copying.
			OutputStream out = new PortOutputStream(dstFile);
			out = new BufferedOutputStream(out);
			return new OutputStreamWriter(out, dstStd);
		}
		catch (Exception e) {
			if (mp != null)
				Application.app.messageBox(mp, "Uwaga", "Wystąpił następujący błąd:\n"+e.getMessage(), MessageWindow.STYLE_OK);
			e.printStackTrace();
			return null;
		}
	}
	
	public void copy(String srcFile, String dstFile)
	{
		Reader re = openReader(srcFile);
		Writer wr = openWriter(dstFile);
		if (wr == null) {
			re.dispose();
			return;
		}
		copy(re, wr, false, -1, null);
	}
	
	public void copy(String srcFile, String dstFile, int pageFrom, int pageTo, ModalParent mp)
	{
		Reader re = openReader(srcFile);
		Writer wr = openWriter(dstFile, mp);
	
		if (wr == null) {
			// Błąd otwarcia celu, komunikat został wyświetlony w metodzie openWriter
			re.dispose();
			return;
		}
		
		// The destination writer is wrapped in a PagesWriter that is given the page range.
		wr = new PagesWriter(wr, pageFrom, pageTo);		
		copy(re, wr, false, -1, null);
	}
	
	public void copyWithBar(String srcFile, String dstFile, ModalParent mp)
	{
		File f = new File(srcFile);
		// The file length in bytes becomes the progress bar's maximum, cast to int in the copy
		// loop.
		long filesize = f.getLength();
		Writer wr = null;

		// src:
		
		Reader re = openReader(srcFile);
		
		// dst:
		
		wr = openWriter(dstFile, mp);
		
		if (wr == null) {
			// Błąd otwarcia celu, komunikat został wyświetlony w metodzie openWriter
			re.dispose();
			return;
		}
		
		// kopiowanie:

		copy(re, wr, true, filesize, mp);
	}
	
	private void copy(Reader re, Writer wri, boolean withbar, long fileSize, ModalParent mp)
	{
		// pasek postępu:

		SimpleProgressBar spg = null;
		if (withbar) {
			spg = new SimpleProgressBar(mp, Application.app.translate("QLINE", "Trwa kopiowanie plików! "), (int)fileSize, true);
			spg.run(new Point(50, 80));
		}

		try {
		for (int rb = re.read(); rb != -1; rb = re.read()) {
			// odświeżanie paska postępu:
			if (withbar) {
				// Progress is the reader's bytes-read count, measured against the file size.
				// Cancelling breaks out of the loop and leaves a partial copy, but the finally
				// block still closes both ends.
				spg.set(re.getBytesRead());
				if (spg.isCanceled()) break;
			}
			
			wri.write((char)rb);
		}
		
		if (withbar) {
			spg.stop();
		}
		
		} finally {
		re.dispose();
		// close flushes and then disposes the writer, so buffered output reaches the destination.
		wri.close();
		}
	}
	
	public void copy(Reader re, Writer wri)
	{	
		copy(re, wri, false, -1, null);
	}
}
