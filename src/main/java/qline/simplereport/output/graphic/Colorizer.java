/*
 * Supplies the fill colour for a report column given its index.
 */
package qline.simplereport.output.graphic;

import qline.scm.Color;

public interface Colorizer {

	Color getColorForColumn(int colNo);

}
