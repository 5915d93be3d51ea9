/*
 * Robolectric tests of the loading screen and the saved stage data it decides from. lay() parses
 * one BEST entry, sets its routes on that stage's Pcb and saves them, as the play screen would.
 * start() then polls until LoadingActivity opens a screen. Other tests check the chapter count,
 * that every optimal route is legal, scoring, star stars against a base length, saving and
 * reloading, and that the licence is kept only when saved.
 */
package prirevia.android.product.routeraqualite2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirevia.android.product.routeraqualite2.pcb.Pad;
import prirevia.android.product.routeraqualite2.pcb.Pcb;
import prirevia.android.product.routeraqualite2.util.Dot;

/** The loading screen opens the right screen, and the saved stage data it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Optimal routes (chapter, stage, best score, routes as saved): chapter 1's first two, all of chapter 3. */
	private static final String[] BEST = { "1 1 30 1:0,0 1,0 2,0 3,0;2:0,2 1,2 2,2 3,2",
			"1 2 30 1:0,1 0,2 1,2 2,2 3,2 3,1;2:1,1 2,1;3:0,0 1,0 2,0 3,0",
			"3 1 25 1:3,3 4,3 5,3;2:0,2 0,3 1,3;3:2,0 3,0 3,1 3,2 2,2 2,3 2,4 3,4 4,4;4:2,1 1,1 1,2",
			"3 2 25 1:3,2 3,3 4,3 5,3 5,4 5,5 4,5 3,5 2,5;2:2,0 1,0 0,0 0,1 0,2;3:3,0 3,1 2,1;4:2,3 2,4 3,4 4,4",
			"3 3 25 1:3,1 2,1 2,2 1,2;2:4,0 5,0 5,1;3:3,4 2,4 2,3 1,3 0,3 0,4 0,5 1,5;4:3,3 4,3 5,3 5,4 5,5 4,5 3,5 2,5",
			"3 4 25 1:3,1 3,2 3,3;2:5,1 5,0 4,0 3,0 2,0 1,0 0,0 0,1 0,2 0,3 1,3 2,3;3:2,1 2,2 1,2;4:4,3 5,3 5,4 5,5 4,5 3,5 2,5",
			"3 5 25 1:5,1 4,1 3,1 2,1 1,1 0,1 0,2 0,3;2:1,3 1,4 1,5 2,5 3,5 4,5 5,5 5,4 5,3 4,3 3,3;3:1,0 2,0 3,0 4,0;4:2,3 2,4 3,4 4,4",
			"3 6 25 1:0,4 0,5 1,5 2,5;2:3,0 4,0 5,0 5,1 5,2 5,3 4,3 3,3 3,4;3:1,2 1,3 2,3 2,4;4:4,2 3,2 2,2 2,1 2,0 1,0 0,0 0,1 0,2 0,3" };

	/**
	 * All saves and loads here go through the application context.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Game.fresh();
	}

	/** Lays BEST[i]'s routes on its Pcb and saves them as the play screen does; returns {chapter, stage, best}. */
	private int[] lay(int i) {
		// A limit of 4 keeps the route field whole, spaces included. For example, "1 1 30 1:0,0
		// ...;2:..." splits into "1", "1", "30" and the routes.
		String[] p = BEST[i].split(" ", 4);
		int chapter = Integer.parseInt(p[0]), stage = Integer.parseInt(p[1]);
		for (String route : p[3].split(";"))
			Property.getPcb(chapter, stage).setRoute(route.charAt(0) - '0', dots(route.substring(2)));
		// Saving here is what lets loadAll, and the loading screen, see these routes.
		Property.saveStageRoutes(app, chapter, stage);
		return new int[] { chapter, stage, Integer.parseInt(p[2]) };
	}

	private static Vector<Dot> dots(String xys) {
		Vector<Dot> dots = new Vector<Dot>();
		for (String dot : xys.split(" "))
			dots.add(new Dot(dot.charAt(0) - '0', dot.charAt(2) - '0'));
		return dots;
	}

	/** Starts the game at its loading screen and returns the intent it opens the next screen with. */
	private static Intent start() throws InterruptedException {
		// Game.draw is called once after setup; from then on only the loop below advances it.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Game.draw(loading);
		Intent next = null;
		// Checks up to 100 times, 100 ms apart, for about 10 s in all. Each pass first runs queued
		// main-thread work, since the next screen is opened from there.
		for (int i = 0; i < 100 && next == null; i++) {
			Game.idle(1);
			Thread.sleep(100);
			next = shadowOf(loading).getNextStartedActivity();
		}
		assertNotNull("the loading screen opened no screen within 10 s", next);
		return next;
	}

	private static void assertOpens(Class<?> screen, int chapter, int stage, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(chapter, intent.getIntExtra("chapter", -1));
		// Only a stage screen needs a stage extra.
		if (screen == PlayActivity.class) // ChapterActivity reads the chapter only
			assertEquals(stage, intent.getIntExtra("stage", -1));
	}

	/** The header of the play screen opened with that intent. */
	private static String header(Intent intent) {
		// A real play screen built from the intent, to prove it reads the extras the loading
		// screen set.
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		return ((TextView) play.findViewById(R.id.textstage)).getText().toString();
	}

	@Test
	public void firstStartOpensStageOneOfChapterOne() throws Exception {
		Intent intent = start();
		assertOpens(PlayActivity.class, 1, 1, intent);
		assertEquals("CHAPTER 1 - STAGE 1", header(intent));
	}

	@Test
	public void savedProgressPicksTheStageOrTheChapterList() throws Exception {
		// Stages 1 and 2 of chapter 1 are finished and stage 1 was played last, so stage 3 is the
		// first unfinished one.
		lay(0);
		lay(1);
		Property.saveLatestPlayChapterAndStage(app, 1, 1);
		Intent intent = start();
		assertOpens(PlayActivity.class, 1, 3, intent); // finished stage -> first unfinished
		assertEquals("CHAPTER 1 - STAGE 3", header(intent)); // the play screen takes LoadingCanvas's "stage"
		Property.saveLatestPlayChapterAndStage(app, 1, 5);
		assertOpens(PlayActivity.class, 1, 5, start()); // unfinished stage is kept
		Property.saveLatestPlayChapterAndStage(app, 1, 0);
		assertOpens(PlayActivity.class, 1, 3, start()); // stage 0 -> first unfinished
		// Every stage of chapter 3 is routed, so the loading screen opens the chapter list, not a
		// stage.
		for (int i = 2; i < BEST.length; i++)
			lay(i);
		Property.saveLatestPlayChapterAndStage(app, 3, 6);
		assertOpens(ChapterActivity.class, 3, 0, start()); // whole chapter routed
	}

	@Test
	public void stagesAreFourChaptersWithLegalOptimalRoutes() {
		assertEquals(4, Property.getLastChapterNumber());
		// Asking past the last chapter gives null, not an exception.
		assertNull(Property.getPcbs(5));
		assertEquals(0, Property.getStageScore(1, 1)); // not routed yet
		int chapter3 = 0;
		for (int i = 0; i < BEST.length; i++) {
			int[] cs = lay(i);
			Pcb pcb = Property.getPcb(cs[0], cs[1]);
			String where = BEST[i];
			assertTrue(where, pcb.isAllRouted());
			assertEquals(where, pcb.getPads().size(), pcb.getRouteByPadNumber().size());
			// Shared across every route on the board, so a dot used twice by any two routes makes
			// add return false.
			HashSet<Dot> used = new HashSet<Dot>();
			for (Pad[] pair : pcb.getPads()) {
				Vector<Dot> r = pcb.getRouteByPadNumber().get(pair[0].getNumber());
				// Sets, so a route may run from either pad of its pair.
				HashSet<Dot> ends = new HashSet<Dot>();
				ends.add(r.firstElement());
				ends.add(r.lastElement());
				assertEquals(where, ends, new HashSet<Dot>(Arrays.asList(new Dot(pair[0].getX(), pair[0].getY()),
						new Dot(pair[1].getX(), pair[1].getY()))));
				for (int k = 0; k < r.size(); k++) {
					assertTrue(where, pcb.getBoard().contains(r.get(k)) && used.add(r.get(k)));
					// Every step moves to a neighbouring dot.
					assertTrue(where, k == 0 || r.get(k).isNeighbour(r.get(k - 1)));
					// Only the two ends of a route may sit on a pad.
					assertTrue(where, k == 0 || k == r.size() - 1 || pcb.getPadAt(r.get(k)) == null);
				}
			}
			assertEquals(where, cs[2], Property.getStageScore(cs[0], cs[1]));
			if (cs[0] == 3)
				chapter3 += cs[2];
		}
		// Six stages at 25 each give 150, at least the 130 that opens chapter 4.
		assertTrue("chapter 3 can reach the 130 that opens chapter 4", chapter3 >= 130);
		// RankActivity asks stages 1..16 of every chapter
		assertEquals(0, Property.getStageScore(1, 16));
		assertEquals(0, Property.getStageScore(5, 1));
		assertEquals(0, Property.getStageScore(0, 1));
	}

	@Test
	public void savedRoutesSurviveAReload() {
		int[][] stages = new int[BEST.length][];
		Object[] routes = new Object[BEST.length];
		for (int i = 0; i < BEST.length; i++) {
			stages[i] = lay(i);
			// Copies made before the reload, so the comparison cannot pass merely by looking at
			// the same map.
			routes[i] = new HashMap<Integer, Vector<Dot>>(Property.getPcb(stages[i][0], stages[i][1]).getRouteByPadNumber());
		}
		// 2 × 30 + 6 × 25 = 210, the same before and after loadAll.
		assertEquals(2 * 30 + 6 * 25, Property.getTotalRouteScore());
		Property.loadAll(app);
		for (int i = 0; i < BEST.length; i++) {
			assertEquals(BEST[i], routes[i], Property.getPcb(stages[i][0], stages[i][1]).getRouteByPadNumber());
			assertEquals(BEST[i], stages[i][2], Property.getStageScore(stages[i][0], stages[i][1]));
		}
		assertEquals(2 * 30 + 6 * 25, Property.getTotalRouteScore());
	}

	@Test
	public void starsAndRouteLengthFollowTheScore() {
		Pcb pcb = Property.getPcb(1, 1);
		lay(0);
		// Two routes of 4 dots make 3 + 3 steps.
		assertEquals(6, pcb.getTotalRouteLength()); // dots less one, per route
		assertEquals(6, pcb.getRouteStarScore(36)); // 30 points: 6 stars, the sixth a bonus
		// Route 1 now has 6 dots, 5 steps, so the total is 5 + 3 = 8.
		pcb.setRoute(1, dots("0,0 0,1 1,1 2,1 3,1 3,0")); // 2 longer
		assertEquals(8, pcb.getTotalRouteLength());
		assertEquals(5, pcb.getRouteStarScore(36)); // 28 points
		// With a base of 2 against a length of 8, the score bottoms out at 0.
		assertEquals(0, pcb.getRouteStarScore(2)); // far longer than the base: no stars, never negative
	}

	@Test
	public void licenceStaysFalseUntilSetAndSaved() {
		// The licence is false on a fresh start.
		assertFalse(Property.isFullVersionLicense());
		Property.setFullVersionLicense(true);
		Property.loadAll(app);
		assertFalse("an unsaved licence must not survive a reload", Property.isFullVersionLicense());
		// Only after saveFullVersionLicense does the licence come back, both from
		// loadFullVersionLicense and from loadAll.
		Property.setFullVersionLicense(true);
		Property.saveFullVersionLicense(app);
		Property.setFullVersionLicense(false);
		assertTrue(Property.loadFullVersionLicense(app));
		Property.loadAll(app);
		assertTrue(Property.isFullVersionLicense());
	}
}
