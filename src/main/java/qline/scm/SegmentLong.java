/*
 * A span of longs given by its two ends x and y, with static helpers for point membership, overlap
 * and containment that take the ends as raw values.
 */
package qline.scm;

public final class SegmentLong {
	public static final SegmentLong ZERO = new SegmentLong(0, 0);

	private long x;
	private long y;

	public SegmentLong(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}

	/**
	 * Both ends are inclusive.
	 */
	public static boolean isInside(long point, long segX, long segY) {
		if (point >= segX && point <= segY) {
			return true;
		}
		return false;
	}

	public static SegmentLong getIntersection(long x1, long y1, long x2, long y2) {
		if (isInside(x2, x1, y1) ||
		    isInside(y2, x1, y1) ||
		    isInside(x1, x2, y2) ||
		    isInside(y1, x2, y2)) {
			// Overlap keeps the later start and the earlier end, e.g. [2,8] and [5,12] give [5,8].
			return new SegmentLong(Math.max(x1, x2), Math.min(y1, y2));
		} 
		return null;
	}

	public static boolean isEquals(long x1, long y1,
	                               long x2, long y2) {
		// True when either span contains the other, such as [2,8] and [3,5].
		if ((x2 >= x1 && y2 <= y1) ||
		    (x2 <= x1 && y2 >= y1)) {
			return true;
		}
		return false;
	}

	public String toString() {
		return new StringBuilder("Segment")
			.append(" X:").append(x)
			.append(" Y:").append(y).toString();
	}
}
