/*
 * Checks both ways the launcher Activity goes. With no session document it opens the login screen,
 * and with one held in ActivityLogin.document1 it starts ActivityMain.
 */
package com.melvaria.ffm2.adfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppCase {
	@Test
	public void launcherOpensLoginOrTheHeldTeam() {
		ActivityLogin login = launch();
		assertTrue(login.findViewById(R.id.editText1).isShown());
		assertTrue(login.findViewById(R.id.button1).isShown());

		// Any parsed document counts as a held session here, even an empty page.
		ActivityLogin.document1 = Jsoup.parse("<html></html>");
		Activity dummy = Robolectric.buildActivity(ActivityDummy.class).setup().get();
		assertEquals(ActivityMain.class.getName(), shadowOf(dummy).getNextStartedActivity().getComponent().getClassName());
	}
}
