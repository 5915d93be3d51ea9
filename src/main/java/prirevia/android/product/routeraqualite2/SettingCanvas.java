/*
 * Fills the settings screen's widgets from Property's current values, then attaches to each widget
 * a listener that writes the new value back into Property and calls Property.saveSettings at once.
 * Sound and BGM changes also drive RouterResource, so the music starts, pauses or changes volume
 * right away. The widgets are filled before any listener is attached, so showing the screen saves
 * nothing and starts no music. The two quality options share one listener that keeps exactly one
 * of them checked.
 */
package prirevia.android.product.routeraqualite2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The settings screen. Shows each setting from Property and saves every change at once.
 */
public class SettingCanvas extends CanvasEntity {
	/** the route width bar runs 0..100, that is this many percent up to 100 more */
	private static final int MIN_ROUTE_WIDTH_RATE = 50;

	public SettingCanvas(final SettingActivity activity, TextView textTitle, TextView textDescription,
			ImageButton buttonLeftArrow, ImageButton buttonInformation, CheckBox checkSoundOn, CheckBox checkBGMOn,
			final TextView textBGMVolume, SeekBar seekbarBGMVolume, CheckBox checkMaintainStageRoute,
			CheckBox checkAutoMoveToChapter, final TextView textRouteWidthRate, SeekBar seekbarRouteWidth,
			final RadioButton optionGraphicQualityHigh, final RadioButton optionGraphicQualityLow) {
		super(activity);

		textTitle.setText(R.string.app_name);
		textDescription.setText(R.string.SETTING_VIEW_DESCRIPTION);

		checkSoundOn.setChecked(Property.isSoundOn());
		checkBGMOn.setChecked(Property.isBGMOn());
		// The BGM bar's progress is stored unchanged as the volume, from 0 to 100.
		seekbarBGMVolume.setMax(100);
		seekbarBGMVolume.setProgress(Property.getBGMVolume());
		textBGMVolume.setText(getContext().getString(R.string.BGM_VOLUME) + " " + Property.getBGMVolume());
		checkMaintainStageRoute.setChecked(Property.isMaintainStageRoute());
		checkAutoMoveToChapter.setChecked(Property.isAutoMoveToChapterWhenNextStageIsCleard());
		seekbarRouteWidth.setMax(100);
		seekbarRouteWidth.setProgress(Property.getRouteWidthRate() - MIN_ROUTE_WIDTH_RATE);
		textRouteWidthRate.setText(getContext().getString(R.string.ROUTE_THICKENESS_RATE) + " " + Property.getRouteWidthRate() + "%");
		optionGraphicQualityHigh.setChecked(Property.isGraphicQualityHigh());
		optionGraphicQualityLow.setChecked(!Property.isGraphicQualityHigh());

		// Goes back to the chapter screen named by this activity's "chapter" extra, or to chapter
		// 1 when the extra is missing, then plays the click sound.
		buttonLeftArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showupChapterActivity(activity.getIntent().getIntExtra("chapter", 1), 0);
				RouterResource.soundButtonClick();
			}
		});

		buttonInformation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Property.gotoIntroductionPage(activity, true);
			}
		});

		// Each listener below saves all settings after changing one, so every single change is
		// written out without waiting for the screen to close.
		checkSoundOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Property.setSoundOn(isChecked);
				Property.saveSettings(getContext());
			}
		});

		checkBGMOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Property.setBGMOn(isChecked);
				Property.saveSettings(getContext());

				// The switch takes effect immediately: on starts the BGM through the activity, and
				// off forces it to pause.
				if (isChecked)
					RouterResource.soundBGM(activity);
				else
					RouterResource.pauseBGMForcely();
			}
		});

		seekbarBGMVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Fires for every step of a drag, and each step saves settings and applies the volume
			// while the label shows the new progress; fromUser is not checked, so a progress
			// change made in code after this point saves too.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textBGMVolume.setText(getContext().getString(R.string.BGM_VOLUME) + " " + progress);
				Property.setBGMVolume(progress);
				Property.saveSettings(getContext());
				RouterResource.setBGMVolume();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		checkMaintainStageRoute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Property.setMaintainStageRoute(isChecked);
				Property.saveSettings(getContext());
			}
		});

		checkAutoMoveToChapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Property.setAutoMoveToChapterWhenNextStageIsCleard(isChecked);
				Property.saveSettings(getContext());
			}
		});

		seekbarRouteWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: progress 0 gives 50% and progress 100 gives 150%.
				int rate = progress + MIN_ROUTE_WIDTH_RATE;
				textRouteWidthRate.setText(getContext().getString(R.string.ROUTE_THICKENESS_RATE) + " " + rate + "%");
				Property.setRouteWidthRate(rate);
				Property.saveSettings(getContext());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		CompoundButton.OnCheckedChangeListener qualityListener = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking one option calls back here with isChecked false; returning at once
				// keeps that second call from saving or flipping the pair back.
				if (!isChecked)
					return;

				// The button that became checked decides the quality. Calling setChecked on the
				// button that is already checked changes nothing, and unchecking the other button
				// re-enters this listener only to return above.
				boolean high = buttonView == optionGraphicQualityHigh;
				// the two options may stand outside a RadioGroup
				optionGraphicQualityHigh.setChecked(high);
				optionGraphicQualityLow.setChecked(!high);
				Property.setGraphicQualityHigh(high);
				Property.saveSettings(getContext());
			}
		};
		optionGraphicQualityHigh.setOnCheckedChangeListener(qualityListener);
		optionGraphicQualityLow.setOnCheckedChangeListener(qualityListener);
	}
}
