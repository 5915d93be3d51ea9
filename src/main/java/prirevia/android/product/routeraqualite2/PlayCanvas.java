/*
 * Runs one stage's play. The constructor reads the chapter and stage from the activity's intent,
 * takes that stage's Pcb and wires the hint, undo and stage-choice buttons. onSizeChanged lays out
 * a Panel and builds the paints; onDraw paints the board, the stored routes, the route in progress
 * and the pads; onTouchEvent drives startRoute, moveRoute and endRoute. Stored routes live in the
 * Pcb, while routeOrder records the order in which they were added so that undo removes the
 * latest. Clearing the stage saves progress and schedules a move to another screen, guarded by the
 * clears counter.
 */
package prirevia.android.product.routeraqualite2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import prirevia.android.product.routeraqualite2.pcb.Pad;
import prirevia.android.product.routeraqualite2.pcb.Panel;
import prirevia.android.product.routeraqualite2.pcb.Pcb;
import prirevia.android.product.routeraqualite2.util.Dot;
import prirevia.android.product.routeraqualite2.util.FNDView;

/**
 * The play screen: one stage routed by touch. A route starts on a pad, grows by neighbouring free
 * grid points under the finger and is stored when it ends on the partner pad.
 */
public class PlayCanvas extends IAPCanvasEntity {
	/**
	 * Scales the 10 px margin around the board and is read on each onSizeChanged, so a change
	 * shows only after the next resize.
	 */
	public static float marginScaleFactor = 1.0f;

