/*
 * An immutable grid point with value equality, so two Dots with equal x and y are interchangeable
 * in Vector.contains and as hash keys.
 */
package prirevia.android.product.routeraqualite2.util;

/**
 * A point of a board's grid; a route is the list of dots it runs through, pad to pad.
 */
public class Dot {
	private final int x;
	private final int y;

	public Dot(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/** True when the two dots are side by side on the grid (no diagonals). */
	public boolean isNeighbour(Dot other) {
		// The Manhattan distance must be exactly 1: (1,1) and (2,2) give 2, and a dot compared
		// with itself gives 0, so neither counts.
		return Math.abs(x - other.x) + Math.abs(y - other.y) == 1;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Dot) && ((Dot) o).x == x && ((Dot) o).y == y;
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}
}
