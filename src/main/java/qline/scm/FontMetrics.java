/*
 * Wraps an AWT FontMetrics and hands each metric and width query straight to it, adding only
 * getRawHeight as a derived value.
 */
package qline.scm;

public class FontMetrics {

	private java.awt.FontMetrics	javaFontMetrics;
	
	/**
	 * Leaves the delegate null, and nothing shown sets it later, so each metric and width method
	 * on an instance made this way throws NullPointerException.
	 */
	public FontMetrics() {
	}
	
	public FontMetrics( java.awt.FontMetrics javaFontMetrics ) {
		super();
		
		this.javaFontMetrics = javaFontMetrics;
	}
	
	/**
	*	Get javaFontMetrics.
	*	@return	javaFontMetrics	javaFontMetrics
	*/
	public java.awt.FontMetrics getJavaFontMetrics() {
		return javaFontMetrics;
	}

	public int getAscent(){
		return javaFontMetrics.getAscent();
	}
	
	/**
	 * Ascent plus descent without the leading that AWT getHeight adds: ascent 12, descent 3 and
	 * leading 2 give 15 here but 17 from getHeight.
	 */
	public int getRawHeight() {
		return getAscent() + getDescent();
	}

	public int getDescent(){
		return javaFontMetrics.getDescent();
	}

	public int getHeight(){
		return javaFontMetrics.getHeight();
	}

	public int getLeading() {
		return javaFontMetrics.getLeading();
	}

	public int getWidth( char[] chars, int off, int len ) {
		return javaFontMetrics.charsWidth( chars, off, len );
	}

	public int getWidth( char c ) {
		return javaFontMetrics.charWidth( c );
	}
	
	public int getWidth( String s ) {
		return javaFontMetrics.stringWidth( s );
	}

	public int getMaxAscent(){
		return javaFontMetrics.getMaxAscent();
	}
	
	public int getMaxDescent(){
		return javaFontMetrics.getMaxDescent();
	}

}
