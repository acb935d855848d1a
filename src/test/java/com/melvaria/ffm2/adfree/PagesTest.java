/*
 * Exercises the View Pts, Leagues, Fixtures, Rules and The Scout tabs under Robolectric against
 * the StandInSite server. Every test logs in through tab(), which waits for My Team to finish
 * loading, can stop the site so the chosen tab's first fetch fails, and then switches
 * ActivityMain.tabHost to the tab's index. The tab order, as the tab strip lists it, is My Team 0,
 * View Pts 1, Transfers 2, Leagues 3, Fixtures 4, The Scout 5 and Rules 6. The static helpers then
 * read the screen the way a user would: text views, table rows, pitch cells, expandable groups and
 * WebView pages. Screens that fail go through retry(), which restarts the site and taps the
 * screen's Retry button.
 */
package com.melvaria.ffm2.adfree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInSite;

public class PagesTest extends AppCase {
	/** Logs in, waits for My Team as a user sees it, then taps tab i. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(String email, int i, String tag, boolean siteDown) {
		// login() comes from AppCase and returns the tab screen; the tab Activities live in its
		// LocalActivityManager under string tags such as "team" and "vpts".
		ActivityMain main = login(email);
		ActivityTeam team = (ActivityTeam) main.getLocalActivityManager().getActivity("team");
		// Taps made while My Team's loading dialog is still up would race its fetch, so the tab
		// switch waits until that dialog is gone.
		waitFor("my team", () -> !team.dialog.isShowing());
		if (siteDown)
			site.stop();
		ActivityMain.tabHost.setCurrentTab(i);
		// The unchecked cast lets each caller take the Activity type it expects; a tag that does
		// not match the tab index would surface as a ClassCastException at the call site.
		return (T) main.getLocalActivityManager().getActivity(tag);
	}

	/** OK on "Connection Problem", the stand-in back up, then Retry. */
	static void retry(Activity a) {
		press(dialog("Connection Problem"), AlertDialog.BUTTON_POSITIVE);
		StandInSite.start();
		a.findViewById(R.id.retry).performClick();
		// Retry has to hide itself once tapped; a visible button here means the tap was ignored.
		assertEquals(View.GONE, a.findViewById(R.id.retry).getVisibility());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Looks the id up from the window's decor view so the view search runs through the
		// Activity's whole hierarchy.
		return text(a.getWindow().getDecorView(), id);
	}

	static String row(TableLayout t, int i) {
		TableRow r = (TableRow) t.getChildAt(i);
		String s = "";
		for (int j = 0; j < r.getChildCount(); j++)
			s += r.getChildAt(j) instanceof TextView ? ((TextView) r.getChildAt(j)).getText().toString().trim() + "|" : "";
		return s;
	}

