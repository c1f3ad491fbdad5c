/*
 * Implements an image switch button that loads a normal picture from fileName, plus optional
 * mouse-over ("!") and pushed ("+") variants stored beside it. A variant whose file is absent
 * falls back to the normal picture. The preferred size is taken from the normal picture.
 * Registering refresh on the param makes a param change trigger a repaint, and getPicture chooses
 * the picture to show from the pushed and mouse-over state.
 */
package qline.win.bricks;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.io.File;
import qline.scm.Dimension;
import qline.win.graph_conductors.PushButtonsPanel;

public class SwitchButtonSpecial extends SwitchButton {
	private QImage imageNormal;
	private QImage imageActive;
	private QImage imagePushed;

	public SwitchButtonSpecial(PushButtonsPanel buttonsPanel, String label,
			Param param, int value, String fileName, Dimension size) {
		super(buttonsPanel, label, param, value);
		File f = new File(fileName);
		if (f.exists()) {
			imageNormal = new QImage(fileName);
			int w = imageNormal.getImage().getWidth(null);
			int h = imageNormal.getImage().getHeight(null);
			// Pads the picture by 4 pixels in each dimension, so a 40x20 picture gives a preferred
			// size of 44x24; without the file the preferred size is left untouched and imageNormal
			// stays null.
			setPrefSize(new Dimension(w + 4, h + 4));
		}
		// For "icons/ok.png" the mouse-over picture is looked for at "icons/ok!.png"; when
		// missing, imageNormal is reused, which is null if the normal file was missing too.
		String fileActive = addToFileName(fileName, "!");
		f = new File(fileActive);
		if (f.exists()) {
			this.imageActive = new QImage(fileActive);
		} else {
			this.imageActive = imageNormal;
		}
		String filePushed = addToFileName(fileName, "+");
		f = new File(filePushed);
		if (f.exists()) {
			this.imagePushed = new QImage(filePushed);
		} else {
			this.imagePushed = imageNormal;
		}
		// The procedure names refresh as a string, so the two must stay in step.
		param.addChangeProc(new MethodProc(this, "refresh"));
	}

	private static String addToFileName(String fileName, String suffix) {
		// Splits at the first dot of the last path segment, so "a.b.png" becomes "a!.b.png".
		// With no dot there, the suffix is appended at the end.
		int start = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1;
		int dot = fileName.indexOf('.', start);
		if (dot < 0) {
			dot = fileName.length();
		}
		String name = fileName.substring(0, dot);
		String extension = fileName.substring(dot);
		return name + suffix + extension;
	}

	@Override
	protected boolean isImageButton() {
		return true;
	}

	public void refresh() {
		needPaint();
	}

	@Override
	protected QImage getPicture() {
		// Pushed is checked before mouse-over, so a pushed button under the pointer shows the
		// pushed picture.
		if (this.isPushed()) {
			return this.imagePushed;
		}
		if (this.isMouseOver()) {
			return this.imageActive;
		}
		return this.imageNormal;
	}

}
