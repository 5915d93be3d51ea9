/*
 * Maps between board grid coordinates and screen pixels for one rectangle. All sizes are fixed at
 * construction except the route width, which follows the current setting.
 */
package prirevia.android.product.routeraqualite2.pcb;

import prirevia.android.product.routeraqualite2.Property;

/**
 * A Pcb's board drawn into a rectangle of the screen: grid point (x, y) (0-based) stands at pixel
 * (getX(x), getY(y)). Cells are the largest squares that fit the board's grid, which is centred in the
 * rectangle.
 */
public class Panel {
	private final int startX;
	private final int startY;
	private final int width;
	private final int height;
	private final int columns;
	private final int rows;
	private final int cellSize;
	private final int gridX;
	private final int gridY;

	public Panel(int x, int y, int width, int height, Pcb pcb) {
		this.startX = x;
		this.startY = y;
		this.width = width;
		this.height = height;
		columns = pcb.getBoard().getWidth();
		rows = pcb.getBoard().getHeight();
		// Example: a 300 x 330 rectangle with a 4 x 5 board gives min(75, 66) = 66-pixel cells;
		// the grid then takes 264 x 330, leaving 18 pixels on each side horizontally. The floor of
		// 1 keeps cells non-zero when the rectangle is smaller than the grid.
		cellSize = Math.max(1, Math.min(width / columns, height / rows));
		gridX = x + (width - cellSize * columns) / 2;
		gridY = y + (height - cellSize * rows) / 2;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** side of one grid cell in pixels */
	public int getCellSize() {
		return cellSize;
	}

	public int getPadRadius() {
		return Math.max(1, (int) (cellSize * 0.35f));
	}

	/** scaled by Property.getRouteWidthRate() (percent), read on each call */
	public int getRouteWidth() {
		// With 66-pixel cells, a rate of 100% gives 19 pixels and 150% gives 29, after truncation.
		return Math.max(1, (int) (cellSize * 0.3f * Property.getRouteWidthRate() / 100));
	}

	/** pixel centre of grid column / row */
	public int getX(int gridX) {
		return this.gridX + gridX * cellSize + cellSize / 2;
	}

	public int getY(int gridY) {
		return this.gridY + gridY * cellSize + cellSize / 2;
	}

	/** grid column / row under a pixel, -1 when outside the board */
	public int getGridX(float px) {
		return toGrid(px - gridX, columns);
	}

	public int getGridY(float py) {
		return toGrid(py - gridY, rows);
	}

	private int toGrid(float offset, int count) {
		// The negative check comes before the cast because (int) truncates toward zero, so an
		// offset of -0.5 would otherwise land in cell 0.
		return (offset < 0 || offset >= cellSize * count) ? -1 : (int) (offset / cellSize);
	}
}
