/*
 * Keeps the whole game's state in static fields: the stages parsed from the asset file, the saved
 * routes and flags in one preferences file, the settings, the star points and the open activities.
 * loadAll must run before any stage lookup, because it parses the stages first and then applies
 * each saved route to its Pcb. The setters change only memory, and the matching save methods
 * commit to preferences; the star-point adders are the exception and save at once. Chapter and
 * stage numbers are 1-based throughout and become array indices by subtracting 1.
 */
package prirevia.android.product.routeraqualite2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

import prirevia.android.product.routeraqualite2.pcb.Board;
import prirevia.android.product.routeraqualite2.pcb.Pad;
import prirevia.android.product.routeraqualite2.pcb.Pcb;
import prirevia.android.product.routeraqualite2.util.Dot;
import prirevia.android.product.routeraqualite2.util.SAlertDialog;

/**
 * Static store of game state, settings and the activity stack.
 *
 * The stages come from assets/stages.txt: comment lines ("#") above the first chapter, then
 * "chapter N" opens each chapter in order and "stage S" opens a stage with base score S, followed
 * by the rows of its board, top row first: '.' a board point, '#' no point, a digit 1-9 a pad of
 * that number on a point (each number twice). Pad x is the column, y the row.
 *
 * Everything saved lives in the preferences file "routeraqua". A stage's routes are saved under
 * "route_CHAPTER_STAGE" as "1:0,0 1,0 2,0;2:..." (pad number, then the route's dots x,y).
 */
public class Property {
	/** The store this build is for; 3 is Google, the one store the code fully wires. */
	public static final int BUILD_FOR_STORE = 3;

	private static final String PREFERENCES = "routeraqua";
	private static final String URL_INTRODUCTION = "http://www.rankserver.example/introduction/";

	/**
	 * Activities registered by addActivity and finished together by finishAllActivities.
	 */
	private static Vector<Activity> activities = new Vector<Activity>();

	/**
	 * Indexed [chapter - 1][stage - 1]; empty until loadStages runs.
	 */
	private static Pcb[][] pcbs = new Pcb[0][];
	private static int[][] stageScores = new int[0][];
	private static HashSet<Integer> permittedChapters = new HashSet<Integer>();

	private static boolean fullVersionLicense;
	private static String applicationUniqueID;
	/**
	 * Hints that can be spent; purchasedStarPoint counts only bought points, and each purchase
	 * adds to both counts.
	 */
	private static int availableStarPoint;
	private static int purchasedStarPoint;

	private static boolean soundOn = true;
	private static boolean bgmOn = true;
	private static int bgmVolume = 50;
	private static boolean maintainStageRoute;
	private static boolean autoMoveToChapter;
	private static int routeWidthRate = 100;
	private static boolean graphicQualityHigh = true;

	/**
	 * Constructing one loads the sound and bitmap resources; the instance itself holds no state.
	 */
	public Property(Activity activity) {
		new RouterResource(activity);
		Painter.loadBitmaps(activity.getResources());
	}

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	// activity stack
	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static Vector<Activity> getActivities() {
		return activities;
	}

	/** Finishes every activity on the stack and stops the music. */
	public static void finishAllActivities() {
		for (Activity activity : activities)
			activity.finish();
		// Cleared after the loop so a later call does not finish the same activities again.
		activities.clear();
		RouterResource.stopBGM();
	}

