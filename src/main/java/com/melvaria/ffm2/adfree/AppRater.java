package com.melvaria.ffm2.adfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app on the market once it has been launched a few times.
 */
public class AppRater {
	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	/**
	 * Counts a launch, and from the fifth on shows the prompt until the user rates or declines.
	 */
	public static void app_launched(final Context mContext) {
		// The flag and the count are kept in the private "apprater" preferences, so they last
		// across launches.
		final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;

		// Every launch adds one until the user answers. From count 5 on (5, 6, 7, ...) the prompt
		// shows on each launch.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		// commit writes synchronously, so the count is stored before any dialog is built.
		prefs.edit().putLong("launch_count", launch_count).commit();
		if (launch_count < LAUNCHES_UNTIL_PROMPT)
			return;

		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle("Rate this app");
		alertDialog.setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!");
		alertDialog.setButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melvaria.ffm2.adfree")));
				// Either button sets dontshowagain, after which app_launched returns at once and
				// stops counting.
				prefs.edit().putBoolean("dontshowagain", true).commit();
				alertDialog.dismiss();
			}});
		alertDialog.setButton2("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("dontshowagain", true).commit();
				alertDialog.dismiss();
			}});
		alertDialog.show();
	}
}
