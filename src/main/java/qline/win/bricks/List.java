package qline.win.bricks;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.basics.Param;
import qline.basics.Value;
import qline.scm.BasicConductor;
import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.Win;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.ScrollBar;
import qline.win.layout.SerialPanel;
import qline.scm.Input;
import qline.win.Graph3d;

/** Prosta szybka lista tekstowa.
 */
public class List extends BasicConductor {
	/** Parametr przechowujący listę.
	 */
	private FinalArray elements;
	
	/** Parametr przechowujący szerokość listy.
	 */
	private int width;
	
	/** Parametr przechowujący wysokość listy.
	 */
	private int height;

	/** Kontener na selekcję podaną jako parametr.
	 */
	private Param param;

	/** Wartość przesunięcia listy, sterowana paskiem przewijania.
	 */
	private Value value = new Value();
	
	/** Parametr, którego procedury zmiany uruchamiane są po dwukrotnym kliknięciu listy.
	 */
	private Param doubleClickParam = new Param();
	
	/** Tworzy listę.
	 *  @param elements elementy listy
	 * @param width szerokość listy w znakach
	 * @param height wysokość listy w linijkach
	 * @param param parametr przechowujący indeks wybranego elementu listy
	 */
	public List(FinalArray elements, int width, int height, Param param) {
		this.param = param;

		// An unset param reads as -1 here, so it is treated as out of range and reset to 0. An
		// empty list also resets to 0.
		int pos = param.getInt(-1);
				
		if (pos < 0 || pos >= elements.getSize()) {
			param.set(0);
		}

		//ewentualne skorygowanie wartości parametru
		setElements(elements);
		
		// height is still 0 during the setElements call above, so the scroll range there is size +
		// 1 until doResize recomputes it.
		this.width = width;
		this.height = height;
		
		value.setValue(0);
		value.setprVisibleAmount(new Integer(height));
		ScrollBar scrollBar = new ScrollBar(value, ScrollBar.VERT);
		
		SerialPanel sp = new SerialPanel(SerialPanel.VERT);
		sp.add(new ListBody());
		sp.add(scrollBar);
		
		Panel3d pan3d = new Panel3d(sp, Graph3d.LOWERED_PANEL);
		
		setChild(pan3d);
	}

	/** Tworzy listę.
	 * @param elements elementy listy
	 * @param width szerokość listy w znakach
	 * @param height wysokość listy w linijkach
	 */
	public List(FinalArray elements, int width, int height) {
		this(elements, width, height, new Param());
	}
	
	/** Metoda zwraca param przechowujący pozycję na liście.
	 */
	 public Param getParam() {
		 return param;
	 }

	/** Metoda zwraca parametr doubleklikowania.
	 */
	 public Param getDoubleClickParam() {
		 return doubleClickParam;
	 }
	 
	 /** Metoda zwraca elementy listy.
	 */
	 public FinalArray getElements() {
		 return elements;
	 }
	
	 
	/** Metoda ustawia elementy listy.
	 */
	 public void setElements(FinalArray elements) {
		 this.elements = elements;
		 if (param != null) {
			 if (param.getInt() >= elements.getSize()) {
				 // An index past the end is clamped to the last element, or to 0 for an empty
				 // list.
				 param.set(Math.max(elements.getSize() - 1, 0));
			 } else {
				 param.set(param.getInt());
			 }
		 }

		 int s = elements.getSize();
		 // The scroll range is the count of possible top rows. With 10 elements and height 4 it is
		 // 7, the same value doResize gives when 4 lines are visible.
		 value.setprAdjustableAmount(new Integer(s - height + 1));
		 // Listeners are notified so the scroll bar and the body pick up the new range.
		 value.runParamChangeProc();
	 }
	 
	 public boolean hasKeyFocus() {
		 // These casts depend on the layout built in the constructor: Panel3d, then SerialPanel,
		 // then ListBody at index 0. Changing that layout breaks this method.
		 Panel3d p = (Panel3d)getChild();
		 SerialPanel s = (SerialPanel)p.getChild();
		 ListBody l = (ListBody)s.getChild(0);
		 
		 return l.hasKeyFocus();
	 }
	 
