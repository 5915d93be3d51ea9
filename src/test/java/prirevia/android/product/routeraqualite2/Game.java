/*
 * Shared test helpers that reset Property, open activities through Robolectric with integer
 * extras, draw their windows, advance the main looper, and replay touch drags on a play canvas in
 * grid coordinates.
 */
package prirevia.android.product.routeraqualite2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import prirevia.android.product.routeraqualite2.pcb.Panel;

/** Test helpers: a fresh game, screens opened as the game opens them, and finger drags. */
final class Game {
	private Game() {
	}

	/** What a new install holds: nothing saved, no activity open, the stages and resources loaded. */
	static void fresh() {
		Property.getActivities().clear();
		Property.loadAll(RuntimeEnvironment.getApplication());
	}

	/** Opens a screen with the intent extras given as name, value pairs. */
	static <T extends Activity> T open(Class<T> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// The extras must alternate String names and Integer values; any other value type fails
		// the cast, and an odd count runs off the end of the array.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
		// setup() takes the activity through create, start and resume before Property is built on
		// it and the window is drawn.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		new Property(activity);
		draw(activity);
		return activity;
	}

	/** Android's part: draws the window once (Robolectric never draws by itself). */
	static void draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero size, and the decor view can still be 0 x 0 before
		// layout, hence the floor of 1.
		decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888)));
	}

	static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** A finger pressed on the first grid point, moved through the others and lifted on the last. */
	static void drag(PlayCanvas canvas, int... xy) {
		Panel panel = canvas.getPanel();
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// Example: drag(c, 0, 0, 1, 0) sends DOWN at grid (0,0), MOVE at (1,0) and then UP at
			// (1,0); at least one x, y pair is required.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, action, panel.getX(xy[i]), panel.getY(xy[i + 1]), 0));
		}
		int last = xy.length - 2;
		canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, panel.getX(xy[last]),
				panel.getY(xy[last + 1]), 0));
	}
}
