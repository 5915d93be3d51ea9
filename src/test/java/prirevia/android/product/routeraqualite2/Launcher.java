/*
 * Runs as a single test: each pass of its loop builds an activity from the last started intent,
 * and the loop ends on the first screen that starts no other screen within its wait.
 */
package prirevia.android.product.routeraqualite2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Android's stand-in here is Robolectric. Resolves the manifest's launcher intent, starts
 * that activity and does the host's part Robolectric leaves out: draws the front window, runs the
 * main looper and follows each activity started until the screen in front stays. Prints that
 * screen and writes its picture to target/screen.png. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		while (true) {
			Intent next = null;
			// the loading screen works on a thread of its own: give it time to start the next screen
			for (int i = 0; i < 50 && next == null; i++) {
				draw(front);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
				next = shadowOf(front).getNextStartedActivity();
			}
			if (next == null)
				break;
			front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		Intent shown = front.getIntent();
		System.out.println("Screen: " + front.getClass().getSimpleName() + " chapter="
				+ shown.getIntExtra("chapter", 0) + " stage="
				+ shown.getIntExtra("assignedstage", shown.getIntExtra("stage", 0)));
		Bitmap bitmap = draw(front);
		// try-with-resources closes the stream even when compress throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	private static Bitmap draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Both sizes are floored at 1 because Bitmap.createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}
}
