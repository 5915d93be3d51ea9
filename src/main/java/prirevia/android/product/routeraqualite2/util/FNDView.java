/*
 * Draws an integer as seven-segment digits made of filled rectangles, and sizes itself to the
 * number of characters, never narrower than three digits. Both scale factors are static and are
 * read on each measure and draw, so changing them affects every instance from its next layout.
 */
package prirevia.android.product.routeraqualite2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A seven-segment number display (FND) used in layouts. A digit is DIGIT_WIDTH x DIGIT_HEIGHT pixels
 * times sizeScaleFactor, drawn from an offset of OFFSET pixels times locationScaleFactor.
 */
public class FNDView extends View {
	public static float locationScaleFactor = 1.0f;
	public static float sizeScaleFactor = 1.0f;

	private static final float DIGIT_WIDTH = 12.0f;
	private static final float DIGIT_HEIGHT = 22.0f;
	private static final float DIGIT_GAP = 4.0f;
	private static final float OFFSET = 2.0f;
	private static final int MIN_DIGITS = 3;
	/** segments a (top), b, c, d, e, f, g (middle) in a DIGIT_WIDTH x DIGIT_HEIGHT digit */
	private static final float[][] SEGMENTS = { { 2, 0, 10, 2 }, { 10, 2, 12, 10 }, { 10, 12, 12, 20 },
			{ 2, 20, 10, 22 }, { 0, 12, 2, 20 }, { 0, 2, 2, 10 }, { 2, 10, 10, 12 } };
	/** lit segments of 0..9, bit 0 = a */
	private static final int[] DIGIT_SEGMENTS = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };
	private static final int MINUS_SEGMENTS = 0x40;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int number;

	public FNDView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffffea00);
	}

	public void showNumber(int number) {
		// Compares string lengths with any minus sign included, so going from 99 to 100 or from 5
		// to -5 asks for a new layout; every call redraws.
		boolean resized = String.valueOf(number).length() != String.valueOf(this.number).length();
		this.number = number;
		if (resized)
			requestLayout();
		invalidate();
	}

	/** the number shown */
	public int getNumber() {
		return number;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int digits = Math.max(MIN_DIGITS, String.valueOf(number).length());
		float offset = OFFSET * locationScaleFactor;
		// At scale 1 with three digits: 2 * 2 + (3 * 16 - 4) = 48 pixels wide and 2 * 2 + 22 = 26
		// high; resolveSize then bounds these by the parent's measure spec.
		int width = (int) Math.ceil(offset * 2 + (digits * (DIGIT_WIDTH + DIGIT_GAP) - DIGIT_GAP) * sizeScaleFactor);
		int height = (int) Math.ceil(offset * 2 + DIGIT_HEIGHT * sizeScaleFactor);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = String.valueOf(number);
		float offset = OFFSET * locationScaleFactor;
		float s = sizeScaleFactor;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each character is a minus sign or a decimal digit, since the text comes from
			// String.valueOf of an int; bit k of the mask selects SEGMENTS[k].
			int lit = (c == '-') ? MINUS_SEGMENTS : DIGIT_SEGMENTS[c - '0'];
			// Digits are laid left to right from the offset, DIGIT_WIDTH + DIGIT_GAP apart, so a
			// number shorter than MIN_DIGITS leaves the reserved space empty on the right.
			float left = offset + i * (DIGIT_WIDTH + DIGIT_GAP) * s;
			for (int k = 0; k < SEGMENTS.length; k++) {
				if ((lit & (1 << k)) != 0) {
					float[] r = SEGMENTS[k];
					canvas.drawRect(left + r[0] * s, offset + r[1] * s, left + r[2] * s, offset + r[3] * s, paint);
				}
			}
		}
	}
}
