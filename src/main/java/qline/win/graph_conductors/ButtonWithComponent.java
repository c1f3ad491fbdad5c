package qline.win.graph_conductors;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.scm.BasicKeyFocusClient;
import qline.scm.BasicMouseClient;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.SimplePanel;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

/**
 * Кнопка с заданным дочерним компонентом.
 * <p>
 * Кнопка, которая вместо надписи содержит любой дочерний компонент, занимающий
 * все место внутри отступов. При нажатии мышью или клавишами выполняется
 * действие <code>Action</code>.
 *
 * @see Action
 */
public class ButtonWithComponent extends SimplePanel {

    private int style;
    private int hgap;
    private int vgap;
    private ColorScheme3d color;
    private Action action;
    private int state;

    /**
     * Added to the action while the button is on a root, and removed in doRootRemove. The same
     * instance must be passed to both calls. The name string must match the method doNothing
     * below.
     */
    private Runnable recountProc = new MethodProc(this, "doNothing");

    public void doNothing() {
    }

    private MyKeyFocusClient myKeyFocusClient = new MyKeyFocusClient();

    private class MyKeyFocusClient extends BasicKeyFocusClient {
        public void keyPress(int keyCode) {
            super.keyPress(keyCode);
            ButtonWithComponent.this.keyPress(keyCode);
        }

        public void keyRelease(int keyCode) {
            super.keyRelease(keyCode);
            ButtonWithComponent.this.keyRelease(keyCode);
        }

        public void keyType(char keyChar) {
            super.keyType(keyChar);
            ButtonWithComponent.this.keyType(keyChar);
        }

        public void keyFocusGain(int modifiers) {
            super.keyFocusGain(modifiers);
            ButtonWithComponent.this.doKeyFocusChange();
        }

        public void keyFocusLost() {
            super.keyFocusLost();
            ButtonWithComponent.this.doKeyFocusChange();
        }

        public void keyModifiersChange(int modifiers) {
            super.keyModifiersChange(modifiers);
            ButtonWithComponent.this.doKeyModifiersChange();
        }
    }

    /**
     * Нажатие клавиши.
     * <p>
     * Без модификаторов клавиша с кодом Input.VK_ENTER сразу выполняет действие, а клавиша с
     * кодом Input.VK_SPACE нажимает кнопку до своего отпускания.
     */
    public void keyPress(int keyCode) {
        int m = getKeyModifiers();
        if ((keyCode == Input.VK_ENTER) && (m == 0)) {
            // A press is ignored while the button is already pressed by mouse or key, so one press
            // cannot run the action twice.
            if (state == 0)
                action.run();
        } else if ((keyCode == Input.VK_SPACE) && (m == 0)) {
            // Key Input.VK_SPACE only presses the button here. The action runs on its release in keyRelease.
            if (state == 0)
                setState(3);
        }
    }

    /**
     * Отпускание клавиши.
     * <p>
     * Отпускание клавиши с кодом Input.VK_SPACE, нажавшей кнопку, выполняет действие.
     */
    public void keyRelease(int keyCode) {
        int m = getKeyModifiers();
        // Only a release with no modifiers completes the press. A modifier pressed while the key
        // is held resets the button in doKeyModifiersChange, so the action is then dropped.
        if ((keyCode == Input.VK_SPACE) && (m == 0)) {
            if (state == 3) {
                // State is cleared before the action runs, so the button is not left pressed if
                // the action throws.
                setState(0);
                action.run();
            }
        }
    }

    /**
     * Метод реакции на изменение клавишных модификаторов.
     * <p>
     * Если кнопка нажата клавишей, а нажаты клавиши-модификаторы, то кнопка
     * сбрасывается в ненажатое состояние.
     */
    public void doKeyModifiersChange() {
        // Cancels a key press without running the action. Mouse-pressed states 1 and 2 are not
        // affected.
        if ((getKeyModifiers() != 0) && (state == 3))
            setState(0);
    }

    /**
     * Ввод символа.
     */
    protected void keyType(char key) {
    }

    protected final int getKeyModifiers() {
        return myKeyFocusClient.getKeyModifiers();
    }

    /**
     * Указывает, есть ли на панели фокус ввода.
     */
    public final boolean hasKeyFocus() {
        return myKeyFocusClient.hasKeyFocus();
    }

    /**
     * Запрос фокуса ввода для данной панели.
     */
    public final void needKeyFocus() {
        myKeyFocusClient.needKeyFocus();
    }

    /**
     * Указывает, может ли данная панель получать фокус ввода.
     */
    public final boolean isFocusTraversable() {
        return myKeyFocusClient.isFocusTraversable();
    }

