package prirevia.android.product.routeraqualite2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import prirevia.android.product.routeraqualite2.util.SAlertDialog;

public class SettingActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView();

		SettingCanvas canvasSetting = new SettingCanvas(this, (TextView) findViewById(R.id.textsettingtitle),(TextView) findViewById(R.id.textDescription), 
			(ImageButton) findViewById(R.id.imagebuttonsettingleftarrow),
			(ImageButton) findViewById(R.id.imagebuttoninformation),
			(CheckBox) findViewById(R.id.checkSoundOn),
			(CheckBox) findViewById(R.id.checkBGMOn),
			(TextView) findViewById(R.id.textBGMVolume),
			(SeekBar) findViewById(R.id.seekbarBGMVolume),
			(CheckBox) findViewById(R.id.checkMaintainStageRoute),
			(CheckBox) findViewById(R.id.checkAutoMoveToChapterWhenNextStageIsCleard),
			(TextView) findViewById(R.id.textRouteWidthRate),
			(SeekBar) findViewById(R.id.seekbarRouteWidth),
			(RadioButton) findViewById(R.id.optionGraphicQualityHigh),
			(RadioButton) findViewById(R.id.optionGraphicQualityLow));
		
		LinearLayout settingMainLayout = (LinearLayout) findViewById(R.id.setting_main_layout);
		
		settingMainLayout.addView(canvasSetting);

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
}
