package qline.win.layout;

import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Rectangle;
import qline.win.Win;

/**
 * Shows only the first child, centred on both axes, and shrinks it to the panel on any axis where
 * it does not fit. Any other children are neither placed nor shown.
 */
public class CenterPanel extends LayoutPanel {
	
	public CenterPanel() {
		setBackgroundColor(Win.CONTROL_AREA_COLOR);
	}

	/**
	 * An empty panel has a zero preferred size.
	 */
	private Dimension getChildPrefSize() {
		if (getChildCount() == 0)
			return Dimension.ZERO;
		return getPrefSize(getChild(0));
	}
	
	/**
	 * Задача layout'а - поместить дочерний объект в центр по
	 * обеим координатам. Сделать проверку, может ли он быть
	 * целиком помещён в панель или лишняя часть будет
	 * отрезана.
	 */
	@Override
	protected void doCountLayout() {
		super.doCountLayout();
		if (getChildCount() == 0)
			return;
		
		// Предпочтительные параметры дочернего элемента
		Dimension csize = getChildPrefSize();
		Dimension size = getSize();

		System.out.println("child pref size:" + csize);
		System.out.println("got size:" + size);
		// Действительный размер дочернего элемента
		// (настоящие размеры не могут превышать
		// имеющихся в наличии)
		int csizew = Math.min(size.getW(), csize.getW());
		int csizeh = Math.min(size.getH(), csize.getH());
		// The child is clamped to the panel first, so the offsets below are never negative.
		// Example: panel 100x40, child pref 60x80 gives a 60x40 child at (20,0).
		csize = new Dimension(csizew, csizeh);

		System.out.println("Child size:" + csize);

		// Отступы слева и сверху
		int pointx = (size.getW() - csize.getW())/2;
		int pointy = (size.getH() - csize.getH())/2;

		Rectangle rect = new Rectangle(pointx, pointy, csizew, csizeh);
		System.out.println("Child rect:" + rect);

		setBounds(getChild(0), rect);
		setVisible(getChild(0), true);
	}

	/**
	 * Задача предпочтительных размеров - сообщить,
	 * какая ширина и высота ему нужна для нормального
	 * отображения. 
	 */
	@Override
	protected void doCountPrefSize() {
		setPrefSize(getChildPrefSize());
	}
}
