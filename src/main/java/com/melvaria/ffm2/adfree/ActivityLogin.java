/*
 * Runs the login screen: it restores saved credentials, checks a remote feed for version and block
 * notices on every onCreate, and on submit fetches the login redirect URL with jsoup. The load
 * task stores the response cookies in the static cookies map and the parsed page in the static
 * document1, which ActivityLeague reads later. The same task also writes points, gameweek and team
 * name from that page into every home-screen widget of WidgetProvider. onPostExecute picks one of
 * three results from conprob and the cookie string: a connection error dialog, opening
 * ActivityMain, or a login-failed dialog. The update task reads a version number, a banned flag, a
 * message and a site address from its feed and shows a blocking dialog, an update prompt or a
 * toast.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ActivityLogin extends Activity{
	EditText login,password;
	Button submit;
	static String url;
	/**
	 * The string form of the cookie map, set only after a successful request. onPostExecute
	 * searches it for "pluser".
	 */
	String cookie1=null;
	ProgressDialog dialog;
	CheckBox rem;
	final String KEY_USERNAME="username";
	final String KEY_PASSWORD="password";
	/**
	 * Set on IOException in the background step, then read and reset in onPostExecute so the next
	 * attempt starts clear.
	 */
	Boolean conprob=false;
	/**
	 * Both values stay 0 if the update check fails. Then 0<0 and 0>0 are both false, so no update
	 * prompt or toast appears.
	 */
	int phoneversion,siteversion=0;
	/**
	 * The empty defaults mean that a failed update fetch never shows the banned dialog.
	 */
	String banned="",msg="",site="";
	static Map<String, String> cookies;
	static Document document1;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A fresh empty map is created on each onCreate. The load task clears and refills it on
		// each login, so cookies from an earlier attempt do not remain.
		ActivityLogin.cookies=new HashMap<String, String>();
		login=(EditText)findViewById(R.id.editText1);
		password=(EditText)findViewById(R.id.editText2);
		submit=(Button)findViewById(R.id.button1);
		rem=(CheckBox)findViewById(R.id.checkBox1);
		ImageButton button=(ImageButton)findViewById(R.id.imageButton1);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Suggestion/Complaint");
				startActivity(Intent.createChooser(emailIntent, "Sending Email"));	
			}
		});
		// Both values are empty strings when nothing has been saved.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String username=prefs.getString(KEY_USERNAME, "");
		String password1=prefs.getString(KEY_PASSWORD, "");
		login.setText(username);
		password.setText(password1);
		OnClickListener submitlistener=new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(v==submit)
				{
					// Both fields must be non-empty; otherwise a dialog is shown and no request is
					// made.
					if(!login.getText().toString().equals("") && !password.getText().toString().equals(""))
					{
						// Credentials are saved only when the box is checked. If it is unchecked,
						// any values saved earlier are left in place.
						if(rem.isChecked())
						{
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityLogin.this);
							SharedPreferences.Editor ed=prefs.edit();						    
						    ed.putString(KEY_USERNAME, login.getText().toString());
						    ed.putString(KEY_PASSWORD, password.getText().toString());
						    ed.commit();
					    }
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(submit.getWindowToken(), 0);
						new load().execute();
					}
					else
					{
						final AlertDialog alertDialog = new AlertDialog.Builder(ActivityLogin.this).create();
						alertDialog.setMessage("Please fill both the fields");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which){
								alertDialog.dismiss();
							}});
						alertDialog.show();
					}
				}
			}
		};
		submit.setOnClickListener(submitlistener);
		TextView register=(TextView)findViewById(R.id.register);
		register.setText(Html.fromHtml("<a href=\"http://fantasy.premierleague.com\">Register Here</a> "));
		register.setMovementMethod(LinkMovementMethod.getInstance());
		// The update check starts on every onCreate, whether or not the user logs in.
		new update().execute();
	}

	private class load extends AsyncTask<Void, Void, Void>

	{
		@Override
		protected void onPreExecute()
		{
			dialog=ProgressDialog.show(ActivityLogin.this, "", "Loading. Please wait...", true);
			dialog.show();
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {               
                    // cancel(false) lets the running request finish, but AsyncTask then calls
                    // onCancelled instead of onPostExecute. finish then closes the screen.
                    load.this.cancel(false);
                    finish();
                }
            });
		}
		@Override
		protected Void doInBackground(Void... arg0)
		{
			// This is a system property, so it turns off keep-alive for HTTP connections across
			// the whole process.
			System.setProperty("http.keepAlive", "false");
			// Both credentials are Uri-encoded into the query string, while the success and fail
			// redirect targets are already percent-encoded. Jsoup follows redirects by default.
			url="https://users.premierleague.com/PremierUser/redirectLogin?email="+Uri.encode(login.getText().toString())+"&password="+Uri.encode(password.getText().toString())+"&success=http%3A%2F%2Ffantasy.premierleague.com%2Fmy-team%2F&fail=http%3A%2F%2Ffantasy.premierleague.com%2F%3Ffail";
			// After 25 seconds a timeout raises IOException, which sets conprob.
			Connection connection1 =Jsoup.connect(url).timeout(25000);
				try {
					Response response1=connection1.execute();
					cookies.clear();
					cookies.putAll(response1.cookies());
					document1 =response1.parse();				
				} catch (IOException e) {
					e.printStackTrace();
					conprob=true;
					return null;
				}
		     // This line is reached only after a successful fetch, so cookie1 is null only when
		     // conprob is set.
		     cookie1=cookies.toString();
		     AppWidgetManager mAppWidgetManager=AppWidgetManager.getInstance(ActivityLogin.this);
		     int[] appWidgetIds=mAppWidgetManager.getAppWidgetIds(new ComponentName(getApplication().getPackageName(),WidgetProvider.class.getName()));
		     String points="",gw="",team="";
		     // Points come from the anchors' text. The gameweek is the last path segment of the
		     // first anchor's absolute href, assuming the href ends with a slash: for "/a/12/",
		     // lastIndexOf starts before the final slash and finds the one before "12", and the
		     // substring gives "12".
		     Elements el=document1.select("dl.ismDefList.ismRHSDefList a");
		     if(el.size()>0)
		     {
		    	 points=el.text();
		    	 gw=el.first().absUrl("href");
		    	 gw=gw.substring(gw.lastIndexOf('/', gw.length()-2)+1, gw.length()-1);
		     }
		     el=document1.select("h2.ismTabHeading");
		     if(el.size()>0)
		     {
		    	 team=el.text();
		     }
		     RemoteViews mViews=new RemoteViews(getPackageName(), R.layout.appwidget);
		     // One RemoteViews object is reused for every widget id, and with no widgets the loop
		     // does nothing. All widgets share one PendingIntent with request code 0 that opens
		     // ActivityDummy.
		     for(int i=0;i<appWidgetIds.length;i++)
		     {
		    	 	mViews.setTextViewText(R.id.pts, points+" Pts");
		    	 	mViews.setTextViewText(R.id.gameweek, "Gameweek "+gw);
		    	 	mViews.setTextViewText(R.id.team, team);
		     		Intent intent=new Intent(ActivityLogin.this,ActivityDummy.class);
		     		PendingIntent pendingIntent=PendingIntent.getActivity(ActivityLogin.this, 0, intent, 0);
		     		mViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
		     		mAppWidgetManager.updateAppWidget(appWidgetIds[i], mViews);
		     }
		     
		     return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			dialog.dismiss();
			// The connection error is checked first. Otherwise login counts as successful only if
			// the cookie map's string contains "pluser", and any other case shows the failure
			// dialog.
			if(conprob)
			{
				conprob=false;
				AlertDialog alertDialog = new AlertDialog.Builder(ActivityLogin.this).create();
				alertDialog.setTitle("Connection Problem");
				alertDialog.setMessage("Check your internet connection");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						alertDialog.dismiss();
					}});
				alertDialog.show();
			}
			else if (cookie1.contains("pluser"))
			{
				Intent intent=new Intent(ActivityLogin.this, ActivityMain.class);					
				startActivity(intent);
			}
			else
			{
				AlertDialog alertDialog = new AlertDialog.Builder(ActivityLogin.this).create();
				alertDialog.setMessage("Login failed, check your username/password\nOr site could be updating. Please try again later");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						alertDialog.dismiss();
					}});
				alertDialog.show();
			}
		}
	}
	private class update extends AsyncTask<Void, Void, Void>

	{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute()
		{
			dialog=ProgressDialog.show(ActivityLogin.this, "", "Checking for update", true);
			dialog.show();
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {               
                    dialog.dismiss();
                }
            });
		}


		@Override
		protected Void doInBackground(Void... arg0)
		{
			Document docs;
			try {
				// Sends a fixed referrer and a desktop browser user agent, with a 20-second
				// timeout.
				docs = Jsoup.connect("http://updates.example/").referrer("http://www.google.com").userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").timeout(20000).get();
				phoneversion=getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				// If the div text is empty or not a number, NumberFormatException returns early.
				// That leaves banned, msg and site empty, so no dialog follows.
				siteversion=Integer.parseInt(docs.select("div.adfreeversion").text());
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			catch (NumberFormatException e){
				e.printStackTrace();
				return null;
			}
			// These are read only after the version was parsed successfully.
			banned=docs.select("div.adfreebanned").text();
			msg=docs.select("div.adfreemsg").text();
			site=docs.select("div.adfreesite").text();
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			// Results are checked in priority order: a banned value of exactly "true" comes first,
			// then an older installed version, then a toast only if a positive site version was
			// read.
			dialog.dismiss();
			if(banned.equals("true"))
			{
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityLogin.this).create();
				alertDialog.setMessage(msg);
				alertDialog.setButton("Go to Site", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(site)));
						alertDialog.dismiss();
					}});
				alertDialog.show();
			}
			else if (phoneversion<siteversion)
			{
				// Shown when the installed versionCode is below the feed's, for example 5 against
				// 6. The button opens this package's store page through a market URI.
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityLogin.this).create();
				alertDialog.setTitle("Update Available");
				alertDialog.setMessage("Critical update available, Please update");
				alertDialog.setButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.melvaria.ffm2.adfree")));
						alertDialog.dismiss();
					}});
				alertDialog.show();
			}
			else if (siteversion>0)
				Toast.makeText(getApplicationContext(), "You are already running the latest version", Toast.LENGTH_SHORT).show();
		}
	}
}
