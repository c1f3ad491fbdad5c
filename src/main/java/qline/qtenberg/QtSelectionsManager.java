/*
 * Keeps an ordered list of selected elements, repaints each one through the engine's desktop
 * whenever it changes, and keeps the toolbar window's buttons and counter in step by calling
 * validate after every change. Shift-clicks, the toolbar actions and paste all feed the same list.
 * Deletion asks every delete plugin before deleting, copy stores final records in the engine's
 * clipboard parameter, and paste rebuilds them as children of the main element. Dragging captures
 * start positions on the first dragSelected call and keeps them until noDragging is called.
 * getWindow must have created the window before addSelected, removeSelected, deleteSelections or
 * getCopyAction run, because they use it without a null check.
 */
package qline.qtenberg;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.bricks.Line3d;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

/** Zarządza zaznaczeniami elementów, ma swoje okienko. Umie przesuwać
    elementy zaznaczone będące dziećmi elementu głównego. */
public class QtSelectionsManager {
                                    /** Silnik. */
    private QtEngine engine;
                                    /** Tablica zaznaczonych elementów. */
    private Array selections;
                                    /** Okienko. */
    private SelWindow selwindow;

                                    /** Inicjalizacja - zapamiętuje silnik i przygotowuje miejsce na zaznaczenia. */
    public QtSelectionsManager(QtEngine engine) {
        this.engine = engine;
        // The list keeps elements in the order they were selected, and painting and copying walk
        // it in that order.
        selections = new Array();
    }

    /**
     * Hands out the window's copy action, which gets no button of its own in the window.
     */
    public Action getCopyAction() {
    	return selwindow.getCopyAction();
    }
    
                                    /** Zaznacza lub odznacza element klikniety shiftem. */
    public void shiftClickOnSelected(QtElement e) {
        // find gives the element's index, or a negative value when it is absent, so one
        // shift-click toggles the element.
        if (selections.find(e) >= 0) removeSelected(e);
        else addSelected(e);
    }

                                    /** Uzyte w okienku. Usuwa wszystkie zaznaczenia. */
    public void clearSelections() {
        // The first element is read before the list is replaced, so needPaintAll can still be
        // given one of the cleared elements. When nothing was selected, no repaint is requested.
        int selected = selections.getSize();
        QtElement e = null;
        if (selected > 0) e = (QtElement)selections.get(0);
        selections = new Array();
        if (selected > 0) engine.getDesktop().needPaintAll(e);
        // This method can run before any window exists, so the window is checked here, unlike in
        // addSelected.
        if (selwindow != null) selwindow.validate();
    }

                                    /** Zwraca ilosc zaznaczonych elementow. */
    public int getSelectionsCount() {
        return selections.getSize();
    }

                                    /** Okienko. Uruchamia parametry wszystkich elementow zaznaczonych. */
    public void runProperties() {
        engine.runPropertiesMulti(selections);
    }

                                    /** Odswieza stan ikonek okienka, jesli okienko istnieje. */
    public void validate() {
        if (selwindow != null) selwindow.validate();
    }

                                    /** Dodaje element do zaznaczen. */
    public void addSelected(QtElement e) {
        // No duplicate check is made here. The callers in this class reach it only for an absent
        // element, for one the dodaj button allows, or for a freshly pasted element after the list
        // was cleared.
        selections.add(e);
        engine.getDesktop().needPaint(e, false);
        selwindow.validate();
    }

                                    /** Usuwa element z zaznaczen. */
    public void removeSelected(QtElement e) {
        selections.remove(e);
        engine.getDesktop().needPaint(e, false);
        selwindow.validate();
    }

