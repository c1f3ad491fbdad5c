package qline.win.layout;

import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Point;
import qline.scm.Rectangle;

/**
 * Панель, располагающая дочерние объекты по заданным
 * координатам их левого верхнего угла в пикселях.
 */
public class PixelsLayoutPanel extends LayoutPanel {
	/**
	 * Возвращает предпочтительный размер дочернего объекта,
	 * исхода из maxSize, накладывая ограничения сверху и
	 * снизу
	 */
	private Dimension getChildPrefSize(Component child, Dimension maxSize) {
		// Same rules as MainPanel.getChildPrefSize, but here getPrefWidth and getPrefHeight cap
		// the result at the given limit.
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
			h = Math.min(mh, getPrefHeight(child, mh));
		} else {
			h = mh;
			w = Math.min(mw, getPrefWidth(child, mw));
		}
		return getPrefSizeForSize(child, new Dimension(w, h));
	}

	/**
	 * Предпочтительная ширина child, ограниченная сверху значением w.
	 */
	private int getPrefWidth(Component child, int w) {
		return Math.min(getPrefSize(child).getW(), w);
	}
	
	/**
	 * Аналогично, только с высотой.
	 */
	private int getPrefHeight(Component child, int h) {
		return Math.min(getPrefSize(child).getH(), h);
	}
	
	/**
	 * Расположить дочерний объект с указанием левого верхнего
	 * угла на pixelsLoc.
	 * Задача: обрезать объект, если он не помещается в заданный
	 * прямоугольник, и сдвинуть его, если он выходит за правую
	 * или нижнюю границу.
	 */
	private void layoutPixelsWanted(Component child, Point pixelsLoc) {
		// The size is clamped before shifting, so a child pushed past the right or bottom edge is
		// moved back, but never to a negative position.
		Dimension prefSize = getChildPrefSize(child, getSize());
		int width = getSize().getW();
		int height = getSize().getH();
		int w = prefSize.getW();
		int h = prefSize.getH();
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
	
	/**
	 * Возвращает точку расположения pixelsWanted
	 * или (0, 0), если она не задана.
	 */
	private Point getPixelsWantedOrDefault(Component child) {
		// A child with no pixelsWanted is placed at (0, 0).
		Object obj = getPixelsWanted(child);
		if (obj == null)
			obj = new Point(0, 0);
		return (Point)obj;
	}
	

	@Override
	protected void doCountLayout() {
		super.doCountLayout();
		for (int i = 0; i < getChildCount(); i++) {
			Component child = getChild(i);
			layoutPixelsWanted(child, getPixelsWantedOrDefault(child));
			setVisible(child, true);
		}
	}


	@Override
	protected void doCountPrefSize() {
		super.doCountPrefSize();
		// Вычисляем ширину и высоту по правому и нижнему краям
		// дочерних объектов
		int prefW = 0;
		int prefH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			Component child = getChild(i);
			Dimension childPref = getPrefSize(child);
			Point loc = getPixelsWantedOrDefault(child);
			
			prefW = Math.max(prefW, loc.getX() + childPref.getW());
			prefH = Math.max(prefH, loc.getY() + childPref.getH());
		}

		// Итоговые размеры:
		setPrefSize(new Dimension(prefW, prefH));
	}
}
