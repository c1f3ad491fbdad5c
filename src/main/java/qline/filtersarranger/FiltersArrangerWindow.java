/*
 * Loads the engine's stored definitions, then adopts the frame of a FilterSelectionWindow built on
 * that engine as its own.
 */
package qline.filtersarranger;

import qline.qwindows.engine.ClosableWindow;

public class FiltersArrangerWindow extends ClosableWindow {
	public static double version = 1.02;

	private FiltersArrangerEngine engine;

	public FiltersArrangerWindow(FiltersArrangerEngine engine) {
		super("FiltersArranger");
		this.engine = engine;
		engine.loadAll();
		
		FilterSelectionWindow sw = new FilterSelectionWindow(engine);
		frame = sw.getFrame();
	}
}
