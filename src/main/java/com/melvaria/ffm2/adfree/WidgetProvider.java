package com.melvaria.ffm2.adfree;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class WidgetProvider extends AppWidgetProvider {
	
	/**
	 * points, gw and team start empty, so before a successful fetch the widget shows " Pts" and
	 * "Gameweek ".
	 */
	String points="";
	String gw="";
	String team="";
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // The fetch runs in an AsyncTask because Android rejects network calls on the main thread.
    new load(context, appWidgetManager, appWidgetIds).execute();
  }
  
  private class load extends AsyncTask<Void, Void, Void> {
	   
	  Context mContext;
	  AppWidgetManager mAppWidgetManager;
	  int[] mAppWidgetIds;
	  
	  public load (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		  mContext = context;
		  mAppWidgetManager = appWidgetManager;
		  mAppWidgetIds = appWidgetIds;
	  }

	  @Override
	  protected Void doInBackground(Void... params) {

		  update(mContext);
		  
	      return null;
	  }

	   @Override
	   protected void onPostExecute(Void unused) {

		   // One RemoteViews gets the same text and is reused for every widget id, so all widgets
		   // of this provider show the same values.
		   RemoteViews mViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget);
		   
		   // Perform this loop procedure for each App Widget that belongs to this provider
	       for (int i=0; i<mAppWidgetIds.length; i++) {

	           mViews.setTextViewText(R.id.pts, points + " Pts");
	           mViews.setTextViewText(R.id.gameweek, "Gameweek " + gw);
	           mViews.setTextViewText(R.id.team, team);

	           Intent intent = new Intent(mContext, ActivityDummy.class);
	           PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

	           mViews.setOnClickPendingIntent(R.id.widget, pendingIntent);

	       // Tell the AppWidgetManager to perform an update on the current app widget
	       mAppWidgetManager.updateAppWidget(mAppWidgetIds[i], mViews);
	       }
	   }
  }
  
  /**
   * With no stored username or password, nothing is fetched and the fields keep their previous
   * values.
   */
  private void update(Context context) {
		//Contact PL website to get info to update widget if logged in
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		
		//Try to access web only if there is a username and password
		if(username.length()>0 && password.length()>0){
			// This system property applies to every later HttpURLConnection in the process, not
			// only to this login.
			System.setProperty("http.keepAlive", "false");
			String loginUrl = "https://users.premierleague.com/PremierUser/redirectLogin";
			
			// Posts the stored credentials to the login form; the timeout of 25000 ms is 25
			// seconds.
			Connection con1 =
				    Jsoup.connect(loginUrl).data("email", username).data("password", password).data("success", "https://fantasy.premierleague.com/my-team/")
				    .data("fail", "https://fantasy.premierleague.com/?fail").method(Connection.Method.POST).timeout(25000);
			Connection.Response res1;

			try {
				// If parse() throws, ActivityLogin.cookies already holds the new response's
				// cookies while document1 keeps its earlier value.
				res1 = con1.execute();
				ActivityLogin.cookies = res1.cookies();
				ActivityLogin.document1 = res1.parse();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			
			
			
			//Now get info and update widget text
			if(ActivityLogin.document1 != null){
			   //Gameweek points
			   Elements dl1 = ActivityLogin.document1.select("dl.ismDefList.ismRHSDefList a");
			   if(dl1.size()>0){
				   // text() joins the text of all matched links with spaces.
				   points = dl1.text();
				   gw = dl1.first().absUrl("href");
				   // Takes the last path segment of a link ending in '/': "/a/event/7/" gives "7".
				   // Without the trailing '/', the last character is lost.
				   gw = gw.substring(gw.lastIndexOf('/', gw.length()-2)+1, gw.length()-1);//gameweek number at the end of the link
			   }
			   
			   
			   //Team name
			   Elements team_text    = ActivityLogin.document1.select("h2.ismTabHeading");
			   if(team_text.size()>0){
				   team = team_text.text();
			   }
			   
			   
			   
			}
		}
  }

} // end class
