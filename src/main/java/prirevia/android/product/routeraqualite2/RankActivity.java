/*
 * Shows an online score ranking in a WebView, choosing between a personal start page that uploads
 * this install's scores and a general top-ranking page. onCreate builds the start URL from
 * Property data and wires the buttons. The WebView's progress callback restores the title and
 * shows the right button once a page finishes loading. rightButtonClicked then toggles between the
 * two pages, using currentPage to know which one is showing.
 */
package prirevia.android.product.routeraqualite2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import prirevia.android.product.routeraqualite2.util.SAlertDialog;

public class RankActivity extends Activity {

	private ImageButton buttonRight;

	public static final int PAGE_START = 0;
	public static final int PAGE_TOP_RANKING = 1;
	/**
	 * Tracks which page the WebView shows so rightButtonClicked can load the other one; onCreate
	 * sets it to match the URL it first loads.
	 */
	private int currentPage = PAGE_START;
	private String startURL;

	/**
	 * Refers to URL_POST, which is declared below it; that works only because URL_POST is a static
	 * constant and this is an instance field.
	 */
	private final String topRankingURL = URL_POST + "/page/list_rank_top.php";

	private static final String URL_POST = "http://www.rankserver.example/router_aqua_c8";

	private static final boolean DEBUG = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The progress feature must be requested before setContentView, or the window throws; the
		// progress bar is then switched on after the layout is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.rank);

		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		LinearLayout layoutbottom = findViewById(R.id.layoutbottom);
		TextView text = findViewById(R.id.textdescription);
		// The description text is taken out of the bottom bar, so this screen shows only its
		// buttons there.
		layoutbottom.removeView(text);

		// only the store build 0 queries the license here
		if (Property.BUILD_FOR_STORE == 0) {
			Property.isFullVersionLicense();
		}

		WebView wv = findViewById(R.id.webview);
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDefaultFontSize(13);

		buttonRight = findViewById(R.id.imagebuttonrankright);

		final Context context = getBaseContext();
		int lastchapter = Property.getLastChapterNumber();

