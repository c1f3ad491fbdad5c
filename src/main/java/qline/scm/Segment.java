/*
 * An integer span that starts at x and covers w units, the half-open range [x, x+w). Static
 * helpers test membership, overlap, intersection and union for spans given as raw (x, w) pairs.
 */
package qline.scm;

public final class Segment {
	public static final Segment ZERO = new Segment(0, 0);

	private int x;
	private int w;

	public Segment(int x, int w) {
		this.x = x;
		// A negative width is stored as 0, which gives an empty span.
		this.w = Math.max(0, w);
	}

	public int getX() {
		return x;
	}

	public int getW() {
		return w;
	}

	/**
	 * Note that w == 0 is always false.
	 */
	public static boolean isInside(int point, int segX, int segW) {
		if (point >= segX && point < segX + segW) {
			return true;
		}
		return false;
	}

	public static boolean isIntersection(int x1, int w1, int x2, int w2) {
		if (!isInside(x2, x1, w1) && !isInside(x1, x2, w2)) {
			return false;
		}
		return true;
	}

	/**
	 * The first segment is preferred.
	 */
	public static Segment getIntersection(int x1, int w1, int x2, int w2) {
		if (isInside(x1, x2, w2)) {
			// x1 lies in the second span, so the result starts at x1 and ends at whichever end
			// comes first; for (5,10) and (0,8), w = min(10, 8-5) = 3.
			int w = Math.min(w1, x2 + w2 - x1);
			return new Segment(x1, w);
		} else if (isInside(x2, x1, w1)) {
			int w = Math.min(w2, x1 + w1 - x2);
			return new Segment(x2, w); 
		}
		return null;
	}

	public static Segment getUnion(int x1, int w1, int x2, int w2) {
		int begX = Math.min(x1, x2);
		int endX = Math.max(x1 + w1, x2 + w2);
		// The result runs from the smaller start to the larger end, so any gap between disjoint
		// spans is included.
		return new Segment(begX, endX - begX);
	}

	public String toString() {
		return new StringBuilder("Segment")
			.append(" X:").append(x)
			.append(" W:").append(w).toString();
	}
}
