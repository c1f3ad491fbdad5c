/*
 * Acts as a Graphics that draws nothing and instead writes each call to an OutputStream as an
 * opcode byte followed by int or UTF string operands, for GraphicsLoader to replay. Coordinates
 * are written with the current translation already added, so the stream holds absolute positions.
 * Clip, colour and font are tracked twice: once per instance, and once in a GlobalParams shared
 * with every graphics made by create, which records what the stream last received. Each drawing
 * call first writes this instance's state wherever it differs from the shared record, so mixing
 * parent and child calls still replays correctly.
 */
package qline.print;

import java.awt.image.ImageObserver;

import qline.basics.Basic;
import qline.io.OutputStream;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.Rectangle;
import qline.scm.Region;
import qline.win.Win;

public class GraphicsSaver extends Graphics {
	/**
	 * These values are the wire format read by GraphicsLoader; the two classes must agree on every
	 * one.
	 */
	static final byte DRAW_CHARS=1;
	static final byte DRAW_LINE=2;
	static final byte DRAW_POLYGON=3;
	static final byte DRAW_RECT=4;
	static final byte DRAW_STRING=5;
	static final byte DRAW_TRANSPARENT_RECT=6;
	static final byte FILL_ARC=7;
	static final byte FILL_OVAL=8;
	static final byte FILL_POLYGON=9;
	static final byte FILL_RECT=10;
	static final byte FILL_TRANSPARENT_RECT=11;
	static final byte INTERSECT_CLIP_WITH=12;
	static final byte SET_CLIP=13;
	static final byte SET_COLOR=14;
	static final byte SET_FONT=15;
	static final byte TRANSLATE=16;
	static final byte DISPOSE=17;
	static final byte DRAW_OVAL=18;
//TODO drawImage

	private boolean isSubGraphics;
	/**
	 * Shared with every graphics made from this one by create, so all of them compare against the
	 * same last-written state.
	 */
	private GlobalParams gp;
	private OutputStream out;
	/**
	 * This instance's own state as callers see it, which may differ from what the stream last
	 * received.
	 */
	private Color color;
	private Font font;
	private Region clip;
	/**
	 * Accumulated translation added to every written position; the local clip is kept in
	 * untranslated coordinates.
	 */
	private int xx,yy;

	public GraphicsSaver(OutputStream out) {
		this.out=out;
		isSubGraphics=false;
		gp=new GlobalParams();
		// The shared state starts empty, so these three calls always write SET_CLIP, SET_COLOR and
		// SET_FONT at the head of the stream.
		setClip(-10000,-10000,20000,20000);
		setColor(Color.BLACK);
		setFont(new Font("Serif",0, 12));
	}

	/**
	 * Leaves clip, colour and font unset; create fills them in right after construction.
	 */
	protected GraphicsSaver(OutputStream out, GlobalParams gp, int xx, int yy) {
		this.out=out;
		this.gp=gp;
		this.xx=xx;
		this.yy=yy;
		isSubGraphics=true;
	}

	public Color getColor()					{return color;}
	public Font getFont() 					{return font;}
	public FontMetrics getFontMetrics(Font f){return Win.getScreenFontMetrics(f);}
	public Rectangle getClipBounds()		{return clip.getBoundRect();}
	public Region getClip()					{return clip;}

