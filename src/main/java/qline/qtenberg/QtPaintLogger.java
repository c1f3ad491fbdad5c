package qline.qtenberg;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.qvg.QVGLoggerGraphics;
import qline.qvg.QVGObject;
import qline.scm.Graphics;
import qline.scm.Point;

/** <i>QtPaintLogger</i> records the painting of elements into logs
 * and replays or exports these logs.
 */

public class QtPaintLogger {
	
	/** Binding engine.
	 */
	private QtEngine engine;
	
	//=========================================================================
	
	public QtPaintLogger(QtEngine engine) {
		this.engine = engine;
	}

	//=========================================================================

	/** Plays a painting log and sends it to the graphics.
	 */
	public void paint(Object log, Graphics graphics) {
		// The log must be an Array of QVGObject entries; any other entry type fails the cast.
		Array l = (Array)log;
		for (int i=0; i<l.getSize(); i++) {
			QVGObject ppo = (QVGObject) l.get(i);
			ppo.execute(graphics);
		}
	}
	
	//=========================================================================

	/** Returns an empty paint log.
	 */
	public Object joinPaintLog(Graphics g, QtElement e){
		// Both arguments are ignored; each call returns a new empty Array.
		Array a = new Array();
		return (Object)a;
	}
	
	//=========================================================================

	/** Returns a log of painting an element.
	 */
	public Object getPaintLog(Graphics g, QtElement e){
		ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e,4);
		// Plugins paint into a logging wrapper around g, and the wrapper's log is returned.
		QVGLoggerGraphics lg = new QVGLoggerGraphics(g);
		for (int i=0; i<plugs.getSize(); i++) {
			((QtPlugPaintClient)plugs.get(i)).paint(e,(qline.scm.Graphics)lg);
		}
		return lg.getLog();
	}
	
	//=========================================================================

	/** Returns a log of painting an element after its kids have been painted.
	 */
	public Object getPaintLogAfter(Graphics g, QtElement e){
		ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e,4);
		QVGLoggerGraphics lg = new QVGLoggerGraphics(g);
		for (int i=0; i<plugs.getSize(); i++) {
			((QtPlugPaintClient)plugs.get(i)).paintAfterKids(e,(qline.scm.Graphics)lg);
		}
		return lg.getLog();
	}
	
	//=========================================================================

	/** Returns a log of overpainting an element.
	 */
	public Object getOverpaintLog(Graphics g, QtElement e){
		ReadOnlyArray plugs = engine.getPluginManager().getPlugins(e,5);
		QVGLoggerGraphics lg = new QVGLoggerGraphics(g);
		for (int i=0; i<plugs.getSize(); i++) {
			((QtPlugOverpaintClient)plugs.get(i)).overpaint(e,(qline.scm.Graphics)lg);
		}
		return lg.getLog();
	}
	
	//=========================================================================

	/** Exports QVG paint log to VG Records.
	 * @param log log to be exported
	 * @param translation translation to be applied
	 * @param elements array to be filled with exported records
	 */
	public void exportAndAppendToArray(Object log, Array elements, Point translation) {
		Array l = (Array)log;
		for (int i=0; i<l.getSize(); i++) {
			QVGObject ppo = (QVGObject) l.get(i);
			// A null translation exports the entries unchanged.
			if (translation!=null) ppo = ppo.translate(translation);
			// Records are appended, and anything already in elements is kept.
			elements.add(ppo.toRecord());
		}
	}
	
	//=========================================================================

}
