/*
 * Keeps one stage's board, its pad pairs and the current routes keyed by pad number. From these it
 * works out whether the stage is complete, its total route length and its star score.
 */
package prirevia.android.product.routeraqualite2.pcb;

import java.util.HashMap;
import java.util.Vector;

import prirevia.android.product.routeraqualite2.util.Dot;

/**
 * One stage: a board, its pairs of pads and the routes laid so far, by pad number. A route runs
 * from one pad of its pair to the other, both included, so its length is its dots less one.
 */
public class Pcb {
	/** Stage score points that make one star. */
	public static final int SCORE_PER_STAR = 5;

	private final Board board;
	private final Vector<Pad[]> pads;
	private final HashMap<Integer, Vector<Dot>> routes = new HashMap<Integer, Vector<Dot>>();

	public Pcb(Board board, Vector<Pad[]> pads) {
		this.board = board;
		this.pads = pads;
	}

	public Board getBoard() {
		return board;
	}

	public Vector<Pad[]> getPads() {
		return pads;
	}

	public HashMap<Integer, Vector<Dot>> getRouteByPadNumber() {
		return routes;
	}

	public void setRoute(int padNumber, Vector<Dot> route) {
		routes.put(padNumber, route);
	}

	public void removeRoute(int padNumber) {
		routes.remove(padNumber);
	}

	public void clearRoutes() {
		routes.clear();
	}

	public boolean isEmptyRoute() {
		return routes.isEmpty();
	}

	/**
	 * A pair counts as routed only when a route is stored under its first pad's number, so the
	 * order of the pads within a pair decides the key.
	 */
	public boolean isAllRouted() {
		for (Pad[] pair : pads) {
			if (!routes.containsKey(pair[0].getNumber()))
				return false;
		}
		return true;
	}

	public int getTotalRouteLength() {
		int length = 0;
		for (Vector<Dot> route : routes.values())
			length += route.size() - 1;
		return length;
	}

	/** One star for every SCORE_PER_STAR points of the stage score (base less route length). */
	public int getRouteStarScore(int baseScore) {
		// Example: a base of 30 and two routes of 4 dots each (length 3 + 3 = 6) give (30 - 6) / 5
		// = 4 stars; the floor at 0 keeps long routes from giving a negative count.
		return Math.max(0, baseScore - getTotalRouteLength()) / SCORE_PER_STAR;
	}

	/** The pad standing on the dot, or null. */
	public Pad getPadAt(Dot dot) {
		// Scans every pad of every pair and returns the first one whose x and y match.
		for (Pad[] pair : pads) {
			for (Pad pad : pair) {
				if (pad.getX() == dot.getX() && pad.getY() == dot.getY())
					return pad;
			}
		}
		return null;
	}
}
