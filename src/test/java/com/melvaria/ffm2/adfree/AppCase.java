package com.melvaria.ffm2.adfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInSite;

/**
 * Runs the app as a user does: from the launcher Activity, against the stand-in site, with the
 * Activities that the app starts built from the Intents it started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * It is shared with subclasses, which stop it or change its data within a test.
	 */
	static StandInSite site;

	@Before
	public void freshState() {
		// The site is reset before every test, since tests change site.data() and site.update.
		site = StandInSite.start();
		site.reset();
		// The app keeps its session in static fields, which outlive a test.
		ActivityLogin.document1 = null;
		ActivityLogin.cookies = new HashMap<String, String>();
		ActivityStandings.notmyteam = false;
		ActivityConfirmTrans.confirmed = false;
		ActivityTeam.benchsub = false;
		ActivityTransfer.jsonInfo = null;
		ActivityTransfer.newuser = false;
		ActivityTransfer.cost = 0;
		ActivityTransfer.backupic = new ArrayList<ImageCell>();
		ActivityTransfer.backupprice = new ArrayList<String>();
	}

	/** Idles the main looper until cond holds; the app's AsyncTasks work on real threads. */
	static void waitFor(String what, BooleanSupplier cond) {
		// The deadline is 30 s, polled every 20 ms. Idling the looper each round runs what the
		// background threads have posted to the main thread.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the Intent that from starts next. */
	static Intent started(Activity from) {
		// Peek first, then get: the Intent is taken from the queue only once it is there.
		waitFor("an Activity to start", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Builds (create, start, resume, visible) the Activity that from starts next. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		Intent intent = started(from);
		try {
			// The class comes from the Intent's component, so T must match the Activity actually
			// started, or the caller's assignment throws ClassCastException.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the launcher Activity and builds the one it opens. */
	static <T extends Activity> T launch() {
		return next(Robolectric.buildActivity(ActivityDummy.class).setup().get());
	}

	/** The login screen after its update check. */
	static ActivityLogin loginScreen() {
		ActivityLogin login = launch();
		// This holds as soon as no ProgressDialog is showing, which is also true before the check
		// has shown one.
		waitFor("the update check", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return login;
	}

	/** Moves the league on nine gameweeks: the last one played is 12 and the next is 13. */
	static void laterInSeason() throws JSONException {
		JSONObject d = site.data();
		JSONArray gws = d.getJSONArray("gameweeks"), later = new JSONArray(), ms = d.getJSONArray("managers");
		// i starts at -9, so the first gameweek is repeated nine times in front and every index
		// goes up by 9. A current of 4 becomes 13.
		for (int i = -9; i < gws.length(); i++)
			later.put(gws.get(Math.max(i, 0)));
		d.put("gameweeks", later).put("current", d.getInt("current") + 9);
		for (int i = 0; i < ms.length(); i++) {
			JSONArray h = ms.getJSONObject(i).optJSONArray("history");
			// Histories get the same +9 so they still line up. Managers without a history are
			// skipped.
			for (int j = 0; h != null && j < h.length(); j++)
				h.getJSONObject(j).put("gw", h.getJSONObject(j).getInt("gw") + 9);
		}
	}

	/** Types the credentials into the login screen and taps Login. */
	static void submit(ActivityLogin login, String email, String password) {
		((EditText) login.findViewById(R.id.editText1)).setText(email);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		((Button) login.findViewById(R.id.button1)).performClick();
	}

	/** Logs the manager in from the launcher and builds the tab screen that opens. */
	static ActivityMain login(String email) {
		ActivityLogin login = loginScreen();
		submit(login, email, StandInSite.PASSWORD);
		return next(login);
	}

	/** Waits for a showing AlertDialog whose title or message holds text. */
	static AlertDialog dialog(String text) {
		AlertDialog[] found = new AlertDialog[1];
		waitFor("a dialog saying " + text, () -> {
			// Every shown dialog is scanned, and the last one that matches and is showing wins.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && (String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)
						|| String.valueOf(shadowOf((AlertDialog) d).getTitle()).contains(text)))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps a dialog's button (AlertDialog.BUTTON_POSITIVE etc.). */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// The looper is idled once so that the button's handler and whatever it posts run before
		// the test goes on.
		ShadowLooper.idleMainLooper();
	}
}
