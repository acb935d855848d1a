/*
 * Tests the tab screen and My Team under Robolectric: the tab strip's arrows and flings, the
 * transfer deadline and rate prompts, the squad grid, the captain popup, drag substitutions,
 * saving the team, logging out and reloading. team() logs in and waits for the static
 * ActivityTeam.gridView to hold its 25 cells; cell(), grid(), tap() and drag() all read that
 * static grid, so team() must come first in each test. The static main keeps the tab screen for
 * frame(), fling() and the key events. dropRulesKeepTheFormationAndKeepers runs without the site:
 * it builds detached cells and drives ImageCell.acceptDrop through ActivityTeam's static formation
 * fields.
 */
package com.melvaria.ffm2.adfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInSite;

/** Tab screen and My Team. Native graphics: the tab strip measures its real text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamTest extends AppCase {
	/**
	 * Set by team() or login() in each test; the helpers that read the tab screen use it.
	 */
	static ActivityMain main;

	/** Logs the manager in (touch mode, as a finger does) and waits for My Team's 25 cells. */
	static ActivityTeam team(String email) {
		// Touch mode makes the views respond to taps and drags as they do under a finger.
		new Instrumentation().setInTouchMode(true);
		main = login(email);
		waitFor("the team grid", () -> ActivityTeam.gridView.getChildCount() == 25);
		return (ActivityTeam) main.getLocalActivityManager().getActivity("team");
	}

	static ImageCell cell(int n) {
		return (ImageCell) ActivityTeam.gridView.getChildAt(n);
	}

	/** The grid as the user sees it: name and badges of each shown cell. */
	static String grid() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 25; i++) {
			ImageCell c = cell(i);
			// Hidden cells are left out, so the string lists only the cells a user sees, each as
			// index:name with (C), (V) or (i) badges.
			if (c.getVisibility() == View.VISIBLE)
				s.append(i).append(':').append(c.textView1.getText()).append(c.captain.isShown() ? "(C)" : "")
						.append(c.vicecaptain.isShown() ? "(V)" : "").append(c.injured.isShown() ? "(i)" : "").append(' ');
		}
		return s.toString().trim();
	}

	/** Taps a cell; returns the QuickAction's item list. */
	static ViewGroup tap(int n) {
		cell(n).performClick();
		// The QuickAction shows as a PopupWindow; its items sit in the group with id tracks.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
	}

	static String title(ViewGroup items, int i) {
		return ((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
	}

	static void choose(int n, String title) {
		ViewGroup items = tap(n);
		for (int i = 0; i < items.getChildCount(); i++)
			if (title(items, i).equals(title))
				items.getChildAt(i).performClick();
		// The looper is drained even when no item matched, so whatever a chosen item posted has
		// run before the caller looks.
		ShadowLooper.idleMainLooper();
	}

	/** A finger at the centre of cell n, in the drag layer's coordinates. */
	static void touch(DragLayer layer, int action, int n) {
		Rect r = new Rect();
		cell(n).getDrawingRect(r);
		// getDrawingRect gives the cell's own coordinates; shifting the rect into the layer's
		// coordinates makes the event land on that cell when the layer dispatches it.
		layer.offsetDescendantRectToMyCoords(cell(n), r);
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, so each call is a fresh event to the
		// layer.
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
	}

	/** Long-presses cell from and drags it with the finger onto cell to. */
	static void drag(ActivityTeam team, int from, int to) {
		DragLayer layer = (DragLayer) team.findViewById(R.id.drag_layer);
		touch(layer, MotionEvent.ACTION_DOWN, from);
		// Holding the press for a second passes the long-press timeout, which is what starts the
		// drag before the finger moves.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		touch(layer, MotionEvent.ACTION_MOVE, to);
		touch(layer, MotionEvent.ACTION_UP, to);
		ShadowLooper.idleMainLooper();
	}

	/** A frame of the tab screen after half a second, which runs a started smooth scroll. */
	static void frame() {
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		View root = main.getWindow().getDecorView();
		// Drawing the whole decor view into a bitmap of the root's size renders a frame, which is
		// when the scroll that was started advances.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A fast horizontal swipe across the tab content. */
	static void fling(int fromX, int toX) {
		View root = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		// The three events are 10 ms apart at y 300; fling(280, 40) moves left through x 160,
		// which the tab screen treats as a swipe to the next tab.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
		ShadowLooper.idleMainLooper();
	}

	static String arrows() {
		// Joins the two arrows' visibility constants, so "8/0" means prev gone and next visible.
		return ActivityMain.prev.getVisibility() + "/" + ActivityMain.next.getVisibility();
	}

	@Test
	public void tabScreenArrowsFlingDeadlineAndRatePrompt() {
		// A stored launch count of 4 in the apprater preferences makes this login show the rate
		// prompt the next steps answer.
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 4).commit();
		TimeZone zone = TimeZone.getDefault();
		// The deadline message is formatted in the default time zone, so the test fixes it to UTC
		// and restores the old zone in the finally block.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			team(StandInSite.EMAIL);
			press(dialog("Rate this app"), AlertDialog.BUTTON_POSITIVE);
			// Answering yes starts a view Intent on the app's store page.
			assertEquals("market://details?id=com.melvaria.ffm2.adfree", started(main).getDataString());
			TabWidget tabs = main.getTabHost().getTabWidget();
			String titles = "";
			for (int i = 0; i < tabs.getChildCount(); i++)
				titles += ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText() + "|";
			assertEquals(" MY TEAM | VIEW PTS | TRANSFERS | LEAGUES | FIXTURES | THE SCOUT | RULES |", titles);

			assertEquals(View.GONE + "/" + View.VISIBLE, arrows());
			ActivityMain.next.performClick();
			frame();
			// Fully scrolled right means the scroll offset equals the strip's content width minus
			// the visible width.
			assertEquals(ActivityMain.hsv.getChildAt(0).getWidth() - ActivityMain.hsv.getWidth(), ActivityMain.hsv.getScrollX());
			assertEquals(View.VISIBLE + "/" + View.GONE, arrows());
			ActivityMain.prev.performClick();
			frame();
			assertEquals(0, ActivityMain.hsv.getScrollX());
			assertEquals(View.GONE + "/" + View.VISIBLE, arrows());

			fling(280, 40);
			// A right-to-left swipe selects the next tab and a left-to-right swipe the previous
			// one.
			assertEquals(1, main.getTabHost().getCurrentTab());
			fling(40, 280);
			assertEquals(0, main.getTabHost().getCurrentTab());

			main.getTabHost().setCurrentTab(2);
			// Opening the Transfers tab shows the deadline dialog before anything else.
			assertEquals("Transfers for Gameweek 4 must be confirmed by\n15 Sep 11:30 (Coordinated Universal Time)",
					shadowOf(dialog("Transfer Deadline")).getMessage().toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void myTeamShowsTheStandInSquadAlsoInReusedCells() {
		team(StandInSite.EMAIL);
		assertEquals("2:Kell 5:Marsh 6:Dunmore 8:Kowal(i) 9:Rahman 10:Garnier 11:Mendes(V) 13:Teller 14:Crane 16:Varga(C) 18:Osei"
				+ " 20:Quist 22:Grady 23:Joyce 24:Eller", grid());
		// The second line of a My Team cell holds the club and whether the match is home or away.
		assertEquals("MUN (A)", cell(2).textView2.getText().toString());
		assertEquals(R.drawable.shirt_1_1, shadowOf(cell(2).iv.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.shirt_3, shadowOf(cell(6).iv.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.shirt_7_1, shadowOf(cell(20).iv.getDrawable()).getCreatedFromResId());
		assertEquals("Gameweek 4", ((TextView) main.getLocalActivityManager().getActivity("team").findViewById(R.id.textView1)).getText().toString());

		// the grid hands the adapter a cell that showed another position
		ImageCellAdapter adapter = (ImageCellAdapter) ActivityTeam.gridView.getAdapter();
		ImageCell varga = cell(16), hidden = cell(0);
		// Cell 16, which showed Varga, is rebound to position 5, so child 16 now reads Marsh; the
		// adapter has to overwrite every field and badge, including the (C) badge it showed
		// before.
		adapter.getView(5, varga, ActivityTeam.gridView);
		// Hidden cell 0 is rebound to position 2 and must become visible, so child 0 now reads
		// Kell.
		adapter.getView(2, hidden, ActivityTeam.gridView);
		assertEquals("0:Kell 2:Kell 5:Marsh 6:Dunmore 8:Kowal(i) 9:Rahman 10:Garnier 11:Mendes(V) 13:Teller 14:Crane 16:Marsh 18:Osei"
				+ " 20:Quist 22:Grady 23:Joyce 24:Eller", grid());
		adapter.getView(0, varga, ActivityTeam.gridView);
		// Position 0 is an empty slot, so a reused filled cell must be marked empty and hidden.
		assertTrue(varga.mEmpty && varga.getVisibility() == View.GONE);
	}

	@Test
	public void newManagerAndUpdatingGameGetDialogs() {
		main = login(StandInSite.NEW_EMAIL);
		ActivityTeam team = (ActivityTeam) main.getLocalActivityManager().getActivity("team");
		press(dialog("Please select your initial squad from the website"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, started(team).getAction());
		// A new manager is sent to the website to pick a squad, and My Team finishes.
		assertTrue(team.isFinishing());

		site.updating = true;
		ActivityLogin.document1 = null;
		login(StandInSite.EMAIL);
		// With updating set, the site answers the login as a game update, and a dialog with that
		// title must appear.
		dialog("Game is being updated");
	}

	@Test
	public void tapSetsCaptainSwappingWithViceAndOpensPlayerInfo() {
		ActivityTeam team = team(StandInSite.EMAIL);
		ViewGroup items = tap(11);
		assertEquals(2, items.getChildCount());
		// A non-captain outfield cell offers Player Info and Set Captain.
		assertEquals("Player Info|Set Captain", title(items, 0) + "|" + title(items, 1));
		items.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		// Setting Mendes as captain moves the captaincy off Varga, who takes Mendes's former
		// vice-captaincy.
		assertTrue(grid().contains("11:Mendes(C) ") && grid().contains("16:Varga(V) "));
		// Any change to the team shows the confirm button.
		assertEquals(View.VISIBLE, ActivityTeam.confirmbut.getVisibility());

		choose(8, "Player Info");
		assertEquals(ActivityPlayerInfo.class.getName(), started(team).getComponent().getClassName());
		// Player Info records the player's address in the static ActivityTeam.url before starting
		// the info screen.
		assertTrue(ActivityTeam.url.endsWith("/elements/16"));
	}

	@Test
	public void dragSubstitutesAndRegroupsOrChangesNothing() {
		ActivityTeam team = team(StandInSite.EMAIL);
		String before = grid();
		drag(team, 24, 2); // a forward in goal
		assertEquals(before, grid());
		// A refused drop changes nothing, so the confirm button stays hidden.
		assertEquals(View.GONE, ActivityTeam.confirmbut.getVisibility());

		drag(team, 23, 5); // midfielder Joyce for defender Marsh: 4-4-2 becomes 3-5-2
		// The grid regroups by position after the swap, which is why players such as Kowal and
		// Mendes move to new indexes.
		assertEquals("2:Kell 6:Dunmore 7:Kowal(i) 8:Rahman 10:Joyce 11:Garnier 12:Mendes(V) 13:Teller 14:Crane 16:Varga(C) 18:Osei"
				+ " 20:Quist 22:Grady 23:Marsh 24:Eller", grid());
		assertEquals(View.VISIBLE, ActivityTeam.confirmbut.getVisibility());

		drag(team, 18, 22); // forward Osei off for defender Grady: 4-5-1
		assertEquals("2:Kell 5:Dunmore 6:Kowal(i) 8:Rahman 9:Grady 10:Joyce 11:Garnier 12:Mendes(V) 13:Teller 14:Crane 17:Varga(C)"
				+ " 20:Quist 22:Osei 23:Marsh 24:Eller", grid());
	}

	@Test
	public void confirmSavesTheTeamOrReportsConnectionProblem() throws Exception {
		ActivityTeam team = team(StandInSite.EMAIL);
		drag(team, 23, 5);
		drag(team, 22, 24); // bench order
		String saved = grid();
		ActivityTeam.confirmbut.performClick();
		press(dialog("Team Successfully Updated"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, ActivityTeam.confirmbut.getVisibility());
		// Reads what the site stored for the first manager, to check that the POST was saved.
		JSONObject m = site.data().getJSONArray("managers").getJSONObject(0);
		assertEquals("[101,104,105,106,112,108,109,110,111,113,114,102,115,103,107]", m.getJSONArray("lineup").toString());
		assertEquals(113, m.getInt("captain"));

		ActivityLogin.document1 = null; // a reload: the next start of the app
		team = team(StandInSite.EMAIL);
		// Reloading after the save shows exactly the grid that was confirmed.
		assertEquals(saved, grid());

		drag(team, 23, 10);
		site.updating = true; // the site answers with a page, not the redirect, and saves nothing
		ActivityTeam.confirmbut.performClick();
		// An answer that is a page rather than the redirect counts as a failure; cancelling the
		// dialog must leave the unsaved change and its confirm button in place.
		dialog("Connection Problem").cancel();
		assertEquals(View.VISIBLE, ActivityTeam.confirmbut.getVisibility());
		site.updating = false;
		site.stop();
		ActivityTeam.confirmbut.performClick();
		// A stopped site gives the same dialog.
		dialog("Connection Problem");
	}

	@Test
	public void backOnMyTeamLogsOut() {
		ActivityTeam team = team(StandInSite.EMAIL);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(dialog("Are you sure, you want to Logout?"), AlertDialog.BUTTON_POSITIVE);
		// Logout clears the stored cookies and the cached document, so the next login starts from
		// nothing.
		assertTrue(ActivityLogin.cookies.isEmpty());
		assertNull(ActivityLogin.document1);
		assertTrue(team.isFinishing());
	}

	@Test
	public void confirmedTransferReloadsMyTeamOnResume() throws Exception {
		team(StandInSite.EMAIL);
		main.getTabHost().setCurrentTab(2);
		// what a confirmed transfer did: Marsh's slot (103) holds Bosco (32)
		site.data().getJSONArray("managers").getJSONObject(0).getJSONArray("slots").put(2, 32);
		// The confirmed flag is what makes My Team reload on resume; the reload clears it again.
		ActivityConfirmTrans.confirmed = true;
		main.getTabHost().setCurrentTab(0);
		waitFor("the rebuilt grid", () -> grid().contains("5:Bosco "));
		assertFalse(ActivityConfirmTrans.confirmed);
	}

	static ImageCell at(String cell) {
		// A detached cell with just a number, a type and a filled flag is enough for acceptDrop,
		// with no grid or site behind it.
		ImageCell c = new ImageCell(RuntimeEnvironment.getApplication());
		c.mCellNumber = Integer.parseInt(cell.split(":")[0]);
		c.playertype = cell.split(":")[1];
		c.mEmpty = false;
		return c;
	}

	@Test
	public void dropRulesKeepTheFormationAndKeepers() {
		// defenders, midfielders, forwards on the pitch; cell:type dragged > cell:type dropped on; accepted?
		String[] cases = { "442 5:2>23:3 y", "343 6:2>23:3 n", "343 6:2>22:2 y", "523 11:3>24:4 n", "523 11:3>23:3 y",
				"451 17:4>22:2 n", "523 22:2>10:3 n", "433 22:2>10:3 y", "451 22:2>17:4 n", "442 22:2>16:4 y",
				"442 2:1>20:1 y", "442 20:1>2:1 y", "442 2:1>22:2 n", "442 20:1>5:2 n", "442 5:2>10:3 n" };
		for (String c : cases) {
			// Each case starts with the formation, e.g. "442" sets 4 defenders, 4 midfielders and
			// 2 forwards.
			ActivityTeam.numdef = c.charAt(0) - '0';
			ActivityTeam.nummid = c.charAt(1) - '0';
			ActivityTeam.numfor = c.charAt(2) - '0';
			// Strips the formation prefix and the trailing " y" or " n"; "442 5:2>23:3 y" gives
			// "5:2" dragged onto "23:3", with sourcepos 5 and acceptance expected.
			String[] move = c.substring(4, c.length() - 2).split(">");
			ActivityTeam.sourcepos = Integer.parseInt(move[0].split(":")[0]);
			// Each case text is the assertion message, so a failure names the case that broke.
			assertEquals(c, c.endsWith("y"), at(move[1]).acceptDrop(at(move[0]), 0, 0, 0, 0, null, null));
		}
		ImageCell empty = at("23:3");
		empty.mEmpty = true;
		// An empty target cell refuses any drop.
		assertFalse(empty.acceptDrop(at("5:2"), 0, 0, 0, 0, null, null));
		ActivityTeam.sourcepos = 22;
		assertFalse(ActivityTeam.benchsub);
		assertTrue(at("24:4").acceptDrop(at("22:2"), 0, 0, 0, 0, null, null));
		// A drop between two bench cells, 22 onto 24, is accepted and sets the static benchsub
		// flag.
		assertTrue(ActivityTeam.benchsub);
	}

	@Test
	public void captainAndViceSwapOnlyWithEachOther() {
		team(StandInSite.EMAIL);
		ViewGroup items = tap(16);
		// Varga, currently captain, is offered Set Vice Captain; taking it swaps the two roles
		// with Mendes.
		assertEquals("Player Info|Set Vice Captain", title(items, 0) + "|" + title(items, 1));
		items.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(grid().contains("11:Mendes(C) ") && grid().contains("16:Varga(V) "));
		choose(13, "Set Captain");
		// Captaincy given to a third player takes it from Mendes while Varga keeps the vice role.
		assertTrue(grid().contains("11:Mendes ") && grid().contains("13:Teller(C) ") && grid().contains("16:Varga(V) "));
		// Cell 22 offers a single item.
		assertEquals(1, tap(22).getChildCount());
	}
}
