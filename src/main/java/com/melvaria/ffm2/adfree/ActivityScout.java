/*
 * Shows a news section fetched with Jsoup in a WebView and keeps its own page history. The load
 * task fetches url, keeps the section.ismPrimaryNarrow element without its div.clearfix children,
 * renders it with white text, and appends url to urls on success. HelloWebViewClient intercepts
 * link taps, raises page and reloads through the same task, while the back key pops urls to reload
 * the previous page. Failures show an alert and then a retry button that reruns the task for the
 * same url.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ActivityScout extends Activity {
	
	WebView mWebView;
	ProgressDialog dialog;
	Elements content;
	/**
	 * History of successfully loaded addresses; page is the index where the current page's address
	 * is, or would be, stored.
	 */
	ArrayList <String> urls;
	Boolean conprob = false;
	String url = "http://fantasy.premierleague.com/the-scout/";
	int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scout);

		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setBackgroundColor(Color.BLACK);
		urls = new ArrayList<String>();
		
		new load().execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;

	    // Back walks the stored history only when page > 0 and the WebView reports history;
	    // otherwise it switches to the first tab.
	    if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && page > 0){
	    	// A page that failed to load was never stored.
	    	if(page < urls.size())
	    		urls.remove(page);
	    	// Trace from urls [A, B] with page 1: B at index 1 is removed, page becomes 0, A is
	    	// removed and fetched again, and the successful load appends it so urls is [A].
	    	page -= 1;
	    	// Use the previous page url and load with the jsoup library; the load adds it back.
	    	url = urls.remove(page);
	    	new load().execute();

	    	handled = true;
	    }
	   	else if(keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityMain.tabHost.setCurrentTab(0);
		    handled = true;
		}
	    else {
	    	handled = super.onKeyDown(keyCode, event);
	    }
		
		return handled;
	}
	
	private class HelloWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url2) {
			// The tapped address is fetched through Jsoup rather than loaded directly; returning
			// true stops the WebView's own navigation.
			page += 1;
			
			// Set the url to the new page.
			url = url2;

			new load().execute();
			
			return true;
		}
	}
	
	
	class load extends AsyncTask <Void, Void, Void>{
	
	    @Override
	    protected void onPreExecute() {
	        
	    	dialog = ProgressDialog.show(ActivityScout.this, "","Loading. Please wait...", true);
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
			
			Document document;
			
			try {
				// An IOException, such as the 25 second timeout, sets conprob and leaves content
				// unchanged.
				document = Jsoup.connect(url).timeout(25000).get();
			} catch (IOException e1) {
				e1.printStackTrace();
				// Connection problem, stop executing code
				conprob = true;
				return null;
			}
			
			// Find the main content section to display
			content = document.select("section.ismPrimaryNarrow");
			
			// Remove other stuff not needed
			content.select("div.clearfix").remove();
			
			return null;
	    }
	    	
	    protected void onPostExecute(Void v) {		    	
	        dialog.dismiss();
	        
	        // If connection problem
	        if(conprob) {
	    	   conprob = false;
	    	   
	    	   AlertDialog alertDialog = new AlertDialog.Builder(ActivityScout.this).create();
		
		  	   alertDialog.setTitle("Connection Problem");
		       alertDialog.setMessage("Check your internet connection");
		       alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {

		    		   alertDialog.dismiss();
		    		   
		    		   // Add retry button
		    		   Button bt = (Button) findViewById(R.id.retry);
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
		    // Wraps the section and each th or td of classes ismCol1 to ismCol5 in white font
		    // tags; for example "<td class="ismCol2">7</td>" becomes "<td class="ismCol2"><font
		    // color="white">7</font></td>".
		    mWebView.loadDataWithBaseURL(url, "<font color=\"white\">" + content.toString().replaceAll("<th class=\"ismCol1\">", "<th class=\"ismCol1\"><font color=\"white\">").replaceAll("<th class=\"ismCol2\">", "<th class=\"ismCol2\"><font color=\"white\">").replaceAll("<th class=\"ismCol3\">", "<th class=\"ismCol3\"><font color=\"white\">").replaceAll("<th class=\"ismCol4\">", "<th class=\"ismCol4\"><font color=\"white\">").replaceAll("<th class=\"ismCol5\">", "<th class=\"ismCol5\"><font color=\"white\">").replaceAll("<td class=\"ismCol1\">", "<td class=\"ismCol1\"><font color=\"white\">").replaceAll("<td class=\"ismCol2\">", "<td class=\"ismCol2\"><font color=\"white\">").replaceAll("<td class=\"ismCol3\">", "<td class=\"ismCol3\"><font color=\"white\">").replaceAll("<td class=\"ismCol4\">", "<td class=\"ismCol4\"><font color=\"white\">").replaceAll("<td class=\"ismCol5\">", "<td class=\"ismCol5\"><font color=\"white\">").replaceAll("</th>", "</font></th>").replaceAll("</td>", "</font></td>") + "</font>", "text/html", "utf-8", null);
	    	   
		    // Installed after each successful load so that taps on links in the rendered section
		    // go through shouldOverrideUrlLoading.
		    mWebView.setWebViewClient(new HelloWebViewClient());
		    
		    // Save url to arraylist
		    urls.add(url);
	       }
		}
	}
}