    /**
     * Устанавливает возможность панели получать фокус ввода.
     */
    public final void setFocusTraversable(boolean traversable) {
        myKeyFocusClient.setFocusTraversable(traversable);
    }

    /**
     * Переводит фокус ввода на следующую панель.
     */
    public final void traversFocusForward() {
        myKeyFocusClient.traversFocusForward();
    }

    /**
     * Переводит фокус ввода на предыдущую панель.
     */
    public final void traversFocusBackward() {
        myKeyFocusClient.traversFocusBackward();
    }

    private MyMouseClient myMouseClient = new MyMouseClient();

    private class MyMouseClient extends BasicMouseClient {
        public void mouseEnter(Point point) {
            super.mouseEnter(point);
            ButtonWithComponent.this.doMouseOverChange();
        }

        public void mouseExit() {
            super.mouseExit();
            ButtonWithComponent.this.doMouseOverChange();
        }

        public void mouseMove(Point point) {
            super.mouseMove(point);
            ButtonWithComponent.this.doMouseMove();
        }

        public void mousePress(int button) {
            super.mousePress(button);
            ButtonWithComponent.this.doMouseButtonChange();
        }

        public void mouseRelease() {
            super.mouseRelease();
            ButtonWithComponent.this.doMouseButtonChange();
        }

        public void mouseDrag(Point point, boolean over) {
            // Compared with the over flag held before the base call. o is true only when the drag
            // crosses the panel edge, so doMouseOverChange fires once per crossing.
            boolean o = over ^ isMouseOver();
            super.mouseDrag(point, over);
            if (o)
                ButtonWithComponent.this.doMouseOverChange();
            ButtonWithComponent.this.doMouseDrag();
        }

        public void mouseClick(int button, int clickCount) {
            super.mouseClick(button, clickCount);
            ButtonWithComponent.this.mouseClick(button, clickCount);
        }

    }

    /**
     * Клик мыши.
     */
    public void mouseClick(int button, int clickCount) {
    }

    /**
     * Происходит при входе курсора на панель или выходе с нее.
     * <p>
     * Если кнопка нажата мышью, ее вид следует за положением курсора.
     */
    public void doMouseOverChange() {
        // Only mouse-pressed states follow the cursor. Idle and key-pressed buttons ignore enter
        // and exit.
        if ((state != 1) && (state != 2))
            return;
        if (isMouseOver())
            setState(2);
        else
            setState(1);
    }

    /**
     * Происходит при изменении состояния кнопок мыши.
     * <p>
     * Нажатие кнопкой 1 при наличии фокуса нажимает кнопку; отпускание над
     * кнопкой выполняет действие.
     */
    public void doMouseButtonChange() {
        // With a disabled action, mouse buttons are ignored and the state is left unchanged.
        if (!action.isEnabled())
            return;
        if (getMouseButton() != 0) {
            // The first press on an unfocused button only asks for focus. doKeyFocusChange then
            // enters a pressed state if button Input.MOUSE_LEFT is still down when focus arrives.
            if (!hasKeyFocus())
                needKeyFocus();
            else if ((getMouseButton() == Input.MOUSE_LEFT) && (state == 0))
                setState(2);
            return;
        }
        // All mouse buttons are released. The action runs only if the cursor is over the button
        // (state 2). Releasing outside (state 1) cancels.
        if (state == 2) {
            setState(0);
            action.run();
        } else if (state == 1)
            setState(0);
    }

    /**
     * Происходит при получении или потере фокуса ввода. В зависимости от
     * ситуации устанавливает состояние кнопки.
     */
    public void doKeyFocusChange() {
        if (hasKeyFocus()) {
            // Completes a mouse press that arrived before focus. Losing focus resets any state to
            // 0 without running the action.
            if (getMouseButton() == Input.MOUSE_LEFT) {
                if (isMouseOver())
                    setState(2);
                else
                    setState(1);
            }
        } else
            setState(0);
        // Repaints even when the state is unchanged, because paintOver draws the focus frame from
        // hasKeyFocus.
        needPaint();
    }

    /**
     * Движение мыши. Заглушка для переопределения.
     */
    protected void doMouseMove() {
    }

    /**
     * Движение мыши с нажатой кнопкой. Заглушка для переопределения.
     */
    protected void doMouseDrag() {
    }

    /**
     * Получает положение мыши.
     */
    protected final Point getMousePoint() {
        return myMouseClient.getMousePoint();
    }

    /**
     * Получает нажатые кнопки мыши.
     */
    protected final int getMouseButton() {
        return myMouseClient.getMouseButton();
    }

