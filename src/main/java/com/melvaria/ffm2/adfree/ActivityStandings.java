/*
 * Lists the entries of a league as a table whose rows open a points view for the chosen team. The
 * load task fetches ActivityLeague.url with every cookie from ActivityLogin.cookies, then takes
 * each a.ui-link-inherit anchor as one entry. On success onPostExecute adds a four-column header
 * and one row per anchor, whose tag holds the entry's absolute link. Tapping a row stores that
 * link in the static url, sets the static notmyteam flag and starts ActivityViewPts; the back key
 * clears the flag. A connection failure shows an alert that finishes the activity.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ActivityStandings extends Activity {

	Elements table;
	Document document;
	/**
	 * Static, so it is shared across instances; teamlistener writes the tapped row's link here
	 * just before starting ActivityViewPts.
	 */
	static String url = null;
	/**
	 * Set to true when a row is tapped and back to false when back is pressed here.
	 */
	static Boolean notmyteam = false;
	TableRow header;
	TableLayout tbl;
	Dialog dialog;
	String links;
	Boolean conprob = false;
	/**
	 * One listener serves every row; it reads the link from the clicked row's tag.
	 */
	OnClickListener teamlistener = new OnClickListener() {
		public void onClick(View v) {
			notmyteam = true;
			
			url = v.getTag().toString();

        	Intent intent = new Intent(ActivityStandings.this, ActivityViewPts.class);

			ActivityStandings.this.startActivity(intent);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.standings);

		tbl = (TableLayout) findViewById(R.id.tableLayout1);
		
		// Created once per activity; it is filled with its four header cells and added to the
		// table only after a successful load.
		header = new TableRow(this);
		header.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		new load().execute();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	
	    // Clears the flag, then falls through to the default back handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Reset notmyteam to false
	    	notmyteam = false;
	    	handled = super.onKeyDown(keyCode, event);
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	private class load extends AsyncTask <Void, Void, Void>{

		@Override 
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ActivityStandings.this, "","Loading. Please wait...", true);
			dialog.show();
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the progress dialog finishes the activity.
					finish();
				}
			});
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {

			// A timeout of 0 makes Jsoup wait with no time limit.
			Connection connection = Jsoup.connect(ActivityLeague.url).timeout(0);
			// Add all cookies to the request
			for(Map.Entry<String, String> cookie : ActivityLogin.cookies.entrySet()) {
				connection.cookie(cookie.getKey(), cookie.getValue());
			}
			
			try {
				Connection.Response response = connection.execute();
				document = response.parse();
			} catch (IOException e1) {
				e1.printStackTrace();
				// Connection problem, stop executing code
				conprob = true;
				return null;
			}

			// Get league entry links
			table = document.select("a.ui-link-inherit");

			return null;
		}

		@Override
	    protected void onPostExecute(Void notUsed) {
			dialog.dismiss();
			
			// If connection problem
	        if(conprob) {
	    	   conprob = false;
	    	   
	    	   AlertDialog alertDialog = new AlertDialog.Builder(ActivityStandings.this).create();
		
		  	   alertDialog.setTitle("Connection Problem");
		       alertDialog.setMessage("Check your internet connection");
		       alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {

		    		   alertDialog.dismiss();
		    		   // Unlike the other screens there is no retry; acknowledging the alert
		    		   // closes the activity.
		    		   finish();
		         }});
		       alertDialog.show();
		       
		       return;
	        }
	        
			TextView tv;

	        // Header labels follow the same column order as the cell index k below: 0 team, 1
	        // total, 2 manager, 3 gameweek.
	        for(int j=0; j<4; ++j) {
	        	tv = new TextView(ActivityStandings.this);
	        	
	        	if(j == 0) {
	        		// Teamname
	        		tv.setText("Team");
	        	}
	        	if(j == 1) {
	        		// Total
	        		tv.setText("Total");
	        	}
	        	if(j == 2) {
		        	// Manager
		        	tv.setText("Manager");
		        }
	        	if(j == 3) {
		        	// Last GW
		        	tv.setText("GW");
		        }
	        	
	        	tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        		tv.setTextColor(Color.WHITE); // Set the color of the text to white
        		tv.setBackgroundColor(0xff595454);
        		
        		// Set text size
				tv.setTextSize(25);
	        	
				header.addView(tv);
	        }
	        
	        tbl.addView(header, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			for(int i=0; i<table.size(); ++i) {

				// New table row
				TableRow newRow = new TableRow(ActivityStandings.this);

				for(int k=0; k<4; ++k) {
					// The anchor's href is prefixed with the site root, so an href of /x gives the
					// root followed by /x; the value is the same for all four k of a row.
					links = "http://fantasy.premierleague.com" + table.get(i).attr("href");
					
					String temp = "";
					
					// Get the cell text
					if(k == 0) {
						temp = table.get(i).select("h4").text();
					}
					if(k == 1) {
						temp = table.get(i).select("span").text();
					}
					if(k == 2) {
						// The first p gives the manager and the last p the gameweek; an entry with
						// a single p shows the same text in both columns.
						temp = table.get(i).select("p").first().text();
					}
					if(k == 3) {
						temp = table.get(i).select("p").last().text();
					}
					
					newRow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					// Add to a textview
					TextView cell = new TextView(ActivityStandings.this);
					cell.setText(" " + temp + " ");
					cell.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					cell.setTextColor(Color.WHITE);
					
					// Set text size
					cell.setTextSize(20);
					
					newRow.addView(cell);
					
					// Rows alternate backgrounds by index: row 0 uses cellshape, row 1 cellshape1,
					// row 2 cellshape again.
					if(i%2 == 0) {
						newRow.setBackgroundResource(R.drawable.cellshape);
					}
					else {
						newRow.setBackgroundResource(R.drawable.cellshape1);
					}
					
					// Set the link with the tag
					newRow.setTag(links);
			        
			        // Create onClickListener for the row
			        newRow.setOnClickListener(teamlistener);
				}

				tbl.addView(newRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        }
	    }
	}
}
