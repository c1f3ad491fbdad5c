/*
 * Edits a width and a height through two MMEdit rows bound to caller-supplied Params. On
 * validation, it rejects the values and shows a message box when either one is null or zero.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Param;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ValidatedWindow;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.layout.SerialPanel;

public class SizeWindow extends ValidatedWindow
{
	/**
	 * Caller's width and height Params, handed to the MMEdit rows and checked in _myValidation.
	 */
	private Param x,y;

	public SizeWindow(Param x, Param y)
	{
		super("Size");
		this.x = x;
		this.y = y;

		setTitle(Application.app.translate("QM_LABELS", "Rozmiar"));
		SerialPanel s = new SerialPanel(SerialPanel.VERT);
		s.setBackgroundColor(Win.CONTROL_AREA_COLOR);

		s.setGap(new Dimension(5,5));

		s.add(new MMEdit(Application.app.translate("QM_LABELS", "Szeroko\u015b\u0107:"),x));
		s.add(new MMEdit(Application.app.translate("QM_LABELS", "Wysoko\u015b\u0107:"),y));
		frame.setChild(s);

		// The empty label is added after the panel became the frame's child and acts as trailing
		// padding.
		s.add(new Label(""));
		hideTitle();
	}

	@Override
	public boolean _myValidation()
	{
		if (x.get()==null || y.get()==null) {error();return false;}
		// Only zero is rejected here; negative values pass this check.
		if (x.getInt()==0 || y.getInt()==0) {error();return false;}
		return true;
	}

	private void error()
	{
		getApp().messageBox(frame, Application.app.translate("QM_LABELS", "Nieprawid\u0142owe parametry"), Application.app.translate("QM_LABELS", "Rozmiary musz\u0105 by\u0107 niezerowe"), MessageWindow.STYLE_OK);
	}

	public void _paramsChange() {}


}
