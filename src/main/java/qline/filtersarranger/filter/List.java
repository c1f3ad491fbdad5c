/*
 * Shows a fixed-size list of strings, measured in text rows, and lets the user pick one with keys,
 * typing or the mouse. The selected index lives in the shared param, and value holds the first
 * visible row and the scroll range. The inner ListBody draws the rows and handles input. It reacts
 * to outside changes of param or value only while attached to a root, because refreshProc is
 * subscribed in doRootSet and removed in doRootRemove. Every move goes through setPos, which
 * clamps the index, stores it in param and scrolls value so the selection stays visible.
 */
package qline.filtersarranger.filter;

import qline.basics.FinalArray;
import qline.basics.Param;
import qline.basics.Time;
import qline.basics.Value;
import qline.scm.BasicConductor;
import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

// List - ma ustalona ilosc wierszy (height) i szerokosc (width) w wierszach;
// wybrany element lezy w param, value podaje tylko od ktorego elementu
// ma byc wyswietlana lista
public class List extends BasicConductor {
    private Param param;

    // pr elementy value przekazuja informacje o aktualnej
    // wartosci, maksymalnym przesunieciu (sumaryczna ilosc elementow
    // od ktorych wyswietlania moze zaczynac sie lista)
    // oraz ilosc widocznych elementow
    private Value value;

    private FinalArray elements;

    private int width;

    private int height; // szerokosc i wysokosc w wierszach

    private boolean readOnly = false;

    private ListBody body;

    private boolean multipleChoices = false; // multiple choices: umozliwia szukanie na liscie wielowyrazowych fraz
    // (wpisanie pierwszej litery wyszuka pierwsza wielowyrazowa sekwencje,
    // naciskanie klawiszy pozniej szuka wyrazow o takich samych prefixach)

    private static final long UNDISTINGUISHED_TIME = 800; // maksymalna przerwa miedzy znakami, zeby
    // uznac je za wielowyrazowa sekwencje

    public List(FinalArray elements, int width, int height, Param param) {
        value = new Value();
        this.param = param;
        // -1 is the fallback when param holds nothing, so a missing or out-of-range selection is
        // reset to 0.
        long pos = param.getLong(-1);
        if (pos < 0 || pos >= elements.getSize()) param.set(0L);
        setElements(elements);
        this.width = width;
        this.height = height;
        value.setValue(0);
        // The visible amount equals the requested height in rows.
        value.setprVisibleAmount(new Integer(height));

        SerialPanel sp = new SerialPanel(SerialPanel.VERT);
        body = new ListBody();
        body.setListReadOnly(readOnly);
        sp.add(body);
        setChild(sp);
    }

    public List(FinalArray elements, int width, int height, Param param, boolean multipleChoices) {
        this(elements, width, height, param);
        // Set after the main constructor, so only keyType reads it.
        this.multipleChoices = multipleChoices;
    }

    public List(FinalArray elements, int width, int height) {
        // The list gets its own Param when the caller does not share one.
        this(elements, width, height, new Param());
    }

    public Param getParam() {
        return param;
    }

    public FinalArray getElements() {
        return elements;
    }

    public void setElements(FinalArray elements) {
        this.elements = elements;
        // Clamps the selection to the last element, or to 0 for an empty list.
        if (param != null) {
            if (param.getLong(0) >= elements.getSize()) {
                param.set(Math.max(elements.getSize() - 1L, 0L));
            } else {
                // ponowne ustawienie tej samej pozycji
                param.set(param.getLong(0));
            }
        }
        int s = elements.getSize();
        // For example, 20 elements with height 5 give an adjustable amount of 16.
        value.setprAdjustableAmount(new Integer(s - height + 1));
    }

    
    public void traversFocusForward() {
        body.traversFocusForward();
    }

    
    private class ListBody extends Canvas {
        /**
         * Held in a field so the identical Runnable can be unsubscribed in doRootRemove.
         */
        private Runnable refreshProc;

        public ListBody() {
            setListReadOnly(false); // determinuje generowanie traversable
            refreshProc = new Runnable() {
                public void run() {
                    refresh();
                }
            };
         }

        public void setListReadOnly(boolean state) {
            super.setFocusTraversable(!state);
        }

        public void refresh() {
            // Without a root nothing is repainted or scrolled; doRootSet resubscribes refreshProc
            // later.
            if (hasRoot()) {
                setPos(param.getLong(0));
                needPaint();
            }
        }

