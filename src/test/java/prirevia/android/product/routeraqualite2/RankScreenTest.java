/*
 * Robolectric tests of the rank screen, which only loads pages into its WebView. The start URL
 * carries the player's scores, star points and an id that is made once and saved. With nothing to
 * report, the screen loads the top list instead. route() lays routes, touch() sends a press to a
 * view, zeros() builds the expected zero-score runs, and url() reads what the WebView last loaded.
 */
package prirevia.android.product.routeraqualite2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import prirevia.android.product.routeraqualite2.util.Dot;

@RunWith(RobolectricTestRunner.class)
public class RankScreenTest {
	/**
	 * Every URL the screen loads begins with this, so the tests match by prefix.
	 */
	private static final String PAGE = "http://www.rankserver.example/router_aqua_c8/page/";

	@Before
	public void setUp() {
		Game.fresh();
	}

	/** The start page registers the player's state under an id kept for good; the buttons lead on. */
	@Test
	public void startPageRegistersScoresAndButtonsLeadOn() {
		// These are chapter 1's optimal routes for stages 1 and 2, 30 points each, so the expected
		// score is 60 and c1 starts s130s230.
		route(1, 1, "1:0,0 1,0 2,0 3,0", "2:0,2 1,2 2,2 3,2");
		route(1, 2, "1:0,1 0,2 1,2 2,2 3,2 3,1", "2:1,1 2,1", "3:0,0 1,0 2,0 3,0");
		Context context = RuntimeEnvironment.getApplication();
		Property.addPurchasedStarPoint(context, 4);
		RankActivity a = Game.open(RankActivity.class, "chapter", 2);
		String id = Property.getApplicationUniqueID(), url = url(a);
		assertNotNull(id);
		// c1 is s1 + 30 and s2 + 30, then s30 to s160 for stages 3 through 16. Star points are 4
		// both as point and ppoint, because all of them were purchased.
		String expected = PAGE + "start.php?appID=" + id + "&score=60&point=4&ppoint=4&c1=s130s230" + zeros(3);
		for (int c = 2; c <= Property.getLastChapterNumber(); c++)
			expected += "&c" + c + "=" + zeros(1);
		// Only a prefix is checked, since the country value at the end depends on the environment.
		assertTrue(url, url.startsWith(expected + "&security=250&type=3&country="));
		// A second screen builds the same URL, so the id is reused, not made again.
		assertEquals(url, url(Game.open(RankActivity.class, "chapter", 2))); // the same id again

		// Wiping the id from memory and reloading brings the same one back, so it was saved when
		// made.
		Property.setApplicationUniqueID(null);
		Property.loadAll(context);
		assertEquals(id, Property.getApplicationUniqueID());

		// The right button switches between the top list and the start page; the second click
		// reloads the very same start URL.
		a.findViewById(R.id.imagebuttonrankright).performClick();
		assertTrue(url(a).startsWith(PAGE + "list_rank_top.php"));
		a.findViewById(R.id.imagebuttonrankright).performClick();
		assertEquals(url, url(a));

		a.findViewById(R.id.imagebuttonrankleft).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("chapter", 0));

		// the shortcut's edges act as the two buttons, its middle asks to open the original game's page
		View shortcut = a.findViewById(R.id.imagebuttonrouteroriginalshortcut);
		// The width comes from the laid-out view. The presses land 10 px from either edge and in
		// the middle.
		int w = shortcut.getWidth();
		touch(shortcut, 10);
		assertEquals(ChapterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		touch(shortcut, w - 10);
		assertTrue(url(a).startsWith(PAGE + "list_rank_top.php"));
		touch(shortcut, w / 2);
		// A middle press asks first; only Yes starts the view intent.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.GO_TO_INTRODUCTION_PAGE_OF_ROUTER_ORIGINAL),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle(1);
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
	}

	/** With nothing to register the top ranking loads, and no id is made. */
	@Test
	public void freshGameShowsTopRanking() {
		// No routes and no purchases means nothing to register, so no id is created.
		RankActivity a = Game.open(RankActivity.class, "chapter", 1);
		assertTrue(url(a), url(a).startsWith(PAGE + "list_rank_top.php?type=3"));
		assertNull(Property.getApplicationUniqueID());
	}

	/**
	 * Each argument is "n:x,y x,y ...": the first character is the route number and each dot is
	 * two single digits. For example, "2:0,2 1,2" gives route 2 through (0,2) and (1,2).
	 * Coordinates and route numbers above 9 cannot be written this way.
	 */
	private static void route(int chapter, int stage, String... routes) {
		for (String route : routes) {
			Vector<Dot> dots = new Vector<Dot>();
			for (String dot : route.substring(2).split(" "))
				dots.add(new Dot(dot.charAt(0) - '0', dot.charAt(2) - '0'));
			Property.getPcb(chapter, stage).setRoute(route.charAt(0) - '0', dots);
		}
	}

	/**
	 * Sends only ACTION_DOWN at height 10, with no matching up event; the assertions show the
	 * shortcut acts on the press alone.
	 */
	private static void touch(View v, int x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
	}

	/**
	 * Appends "s" + j + "0" for each stage from "from" to 16, so zeros(15) gives "s150s160" (stage
	 * 15 and stage 16, each with score 0).
	 */
	private static String zeros(int from) {
		String s = "";
		for (int j = from; j <= 16; j++)
			s += "s" + j + "0";
		return s;
	}

	private static String url(Activity a) {
		// The last URL loaded by the shadow WebView, so each check sees only the latest
		// navigation.
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
