package prirevia.android.product.routeraqualite2;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.LinearLayout;

public class PlayActivity extends IAPActivityEntity {
	private BroadcastReceiver broadcastReceiver;
	// Set while the screen is resumed: the delayed BGM start is dropped once the screen has paused.
	private volatile boolean resumed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.play);
		PlayCanvas canvas = new PlayCanvas(this,
				findViewById(R.id.textstage),
				findViewById(R.id.textscore),
				findViewById(R.id.fndstagescore),
				findViewById(R.id.fndtotalscore),
				findViewById(R.id.imagebuttonhint),
				findViewById(R.id.texthintcount),
				findViewById(R.id.imagebuttonundo),
				findViewById(R.id.textDescription),
				findViewById(R.id.imagebuttonstagechoice));
		setCanvas(canvas);
		LinearLayout ly = findViewById(R.id.play_main_layout);
		ly.addView(canvas);
		
		//현재 Full Version이 아닌 경우에 Full Version정보를 확인!***************
		if ((Property.isFullVersionLicense() == false) &&
				(Property.loadFullVersionLicense(getBaseContext()) == false)) {
			checkFullVersionLicense();
		}
		//**ACTIVITY 스택 관리를 위해 추가함***********************************
		Property.addActivity(this);
	}
	
	public void threadAfterPurchaseStarPoint() {
		IAPCanvasEntity canvas = getCanvas();
		if (canvas != null) {
			canvas.threadAfterPurchaseStarPoint();
		}
	}
	
	public void onPause() {
		super.onPause();
		resumed = false;
		RouterResource.pauseBGM();
		// The unlock receiver of a locked resume is released; the next locked resume registers it again.
		if (broadcastReceiver != null) {
			try {
				unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				
			}
		}
		// Assumes onCreate set a PlayCanvas. Play status is saved on every pause.
		PlayCanvas canvas = (PlayCanvas)getCanvas();
		canvas.saveCurrentPlayStatus();
	}
	
	public void onResume() {
		super.onResume();
		resumed = true;
		RouterResource.setPausableBGM(true);
		RouterResource.setBGMLooping(true);
		
		if (Property.isSoundOn()) {
			KeyguardManager km= (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
			// While the lock screen is up, BGM waits for ACTION_USER_PRESENT. The receiver is
			// created once and registered on each locked resume. Registration errors are ignored.
			if (km.inKeyguardRestrictedInputMode()) {
				try {
					if (broadcastReceiver == null) {
						broadcastReceiver = new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								resuming();
							}
						};
					}
					IntentFilter unlockReceiverfilter = new IntentFilter();
					unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
					registerReceiver(broadcastReceiver, unlockReceiverfilter);
				} catch (Exception e) {
					
				}
			} else {
				resuming();
			}
		}
	}
	
	private void resuming() {
		RouterResource.setPausableBGM(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// BGM starts 1.5 sec later on a worker thread, so resume is not blocked,
				// unless the screen has paused by then.
				SystemClock.sleep(1500);
				if (!resumed)
					return;
				RouterResource.soundBGM(getThis());
				RouterResource.setBGMLooping(true);
			}
		});
		thread.start();
	}
	
	public void onDestroy() {
		super.onDestroy();
		// A receiver exists only after a locked resume. Errors while unregistering are ignored.
		if (broadcastReceiver != null) {
			try {
				unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				
			}
		}
	}
}
