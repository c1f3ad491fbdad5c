/*
 * Maps coordinates, sizes (each with its start coordinate) and a page size Pair for scaled output.
 */
package qline.scm;

import qline.basics.Pair;

public interface GraphicsScaling {
	public int evaluateX( int x );
	public int evaluateY( int y );
	public int evaluateW( int w, int x );
	public int evaluateH( int h, int y );
	
	public Pair getScaledPageSize( Pair size );
}
