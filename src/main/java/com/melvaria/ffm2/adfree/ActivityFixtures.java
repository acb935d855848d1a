/*
 * Shows one gameweek's fixtures from the mobile fixtures page as an expandable list. Each list
 * item's h4 text becomes a group title, and the rest of that item is drawn as HTML in the group's
 * single child. It opens on the week before ActivityTeam.gwnum, and the previous and next buttons
 * change gw, rebuild url and start a new load. The load task fetches and splits the page off the
 * UI thread, then builds a fresh adapter that captures that load's lists. Pressing back, or
 * cancelling the loading dialog, switches ActivityMain to its first tab.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class ActivityFixtures extends Activity {
	ExpandableListView explv;
	ProgressDialog dialog;
	Document document2;
	/**
	 * groups runs parallel to main: groups[i] is the h4 title of list item i.
	 */
	String url, groups[];
	Elements main; 
	/**
	 * Starts at 0, so the first time a different group opens, group 0 is asked to collapse.
	 */
	int lastExpandedGroupPosition;
	TextView tv;
	Button prev, next;
	int gw, currgw;
	Boolean conprob = false;
	final String ogurl = "http://m.fantasy.premierleague.com/fixtures/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixtures);
		explv = (ExpandableListView)findViewById(R.id.expandableListView1);
		tv = (TextView)findViewById(R.id.textView1);
		
		prev = (Button)findViewById(R.id.button1);
		prev.setOnClickListener(gwlistener); 
		next = (Button)findViewById(R.id.button2);
		next.setOnClickListener(gwlistener); 
		
		// gwnum must be a numeric string, or parseInt throws here. For "12", gw becomes 11 and url
		// becomes ogurl followed by "11".
		currgw = Integer.parseInt(ActivityTeam.gwnum);
		gw = currgw-1;
		url = ogurl+gw;
		new load().execute();
	}
	
	
	class load extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() { 
			dialog = ProgressDialog.show(ActivityFixtures.this, "", "Loading. Please wait...", true);
			dialog.show(); 
			// Cancelling only switches tab; the task keeps running, and its onPostExecute still
			// fills the list.
			dialog.setCancelable(true); 
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) {
					ActivityMain.tabHost.setCurrentTab(0);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) { 
			try {	
				document2 = Jsoup.connect(url).timeout(25000).get();
			} catch (IOException e) {
				e.printStackTrace();
				conprob=true;
				return null;
			} 
			
			// Each li inside the listview ul is one group in the list.
			main = document2.select("ul[data-role=listview] li");
			groups = new String[main.size()];
			for (int i=0; i<main.size(); i++){
				groups[i]=main.get(i).select("h4").text();
			}
			// The h4 titles are removed from the items after being read, so the child HTML does
			// not repeat them.
			main.select("h4").remove();

			return null;
		} 

		@Override
		protected void onPostExecute(Void results) { 
			dialog.dismiss();  
			if (conprob){
				conprob=false;
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityFixtures.this).create(); 
				alertDialog.setTitle("Connection Problem"); 
				alertDialog.setMessage("Check your internet connection"); 		
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						alertDialog.dismiss(); 
						// The retry button reloads the same url, since gw is unchanged after a
						// failed load.
						Button bt = (Button)findViewById(R.id.retry);
						bt.setVisibility(View.VISIBLE);
							bt.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									(findViewById(R.id.retry)).setVisibility(View.GONE);
									new load().execute();
								}});
					}}); 
				alertDialog.show();	
			}

			else{
				// Each successful load gets a new adapter that holds the main and groups just
				// parsed.
				ExpandableListAdapter mAdapter = new MyExpandableListAdapter();
				explv.setAdapter(mAdapter); 
				explv.setVerticalScrollBarEnabled(false);	
				explv.setGroupIndicator(null);
				tv.setText("Gameweek "+gw);
				// prev is hidden at week 1, and next is hidden from currgw-1 upward. With currgw
				// 12, showing week 11 hides next.
				if (gw<=1)
					prev.setVisibility(View.INVISIBLE);
				else prev.setVisibility(View.VISIBLE);
				if (gw>=currgw-1)
					next.setVisibility(View.INVISIBLE);
				else next.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Previous/next gameweek button listener
	View.OnClickListener gwlistener = new View.OnClickListener() { 

		@Override
		public void onClick(View v) {
			// url is rebuilt before the task starts because doInBackground reads the field.
			if (v==prev && gw>1){ //prev button clicked
				gw--;
				url=ogurl+gw;
				new load().execute();
			}	
			else if (v==next && gw<currgw){ //next button clicked
				gw++;
				url=ogurl+gw;
				new load().execute();
			}
		}    
	};
	
	/**
	 * The back key moves to the home tab instead of closing the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { //device "back" button pressed 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			ActivityMain.tabHost.setCurrentTab(0); //redirect to home tab
			return true; 
		} 

		return super.onKeyDown(keyCode, event); 
	}

	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		// The loaded gameweek's own lists: a later load replaces the activity's fields off the UI thread.
		Elements main = ActivityFixtures.this.main;
		String groups[] = ActivityFixtures.this.groups;

		/**
		 * Every group has exactly one child, so the whole list item is returned whatever
		 * childPosition is.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return main.get(groupPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			TextView textView = new TextView(ActivityFixtures.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(10, 0, 0, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			textView.setMinHeight(64);
			return textView;
		}

		/**
		 * A new WebView is created on each call, without reusing convertView. The dummy group's
		 * child stays empty. Bold tags become h3, li tags are stripped, and the page url is the
		 * base, so relative links resolve against it.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Text for each child.			
			WebView web = new WebView(ActivityFixtures.this);
			web.setBackgroundColor(0xFF2E2E2E);
			if (groupPosition<getGroupCount()-1) //if groupposition isn't the last one i.e. the dummy one to prevent multiple expands
				web.loadDataWithBaseURL(url,"<font color=\"white\">"+main.get(groupPosition).toString().replaceAll("<strong>","<h3>").replaceAll("</strong>","</h3>").replaceAll("<li>", "").replaceAll("</li>",""), "text/html", "utf-8", null);
			return web;
		}

		public Object getGroup(int groupPosition) {
			return groupPosition < groups.length ? groups[groupPosition] : ""; // the dummy group has no title
		}

		public int getGroupCount() {
			// For 10 fixtures the count is 11, and index 10 is the dummy group.
			return groups.length+1; //add a dummy group to prevent multiple expands
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView textView;
			if (groupPosition<getGroupCount()-1){
				textView = getGenericView();
				textView.setText(groups[groupPosition]);
				textView.setTextColor(Color.WHITE);
				textView.setTypeface(null, Typeface.BOLD);
			}
			else{ //if group position is last one i.e. dummy one
				textView = new TextView(ActivityFixtures.this);
				// The dummy group gets zero height, so it takes up no space in the list.
				textView.setMaxHeight(0);
			}
			return textView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public boolean hasStableIds() {
			return true;
		}

		//collapse others when new one is expanded, to prevent collapsing old one on click
		public void onGroupExpanded(int groupPosition) {
			//collapse the old expanded group, if not the same
			//as new group to expand 
			if(groupPosition != lastExpandedGroupPosition){
				// This keeps at most one group open. Expanding a group collapses the one expanded
				// before it.
				explv.collapseGroup(lastExpandedGroupPosition);
			}

			super.onGroupExpanded(groupPosition);
			// Remembered here so the next expansion knows which group to collapse.
			lastExpandedGroupPosition = groupPosition;   
		}
	}

}
