package qline.qwindows.treebrowser;

import qline.basics.ReadOnlyRecord;
import qline.scm.Color;

/**
 * Dekorator rekordow w drzewie.
 * interfejs ma 2 metody:
 * 
 * getDesc - tekst opisu
 * getColor - kolor rekordu w drzewie
 *
 * Dostepne przekazywane wartosci: ReadOnlyRecord r
 *   
 */

public interface RecordNodeDecorator {

	public String getDesc(ReadOnlyRecord r);
	/**
	 * For the root node r is null, so implementations must accept null.
	 */
	public Color getColor(ReadOnlyRecord r);

}
