/*
 * Drives the login screen end to end against the site object: a login that remembers credentials
 * and updates widgets, refused or failed logins, the update check's three answers, the feedback
 * and register links, and a widget logging in on its own. Each test builds the next Activity from
 * the Intent the previous screen started. It waits on dialogs and texts because the app's network
 * work runs on real threads.
 */
package com.melvaria.ffm2.adfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInSite;

public class LoginTest extends AppCase {
	@Test
	public void loginOpensTeamRemembersCredentialsAndUpdatesWidgetAsThePointsTabDoes() throws Exception {
		// Shifts the season so that the last played gameweek is 12, which the widget is expected
		// to name.
		laterInSeason();
		AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		int widget = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.appwidget);
		ActivityLogin login = loginScreen();
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
		submit(login, StandInSite.EMAIL, StandInSite.PASSWORD);

		// Once the Intent for ActivityMain appears, the test checks the session document, the
		// cookie, the saved email and the widget filled by the login.
		Intent opened = started(login);
		assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName());
		assertFalse(ActivityLogin.document1.select("form#ismTeamForm input").isEmpty());
		assertTrue(ActivityLogin.cookies.containsKey("pluser"));
		assertEquals(StandInSite.EMAIL, PreferenceManager.getDefaultSharedPreferences(login).getString("username", ""));
		View view = shadowOf(widgets).getViewFor(widget);
		TextView gameweek = (TextView) view.findViewById(R.id.gameweek);
		assertTrue(((TextView) view.findViewById(R.id.pts)).getText().toString().matches("\\d+ Pts"));
		assertEquals("Gameweek 12", gameweek.getText().toString());

		// The tab screen is built from the same Intent the login started. Its team and points tabs
		// each show a dialog while they load.
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, opened).setup().get();
		ActivityTeam team = (ActivityTeam) main.getLocalActivityManager().getActivity("team");
		waitFor("my team", () -> !team.dialog.isShowing());
		ActivityMain.tabHost.setCurrentTab(1);
		ActivityViewPts points = (ActivityViewPts) main.getLocalActivityManager().getActivity("vpts");
		waitFor("the points", () -> !points.dialog.isShowing());
		// A tab's Activity has its own AppWidgetManager here (one system service on a device).
		AppWidgetManager tabWidgets = AppWidgetManager.getInstance(points);
		// A second widget on the tab's own manager lets the points tab's update be seen apart from
		// the first widget.
		View tabView = shadowOf(tabWidgets).getViewFor(shadowOf(tabWidgets).createWidget(WidgetProvider.class, R.layout.appwidget));
		TextView tabGameweek = (TextView) tabView.findViewById(R.id.gameweek);
		waitFor("the widget's own update", () -> ((TextView) tabView.findViewById(R.id.team)).getText().length() > 0);
		// Clearing the gameweek text first means the wait below succeeds only on a fresh write.
		tabGameweek.setText("");
		points.findViewById(R.id.pgw).performClick();
		// Lets 300 ms of main looper time pass after the tap on pgw before textView2 is tapped.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		points.findViewById(R.id.textView2).performClick(); // the points of gameweek 11 update the widget again
		waitFor("the points tab's widget update", () -> tabGameweek.getText().length() > 0);
		// The widget still names gameweek 12, the last one played, even though the tab showed
		// gameweek 11's points.
		assertEquals("Gameweek 12", tabGameweek.getText().toString());

		ActivityLogin.document1 = null; // the next start of the app's process
		// A new login screen reads back the email that was saved because the checkbox was ticked.
		EditText email = (EditText) loginScreen().findViewById(R.id.editText1);
		assertEquals(StandInSite.EMAIL, email.getText().toString());
	}

	@Test
	public void emptyFieldWrongPasswordNoConnectionAndCancelledLoginOpenNothing() {
		ActivityLogin login = loginScreen();
		submit(login, StandInSite.EMAIL, "");
		press(dialog("Please fill both the fields"), AlertDialog.BUTTON_POSITIVE);

		submit(login, StandInSite.EMAIL, "wrong");
		press(dialog("Login failed"), AlertDialog.BUTTON_POSITIVE);

		// With the site stopped, the login fails: a dialog must show and no Activity may start.
		site.stop();
		submit(login, StandInSite.EMAIL, StandInSite.PASSWORD);
		dialog("Connection Problem");
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);

		StandInSite.start();
		ActivityLogin.document1 = null;
		ActivityLogin cancelled = loginScreen();
		submit(cancelled, StandInSite.EMAIL, StandInSite.PASSWORD);
		cancelled.dialog.cancel(); // the user stops waiting: the screen closes
		ShadowLooper.idleMainLooper();
		assertTrue(cancelled.isFinishing());
		// The login request still completes after the screen has closed. The test then waits
		// another 500 ms to check that the finished screen starts nothing.
		waitFor("the login's answer", () -> ActivityLogin.document1 != null);
		long end = System.currentTimeMillis() + 500;
		waitFor("the login's end", () -> System.currentTimeMillis() > end);
		assertTrue(shadowOf(cancelled).peekNextStartedActivity() == null);
	}

	@Test
	public void updateCheckTellsLatestNewerOrBanned() {
		// With the site's default version, the check only shows a toast.
		loginScreen();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("already running the latest version"));

		// A higher version brings the update dialog, whose positive button opens this package's
		// market details page.
		site.update.setProperty("version", "11");
		ActivityLogin login = loginScreen();
		press(dialog("Update Available"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.melvaria.ffm2.adfree", started(login).getDataString());

		// A banned flag shows the site's own message, and the dialog's button opens the site's
		// link with ACTION_VIEW.
		site.update.setProperty("banned", "true");
		login = loginScreen();
		press(dialog(site.update.getProperty("msg")), AlertDialog.BUTTON_POSITIVE);
		Intent visit = started(login);
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals(site.update.getProperty("site"), visit.getDataString());
	}

	@Test
	public void feedbackSendsMailAndRegisterLinks() {
		ActivityLogin login = loginScreen();
		login.findViewById(R.id.imageButton1).performClick();
		// The feedback button starts a chooser that wraps an ACTION_SEND mail Intent. The checks
		// read the wrapped Intent and its first recipient.
		Intent chooser = started(login);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		TextView register = (TextView) login.findViewById(R.id.register);
		URLSpan[] links = ((android.text.Spanned) register.getText()).getSpans(0, register.getText().length(), URLSpan.class);
		assertEquals("http://fantasy.premierleague.com", links[0].getURL());
	}

	@Test
	public void widgetLogsInAndShowsPointsAndOpensAppWithItsSession() throws Exception {
		laterInSeason();
		ActivityLogin.cookies = null; // a new process, where the app has not logged in
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("username", StandInSite.EMAIL).putString("password", StandInSite.PASSWORD).commit();
		AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		int widget = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.appwidget);
		View view = shadowOf(widgets).getViewFor(widget);
		TextView team = (TextView) view.findViewById(R.id.team);
		// The widget logs in by itself, and its team text being filled is the sign that its update
		// has finished.
		waitFor("the widget's team", () -> team.getText().length() > 0);
		assertTrue(((TextView) view.findViewById(R.id.pts)).getText().toString().matches("\\d+ Pts"));
		assertEquals("Gameweek 12", ((TextView) view.findViewById(R.id.gameweek)).getText().toString());
		// the credentials go in the body, and the session to https
		assertTrue(site.requests.toString(), site.requests.get(0).startsWith("POST https://users.premierleague.com/PremierUser/redirectLogin email=")
				&& site.requests.get(1).equals("GET https://fantasy.premierleague.com/my-team/"));

		// Tapping the widget opens the launcher Activity, which goes on to ActivityMain. The
		// transfer state read there shows that the widget's session is used.
		view.findViewById(R.id.widget).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityDummy.class.getName(), open.getComponent().getClassName());
		ActivityMain main = next(Robolectric.buildActivity(ActivityDummy.class, open).setup().get());
		TransferTest.transfers(main);
		assertEquals("FT 1|COST 0 pts|BANK 1.5m", TransferTest.state());
	}
}
