package qline.win.layout;

import qline.scm.Component;
import qline.scm.CoorSwaper;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Rectangle;

/** Расположение в виде последовательной цепочки, каждый
 *  элемент которой получает долю размера панели,
 *  пропорциональную его размеру в prefSize.
 */
public class ProportionalPanel extends LayoutPanel {
	/**
	 * HORIZ and VERT are just distinct markers. Any other value is rejected by the constructor.
	 */
	public static final Object RESIZABLE = new Object();
	public static final int HORIZ = 78247;
	public static final int VERT = 74287;
	private Dimension gap = Dimension.ZERO;
	/**
	 * The code always works along H. swap maps HORIZ and VERT onto that axis and back.
	 */
	private CoorSwaper swap;
	
	public ProportionalPanel(int orient) {
		if (orient != HORIZ && orient != VERT)
			throw new IllegalArgumentException("Orientation must be VERT or HORIZ!");
		if (orient == HORIZ)
			swap = CoorSwaper.NO_SWAP;
		else
			swap = CoorSwaper.SWAP;
	}
	
	/** Возвращает вектор размеров промежутков между элементами,
	 *  горизонтальную и вертикальную отбивку от края.
	 */
	public Dimension getGap() {
		return gap;
	}
	
	public void setGap(Dimension d) {
		gap = d;
		needPrefSize();
		needLayout();
	}
	
	/** Возвращает расчётные размеры дочернего объекта по его размерам,
	 *  заданным в ограничении, или его предпочтительный размер,
	 *  если ограничение не задано.
	 */
	public Dimension getPercPrefSize(Component child) {
		// A constraint must be a Dimension or null, since it is cast directly.
		Dimension d = (Dimension) getConstraints(child);
		if (d == null)
			return getPrefSize(child);
		return d;
	}
	
	/**
	 * По оси X - заполняем всё пространство, по оси Y - выделяем
	 * каждому объекту долю высоты, пропорциональную его доле в prefSize.
	 */
	@Override
	protected void doCountLayout() {
		super.doCountLayout();
		// Подготавливаем данные для координаты Y
		Dimension swapGap = swap.get(gap);
		int y = swapGap.getH();
		Dimension size = swap.get(getSize());
		swap.get(getPrefSize());
		int width = size.getW() - 2 * swapGap.getW(); 
		// Выписываем данные на каждый дочерний объект
		for (int i = 0; i < getChildCount(); i++) {
			Component child = getChild(i);
			Dimension childPref = swap.get(getPercPrefSize(child));
			// Доля объекта в предпочтительной высоте панели
			double proc = (double)childPref.getH() / swap.get(getPrefSize()).getH();
			childPref = new Dimension(childPref.getW(), (int)(size.getH() * proc));
			int h = childPref.getH();
			setBounds(child, swap.get(new Rectangle(swapGap.getW(), y, width, h)));
			y += h + swapGap.getH();
			setVisible(child, true);
		}
	}

	/**
	 * Ширина - наибольшая ширина дочерних объектов плюс отступы по gap.
	 * Высота - сумма высот дочерних объектов с промежутками.
	 */
	@Override
	protected void doCountPrefSize() {
		super.doCountPrefSize();
		Dimension swapGap = swap.get(gap);
		int w = 0;
		int h = swapGap.getH();
		for (int i = 0; i < getChildCount(); i++) {
			Component child = getChild(i);
			Dimension pref = swap.get(getPercPrefSize(child));
			h += pref.getH() + swapGap.getH();
			w = Math.max(w, pref.getW());
		}
		w += 2 * swapGap.getW();
		setPrefSize(swap.get(new Dimension(w, h)));
	}
}
