/*
 * Startup screen: it shows the loading layout with a fade-in and adds a LoadingCanvas that later
 * moves on to the next screen. It also sets global scale and margin factors from the screen
 * density, and registers itself with Property's activity list.
 */
package prirevia.android.product.routeraqualite2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import prirevia.android.product.routeraqualite2.util.FNDView;

public class LoadingActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setSplashCanvas, because that method looks up splash_main_layout in this
		// layout.
		setContentView();
		
		overridePendingTransition(R.anim.loadingfadein, R.anim.fadeout);
		
		LoadingCanvas c = setSplashCanvas();
		
		//추가Start***********************************************************************************
		//Scale 지정
		float density = c.getResources().getDisplayMetrics().density;
		// With density 1.5 this gives 0.9 + ((3 − 2) / 10) = 1.0 and sizeScaleFactor 1.0. With
		// density 2.0 it gives 1.1 and about 1.333.
		FNDView.locationScaleFactor = 0.9f + (((density / 0.5f) - 2) / 10);
		FNDView.sizeScaleFactor = density / 1.5f;
		// Density 1.5 gives a chapter margin of 1.875 − 0.8 = 1.075 and a play margin of 1.2.
		ChapterCanvas.marginScaleFactor = (density / 0.8f) - 0.8f;
		PlayCanvas.marginScaleFactor = density - 0.3f;

		//추가End**************************************************************************************
		//Activity Stack관리를 위해
		Property.addActivity(this);
		
	}

	public void setContentView() {
		setContentView(R.layout.loading);
	}
	
	public LoadingCanvas setSplashCanvas() {
		LoadingCanvas canvas = new LoadingCanvas(this);
		LinearLayout ly = findViewById(R.id.splash_main_layout);
		ly.addView(canvas);
		return canvas;
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