 	 /** Kontrolka całej listy.
 	  */
 	 private class ListBody extends Canvas {
 		/** Metoda uruchamiana po zmianie parametru.
 		 */
 		private Runnable paramChangeProc;

 		/** Metoda uruchamiana po zmianie wartości przesunięcia.
 		 */
 		private Runnable valueChangeProc;
 		
 		/** Konstruktor.
 		 */
 		public ListBody() {
			setFocusTraversable(true);
			
			paramChangeProc = new Runnable() {
				public void run() {
					doParamChange();
				};
			};
			
			valueChangeProc = new Runnable() {
				public void run() {
					doValueChange();
				};
			};
 		}

 		/** Metoda uruchamiana po zmianie parametru.
 		 */
 		private void doParamChange() {
 			needPaint();
 			setPos(param.getInt(0));
 		}

 		/** Metoda uruchamiana po zmianie wartości.
 		 */
 		private void doValueChange() {
 			needPaint();
 		}
 		
 		/** Metoda uruchamiana przy dołączaniu kontrolki do drzewa kontrolek.
 		 */
 		public void doRootSet() {
 			super.doRootSet();
 			
 			setPrefSize(new Dimension(width * Win.DEFAULT_UNIT.getW(), 
				 height * Win.DEFAULT_UNIT.getH()));
 			
 			// Listeners exist only while the body is attached and are removed in doRootRemove, so
 			// no repaint is requested while it is detached.
 			param.addChangeProc(paramChangeProc);
 			value.addParamChangeProc(valueChangeProc);
 		}
 		
 		/** Metoda uruchamiana przed usunięciem kontrolki z drzewa kontrolek.
 		 */
 		public void doRootRemove() {
 			param.removeChangeProc(paramChangeProc);
 			value.removeParamChangeProc(valueChangeProc);
 			
 			super.doRootRemove();
 		}

 		/** Metoda uruchamiana gdy zmienia się rozmiar kontrolki.
 		 */
 		public void doResize() {
 			//modyfikacja wartości przesuwania
 			value.setprAdjustableAmount(new 
 					Integer(elements.getSize() - getHeight()));
 			// After a resize the selected row is scrolled back into view.
 			setPos(param.getInt());
 		}
 		
 		/** Metoda zwraca liczbę widocznych linijek listy pomniejszoną o 1.
 		 * 
 		 */
 		private int getHeight() {
 			// This is the offset of the last visible row. At 80 pixels high with a 16-pixel unit
 			// it returns 4.
 			return getSize().getH() / Win.DEFAULT_UNIT.getH() - 1;
 		}
 		
 		/** Malowanie listy.
 		 */
 		public void paint(Graphics g) {
 			super.paint(g);
 			
 			int w = getSize().getW();
 			int h = getSize().getH();
 			
 			g.setFont(Application.app.getFontEngine().getStdFont());
 			g.setColor(Win.WINDOW_AREA_COLOR);
 			g.fillRect(0, 0, w, h);

 			//ustawienie wartości przesunięcia
 			int start = value.getValue();
 			// One row past the visible ones is drawn to fill a partly visible line, then clamped
 			// to the size. With start 3 and getHeight 4, rows 3 to 8 are drawn.
 			int end = start + 2 + getHeight();
 			if (end > elements.getSize()) {
 				end = elements.getSize();
 			}
 			
 			int selected = param.getInt();
 			
 			//deklaracja działających zmiennych
 			int y = 0;
 			int dfnt = Win.DEFAULT_FONT_METRICS.getAscent();
 			int dy = Win.DEFAULT_UNIT.getH();
 			int x = 2;
 			
 			for (int i = start; i < end; i++) {
 				g.setColor(Win.WINDOW_TEXT_COLOR);
 				
 				if (i == selected) {
 					if (hasKeyFocus()) {
 						g.setColor(Win.MARK_AREA_COLOR);
 					} else {
 						g.setColor(Win.MARK_AREA_COLOR.brighter(50));
 					}
 					
 					g.fillRect(0, y, w, dy);
 					g.setColor(Win.MARK_TEXT_COLOR);
 				}
 	
 				g.drawString(elements.getString(i), x, y + dfnt);
 				y += dy;
 			}
 		}