		final RankActivity activity = this;

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// The title reads "loading" on every progress callback and is restored only when
				// progress reaches 100. Progress comes in as 0 to 100 but the window bar expects 0
				// to 10000, hence the factor of 100.
				activity.setTitle(activity.getString(R.string.LOADING));
				activity.setProgress(progress * 100);
				if (progress == 100) {
					setTitle();
					// The right button stays hidden after each load unless
					// Property.canRegistrScore allows it; rightButtonClicked hides it again before
					// the next load.
					if (Property.canRegistrScore(getBaseContext()))
						buttonRight.setVisibility(View.VISIBLE);
				}
			}
		});

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity, activity.getString(R.string.LOADING_ERROR) + " : " + description,
						Toast.LENGTH_SHORT).show();
			}
		});
		// Only installs that may register scores get the personal start page; the others go
		// straight to the top ranking.
		if (DEBUG
				|| Property.canRegistrScore(context)) {
			String appID = Property.getApplicationUniqueID();
			// An ID is created only once, on first use, and saved through Property so later visits
			// send the same appID.
			if (appID == null) {
				appID = UUID.randomUUID().toString();
				Property.setApplicationUniqueID(appID);
				Property.saveRankingInformation(context);
			}
			int score = Property.getTotalRouteScore();
			int point = Property.getAvailableStarPoint();

			startURL = URL_POST + "/page/start.php?appID=" + appID + "&score="
					+ score + "&point=" + point + "&ppoint="
					+ Property.getPurchasedStarPoint();
			// Each chapter adds one parameter holding all 16 stage scores joined together. For
			// example, stage 1 scoring 3 and stage 2 scoring 0 give c1=s13s20 and so on.
			for (int i = 1; i <= lastchapter; i++) {
				String stages = "";
				for (int j = 1; j <= 16; j++) {
					int s = Property.getStageScore(i, j);
					stages += "s" + j + s;
				}

				startURL += "&c" + i + "=" + stages;
			}
			// Example: score 100 and point 10 give (100 + 77 - 30) * 2 = 294.
			int security = (score + 77 - point * 3) * 2;
			startURL += "&security=" + security;
			startURL += "&type=" + Property.BUILD_FOR_STORE;
			currentPage = PAGE_START;
		} else {
			startURL = topRankingURL + "?type=" + Property.BUILD_FOR_STORE;
			currentPage = PAGE_TOP_RANKING;
		}

		// Both branches already contain "?", so the locale can always be appended with "&".
		startURL += "&country=" + getResources().getConfiguration().locale;

		wv.setBackgroundColor(Color.BLACK);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.loadUrl(startURL);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				leftButtonClicked();
			}
		};

		ImageButton button = findViewById(R.id.imagebuttonrankleft);
		button.setOnClickListener(listener);

		listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				rightButtonClicked();
			}
		};

		buttonRight.setOnClickListener(listener);
		// Hidden here until the first page load completes; the progress callback decides whether
		// to show it.
		buttonRight.setVisibility(View.INVISIBLE);

		View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch within 50 pixels of the left or right edge acts like the left or right
				// rank button; a touch anywhere else opens the introduction page. Returning false
				// lets the button go on with its normal touch handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float x = event.getX();
					if (x < 50) {
						leftButtonClicked();
					} else if (x > v.getWidth() - 50) {
						rightButtonClicked();
					} else
						Property.gotoIntroductionPage(getThis(), false);
				}
				return false;

			}
		};

		ImageButton buttonShortcut = findViewById(R.id.imagebuttonrouteroriginalshortcut);
		// The layout may not contain this shortcut button, so the listener is attached only when
		// it is found.
		if(buttonShortcut != null) {
			buttonShortcut.setOnTouchListener(touchListener);
		}

		// The activity is registered with Property so that finishAllActivities can close it, for
		// example from the exit dialog.
		Property.addActivity(this);

		Toast.makeText(this, R.string.CONNECTING_TO_THE_INTERNET, Toast.LENGTH_LONG).show();

	}
	
	public Activity getThis() {
		return this;
	}
	
	public void setTitle() {
		setTitle(R.string.TITLE_TOP_SCORE_RANK);
	}

	@Override
	public void onPause() {
		super.onPause();

		RouterResource.pauseBGM();
	}

	@Override
	public void onResume() {
		super.onResume();

		RouterResource.setBGMLooping(false);
		RouterResource.setPausableBGM(true);
	}

	@Override
	public void onBackPressed() {
		new SAlertDialog() {

			@Override
			public void pressedYes() {
				Property.finishAllActivities();
			}

		}.showYesNo(this, 0, R.string.REQUEST_EXIT);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void leftButtonClicked() {
		// Reads the "chapter" extra from the last activity in Property's list, falling back to
		// chapter 1. A new ChapterActivity for that chapter is then started on top.
		Activity prv = Property.getActivities().lastElement();

		int chapter = prv.getIntent().getIntExtra("chapter", 1);
		Intent i = new Intent(getThis(), ChapterActivity.class);
		i.putExtra("chapter", chapter);
		getThis().startActivity(i);
		RouterResource.soundButtonClick();
	}

	public void rightButtonClicked() {
		setTitle();
		buttonRight.setVisibility(View.INVISIBLE);

		WebView wv = findViewById(R.id.webview);

		// Flips between the start page and the top ranking. The top-ranking URL is rebuilt here,
		// with the same parameters onCreate uses for that page.
		if (currentPage == PAGE_TOP_RANKING) {
			wv.loadUrl(startURL);
			currentPage = PAGE_START;
		} else {
			wv.loadUrl(topRankingURL + "?type=" + Property.BUILD_FOR_STORE + "&country="
					+ getResources().getConfiguration().locale);
			currentPage = PAGE_TOP_RANKING;
		}
		RouterResource.soundButtonClick();
	}
}
