package qline.win.graph_conductors;

import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.SimplePanel;
import qline.win.Win;

/**
 * Панель, сдвигающая дочерний компонент для выравнивания.<br>
 * <p>
 * Выравнивание задается одним парметром типа <code>Point</code>, который по левой
 * компоненте задает горизонтальное смещение (выравнивание), а по правой -
 * вертикальное. Значения - в процентах от возможного смещения. Например,
 * выравнивание (0,0) это выравнивание по левому и верхнему краю, а выравнивание
 * (50,100) - это выравнивание по центру по горизонтали и по нижнему краю по вер-
 * тикали. Константы выравнивания есть в классе Point.
 * <p>
 * Если дочерний компонент не помещается в панель по ширине или высоте, он
 * ставится к левому или верхнему краю, а его размер уменьшается до размера панели.
 *
 * @see Win
 * @see qline.scm.Point
 */
public class AlignPanel extends SimplePanel {

    private Point align;

    /**
     * Конструктор.
     * <p>
     * Создает <code>AlignPanel</code> с заданным дочерним компонентом и
     * выравниванием по центру.
     *
     * @param child дочерний компонент.
     */
    public AlignPanel(Component child) {
        this(child, Point.ALIGN_CENTER);
    }

    /**
     * Конструктор.
     * <p>
     * Создает <code>AlignPanel</code> с заданными дочерними компонентом и
     * выравниванием.
     *
     * @param child дочерний компонент.
     * @param align выравнивание (см. выше в описании класса).
     */
    public AlignPanel(Component child, Point align) {
        this.align = align;
        setChild(child);
        setBackgroundColor(Win.CONTROL_AREA_COLOR);
    }

    /**
     * Конструктор по умолчанию.
     * <p>
     * Создает <code>AlignPanel</code> без дочернего компонента и с
     * выравниванием по центру.
     */
    public AlignPanel() {
        // Unlike the two-argument constructor, this one sets no child and no background colour.
        align = Point.ALIGN_CENTER;
    }

    /**
     * Задает выравнивание. См. параметр <code>align</code> в конструкторе.
     *
     * @param align выравнивание.
     * @see #getAlign
     */
    public void setAlign(Point align) {
        this.align = align;
        // Alignment does not enter doCountPrefSize, so changing it needs only a relayout.
        needLayout();
    }

    /**
     * Получает выравнивание.
     *
     * @return выравнивание.
     * @see #setAlign
     */
    public Point getAlign() {
        return align;
    }

    /**
     * Рассчитывает предпочтительный размер панели:
     *
     * Он просто совпадает с предпочтительным размером дочернего компонента.
     */
    protected void doCountPrefSize() {
        setPrefSize(getChildPrefSize());
    }

    /**
     * Производит расстановку дочернего компонента.
     * <p>
     * Дочерний компонент ставится согласно параметру <code>align</code> с учетом
     * доступных панели размеров и ее предпочтительного размера.
     */
    protected void doCountLayout() {
        Dimension size = getSize();
        int sw = size.getW();
        int sh = size.getH();

        Dimension prefSize = getChildPrefSize();
        int pw = prefSize.getW();
        int ph = prefSize.getH();

        // The child starts at the origin with its preferred size. The branches below either shift
        // it into free space or shrink it to the panel.
        int x = 0;
        int y = 0;
        int w = pw;
        int h = ph;

        // Alignment is a percentage of the free space. With sw=200, pw=80 and align x=50, x =
        // 120*50/100 = 60, which centres the child. Multiplying before dividing keeps integer
        // precision. When there is no free space, x stays 0 and the width is cut to sw.
        if (sw > pw)
            x = (sw - pw) * align.getX() / 100;
        else
            w = sw;

        // Same rule vertically. Align y=100 puts the child on the bottom edge and y=0 on the top.
        // If the child is too tall, it stays at y=0 with its height cut to sh.
        if (sh > ph)
            y = (sh - ph) * align.getY() / 100;
        else
            h = sh;

        setChildBounds(new Rectangle(x, y, w, h));
    }

    /**
     * Получает предпочтительный размер панели для заданного размера.
     * <p>
     * Совпадает с предпочтительным размером дочернего компонента для того же размера.
     *
     * @param size заданный размер.
     */
    public Dimension getPrefSizeForSize(Dimension size) {
        return getChildPrefSizeForSize(size);
    }
}
