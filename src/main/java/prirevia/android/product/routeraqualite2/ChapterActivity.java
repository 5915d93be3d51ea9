/*
 * The chapter screen. onCreate builds a ChapterCanvas from the layout's buttons and text views,
 * registers it with the base activity and adds it to the layout. It also picks a slide animation
 * from the relativePreviousChapter extra. When chapter 2 is opened without a full-version license,
 * it runs the license check. onPause stops BGM and saves this chapter with stage 0 as the latest
 * one played, and onResume makes BGM pausable again.
 */
package prirevia.android.product.routeraqualite2;

import android.os.Bundle;
import android.widget.LinearLayout;

public class ChapterActivity extends IAPActivityEntity {

	private ChapterCanvas canvas = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter);
		
		// -1 comes from moving forward and 1 from moving back; the default 0 keeps the system
		// transition.
		int relativePreviousChapter = getIntent().getIntExtra("relativePreviousChapter", 0);
		if (relativePreviousChapter == -1)
			overridePendingTransition(R.anim.chapterleftin, R.anim.chapterleftout);
		else if (relativePreviousChapter == 1)
			overridePendingTransition(R.anim.chapterrightin, R.anim.chapterrightout);

		canvas = new ChapterCanvas(this, this.findViewById(R.id.imagebuttontopscore), this.findViewById(R.id.textstageactivityscore), this.findViewById(R.id.imagebuttonsetting), findViewById(R.id.fndtotalscore),
				this.findViewById(R.id.imagebuttonleftarrow), this.findViewById(R.id.textDescription), this.findViewById(R.id.imagebuttonrightarrow));
		super.setCanvas(canvas);
		LinearLayout ly = findViewById(R.id.stage_main_layout);
		ly.addView(canvas);

		// 현재 챕터가 2화 인경우 사고인지 구입하였는지 체크 할 필요가 있어서 Check하도록 한다.
		if (getCurrentIntentChapter() == 2 && Property.isFullVersionLicense() == false
				&& Property.loadFullVersionLicense(this.getBaseContext()) == false) {
			// Reached only in chapter 2, and only when neither the in-memory license flag nor the
			// stored license is set.
			checkFullVersionLicense();

			Property.saveFullVersionLicense(this.getBaseContext());
		}

		Property.addActivity(this);
	}

	public int getCurrentIntentChapter() {
		// Falls back to chapter 1 when the intent has no chapter extra.
		return getIntent().getIntExtra("chapter", 1);
	}

	public void onPause() {
		super.onPause();
		RouterResource.pauseBGM();
		// The cast relies on onCreate having registered a ChapterCanvas through setCanvas.
		ChapterCanvas chapterCanvas = (ChapterCanvas) getCanvas();
		Property.saveLatestPlayChapterAndStage(chapterCanvas.getContext(),
				chapterCanvas.getCurrentChapter(), 0);
	}

	public void onResume() {
		super.onResume();
		RouterResource.setBGMLooping(false);
		RouterResource.setPausableBGM(true);
	}
}
