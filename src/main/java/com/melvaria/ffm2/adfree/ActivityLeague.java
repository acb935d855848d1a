/*
 * Shows up to three league tables taken from the page that ActivityLogin parsed and stored in its
 * static document1. onCreate binds three pairs of TableLayout and TextView and starts the load
 * task. The task selects the headings and tables off the UI thread, then builds one TableRow per
 * table body row in onPostExecute. Each row's tag holds the href from its third cell, and a tap
 * puts that path into the static url and opens ActivityStandings. The back key and cancelling the
 * progress dialog both switch ActivityMain's tab host to tab 0.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActivityLeague extends Activity{
	
	/**
	 * The views are paired by index: the page's table k fills tb(k+1) and its heading goes into
	 * t(k+1). Tables after the third are parsed but never added.
	 */
	TableLayout tb1,tb2,tb3;
	/**
	 * Set by leaguelistener just before ActivityStandings is started. Because it is static, it
	 * outlives this instance.
	 */
	static String url;
	Document document1;
	int state=0;
	Elements ltables,lnames,content,tr,td;
	Element tr1;
	ProgressDialog dialog;
	String links1;
	ArrayList<String> links;
	TextView t1,t2,t3;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leauge);
		tb1=(TableLayout)findViewById(R.id.tableLayout1);
		tb2=(TableLayout)findViewById(R.id.tableLayout2);
		tb3=(TableLayout)findViewById(R.id.tableLayout3);
		t1=(TextView)findViewById(R.id.textView1);
		t2=(TextView)findViewById(R.id.textView2);
		t3=(TextView)findViewById(R.id.textView3);
		new load().execute();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not finish this activity. It switches to the first tab and consumes the event.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{	
			ActivityMain.tabHost.setCurrentTab(0);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	private class load extends AsyncTask<Void, Void, Void>

	{	
		
		@Override
		protected void onPreExecute()
		{	
			// Cancelling only changes the tab and does not stop the task, so onPostExecute still
			// fills the tables afterwards.
			dialog=ProgressDialog.show(ActivityLeague.this, "", "Loading. Please wait...", true);
			dialog.show();
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {               
                   ActivityMain.tabHost.setCurrentTab(0);
                }
            });
		}
		
		
		@Override
		protected Void doInBackground(Void... arg0) 
		{	
			
			// Only jsoup selection runs here, on the background thread. Headings and tables are
			// collected as separate lists and later matched by position.
			content=ActivityLogin.document1.select("section.ismSecondary");
			lnames=content.select("h2.ismTableHeading");
			ltables=content.select("table.ismTable.ismLeagueTable");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			dialog.dismiss();
			for(int k=0;k<ltables.size();k++)
			{	
				// Only tbody rows are read, so header rows in a thead are skipped.
				tr=ltables.get(k).select("tbody tr");
				for(int i=0;i<tr.size();i++)
				{
					td=tr.get(i).select("td");
					// Expects at least three cells per row and an anchor inside the third one.
					links1=td.get(2).select("a").get(0).attr("href");
					TableRow newrow=new TableRow(ActivityLeague.this);
					// Pass j=0 adds the movement icon, and passes j=1 and j=2 add the text of
					// cells 1 and 2; the text of cell 0 is never shown. The row's layout,
					// background, tag and listener are set again on every pass, with the same
					// result each time.
					for(int j=0;j<3;j++)
					{
						newrow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						TextView tv=new TextView(ActivityLeague.this);
						if(j==0)
						{
							ImageView iv1=new ImageView(ActivityLeague.this);
							iv1.setPadding(10, 10, 10, 0);
							// Only the first img in the row is checked, and the tests run in
							// order, so the last matching word decides the image. If the alt text
							// matches none of them, the view stays empty.
							if(td.select("img").get(0).attr("alt").contains("new"))
								iv1.setImageResource(R.drawable.new1);
							if(td.select("img").get(0).attr("alt").contains("same"))
								iv1.setImageResource(R.drawable.same);
							if(td.select("img").get(0).attr("alt").contains("up"))
								iv1.setImageResource(R.drawable.up);
							if(td.select("img").get(0).attr("alt").contains("down"))
								iv1.setImageResource(R.drawable.down);
							iv1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							newrow.addView(iv1);
						}
						else
						{
							tv.setText(" "+td.get(j).text()+" ");
							tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							tv.setTextColor(Color.WHITE);
							tv.setTextSize(20);
							newrow.addView(tv);
						}
						
						// The index i restarts for each table, so every table alternates on its
						// own: rows 0, 2, 4 get cellshape and rows 1, 3 get cellshape1.
						if(i%2==0)
						{
							newrow.setBackgroundResource(R.drawable.cellshape);
						}
						else
						{
							newrow.setBackgroundResource(R.drawable.cellshape1);
						}
						newrow.setTag(links1);
						newrow.setOnClickListener(leaguelistener);
					}	
					// The heading is set again for every row, always to lnames entry k.
					if(k==0)
					{
						tb1.setVisibility(ViewGroup.VISIBLE);
						t1.setVisibility(ViewGroup.VISIBLE);
						tb1.addView(newrow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						t1.setText(lnames.get(0).text());
					}
					else if(k==1)
					{
						tb2.setVisibility(ViewGroup.VISIBLE);
						t2.setVisibility(ViewGroup.VISIBLE);
						tb2.addView(newrow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						t2.setText(lnames.get(1).text());
					}
					else if(k==2)
					{
						tb3.setVisibility(ViewGroup.VISIBLE);
						t3.setVisibility(ViewGroup.VISIBLE);
						tb3.addView(newrow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						t3.setText(lnames.get(2).text());
					}
				}
			}
		}
			
	}
	

	OnClickListener leaguelistener=new OnClickListener() 
	{		
		@Override
		public void onClick(View v) 
		{	
						// The tag is the relative href, which is appended to a fixed host; for
						// example, a tag of "/a/1" gives the host followed by "/a/1".
						url="http://m.fantasy.premierleague.com"+v.getTag().toString();
						Intent intent=new Intent(ActivityLeague.this,ActivityStandings.class);
						startActivity(intent);
		}
	};
	
}
