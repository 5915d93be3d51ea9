/*
 * Robolectric tests of the settings screen. Each control writes into Property the moment it
 * changes: sound, BGM volume, route width, two stage flags and graphic quality. The first test
 * proves each change works at once, through a Panel's route width, Property's getters and
 * Painter's paint. It then sets memory back to the defaults, reloads, and checks a new screen with
 * shows(). The second test covers the left arrow, the information button and Back, which ask first
 * through yes().
 */
package prirevia.android.product.routeraqualite2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import prirevia.android.product.routeraqualite2.pcb.Panel;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

	@Before
	public void setUp() {
		Game.fresh();
	}

	/** Each change is in effect at once and comes back after a restart, shown by a new screen. */
	@Test
	public void settingsTakeEffectAndSurviveRestart() {
		SettingActivity a = Game.open(SettingActivity.class, "chapter", 2);
		// The defaults: sound on, volume 50, route width 100%, both flags off, high quality.
		shows(a, true, 50, 100, false, true);

		// A Panel on stage 1-1's board, to watch the route width follow the seek bar live, without
		// rebuilding anything.
		Panel panel = new Panel(0, 0, 400, 400, Property.getPcb(1, 1));
		int normal = panel.getRouteWidth();
		check(a, R.id.checkSoundOn).performClick();
		seek(a, R.id.seekbarBGMVolume).setProgress(30);
		// The route-width bar holds the rate less 50. Progress 100 means 150% (wider), progress 0
		// means 50% (narrower), and 50% is the value the screen shows afterwards.
		seek(a, R.id.seekbarRouteWidth).setProgress(100);
		assertTrue(panel.getRouteWidth() > normal);
		seek(a, R.id.seekbarRouteWidth).setProgress(0);
		assertTrue(panel.getRouteWidth() < normal);
		check(a, R.id.checkMaintainStageRoute).performClick();
		check(a, R.id.checkAutoMoveToChapterWhenNextStageIsCleard).performClick();
		check(a, R.id.optionGraphicQualityLow).performClick();
		assertFalse(Property.isSoundOn());
		// Bar progress 30 becomes a volume of 0.3, that is, progress divided by 100.
		assertEquals(0.3f, Property.getExecutableBGMVolume(), 1e-6);
		// Low quality turns anti-aliasing off in every paint Painter generates from now on.
		assertFalse(Painter.generatePaint().isAntiAlias());
		shows(a, false, 30, 50, true, false);

		// a restart: memory back to the defaults, then everything read from what was saved
		Property.setSoundOn(true);
		Property.setBGMVolume(50);
		Property.setRouteWidthRate(100);
		Property.setMaintainStageRoute(false);
		Property.setAutoMoveToChapterWhenNextStageIsCleard(false);
		Property.setGraphicQualityHigh(true);
		Property.loadAll(RuntimeEnvironment.getApplication());
		shows(Game.open(SettingActivity.class, "chapter", 2), false, 30, 50, true, false);
	}

	/** Left arrow back to the chapter it came from; information and Back ask first. */
	@Test
	public void buttonsAndBack() {
		SettingActivity a = Game.open(SettingActivity.class, "chapter", 2);
		// It returns to the chapter the screen was opened with, read from the "chapter" extra.
		a.findViewById(R.id.imagebuttonsettingleftarrow).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("chapter", 0));

		a.findViewById(R.id.imagebuttoninformation).performClick();
		yes(a, R.string.GO_TO_INTRODUCTION_PAGE_OF_ROUTER_AQUA);
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

		// Back does not leave at once; only Yes on the exit question finishes the screen.
		a.onBackPressed();
		yes(a, R.string.REQUEST_EXIT);
		assertTrue(a.isFinishing());
	}

	/**
	 * rate is a percentage; the bar itself holds rate - 50. flags stands for both stage
	 * checkboxes, and high and low are exclusive options.
	 */
	private static void shows(Activity a, boolean sound, int volume, int rate, boolean flags, boolean high) {
		assertEquals(sound, check(a, R.id.checkSoundOn).isChecked());
		assertEquals(volume, seek(a, R.id.seekbarBGMVolume).getProgress());
		assertTrue(text(a, R.id.textBGMVolume).endsWith("" + volume));
		assertEquals(rate - 50, seek(a, R.id.seekbarRouteWidth).getProgress());
		assertTrue(text(a, R.id.textRouteWidthRate).endsWith(rate + "%"));
		assertEquals(flags, check(a, R.id.checkMaintainStageRoute).isChecked());
		assertEquals(flags, check(a, R.id.checkAutoMoveToChapterWhenNextStageIsCleard).isChecked());
		assertEquals(high, check(a, R.id.optionGraphicQualityHigh).isChecked());
		assertEquals(!high, check(a, R.id.optionGraphicQualityLow).isChecked());
	}

	private static CompoundButton check(Activity a, int id) {
		return (CompoundButton) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SeekBar seek(Activity a, int id) {
		return (SeekBar) a.findViewById(id);
	}

	/**
	 * Checks that the latest alert shows that message, presses Yes and runs what the press queued.
	 */
	private static void yes(Activity a, int message) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle(1);
	}
}
