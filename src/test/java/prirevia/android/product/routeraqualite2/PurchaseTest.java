/*
 * Robolectric tests of the two in-app purchases: the full version, offered by chapter 2's right
 * arrow, and star-point packs, offered by the hint button once no star points are left. Both go
 * through IabHelper, whose static setPaying switch decides whether a purchase succeeds. The two
 * helpers click through the dialogs and let queued work run. The tests then check three places:
 * Property's memory, the saved preferences (read back with loadAll or loadFullVersionLicense) and
 * the screen. A separate check sends AmazonPurchaseObserver's responses by hand.
 */
package prirevia.android.product.routeraqualite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.purchase.AmazonPurchaseObserver;

import customized.google.billingver3.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Full version and star points bought through the billing stand-in (unpaid unless setPaying). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@Before
	public void setUp() {
		// Every test assumes it starts with no licence and no star points; the unpaid test asserts
		// 0 and false straight away.
		Game.fresh();
	}

	@After
	public void tearDown() {
		// setPaying is static, so a paid test would otherwise leave every later test paid, and
		// unpaidPurchasesGrantNothing relies on the unpaid default.
		IabHelper.setPaying(false);
	}

	/** Chapter 2's right arrow without the full version: the purchase dialog, Yes, then the billing result. */
	private static ChapterActivity buyFullVersion() {
		ChapterActivity chapter = Game.open(ChapterActivity.class, "chapter", 2);
		// Without the licence this click asks to buy instead of starting chapter 3. With the
		// licence it moves on, as paidFullVersionIsGrantedAndKept shows.
		chapter.findViewById(R.id.imagebuttonrightarrow).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(chapter.getString(R.string.DESCRIPTION_PURCHASE_FULL_VERSION), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the billing outcome run, so the toast and the licence are settled when the caller
		// asserts.
		Game.idle(1);
		return chapter;
	}

	/** A hint with no star points: lack dialog, Yes, the pack list, a pack checked, OK, the billing result. */
	private static PlayActivity buyStarPoints(int radio) {
		// Chapter 1, stage 1; the idle lets the screen finish its start-up work before the hint is
		// touched.
		PlayActivity play = Game.open(PlayActivity.class, "chapter", 1, "assignedstage", 1);
		Game.idle(1);
		play.findViewById(R.id.imagebuttonhint).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(play.getString(R.string.TITLE_LACK_OF_STAR_POINT), shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle(1);
		Dialog list = ShadowDialog.getLatestDialog();
		// The level 3 pack's label also names the full-version change, which
		// paidLargestPackAlsoMakesFullVersion then proves.
		assertEquals(play.getString(R.string.PURCHASE_3_LEVEL_STAR_POINTS_WITH_CHANGE_FULL_VERSION),
				((RadioButton) list.findViewById(R.id.radiobutton_purchase_level_3)).getText().toString());
		((RadioButton) list.findViewById(radio)).setChecked(true);
		list.findViewById(R.id.button_purchase_ok).performClick();
		Game.idle(1);
		return play;
	}

	/**
	 * Available and purchased counts must both equal count, and so must the hint counter on
	 * screen. This holds only while every star point came from purchases.
	 */
	private static void assertStarPoints(Activity play, int count) {
		assertEquals(count, Property.getAvailableStarPoint());
		assertEquals(count, Property.getPurchasedStarPoint());
		assertEquals(String.valueOf(count), ((TextView) play.findViewById(R.id.texthintcount)).getText().toString());
	}

	@Test
	public void unpaidPurchasesGrantNothing() {
		ChapterActivity chapter = buyFullVersion();
		// A literal string, not a resource, so it compares the same in any locale.
		assertEquals("Purchasing Error!", ShadowToast.getTextOfLatestToast());
		// opening chapter 2 checked and saved the licence, and the failed purchase set nothing
		assertFalse(Property.isFullVersionLicense());
		assertFalse(Property.loadFullVersionLicense(chapter));
		// The failed purchase did not move on to chapter 3.
		assertNull(shadowOf(chapter).getNextStartedActivity());

		// Clears the earlier error toast, so the next check really sees a toast from the
		// star-point attempt.
		ShadowToast.reset();
		PlayActivity play = buyStarPoints(R.id.radiobutton_purchase_level_2);
		assertEquals("Purchasing Error!", ShadowToast.getTextOfLatestToast());
		assertStarPoints(play, 0);

		// the Amazon store's observer credits the pack chosen in the list only on a successful response
		AmazonPurchaseObserver amazon = new AmazonPurchaseObserver(play);
		amazon.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED));
		Game.idle(1);
		assertStarPoints(play, 0);
		amazon.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL));
		Game.idle(1);
		// 70 is the level 2 pack, the same amount IabHelper credits in
		// paidStarPointPackIsCredited.
		assertStarPoints(play, 70);
		// A level 2 pack, unlike level 3, does not grant the full version.
		assertFalse(Property.isFullVersionLicense());
	}

	@Test
	public void paidFullVersionIsGrantedAndKept() {
		IabHelper.setPaying(true);
		ChapterActivity chapter = buyFullVersion();
		assertEquals(chapter.getString(R.string.FINISH_CHANGE_FULL_VERSION), ShadowToast.getTextOfLatestToast());
		assertTrue(Property.isFullVersionLicense());
		// a restart reads it back from the preferences
		Property.setFullVersionLicense(false);
		Property.loadAll(chapter);
		assertTrue(Property.isFullVersionLicense());
		// now the right arrow leads on to chapter 3
		chapter.findViewById(R.id.imagebuttonrightarrow).performClick();
		// The chapter extra of the started screen is 3, one past the current chapter.
		assertEquals(3, shadowOf(chapter).getNextStartedActivity().getIntExtra("chapter", 0));
	}

	@Test
	public void paidStarPointPackIsCredited() {
		IabHelper.setPaying(true);
		PlayActivity play = buyStarPoints(R.id.radiobutton_purchase_level_2);
		assertStarPoints(play, 70);
		assertFalse(Property.isFullVersionLicense());
		// Reloading still gives 70, so the credit was saved and not only held in memory.
		Property.loadAll(play);
		assertEquals(70, Property.getPurchasedStarPoint());
	}

	@Test
	public void paidLargestPackAlsoMakesFullVersion() {
		IabHelper.setPaying(true);
		PlayActivity play = buyStarPoints(R.id.radiobutton_purchase_level_3);
		// Level 3 credits 200 and also grants the licence, so the latest toast is the full-version
		// one.
		assertStarPoints(play, 200);
		assertEquals(play.getString(R.string.FINISH_CHANGE_FULL_VERSION), ShadowToast.getTextOfLatestToast());
		Context app = play.getApplicationContext();
		// Reading through the application context, with memory cleared, proves the licence was
		// written to the saved preferences.
		Property.setFullVersionLicense(false);
		assertTrue(Property.loadFullVersionLicense(app));
	}
}
