/*
 * Holds application-wide display defaults: font names and sizes, default fonts with their screen
 * metrics and character unit, and fixed or system-derived colors and 3d schemes. Focus and
 * required-field colors load lazily on first access, from the application parameter record when
 * one is present. It also wraps the AWT toolkit for screen size and font metrics, and opens print
 * jobs for a frame.
 */
package qline.win;

import java.awt.SystemColor;
import java.awt.Toolkit;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.print.PrintJob;
import qline.print.WinPrintJob;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.java.Frame;

public class Win
{

	public static String DIALOG_FONT = "SansSerif";
	public static String SERIF_FONT = "Serif";
	public static String SANS_SERIF_FONT = "SansSerif";
	public static String MONOSPACED_FONT = "Monospaced";
	public static int DEFAULT_FONT_SIZE = 12;
	public static int DEFAULT_BIG_FONT_SIZE = 16;

	public static Font DEFAULT_FONT = new Font( DIALOG_FONT, 0, DEFAULT_FONT_SIZE );
	public static Font DEFAULT_BIG_FONT = new Font( DIALOG_FONT, 0, DEFAULT_BIG_FONT_SIZE );
	/**
	 * While this field is being initialized, getScreenFontMetrics still sees it as null and asks
	 * the toolkit; later calls with DEFAULT_FONT get this cached value.
	 */
	public static FontMetrics DEFAULT_FONT_METRICS = getScreenFontMetrics( DEFAULT_FONT );
	/**
	 * Must come after DEFAULT_FONT_METRICS so that the unit is computed from the cached metrics.
	 */
	public static Dimension DEFAULT_UNIT = getScreenFontUnit( DEFAULT_FONT );
	public static Font CAPTION_FONT = new Font( SERIF_FONT, 0, DEFAULT_FONT_SIZE + 2 );

	public static final Color Q_COLOR = new Color( 255, 220, 20 );
	/**
	 * Integer halving gives brighter(75), brighter(37), the base color, darker(37) and darker(75).
	 */
	public static final ColorScheme3d Q_COLOR_3D = new ColorScheme3d( Q_COLOR, 75 );
	public static final ColorScheme3d SYSTEM_COLOR_3D = new ColorScheme3d( new Color( SystemColor.controlLtHighlight ),
	                                                                       new Color( SystemColor.controlHighlight ),
	                                                                       new Color( SystemColor.control ),
	                                                                       new Color( SystemColor.controlShadow ),
	                                                                       new Color( SystemColor.controlDkShadow ) );

	public static final Color MARK_AREA_COLOR = Color.BLUE;
	public static final Color MARK_TEXT_COLOR = Color.WHITE;

	public static final Color WINDOW_AREA_COLOR = Color.getCrossPlatformWinColor();
	public static final Color WINDOW_TEXT_COLOR = new Color( SystemColor.windowText );
	public static final Color CAPTION_AREA_COLOR = new Color( SystemColor.activeCaption );
	public static final Color CAPTION_TEXT_COLOR = new Color( SystemColor.activeCaptionText );
	public static final Color CONTROL_AREA_COLOR = new Color( SystemColor.control );
	public static final Color CONTROL_TEXT_COLOR = new Color( SystemColor.controlText );

	/**
	 * Uses the one-color constructor, which spreads the shades by 100 percent.
	 */
	public static final ColorScheme3d DEFAULT_COLOR_3D = new ColorScheme3d( new Color( SystemColor.control ) );
	public static final Color DESKTOP_COLOR = Color.GRAY;

	public final static Color CONTROL_REQUIRED_AREA_COLOR()
	{
		if( requiredColor == null )
			loadFocusColors(); 
		return requiredColor;
	}
	
	public static Color CONTROL_FOCUSED_AREA_COLOR()
	{
		if( focusedColor== null )
			loadFocusColors(); 
		return focusedColor;
	}

	public static int CONTROL_FOCUSED_AREA_MIX_FACTOR()
	{
		if( focusMixFactor== -1 )
			loadFocusColors(); 
		return focusMixFactor;
	}
	
	/**
	 * Resets all three values to the defaults and then overrides the focus color and mix from the
	 * record when it exists; the required color always keeps its default. Application.app must
	 * already be set when any accessor first runs.
	 */
	static void loadFocusColors()
	{
		focusedColor =Color.GREEN.brighter( 80 );
		requiredColor =Color.PINK.brighter( 80 );
		focusMixFactor =100;

		ReadOnlyRecord r =Application.app.getAppParams().getRecord( "FocusColor" );
		if( r != null )
		{
			focusMixFactor =r.getInt( "mix", 100 );
			// A missing channel falls back to 180, 255 or 180 and a missing mix to 100, which
			// replaces the GREEN-based default.
			focusedColor =new Color( r.getInt( "red", 180 ), r.getInt( "green", 255 ), r.getInt( "blue", 180 ) );
		}
	}
	static Color focusedColor =null;
	static Color requiredColor =null;
	/**
	 * null and -1 mean not yet loaded; the first call to any of the three accessors loads all
	 * three.
	 */
	static int focusMixFactor =-1;

	public static FontMetrics getScreenFontMetrics( Font font )
	{
		// The cache is hit only for the DEFAULT_FONT instance itself, compared by reference; an
		// equal but separate font gets new metrics.
		if( font == DEFAULT_FONT && DEFAULT_FONT_METRICS != null )
			return DEFAULT_FONT_METRICS;
		Toolkit t = Toolkit.getDefaultToolkit();
		return new FontMetrics( t.getFontMetrics( font.getJavaFont() ) );
	}

	public static Dimension getScreenFontUnit( Font font )
	{
		FontMetrics fm = getScreenFontMetrics( font );
		// The unit is the width of the digit 8 by the height minus the leading: a width of 7, a
		// height of 15 and a leading of 1 give 7x14.
		return new Dimension( fm.getWidth( '8' ), fm.getHeight() - fm.getLeading() );
	}

	public static Dimension getScreenSize()
	{
		Toolkit t = Toolkit.getDefaultToolkit();
		return new Dimension( t.getScreenSize() );
	}

	public static PrintJob createPrintJob( Frame frame )
	{
		return createPrintJob( frame, false );
	}

	public static PrintJob createPrintJob( Frame frame, boolean landscape )
	{
		return WinPrintJob.createWinPrintJob(
			frame.getJavaFrame(), frame.getTitle(), landscape );
	}

	private Win()
	{
	}

}
