/*
 * Copies one file to a new path while showing a progress bar, reporting failure through a stored
 * message rather than an exception. doCopy checks the source, creates the target's parent
 * directories, deletes an existing target, then copies in 32768-byte chunks while advancing the
 * bar. It returns false and keeps the message when a step fails or the user cancels. showError and
 * getError read the message left by the last doCopy.
 */
package qline.tools;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.io.BinaryFile;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.InputStream;
import qline.io.OutputStream;
import qline.qwindows.MessageWindow;
import qline.scm.ModalParent;

public class FileCopier {
	private ModalParent mp;
	private boolean cancelable;
	private String error = "";
	private boolean err = false;

	private static final int COPY_BUF = 32768;

	public FileCopier(ModalParent mp, boolean cancelable) {
		this.mp = mp;
		this.cancelable = cancelable;
	}

	private void error(String msg) {
		error = msg;
		err = true;
	}

	public boolean doCopy(String srcFile, String dstFile) {
		byte[] copybuf = new byte[COPY_BUF];
		// Reset so a failure from an earlier copy does not carry over.
		error = "";
		err = false;

		File srcf = new File(srcFile);
		if (!srcf.exists())
			error("Source file does not exist:" + srcf.getAbsolutePath());

		if (err)
			return false;

		if (!srcf.isFile())
			error("Source is not a file:" + srcf.getAbsolutePath());

		if (err)
			return false;

		File dstf = new File(dstFile);

		dstf.getParent().mkdirs();

		if (dstf.exists()) {
			try {
				dstf.delete();
			} catch (Exception e) {
				error(e.toString());
			}
		}

		// copy file
		if (err)
			return false;

		// progresbar
		BinaryFile bf = new BinaryFile(srcf, 1);
		// bf is opened only to get the source length as the bar's total, then disposed.
		SimpleProgressBar spb = new SimpleProgressBar(mp, Application.app.translate("QLINE", "Trwa kopiowanie pliku z %s do %s", srcf.getAbsolutePath(), dstf.getAbsolutePath()), bf.getLength(), cancelable);
		bf.dispose();

		InputStream in = new BufferedInputStream(srcf.openInputStream(), COPY_BUF);
		OutputStream out = new BufferedOutputStream(dstf.openOutputStream(false), COPY_BUF);
		int read;
		spb.run();
		try {
			read = in.read(copybuf);
			// Stops at end of file or on cancel; a cancelled copy leaves the bytes written so far
			// in the target.
			while (read != -1 && !spb.isCanceled()) {
				spb.inc(read);
				out.write(copybuf, 0, read);
				read = in.read(copybuf);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			error("" + e.getMessage());
		}

		if (spb.isCanceled())
			error("Copy canceled by user");

		// Both streams and the bar are closed on the error and cancel paths too.
		in.dispose();
		out.close();
		spb.stop();
		return !err;
	}

	/**
	 * Does nothing when the last copy succeeded.
	 */
	public void showError() {
		if (!err)
			return;
		Application.app.messageBox(mp, Application.app.translate("QLINE", "Copy error"), error, MessageWindow.STYLE_OK);
	}

	public String getError() {
		return error;
	}

}
