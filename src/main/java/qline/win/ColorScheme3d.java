/*
 * Holds the five shades that draw raised or lowered 3d edges: two lighter than the area color, the
 * area itself, and two darker. Callers either give all five or derive them from one base color.
 */
package qline.win;

import qline.scm.Color;

public final class ColorScheme3d
{

	private Color ltHighlight, highlight, area, shadow, dkShadow;

	public ColorScheme3d( Color ltHighlight, Color highlight, Color area, Color shadow, Color dkShadow )
	{
		this.ltHighlight = ltHighlight;
		this.highlight = highlight;
		this.area = area;
		this.shadow = shadow;
		this.dkShadow = dkShadow;
	}

	public ColorScheme3d( Color color, int perc )
	{
		// Outer shades shift by perc and inner ones by half of it, so perc 100 gives
		// brighter(100), brighter(50), color, darker(50), darker(100).
		this( color.brighter( perc ), color.brighter( perc / 2 ), color, color
			.darker( perc / 2 ), color.darker( perc ) );
	}

	public ColorScheme3d( Color color )
	{
		this( color, 100 );
	}

	public Color getShadow()
	{
		return shadow;
	}

	public Color getDkShadow()
	{
		return dkShadow;
	}

	public Color getArea()
	{
		return area;
	}

	public Color getHighlight()
	{
		return highlight;
	}

	public Color getLtHighlight()
	{
		return ltHighlight;
	}

}
