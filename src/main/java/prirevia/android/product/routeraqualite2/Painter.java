/*
 * Holds the game's fixed colour tables, the bitmaps loaded once at start, and static helpers that
 * draw a stage onto a Canvas. Colour numbers index the pad palette, and route colours come from
 * that palette blended toward black; panel and board colours cycle by chapter. generatePaint
 * builds each paint from the graphic-quality setting. The draw methods layer panel, board squares,
 * routes and pads, and set each given paint's style before they use it. loadBitmaps must run
 * before the bitmap fields are read; until then chapterBackgrounds is empty and the other bitmaps
 * are null.
 */
package prirevia.android.product.routeraqualite2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Vector;

import prirevia.android.product.routeraqualite2.pcb.Panel;
import prirevia.android.product.routeraqualite2.util.Dot;

/**
 * Colours, paints, bitmaps and drawing of panels, boards, pads and routes for the chapter and play
 * screens. The drawing methods change no state of the paints they are given but their style.
 */
public class Painter {
	/**
	 * Palette for 1-based colour numbers; a number past the end wraps, so colour 7 takes index 0
	 * again.
	 */
	public static final int[] PAD_COLORS = { 0xffe53935, 0xff1e88e5, 0xff43a047, 0xfffdd835, 0xff8e24aa, 0xfffb8c00 };
	/**
	 * Indexed by chapter modulo the table length in getChapterPanelColor, and paired by index with
	 * CHAPTER_BOARD_COLORS.
	 */
	private static final int[] CHAPTER_PANEL_COLORS = { 0xff263238, 0xff2b2b2b, 0xff2e2620, 0xff22283a };
	private static final int[] CHAPTER_BOARD_COLORS = { 0xff607d8b, 0xff757575, 0xff7a6a5e, 0xff5f6b8c };

	/**
	 * Starts as an empty array rather than null, so code that reads its length before loadBitmaps
	 * runs sees no backgrounds.
	 */
	public static Bitmap[] chapterBackgrounds = new Bitmap[0];
	public static Bitmap lockBitmap;
	public static Bitmap chapterStarScoreBitmapSmall;
	public static Bitmap chapterStarScoreBitmapBig;
	public static Bitmap chapterStarScoreBitmapGreenSmall;
	public static Bitmap chapterStarScoreBitmapGreenBig;
	public static Paint selectedChapterStagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Shared by every drawPad call for the highlight; its colour is set again on each call, so no
	 * colour carries over from one pad to the next.
	 */
	private static final Paint decorationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static {
		selectedChapterStagePaint.setColor(0xff4dd0e1);
	}

	/** loads the bitmaps above (Property's constructor calls it) */
	public static void loadBitmaps(Resources resources) {
		// Each call replaces the array and bitmaps outright, so a second load swaps in new objects
		// rather than adding to the old ones.
		chapterBackgrounds = new Bitmap[] { BitmapFactory.decodeResource(resources, R.drawable.chapter_background1),
				BitmapFactory.decodeResource(resources, R.drawable.chapter_background2) };
		lockBitmap = BitmapFactory.decodeResource(resources, R.drawable.lock);
		chapterStarScoreBitmapSmall = BitmapFactory.decodeResource(resources, R.drawable.score_star_12);
		chapterStarScoreBitmapBig = BitmapFactory.decodeResource(resources, R.drawable.score_star_16);
		chapterStarScoreBitmapGreenSmall = BitmapFactory.decodeResource(resources, R.drawable.score_star_green_12);
		chapterStarScoreBitmapGreenBig = BitmapFactory.decodeResource(resources, R.drawable.score_star_green_16);
	}

	/** colorNumber is 1-based */
	public static int getPadColor(int colorNumber) {
		// Example: colour 8 gives (8 - 1) % 6 = 1, the second palette entry.
		return PAD_COLORS[(colorNumber - 1) % PAD_COLORS.length];
	}

	/** the pad colour, a little darker */
	public static int getRouteColor(int colorNumber) {
		// With rate 0.15 each channel moves 15% toward 0 and alpha is kept: a red of 229 becomes
		// (int) (229 - 229 * 0.15) = 194.
		return blend(getPadColor(colorNumber), Color.BLACK, 0.15f);
	}

	public static int getChapterPanelColor(int chapter) {
		// Math.abs lets negative chapters share the table; chapter 5 gives 5 % 4 = 1.
		return CHAPTER_PANEL_COLORS[Math.abs(chapter) % CHAPTER_PANEL_COLORS.length];
	}

	public static int getChapterBoardColor(int chapter) {
		return CHAPTER_BOARD_COLORS[Math.abs(chapter) % CHAPTER_BOARD_COLORS.length];
	}

	/** a new Paint as the graphic-quality setting wants it: smooth and rounded when high, plain when low */
	public static Paint generatePaint() {
		Paint paint = new Paint();
		// The setting is read when the paint is made, so paints built before a setting change keep
		// the old look until they are rebuilt.
		paint.setAntiAlias(Property.isGraphicQualityHigh());
		if (Property.isGraphicQualityHigh()) {
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}
		return paint;
	}

