/*
 * Downloads the rules page on a background thread with Jsoup and shows it as an accordion list of
 * seven titled sections. The load task fetches the page and keeps the div elements under the
 * ismRules element, with their anchors stripped. On success it installs MyExpandableListAdapter;
 * on failure it shows an alert and then a retry button that starts a fresh task. Group i has one
 * child, a WebView rendering children.get(i), and expanding a group collapses the one opened
 * before it. The fields document, children and conprob are written by the task's background step
 * and read afterwards on the UI thread.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ActivityRules extends Activity {
	
	ExpandableListView explv;
	Document document;
	ProgressDialog dialog;	
	/**
	 * Titles are paired with the fetched divs by index, so group 3 shows children.get(3); the
	 * order here must follow the order of divs on the page.
	 */
	static final String[] groups = new String[] { "Frequently Asked Questions", "Selecting Your Initial Squad", "Managing Your Team", "Making Transfers", "Deadlines", "Scoring", "Leagues" };
	Elements children;
	/**
	 * Starts at the int default 0, so the first expansion of any other group calls
	 * collapseGroup(0), which has no effect if group 0 is closed.
	 */
	int lastExpandedGroupPosition;
	/**
	 * Set in doInBackground and read, then reset, in onPostExecute.
	 */
	Boolean conprob = false;
	/**
	 * Used both as the fetch address and as the WebView base URL, so relative image and link paths
	 * in the fetched HTML resolve against the page.
	 */
	String url = "http://fantasy.premierleague.com/rules/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rules);
		
		explv = (ExpandableListView) findViewById(R.id.expandableListView1);
		
		// The adapter is installed only when this task finishes without a connection problem, so
		// the list stays empty until then.
		new load().execute();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	
	    // Back switches the static tab host to its first tab and consumes the key, so this
	    // activity is not finished.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
		    ActivityMain.tabHost.setCurrentTab(0);
		    handled = true;
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Each group has a single child, so childPosition is ignored and the whole div for the
			// group is returned.
			return children.get(groupPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}
		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			TextView textView = new TextView(ActivityRules.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(10, 0, 0, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			// The 64 is in pixels, while the text size above is in scaled pixels.
			textView.setMinHeight(64);
			return textView;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			// A new WebView is built on every call and convertView is never reused, so each
			// expansion re-renders the section HTML.
			WebView web = new WebView(ActivityRules.this);
			
			web.setBackgroundColor(0xFF2e2e2e);
			
			// The trailing dummy group gets an empty WebView with only the dark background.
			if(groupPosition < getGroupCount()-1) {
				// The outer font tag colours body text, and each bare td and th has its content
				// wrapped too so table cells also show white; for example "<td>3</td>" becomes
				// "<td><font color="white">3</font></td>". Cells carrying attributes do not match
				// these patterns.
				web.loadDataWithBaseURL(url, "<font color=\"white\">" + children.get(groupPosition).toString().replaceAll("<td>", "<td><font color=\"white\">").replaceAll("</td>", "</font></td>").replaceAll("<th>", "<th><font color=\"white\">").replaceAll("</th>", "</font></th>"), "text/html", "utf-8", null);
			}
			
			return web;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition < groups.length ? groups[groupPosition] : ""; // the dummy group has no title
		}
		@Override
		public int getGroupCount() {
			// One more than the titles: with seven titles there are eight groups, and index 7 is
			// the untitled dummy.
			return groups.length+1;
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
			TextView textView;
			
			if(groupPosition < getGroupCount()-1) {
				textView = getGenericView();
				textView.setText(groups[groupPosition]);
				textView.setTextColor(Color.WHITE);
				textView.setTypeface(null, Typeface.BOLD);
			}
			else {
				textView = new TextView(ActivityRules.this);
				// A max height of 0 keeps the dummy group's header from taking visible space.
				textView.setMaxHeight(0);
			}
			return textView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		@Override
		public boolean hasStableIds() {
			// Ids equal positions, and the group count is fixed by the groups array, so they do
			// not change between calls.
			return true;
		}
		@Override
		public void onGroupExpanded (int groupPosition) {
			 // Keeps at most one section open: the previously expanded group is collapsed before
			 // the new one is recorded.
			 if (groupPosition != lastExpandedGroupPosition) {
			     explv.collapseGroup(lastExpandedGroupPosition);
			 }
			 super.onGroupExpanded(groupPosition);
			 lastExpandedGroupPosition = groupPosition;
		}
	}
	
	
	class load extends AsyncTask <Void, Void, Void>{
		
	    @Override
	    protected void onPreExecute() {
	        
	    	// ProgressDialog.show already displays the dialog; cancelling it with back sends the
	    	// user to the first tab.
	    	dialog = ProgressDialog.show(ActivityRules.this, "","Loading. Please wait...", true);
	        dialog.show();
	        dialog.setCancelable(true);
	        dialog.setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					// Switch to first tab
					ActivityMain.tabHost.setCurrentTab(0);
				}
	        });
	    }
		
		@Override
	    protected Void doInBackground(Void... params) {
	    	
			try {
				// Any IOException, including the 25 second timeout, sets conprob and skips the
				// parsing below.
				document = Jsoup.connect(url).timeout(25000).get();
			} catch (IOException e) {
				e.printStackTrace();
				// Connection problem, stop executing code
				conprob = true;
				return null;
			}
			
			// Selects every div at any depth inside the element with id ismRules, so nested divs
			// appear as entries of their own.
			children = document.select("div#ismRules div");
			
			// Removing the anchors from the matched elements takes them out of the parsed
			// document, so the rendered sections show no links.
			children.select("a").remove();
			
			return null;
		}
		    
	    protected void onPostExecute(Void v) {
	        dialog.dismiss();
	        
	        // If connection problem
	        if(conprob) {
	    	   // Cleared before the alert so a later retry starts with the flag off.
	    	   conprob = false;
	    	   
	    	   AlertDialog alertDialog = new AlertDialog.Builder(ActivityRules.this).create();
		
		  	   alertDialog.setTitle("Connection Problem");
		       alertDialog.setMessage("Check your internet connection");
		       alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {

		    		   alertDialog.dismiss();
		    		   
		    		   // Add retry button
		    		   Button bt = (Button) findViewById(R.id.retry);
		    		   // The retry button appears only after the alert is acknowledged; its click
		    		   // hides it again and runs a new task, as an AsyncTask instance can execute
		    		   // only once.
		    		   bt.setVisibility(View.VISIBLE);
		    		   
		    		   bt.setOnClickListener(new View.OnClickListener() {
		    				@Override
		    				public void onClick(View v) {
		    					
		    					// Hide button
		    					Button bt = (Button) findViewById(R.id.retry);
		    				   bt.setVisibility(View.GONE);
		    					
		    					new load().execute();
		    				}
		    			});
		         }});
		       alertDialog.show();
	       }
	       else {
	    	   ExpandableListAdapter mAdapter = new MyExpandableListAdapter();
		       explv.setAdapter(mAdapter);
		       explv.setVerticalScrollBarEnabled(false);
		       // A null indicator removes the expand arrows from the group headers.
		       explv.setGroupIndicator(null);
	       }
	   }
	}
}
