package qline.win.layout;

/** Вспомогательная структура для экономии в GridPanel.
 *  Хранит накопленную по рядам/колонкам информацию для
 *  расчёта предпочтительных размеров.
 */
public class GridPanelStruct {
	// Табличка: в ячейку [i*2] помещается граница промежутка i,
	// а в [i*2+1] - накопленный суммарный размер.
	private int[] tab = new int[16];
	/**
	 * Entry 0 is a sentinel with the lowest possible boundary and width 0, so the search always
	 * finds an entry. Example: after add(2,50) and add(4,30), getWidth(3) is 50, getWidth(5) is 80
	 * and getWidth(2) is 0.
	 */
	private int count = 1;
	
	public GridPanelStruct() {
		tab[0] = Integer.MIN_VALUE;
		tab[1] = 0;
	}
	
	public int getWidth(int colStart, int colStop) {
		return getWidth(colStop) - getWidth(colStart);
	}
	
	/**
	 * Columns must be added in ascending order. The table doubles its size when it is full.
	 */
	public void add(int column, int width) {
		if (2 * count == tab.length) {
			int[] newTab = new int[tab.length * 2];
			System.arraycopy(tab, 0, newTab, 0, tab.length);
			tab = newTab;
		}
		tab[count * 2] = column;
		tab[count * 2 + 1] = tab[count * 2 - 1] + width;
		count++;
	}
	
	/**
	 *  Накопленный размер для последней записи, граница
	 *  которой меньше colStop.
	 */
	public int getWidth(int colStop) {
		// Бинарный поиск: нужно, чтобы tab[l * 2] < colStop
		int l = 0, r = count - 1;
		while (l < r) {
			// Rounding up keeps the loop moving when l = r - 1.
			int c = (l + r + 1) / 2;
			if (tab[c * 2] < colStop)
				l = c;
			else
				r = c - 1;
		}
		return tab[l * 2 + 1];
	}
	
	public int getTotalWidth() {
		return tab[count * 2 - 1];
	}
}