                                    /** Rysuje zaznaczonym elementom wypelniony prostokat. */
    public void paintSelections(Graphics g, QtPlugPaintServer d) {
        // Both edges are scaled and the size is their difference, so a rectangle meets its
        // neighbours exactly. With a scale of 2, an element at x 10 and width 5 gets left 20 and
        // width 30 - 20 = 10.
        g.setColor(QtConst.COLOR_SELECTION);
        for (int i=0; i<selections.getSize(); ++i) {
            QtElement e = (QtElement)selections.get(i);
            g.fillRect(
                d.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)),
                d.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)),
                d.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)
                    + e.getParamDouble(QtConst.PARAM_WIDTH))
                    - d.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)),
                d.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)
                    + e.getParamDouble(QtConst.PARAM_HEIGHT))
                    - d.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y))
            );
        }
    }

    /** Pobiera okienko menadzera zaznaczen, tworzac je przy pierwszym wywolaniu. */
    public Window getWindow(QtSetupManager setupMan) {
        // The window is built only once, so setupMan is used only on the first call and ignored
        // afterwards.
        if (selwindow == null) selwindow = new SelWindow(this, setupMan);
        return selwindow;
    }

    /**
     * Reads the outer engine and the selection list directly, and changes the list only through
     * sm.
     */
    public class SelWindow extends Window {
        private QtSelectionsManager sm;
        /**
         * validate sets whether each action is enabled, and the buttons follow that state.
         */
        Action wyczysc, dodaj, usun, wlasc, kasuj, kopiuj;
        Param count;

        public Action getCopyAction() {
        	return kopiuj;
        }
        
        /**
         * Lays out the counter column, a separator, a column with the select, unselect and clear
         * buttons, and a column with the properties and delete buttons.
         */
        public SelWindow(QtSelectionsManager sm, QtSetupManager setupMan) {
            super("QtSelections");
            this.sm = sm;
            SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
            wyczysc = new Action(new MethodProc(sm, "clearSelections"), true,
                "Wyczyść");
            dodaj = new Action(new MethodProc(this, "dodaj"), true, "=>");
            usun = new Action(new MethodProc(this, "usun"), true, "<=");
            kasuj = new Action(new MethodProc(this, "kasuj"), true, "Kasuj");
            kopiuj = new Action(new MethodProc(this, "kopiuj"), true, "Kopiuj");
            wlasc = new Action(new MethodProc(sm, "runProperties"), true,
                "Właść.");
            count = new Param(0);
            SerialPanel s2 = new SerialPanel(SerialPanel.VERT);
            Label l = new Label("ZAZNACZONE:");
            l.setFont(QtConst.SMALL_FONT);
            s2.add(l);
            l = new Label(count);
            l.setFont(QtConst.SMALL_FONT);
            s2.add(l);
            s.add(s2);
            s.add(new Line3d(Graph3d.RAISED_TOOLBAR));
            s2 = new SerialPanel(SerialPanel.VERT);
            ImageButton ib = new ImageButton(dodaj, "qtenberg/icon/zaznacz.gif",
                new Dimension(24,24));
            BubbleHelp bh = new BubbleHelp(ib,
                QtConst.translate("Zaznacz element aktywny."));
            s2.add(bh);
            ib = new ImageButton(usun, "qtenberg/icon/odznaczSmall.gif",
                new Dimension(24,24));
            bh = new BubbleHelp(ib,
                QtConst.translate("Odznacz element aktywny."));
            s2.add(bh);
            ib = new ImageButton(wyczysc, "qtenberg/icon/emptySmall.gif",
                new Dimension(24,24));
            bh = new BubbleHelp(ib,
                QtConst.translate("Odznacz wszystkie\nelementy zaznaczone."));
            s2.add(bh);
            s.add(s2);
            s2 = new SerialPanel(SerialPanel.VERT);
            ib = new ImageButton(wlasc, "qtenberg/icon/propsSmall.gif",
                new Dimension(24,24));
            bh = new BubbleHelp(ib,
                QtConst.translate("Zbiorowe ustawianie właściwości\n"+
                    "wszystkich zaznaczonych\n"+
                    "elementów [F6].")
            );
            s2.add(bh);
            // F6 goes through externalRunProperties and not straight to runProperties, so it does
            // nothing while the properties action is disabled.
            setupMan.addKeyShortcut(new KeyShortcut(0, Input.VK_F6),
                new MethodProc(this,"externalRunProperties"));
            ib = new ImageButton(kasuj, "qtenberg/icon/kasujSmall.gif",
                new Dimension(24,24));
            bh = new BubbleHelp(ib,
                QtConst.translate("Usuń wszystkie\n"+
                  "elementy zaznaczone")
            );
            s2.add(bh);
            s.add(s2);
            frame.setChild(s);

            hideTitle();
        }
        /**
         * Runs the properties action only while validate keeps it enabled, which means at least
         * one element is selected.
         */
        public void externalRunProperties() {
            if (wlasc.isEnabled()) wlasc.run();
        }
        
                                    /** Ustawia status przycisków i licznik zaznaczonych. */
        public void validate() {
            // The active element may be null, and then both the select and unselect buttons are
            // disabled.
            QtElement selected = (QtElement)engine.getActiveParam().get();
            // Select and unselect are never enabled together. Select needs an active element that
            // is not in the list, and unselect needs one that is.
            if (selected != null && selections.find(selected) == -1) dodaj.setEnabled(true);
            else dodaj.setEnabled(false);
            if (selected != null && selections.find(selected) != -1) usun.setEnabled(true);
            else usun.setEnabled(false);
            // The properties, clear, delete and copy actions depend only on whether the list is
            // empty.
            if (selections.getSize() > 0) {
                wlasc.setEnabled(true);
                wyczysc.setEnabled(true);
                kasuj.setEnabled(true);
                kopiuj.setEnabled(true);
            }
            else {
                wlasc.setEnabled(false);
                wyczysc.setEnabled(false);
                kasuj.setEnabled(false);
                kopiuj.setEnabled(false);
            }
            count.set(selections.getSize());
        }

        /** Zaznacza element aktywny. */
        public void dodaj() {
            // The element is not checked here; validate enables this action only for a non-null
            // active element that is not selected.
            QtElement selected = (QtElement)engine.getActiveParam().get();
            sm.addSelected(selected);
        }

        /** Odznacza element aktywny. */
        public void usun() {
            QtElement selected = (QtElement)engine.getActiveParam().get();
            sm.removeSelected(selected);
        }

        /** Po potwierdzeniu kasuje wszystkie pozaznaczane elementy. */
        public void kasuj() {
            // The count of deletable elements comes from countDeletable, which applies the same
            // plugin test as deleteSelections, so the dialog predicts its result.
            MessageWindow mw = new MessageWindow(
                QtConst.translate("Uwaga"),
                QtConst.translate("Czy na pewno usunąć zaznaczone elementy?\n")
                    +QtConst.translate("Zaznaczonych elementów:")
                    +sm.getSelectionsCount()+"\n"
                    +QtConst.translate("W tym dających się usunąć:")
                    +sm.countDeletable(),
                MessageWindow.STYLE_YES_NO);
            mw.runCenter(engine.getWindow());
            // Deletion runs only for result MessageWindow.YES of the yes/no window. Any other result leaves the
            // selection untouched.
            if (mw.getResult() == MessageWindow.YES) {
                sm.deleteSelections();
            }
        }

        /** Kopiuje wszystkie zaznaczone elementy. */
        public void kopiuj() {
            sm.copySelections();
        }
    }

    /** Kasuje zaznaczone elementy; te, ktorych nie da sie usunac, zostaja zaznaczone. */
    public void deleteSelections() {
        // Collects the elements some plugin refused to delete; they become the new selection.
        Array left = new Array();
        for (int i=0; i<selections.getSize(); ++i) {
            QtElement e = (QtElement)selections.get(i);
            // ok starts false. An element with no delete plugins therefore skips both loops, is
            // neither deleted nor kept, and so drops out of the selection.
            boolean ok = false;
            ReadOnlyArray a =
                engine.getPluginManager().getPlugins(e,QtConst.PROTOCOL_DELETE);
            // Every plugin is asked first. The element is deleted only if none refuses, otherwise
            // no plugin deletes it and it stays selected.
            for (int j=0; j<a.getSize(); ++j) {
                ok = ((QtPlugDeleteClient)a.get(j)).isDeletable(e);
                if (!ok) {
                    left.add(e);
                    break;
                }
            }
            // This second pass runs only after every plugin has accepted, so no plugin deletes an
            // element that another refused.
            if (ok) for (int j=0; j<a.getSize(); ++j)
                ((QtPlugDeleteClient)a.get(j)).delete(e);
        } // for i
        
        // The undo point is declared even when every element was refused.
        selections = left;
        selwindow.validate();
        engine.getUndoManager().declareUndoPoint(
            QtConst.translate("Usunięcie zaznaczonych"),null);
    }

    /** Ile jest zaznaczonych elementów możliwych do skasowania. */
    public int countDeletable() {
        // An element counts only if it has at least one delete plugin and none refuses it,
        // matching the deletion rule.
        int res=0;
        for (int i=0; i<selections.getSize(); ++i) {
            QtElement e = (QtElement)selections.get(i);
            boolean ok = false;
            ReadOnlyArray a =
                engine.getPluginManager().getPlugins(e,QtConst.PROTOCOL_DELETE);
            for (int j=0; j<a.getSize(); ++j) {
                ok = ((QtPlugDeleteClient)a.get(j)).isDeletable(e);
                if (!ok) {
                    break;
                }
            }
            if (ok) ++res;
        } // for i
        return res;
    }

    /** Wkłada rekordy zaznaczonych elementów do schowka. */
    public void copySelections() {
        // Final records are stored instead of the elements, so the clipboard keeps their state at
        // copy time.
        Array a = new Array();
        for (int i=0; i<selections.getSize(); ++i) {
            QtElement e = (QtElement)selections.get(i);
            a.add(e.toRecord().makeFinal());
        } // for i
        // Replaces the whole clipboard, so a later paste gives only this copy.
        engine.getSchowekParam().set(a);
    }

    /** Tworzy elementy ze schowka jako dzieci elementu głównego i zaznacza tylko je. */
    public void pasteSelections() {
        ReadOnlyArray copy = engine.getSchowekParam().getArray();
        // With an empty clipboard a message is shown and nothing changes: no children, no
        // selection, no undo point.
        if (copy.getSize() == 0) {
            Application.app.messageBox(engine.getWindow().getFrame(),
                "Hej",
                QtConst.translate("Nie mam nic w schowku do wklejenia!"),
                MessageWindow.STYLE_OK);
            return;
        }
        QtElement father = (QtElement)engine.getElementParam().get();
        // The new children are collected in a copy of the list and written back once with setParam
        // after the loop.
        Array kids = new Array(
            father.getParamArray(QtConst.PARAM_KIDS));
        Array created = new Array();
        for (int i=0; i<copy.getSize(); ++i) {
            ReadOnlyRecord r = copy.getFinalRecord(i);
            // Each record becomes a new element whose father is the current main element, so the
            // same clipboard can be pasted many times.
            QtElement e = new QtElement(father, r, engine);
            kids.add(e);
            created.add(e);
        }
        father.setParam(QtConst.PARAM_KIDS, kids);
        // The list is cleared first, so only the pasted elements end up selected. Each addSelected
        // repaints its element and revalidates the window.
        clearSelections();
        for (int i=0; i<created.getSize(); ++i)
            addSelected((QtElement)created.get(i));
        engine.getUndoManager().declareUndoPoint(
            QtConst.translate("Wklejenie"),null);
    }

                                    /** Startowe położenia elementów przemieszczanych
                                        oraz same te elementy. */
    Array dragStartPositions, dragElements;

    /** Przesuwa zaznaczone dzieci elementu głównego o wektor myszy,
        ograniczony tak, by żadne nie wyszło poza element główny. */
    public void dragSelected(double startx, double starty, double posx, double posy) {
        // Only the first call of a drag captures start positions. Later calls reuse them until
        // noDragging resets them.
        if (dragElements == null) prepareDrag();
        QtElement main = (QtElement)engine.getElementParam().get();
        double maxx = main.getParamDouble(QtConst.PARAM_WIDTH);
        double maxy = main.getParamDouble(QtConst.PARAM_HEIGHT);
        // Every element can shrink the move so that it stays within the main element. With main
        // width 100, A at x 10 and B at x 70, both width 20, a move of +30: B gives 70+20+30 = 120
        // > 100, so difx = 10, and A and B end at 20 and 80.
        double difx = posx-startx, dify = posy-starty, sx, sy, sizex, sizey;
        for (int i=0; i<dragElements.getSize(); ++i) {
            QtElement e = (QtElement)dragElements.get(i);
            ReadOnlyArray start = dragStartPositions.getArray(i);
            sx = start.getDouble(0);
            sy = start.getDouble(1);
            sizex = e.getParamDouble(QtConst.PARAM_WIDTH);
            sizey = e.getParamDouble(QtConst.PARAM_HEIGHT);
            if (sx+difx < 0) difx = -sx;
            if (sx+sizex+difx > maxx) difx = maxx-sx-sizex;
            if (sy+dify < 0) dify = -sy;
            if (sy+sizey+dify > maxy) dify = maxy-sy-sizey;
        }
        for (int i=0; i<dragElements.getSize(); ++i) {
            QtElement e = (QtElement)dragElements.get(i);
            ReadOnlyArray start = dragStartPositions.getArray(i);
            // Positions are computed from the start plus the whole mouse vector, not added step by
            // step, so repeated calls during one drag do not pile up.
            e.setParam(QtConst.PARAM_X, start.getDouble(0)+difx);
            e.setParam(QtConst.PARAM_Y, start.getDouble(1)+dify);
        }
    }

    /** Zapamiętuje zaznaczone dzieci elementu głównego i ich położenia startowe. */
    private void prepareDrag() {
        // Only selected elements whose father is the current main element are moved; other
        // selected elements stay where they are.
        dragElements = new Array();
        dragStartPositions = new Array();
        for (int i=0; i<selections.getSize(); ++i) {
            QtElement e = (QtElement)selections.get(i);
            if (e.getFather() == engine.getElementParam().get()) {
                dragElements.add(e);
                Array a = new Array();
                a.add(e.getParamDouble(QtConst.PARAM_X));
                a.add(e.getParamDouble(QtConst.PARAM_Y));
                dragStartPositions.add(a);
            }
        }
    }

    /** Kończy przeciąganie; następne zacznie się od nowego przygotowania. */
    public void noDragging() {
        // Only dragElements is cleared; prepareDrag rebuilds both lists on the next drag.
        dragElements = null;
    }
}
