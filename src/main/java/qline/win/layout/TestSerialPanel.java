/*
 * Repeats SerialPanel's size calculations with console output, each message prefixed by the
 * panel's name through q, so the order of doCountPrefSize and getPrefSizeForSize calls and their
 * results can be followed.
 */
package qline.win.layout;

import qline.basics.Array;
import qline.scm.Dimension;
import qline.scm.Rectangle;

/**
 * Отладочная версия SerialPanel, выводящая в консоль
 * ход расчёта размеров.
 */
public class TestSerialPanel extends SerialPanel {
	private String name;	// Имя панели для идентификации в отладочном выводе

	public TestSerialPanel(int orient, String name) {
		super(orient);
		this.name = name;
	}
	
	@Override
	protected void doCountPrefSize() {
		// super has already set the preferred size; the same value is recomputed here only so it
		// can be printed.
		super.doCountPrefSize();
		q("doCountPrefSize()");
		
		Array prefSizes = new Array();
		for (int i = 0; i < getChildCount(); i++) {
			prefSizes.add(getPrefSize(getChild(i)));
		}
		
		Dimension ps = serialCountPrefSizeForSizes(prefSizes);
		setPrefSize(ps);
		q("setPrefSize(" + ps + ")");
	}

	/**
	 * Рассчитывает предпочтительный размер панели для
	 * заданного размера.
	 */
	@Override
	public Dimension getPrefSizeForSize(Dimension size) {
		// Public here, while the parent's version is protected; with no children it returns before
		// logging a result.
		q("getPrefSizeForSize(" + size + ")");
		Array positions = countLayoutForSize(size);
		Array sizes = new Array();
		for (int i = 0; i < getChildCount(); i++) {
			Dimension d = ((Rectangle)positions.get(i)).getSize();
			d = getPrefSizeForSize(getChild(i), d);
			sizes.add(d);
		}

		if (sizes.getSize() == 0)
			return size;
		
		Dimension result = serialCountPrefSizeForSizes(sizes);
		q("return " + result);
		return result;
	}
	
	/**
	 * Writes to standard output on every call, tagged with this panel's name.
	 */
	private void q(String s) {
		System.out.println(name + ": " + s);
	}

}
