/*
 * Declares what a field control must offer: a read-only state, colors, a font, two capital flags,
 * its absolute rectangle and a key-focus request.
 */
package qline.win;

import qline.scm.Color;
import qline.scm.Font;
import qline.scm.Rectangle;

public interface FieldControl
{

	void setReadOnly( boolean state );
	void setBackgroundColor( Color color );
	void setCapital( boolean state );
	void setFCapital( boolean state );
	void setTextColor( Color color );
	void setFont( Font font );
	void setPanelColor( Color color );

	Rectangle getAbsoluteRectangle();
	void needKeyFocus();

}
