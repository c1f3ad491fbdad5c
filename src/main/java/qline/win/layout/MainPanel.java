package qline.win.layout;

import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Point;
import qline.scm.Rectangle;

/**
 * Класс для исполнении функции главной панели приложения.
 * Именно: позиционирует дочерние объекты по запомненным в
 * них флагам (запоминать заранее - не во время расчёта
 * предпочтительных размеров!). При этом считается, что панель
 * либо полноэкранная, либо имеет в расположении параметров preferredSize.
 */
public class MainPanel extends LayoutPanel {
	// TODO Дублирование кода с PixelsLayoutPanel. Нужно что-то с ним сделать!
	public MainPanel() {
		// This default size applies until definePrefSize replaces it.
		setPrefSize(new Dimension(720, 500));
	}
	
	public void definePrefSize(Dimension defaultSize) {
		setPrefSize(defaultSize);
	}

	/**
	 * Предпочтительная ширина дочернего объекта при
	 * заданной высоте h.
	 */
	private int getPrefWidth(Component child, int h) {
		// Пока что ЗАГЛУШКА:
		return getPrefSize(child).getW();
	}
	
	/**
	 * Аналогично, только с шириной.
	 */
	private int getPrefHeight(Component child, int w) {
		// Пока что ЗАГЛУШКА:
		return getPrefSize(child).getH();
	}
	
	/**
	 * Возвращает предпочтительный размер дочернего объекта,
	 * исхода из maxSize, накладывая ограничения сверху и
	 * снизу
	 */
	private Dimension getChildPrefSize(Component child, Dimension maxSize) {
		// If the preferred size fits, it is returned unchanged. Otherwise the overflowing axis is
		// clamped, and the child recomputes its size for that box.
		int mw = maxSize.getW();
		int mh = maxSize.getH();
		Dimension prefSize = getPrefSize(child);
		int w = prefSize.getW();
		int h = prefSize.getH();
		// Без проблем?
		if (w <= mw && h <= mh)
			return prefSize;
		// 2 случая
		if (w > mw) {
			w = mw;
			// The width argument is passed through, but getPrefHeight only reads the plain
			// preferred size.
			h = Math.min(mh, getPrefHeight(child, w));
		} else {
			h = mh;
			w = Math.min(mw, getPrefWidth(child, h));
		}
		return getPrefSizeForSize(child, new Dimension(w, h));
	}

	/**
	 * Позиционировать child, который имеет место
	 * loc по обеим осям (в процентах свободного места).
	 */
	private void layoutOne(Component child, Point loc) {
		// getPrefSizeForSize may still return more than the panel, hence the clamps below.
		Dimension prefSize = getChildPrefSize(child, getSize());
		int width = getSize().getW();
		int height = getSize().getH();
		int w = prefSize.getW();
		int h = prefSize.getH();
		// Если превышаем допустимые границы, уменьшаем размер дочернего объекта
		// (допускаем промежутки слева или сверху)
		int x = (w > width) ? 0 : (width - w) * loc.getX() / 100;
		int y = (h > height) ? 0 : (height - h) * loc.getY() / 100;
		if (w > width)
			w = width;
		if (h > height)
			h = height;
		setBounds(child, new Rectangle(x, y, w, h));
	}
	
	/**
	 * Расположить дочерний объект с указанием левого верхнего
	 * угла на pixelsLoc.
	 * Задача: обрезать объект, если он не помещается в заданный
	 * прямоугольник, и сдвинуть его, если он выходит за правую
	 * или нижнюю границу.
	 */
	private void layoutPixelsWanted(Component child, Point pixelsLoc) {
		Dimension prefSize = getChildPrefSize(child, getSize());
		int width = getSize().getW();
		int height = getSize().getH();
		int w = prefSize.getW();
		int h = prefSize.getH();
		// The size is clamped before the shift, so x = width - w is never negative.
		if (w > width)
			w = width;
		if (h > height)
			h = height;
		
		int x = pixelsLoc.getX();
		int y = pixelsLoc.getY();
		if (x + w > width)
			x = width - w;
		if (y + h > height)
			y = height - h;
		
		setBounds(child, new Rectangle(x, y, w, h));
	}

	@Override
	protected void doCountLayout() {
		super.doCountLayout();
		for (int i = 0; i < getChildCount(); i++) {
			Component child = getChild(i);
			// pixelsWanted takes priority over constraints. A constraint that is not a Point
			// places the child at the top left.
			Object obj = getPixelsWanted(child);
			if (obj != null)
				layoutPixelsWanted(child, (Point)obj);
			else {
				obj = getConstraints(child);
				// Позиция не задана - позиционируем в левый верхний угол.
				if (!(obj instanceof Point))
					obj = Point.ZERO;
				Point p = (Point) obj;
				layoutOne(child, p);
			}
			setVisible(child, true);
		}
	}
}