	static ImageCell cell(Activity a, int n) {
		GridView g = (GridView) a.findViewById(R.id.image_grid_view);
		// The pitch grid has 25 cells; reading one before all are laid out would return null or a
		// cell at the wrong index.
		waitFor("the pitch", () -> g.getChildCount() == 25);
		return (ImageCell) g.getChildAt(n);
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Both key events are dispatched before the looper is drained, so any finish or page load
		// that the back key posts has run by the time the caller checks.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the group headed name and gives what its child WebView loaded. */
	static String expand(ExpandableListView l, String name) {
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i) instanceof TextView && ((TextView) l.getChildAt(i)).getText().toString().equals(name))
				l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, i);
		ShadowLooper.idleMainLooper();
		String data = null;
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i) instanceof WebView) {
				assertTrue(data == null); // one group open at a time
				data = shadowOf((WebView) l.getChildAt(i)).getLastLoadDataWithBaseURL().data;
			}
		return data;
	}

	/** Does what loads the scout's next page; a WebView keeps each loaded page in its history. */
	static String page(WebView w, Runnable action) {
		Object before = shadowOf(w).getLastLoadDataWithBaseURL();
		action.run();
		// The check is by reference: it waits for a new LoadDataWithBaseURL record, so a page with
		// the same HTML as the last one still counts as loaded.
		waitFor("a page", () -> shadowOf(w).getLastLoadDataWithBaseURL() != before);
		// Adds one history entry per loaded page, so later back presses have an entry to go back
		// through for every page.
		shadowOf(w).pushEntryToHistory("about:blank");
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void viewPointsShowsPitchBrowsesGameweeksStatsAndPlayerInfo() {
		ActivityViewPts v = tab(StandInSite.EMAIL, 1, "vpts", false);
		ImageCell mendes = cell(v, 11);
		assertEquals("Mendes", mendes.textView1.getText().toString());
		assertEquals("20", mendes.textView2.getText().toString());
		assertEquals(View.VISIBLE, mendes.captain.getVisibility());
		assertEquals("Kell", cell(v, 2).textView1.getText().toString());
		assertEquals("Quist", cell(v, 20).textView1.getText().toString());
		assertEquals("Kowal", cell(v, 22).textView1.getText().toString());
		assertEquals("PTS \n79", text(v, R.id.textView1));
		assertEquals("Transfers \n0", text(v, R.id.textView3));
		assertEquals("Archer Athletic\nSam Archer", text(v, R.id.textView2));
		// The next-gameweek button stays hidden while the latest gameweek is on show.
		assertEquals(View.GONE, v.findViewById(R.id.ngw).getVisibility());

		v.findViewById(R.id.pgw).performClick();
		// Advances the main looper by 300 ms so work posted after the tap has run before the
		// header text is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("Archer Athletic\nGoto Gameweek 2", text(v, R.id.textView2));
		// Tapping the header that now reads "Goto Gameweek 2" loads that gameweek.
		v.findViewById(R.id.textView2).performClick();
		waitFor("gameweek 2", () -> text(v, R.id.textView1).equals("PTS \n55"));
		assertEquals("Kowal", cell(v, 8).textView1.getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ngw).getVisibility());
		v.findViewById(R.id.pgw).performClick();
		// On gameweek 1 the previous button shows a toast instead of loading and then hides
		// itself.
		assertEquals("Gameweek 1 is your first Gameweek.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, v.findViewById(R.id.pgw).getVisibility());

		cell(v, 11).performClick();
		// The short tap on a cell opens a PopupWindow with the player's match line and a
		// statistics table, not a new Activity.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("CHE 2-0 LIV", text(popup, R.id.textView1));
		TableLayout stats = (TableLayout) popup.findViewById(R.id.tableLayout1);
		assertEquals("Statistic||Pts|", row(stats, 0));
		assertEquals("Minutes played|90|2|", row(stats, 1));

		cell(v, 11).performLongClick();
		// A long click opens the player info screen, which next() returns as the Activity started
		// from v.
		ActivityPlayerInfo info = next(v);
		waitFor("player info", () -> text(info, R.id.textView5).length() > 0);
		assertTrue(text(info, R.id.textView5).startsWith("Andre Mendes"));
	}

	@Test
	public void viewPointsTellsOfNoPointsAndRetries() {
		tab(StandInSite.NEW_EMAIL, 1, "vpts", false);
		// A manager with no points is refused View Pts on each visit, first with one message and
		// then with another, and each time is sent back to My Team.
		press(dialog("You haven't earned any points."), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, ActivityMain.tabHost.getCurrentTab());
		ActivityMain.tabHost.setCurrentTab(1);
		press(dialog("This page will open in the next gameweek."), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, ActivityMain.tabHost.getCurrentTab());

		ActivityLogin.document1 = null; // a new start of the app
		// A null document1 makes the next login fetch fresh; here the site is down while the
		// points tab loads.
		ActivityViewPts v = tab(StandInSite.EMAIL, 1, "vpts", true);
		retry(v);
		waitFor("the points", () -> text(v, R.id.textView1).equals("PTS \n79"));
	}

	@Test
	public void leaguesOpenStandingsAndAnotherTeamsPoints() {
		ActivityLeague l = tab(StandInSite.EMAIL, 3, "league", false);
		TableLayout classic = (TableLayout) l.findViewById(R.id.tableLayout1), global = (TableLayout) l.findViewById(R.id.tableLayout2);
		// Waiting on the global table alone is enough because it is expected to hold exactly one
		// row once the data has arrived.
		waitFor("the league tables", () -> global.getChildCount() == 1);
		assertEquals("Classic leagues", text(l, R.id.textView1));
		assertEquals("1|Office League|", row(classic, 0));
		assertEquals("1|Friends Cup|", row(classic, 1));
		assertEquals("Global leagues", text(l, R.id.textView2));
		assertEquals("1|Overall|", row(global, 0));
		assertEquals(View.GONE, l.findViewById(R.id.tableLayout3).getVisibility());
		int[] icons = { R.drawable.up, R.drawable.same };
		for (int i = 0; i < 2; i++) {
			ImageView icon = (ImageView) ((TableRow) classic.getChildAt(i)).getChildAt(0);
			// The classic rows' first child is the movement icon: the first league moved up, the
			// second stayed the same.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		classic.getChildAt(0).performClick();
		ActivityStandings s = next(l);
		TableLayout t = (TableLayout) s.findViewById(R.id.tableLayout1);
		// Four rows: the header and three teams.
		waitFor("the standings", () -> t.getChildCount() == 4);
		assertEquals("Team|Total|Manager|GW|", row(t, 0));
		assertEquals("Archer Athletic|189|Sam Archer|79|", row(t, 1));
		assertEquals("Tiki Taka Town|186|Jo Baker|55|", row(t, 2));
		assertEquals("Late Comers|72|Ray Cole|41|", row(t, 3));

		t.getChildAt(2).performClick();
		// Opening another team's points sets the static notmyteam flag, which View Pts reads to
		// show that team instead of the user's.
		assertTrue(ActivityStandings.notmyteam);
		ActivityViewPts v = next(s);
		assertEquals("Esposito", cell(v, 7).textView1.getText().toString());
		assertEquals("Tiki Taka Town\nJo Baker", text(v, R.id.textView2));
		assertEquals("PTS \n55", text(v, R.id.textView1));
		back(v);
		assertTrue(v.isFinishing());
		back(s);
		assertTrue(s.isFinishing());
		// Backing out of the standings clears the flag again, so My Team's own View Pts shows the
		// user's points afterwards.
		assertFalse(ActivityStandings.notmyteam);
	}

	@Test
	public void fixturesRetryThenShowTheLastGameweekAndBrowse() {
		ActivityFixtures f = tab(StandInSite.EMAIL, 4, "fixtures", true);
		retry(f);
		// After the retry the screen opens on the latest gameweek, 3, with its next arrow hidden.
		waitFor("the fixtures", () -> text(f, R.id.textView1).equals("Gameweek 3"));
		String sat = expand(f.explv, "Sat 01 Sep");
		assertTrue(sat, sat.contains("Arsenal <h3>1 - 0</h3> Man City") && sat.contains("Chelsea <h3>0 - 0</h3> Tottenham"));
		assertTrue(expand(f.explv, "Sun 02 Sep").contains("Liverpool <h3>2 - 2</h3> Man Utd"));
		assertEquals(View.INVISIBLE, f.next.getVisibility());

		// Walks back two gameweeks, waiting for each title, because every tap starts another load.
		for (int gw = 2; gw >= 1; gw--) {
			f.prev.performClick();
			String title = "Gameweek " + gw;
			waitFor(title, () -> text(f, R.id.textView1).equals(title));
		}
		// At gameweek 1 the previous arrow is hidden and the next arrow is shown.
		assertEquals(View.INVISIBLE, f.prev.getVisibility());
		assertEquals(View.VISIBLE, f.next.getVisibility());
		assertTrue(expand(f.explv, "Sat 18 Aug").contains("Arsenal <h3>2 - 1</h3> Chelsea"));
		f.next.performClick();
		waitFor("gameweek 2", () -> text(f, R.id.textView1).equals("Gameweek 2"));
		assertTrue(expand(f.explv, "Sun 26 Aug").contains("Tottenham <h3>1 - 1</h3> Arsenal"));
	}

	@Test
	public void rulesRetryThenExpandEachSection() {
		ActivityRules r = tab(StandInSite.EMAIL, 6, "rules", true);
		retry(r);
		waitFor("the rules", () -> r.explv.getChildCount() > 0);
		for (String name : ActivityRules.groups)
			assertTrue(name, expand(r.explv, name).contains("<h3>" + name + "</h3>"));
		assertTrue(expand(r.explv, "Scoring").contains("Each goal scored"));
	}

	@Test
	public void scoutFollowsLinksAndWalksBack() {
		ActivityScout s = tab(StandInSite.EMAIL, 5, "scout", false);
		WebView w = s.mWebView;
		// An empty action just waits for the page the tab started loading on its own.
		String list = page(w, () -> {});
		assertTrue(list.contains("Gameweek 4 preview") && list.contains("Injury round-up") && !list.contains("Share this"));
		// The scout index address and the prefix of its article addresses, which
		// shouldOverrideUrlLoading is handed as if a link had been tapped.
		String all = "http://fantasy.premierleague.com/the-scout/", a = all + "article-";
		assertTrue(page(w, () -> shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, a + "1/")).contains("Three derbies"));
		// The history grows list, article 1; back returns to the list.
		assertEquals(list, page(w, () -> back(s)));
		page(w, () -> shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, a + "2/"));
		// Following the index link from article 2 loads the list again as a new page, so the back
		// presses that follow walk through article 2 and then the earlier list.
		assertEquals(list, page(w, () -> shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, all)));
		assertTrue(page(w, () -> back(s)).contains("Kowal (Liverpool) is out"));
		assertEquals(list, page(w, () -> back(s)));
		page(w, () -> shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, a + "1/"));
		site.stop();
		// With the site down this link fails and shows a dialog, and no new page is added on top
		// of article 1.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, a + "2/");
		press(dialog("Connection Problem"), AlertDialog.BUTTON_POSITIVE);
		StandInSite.start();
		assertTrue(page(w, () -> back(s)).contains("Three derbies")); // the last page that loaded
		assertEquals(list, page(w, () -> back(s)));
		// One more back press, with no page left to return to, leaves the scout and selects My
		// Team.
		back(s);
		assertEquals(0, ActivityMain.tabHost.getCurrentTab());
	}
}
