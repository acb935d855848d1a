/*
 * Shows a fantasy team's lineup and points for one gameweek. It finds the history page URL either
 * from a link in ActivityLogin.document1 or from ActivityStandings.url, then runs the shirt task.
 * That task fetches the page with jsoup using the login cookies and parses the five pitch rows
 * into the static arrays and lists that the grid's adapter is built from. For the user's own team
 * it also pushes points, gameweek and team name to every home-screen widget. The previous and next
 * buttons only change the selected gameweek; tapping the title label starts a new fetch. Tapping a
 * player cell opens a stats popup, and a long press opens player info.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RemoteViews;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Serves as click and long-click listener for the grid's cells; both handlers cast the view to
 * ImageCell, so they must only be attached to ImageCell views.
 */
public class ActivityViewPts extends Activity
implements View.OnLongClickListener, View.OnClickListener {

	Document document2;
	static GridView gridView;
	Elements bench;
	/**
	 * Static, like the other pitch data below, so each load overwrites what the previous load left
	 * for every reader.
	 */
	static Elements namekeep	,	namedef ,	namemid	,	namefor ,	namebench;
	Elements shirtkeep,shirtdef,shirtmid,shirtfor,shirtbench;
	Elements keep	,	def	,	mid	, forw	;
	static Elements opponentkeep,opponentdef,opponentmid,opponentfor,opponentbench;
	String[] teamname;
	Button pgw,ngw;
	TextView gwt,pt,transf;
	/**
	 * Drawable resource ids per pitch slot; 0 marks a slot not yet filled, which playerset relies
	 * on to find the next free one.
	 */
	static int[] keepid,defid,midid,forid,benchid;
	/**
	 * The codes hold the player "id" values read from each player's JSON; the popup strings hold
	 * tooltip HTML with single quotes turned into double quotes.
	 */
	static String[] keepcode,defcode,midcode,forcode,benchcode,popupkeep,popupdef,popupfor,popupmid,popupbench;
	/**
	 * Routing flags for playerset; the shirt task sets exactly one of them before each playershirt
	 * call.
	 */
	boolean booldef,boolmid,boolfor,boolbench;
	/**
	 * url is the full history page for the chosen gameweek; halfurl is everything before
	 * "history/", so a new gameweek number can be appended.
	 */
	String url,halfurl ;
	Element tempelement = null;
	/**
	 * Stays true unless onCreate finds a history link with a non-empty absolute href.
	 */
	boolean isNull = true;
	ProgressDialog dialog;
	static String pts,trans;
	ArrayList<String> keepjson,defjson,midjson,forjson,benchjson;
	/**
	 * Each entry is the string value of "is_captain" or "is_vice_captain" from one player's JSON,
	 * in pitch order, or "" when parsing fails.
	 */
	static ArrayList<String> keepcap,defcap,midcap,forcap,keepvicecap,defvicecap,midvicecap,forvicecap;
	/**
	 * gw is the gameweek selected with the buttons; firstgw is the first gameweek as read from the
	 * loaded page, and it bounds the previous button.
	 */
	int gw,firstgw;
	/**
	 * Set by the background task on a network failure, then read and cleared in onPostExecute.
	 */
	Boolean conprob = false;
	/**
	 * Set once the user has closed the no-points dialog, so onResume knows to warn again on later
	 * visits.
	 */
	Boolean nopts = false;
	/**
	 * Holds whichever JSON object parse read last.
	 */
	static JSONObject jObject;
	/**
	 * Gameweek taken from the first URL; the next button is hidden once gw reaches it.
	 */
	int cgw;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewptsgrid);
		tempelement=null;
		gridView = (GridView) findViewById(R.id.image_grid_view);
		gridView.setEnabled(false);
		pt = (TextView)findViewById(R.id.textView1);
		transf = (TextView)findViewById(R.id.textView3);
		Elements temp = null;
		// With no login document, temp stays null and isNull stays true.
		if(ActivityLogin.document1!=null){
			temp = ActivityLogin.document1.select("li.ismUnit.ismSize1of9");
		}
		if(temp!=null){
			// Needs at least three matching list items; the history link is the first anchor of
			// the second item.
			if(temp.size()>2){
				if(temp.get(1)!=null){
					if(temp.get(1).select("a")!=null){
						if(temp.get(1).select("a").first()!=null){
							tempelement = temp.get(1).select("a").first();
							if(!tempelement.absUrl("href").equals("")){
								isNull = false;
							}
						}
					}
				}
			}
		}
		// The no-points dialog only applies to the user's own team; when viewing another team the
		// URL comes from ActivityStandings instead.
		if(isNull && !ActivityStandings.notmyteam){
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(true);
		// Cancelling and pressing OK do the same: mark nopts and switch to the first tab.
		alertDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				nopts = true;
				alertDialog.dismiss();
				ActivityMain.tabHost.setCurrentTab(0);
			}
		});
		alertDialog.setMessage("You haven't earned any points.");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				nopts = true;
				alertDialog.dismiss();
				ActivityMain.tabHost.setCurrentTab(0);
			}
		});
		alertDialog.show();
		}
		else{
			pgw = (Button)findViewById(R.id.pgw);
			ngw = (Button)findViewById(R.id.ngw);
			gwt = (TextView)findViewById(R.id.textView2);
			if(ActivityStandings.notmyteam){
				url = ActivityStandings.url;
			}
			else{
				url = tempelement.absUrl("href");
			}
			// For a URL ending "a/history/12/" this gives halfurl "a/" and cgw 12. A URL without
			// "history/" splits into one part, so separated[1] throws.
			String[] separated = url.split("history/");
			halfurl = separated[0];
			cgw = Integer.parseInt(separated[1].replace("/", ""));
			gw = cgw;

			// The buttons only change gw and the label text; no page is fetched until the title is
			// tapped. Example: with cgw 12, pressing previous gives gw 11 and shows the next
			// button again.
			View.OnClickListener gwlistener = new View.OnClickListener() {
				public void onClick(View v) {
					if (v == pgw) {
						gw = gw - 1;
						gwt.startAnimation(AnimationUtils.loadAnimation(ActivityViewPts.this, R.anim.slide_right_out));
					}
					if (v == ngw) {
						gw = gw + 1;
						gwt.startAnimation(AnimationUtils.loadAnimation(ActivityViewPts.this, R.anim.slide_left_out));
					}
					// The text change waits 300 ms so the slide-out animation plays before the new
					// number appears.
					Runnable mUpdateUITimerTask = new Runnable() {
						public void run() {		
							gwt.setText(Html.fromHtml("<b>" + teamname[0] + "</b><br /><small>Goto Gameweek " + gw + "</small>"));
						}
					};
					new Handler().postDelayed(mUpdateUITimerTask, 300); 
					if (gw == cgw)
						ngw.setVisibility(View.GONE);
					else
						ngw.setVisibility(Button.VISIBLE);


					// firstgw is only known after a load has finished; before that it is 0 and
					// this check never hides the button.
					if (gw <= firstgw) {
						pgw.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "Gameweek " + firstgw + " is your first Gameweek.", Toast.LENGTH_SHORT).show();
					}
					else
						pgw.setVisibility(Button.VISIBLE);
				}
			};
			pgw.setOnClickListener(gwlistener);
			ngw.setOnClickListener(gwlistener);

			gwt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rebuilds the page address for the chosen gameweek from the fixed base.
					url = halfurl + "history/" + gw + "/";
					new shirt().execute();
				}

			});
			new shirt().execute();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// onCreate runs once, but the tab resumes on every visit, so after the first dialog has
		// been closed later visits get this second message.
		if(isNull && !ActivityStandings.notmyteam){
			if(nopts){
				final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setCancelable(true);
				alertDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						alertDialog.dismiss();
						ActivityMain.tabHost.setCurrentTab(0);
					}
				});
				alertDialog.setMessage("You haven't earned any points yet.\nThis page will open in the next gameweek.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						ActivityMain.tabHost.setCurrentTab(0);
					}
				});
				alertDialog.show();
			}
		}
	}
	

	/**
	 * Matches a club name inside the given HTML string and stores that club's goalkeeper shirt
	 * drawable in keepid[pid]. pid 0 is the starting keeper and 1 the bench keeper. The first
	 * matching name in the chain wins, and with no match keepid[pid] keeps its value, 0 for a
	 * fresh array.
	 */
	public void keepershirt(String shirt,int pid){
		if(shirt.contains("Arsenal")){
			keepid[pid] = R.drawable.shirt_1_1;
		}
		else if(shirt.contains("Aston Villa")){
			keepid[pid] = R.drawable.shirt_2_1;
		}
		else if(shirt.contains("Chelsea")){
			keepid[pid] = R.drawable.shirt_3_1;
		}
		else if(shirt.contains("Everton")){
			keepid[pid] = R.drawable.shirt_4_1;
		}
		else if(shirt.contains("Fulham")){
			keepid[pid] = R.drawable.shirt_5_1;
		}
		else if(shirt.contains("Liverpool")){
			keepid[pid] = R.drawable.shirt_6_1;
		}
		else if(shirt.contains("Man City")){
			keepid[pid] = R.drawable.shirt_7_1;	
		}
		else if(shirt.contains("Man Utd")){
			keepid[pid] = R.drawable.shirt_8_1;
		}
		else if(shirt.contains("Newcastle")){
			keepid[pid] = R.drawable.shirt_9_1;
		}
		else if(shirt.contains("Norwich")){
			keepid[pid] = R.drawable.shirt_10_1;
		}
		else if(shirt.contains("QPR")){
			keepid[pid] = R.drawable.shirt_11_1;
		}
		else if(shirt.contains("Reading")){
			keepid[pid] = R.drawable.shirt_12_1;
		}
		else if(shirt.contains("Southampton")){
			keepid[pid] = R.drawable.shirt_13_1;
		}
		else if(shirt.contains("Stoke City")){
			keepid[pid] = R.drawable.shirt_14_1;	
		}
		else if(shirt.contains("Sunderland")){
			keepid[pid] = R.drawable.shirt_15_1;	
		}
		else if(shirt.contains("Swansea")){
			keepid[pid] = R.drawable.shirt_16_1;
		}
		else if(shirt.contains("Tottenham")){
			keepid[pid] = R.drawable.shirt_17_1;	
		}
		else if(shirt.contains("West Brom")){
			keepid[pid] = R.drawable.shirt_18_1;	
		}
		else if(shirt.contains("West Ham")){
			keepid[pid] = R.drawable.shirt_19_1;	
		}
		else if(shirt.contains("Wigan")){
			keepid[pid] = R.drawable.shirt_20_1;	
		}
	}

	/**
	 * Matches a club name in the element's HTML and hands that club's outfield shirt drawable to
	 * playerset; with no match nothing is stored.
	 */
	public void playershirt(Element shirt){
		if(shirt.toString().contains("Arsenal")){
			playerset(R.drawable.shirt_1);
		}
		else if(shirt.toString().contains("Aston Villa")){
			playerset(R.drawable.shirt_2);
		}
		else if(shirt.toString().contains("Chelsea")){
			playerset(R.drawable.shirt_3);
		}
		else if(shirt.toString().contains("Everton")){
			playerset(R.drawable.shirt_4);
		}
		else if(shirt.toString().contains("Fulham")){
			playerset(R.drawable.shirt_5);
		}
		else if(shirt.toString().contains("Liverpool")){
			playerset(R.drawable.shirt_6);
		}
		else if(shirt.toString().contains("Man City")){
			playerset(R.drawable.shirt_7);	
		}
		else if(shirt.toString().contains("Man Utd")){
			playerset(R.drawable.shirt_8);
		}
		else if(shirt.toString().contains("Newcastle")){
			playerset(R.drawable.shirt_9);
		}
		else if(shirt.toString().contains("Norwich")){
			playerset(R.drawable.shirt_10);
		}
		else if(shirt.toString().contains("QPR")){
			playerset(R.drawable.shirt_11);
		}
		else if(shirt.toString().contains("Reading")){
			playerset(R.drawable.shirt_12);
		}
		else if(shirt.toString().contains("Southampton")){
			playerset(R.drawable.shirt_13);
		}
		else if(shirt.toString().contains("Stoke City")){
			playerset(R.drawable.shirt_14);	
		}
		else if(shirt.toString().contains("Sunderland")){
			playerset(R.drawable.shirt_15);	
		}
		else if(shirt.toString().contains("Swansea")){
			playerset(R.drawable.shirt_16);
		}
		else if(shirt.toString().contains("Tottenham")){
			playerset(R.drawable.shirt_17);	
		}
		else if(shirt.toString().contains("West Brom")){
			playerset(R.drawable.shirt_18);	
		}
		else if(shirt.toString().contains("West Ham")){
			playerset(R.drawable.shirt_19);	
		}
		else if(shirt.toString().contains("Wigan")){
			playerset(R.drawable.shirt_20);	
		}
	}

	/**
	 * Writes resid into the first zero slot of the row chosen by the flags; each else-if is
	 * reached only once all earlier slots are non-zero. Example: defid {a, b, 0, 0} puts resid at
	 * index 2. Bench filling starts at index 1 because bench index 0 is the reserve keeper, whose
	 * shirt goes to keepid[1]; benchid[0] stays 0.
	 */
	public void playerset(int resid){
		if(booldef){
			if(defid[0]==0)
				defid[0] = resid;
			else if(defid[0]!=0&&defid[1]==0)
				defid[1] = resid;
			else if(defid[1]!=0&&defid[2]==0)
				defid[2] = resid;
			else if(defid[2]!=0&&defid[3]==0)
				defid[3] = resid;	
			else if(defid[3]!=0&&defid[4]==0)
				defid[4] = resid;	
		}
		else if(boolmid){
			if(midid[0]==0)
				midid[0] = resid;
			else if(midid[0]!=0&&midid[1]==0)
				midid[1] = resid;
			else if(midid[1]!=0&&midid[2]==0)
				midid[2] = resid;
			else if(midid[2]!=0&&midid[3]==0)
				midid[3] = resid;	
			else if(midid[3]!=0&&midid[4]==0)
				midid[4] = resid;	
		}
		else if(boolfor){
			if(forid[0]==0)
				forid[0] = resid;
			else if(forid[0]!=0&&forid[1]==0)
				forid[1] = resid;
			else if(forid[1]!=0&&forid[2]==0)
				forid[2] = resid;
		}
		else if(boolbench){
			if(benchid[1]==0)
				benchid[1] = resid;
			else if(benchid[1]!=0&&benchid[2]==0)
				benchid[2] = resid;
			else if(benchid[2]!=0&&benchid[3]==0)
				benchid[3] = resid;
		}
	}

	@Override
	public void onClick(View v) {
		// Highlights the tapped cell; the popup's dismiss listener clears the colour again.
		v.setBackgroundColor(0xFFFFA500);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View pview = inflater.inflate(R.layout.popup, (ViewGroup)findViewById(R.layout.grid));
		TextView tv = (TextView)pview.findViewById(R.id.textView1);
		TextView tv1;
		TableLayout tbl = (TableLayout)pview.findViewById(R.id.tableLayout1);
		tbl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TableRow newRow;
		TableRow header = new TableRow(pview.getContext());
		int i,j;
		header.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		final ImageCell ic = (ImageCell)v;
		// The cell's popup string is tooltip HTML; its fixture line becomes the title and its
		// table rows become the popup rows.
		Document docs = Jsoup.parse(ic.popup);
		Elements temp;
		if (docs != null) {
			tv.setText(docs.select("p.ismTooltipFixture").text());
			Elements tbody = docs.select("tbody tr");
			// Header row with three columns to match the three cells copied from each data row
			// below.
			for(i=0;i<3;i++){
				tv1 = new TextView(pview.getContext());
				if(i==0){
					tv1.setText(" Statistic ");
				}
				else if(i==1){
					tv1.setText("   ");	
				}
				else if(i==2){
					tv1.setText(" Pts ");	
				}
				tv1.setTextSize(15);
				tv1.setTextColor(Color.WHITE);
				tv1.setBackgroundColor(0xFF595454);
				tv1.setTypeface(null,Typeface.BOLD);
				header.addView(tv1);
			}
			tbl.addView(header, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			for(i=0;i<tbody.size();i++){
				newRow = new TableRow(pview.getContext());
				newRow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// Takes the first three td cells of each row; a row with fewer cells throws on
				// temp.get(j).
				for(j=0;j<3;j++){
					temp = tbody.get(i).select("td");
					tv1 = new TextView(pview.getContext());
					tv1.setText(" " + temp.get(j).text() + " ");
					tv1.setTextColor(Color.WHITE);
					tv1.setTextSize(15);
					// Alternates the two cell backgrounds by row for a striped table.
					if(i%2==0)
						tv1.setBackgroundResource(R.drawable.cellshape);
					else
						tv1.setBackgroundResource(R.drawable.cellshape1);
					newRow.addView(tv1);
				}
				tbl.addView(newRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}

		}
		// Focusable popup; giving it a background drawable lets a touch outside the popup dismiss
		// it.
		PopupWindow pw = new PopupWindow(pview,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAtLocation((View) findViewById(R.id.image_grid_view),Gravity.CENTER, 0, 0);
		pw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ic.setBackgroundColor(Color.TRANSPARENT);
			}
		});
	}


	@Override
	public boolean onLongClick(View v) {
		// Short 35 ms buzz to confirm the long press.
		Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vib.vibrate(35);
		ImageCell ic = (ImageCell)v;
		// Stores the player's API address, built from the cell's player code, in the static
		// ActivityTeam.url, then starts ActivityPlayerInfo.
		ActivityTeam.url = "http://fantasy.premierleague.com/web/api/elements/" + ic.playercode ;
		Intent intent = new Intent(this, ActivityPlayerInfo.class);
		startActivity(intent);
		// Returning false leaves the long press unconsumed, so Android may also deliver a click
		// when the finger lifts.
		return false;
	}

	/**
	 * Returns the value under id as a string, or "" when the text is not valid JSON or has no such
	 * key. Example: {"is_captain":true} with "is_captain" gives "true", since getString converts
	 * non-string values.
	 */
	static String parse(String response,String id) {
		String output = "";
		try {
			jObject = new JSONObject(response);
			output = jObject.getString(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return output;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the user's own team, Back switches to the first tab instead of finishing the
		// activity.
		if (!ActivityStandings.notmyteam && (keyCode == KeyEvent.KEYCODE_BACK)) {
			ActivityMain.tabHost.setCurrentTab(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Loads one history page: it shows a progress dialog, parses the page in the background, then
	 * fills the grid and labels on the UI thread.
	 */
	private class shirt extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ActivityViewPts.this, "", "Loading. Please wait...", true);
			dialog.show();
			// Cancelling the dialog only switches tabs; the background work keeps running.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					ActivityMain.tabHost.setCurrentTab(0);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 25-second timeout; the login cookies are copied onto the request so the page is
			// fetched as the logged-in user.
			Connection connection = Jsoup.connect(url).timeout(25 * 1000);
			for (Map.Entry<String, String> entry : ActivityLogin.cookies.entrySet()) {
				connection.cookie(entry.getKey(), entry.getValue());
			}
			Connection.Response response;
			try {
				response = connection.execute();
				document2 = response.parse();
			} catch (IOException e) {
				e.printStackTrace();
				conprob = true;
				return null;
			}
			int i;
			// Widgets show the user's own team, so they are only refreshed when that team is the
			// one being viewed.
			if(!ActivityStandings.notmyteam) {
				AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(ActivityViewPts.this);
				int[] mAppWidgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(getApplication().getPackageName(), WidgetProvider.class.getName()));
				int n = mAppWidgetIds.length;
				
				String points = "";
				String gw = "";
				String team = "";

				RemoteViews mViews;
				Elements el = document2.select("div.ismSBValue.ismSBPrimary");
				if (el.size() > 0) {
					points = el.text().replace("pts", "");
				}
				el = ActivityLogin.document1.select("dl.ismDefList.ismRHSDefList a");
				if (el.size() > 0) {
					gw = el.first().absUrl("href");
					// The gameweek is the href's last part. An href ending "/12/" gives "12".
					gw = gw.substring(gw.lastIndexOf('/', gw.length() - 2) + 1, gw.length() - 1);
				}
				el = ActivityLogin.document1.select("h2.ismTabHeading");
				if (el.size() > 0) {
					team = el.text();
				}

				// One RemoteViews is built and sent with the same content to every widget id.
				mViews = new RemoteViews(getPackageName(), R.layout.appwidget);

				for (i = 0; i < n; i++) {
					mViews.setTextViewText(R.id.pts, points + " Pts");
					mViews.setTextViewText(R.id.gameweek, "Gameweek " + gw);
					mViews.setTextViewText(R.id.team, team);

					Intent intent = new Intent(ActivityViewPts.this, ActivityDummy.class);
					// Tapping any widget opens ActivityDummy.
					PendingIntent pendingIntent = PendingIntent.getActivity(ActivityViewPts.this, 0, intent, 0);
					mViews.setOnClickPendingIntent(R.id.widget, pendingIntent);

					mAppWidgetManager.updateAppWidget(mAppWidgetIds[i], mViews);
				}
			}
			// Each first() below returns null when the page lacks that element, and the chained
			// call then throws inside the background task.
			Elements subdoc = document2.select("section.ismPrimaryNarrow");
			// Example: "Team A - Owner" gives ["Team A", "Owner"]; onPostExecute shows both parts,
			// so the heading needs the separator.
			teamname = subdoc.select("h2.ismTabHeading").first().text().split(" - ");
			// Example: "Gameweek 3" gives 3.
			firstgw = Integer.parseInt(subdoc.select("div.inner h3").first().text().replace("Gameweek ", ""));
			Elements ptsntrans = subdoc.select("div.ismSB");
			pts = ptsntrans.select("div.ismSBValue.ismSBPrimary").first().text().replace("pts", "");
			trans = ptsntrans.select("dl.ismDefList.ismSBDefList dd").last().text();
			// Rows 1 to 5 are keeper, defenders, midfielders, forwards and bench; every row is
			// laid out as five cells, some of them empty.
			keep = subdoc.select("div.ismLine.ismPitchRow.ismPitchRow1 div.ismUnit.ismSize1of5.ismPitchCell");
			def = subdoc.select("div.ismLine.ismPitchRow.ismPitchRow2 div.ismUnit.ismSize1of5.ismPitchCell");
			mid = subdoc.select("div.ismLine.ismPitchRow.ismPitchRow3 div.ismUnit.ismSize1of5.ismPitchCell");
			forw = subdoc.select("div.ismLine.ismPitchRow.ismPitchRow4 div.ismUnit.ismSize1of5.ismPitchCell");
			bench = subdoc.select("div.ismLine.ismPitchRow.ismPitchRow5 div.ismUnit.ismSize1of5.ismPitchCell");

			shirtkeep = keep.select("div.ismShirtContainer img");
			shirtdef = def.select("div.ismShirtContainer img");
			shirtmid = mid.select("div.ismShirtContainer img");
			shirtfor = forw.select("div.ismShirtContainer img");
			shirtbench = bench.select("div.ismShirtContainer img");

			namekeep = keep.select("span.ismElementText.ismPitchWebName");
			namedef = def.select("span.ismElementText.ismPitchWebName");
			namemid = mid.select("span.ismElementText.ismPitchWebName");
			namefor = forw.select("span.ismElementText.ismPitchWebName");
			namebench = bench.select("span.ismElementText.ismPitchWebName");

			opponentkeep = keep.select("span.ismElementText.ismPitchStat");
			opponentdef = def.select("span.ismElementText.ismPitchStat");
			opponentmid = mid.select("span.ismElementText.ismPitchStat");
			opponentfor = forw.select("span.ismElementText.ismPitchStat");
			opponentbench = bench.select("span.ismElementText.ismPitchStat");

			// Every array below is sized from the count of shirt images, that is the number of
			// players actually in each row.
			popupkeep = new String[1];
			popupdef = new String[shirtdef.size()];
			popupmid = new String[shirtmid.size()];
			popupfor = new String[shirtfor.size()];
			popupbench = new String[shirtbench.size()];

			keepjson = new ArrayList<String>();
			defjson = new ArrayList<String>();
			midjson = new ArrayList<String>();
			forjson = new ArrayList<String>();
			benchjson = new ArrayList<String>();

			keepcap = new ArrayList<String>();
			defcap = new ArrayList<String>();
			midcap = new ArrayList<String>();
			forcap = new ArrayList<String>();

			keepvicecap = new ArrayList<String>();
			defvicecap = new ArrayList<String>();
			midvicecap = new ArrayList<String>();
			forvicecap = new ArrayList<String>();

			// A player's JSON is kept as the class attribute of the element whose id starts with
			// "ismGraphical"; removing newlines and the "ismPitchElement" class leaves only the
			// JSON text. The keeper sits in the middle cell, index 2.
			keepjson.add(keep.get(2).getElementsByAttributeValueStarting("id", "ismGraphical").first().className().replace("\n", "").replace("ismPitchElement", ""));
			keepcap.add(parse(keepjson.get(0), "is_captain"));
			keepvicecap.add(parse(keepjson.get(0), "is_vice_captain"));
		
			int defsize = 0;
			int midsize = 0;
			int forsize = 0;
			// Walks all five cells of each row but stores data only for cells holding a player, so
			// each json list stays in step, index by index, with that row's shirt list.
			for (i = 0; i < 5; i++) {
				if (def.get(i).toString().contains("ismGraphical")) {
					defjson.add(def.get(i).getElementsByAttributeValueStarting("id", "ismGraphical").first().className().replace("\n", "").replace("ismPitchElement", ""));
					defcap.add(parse(defjson.get(defsize), "is_captain"));
					defvicecap.add(parse(defjson.get(defsize), "is_vice_captain"));
					defsize++;
				}
				if (mid.get(i).toString().contains("ismGraphical")) {
					midjson.add(mid.get(i).getElementsByAttributeValueStarting("id", "ismGraphical").first().className().replace("\n", "").replace("ismPitchElement", ""));
					midcap.add(parse(midjson.get(midsize), "is_captain"));
					midvicecap.add(parse(midjson.get(midsize), "is_vice_captain"));
					midsize++;
				}
				if (forw.get(i).toString().contains("ismGraphical")) {
					forjson.add(forw.get(i).getElementsByAttributeValueStarting("id", "ismGraphical").first().className().replace("\n", "").replace("ismPitchElement", ""));
					forcap.add(parse(forjson.get(forsize), "is_captain"));
					forvicecap.add(parse(forjson.get(forsize), "is_vice_captain"));
					forsize++;
				}
				if (bench.get(i).toString().contains("ismGraphical")) {
					benchjson.add(bench.get(i).getElementsByAttributeValueStarting("id", "ismGraphical").first().className().replace("\n", "").replace("ismPitchElement", ""));
				}
			}

			// Two goalkeeper slots: index 0 starting, index 1 bench.
			keepid = new int[2];
			defid = new int[shirtdef.size()];
			midid = new int[shirtmid.size()];
			forid = new int[shirtfor.size()];
			benchid = new int[shirtbench.size()];

			keepcode = new String[1];
			defcode = new String[shirtdef.size()];
			midcode = new String[shirtmid.size()];
			forcode = new String[shirtfor.size()];
			benchcode = new String[shirtbench.size()];

			// For each index, fills shirts, codes and popups for every row with that many players;
			// each flag change before playershirt routes the drawable to the right array.
			for (i = 0; i < 5; i++) {
				if (i < shirtkeep.size()) {
					// This runs once for each keeper shirt, normally once, with i = 0; the first
					// bench shirt is the reserve keeper's.
					keepershirt(shirtkeep.toString(), 0);
					keepershirt(shirtbench.get(0).toString(), 1);
					keepcode[0] = parse(keepjson.get(i), "id");
					popupkeep[0] = opponentkeep.select("a").attr("title").replaceAll("'", "\"");
				}
				if (i < shirtdef.size()) {
					booldef = true;
					boolmid = boolfor = boolbench = false;
					playershirt(shirtdef.get(i));
					defcode[i] = parse(defjson.get(i), "id");
					popupdef[i] = opponentdef.get(i).select("a").attr("title").replaceAll("'", "\"");
				}
				if (i < shirtmid.size()) {
					boolmid = true;
					booldef = boolfor = boolbench = false;
					playershirt(shirtmid.get(i));
					midcode[i] = parse(midjson.get(i), "id");
					popupmid[i] = opponentmid.get(i).select("a").attr("title").replaceAll("'", "\"");
				}
				if (i < shirtfor.size()) {
					boolfor = true;
					boolmid = booldef = boolbench = false;
					playershirt(shirtfor.get(i));
					forcode[i] = parse(forjson.get(i), "id");
					popupfor[i] = opponentfor.get(i).select("a").attr("title").replaceAll("'", "\"");
				}
				// Bench index 0 was handled as a keeper above, so outfield bench shirts start at
				// index 1.
				if (i + 1 < shirtbench.size()) {
					boolbench = true;
					booldef = boolmid = boolfor = false;
					playershirt(shirtbench.get(i + 1));
				}
				// Codes and popups are stored for every bench index, the reserve keeper included.
				if (i < shirtbench.size()) {
					benchcode[i] = parse(benchjson.get(i), "id");
					popupbench[i] = opponentbench.get(i).select("a").attr("title").replaceAll("'", "\"");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void notUsed) {
			// On success the grid gets a new adapter and the labels are set from the freshly
			// parsed data; on a connection problem an alert offers a retry.
			dialog.dismiss();
			if(conprob){
				conprob = false;
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityViewPts.this).create();
				alertDialog.setTitle("Connection Problem");
				alertDialog.setMessage("Check your internet connection");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						Button bt = (Button) findViewById(R.id.retry);
						bt.setVisibility(View.VISIBLE);
						bt.setOnClickListener(new Button.OnClickListener() {
							public void onClick(View v) {
								Button bt = (Button) findViewById(R.id.retry);
								bt.setVisibility(View.GONE);
								// The retry button re-runs the whole task with the current url.
								new shirt().execute();
							}
						});
					}
				});
				alertDialog.show();
			}
			else{
				if (gridView != null) {
					gridView.setAdapter(new ViewPtsAdapter(ActivityViewPts.this));
				}
				Toast.makeText(getApplicationContext(), "Long click to see player info", Toast.LENGTH_LONG).show();
				pt.setText("PTS \n" + pts);
				pt.setBackgroundColor(0xBF000000);
				transf.setText("Transfers \n" + trans);
				transf.setBackgroundColor(0xBF000000);
				gwt.setText(Html.fromHtml("<b>" + teamname[0] + "</b><br /><small>" + teamname[1] + "</small>"));
				gwt.setBackgroundColor(0xBF000000);
				
				// Both arrows show only once at least one earlier gameweek exists; next is then
				// hidden on the newest gameweek and previous from the first one downward.
				if (cgw > 1) {
					pgw.setVisibility(Button.VISIBLE);
					ngw.setVisibility(Button.VISIBLE);
				}
				if (gw == cgw)
					ngw.setVisibility(Button.GONE);


				if (gw <= firstgw) {
					pgw.setVisibility(Button.GONE);
				}
			}
		}
	}
}
