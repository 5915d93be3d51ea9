/*
 * Holds a board's grid size and its list of usable grid points. contains() finds a dot by
 * Dot.equals, so any Dot with the same x and y matches, and the search takes time linear in the
 * number of points.
 */
package prirevia.android.product.routeraqualite2.pcb;

import java.util.Vector;

import prirevia.android.product.routeraqualite2.util.Dot;

/**
 * The shape of a circuit board: a grid of width x height, of which the points are the places a
 * pad or a route may stand on.
 */
public class Board {
	private final int width;
	private final int height;
	private final Vector<Dot> points;

	public Board(int width, int height, Vector<Dot> points) {
		this.width = width;
		this.height = height;
		this.points = points;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Vector<Dot> getPoints() {
		return points;
	}

	public boolean contains(Dot dot) {
		return points.contains(dot);
	}
}