	public void drawChars(char[] chars, int off, int len, int x, int y) {
		// Routed through drawString, so a DRAW_STRING opcode is written and DRAW_CHARS never is.
		drawString(new String(chars,off,len), x, y); //quick and dirty
	}
	public void drawString(String s, int x, int y) {
		switchToMe();
		add(DRAW_STRING);
		add(s);
		add(xx+x, yy+y);
	}
	public void drawLine(int x1, int y1, int x2, int y2) {
		switchToMe();
		add(DRAW_LINE);
		add(xx+x1, yy+y1, xx+x2, yy+y2);
	}
	public void drawPolygon(int[] x, int[] y) {
		switchToMe();
		add(DRAW_POLYGON);
		// The point count goes first and is read back unscaled. It comes from x alone, so y needs
		// at least as many entries.
		add(x.length);
		for(int i=0; i<x.length; ++i) {add(xx+x[i], yy+y[i]);}
	}
	public void drawRect(int x, int y, int w, int h) {
		switchToMe();
		add(DRAW_RECT);
		// Only the position is translated; width and height are written unchanged.
		add(xx+x, yy+y, w, h);
	}
	public void drawTransparentRect(int x, int y, int w, int h) {
		switchToMe();
		add(DRAW_TRANSPARENT_RECT);
		add(xx+x, yy+y, w, h);
	}
	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		switchToMe();
		add(FILL_ARC);
		add(xx+x, yy+y, w, h);
		add(startAngle, arcAngle);
	}
	public void fillOval(int x, int y, int w, int h) {
		switchToMe();
		add(FILL_OVAL);
		add(xx+x, yy+y, w, h);
	}
	public void drawOval(int x, int y, int w, int h) {
		switchToMe();
		add(DRAW_OVAL);
		add(xx+x, yy+y, w, h);
	}
	public void fillPolygon(int[] x, int[] y) {
		switchToMe();
		add(FILL_POLYGON);
		add(x.length);
		for(int i=0; i<x.length; ++i) {add(xx+x[i], yy+y[i]);}
	}
	public void fillRect(int x, int y, int w, int h) {
		switchToMe();
		add(FILL_RECT);
		add(xx+x, yy+y, w, h);
	}
	public void fillTransparentRect(int x, int y, int w, int h) {
		switchToMe();
		add(FILL_TRANSPARENT_RECT);
		add(xx+x, yy+y, w, h);
	}
	public void intersectClipWith(int x, int y, int w, int h) {
		// Works in local coordinates; an empty intersection becomes Rectangle.ZERO rather than
		// null.
		Rectangle newClip=Rectangle.getIntersection(new Rectangle(x,y,w,h),getClipBounds());
		setClip(newClip==null ? Rectangle.ZERO : newClip);
	}
	public void setClip(int x, int y, int w, int h) {
		clip=new Region(new Rectangle(x, y, w, h));
		// The stream compares translated clips: after translate(5,5), setClip(0,0,10,10) stores a
		// local clip of 0,0,10,10 and writes SET_CLIP 5,5,10,10 unless the stream already has that
		// clip.
		Region gClip=new Region(new Rectangle(xx+x, yy+y, w, h));
		if(gClip.equals(gp.clip)) { return; }
		gp.clip=gClip;
		add(SET_CLIP);
		add(xx+x, yy+y, w, h);
	}
	public void setColor(Color color) {
		this.color=color;
		// The local colour is always updated, but the opcode is written only when the stream's
		// last colour differs.
		if(color.equals(gp.color)) return;
		gp.color=color;
		add(SET_COLOR);
		add(color.getRed(), color.getGreen(), color.getBlue());
	}
	public void setFont(Font font) {
		this.font=font;
		if(font.equals(gp.font)) return;
		gp.font=font;
		add(SET_FONT);
		// Name, style and size are written in the order GraphicsLoader reads them.
		add(font.getName());
		add(font.getStyle());
		add(font.getSize());
	}

	/**
	 * The child's setters compare against the shared state, so they write only what differs from
	 * what the stream last got.
	 */
	public Graphics create() {
		GraphicsSaver gs=new GraphicsSaver(out,gp,xx,yy);
		gs.setClip(clip);
		gs.setFont(font);
		gs.setColor(color);
		return gs;
	}

	public void dispose() {
		// Only the top-level graphics writes DISPOSE, because that opcode ends the whole replay;
		// children just flush.
		if(!isSubGraphics) add(DISPOSE);
		out.flush();
	}

	/**
	 * Writes nothing; the offset is baked into later coordinates. The clip stays where it is, so
	 * its local copy moves back by the offset.
	 */
	public void translate(int x, int y) {
		xx+=x;
		yy+=y;
		// The clip stays fixed on the page. With clip 0,0,100,100, translate(10,20) makes the
		// local clip -10,-20,100,100, which covers the same absolute area.
		clip=new Region(getClipBounds().translate(-x, -y));
	}

	public boolean drawImage(Image image, int x, int y)	{	return true;	} //not implemented
	public boolean drawImage(Image image, int x, int y, int w, int h, ImageObserver observer) {return true;}	//not implemented
	public boolean drawImage(Image image, int x, int y, int w, int h, Color bgColor, ImageObserver observer) {return true;}	//not implemented
	public void drawString(String s, int x, int y, double theta) {
		Basic.error("string rotation not implemented..");
	}

	private void switchToMe() {
		// Brings the stream up to this instance's clip, font and colour before a drawing opcode.
		// Each setter writes nothing when the stream already matches.
		setClip(getClipBounds());
		setFont(getFont());
		setColor(getColor());
	}
	
	private void add(String s) {
		out.writeStringUTF(s);
	}
	private void add(byte b) {
		out.writeByte(b);
	}
	private void add(int v) {
		out.writeInt(v);
	}
	private void add(int v1, int v2) {
		add(v1);
		add(v2);
	}
	private void add(int v1, int v2, int v3) {
		add(v1);
		add(v2);
		add(v3);
	}
	private void add(int v1, int v2, int v3, int v4) {
		add(v1);
		add(v2);
		add(v3);
		add(v4);
	}

	/**
	 * Last clip, colour and font written to the stream; null until the first write.
	 */
	private static class GlobalParams {
		Font font;
		Color color;
		Region clip;
	}
}
