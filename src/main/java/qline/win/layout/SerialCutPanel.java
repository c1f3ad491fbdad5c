package qline.win.layout;

import qline.scm.Component;
import qline.scm.CoorSwaper;
import qline.scm.Dimension;
import qline.scm.Rectangle;

/**
 * Класс для упаковки последовательной цепочки в тесную колонку, размер
 * которой - ровно по её предпочтительному размеру. При этом не помещающиеся
 * компоненты подрезаются.
 */
public class SerialCutPanel extends SerialPanel {
	/**
	 * This gap is kept apart from SerialPanel's, and the methods here use only this one.
	 */
	private Dimension gap = Dimension.ZERO;
	private CoorSwaper swap;
	
	/**
	 * Создаёт панель SerialCutPanel с выбранной для неё ориентацией.
	 * @param orient, принимает значения HORIZ, VERT.
	 */
	public SerialCutPanel(int orient) {
		super(orient);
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
	@Override
	public Dimension getGap() {
		return gap;
	}
	
	@Override
	public void setGap(Dimension d) {
		gap = d;
		needPrefSize();
		needLayout();
	}

	@Override
	protected void doCountLayout() {
		// super.doCountLayout has already placed the children. The loop below overwrites every
		// bound.
		super.doCountLayout();
		Dimension swapGap = swap.get(gap);
		int y = swapGap.getH();
		Dimension size = swap.get(getSize());
		Dimension prefSize = swap.get(getPrefSize());
		boolean isResizable = false;
		int width = size.getW() - 2 * swapGap.getW();
		// Only the leading gap is reserved, so the last child may reach the edge.
		int height = size.getH() - swapGap.getH();
		int resizablesCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getConstraints(getChild(i)) == RESIZABLE)
				resizablesCount ++;
		}
		// Выписываем данные на каждый дочерний объект
		for (int i = 0; i < getChildCount(); i++) {
			Component child = getChild(i);
			Dimension childPref = swap.get(getPrefSize(child));
			int h = childPref.getH();
			if (!isResizable && getConstraints(child) == RESIZABLE) {
				// The extra space is shared evenly among RESIZABLE children. The divisor is at
				// least 1 whenever this branch runs. Example: size 200, pref 140, two resizable
				// children, each gets 30 more.
				h += (size.getH() - prefSize.getH()) / resizablesCount;
				if (h < 0)
					h = 0;
				isResizable = false;
			}
			// Проверяем, не достигли ли уже нижнего предела.
			// Если компонент выходит за границу, подрезаем его.
			if (y + h > height && y < height)
				h = height - y;
				
			setBounds(child, swap.get(new Rectangle(swapGap.getW(), y, width, h)));
			y += h + swapGap.getH();
			setVisible(child, true);
		}
	}

	@Override
	protected void doCountPrefSize() {
		super.doCountPrefSize();
		Dimension swapGap = swap.get(gap);
		int w = 0;
		int h = swapGap.getH();
		boolean isResizable = false;
		for (int i = 0; i < getChildCount(); i++) {
			Component child = getChild(i);
			Dimension pref = swap.get(getPrefSize(child));
			// Первый компонент с RESIZABLE задаёт ширину.
			if (!isResizable && getConstraints(child) == RESIZABLE) {
				w = pref.getW();
				isResizable = true;
			}
			// До него ищем наибольшую ширину дочерних элементов
			if (!isResizable)
				w = Math.max(w, pref.getW());
			// Высота - сумма высот с промежутками
			h += pref.getH() + swapGap.getH();
		}
		w += 2 * swapGap.getW();
		setPrefSize(swap.get(new Dimension(w, h)));
	}

	@Override
	protected Dimension getPrefSizeForSize(Dimension size) {
		return size;
	}
}