    /**
     * Указывает, находится ли курсор над компонентом.
     */
    public final boolean isMouseOver() {
        return myMouseClient.isMouseOver();
    }

    /**
     * Устанавливает состояние кнопки и перерисовывает ее.
     *
     * @param newState новое состояние:
     *                 <ul>
     *                 <li>0 - обычное состояние;</li>
     *                 <li>1 - кнопка нажата мышью, курсор вне кнопки;</li>
     *                 <li>2 - кнопка нажата мышью, курсор над кнопкой;</li>
     *                 <li>3 - кнопка нажата клавишей.</li>
     *                 </ul>
     */
    public void setState(int newState) {
        state = newState;
        needPaint();
    }

    public ButtonWithComponent(Action action, Component child) {
        // The default gap equals the thickness of frame style Graph3d.RAISED_BUTTON drawn in paintUnder, so the child
        // sits inside the frame.
        this(action, child, Graph3d.getThickness(Graph3d.RAISED_BUTTON));
    }

    public ButtonWithComponent(Action action, Component child, int gap) {
        this(action, child, Graph3d.RAISED_BUTTON, gap, gap);
    }

    private boolean drawFocusBorder;

    public ButtonWithComponent(Action action, Component child, int style, int hgap, int vgap) {
        this(action, child, style, hgap, vgap, false);
    }

    public ButtonWithComponent(Action action, Component child, int style, int hgap, int vgap, boolean drawFocusBorder) {
        this.action = action;
        this.style = style;
        this.hgap = hgap;
        this.vgap = vgap;
        this.color = Win.DEFAULT_COLOR_3D;
        this.drawFocusBorder = drawFocusBorder;
        setBackgroundColor(color.getArea());
        // Must stay true: a mouse press first requests key focus and only presses the button once
        // focus is held.
        setFocusTraversable(true);
        setChild(child);
    }

    public void setColor(ColorScheme3d color) {
        this.color = color;
        needPaint();
    }

    public ColorScheme3d getColor() {
        return color;
    }

    protected void doCountPrefSize() {
        Dimension pref = getChildPrefSize();
        // For example, a child preference of 40x20 with hgap=vgap=3 gives 46x26.
        setPrefSize(new Dimension(pref.getW() + 2 * hgap, pref.getH() + 2 * vgap));
    }

    public void doRootSet() {
        super.doRootSet();
        // Each login and addParamChangeProc here has a matching logout or removal in doRootRemove,
        // and they must stay paired.
        myKeyFocusClient.keyLogin(this);
        myKeyFocusClient.focusLogin(this);
        myMouseClient.mouseLogin(this);
        action.addParamChangeProc(recountProc);
    }

    public void doRootRemove() {
        super.doRootRemove();
        myKeyFocusClient.focusLogout();
        myKeyFocusClient.keyLogout();
        myMouseClient.mouseLogout();
        action.removeParamChangeProc(recountProc);
    }

    protected void doCountLayout() {
        Dimension size = getSize();
        // Clamped to 0 when the panel is narrower than both gaps. For example, width 4 with hgap 3
        // gives 0 rather than -2.
        int w = Math.max(0, size.getW() - 2 * hgap);
        int h = Math.max(0, size.getH() - 2 * vgap);
        setChildBounds(new Rectangle(hgap, vgap, w, h));
    }

    protected void paintUnder(Graphics g) {
        super.paintUnder(g);
        int fs = Graph3d.NONE;
        // A press with the cursor outside (state 1) is drawn like the idle frame, since releasing
        // there runs nothing.
        if ((state == 0) || (state == 1))
            fs = Graph3d.RAISED_BUTTON;
        else if ((state == 2) || (state == 3))
            fs = Graph3d.LOWERED_BUTTON;
        Rectangle bounds = getBounds();
        Graph3d.draw3dFrame(g, bounds, fs, color);
        int t = Graph3d.getThickness(fs);
        // Area inside the frame in local coordinates. hasField skips the fill when the button is
        // too small, for example width 4 with t=2 gives 0.
        Rectangle rect = new Rectangle(t, t, bounds.getW() - 2 * t, bounds.getH() - 2 * t);
        if (Rectangle.hasField(rect)) {
            g.setColor(getBackgroundColor());
            g.fillRect(rect.getX(), rect.getY(), rect.getW(), rect.getH());
        }
    }

    protected void paintOver(Graphics g) {
        if (!hasKeyFocus())
            return;
        g.setColor(Color.BLACK);
        // Fixed inset of 4 pixels, independent of hgap and vgap.
        int t = 4;
        g.drawTransparentRect(t, t, getBounds().getW() - 2 * t, getBounds().getH() - 2 * t);
    }
}
