/*
 * Replays a drawing stream written by GraphicsSaver onto a Graphics, scaling coordinates by a zoom
 * factor. paint reads one opcode byte at a time and calls the matching Graphics method. It reads
 * that method's operands in the order the saver wrote them, and stops at DISPOSE. The fields hold
 * the target, stream and zoom during paint so the small reader methods can reach them.
 */
package qline.print;

import qline.io.InputStream;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.scm.Rectangle;

public class GraphicsLoader {
	private InputStream in;
	private Graphics g;
	private double zoom;

	public void paint(Graphics g, InputStream in, double zoom) {
		this.g=g;
		this.in=in;
		this.zoom=zoom;
		// Clip rectangles read from the stream are intersected with the target's clip as it was on
		// entry, so replay stays inside the area the caller allowed.
		Rectangle clipBounds=g.getClipBounds();
		while(true) {
		int op=getByte();
			if(op==GraphicsSaver.DISPOSE) {
				return;
			} else if(op==GraphicsSaver.DRAW_LINE) {
				// Java evaluates arguments left to right, so successive getZ calls take the
				// operands in the order they were written.
				g.drawLine(getZ(), getZ(), getZ(), getZ());
			} else if(op==GraphicsSaver.DRAW_POLYGON) {
				int len=get();
				int[] x=new int[len];
				int[] y=new int[len];
				for(int i=0; i<len; ++i) {
					 x[i]=getZ();
					 y[i]=getZ();
				}
				g.drawPolygon(x,y);
			} else if(op==GraphicsSaver.DRAW_RECT) {
				g.drawRect(getZ(), getZ(), getZ(), getZ());
			} else if(op==GraphicsSaver.DRAW_STRING) {
				g.drawString(getString(), getZ(), getZ());
			} else if(op==GraphicsSaver.DRAW_TRANSPARENT_RECT) {
				g.drawTransparentRect(getZ(), getZ(), getZ(), getZ());
			} else if(op==GraphicsSaver.FILL_ARC) {
				// The two angles are read with get, so zoom does not scale them; only position and
				// size are scaled.
				g.fillArc(getZ(), getZ(), getZ(), getZ(), get(), get());
			} else if(op==GraphicsSaver.FILL_OVAL) {
				g.fillOval(getZ(), getZ(), getZ(), getZ());
			} else if(op==GraphicsSaver.DRAW_OVAL) {
				g.drawOval(getZ(), getZ(), getZ(), getZ());
			} else if(op==GraphicsSaver.FILL_POLYGON) {
				int len=get();
				int[] x=new int[len];
				int[] y=new int[len];
				for(int i=0; i<len; ++i) {
					 x[i]=getZ();
					 y[i]=getZ();
				 }
				g.fillPolygon(x, y);
			} else if(op==GraphicsSaver.FILL_RECT) {
				g.fillRect(getZ(), getZ(), getZ(), getZ());
			} else if(op==GraphicsSaver.FILL_TRANSPARENT_RECT) {
				g.fillTransparentRect(getZ(), getZ(), getZ(), getZ());
			} else if(op==GraphicsSaver.INTERSECT_CLIP_WITH) {
				g.intersectClipWith(getZ(),getZ(),getZ(),getZ());
			} else if(op==GraphicsSaver.SET_CLIP) {
				Rectangle r=Rectangle.getIntersection(clipBounds,new Rectangle(getZ(), getZ(), getZ(), getZ()));
				g.setClip(r==null ? Rectangle.ZERO : r);
			} else if(op==GraphicsSaver.SET_COLOR) {
				g.setColor(new Color(get(), get(), get()));
			} else if(op==GraphicsSaver.SET_FONT) {
				// Operands are read as name, style, then size, matching the saver. Only the size
				// is scaled by zoom.
				g.setFont(new Font(getString(), get(), getZ()));
			} else {
				// Any opcode without a branch here ends replay with an Error, including DRAW_CHARS
				// and TRANSLATE, which the saver's shown methods never write.
				throw new Error("Unknown operation: "+op);
			}
		}
	}

	private byte getByte()	{return (byte) in.readByte();}
	private int get()		{return in.readInt();}
	/**
	 * Scaling truncates toward zero: with zoom 1.5, a stored 7 becomes 10.
	 */
	private int getZ()		{return (int) (get()*zoom);}
	private String getString()	{return in.readStringUTF();}
}
