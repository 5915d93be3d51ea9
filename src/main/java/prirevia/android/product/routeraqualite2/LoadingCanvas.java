/*
 * Drives the startup sequence from the first draw of the loading view. A worker thread waits at
 * least 800 ms and loads Property data, then picks the next screen from the last played chapter
 * and stage. isRunningThread keeps repeated draws from starting more than one sequence at a time.
 */
package prirevia.android.product.routeraqualite2;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

public class LoadingCanvas extends View {

	public boolean isRunningThread;
	private LoadingActivity parentActivity;
	
	public LoadingCanvas(LoadingActivity context) {
		super(context);
		parentActivity = context;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each draw while no sequence is running starts one. The flag is cleared only at the end
		// of moveActivity, so a later draw could start the sequence again.
		if (isRunningThread == false) 
			actionPlay();
	}
	
	public void actionPlay()
	{
		isRunningThread = true;
		final int MINIMUM_INTERVAL_FOR_LOADING = 800; //0.8sec

		// 적어도 일정 시간 이상만큼은 로딩화면이 flash되도록 한 뒤
		// Property 데이터를 불러오고
		// 다음 Activity로 전이*************************************
		Thread thread = new Thread(new Runnable() {
			// Everything here, including moveActivity and startActivity, runs on the worker
			// thread. Property is created with the activity before loadAll and
			// saveRankingInformation use its data.
			public void run() {
				SystemClock.sleep(MINIMUM_INTERVAL_FOR_LOADING);
				//property를 loading
				new Property(parentActivity);
				Property.loadAll(getContext());
				Property.saveRankingInformation(getContext());
				moveActivity();
			}
		});
		thread.start();
	}
	
	private void moveActivity() {
		Intent intent;
		int chapter = 1, stage = 1;
		// With no saved position the defaults are chapter 1 and stage 1, and a saved chapter of 0
		// is treated as chapter 1.
		int[] chapterAndStage = Property.loadLatestPlayChapterAndStage(getContext());
		if (chapterAndStage != null) {
			chapter = chapterAndStage[0] == 0 ? 1 : chapterAndStage[0];
			stage = chapterAndStage[1];
		}
		
		// Example: saved [2, 5] with chapter 2 unfinished and stage 5 already routed. The stage
		// becomes the first unfinished one, say 3, so PlayActivity opens with chapter 2 and stage
		// 3. A result of 0 leads to the chapter screen instead.
		if (Property.isAllPcbsRouted(chapter)) {
			intent = new Intent(parentActivity, ChapterActivity.class);
		} else {
			if ((stage == 0) ||
				(Property.getPcb(chapter, stage).isAllRouted()))
				stage = Property.getNotCompletedFirstStageNumber(chapter);
			if (stage == 0)
				intent = new Intent(parentActivity, ChapterActivity.class);
			else
				intent = new Intent(parentActivity, PlayActivity.class);
		}
		
		// Both extras are sent whichever screen is chosen.
		intent.putExtra("chapter", chapter);
		intent.putExtra("stage", stage);
		parentActivity.startActivity(intent);
		
		isRunningThread = false;
	}

}