        public void doRootSet() {
            super.doRootSet();
            // The preferred size is width × unit width by height × unit height, in pixels.
            setPrefSize(new Dimension(width * Win.DEFAULT_UNIT.getW(), height * Win.DEFAULT_UNIT.getH()));
            param.addChangeProc(refreshProc);
            value.addParamChangeProc(refreshProc);
        }

        public void doRootRemove() {
            param.removeChangeProc(refreshProc);
            value.removeParamChangeProc(refreshProc);
            super.doRootRemove();
        }

        public void doResize() {
            // Unlike setElements, this uses the actual number of rows that fit after a resize.
            value.setprAdjustableAmount(new Integer(elements.getSize() - getHeight()));
            setPos(param.getLong(0));
        }

        private int getHeight() {
            // Rows that fit, minus one, never negative; for example a 130 px body with a 13 px
            // unit gives 9.
            return Math.max(getSize().getH() / Win.DEFAULT_UNIT.getH() - 1, 0);
        }

        public void paint(Graphics g) {
            super.paint(g);
            int w = getSize().getW();
            int h = getSize().getH();

            // puste pola listy pod elementami
            g.setColor(Win.WINDOW_AREA_COLOR);
            g.fillRect(0, 0, w, h);

            int start = value.getValue();
            // For example, start 4 and getHeight 9 give end 15, then capped at the element count.
            int end = start + 2 + getHeight(); // +2 ze wzgledu na obciecie w dol
            if (end > elements.getSize()) end = elements.getSize();

            long selected = param.getLong(0);

            int y = 0;
            int dfnt = Win.DEFAULT_FONT_METRICS.getAscent(); // dfnt = default fonts
            int dy = Win.DEFAULT_UNIT.getH();
            int x = 2;
            for (int i = start; i < end; i++) {
                g.setColor(Win.WINDOW_TEXT_COLOR);
                // When the body has key focus, the selected row is filled with the mark color
                // mixed with the focus color; otherwise the plain mark color is used.
                if (i == selected) {
                    if (hasKeyFocus()) {
                        g.setColor(Win.MARK_AREA_COLOR.brighter(50)
                                .mixWith(Win.CONTROL_FOCUSED_AREA_COLOR(), Win.CONTROL_FOCUSED_AREA_MIX_FACTOR()));
                        g.fillRect(0, y, w, dy);
                        g.setColor(Win.CONTROL_TEXT_COLOR);
                    } else {
                        g.setColor(Win.MARK_AREA_COLOR.brighter(50));
                        g.fillRect(0, y, w, dy);
                        g.setColor(Win.MARK_TEXT_COLOR);
                    }
                } else g.setColor(Win.WINDOW_TEXT_COLOR);
                // Adding the font ascent turns the row top into the text baseline.
                g.drawString(elements.getString(i), x, y + dfnt);
                y += dy;
            }
        }

        /**
         * setPos clamps the result, so large steps such as 10000 stop at the last element.
         */
        private void move(int count) {
            long pos = param.getLong(0);
            long newPos = pos + count;
            setPos(newPos);
        }

        /**
         * An empty list gives size-1 = -1, which the next check raises to 0. param is set only
         * when the position differs from the stored one.
         */
        private void setPos(long newPos) {
            if (newPos >= elements.getSize()) newPos = elements.getSize()-1;
            if (newPos < 0) newPos = 0;
            if (newPos != param.getLong(-1)) param.set(newPos);

            int val = value.getValue();
            // For example, with value 0 and getHeight 9, selecting 12 sets value to 3, so the row
            // lands at the bottom.
            if (newPos < val) {
                value.setValue((int) newPos);
            } else if (newPos > val + getHeight()) {
                value.setValue((int) newPos - getHeight());
            }
        }
        
        /**
         * In multipleChoices mode, the character index being matched and the time of the last key,
         * or -1 when no sequence is running.
         */
        private int positionToCheck = 0;
        private long lastKeyTypeTime = -1;
        

