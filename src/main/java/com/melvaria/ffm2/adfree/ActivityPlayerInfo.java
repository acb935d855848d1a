/*
 * Shows one player's summary and match-by-match history in a table. onCreate binds the views and
 * starts an AsyncTask. Its background step downloads the player JSON from ActivityTeam.url, copies
 * summary fields into instance fields and builds the column header row. Its UI step then fills the
 * summary texts, adds one row per history entry while summing the numeric columns into the counter
 * fields, and ends with a totals row. The background and UI steps share state only through
 * instance fields, and a null value field tells the UI step that the download failed.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPlayerInfo extends Activity {
	/**
	 * Summary strings stay null until the download fills them; onPostExecute treats a null value
	 * as failure.
	 */
	String pos, team, selby, totsco, value, news, fname, lname;
	RelativeLayout rl;
	TextView namet, post, teamt, totscot, tsbt, newst;

	Button back;
	TableLayout tbl;
	JSONArray history;
	String hisstr;
	static String fixstr;
	/**
	 * Running totals for the history columns. They start at zero, are summed while history rows
	 * are added, and are then read to build the totals row.
	 */
	int width, total, espPoints, bonus, shots, redCards, yellowCards, penaltiesMissed, penaltiesSaved, ownGoals, goalsConceded, cleanSheets,
			assists, goalsScored, minutesPlayed;
	JSONObject json;
	TableRow header;
	ProgressDialog dialog;
	Bitmap bmImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.playerinfo);

		rl = (RelativeLayout) findViewById(R.id.relativelayout1);
		namet = (TextView) findViewById(R.id.textView5);
		post = (TextView) findViewById(R.id.textView1);
		teamt = (TextView) findViewById(R.id.textView2);
		tsbt = (TextView) findViewById(R.id.textView3);
		totscot = (TextView) findViewById(R.id.textView4);
		newst = (TextView) findViewById(R.id.textView6);

		tbl = (TableLayout) findViewById(R.id.tableLayout2);

		back = (Button) findViewById(R.id.button1);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Width in pixels; exactly 320 selects the smaller text size everywhere in this table.
		width = getWindowManager().getDefaultDisplay().getWidth();

		// The header row is created here, filled with titles in doInBackground and attached to the
		// table in onPostExecute.
		header = new TableRow(this);
		header.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		new load().execute();
	}

	private class load extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ActivityPlayerInfo.this, "",
					"Loading. Please wait...", true);
			dialog.show();
			// Cancelling the progress dialog closes the whole screen.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The current time is appended as a query parameter so each request URL is
				// distinct.
				URL playerUrl = new URL(ActivityTeam.url + "/?_=" + System.currentTimeMillis());
				URLConnection tc = playerUrl.openConnection();

				String line;
				StringBuilder tb = new StringBuilder();
				BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));

				// readLine drops line breaks, so the lines are concatenated with no separator,
				// which still leaves valid JSON text.
				while ((line = in.readLine()) != null) {
					tb.append(line);
				}
				in.close();

				// Any exception here skips the remaining assignments. Because value is the third
				// field read, value is null whenever the download, the parse or either name key
				// fails.
				json = new JSONObject(tb.toString());

				fname = json.getString("first_name");
				lname = json.getString("second_name");
				value = json.getString("now_cost");
				pos = json.getString("type_name");
				team = json.getString("team_name");
				selby = json.getString("selected_by");
				totsco = json.getString("total_points");
				news = json.getString("news");

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				
				// Builds 17 column titles. Titles 1 to 15 line up with data columns 1 to 15, and
				// the last two with data columns 17 and 18, because column 16 is skipped in the
				// rows.
				for (int i = 1; i < 18; i++) {

					
					
					String title = "";

					if (i == 1)
						title = "R";
					if (i == 2)
						title = "O";
					if (i == 3)
						title = "MP";
					if (i == 4)
						title = "GS";
					if (i == 5)
						title = "A";
					if (i == 6)
						title = "CS";
					if (i == 7)
						title = "GC";
					if (i == 8)
						title = "OG";
					if (i == 9)
						title = "PS";
					if (i == 10)
						title = "PM";
					if (i == 11)
						title = "YC";
					if (i == 12)
						title = "RC";
					if (i == 13)
						title = "S";
					if (i == 14)
						title = "B";
					if (i == 15)
						title = "ESP";
					if (i == 16)
						title = "V";

					if (i == 17)
						title = "P";

					TextView tv1 = new TextView(ActivityPlayerInfo.this);
					tv1.setText(title);
					tv1.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					tv1.setGravity(Gravity.CENTER_HORIZONTAL);
					tv1.setTextColor(Color.WHITE);
					tv1.setBackgroundColor(0xFF595454);
					if(width == 320)
						tv1.setTextSize(15);
					else
						tv1.setTextSize(17);
					tv1.setTypeface(null, Typeface.BOLD);
					header.addView(tv1);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Without the player's details (no connection or no such page) there is nothing to show.
			if (value == null) {
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityPlayerInfo.this).create();
				alertDialog.setTitle("Connection Problem");
				alertDialog.setMessage("Check your internet connection");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						finish();
					}});
				alertDialog.show();
				return;
			}
			
			// The cost arrives in tenths, so a decimal point goes before the last digit; for
			// example, "65" becomes "6.5".
			value = new StringBuffer(value).insert(value.length()-1, ".").toString();
			
			namet.setText(fname + " " + lname + " \u00A3" + value + "m");
			post.setText(" " + pos + " ");
			teamt.setText(" " + team + " ");
			tsbt.setText(" " + selby + "% ");
			totscot.setText(" " + totsco + " ");

			// The news key is read last, so news can still be null even when value was set.
			if (news != null)
				newst.setText(" " + news + " ");
			
			tbl.addView(header, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));

		
			
			try {
				int i;
				// fixture_history is an object whose "all" member is an array of rows, each row
				// being an array of columns; each level is re-parsed from its string form.
				hisstr = json.getString("fixture_history");

				JSONObject temp = new JSONObject(hisstr);
				hisstr = temp.getString("all");
				history = new JSONArray(hisstr);

				for (i = 0; i < history.length(); i++) {

					JSONArray histrow = new JSONArray(history.get(i).toString());
					TableRow tbrow = new TableRow(ActivityPlayerInfo.this);

					// Shows columns 1 to 18 and skips 16; column 0 is never displayed.
					for (int j = 1; j < 19; j++) {

						if (j != 16) {

							tbrow.setLayoutParams(new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							
							String hist = histrow.get(j).toString();
							
							int num = 0;
							
							// Columns 1 and 2 are shown as text. From column 3 on, values are
							// parsed as integers, and a non-integer ends the whole history loop
							// through the catch, keeping the rows already added.
							if(j > 2)
								num = Integer.parseInt(hist);

							TextView tv = new TextView(ActivityPlayerInfo.this);
							
							// Each numeric column adds to its own total. Column 17 is parsed but
							// not summed; like the cost, it gets a decimal point, so "55" shows as
							// "5.5".
							if(j == 18)
								total = total + num;
							else if(j == 15)
								espPoints = espPoints + num;
							else if(j == 14)
								bonus = bonus + num;
							else if(j == 13)
								shots = shots + num;
							else if(j == 12)
								redCards = redCards + num;
							else if(j == 11)
								yellowCards = yellowCards + num;
							else if(j == 10)
								penaltiesMissed = penaltiesMissed + num;
							else if(j == 9)
								penaltiesSaved = penaltiesSaved + num;
							else if(j == 8)
								ownGoals = ownGoals + num;
							else if(j == 7)
								goalsConceded = goalsConceded + num;
							else if(j == 6)
								cleanSheets = cleanSheets + num;
							else if(j == 5)
								assists = assists + num;
							else if(j == 4)
								goalsScored = goalsScored + num;
							else if(j == 3)
								minutesPlayed = minutesPlayed + num;
							else if(j == 17)
								hist = new StringBuffer(hist).insert(hist.length()-1, ".").toString();
							
							
							tv.setText(" " + hist + " ");
							
							tv.setLayoutParams(new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							tv.setGravity(Gravity.CENTER_HORIZONTAL);
							tv.setTextColor(Color.WHITE);
							if(width == 320)
								tv.setTextSize(15);
							else
								tv.setTextSize(17);
							// Row backgrounds alternate by history index, with even rows using
							// cellshape and odd rows cellshape1.
							if (i % 2 == 0)
								tv.setBackgroundResource(R.drawable.cellshape);
							else
								tv.setBackgroundResource(R.drawable.cellshape1);
							tbrow.addView(tv);
						}
					}

					tbl.addView(tbrow, new TableLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The totals row is always added after the history, even when the history failed to
			// load, in which case it shows zeros. Column 2 reads "Total", while columns 1 and 17
			// stay blank.
			TableRow tbrow = new TableRow(ActivityPlayerInfo.this);
			for (int j = 1; j < 19; j++) {

				if (j != 16) {

					tbrow.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					
					
					TextView tv = new TextView(ActivityPlayerInfo.this);
					if(j == 2)
						tv.setText("Total");
					else if(j == 18)
						tv.setText(total + "");
					else if(j == 15)
						tv.setText(espPoints + "");
					else if(j == 14)
						tv.setText(bonus + "");
					else if(j == 13)
						tv.setText(shots + "");
					else if(j == 12)
						tv.setText(redCards + "");
					else if(j == 11)
						tv.setText(yellowCards + "");
					else if(j == 10)
						tv.setText(penaltiesMissed + "");
					else if(j == 9)
						tv.setText(penaltiesSaved + "");
					else if(j == 8)
						tv.setText(ownGoals + "");
					else if(j == 7)
						tv.setText(goalsConceded + "");
					else if(j == 6)
						tv.setText(cleanSheets + "");
					else if(j == 5)
						tv.setText(assists + "");
					else if(j == 4)
						tv.setText(goalsScored + "");
					else if(j == 3)
						tv.setText(minutesPlayed + "");
					
					
					tv.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setTextColor(Color.WHITE);
					if(width == 320)
						tv.setTextSize(15);
					else
						tv.setTextSize(17);
					tv.setTypeface(null, Typeface.BOLD);
					tv.setBackgroundColor(0xFF595454);
					tbrow.addView(tv);
				}
				}
			tbl.addView(tbrow, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			
					
			// The layout is revealed only here; the failure branch returns earlier, so after a
			// failed load it stays hidden.
			rl.setVisibility(View.VISIBLE);
		}
	}
}