 		/** Metoda przesuwa kursor o podaną wartość.
 		 */
 		private void move(int count) {
 			int pos = param.getInt();
 			int newPos = pos + count;
 			setPos(newPos);
 		}

 		/** Metoda ustawia pozycję o podanej wartości.
 		 */
 		private void setPos(int newPos) {
 			// For an empty list this clamps to -1 and then to 0, so the param stays at 0.
 			if (newPos >= elements.getSize()) {
 				newPos = elements.getSize() - 1;
 			}
 			if (newPos < 0) {
 				newPos = 0;
 			}
 			if (newPos != param.getInt()) {
 				param.set(newPos);
 			}
 			
 			int val = value.getValue();
 			// The view scrolls only as far as needed. With getHeight 4, top 0 and newPos 6, the
 			// top becomes 2 and rows 2 to 6 are shown.
 			if (newPos < val) {
 				value.setValue(newPos);
 			} else if (newPos > val + getHeight()) {
 				value.setValue(newPos - getHeight());
 			}
 		}
 		
 		/** Wciśnięto klawisz.
 		 */
 		public void keyType(char c) {
 			c = Character.toLowerCase(c);
 			
 			// Search starts after the current entry and wraps to the top. It ignores case, skips
 			// empty strings and never matches the current entry itself.
 			int curPos = param.getInt(0);//0 - dla pustej listy
 			
 			//szukanie bloku po danej pozycji
 			for (int i = curPos + 1; i < elements.getSize(); i++) {
 				String elem = elements.getString(i);
 				if (elem.length() > 0 && 
 						Character.toLowerCase(elem.charAt(0)) == c) {
 					setPos(i);
 					return;
 				}
 			}
 			//zaczynanie wyszukiwania od poprzedzających pozycyj
 			for (int i = 0; i < curPos; i++) {
 				String elem = elements.getString(i);
 				if (elem.length() > 0 && 
 						Character.toLowerCase(elem.charAt(0)) == c) {
 					setPos(i);
 					return;
 				}
 			}
 		}
 		
 		/** Wciśnięto klawisz kontrolujący kursor.
 		 */
 		public void keyPress(int keyCode) {
 			int m = getKeyModifiers();
 			if (m == 0 && keyCode == Input.VK_UP) {
 				move(-1);
 			} else if (m == 0 && keyCode == Input.VK_DOWN) {
 				move(1);
 			} else if (m == 0 && keyCode == Input.VK_PAGE_UP) {
 				move(-getHeight());
 			} else if (m == 0 && keyCode == Input.VK_PAGE_DOWN) {
 				move(getHeight());
 			} else if (m == Input.CTRL_MASK && keyCode == Input.VK_END) {
 				// The large step is clamped by setPos to the last element.
 				move(10000);
 			} else if (m == Input.CTRL_MASK && keyCode == Input.VK_HOME) {
 				setPos(0);
 			} else {
 				super.keyPress(keyCode);
 			}
 		}

 		/** Metoda uwzględnia gubienie/przyjmowanie fokusu.
 		 */
 		public void doKeyFocusChange() {
 			needPaint();
 		}
 		
 		/** Myszka zmienia stan.
 		 */
 		public void doMouseButtonChange() {
 			if (getMouseButton() == Input.MOUSE_LEFT) {
 				// The row comes from the y position plus the scroll offset. Clicks below the last
 				// element change nothing but still take focus.
 				int pos = getMousePoint().getY() / Win.DEFAULT_UNIT.getH();
 				pos += value.getValue();
 				
 				if (pos < elements.getSize()) {
 					setPos(pos);
 				}
 				
 				needKeyFocus();
 			}
 		}

 		/** Metoda uruchamiana przy kliknięciu myszką.
 		 */
 		protected void mouseClick(int button, int clickCount) {
 			if (button == Input.MOUSE_LEFT && clickCount == 2) {
 				// A double click fires the change procs without changing doubleClickParam's value.
 				doubleClickParam.runChangeProc();
 			}
 		};
 	}
}