        public void keyType(char c) {

            // Klawiatura powoduje przesuwanie focusa do kolejnych elementow
            // zaczynajacych sie od danego znaku (bez rozrozniania wielkosci liter)

            c = Character.toLowerCase(c);

            long curPos = param.getLong(0);
            if (!multipleChoices) {            
                // The search starts after the current item and then wraps to the start. The
                // current item is never rechecked, so repeating a letter cycles through the items
                // that begin with it.
                for (long i = curPos + 1; i < elements.getSize(); i++) {
                    String elem = elements.getString((int)i);
                    if (elem.length() > 0) {
                        char firstLetter = Character.toLowerCase(elem.charAt(0));
                        if (firstLetter == c) {
                            setPos(i);
                            return;
                        }
                    }
                }

                for (long i = 0; i < curPos; i++) {
                    String elem = elements.getString((int)i);
                    if (elem.length() > 0) {
                        char firstLetter = Character.toLowerCase(elem.charAt(0));
                        if (firstLetter == c) {
                            setPos(i);
                            return;
                        }
                    }
                }

            } else {
                // A key within UNDISTINGUISHED_TIME ms of the previous one matches the next
                // character; otherwise matching restarts at character 0.
                if (lastKeyTypeTime >= 0 && Time.getCurrent().toLong()-lastKeyTypeTime <= UNDISTINGUISHED_TIME) positionToCheck++;
                else positionToCheck = 0;
                lastKeyTypeTime = Time.getCurrent().toLong();
                
                // Timing is updated before this return, so an empty list still tracks key spacing.
                if (elements.getSize() == 0) return;
                //ostatnio wybrany element
                String lastChosen = elements.getString((int)curPos).substring(0,Math.min(positionToCheck,elements.getString((int)curPos).length()));
                // The first positionToCheck characters of the current item form a prefix. The
                // search looks from the top for an item with that prefix whose next character
                // matches c. For example, with "ab cd" selected, typing 'a' then 'b' within 800 ms
                // gives positionToCheck 1 and prefix "a", so the first item starting with "a"
                // whose second character is 'b' is chosen.
                for (long i = 0; i < elements.getSize(); i++){
                    String elem = elements.getString((int)i);

                    if ((elem.length() > 0)
                      && (elem.startsWith(lastChosen)) 
                      && (positionToCheck < elem.length()) 
                      && (Character.toLowerCase(elem.charAt(positionToCheck))== c)) 
                    {
                        setPos(i);
                        // Typing the last character of the matched item moves focus to the next
                        // control.
                        if (positionToCheck == elem.length()-1) traversFocusForward();
                        return;
                    }
                }
               
                // When nothing matches, the sequence resets and a first-letter search runs over
                // items before the current one.
                positionToCheck = 0;
                lastKeyTypeTime = -1;
        
                for (long i = 0; i < curPos; i++) {
                    String elem = elements.getString((int)i);
                    if (elem.length() > 0) {
                        char firstLetter = elem.charAt(0);
                        if (Character.toLowerCase(firstLetter) == c) {
                            setPos(i);
                            return;
                        }
                    }
                }
            }
        }


        /**
         * Navigation keys act only when the list is editable: arrows and Page keys with no
         * modifier, Ctrl+Home and Ctrl+End. Any other key goes to the superclass.
         */
        public void keyPress(int keyCode) {
            int m = getKeyModifiers();
            if (!readOnly) {
                if ((m == 0) && (keyCode == Input.VK_UP)) move(-1);
                else if ((m == 0) && (keyCode == Input.VK_DOWN)) move(1);
                else if ((m == 0) && (keyCode == Input.VK_PAGE_UP)) move(-getHeight());
                else if ((m == 0) && (keyCode == Input.VK_PAGE_DOWN)) move(getHeight());
                else if ((m == Input.CTRL_MASK) && (keyCode == Input.VK_END)) move(10000);
                else if ((m == Input.CTRL_MASK) && (keyCode == Input.VK_HOME)) setPos(0);
                else super.keyPress(keyCode);
            } else super.keyPress(keyCode);
        }

        public void doKeyFocusChange() {
            needPaint();
        }

        public void doMouseButtonChange() {
            if ((getMouseButton() == Input.MOUSE_LEFT) && !readOnly) {
                // The row is the click y divided by the row height, plus the first visible index.
                // A click below the last item changes nothing but still requests focus.
                long pos = getMousePoint().getY() / Win.DEFAULT_UNIT.getH();
                pos += value.getValue();
                if (pos < elements.getSize()) setPos(pos);
                
                needKeyFocus();
            }
        }

        public Rectangle getAbsoluteRectangle() {
            return super.getAbsoluteRectangle();
        }
    }

    public void setReadOnly(boolean state) {
        // Unchanged state returns early, leaving the body's traversability as it is.
        if (state == readOnly) return;
        readOnly = state;
        body.setListReadOnly(state);
    }

    public void setFocusTraversable(boolean state) {
        // Traversable means not read-only for the body, hence the negation.
        body.setListReadOnly(!state);
    }

    public Rectangle getAbsoluteRectangle() {
        return body.getAbsoluteRectangle();
    }

    public void needKeyFocus() {
        body.needKeyFocus();
    }
}
