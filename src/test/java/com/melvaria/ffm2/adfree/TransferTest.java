/*
 * Tests the Transfers tab, its player list and the confirm screen against the StandInSite server.
 * transfers() logs in, waits for My Team, opens tab 2 past the deadline dialog and waits for the
 * 20-cell transfer grid; list() opens the player list for a cell, choose() taps a player and an
 * action, and returned() hands the list's result back to the transfers screen and waits for the
 * redraw. Most state checks read static fields of ActivityTransfer, such as gridView, tv1 to tv3,
 * confirm and reset, and the site's JSON through manager(). The @Before and @After methods switch
 * Robolectric's real spinner selection on for each test and off again afterwards.
 */
package com.melvaria.ffm2.adfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInSite;

public class TransferTest extends AppCase {
	/**
	 * Set by transfers(m); the confirm test pauses and resumes it to mimic the confirm screen
	 * covering it.
	 */
	static ActivityMain main;

	/** Spinners tell their listener once, as on a device (Robolectric's shadow otherwise tells it twice). */
	@Before
	public void realSpinners() {
		// Cleared again after every test so the setting does not carry over to other test classes.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Logs in, lets My Team load, and opens the TRANSFERS tab past its deadline dialog. */
	static ActivityTransfer transfers() {
		return transfers(login(StandInSite.EMAIL));
	}

	/** Lets the tab screen m's My Team load and opens its TRANSFERS tab past the deadline dialog. */
	static ActivityTransfer transfers(ActivityMain m) {
		main = m;
		// My Team must finish loading before the tab switch, otherwise the two screens' fetches
		// would overlap.
		waitFor("My Team", () -> ActivityTeam.gridView.getChildCount() == 25);
		ActivityMain.tabHost.setCurrentTab(2);
		press(dialog("Transfer Deadline"), AlertDialog.BUTTON_POSITIVE);
		// The grid having 20 children is not enough on its own; tv3, the bank, turning visible
		// marks that the prices and money are filled in.
		waitFor("the transfers grid", () -> ActivityTransfer.gridView.getChildCount() == 20 && ActivityTransfer.tv3.getVisibility() == View.VISIBLE);
		return (ActivityTransfer) main.getLocalActivityManager().getActivity("trans");
	}

	static ImageCell cell(int n) {
		return (ImageCell) ActivityTransfer.gridView.getChildAt(n);
	}

	static String player(int n) {
		// Name and price as shown, e.g. "Kell £5.0m".
		return cell(n).textView1.getText() + " " + cell(n).textView2.getText();
	}

	static String state() {
		// Line breaks become spaces, giving for example "FT 1|COST 0 pts|BANK 1.5m".
		return (ActivityTransfer.tv1.getText() + "|" + ActivityTransfer.tv2.getText() + "|" + ActivityTransfer.tv3.getText()).replace('\n', ' ');
	}

	/** Taps v and the QuickAction item titled title; with title null, lists the items and closes the popup. */
	static List<String> action(View v, String title) {
		v.performClick();
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tracks = (ViewGroup) w.getContentView().findViewById(R.id.tracks);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tracks.getChildCount(); i++) {
			titles.add(((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
			if (titles.get(i).equals(title)) {
				// After a click the popup is left for the item's handler to close, and the titles
				// so far are returned.
				tracks.getChildAt(i).performClick();
				return titles;
			}
		}
		// A title that was asked for but not offered fails the test and lists what was offered.
		if (title != null)
			fail("no " + title + " in " + titles);
		// When only listing, the popup is dismissed so it does not cover the next tap.
		w.dismiss();
		return titles;
	}

	/** Transfer on grid cell n: the player list that opens, drawn. */
	static ActivityTransferList list(ActivityTransfer t, int n) {
		action(cell(n), "Transfer");
		ActivityTransferList l = next(t);
		// Waits for the loading dialog to have been created and closed and for the table to hold
		// more than its header row.
		waitFor("the player list", () -> l.dialog != null && !l.dialog.isShowing() && l.tbl.getChildCount() > 1);
		return l;
	}

	/** Chooses item k of a spinner and waits for the table it draws. */
	static void pick(ActivityTransferList l, Spinner s, int k) {
		s.setSelection(k);
		// The first spinner's choice shows up in l.pos and the second's in l.sortposi; the table
		// is also checked so the wait ends only after the redraw.
		waitFor("the list for item " + k, () -> (s == l.spinner1 ? l.pos : l.sortposi) == k && !l.dialog.isShowing() && l.tbl.getChildCount() > 1);
	}

	/** Column c of the table's rows (header at 0), trimmed. */
	static List<String> column(ActivityTransferList l, int c) {
		List<String> col = new ArrayList<String>();
		for (int r = 0; r < l.tbl.getChildCount(); r++)
			col.add(((TextView) ((ViewGroup) l.tbl.getChildAt(r)).getChildAt(c)).getText().toString().trim());
		return col;
	}

	/** Taps the player's name in the list and the QuickAction item title. */
	static void choose(ActivityTransferList l, String name, String title) {
		int r = column(l, 1).indexOf(name);
		// Row 0 is the header, so a name must sit at index 1 or later; indexOf gives -1 when it is
		// missing.
		assertTrue(name + " listed", r > 0);
		action(((ViewGroup) l.tbl.getChildAt(r)).getChildAt(1), title);
	}

	/** Chooses name for the transfer; the list closes with result 1, delivered to the transfers screen. */
	static void transfer(ActivityTransfer t, int n, String name) {
		ActivityTransferList l = list(t, n);
		choose(l, name, "Transfer");
		returned(t, l);
	}

	static void returned(ActivityTransfer t, ActivityTransferList l) {
		assertTrue(l.isFinishing());
		// Hands the list's Intent, result code and result Intent to the transfers screen's result
		// handling, since the two run as separate Activities in the test.
		shadowOf(t).receiveResult(l.getIntent(), shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		redrawn();
	}

	static void redrawn() {
		waitFor("the grid redrawn", () -> ActivityTransfer.gridView.getChildCount() == 20);
	}

	static void refused(ActivityTransferList l, String name, String message) {
		choose(l, name, "Transfer");
		press(dialog(message), AlertDialog.BUTTON_POSITIVE);
		// A refused choice keeps the list open for another pick.
		assertFalse(l.isFinishing());
	}

	static JSONObject manager() throws Exception {
		// The site's live data; tests change it before logging in or read it after a POST.
		return site.data().getJSONArray("managers").getJSONObject(0);
	}

	@Test
	public void transfersShowSquadWithPricesAndOfferActionsAlsoInReusedCells() {
		ActivityTransfer t = transfers();
		String[] squad = { "Kell £5.0m", "Quist £4.5m", "Marsh £6.0m", "Dunmore £6.5m", "Kowal £5.5m", "Rahman £6.0m", "Grady £4.5m",
			"Garnier £9.0m", "Mendes £9.5m", "Teller £10.0m", "Crane £8.0m", "Joyce £6.5m", "Varga £11.0m", "Osei £8.0m", "Eller £7.5m" };
		// The grid indexes that hold squad players; the other indexes are gaps and must be hidden.
		List<Integer> cells = Arrays.asList(1, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18);
		for (int n = 0; n < 20; n++) {
			assertEquals("cell " + n, cells.contains(n) ? View.VISIBLE : View.GONE, cell(n).getVisibility());
			if (cells.contains(n))
				assertEquals(squad[cells.indexOf(n)], player(n));
		}
		assertEquals(View.VISIBLE, cell(7).injured.getVisibility());
		assertEquals("FT 1|COST 0 pts|BANK 1.5m", state());
		// A player with no pending transfer is offered just Player Info and Transfer.
		assertEquals(Arrays.asList("Player Info", "Transfer"), action(cell(6), null));

		transfer(t, 6, "Bosco");
		// Once a transfer is pending on a cell, Cancel Transfer is added for that cell only.
		assertEquals(Arrays.asList("Player Info", "Transfer", "Cancel Transfer"), action(cell(6), null));
		assertEquals(Arrays.asList("Player Info", "Transfer"), action(cell(5), null));

		// the grid hands the adapter a cell that showed another position
		TransferAdapter adapter = (TransferAdapter) ActivityTransfer.gridView.getAdapter();
		ImageCell kowal = cell(7), hidden = cell(0);
		// Rebinding Kowal's cell to Marsh's position must also clear the injury badge Kowal had.
		adapter.getView(5, kowal, ActivityTransfer.gridView);
		assertEquals("Marsh £6.0m|" + View.GONE, player(7) + "|" + kowal.injured.getVisibility());
		adapter.getView(1, hidden, ActivityTransfer.gridView);
		assertEquals("Kell £5.0m|" + View.VISIBLE, player(0) + "|" + hidden.getVisibility());
		// Position 0 is a gap, so a reused cell must be hidden.
		adapter.getView(0, kowal, ActivityTransfer.gridView);
		assertEquals(View.GONE, kowal.getVisibility());
	}

	@Test
	public void unlimitedTransfersShowAndHideTheWildcard() throws Exception {
		// A null ft is the unlimited case, which shows "FT Unlimited" and hides tv2.
		manager().put("ft", JSONObject.NULL);
		ActivityTransfer t = transfers();
		assertTrue(state(), state().startsWith("FT Unlimited|"));
		assertEquals(View.INVISIBLE, ActivityTransfer.tv2.getVisibility());
		transfer(t, 6, "Bosco");
		// Bank after Dunmore out and Bosco in: 1.5 + 6.5 - 4.5 = 3.5.
		assertTrue(state(), state().startsWith("FT Unlimited|") && state().endsWith("BANK 3.5m"));
		assertEquals(View.INVISIBLE, ActivityTransfer.tv2.getVisibility());
		ActivityTransfer.confirm.performClick();
		ActivityConfirmTrans c = next(t);
		// The checkbox on the confirm screen stays hidden with unlimited transfers.
		assertEquals(View.GONE, c.cb.getVisibility());
	}

	@Test
	public void transferListFiltersSortsRefusesAndReturnsChoice() throws Exception {
		ActivityTransfer t = transfers();
		ActivityTransferList l = list(t, 6);
		assertEquals("BANK\n8.0m", l.tv.getText().toString());
		// The list opens filtered to the replaced player's position: item 4 is defenders, matching
		// Dunmore, so every row reads D.
		assertEquals(4, l.spinner1.getSelectedItemPosition());
		assertEquals(Arrays.asList("P", "Name", "Team", "£", "TS"), header(l));
		List<String> types = column(l, 0);
		assertEquals(15, types.size());
		assertTrue(types.subList(1, 15).stream().allMatch("D"::equals));
		assertEquals("Marsh", column(l, 1).get(1));
		descending(column(l, 4));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse("a loading dialog left over the list", d instanceof ProgressDialog && d.isShowing());

		choose(l, "Okafor", "Player Info");
		assertEquals(ActivityPlayerInfo.class.getName(), started(l).getComponent().getClassName());
		assertTrue(ActivityTeam.url.endsWith("/elements/3"));

		pick(l, l.spinner1, 2); // dream team, grouped by position
		List<String> dream = column(l, 0).subList(1, l.tbl.getChildCount());
		// The dream team is at most eleven players, listed goalkeepers, defenders, midfielders,
		// forwards.
		assertTrue(dream.size() > 0 && dream.size() <= 11);
		grouped(dream);
		for (int k = 3; k <= 6; k++) { // each position
			pick(l, l.spinner1, k);
			for (String p : column(l, 0).subList(1, l.tbl.getChildCount()))
				assertEquals("GDMF".substring(k - 3, k - 2), p);
		}
		String[] clubs = { "7 ARS", "9 CHE", "12 LIV", "13 MCI", "14 MUN", "23 TOT" };
		for (String club : clubs) {
			// The club's spinner index is the number before the code, e.g. 7 for ARS.
			pick(l, l.spinner1, Integer.parseInt(club.split(" ")[0]));
			for (String c : column(l, 2).subList(1, l.tbl.getChildCount()))
				assertEquals(club.split(" ")[1], c);
			grouped(column(l, 0).subList(1, l.tbl.getChildCount()));
		}
		pick(l, l.spinner1, 1); // all, sorted by total score
		assertEquals(42, l.tbl.getChildCount()); // 41 players (Zeller unavailable) and the header
		assertEquals(1, l.spinner2.getSelectedItemPosition());
		descending(column(l, 4));

		// Pairs of a JSON stat key and the header it shows as; spinner2 item k uses pair k - 1,
		// and item 1 is total points, the default.
		String[] stats = ("total_points TS,event_points RS,now_cost P,selected_by_percent TSB,minutes MP,goals_scored GS,assists A,"
				+ "clean_sheets CS,goals_conceded GC,own_goals OG,penalties_saved PS,penalties_missed PM,yellow_cards YC,red_cards RC,saves S,"
				+ "bonus B,ea_index PPI,form F,dreamteam_count TIDT,value_form VF,value_season VS,points_per_game PPG,transfers_in TI,"
				+ "transfers_out TO,transfers_in_event TIR,transfers_out_event TOR,cost_change_start PR,cost_change_start_fall PF,"
				+ "cost_change_event PRR,cost_change_event_fall PFR").split(",");
		for (int k = 2; k <= 30; k++) {
			pick(l, l.spinner2, k);
			String[] s = stats[k - 1].split(" ");
			assertEquals(s[1], header(l).get(4));
			double max = -1e9;
			// Row 0 of jsonInfo is skipped, and players whose status is "u" are left out of the
			// maximum, as the list leaves them out.
			for (int i = 1; i < ActivityTransfer.jsonInfo.length(); i++) {
				JSONArray row = ActivityTransfer.jsonInfo.getJSONArray(i);
				if (!row.getString(ActivityTransfer.jsonStat.getInt("status")).equals("u"))
					max = Math.max(max, row.getDouble(ActivityTransfer.jsonStat.getInt(s[0])));
			}
			// Price and the price-change stats appear in the list at a tenth of their raw value,
			// so the top entry is scaled back up; a shown 4.5 for k 3 compares with a raw 45.
			double top = Double.parseDouble(column(l, 4).get(1)) * (k == 3 || k >= 27 ? 10 : 1);
			// The list's first row must carry the highest value of the chosen stat.
			assertEquals(s[0], max, top, 1e-6);
			descending(column(l, 4));
		}

		refused(l, "Hollis", "Cannot transfer player of different position.");
		refused(l, "Marsh", "This player is already in your team.");
		refused(l, "Okafor", "You cannot have more than 3 players of same team.");
		choose(l, "Bosco", "Transfer");
		// The list finishes with result code 1 when a transfer is chosen.
		assertEquals(1, shadowOf(l).getResultCode());
		returned(t, l);
		assertEquals("Bosco £4.5m", player(6));
		// One free transfer is used and the bank goes from 1.5m to 3.5m.
		assertEquals("FT 0|COST 0 pts|BANK 3.5m", state());
		assertEquals(View.VISIBLE, ActivityTransfer.confirm.getVisibility());
		assertEquals(View.VISIBLE, ActivityTransfer.reset.getVisibility());
	}

	static List<String> header(ActivityTransferList l) {
		List<String> h = new ArrayList<String>();
		ViewGroup row = (ViewGroup) l.tbl.getChildAt(0);
		for (int c = 0; c < row.getChildCount(); c++)
			h.add(((TextView) row.getChildAt(c)).getText().toString().trim());
		return h;
	}

	static void descending(List<String> col) {
		for (int i = 2; i < col.size(); i++)
			assertTrue(col.get(i - 1) + " before " + col.get(i), Double.parseDouble(col.get(i - 1)) >= Double.parseDouble(col.get(i)));
	}

	static void grouped(List<String> types) {
		for (int i = 1; i < types.size(); i++)
			assertTrue(types.toString(), "GDMF".indexOf(types.get(i - 1)) <= "GDMF".indexOf(types.get(i)));
	}

	@Test
	public void cancelAndResetPutBackAndNegativeBankBlocksConfirm() {
		ActivityTransfer t = transfers();
		transfer(t, 18, "Ibarra");
		assertEquals("Ibarra £9.5m", player(18));
		// Bank: 1.5 + 7.5 for Eller - 9.5 for Ibarra = -0.5.
		assertEquals("FT 0|COST 0 pts|BANK -0.5m", state());
		ActivityTransfer.confirm.performClick();
		press(dialog("You do not have enough funds to make these transfers"), AlertDialog.BUTTON_POSITIVE);
		// With funds below zero, confirm shows the refusal and starts no screen.
		assertTrue(shadowOf(t).peekNextStartedActivity() == null);

		action(cell(18), "Cancel Transfer");
		redrawn();
		assertEquals("Eller £7.5m", player(18));
		// Cancelling the only transfer restores the player, the free transfer and the bank.
		assertEquals("FT 1|COST 0 pts|BANK 1.5m", state());
		assertEquals(View.GONE, ActivityTransfer.confirm.getVisibility());

		transfer(t, 6, "Bosco");
		ActivityTransfer.reset.performClick();
		redrawn();
		assertEquals("Dunmore £6.5m", player(6));
		assertEquals("FT 1|COST 0 pts|BANK 1.5m", state());
		// Reset with nothing pending left hides itself.
		assertEquals(View.GONE, ActivityTransfer.reset.getVisibility());
		assertEquals(Arrays.asList("Player Info", "Transfer"), action(cell(6), null));
	}

	@Test
	public void severalTransfersAddUpBankFreeTransfersAndCost() {
		ActivityTransfer t = transfers();
		transfer(t, 6, "Bosco");
		transfer(t, 6, "Esposito"); // the same slot again: still one transfer, Bosco's price goes back
		assertEquals("Esposito £5.5m", player(6));
		// Bosco's price is refunded and Esposito's is charged: 1.5 + 6.5 - 5.5 = 2.5, with one
		// transfer used.
		assertEquals("FT 0|COST 0 pts|BANK 2.5m", state());
		transfer(t, 18, "Ibarra");
		// A second transfer goes past the free one: FT -1 and a cost of 4 points, with the bank at
		// 2.5 + 7.5 - 9.5 = 0.5.
		assertEquals("FT -1|COST -4 pts|BANK 0.5m", state());
		action(cell(6), "Cancel Transfer");
		redrawn();
		assertEquals("Dunmore £6.5m", player(6));
		assertEquals("Ibarra £9.5m", player(18));
		// Cancelling the first transfer leaves Ibarra alone: FT 0, no cost, bank -0.5m.
		assertEquals("FT 0|COST 0 pts|BANK -0.5m", state());
		ActivityTransfer.reset.performClick();
		redrawn();
		assertEquals("Eller £7.5m", player(18));
		assertEquals("FT 1|COST 0 pts|BANK 1.5m", state());
	}

	@Test
	public void clubLimitCountsTheBenchKeeperAndPendingTransfersButNotTheReplacedPlayer() {
		ActivityTransfer t = transfers();
		ActivityTransferList l = list(t, 6);
		refused(l, "Sato", "You cannot have more than 3 players of same team."); // Man City: Quist (bench keeper), Rahman, Teller
		// Backing out returns a result that changes nothing.
		l.onBackPressed();
		returned(t, l);
		assertEquals("FT 1|COST 0 pts|BANK 1.5m", state());
		transfer(t, 5, "Bosco"); // Marsh (Arsenal) out, a third from Man Utd in
		l = list(t, 6);
		refused(l, "Bosco", "This player is already in your team.");
		refused(l, "Abbott", "You cannot have more than 3 players of same team.");
		choose(l, "Okafor", "Transfer"); // Arsenal is down to two
		returned(t, l);
		assertEquals("Okafor £5.5m", player(6));
		transfer(t, 17, "Pryce"); // Osei out: Liverpool stays at three with Kowal and Mendes
		assertEquals("Pryce £6.0m", player(17));
	}

	@Test
	public void confirmReportsRefusalsThenPostsTransfersAndMyTeamReloads() throws Exception {
		ActivityTransfer t = transfers();
		transfer(t, 6, "Bosco");
		Instrumentation device = new Instrumentation();
		device.callActivityOnPause(main); // covered by the confirm screen
		site.stop();
		ActivityTransfer.confirm.performClick();
		ActivityConfirmTrans c = next(t);
		c.confirm.performClick();
		press(dialog("Connection Problem"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(c.isFinishing());

		StandInSite.start();
		site.updating = true; // the site answers with a page, not the redirect, and saves nothing
		ActivityTransfer.confirm.performClick();
		c = next(t);
		c.confirm.performClick();
		press(dialog("Connection Problem"), AlertDialog.BUTTON_POSITIVE);
		// A failed post keeps the pending transfer, so confirm stays visible.
		assertEquals(View.VISIBLE, ActivityTransfer.confirm.getVisibility());

		site.updating = false;
		ActivityTransfer.confirm.performClick();
		c = next(t);
		ViewGroup row = (ViewGroup) c.tbl.getChildAt(1);
		// One pending transfer: a header row and a single row with the player in and the player
		// out.
		assertEquals(2, c.tbl.getChildCount());
		assertEquals(" Bosco ", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals(" Dunmore ", ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals(View.VISIBLE, c.cb.getVisibility());
		c.confirm.performClick();
		press(dialog("Transfer(s) Successful"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(c.isFinishing());
		String post = site.requests.get(site.requests.size() - 1);
		// The last request must be the confirm POST carrying Bosco's element for pick 3 and an
		// empty wildcard field.
		assertTrue(post, post.startsWith("POST https://fantasy.premierleague.com/transfers/confirm/ ") && post.contains("pick_formset-3-element=32")
				&& post.contains("transfers_form-wildcard=&"));
		assertEquals(32, manager().getJSONArray("slots").getInt(3));
		// The site saved the bank as 35, the 3.5m shown before, kept in tenths.
		assertEquals(35, manager().getInt("bank"));
		assertEquals(0, manager().getInt("ft"));
		assertEquals(View.GONE, ActivityTransfer.confirm.getVisibility());

		// Resuming the tab screen reloads My Team, which must fetch the team again.
		device.callActivityOnResume(main);
		ActivityMain.tabHost.setCurrentTab(0);
		waitFor("My Team fetched again", () -> ActivityTeam.gridView.getChildCount() == 25
				&& "Bosco".equals(((ImageCell) ActivityTeam.gridView.getChildAt(6)).textView1.getText().toString()));
		assertEquals("GET https://fantasy.premierleague.com/my-team/", site.requests.get(site.requests.size() - 1));
	}

	@Test
	public void playerInfoReportsNoConnectionThenShowsDetailsAndFixtureHistory() {
		ActivityTransfer t = transfers();
		site.stop();
		action(cell(7), "Player Info");
		// With the site down the info screen reports the problem and finishes once the dialog is
		// accepted.
		ActivityPlayerInfo failed = next(t);
		press(dialog("Connection Problem"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(failed.isFinishing());

		StandInSite.start();
		action(cell(7), "Player Info");
		ActivityPlayerInfo p = next(t);
		waitFor("the player's details", () -> p.rl.getVisibility() == View.VISIBLE);
		assertEquals("Piotr Kowal £5.5m", p.namet.getText().toString());
		assertEquals("Defender|Liverpool|12.6%|2|Hamstring injury - expected back 22 Sep", p.post.getText().toString().trim() + "|"
				+ p.teamt.getText().toString().trim() + "|" + p.tsbt.getText().toString().trim() + "|" + p.totscot.getText().toString().trim()
				+ "|" + p.newst.getText().toString().trim());
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < p.tbl.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) p.tbl.getChildAt(r);
			StringBuilder b = new StringBuilder();
			for (int c = 0; c < row.getChildCount(); c++)
				b.append(((TextView) row.getChildAt(c)).getText().toString().trim()).append(c < 16 ? " " : "");
			rows.add(b.toString());
		}
		assertEquals(Arrays.asList("R O MP GS A CS GC OG PS PM YC RC S B ESP V P", "1 MCI(H) 1-1 90 0 0 0 1 0 0 0 0 0 0 0 9 6.0 2",
				"2 CHE(A) 0-2 90 0 0 0 2 0 0 0 1 0 0 0 3 6.0 0", "3 MUN(H) 2-2 0 0 0 0 0 0 0 0 0 0 0 0 0 5.5 0",
				" Total 180 0 0 0 3 0 0 0 1 0 0 0 12  2"), rows);
	}
}
