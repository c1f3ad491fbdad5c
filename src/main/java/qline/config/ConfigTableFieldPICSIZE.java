/*
 * Reads two integers in order as x and y into a Point; getPos returns null until readDefinition
 * runs.
 */
package qline.config;

import qline.scm.Point;

public class ConfigTableFieldPICSIZE extends ConfigTableObject
{
	Point p = null;
	public void readDefinition(Tokenizer leks)
	{
		p = new Point(leks.testInt(),leks.testInt());
	}
	
	public Point getPos()
	{
		return p;
	}
}
