/*
 * Shows the settings screen by placing a SettingCanvas into the layout and handing it the screen's
 * views. The canvas is given the title and description texts, the navigation buttons, the sound
 * and music switches, the volume and route-width sliders, and the graphic-quality options. The
 * activity itself handles only registration, music pausing and the exit prompt.
 */
package prirevia.android.product.routeraqualite2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import prirevia.android.product.routeraqualite2.util.SAlertDialog;

public class SettingActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView();

		// findViewById is generic, so each view is passed as whatever parameter type SettingCanvas
		// declares; a wrong type there fails only at runtime.
		SettingCanvas canvasSetting = new SettingCanvas(this, findViewById(R.id.textsettingtitle),findViewById(R.id.textDescription), 
			findViewById(R.id.imagebuttonsettingleftarrow),
			findViewById(R.id.imagebuttoninformation),
			findViewById(R.id.checkSoundOn),
			findViewById(R.id.checkBGMOn),
			findViewById(R.id.textBGMVolume),
			findViewById(R.id.seekbarBGMVolume),
			findViewById(R.id.checkMaintainStageRoute),
			findViewById(R.id.checkAutoMoveToChapterWhenNextStageIsCleard),
			findViewById(R.id.textRouteWidthRate),
			findViewById(R.id.seekbarRouteWidth),
			findViewById(R.id.optionGraphicQualityHigh),
			findViewById(R.id.optionGraphicQualityLow));
		
		LinearLayout settingMainLayout = findViewById(R.id.setting_main_layout);
		
		settingMainLayout.addView(canvasSetting);

		// Registered so that Property.finishAllActivities, called from the exit dialog, also
		// closes this screen.
		Property.addActivity(this);
	}

	public void setContentView() {
		setContentView(R.layout.setting);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		RouterResource.pauseBGM();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Marks the music as pausable, so onPause's pauseBGM actually pauses it when this screen
		// leaves the foreground.
		RouterResource.setBGMLooping(false);
		RouterResource.setPausableBGM(true);		
	}

	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen; it asks whether to exit, and "yes" finishes
		// every activity registered with Property.
		new SAlertDialog() {
			
			@Override
			public void pressedYes() {
				Property.finishAllActivities();
			}
			
		}.showYesNo(this, 0, R.string.REQUEST_EXIT);

	}
}