	/**
	 * Right, left, down and up steps used by findFreePath; diagonal steps are never explored.
	 */
	private static final int[][] DIRECTIONS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };

	private final int stage;
	private final Pcb pcb;
	/** pad numbers in the order their routes were stored, for undo */
	private final Vector<Integer> routeOrder = new Vector<Integer>();

	private FNDView fndStageScore;
	private FNDView fndTotalScore;
	private TextView textHintCount;
	private TextView textDescription;

	private Panel panel;
	private Paint panelPaint;
	private Paint borderPaint;
	private Paint boardPaint;
	private Paint gridPaint;
	private Paint selectedPaint;
	private Paint glowPaint;
	private Paint[] padPaints;
	private Paint[] routePaints;

	/** the route under the finger, from its start pad; null when none */
	private Vector<Dot> route;
	/**
	 * Pad number of the route in progress; it has meaning only while route is non-null.
	 */
	private int routeNumber;
	/** the grid point under the finger; null when not touching */
	private Dot fingerDot;
	/** stage clears so far; a move to the next screen runs only for the latest one */
	private int clears;

	public PlayCanvas(PlayActivity activity, TextView textStage, TextView textScore, FNDView fndStageScore,
			FNDView fndTotalScore, ImageButton buttonHint, TextView textHintCount, ImageButton buttonUndo,
			TextView textDescription, ImageButton buttonStageChoice) {
		super(activity);
		this.fndStageScore = fndStageScore;
		this.fndTotalScore = fndTotalScore;
		this.textHintCount = textHintCount;
		this.textDescription = textDescription;

		// LoadingCanvas names the stage "stage", CanvasEntity.showupPlayActivity "assignedstage".
		Intent intent = activity.getIntent();
		int chapter = intent.getIntExtra("chapter", 1);
		// The assignedstage extra wins, stage is the fallback, and 1 is used when neither is
		// present.
		stage = intent.getIntExtra("assignedstage", intent.getIntExtra("stage", 1));
		// Runs before getCurrentChapterPcb, whose lookup takes only the stage number.
		setCurrentChapter(chapter);
		pcb = getCurrentChapterPcb(stage);
		// Routes loaded from the saved state are undone in any order.
		for (Pad[] pair : pcb.getPads()) {
			// Only each pair's first pad number is checked, the same key this class passes to
			// setRoute.
			if (pcb.getRouteByPadNumber().containsKey(pair[0].getNumber()))
				routeOrder.add(pair[0].getNumber());
		}

		textStage.setTypeface(RouterResource.typefaceFontDroidSansBold);
		textStage.setText("CHAPTER " + chapter + " - " + getContext().getString(R.string.STAGE) + " " + stage);
		textScore.setText(R.string.TOTAL_SCORE);
		textDescription.setText(R.string.SELECT_ONE_BALL);
		updateScores();
		setHintButtonEnable();

		buttonHint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				useHint();
			}
		});
		buttonUndo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				undo();
			}
		});
		buttonStageChoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clears++; // a pending move to the next screen is dropped
				showupChapterActivity();
				RouterResource.soundButtonClick();
			}
		});
	}

	/** the board's place on the view; null until the view has a size */
	public Panel getPanel() {
		return panel;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With marginScaleFactor 1.0 the margin is 10 px, so a 480 by 800 view gives a 460 by 780
		// panel.
		int margin = (int) (10.0f * marginScaleFactor);
		// A view no larger than both margins gets no panel, and onDraw and onTouchEvent then do
		// nothing.
		if (w <= margin * 2 || h <= margin * 2) {
			panel = null;
			return;
		}
		panel = new Panel(margin, margin, w - margin * 2, h - margin * 2, pcb);
		// The paints depend on the panel's pad radius and route width, so they are rebuilt on
		// every size change.
		generatePaints();
	}

	private void generatePaints() {
		panelPaint = newPaint(getPanelColor(), 1.0f);
		borderPaint = newPaint(getBoardColor(), 2.0f);
		borderPaint.setStyle(Paint.Style.STROKE);
		boardPaint = newPaint(getBoardColor(), 2.0f);
		gridPaint = newPaint(getPanelColor(), 1.0f);
		// A quarter of the pad radius and at least 1; a radius of 20 gives a 5 px ring.
		selectedPaint = newPaint(Color.WHITE, Math.max(1, panel.getPadRadius() / 4));
		selectedPaint.setStyle(Paint.Style.STROKE);
		// Translucent white at twice the route width; drawRouteWithDecoration widens it further
		// only if the route paint is wider.
		glowPaint = newPaint(0x60ffffff, panel.getRouteWidth() * 2);

		padPaints = new Paint[Painter.PAD_COLORS.length];
		routePaints = new Paint[Painter.PAD_COLORS.length];
		for (int k = 0; k < Painter.PAD_COLORS.length; k++) {
			// colour numbers are 1-based
			padPaints[k] = newPaint(Painter.getPadColor(k + 1), panel.getPadRadius());
			routePaints[k] = newPaint(Painter.getRouteColor(k + 1), panel.getRouteWidth());
		}
	}

	private static Paint newPaint(int color, float strokeWidth) {
		Paint paint = Painter.generatePaint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		return paint;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (panel == null)
			return;

		// stage - 1 is passed as the index, and no background, caption or caption paint is given.
		Painter.drawPanel(canvas, panelPaint, stage - 1, null, borderPaint, panel, null, null);
		Painter.drawBoard(canvas, boardPaint, panel, pcb.getBoard().getPoints(), gridPaint);

		// routes first, so the pads lie on their ends
		for (Pad[] pair : pcb.getPads()) {
			int padnumber = pair[0].getNumber();
			Vector<Dot> storedRoute = pcb.getRouteByPadNumber().get(padnumber);
			if (storedRoute != null) {
				// Colour numbers are 1-based, hence the - 1 when indexing routePaints.
				int colornumber = getColorNumber(padnumber, stage);
				Painter.drawRouteWithDecoration(canvas, panel, routePaints[colornumber - 1], null, false, storedRoute, colornumber);
			}
		}
		// The route in progress is drawn after the stored ones, with the glow and the fainter
		// drawing alpha, so it lies on top of them.
		if (route != null) {
			int colornumber = getColorNumber(routeNumber, stage);
			Painter.drawRouteWithDecoration(canvas, panel, routePaints[colornumber - 1], glowPaint, true, route, colornumber);
		}
		for (Pad[] pair : pcb.getPads()) {
			int colornumber = getColorNumber(pair[0].getNumber(), stage);
			for (Pad pad : pair) {
				// A pad gets a ring while the finger's grid point is on it, including during a
				// drag.
				boolean selected = (fingerDot != null) && (fingerDot.getX() == pad.getX()) && (fingerDot.getY() == pad.getY());
				Painter.drawPad(canvas, panel, padPaints[colornumber - 1], selectedPaint, colornumber,
						pad.getX(), pad.getY(), panel.getPadRadius(), true, selected);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (panel == null)
			return false;

		// The touch is snapped to grid coordinates before any handling, so all of the route logic
		// works in grid points.
		Dot dot = new Dot(panel.getGridX(event.getX()), panel.getGridY(event.getY()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a touch off every pad declines the gesture, so Android delivers
			// no further events of that gesture to this view.
			return startRoute(dot);
		case MotionEvent.ACTION_MOVE:
			moveRoute(dot);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endRoute();
			break;
		}
		return true;
	}

	private boolean startRoute(Dot dot) {
		Pad pad = pcb.getPadAt(dot);
		if (pad == null)
			return false;

		routeNumber = pad.getNumber();
		// a pair routed already is routed anew
		if (pcb.getRouteByPadNumber().containsKey(routeNumber)) {
			// Touching a routed pad drops its stored route and its place in routeOrder, and the
			// scores are refreshed because the stage is no longer complete.
			pcb.removeRoute(routeNumber);
			routeOrder.remove(Integer.valueOf(routeNumber));
			updateScores();
		}
		route = new Vector<Dot>();
		route.add(dot);
		fingerDot = dot;
		RouterResource.soundPadSelected();
		textDescription.setText(R.string.CONNECT_TO_THE_SAME_COLOR);
		invalidate();
		return true;
	}

	private void moveRoute(Dot dot) {
		if (route == null)
			return;

		fingerDot = dot;
		int size = route.size();
		// Moving back onto the second-last dot removes the last one, so a route A, B, C shrinks to
		// A, B when the finger returns to B.
		if (size >= 2 && dot.equals(route.get(size - 2))) {
			// back onto the dot before the end: the route steps back
			route.remove(size - 1);
		} else if (!isRouteEnded() && dot.isNeighbour(route.lastElement()) && pcb.getBoard().contains(dot)
				&& !route.contains(dot) && !isOnStoredRoute(dot)) {
			// only the partner pad (the pad of this number not in the route yet) may be entered
			Pad pad = pcb.getPadAt(dot);
			// Reached only for a neighbouring board point that is in neither this route nor a
			// stored one, while the route has not yet ended; a pad of another number stops the
			// route there, and since the start pad is already in the route, only the partner
			// matches.
			if (pad == null || pad.getNumber() == routeNumber)
				route.add(dot);
		}
		// Redrawn on every move, even one that changes no route, because fingerDot may have moved.
		invalidate();
	}

	private void endRoute() {
		if (route == null)
			return;

		// The route is stored only when it ends on the partner pad; lifting anywhere else discards
		// it.
		if (isRouteEnded()) {
			// The Pcb takes this vector; route is set to null next, so this class does not change
			// it afterward.
			pcb.setRoute(routeNumber, route);
			routeOrder.add(routeNumber);
			route = null;
			updateScores();
			if (pcb.isAllRouted()) {
				stageCleared();
			} else {
				RouterResource.soundScoreChanged();
				textDescription.setText(R.string.SELECT_ONE_BALL);
			}
		} else {
			route = null;
			showGuide();
		}
		// Cleared on every lift or cancel so that no pad stays ringed.
		fingerDot = null;
		invalidate();
	}

	/** the route under the finger has reached its partner pad */
	private boolean isRouteEnded() {
		// A single dot is the start pad itself, so at least two dots are needed; any later pad in
		// the route must be the partner, because moveRoute admits no other.
		return route.size() > 1 && pcb.getPadAt(route.lastElement()) != null;
	}

	private boolean isOnStoredRoute(Dot dot) {
		// Linear scan over all stored routes, used both by moveRoute and by findFreePath.
		for (Vector<Dot> storedRoute : pcb.getRouteByPadNumber().values()) {
			if (storedRoute.contains(dot))
				return true;
		}
		return false;
	}

	private void showGuide() {
		textDescription.setText(Property.getAvailableStarPoint() > 0 ? R.string.HINT_IS_AVAILABLE : R.string.SELECT_ONE_BALL);
	}

	private void updateScores() {
		fndStageScore.showNumber(getCurrentChapterStageScore(pcb, stage));
		fndTotalScore.showNumber(getCurrentChapterScore());
	}

	private void undo() {
		if (routeOrder.isEmpty())
			return;

		// Removes the last number recorded, so routes are undone in the reverse of the order they
		// were finished; routes loaded at start sit first, in pad order.
		pcb.removeRoute(routeOrder.remove(routeOrder.size() - 1));
		RouterResource.soundUndo();
		updateScores();
		showGuide();
		invalidate();
	}

	private void useHint() {
		if (Property.getAvailableStarPoint() <= 0) {
			RouterResource.soundLackOfStarPoint();
			showStarPointPurchaseDialog();
			return;
		}

		for (Pad[] pair : pcb.getPads()) {
			int padnumber = pair[0].getNumber();
			if (pcb.getRouteByPadNumber().containsKey(padnumber))
				continue;

			// the first unrouted pair; with no free path nothing is spent
			Vector<Dot> path = findFreePath(pair[0], pair[1]);
			// With no free path the method returns without spending, even if a later unrouted pair
			// has one.
			if (path == null)
				return;
			// Drops any route in progress before the hint route is stored.
			route = null;
			pcb.setRoute(padnumber, path);
			routeOrder.add(padnumber);
			Property.addAvailableStarPoint(getContext(), -1);
			RouterResource.soundUseHint();
			setHintButtonEnable();
			updateScores();
			if (pcb.isAllRouted())
				stageCleared();
			invalidate();
			return;
		}
	}

	/** a shortest path over board points free of other pads and routes, pad to pad; null when none */
	private Vector<Dot> findFreePath(Pad from, Pad to) {
		Dot start = new Dot(from.getX(), from.getY());
		Dot goal = new Dot(to.getX(), to.getY());
		HashMap<Dot, Dot> previous = new HashMap<Dot, Dot>();
		LinkedList<Dot> queue = new LinkedList<Dot>();
		// previous doubles as the visited set; the start maps to null, which ends the walk back
		// when the path is rebuilt.
		previous.put(start, null);
		queue.add(start);
		// Breadth-first, so the first time goal is dequeued its path has the fewest steps; pads
		// three columns apart on an open row give four dots.
		while (!queue.isEmpty()) {
			Dot dot = queue.removeFirst();
			if (dot.equals(goal)) {
				Vector<Dot> path = new Vector<Dot>();
				// Walks back from goal through previous and inserts each dot at the front, so the
				// path runs from start to goal.
				for (Dot d = goal; d != null; d = previous.get(d))
					path.add(0, d);
				return path;
			}
			for (int[] direction : DIRECTIONS) {
				Dot next = new Dot(dot.getX() + direction[0], dot.getY() + direction[1]);
				// A point is queued only once, must be on the board and off every stored route,
				// and may be a pad only if it is the goal, so other pads block the way.
				if (!previous.containsKey(next) && pcb.getBoard().contains(next) && !isOnStoredRoute(next)
						&& (pcb.getPadAt(next) == null || next.equals(goal))) {
					previous.put(next, dot);
					queue.add(next);
				}
			}
		}
		return null;
	}

	private void stageCleared() {
		final Context context = getContext();
		final int chapter = getCurrentChapter();

		updateScores();
		// Read before it is set, so the star point is granted only on the first clear of this
		// stage.
		boolean passedBefore = Property.isPassedStage(context, chapter, stage);
		Property.setPassedStage(context, chapter, stage);
		if (!passedBefore) {
			Property.addAvailableStarPoint(context, 1);
			setHintButtonEnable();
			showToast(context.getString(R.string.NOTIFY_AVAILABLE_STAR_POINT));
			RouterResource.soundNotifyStarPoint();
		}
		Property.saveStageRoutes(context, chapter, stage);
		RouterResource.soundAllPadConnected();

		int starscore = pcb.getRouteStarScore(getCurrentChapterStageScore(stage));
		if (starscore >= 5) {
			textDescription.setText(R.string.EXCELLENT_SHORT_CONNECTION);
			RouterResource.soundAcquireExcellentScore();
		} else if (starscore >= 3)
			textDescription.setText(R.string.GOOD_CONNECTION);
		else if (starscore >= 1)
			textDescription.setText(R.string.NOT_BAD);
		else
			textDescription.setText(R.string.SCORE_SO_LOW);

		// Each clear takes a new number; the delayed task acts only if no later clear or
		// stage-choice press has moved clears on since then.
		final int clear = ++clears;
		postDelayed(new Runnable() {
			public void run() {
				// undone or cleared again in the meantime: this stage stays, or a later clear moves on
				if (clear != clears || !pcb.isAllRouted())
					return;
				if (isAllRoutedCurrentChapter()) {
					if (!Property.isOnceApplaudChapter(context, chapter)) {
						Property.setOnceApplaudChapter(context, chapter);
						showToast(context.getString(R.string.CONGRATULATION_PASSED_ALL_STAGES));
						RouterResource.soundStageEnded();
					}
					showupChapterActivity();
				} else if (stage < getCurrentChapterPcbs().length) {
					if (Property.isAutoMoveToChapterWhenNextStageIsCleard() && getCurrentChapterPcb(stage + 1).isAllRouted())
						showupChapterActivity();
					else
						showupPlayActivity(stage + 1);
				} else {
					showupChapterActivity();
				}
			}
		}, 1500);
	}

	/**
	 * Records this chapter and stage as the latest played, then saves this stage's routes.
	 */
	public void saveCurrentPlayStatus() {
		Context context = getContext();
		int chapter = getCurrentChapter();

		Property.saveLatestPlayChapterAndStage(context, chapter, stage);
		// an unfinished stage keeps its routes only when the setting says so
		if (!pcb.isAllRouted() && !Property.isMaintainStageRoute()) {
			// routeOrder is cleared together with the Pcb so undo never names a route that is
			// gone.
			pcb.clearRoutes();
			routeOrder.clear();
			updateScores();
		}
		// Saved in either case, so a stage whose routes were cleared writes an empty route string.
		Property.saveStageRoutes(context, chapter, stage);
	}

	@Override
	protected void setHintButtonEnable() {
		textHintCount.setText(String.valueOf(Property.getAvailableStarPoint()));
	}

	/** May run off the UI thread (billing callbacks); the view is updated through post. */
	@Override
	public void threadAfterPurchaseStarPoint() {
		// Levels 1, 2 and 3 give 30, 70 and 200 points; any other level gives nothing and returns
		// early.
		int level = getPurchaseItemLevel();
		int count = level == 3 ? 200 : level == 2 ? 70 : level == 1 ? 30 : 0;
		if (count == 0)
			return;

		Property.addPurchasedStarPoint(getContext(), count);
		// the 200-point pack also makes the full version
		if (level == 3 && !Property.isFullVersionLicense())
			changeFullVersion();
		// The star-point and licence work runs on the calling thread; only the view updates are
		// posted.
		post(new Runnable() {
			public void run() {
				setHintButtonEnable();
				RouterResource.soundNotifyStarPoint();
			}
		});
	}
}
