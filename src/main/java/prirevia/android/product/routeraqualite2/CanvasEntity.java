/*
 * A View base class for the game screens. It keeps the current chapter and looks up that chapter's
 * boards, stage scores and colors from Property and Painter. It also opens the chapter, play,
 * setting and rank activities, passing the chapter in intent extras. Redraws can be requested from
 * any thread: actionRedraw posts a message to a Handler, which calls invalidate on the looper the
 * view was created on. Every navigation method turns off pausable BGM before starting the next
 * activity.
 */
package prirevia.android.product.routeraqualite2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import prirevia.android.product.routeraqualite2.pcb.Pcb;

public class CanvasEntity extends View {
	private Activity parentActivity = null;
	private Dialog notificationDialog = null;
	/**
	 * Stays 0 until setCurrentChapter is called; the chapter and color logic treats chapters as
	 * starting at 1.
	 */
	private int currentChapter = 0;

	public CanvasEntity(Activity parentActivity) {
		super(parentActivity);

		this.parentActivity = parentActivity;
	}

	public Activity getParentActivity() {
		return parentActivity;
	}

	public int getCurrentChapter() {
		return currentChapter;
	}

	public void setCurrentChapter(int currentChapter) {
		this.currentChapter = currentChapter;
	}

	public Pcb getCurrentChapterPcb(int stage) {
		// Stage numbers start at 1, so stage 1 reads index 0.
		return getCurrentChapterPcbs()[stage - 1];
	}

	public Pcb[] getCurrentChapterPcbs() {
		return Property.getPcbs(currentChapter);
	}

	public int[] getCurrentChapterStageScores() {
		return Property.getStageScores(currentChapter);
	}

	public int getCurrentChapterStageScore(int stage) {
		int[] stageScores = getCurrentChapterStageScores();

		return stageScores[stage - 1];
	}

	/**
	 * A fully routed board scores its stage's base score minus its total route length; a base of
	 * 500 and a route length of 120 give 380. A board that is not fully routed scores 0.
	 */
	public int getCurrentChapterStageScore(Pcb pcb, int stage) {
		if (pcb.isAllRouted()) {
			int totalRouteLength = pcb.getTotalRouteLength();
			return getCurrentChapterStageScores()[stage - 1] - totalRouteLength;
		} else
			return 0;
	}

	/**
	 * Adds up the per-stage scores, passing each board's position plus one as its stage number; a
	 * null board array gives 0.
	 */
	public int getCurrentChapterScore() {
		int tscore = 0;
		Pcb[] pcbs = getCurrentChapterPcbs();

		if (pcbs != null) {
			for (int j = 0; j < pcbs.length; j++)
				tscore += getCurrentChapterStageScore(pcbs[j], j + 1);
		}
		return tscore;
	}

	/**
	 * Returns true for an empty array and stops at the first board that is not fully routed.
	 */
	public boolean isAllRoutedCurrentChapter() {
		boolean allRouted = true;
		Pcb[] pcbs = getCurrentChapterPcbs();

		for (int i = 0; i < pcbs.length; i++) {
			if (pcbs[i].isAllRouted() == false) {
				allRouted = false;
				break;
			}
		}
		return allRouted;
	}

	public int getPanelColor() {
		return Painter.getChapterPanelColor(currentChapter);
	}

	public int getBoardColor() {
		return Painter.getChapterBoardColor(currentChapter);
	}

	public int getColorNumber(int padnumber, int stage) {
		int colornumber = 0;

		// In chapter 1, stages 1 to 3 shift the pad colors by stage minus 2: pad 1 gets color 1 on
		// stage 1 and color 2 on stage 2, when PAD_COLORS has at least two entries. Elsewhere pad
		// 1 gets color 1, and the colors wrap every PAD_COLORS.length pads.
		if (currentChapter == 1 && stage <= 3) {
			colornumber = ((padnumber + stage - 2) % Painter.PAD_COLORS.length) + 1; // if minus value occur, this calculaion
																			// can be fault.
		} else
			colornumber = ((padnumber - 1) % Painter.PAD_COLORS.length) + 1;

		return colornumber;
	}

	/**
	 * The Handler is bound to the looper of the thread that builds this view, and that is where
	 * requestDraw runs.
	 */
	private Handler threadHandlerRedraw = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			requestDraw();
		}
	};

	public void actionRedraw() {
		// Unlike requestDraw, which calls invalidate directly, this can be called from a worker
		// thread.
		threadHandlerRedraw.sendMessage(threadHandlerRedraw.obtainMessage());
	}

	public void showToast(String text) {
		CanvasEntity.showToast(getContext(), text);

	}

	public void showToast(int value) {
		CanvasEntity.showToast(getContext(), String.valueOf(value));
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public void requestDraw() {
		invalidate();
	}

	public void showupChapterActivity() {
		showupChapterActivity(getCurrentChapter(), 0);
	}

	public void showupChapterActivity(boolean forward) {
		// Moving forward passes -1 and moving back passes 1; ChapterActivity uses this to choose
		// the slide direction of the animation.
		int chapter = forward ? getCurrentChapter() + 1 : getCurrentChapter() - 1;
		showupChapterActivity(chapter, forward ? -1 : 1);
	}

	public void showupChapterActivity(int chapter, int relativePreviousChapter) {
		try {
			System.gc();
		} catch (Exception e) {
			Log.w("Error", "showupChapterActivity");
		}

		// Only the lower bound is enforced: going back from chapter 1 reopens chapter 1.
		if (chapter <= 0)
			chapter = 1;
		Intent i = new Intent(parentActivity, ChapterActivity.class);
		i.putExtra("chapter", chapter);
		i.putExtra("relativePreviousChapter", relativePreviousChapter);

		// Pausable BGM is turned off before the next activity starts; ChapterActivity.onResume
		// turns it back on.
		RouterResource.setPausableBGM(false);
		parentActivity.startActivity(i);
	}

	public void showupPlayActivity(int numberOfStage) {
		Intent i = new Intent(parentActivity, PlayActivity.class);
		i.putExtra("chapter", getCurrentChapter());
		i.putExtra("assignedstage", numberOfStage);

		RouterResource.setPausableBGM(false);
		parentActivity.startActivity(i);
	}

	public void showupSettingActivity(int chapter) {
		Intent i = new Intent(parentActivity, SettingActivity.class);
		i.putExtra("chapter", chapter);

		RouterResource.setPausableBGM(false);
		parentActivity.startActivity(i);
	}

	public void showupRankActivity() {
		Intent i = new Intent(parentActivity, RankActivity.class);
		i.putExtra("chapter", currentChapter);

		RouterResource.setPausableBGM(false);
		parentActivity.startActivity(i);
	}
}
