/*
 * An immutable pad: the number it shares with its partner pad, and the grid position that
 * Pcb.getPadAt compares with a dot's x and y.
 */
package prirevia.android.product.routeraqualite2.pcb;

/**
 * A pad on a board's grid. Two pads carry the same number, and a route joins them.
 */
public class Pad {
	private final int number;
	private final int x;
	private final int y;

	public Pad(int number, int x, int y) {
		this.number = number;
		this.x = x;
		this.y = y;
	}

	public int getNumber() {
		return number;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
