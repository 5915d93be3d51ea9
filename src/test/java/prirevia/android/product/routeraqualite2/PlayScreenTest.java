/*
 * Robolectric tests of the play screen. They lay routes by replaying finger drags in grid
 * coordinates, then check the stored routes, the score displays, what Property saved and which
 * screen starts next. Each test starts from a fresh game and reads the current Pcb straight from
 * Property, so the canvas and the test see the same route map.
 */
package prirevia.android.product.routeraqualite2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prirevia.android.product.routeraqualite2.pcb.Pad;
import prirevia.android.product.routeraqualite2.pcb.Pcb;
import prirevia.android.product.routeraqualite2.util.Dot;
import prirevia.android.product.routeraqualite2.util.FNDView;

/** The play screen: routing a stage by touch, its rules, hint, undo, stage choice and saving. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Set by open(); each test opens one play screen before it uses these fields.
	 */
	private PlayActivity a;
	private PlayCanvas c;

	@Before
	public void setUp() {
		Game.fresh();
	}

	private Pcb open(int chapter, String key, int stage) {
		a = Game.open(PlayActivity.class, "chapter", chapter, key, stage);
		c = (PlayCanvas) ((IAPActivityEntity) a).getCanvas();
		return Property.getPcb(chapter, stage);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int fnd(int id) {
		return ((FNDView) a.findViewById(id)).getNumber();
	}

	private Intent next(Class<?> screen, int chapter) {
		// Consumes the next started intent; if none was started, the null intent fails the test
		// with a NullPointerException before the assertions.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(chapter, i.getIntExtra("chapter", 0));
		return i;
	}

	@Test
	public void stageRoutedPairByPairScoresPassesAndOpensNextStage() {
		Pcb pcb = open(1, "assignedstage", 1);
		// Pad 1's route of 4 dots runs across the top row; one pair alone leaves the stage
		// unfinished, so the stage score stays 0 and the stage is not passed.
		Game.drag(c, 0, 0, 1, 0, 2, 0, 3, 0);
		assertEquals(4, pcb.getRouteByPadNumber().get(1).size());
		assertEquals(0, fnd(R.id.fndstagescore));
		assertFalse(Property.isPassedStage(ctx, 1, 1));
		// The second pair completes the stage, and the score and the pass are recorded at once.
		Game.drag(c, 0, 2, 1, 2, 2, 2, 3, 2);
		assertEquals(4, pcb.getRouteByPadNumber().get(2).size());
		assertEquals(30, fnd(R.id.fndstagescore));
		assertEquals(30, fnd(R.id.fndtotalscore));
		assertTrue(Property.isPassedStage(ctx, 1, 1));
		assertEquals("1", text(R.id.texthintcount));
		assertEquals(ctx.getString(R.string.EXCELLENT_SHORT_CONNECTION), text(R.id.textDescription));
		// Two seconds of looper time let the move to stage 2 run.
		Game.idle(2);
		assertEquals(2, next(PlayActivity.class, 1).getIntExtra("assignedstage", 0));
		Property.loadAll(ctx); // a restart
		assertTrue(Property.getPcb(1, 1).isAllRouted());
	}

	@Test
	public void routesKeepOffOtherPadsAndRoutesRetractAndUndo() {
		Pcb pcb = open(1, "assignedstage", 1);
		// pad 2 through both pads of pair 1: refused, so it never reaches its partner
		Game.drag(c, 0, 2, 0, 1, 0, 0, 1, 0, 2, 0, 3, 0, 3, 1, 3, 2);
		assertTrue(pcb.isEmptyRoute());
		// pair 1 as a U down to the bottom row walls pad 2 off; pad 2 straight across it is refused
		Game.drag(c, 0, 0, 1, 0, 1, 1, 1, 2, 1, 3, 2, 3, 2, 2, 2, 1, 2, 0, 3, 0);
		// Ten dots make a route length of 9.
		assertEquals(10, pcb.getRouteByPadNumber().get(1).size());
		Game.drag(c, 0, 2, 1, 2, 2, 2, 3, 2);
		assertNull(pcb.getRouteByPadNumber().get(2));
		// undo takes the U back; a finger lifted short of the partner drops the route
		a.findViewById(R.id.imagebuttonundo).performClick();
		assertTrue(pcb.isEmptyRoute());
		Game.drag(c, 0, 2, 1, 2, 2, 2);
		assertTrue(pcb.isEmptyRoute());
		// up to 1,1 and back onto 1,2: the route steps back and goes on straight
		Game.drag(c, 0, 2, 1, 2, 1, 1, 1, 2, 2, 2, 3, 2);
		Vector<Dot> r2 = pcb.getRouteByPadNumber().get(2);
		assertEquals(4, r2.size());
		Game.drag(c, 0, 0, 1, 0, 2, 0, 3, 0);
		assertEquals(30, fnd(R.id.fndstagescore));
		a.findViewById(R.id.imagebuttonundo).performClick();
		assertNull(pcb.getRouteByPadNumber().get(1));
		// Undo removes only the last route laid; pad 2's route stays the very same object.
		assertSame(r2, pcb.getRouteByPadNumber().get(2));
		assertEquals(0, fnd(R.id.fndstagescore));
		// undone before the screen moves on: the stage is no longer cleared, so it stays
		Game.idle(2);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void hintSpendsAStarPointOrOffersThemAndStageChoiceOpensChapter() {
		Pcb pcb = open(2, "assignedstage", 1);
		// One star point pays for exactly one hint.
		Property.addAvailableStarPoint(ctx, 1);
		a.findViewById(R.id.imagebuttonhint).performClick();
		// pair 1 (2,1)-(4,2) by a shortest free path: length 3
		assertEquals(4, pcb.getRouteByPadNumber().get(1).size());
		assertEquals(1, pcb.getRouteByPadNumber().size());
		assertEquals(0, Property.getAvailableStarPoint());
		assertEquals("0", text(R.id.texthintcount));
		a.findViewById(R.id.imagebuttonhint).performClick();
		// With no points left, the hint lays nothing and asks about buying more instead.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.TITLE_LACK_OF_STAR_POINT), shadowOf(d).getTitle().toString());
		assertEquals(ctx.getString(R.string.PURCHASE_STAR_POINT), shadowOf(d).getMessage().toString());
		assertEquals(1, pcb.getRouteByPadNumber().size());
		// These three drags finish the remaining pairs by hand.
		Game.drag(c, 0, 2, 0, 3, 1, 3, 2, 3);
		Game.drag(c, 2, 0, 1, 0, 1, 1, 1, 2, 2, 2, 3, 2);
		Game.drag(c, 1, 4, 2, 4, 3, 4);
		assertTrue(pcb.isAllRouted());
		// stage choice at once after the clear: the chapter, and no next stage on top of it
		a.findViewById(R.id.imagebuttonstagechoice).performClick();
		next(ChapterActivity.class, 2);
		Game.idle(2);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static void fill(int stage) {
		// An empty route for each pair is enough for isAllRouted, so a stage can count as routed
		// without any dots being laid.
		for (Pad[] p : Property.getPcb(1, stage).getPads())
			Property.getPcb(1, stage).setRoute(p[0].getNumber(), new Vector<Dot>());
	}

	private void clear(boolean undo) {
		// Undoing pad 2's route first means stage 1 is no longer cleared, so laying the route
		// again counts as a fresh clear.
		if (undo)
			a.findViewById(R.id.imagebuttonundo).performClick();
		// Lays pad 2's route on stage 1, which finishes the stage once pad 1 is routed; the two
		// seconds let the follow-up screen start.
		Game.drag(c, 0, 2, 1, 2, 2, 2, 3, 2);
		Game.idle(2);
	}

	@Test
	public void chapterClearApplaudsOnceAndAutoMoveSkipsRoutedNextStage() {
		// Stages 2 to 5 are marked routed up front; stage 6 stays open until later, so the chapter
		// is not yet complete.
		for (int s = 2; s <= 5; s++)
			fill(s);
		Property.setAutoMoveToChapterWhenNextStageIsCleard(true);
		open(1, "assignedstage", 1);
		Game.drag(c, 0, 0, 1, 0, 2, 0, 3, 0);
		clear(false);
		// stage 2 is routed already: the chapter, not stage 2
		next(ChapterActivity.class, 1);
		// With stage 6 routed too, every stage is done, so the next clear applauds the chapter.
		fill(6);
		clear(true);
		assertEquals(ctx.getString(R.string.CONGRATULATION_PASSED_ALL_STAGES), ShadowToast.getTextOfLatestToast());
		assertTrue(Property.isOnceApplaudChapter(ctx, 1));
		next(ChapterActivity.class, 1);
		// A further chapter-complete clear shows no new toast, because the applause happens only
		// once.
		int toasts = ShadowToast.shownToastCount();
		clear(true);
		assertEquals(toasts, ShadowToast.shownToastCount());
		next(ChapterActivity.class, 1);
	}

	@Test
	public void pauseSavesPlaceDropsUnfinishedRoutesUnlessKeptAndStageKeyOpensStage() {
		// LoadingCanvas's key "stage": stage 2, whose pair 2 stands side by side at (1,1)-(2,1)
		Pcb pcb = open(1, "stage", 2);
		Game.drag(c, 1, 1, 2, 1);
		assertEquals(2, pcb.getRouteByPadNumber().get(2).size());
		a.onPause(); // as Android pauses the screen
		assertArrayEquals(new int[] { 1, 2 }, Property.loadLatestPlayChapterAndStage(ctx));
		assertTrue(pcb.isEmptyRoute());
		// With routes kept, the unfinished route survives both the pause and a full reload.
		Property.setMaintainStageRoute(true);
		Game.drag(c, 1, 1, 2, 1);
		a.onPause();
		Property.loadAll(ctx);
		assertNotNull(Property.getPcb(1, 2).getRouteByPadNumber().get(2));
	}

	private int unlockReceivers() {
		// Counts the receivers registered on the application for ACTION_USER_PRESENT, the
		// broadcast sent when the user unlocks the device.
		return shadowOf((Application) ctx).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).size();
	}

	@Test
	public void lockedScreenWaitsForUnlockOnlyWhileResumed() {
		// Puts the keyguard into restricted input mode, so the screen starts as if it were behind
		// the lock.
		shadowOf(ctx.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class,
				new Intent(ctx, PlayActivity.class).putExtra("chapter", 1).putExtra("assignedstage", 1)).setup();
		assertEquals(1, unlockReceivers());
		// Pausing removes the unlock receiver and resuming registers it again, so the receiver is
		// held only while the screen is resumed.
		play.pause();
		assertEquals(0, unlockReceivers());
		play.resume();
		assertEquals(1, unlockReceivers());
	}
}