	// loading and saving
	/** Reads the stages (assets) and everything saved in SharedPreferences. */
	public static void loadAll(Context context) {
		try {
			loadStages(context);
		} catch (IOException e) {
			// A missing or unreadable stages file is fatal: the IOException is rethrown unchecked.
			throw new RuntimeException(e);
		}

		SharedPreferences preferences = getPreferences(context);
		soundOn = preferences.getBoolean("soundOn", true);
		bgmOn = preferences.getBoolean("bgmOn", true);
		bgmVolume = preferences.getInt("bgmVolume", 50);
		maintainStageRoute = preferences.getBoolean("maintainStageRoute", false);
		autoMoveToChapter = preferences.getBoolean("autoMoveToChapter", false);
		routeWidthRate = preferences.getInt("routeWidthRate", 100);
		graphicQualityHigh = preferences.getBoolean("graphicQualityHigh", true);

		fullVersionLicense = preferences.getBoolean("fullVersionLicense", false);
		applicationUniqueID = preferences.getString("applicationID", null);
		availableStarPoint = preferences.getInt("availableStarPoint", 0);
		purchasedStarPoint = preferences.getInt("purchasedStarPoint", 0);

		// Rebuilt from scratch, so a second loadAll keeps only the chapters saved in preferences.
		permittedChapters = new HashSet<Integer>();
		// Only chapters present in the parsed stages are read, so preferences for any other
		// chapter are ignored.
		for (int chapter = 1; chapter <= pcbs.length; chapter++) {
			if (preferences.getBoolean("permittedChapter_" + chapter, false))
				permittedChapters.add(chapter);

			for (int stage = 1; stage <= pcbs[chapter - 1].length; stage++) {
				// An empty string means no saved routes, and it is also the default when the key
				// is absent.
				String routes = preferences.getString("route_" + chapter + "_" + stage, "");
				if (routes.length() == 0)
					continue;
				// For example, "1:0,0 1,0;2:3,1 3,2" splits into two routes, and "1:0,0 1,0" then
				// into number 1 with dots (0,0) and (1,0).
				for (String route : routes.split(";")) {
					String[] numberAndDots = route.split(":");
					Vector<Dot> dots = new Vector<Dot>();
					for (String dot : numberAndDots[1].split(" ")) {
						String[] xy = dot.split(",");
						dots.add(new Dot(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
					}
					getPcb(chapter, stage).setRoute(Integer.parseInt(numberAndDots[0]), dots);
				}
			}
		}
	}

	private static void loadStages(Context context) throws IOException {
		Scanner scanner = new Scanner(context.getAssets().open("stages.txt"), "UTF-8");
		// The \A delimiter reads the whole file as one token; splitting on whole lines that start
		// with chapter keeps the text between them, so comments followed by two chapters give
		// three parts.
		String[] chapters = scanner.useDelimiter("\\A").next().split("(?m)^chapter.*$");
		scanner.close();

		// chapters[0] holds the comments above the first chapter, stages[0] the line break after "chapter N"
		pcbs = new Pcb[chapters.length - 1][];
		stageScores = new int[chapters.length - 1][];
		for (int c = 1; c < chapters.length; c++) {
			// Splitting at line starts of stage keeps the text after the keyword, such as " 120"
			// and the rows below it, and the first token of that text is the base score.
			String[] stages = chapters[c].split("(?m)^stage");
			pcbs[c - 1] = new Pcb[stages.length - 1];
			stageScores[c - 1] = new int[stages.length - 1];
			for (int s = 1; s < stages.length; s++) {
				// Splitting on whitespace gives the score and then one token per row, so a row
				// must contain no spaces; a row such as "1..2" is one token.
				String[] lines = stages[s].trim().split("\\s+");
				stageScores[c - 1][s - 1] = Integer.parseInt(lines[0]);

				Vector<Dot> points = new Vector<Dot>();
				// Slots are indexed by pad digit; the first pad of a number fills slot 0 and the
				// next fills slot 1.
				Pad[][] pairs = new Pad[10][2];
				for (int y = 0; y < lines.length - 1; y++) {
					String row = lines[y + 1];
					for (int x = 0; x < row.length(); x++) {
						char ch = row.charAt(x);
						if (ch == '#')
							continue;
						// Every character except '#' becomes a board point, pads included, so pads
						// always lie on the board.
						points.add(new Dot(x, y));
						if (Character.isDigit(ch)) {
							Pad[] pair = pairs[ch - '0'];
							pair[pair[0] == null ? 0 : 1] = new Pad(ch - '0', x, y);
						}
					}
				}
				// Pairs are kept in digit order, which sets the pad order used for drawing, for
				// hints and for routeOrder at load.
				Vector<Pad[]> pads = new Vector<Pad[]>();
				for (Pad[] pair : pairs) {
					if (pair[0] != null)
						pads.add(pair);
				}
				// The width comes from the first row and the height from the row count; rows
				// "1..2" and "#..#" give a 4 by 2 board with 6 points.
				pcbs[c - 1][s - 1] = new Pcb(new Board(lines[1].length(), lines.length - 1, points), pads);
			}
		}
	}

	/** Saves the application id and the star points. */
	public static void saveRankingInformation(Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// A null id is not written, so any id already saved stays.
		if (applicationUniqueID != null)
			editor.putString("applicationID", applicationUniqueID);
		editor.putInt("availableStarPoint", availableStarPoint);
		editor.putInt("purchasedStarPoint", purchasedStarPoint);
		editor.commit();
	}

	/** {chapter, stage} or null when nothing is saved. */
	public static int[] loadLatestPlayChapterAndStage(Context context) {
		SharedPreferences preferences = getPreferences(context);
		// contains is checked first so a game never played returns null rather than the defaults.
		if (!preferences.contains("latestChapter"))
			return null;
		return new int[] { preferences.getInt("latestChapter", 1), preferences.getInt("latestStage", 0) };
	}

	public static void saveLatestPlayChapterAndStage(Context context, int chapter, int stage) {
		getPreferences(context).edit().putInt("latestChapter", chapter).putInt("latestStage", stage).commit();
	}

	/** Saves the routes of that stage's Pcb. */
	public static void saveStageRoutes(Context context, int chapter, int stage) {
		StringBuilder routes = new StringBuilder();
		// Entries come in the map's iteration order; a route 1 over (0,0) and (1,0) gives "1:0,0
		// 1,0", with ':' before the first dot and a space before each later one.
		for (Map.Entry<Integer, Vector<Dot>> route : getPcb(chapter, stage).getRouteByPadNumber().entrySet()) {
			if (routes.length() > 0)
				routes.append(';');
			routes.append(route.getKey());
			Vector<Dot> dots = route.getValue();
			for (int i = 0; i < dots.size(); i++)
				routes.append(i == 0 ? ':' : ' ').append(dots.get(i).getX()).append(',').append(dots.get(i).getY());
		}
		// An empty string is written when the stage has no routes, and loadAll reads that back as
		// none.
		getPreferences(context).edit().putString("route_" + chapter + "_" + stage, routes.toString()).commit();
	}

	// stages
	/** null for no such chapter */
	public static Pcb[] getPcbs(int chapter) {
		return (chapter < 1 || chapter > pcbs.length) ? null : pcbs[chapter - 1];
	}

	public static Pcb getPcb(int chapter, int stage) {
		// There is no range check here, so numbers outside the parsed stages throw
		// ArrayIndexOutOfBoundsException.
		return pcbs[chapter - 1][stage - 1];
	}

	/** base scores of the chapter's stages */
	public static int[] getStageScores(int chapter) {
		return stageScores[chapter - 1];
	}

	/** base less route length for a routed stage, else 0 (also 0 for no such stage) */
	public static int getStageScore(int chapter, int stage) {
		Pcb[] chapterPcbs = getPcbs(chapter);
		if (chapterPcbs == null || stage < 1 || stage > chapterPcbs.length || !chapterPcbs[stage - 1].isAllRouted())
			return 0;
		// For example, a base of 120 with routes totalling 34 gives 86; only fully routed stages
		// count.
		return stageScores[chapter - 1][stage - 1] - chapterPcbs[stage - 1].getTotalRouteLength();
	}

	public static int getTotalStageNumber(int chapter) {
		return pcbs[chapter - 1].length;
	}

	public static int getLastChapterNumber() {
		return pcbs.length;
	}

	public static boolean isAllPcbsRouted(int chapter) {
		return getNotCompletedFirstStageNumber(chapter) == 0;
	}

	/** 0 = none */
	public static int getNotCompletedFirstStageNumber(int chapter) {
		// Returns the first stage, in order, whose Pcb still has an unrouted pair.
		for (int stage = 1; stage <= pcbs[chapter - 1].length; stage++) {
			if (!getPcb(chapter, stage).isAllRouted())
				return stage;
		}
		return 0;
	}

	public static boolean isPassedStage(Context context, int chapter, int stage) {
		return getPreferences(context).getBoolean("passedStage_" + chapter + "_" + stage, false);
	}

	public static void setPassedStage(Context context, int chapter, int stage) {
		getPreferences(context).edit().putBoolean("passedStage_" + chapter + "_" + stage, true).commit();
	}

	public static boolean isOnceApplaudChapter(Context context, int chapter) {
		return getPreferences(context).getBoolean("applaudedChapter_" + chapter, false);
	}

	public static void setOnceApplaudChapter(Context context, int chapter) {
		getPreferences(context).edit().putBoolean("applaudedChapter_" + chapter, true).commit();
	}

	public static boolean isEnterancePermittedChapter(Context context, int chapter) {
		// Reads the in-memory set that loadAll fills; the context is not used.
		return permittedChapters.contains(chapter);
	}

	/** true when newly added */
	public static boolean addEntrancePermittedChapter(int chapter) {
		// Changes memory only, until saveEnterancePermittedChapters commits it.
		return permittedChapters.add(chapter);
	}

	public static void saveEnterancePermittedChapters(Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// Only true flags are written, one key per chapter in the set.
		for (int chapter : permittedChapters)
			editor.putBoolean("permittedChapter_" + chapter, true);
		editor.commit();
	}

	// licence
	public static boolean isFullVersionLicense() {
		return fullVersionLicense;
	}

	public static void setFullVersionLicense(boolean fullVersion) {
		fullVersionLicense = fullVersion;
	}

	public static boolean loadFullVersionLicense(Context context) {
		fullVersionLicense = getPreferences(context).getBoolean("fullVersionLicense", false);
		return fullVersionLicense;
	}

	public static void saveFullVersionLicense(Context context) {
		getPreferences(context).edit().putBoolean("fullVersionLicense", fullVersionLicense).commit();
	}

	// settings
	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void setSoundOn(boolean on) {
		soundOn = on;
	}

	public static boolean isBGMOn() {
		return bgmOn;
	}

	public static void setBGMOn(boolean on) {
		bgmOn = on;
	}

	/** 0..100 */
	public static int getBGMVolume() {
		return bgmVolume;
	}

	public static void setBGMVolume(int volume) {
		bgmVolume = volume;
	}

	/** getBGMVolume as MediaPlayer takes it, 0..1 */
	public static float getExecutableBGMVolume() {
		// For example, a volume of 50 gives 0.5.
		return bgmVolume / 100f;
	}

	public static boolean isMaintainStageRoute() {
		return maintainStageRoute;
	}

	public static void setMaintainStageRoute(boolean on) {
		maintainStageRoute = on;
	}

	public static boolean isAutoMoveToChapterWhenNextStageIsCleard() {
		return autoMoveToChapter;
	}

	public static void setAutoMoveToChapterWhenNextStageIsCleard(boolean on) {
		autoMoveToChapter = on;
	}

	/** percent of the normal route width */
	public static int getRouteWidthRate() {
		return routeWidthRate;
	}

	public static void setRouteWidthRate(int rate) {
		routeWidthRate = rate;
	}

	public static boolean isGraphicQualityHigh() {
		return graphicQualityHigh;
	}

	public static void setGraphicQualityHigh(boolean high) {
		graphicQualityHigh = high;
	}

	public static void saveSettings(Context context) {
		getPreferences(context).edit()
				.putBoolean("soundOn", soundOn)
				.putBoolean("bgmOn", bgmOn)
				.putInt("bgmVolume", bgmVolume)
				.putBoolean("maintainStageRoute", maintainStageRoute)
				.putBoolean("autoMoveToChapter", autoMoveToChapter)
				.putInt("routeWidthRate", routeWidthRate)
				.putBoolean("graphicQualityHigh", graphicQualityHigh)
				.commit();
	}

	// ranking and star points
	public static boolean canRegistrScore(Context context) {
		// True once the fully routed stages sum to more than zero.
		return getTotalRouteScore() > 0;
	}

	public static String getApplicationUniqueID() {
		return applicationUniqueID;
	}

	public static void setApplicationUniqueID(String id) {
		applicationUniqueID = id;
	}

	public static int getTotalRouteScore() {
		int score = 0;
		for (int chapter = 1; chapter <= pcbs.length; chapter++) {
			for (int stage = 1; stage <= pcbs[chapter - 1].length; stage++)
				score += getStageScore(chapter, stage);
		}
		return score;
	}

	public static int getAvailableStarPoint() {
		return availableStarPoint;
	}

	/** adds (or with a negative count spends) star points and saves them */
	public static void addAvailableStarPoint(Context context, int count) {
		// Saved at once through saveRankingInformation, together with the id and the purchased
		// count.
		availableStarPoint += count;
		saveRankingInformation(context);
	}

	public static int getPurchasedStarPoint() {
		return purchasedStarPoint;
	}

	/** credits bought star points (available and purchased) and saves them */
	public static void addPurchasedStarPoint(Context context, int count) {
		purchasedStarPoint += count;
		// Goes through addAvailableStarPoint, so both counts are saved in one commit.
		addAvailableStarPoint(context, count);
	}

	/** forThisGame: this game's page, else the original game's; asks first */
	public static void gotoIntroductionPage(final Activity activity, boolean forThisGame) {
		final String url = URL_INTRODUCTION + (forThisGame ? "router_aqua" : "router_original");
		new SAlertDialog() {
			@Override
			public void pressedYes() {
				// Opens the page through an ACTION_VIEW intent, and only after the user answers
				// yes.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}.showYesNo(activity, 0, forThisGame ? R.string.GO_TO_INTRODUCTION_PAGE_OF_ROUTER_AQUA
				: R.string.GO_TO_INTRODUCTION_PAGE_OF_ROUTER_ORIGINAL);
	}
}
