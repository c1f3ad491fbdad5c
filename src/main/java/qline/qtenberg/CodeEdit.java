package qline.qtenberg;

import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Value;
import qline.qwindows.engine.Window;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.Component;
import qline.scm.Font;
import qline.win.bricks.Label;
import qline.win.graph_conductors.GroupPanel;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.ScrollBar;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/**
 * Code editor: a CodeEditBody with a vertical scroll bar and a header label showing the title and
 * the cursor position, laid out like DescStringEdit.
 *
 * The body reads the text from innerParam and types into it without rewrapping, while whole-text
 * rewrites go to bodyParam, whose change procs rewrap. Both stay in step with param: typed text is
 * copied out to param, and a value set on param from outside is copied in and rewrapped.
 */
public class CodeEdit extends BasicFocusConductorPanel {
	private ScrollBar bar;
	protected CodeEditBody body;
	protected Param param;
	/**
	 * Record of the parameters the edited code runs with; kept as given.
	 */
	protected Param params;
	private Param innerParam;
	private Param bodyParam;
	private Value scrollValue;

	private Param labelParam;
	private String title;

	public CodeEdit(Window p, Param param, Param params, String title, int maxStringLen, int prefWidth, int prefHeight) {
		super(false);
		this.param = param;
		this.params = params;
		this.title = title;

		innerParam = new Param(param.get());
		bodyParam = new RewriteParam();
		// The proc on param is registered only while the editor is on a root; doRootSet loads a
		// value set on param in the meantime, so the body wraps it when the editor is shown.
		innerParam.addChangeProc(new MethodProc(this, "_innerChange"));

		scrollValue = new Value();
		bar = new ScrollBar(scrollValue, ScrollBar.VERT);
		body = new CodeEditBody(p, scrollValue, bodyParam, innerParam, maxStringLen, prefWidth, prefHeight);

		SerialPanel header = new SerialPanel(SerialPanel.VERT);
		labelParam = new Param(title);
		header.add(new Label(labelParam), SerialPanel.RESIZABLE);

		SerialPanel serial = new SerialPanel(SerialPanel.VERT);
		serial.add(new Panel3d(body, Graph3d.LOWERED_TOOLBAR), SerialPanel.RESIZABLE);
		serial.add(bar);

		SerialPanel main = new SerialPanel(SerialPanel.HORIZ);
		main.add(header);
		main.add(serial, SerialPanel.RESIZABLE);
		setChild(new GroupPanel((Component) main, (Param) null));
	}

	/**
	 * Typed text goes out to param. param's own change procs then find innerParam already equal,
	 * so no rewrap runs in the middle of typing.
	 */
	public void _innerChange() {
		param.set(innerParam.get());
	}

	/**
	 * Only a value that differs from the edited text came from outside; it is loaded through
	 * bodyParam, so the body rewraps it.
	 */
	public void _outerChange() {
		if (Basic.equals(param.get(), innerParam.get())) return;
		bodyParam.set(param.get());
	}

	/**
	 * Cursor coordinates are zero-based and are shown one-based.
	 */
	public void doPositionChange() {
		String posx = Basic.makeFullZeroNumber(body.getCursorX().getInt(0) + 1L, 6);
		String posy = Basic.makeFullZeroNumber(body.getCursorY().getInt(0) + 1L, 6);
		labelParam.set(title + "   X:" + posx + " Y:" + posy);
	}

	private Runnable positionProc = new MethodProc(this, "doPositionChange");
	private Runnable outerProc = new MethodProc(this, "_outerChange");

	protected void doRootSet() {
		super.doRootSet();
		body.getCursorX().addChangeProc(positionProc);
		body.getCursorY().addChangeProc(positionProc);
		param.addChangeProc(outerProc);
		_outerChange();
		positionProc.run();
	}

	protected void doRootRemove() {
		body.getCursorX().removeChangeProc(positionProc);
		body.getCursorY().removeChangeProc(positionProc);
		param.removeChangeProc(outerProc);
		super.doRootRemove();
	}

	public void setFont(Font font) {
		body.setFont(font);
	}

	/**
	 * Holds no value of its own: it reads innerParam, and a set stores the text in innerParam
	 * before its change procs (the body's rewrap) run, even when the text is unchanged.
	 */
	private class RewriteParam extends Param {
		public Object get() {
			return innerParam.get();
		}

		public void set(Object newValue) {
			innerParam.set(newValue);
			runChangeProc();
		}
	}
}
