package com.melvaria.ffm2.adfree;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Gives the tests the real TabHost, TabActivity and LocalActivityManager back, so that each tab's
 * Intent starts its Activity as on a device (registered in robolectric.properties).
 */
public class RealTabs {
	/**
	 * These empty shadows take the place of Robolectric's own for these classes, so the framework
	 * code runs as it does on a device. Group and Tabs still extend ShadowActivity.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {}

	/**
	 * Every tab Intent is treated as an ordinary Activity start, never as an SDK sandbox one.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
