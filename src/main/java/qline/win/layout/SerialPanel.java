/*
 * Stacks children one after another along one axis, working in oriented coordinates through a
 * CoorSwaper so HORIZ (NO_SWAP) and VERT (SWAP) share one code path. countLayoutForSize gives each
 * child a slot of its preferred length, spreading the panel's spare or missing length among
 * children marked RESIZABLE, and serialCountPrefSizeForSizes folds a list of child sizes back into
 * a panel size. doCountPrefSize feeds it the children's preferred sizes, while getPrefSizeForSize
 * first lays out for a given size and feeds it what each child prefers for its slot.
 */
package qline.win.layout;

import qline.basics.Array;
import qline.scm.Component;
import qline.scm.CoorSwaper;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Rectangle;
import qline.win.Win;

/** Расположение в виде последовательной цепочки: дочерние
 *  объекты выстраиваются один за другим по выбранной оси.
 */
public class SerialPanel extends LayoutPanel {
	/**
	 * Constraint marker compared by identity; children added with it share the difference between
	 * the actual and preferred length.
	 */
	public static final Object RESIZABLE = new Object();
	public static final int HORIZ = 78247;
	public static final int VERT = 74287;
	private Dimension gap = Dimension.ZERO;
	private CoorSwaper swap;


	/**
	 * Создаёт панель SerialPanel с выбранной для неё ориентацией.
	 * @param orient, принимает значения HORIZ, VERT.
	 */
	public SerialPanel(int orient) {
		if (orient != HORIZ && orient != VERT)
			throw new IllegalArgumentException("Orientation must be VERT or HORIZ!");
		if (orient == HORIZ)
			swap = CoorSwaper.NO_SWAP;
		else
			swap = CoorSwaper.SWAP;

		setBackgroundColor(Win.CONTROL_AREA_COLOR);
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

	@Override
	protected void doCountLayout() {
		super.doCountLayout();
		// The returned rectangles are indexed like the children.
		Array sizes = countLayoutForSize(getSize());
		for (int i = 0; i < getChildCount(); i++) {
			Rectangle r = (Rectangle) sizes.get(i);
			setBounds(getChild(i), r);
			setVisible(getChild(i), true);
		}
	}

	@Override
	protected void doCountPrefSize() {
		super.doCountPrefSize();

		Array prefSizes = new Array();
		for (int i = 0; i < getChildCount(); i++) {
			prefSizes.add(getPrefSize(getChild(i)));
		}

		setPrefSize(serialCountPrefSizeForSizes(prefSizes));
	}
	
	/**
	 * Рассчитывает предпочтительный размер панели для
	 * заданного размера.
	 */
	@Override
	protected Dimension getPrefSizeForSize(Dimension size) {
		Array positions = countLayoutForSize(size);
		Array sizes = new Array();
		for (int i = 0; i < getChildCount(); i++) {
			Dimension d = ((Rectangle)positions.get(i)).getSize();
			d = getPrefSizeForSize(getChild(i), d);
			sizes.add(d);
		}

		// With no children the requested size is returned unchanged.
		if (sizes.getSize() == 0)
			return size;
		
		return serialCountPrefSizeForSizes(sizes);
	}
	
	protected Array countLayoutForSize(Dimension dim) {
		Array arr = new Array();
		Dimension swapGap = swap.get(gap);
		int y = swapGap.getH();
		Dimension size = swap.get(dim);
		// Reads the panel's own preferred size, so doCountPrefSize must have run before any layout
		// or measuring.
		Dimension prefSize = swap.get(getPrefSize());
		boolean isResizable = false;
		int width = size.getW() - 2 * swapGap.getW();
		int resizablesCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getConstraints(getChild(i)) == RESIZABLE)
				resizablesCount++;
		}
		// Выписываем данные на каждый дочерний объект
		for (int i = 0; i < getChildCount(); i++) {
			Component child = getChild(i);
			Dimension childPref = swap.get(getPrefSize(child));
			int h = childPref.getH();
			if (!isResizable && getConstraints(child) == RESIZABLE) {
				// Reached only when some child is RESIZABLE, so the divisor is at least 1. E.g.
				// length 300, preferred 200, two resizable children: a child preferring 50 gets 50
				// + 100 / 2 = 100; a shortfall shrinks it, but not below 0.
				h += (size.getH() - prefSize.getH()) / resizablesCount;
				if (h < 0)
					h = 0;
				isResizable = false;
			}
			// Если компонент выходит за нижнюю границу, подрезаем его.
			h = Math.min(size.getH() - y, h);
			
			// Each slot spans the full cross width less both edge insets and starts one gap after
			// the previous slot.
			arr.add(swap.get(new Rectangle(swapGap.getW(), y, width, h)));
			y += h + swapGap.getH();
			// This also marks the child visible when getPrefSizeForSize only measures.
			setVisible(child, true);
		}
		return arr;
	}

	/**
	 * sizes must hold one entry per child, in child order. Width is the largest oriented child
	 * width plus both insets; height is the leading gap plus each child's height and trailing gap.
	 * E.g. gap (2, 3) with children 10x20 and 15x5 gives 19x34.
	 */
	protected Dimension serialCountPrefSizeForSizes(Array sizes) {
		Dimension swapGap = swap.get(gap);
		int w = 0;
		int h = swapGap.getH();
		boolean isResizable = false;
		for (int i = 0; i < getChildCount(); i++) {
			Component child = getChild(i);
			Dimension pref = swap.get((Dimension)sizes.get(i));
			if (!isResizable && getConstraints(child) == RESIZABLE) {
				isResizable = true;
			}
			// Ищем наибольшую ширину дочерних элементов
			w = Math.max(w, pref.getW());
			// Высота - сумма высот с промежутками
			h += pref.getH() + swapGap.getH();
		}
		w += 2 * swapGap.getW();
		return swap.get(new Dimension(w, h));
	}
}