	/** color moved toward target by rate (0..1) */
	private static int blend(int color, int target, float rate) {
		// Each channel is interpolated linearly and truncated by the int cast; rate 0 keeps the
		// colour's channels, rate 1 gives the target's, and the source alpha is always kept.
		return Color.argb(Color.alpha(color),
				(int) (Color.red(color) + (Color.red(target) - Color.red(color)) * rate),
				(int) (Color.green(color) + (Color.green(target) - Color.green(color)) * rate),
				(int) (Color.blue(color) + (Color.blue(target) - Color.blue(color)) * rate));
	}

	/**
	 * Fills the panel's rectangle (rounded); background, borderPaint, caption and captionPaint may be
	 * null (the chapter screen passes null). The caption stands at the panel's top left.
	 */
	public static void drawPanel(Canvas canvas, Paint paint, int index, Bitmap background, Paint borderPaint,
			Panel panel, String caption, Paint captionPaint) {
		RectF rect = new RectF(panel.getStartX(), panel.getStartY(), panel.getStartX() + panel.getWidth(),
				panel.getStartY() + panel.getHeight());
		// The corner radius is 6% of the shorter side, so a 400 by 300 panel gets 18 px corners;
		// the same value insets the caption.
		float corner = Math.min(rect.width(), rect.height()) * 0.06f;

		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect, corner, corner, paint);
		// The bitmap is drawn over the fill and scaled to the full rectangle, without clipping to
		// the rounded corners.
		if (background != null)
			canvas.drawBitmap(background, null, rect, null);
		if (borderPaint != null) {
			borderPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rect, corner, corner, borderPaint);
		}
		// ascent() is negative, so subtracting it moves the baseline down by the text's ascent,
		// and the top of the text sits at rect.top + corner.
		if (caption != null && captionPaint != null)
			canvas.drawText(caption, rect.left + corner, rect.top + corner - captionPaint.ascent(), captionPaint);
	}

	/** a cell-sized square per point of the board; gridPaint may be null, when given each point's centre is marked */
	public static void drawBoard(Canvas canvas, Paint paint, Panel panel, Vector<Dot> points, Paint gridPaint) {
		// Each square spans 88% of a cell, which leaves a gap of 12% of a cell between
		// neighbouring squares.
		float half = panel.getCellSize() * 0.44f;
		// A grid mark is 8% of the cell but never under 1 px, so small cells still show their
		// marks.
		float dot = Math.max(1.0f, panel.getCellSize() * 0.08f);

		paint.setStyle(Paint.Style.FILL);
		for (Dot point : points) {
			int x = panel.getX(point.getX());
			int y = panel.getY(point.getY());
			canvas.drawRect(x - half, y - half, x + half, y + half, paint);
			if (gridPaint != null)
				canvas.drawCircle(x, y, dot, gridPaint);
		}
	}

	/** (x, y) grid point; selectedPaint may be null; decorated: inner highlight (high quality only); selected: ring */
	public static void drawPad(Canvas canvas, Panel panel, Paint paint, Paint selectedPaint, int colorNumber,
			int x, int y, int radius, boolean decorated, boolean selected) {
		int cx = panel.getX(x);
		int cy = panel.getY(y);

		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, radius, paint);
		// The highlight sits up and to the left of centre at 35% of the radius, in a colour
		// half-way between the pad colour and white.
		if (decorated && Property.isGraphicQualityHigh()) {
			decorationPaint.setColor(blend(getPadColor(colorNumber), Color.WHITE, 0.5f));
			canvas.drawCircle(cx - radius * 0.3f, cy - radius * 0.3f, radius * 0.35f, decorationPaint);
		}
		if (selected && selectedPaint != null) {
			selectedPaint.setStyle(Paint.Style.STROKE);
			// The ring is stroked at 1.4 times the radius so it stays outside the filled pad.
			canvas.drawCircle(cx, cy, radius * 1.4f, selectedPaint);
		}
	}

	/**
	 * The route as lines between its dots, at the paint's stroke width. glowPaint may be null; when given,
	 * a wider line (at least twice the route's width) is drawn under the route first. drawing: the route
	 * is still under the finger and is drawn fainter.
	 */
	public static void drawRouteWithDecoration(Canvas canvas, Panel panel, Paint paint, Paint glowPaint,
			boolean drawing, Vector<Dot> route, int colorNumber) {
		// Built once and drawn by both the glow and the route so both follow the same dots; an
		// empty route gives an empty path, and a single dot gives only a moveTo.
		Path path = new Path();
		for (int i = 0; i < route.size(); i++) {
			Dot dot = route.get(i);
			if (i == 0)
				path.moveTo(panel.getX(dot.getX()), panel.getY(dot.getY()));
			else
				path.lineTo(panel.getX(dot.getX()), panel.getY(dot.getY()));
		}

		if (glowPaint != null) {
			float glowWidth = glowPaint.getStrokeWidth();
			glowPaint.setStyle(Paint.Style.STROKE);
			// The stroke width is raised for this one draw and restored below, so the caller's
			// glowPaint keeps its own width.
			glowPaint.setStrokeWidth(Math.max(glowWidth, paint.getStrokeWidth() * 2));
			canvas.drawPath(path, glowPaint);
			glowPaint.setStrokeWidth(glowWidth);
		}

		// Alpha is saved and restored around the draw so a faint route in progress does not leave
		// the shared route paint faint for stored routes; alpha 255 becomes 255 * 3 / 5 = 153
		// while drawing.
		int alpha = paint.getAlpha();
		if (drawing)
			paint.setAlpha(alpha * 3 / 5);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
		paint.setAlpha(alpha);
	}
}
