/*
 * Robolectric tests of the chapter screen, each starting from a fresh game state. Stage routes are
 * laid straight into Property and saved before the chapter is opened. Stage panels are found by
 * repeating the canvas's layout arithmetic, so taps and pixel checks hit known spots. Intents the
 * screen starts are read from the activity's shadow to check where each button leads.
 */
package prirevia.android.product.routeraqualite2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prirevia.android.product.routeraqualite2.pcb.Panel;
import prirevia.android.product.routeraqualite2.util.Dot;
import prirevia.android.product.routeraqualite2.util.FNDView;

/** Chapter screen: the stage grid, taps on stages, the arrows and buttons, and the exit question. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterScreenTest {

	@Before
	public void setUp() {
		Game.fresh();
		// panel() assumes unit margin scaling; this keeps its arithmetic equal to the canvas
		// layout.
		ChapterCanvas.marginScaleFactor = 1.0f;
	}

	/** Lays "pad:x,y x,y;..." on chapter 1's stage and saves it. */
	private static void route(int stage, String routes) {
		// Example: "1:0,0 1,0;2:0,2" gives pad 1 the dots (0,0) and (1,0), and gives pad 2 the
		// single dot (0,2).
		for (String r : routes.split(";")) {
			Vector<Dot> dots = new Vector<Dot>();
			for (String d : r.split(":")[1].split(" "))
				dots.add(new Dot(Integer.parseInt(d.split(",")[0]), Integer.parseInt(d.split(",")[1])));
			Property.getPcb(1, stage).setRoute(Integer.parseInt(r.split(":")[0]), dots);
		}
		Property.saveStageRoutes(RuntimeEnvironment.getApplication(), 1, stage);
	}

	/** Panel of 0-based stage index i as ChapterCanvas.setup lays out 6 stages. */
	private static Panel panel(View canvas, int i) {
		// There is a 5-pixel left margin, 10 pixels between the three columns, a 10-pixel top
		// margin and 48 pixels between rows, and each panel is 1.1 times as tall as it is wide.
		// Example: a 480-pixel-wide canvas gives w = 150 and h = 165, and index 4 (column 1, row
		// 1) starts at (165, 223).
		int w = (canvas.getWidth() - 2 * 10 - 2 * 5) / 3, h = (int) (w * 1.1f);
		return new Panel(5 + i % 3 * (w + 10), 10 + i / 3 * (h + 48), w, h, Property.getPcb(1, i + 1));
	}

	private static boolean tap(View canvas, int i) {
		Panel p = panel(canvas, i);
		// Presses at the panel's centre; the return value is whether the canvas consumed the
		// event.
		return canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				p.getStartX() + p.getWidth() / 2, p.getStartY() + p.getHeight() / 2, 0));
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// One second of looper time lets posted work, such as starting the next screen, run before
		// the intent is read; null means nothing was started.
		Game.idle(1);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void gridShowsChapterScoreDrawsRoutesAndPermitsChapter() {
		route(1, "1:0,0 1,0 2,0 3,0;2:0,2 1,2 2,2 3,2");
		route(2, "1:0,1 0,2 1,2 2,2 3,2 3,1;2:1,1 2,1;3:0,0 1,0 2,0 3,0");
		route(3, "2:0,1 0,2 0,3"); // not all routed: scores nothing
		ChapterActivity a = Game.open(ChapterActivity.class, "chapter", 1);
		// The 60 comes from stages 1 and 2 alone, since stage 3 leaves a pair unrouted.
		assertEquals(60, ((FNDView) a.findViewById(R.id.fndtotalscore)).getNumber());
		TextView label = a.findViewById(R.id.textstageactivityscore);
		assertEquals("CHAPTER 1 SCORE", label.getText().toString());
		Game.idle(1); // the header label is shown whole, not cut to "CHAP..."
		// Compares the text's drawn width with the room left inside the padding.
		assertTrue(label.getPaint().measureText("CHAPTER 1 SCORE") <= label.getWidth() - label.getTotalPaddingLeft()
				- label.getTotalPaddingRight());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imagebuttonleftarrow).getVisibility());
		Property.loadAll(a);
		assertTrue(Property.isEnterancePermittedChapter(a, 1));

		View canvas = a.getCanvas();
		Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(b));
		Panel p = panel(canvas, 0);
		// Two pixels below the top of stage 1's panel lies panel background, while grid point
		// (1,0) lies on pad 1's route laid above, so it shows the route colour.
		assertEquals(Painter.getChapterPanelColor(1), b.getPixel(p.getStartX() + p.getWidth() / 2, p.getStartY() + 2));
		assertEquals(Painter.getRouteColor(1), b.getPixel(p.getX(1), p.getY(0)));
	}

	@Test
	public void tapOpensStageAndLockedStageStaysShut() {
		ChapterActivity a = Game.open(ChapterActivity.class, "chapter", 1);
		View canvas = ((ViewGroup) a.findViewById(R.id.stage_main_layout)).getChildAt(0);
		// On a fresh game stage 2 (index 1) is locked: the tap is consumed, but it only shows a
		// message and starts nothing.
		assertTrue(tap(canvas, 1));
		assertEquals(a.getString(R.string.CHOOSED_STAGE_IS_LOCKED),
				((TextView) a.findViewById(R.id.textDescription)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Stage 1 is open, so the tap starts PlayActivity with the chapter and stage as extras;
		// building that activity from the intent shows the matching title.
		assertTrue(tap(canvas, 0));
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("chapter", 0));
		assertEquals(1, play.getIntExtra("assignedstage", 0));
		PlayActivity p = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
		assertEquals("CHAPTER 1 - STAGE 1", ((TextView) p.findViewById(R.id.textstage)).getText().toString());
	}

	@Test
	public void headerButtonsAndArrowsBetweenChapters() {
		ChapterActivity a = Game.open(ChapterActivity.class, "chapter", 1);
		assertEquals(RankActivity.class.getName(), click(a, R.id.imagebuttontopscore).getComponent().getClassName());
		Intent set = click(a, R.id.imagebuttonsetting);
		assertEquals(SettingActivity.class.getName(), set.getComponent().getClassName());
		assertEquals(1, set.getIntExtra("chapter", 0));
		Intent next = click(a, R.id.imagebuttonrightarrow);
		assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("chapter", 0));
		assertEquals(-1, next.getIntExtra("relativePreviousChapter", 0));

		a = Game.open(ChapterActivity.class, "chapter", 2);
		assertEquals(1, click(a, R.id.imagebuttonleftarrow).getIntExtra("chapter", 0));
		// From chapter 2 without the full version license, the right arrow starts nothing and
		// shows the purchase question instead.
		assertNull(click(a, R.id.imagebuttonrightarrow));
		assertEquals(a.getString(R.string.DESCRIPTION_PURCHASE_FULL_VERSION),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void rightArrowNeedsScoreThenLastChapterLeadsToRankOnceApplauded() {
		// The license lifts the version limit, so the refusal at chapter 3 comes from the score
		// requirement named in the toast.
		Property.setFullVersionLicense(true);
		ChapterActivity a = Game.open(ChapterActivity.class, "chapter", 3);
		assertNull(click(a, R.id.imagebuttonrightarrow));
		assertEquals(a.getString(R.string.CURRENT_CHAPTER_SHOULD_BE_MORE_THAN_130), ShadowToast.getTextOfLatestToast());

		int last = Property.getLastChapterNumber();
		a = Game.open(ChapterActivity.class, "chapter", last);
		// The last chapter's right arrow stays hidden until that chapter has been applauded once;
		// after that it opens the ranking.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imagebuttonrightarrow).getVisibility());
		Property.setOnceApplaudChapter(a, last);
		a = Game.open(ChapterActivity.class, "chapter", last);
		assertEquals(View.VISIBLE, a.findViewById(R.id.imagebuttonrightarrow).getVisibility());
		assertEquals(RankActivity.class.getName(), click(a, R.id.imagebuttonrightarrow).getComponent().getClassName());
	}

	@Test
	public void backAsksThenYesFinishesEveryScreen() {
		ChapterActivity first = Game.open(ChapterActivity.class, "chapter", 1);
		ChapterActivity second = Game.open(ChapterActivity.class, "chapter", 2);
		second.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(second.getString(R.string.REQUEST_EXIT), shadowOf(dialog).getMessage().toString());
		// Yes on the exit question finishes both open chapter screens, not only the one that
		// asked, and empties Property's activity list.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle(1);
		assertTrue(first.isFinishing() && second.isFinishing());
		assertTrue(Property.getActivities().isEmpty());
	}
}
