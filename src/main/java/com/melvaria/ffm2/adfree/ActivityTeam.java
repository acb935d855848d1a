/*
 * Shows the user's team on a drag-and-drop grid by scraping the team page already loaded into
 * ActivityLogin.document1, and sends any changes back to the site. The shirt task parses the pitch
 * rows into static arrays (shirt drawables, player ids, team ids, captain flags, names,
 * opponents). On the UI thread it then builds the grid adapter and connects the drag controller
 * and drag layer, so the arrays must be filled before the adapter is made. Cell clicks open a menu
 * to view a player or move the captain and vice-captain markers, and long clicks start a drag. The
 * confirm button runs save, which posts the organized picks with the scraped token and the shared
 * cookies; update reloads the page and then runs shirt again.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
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
 * One instance handles both click and long-click events for grid cells: onClick opens the player
 * menu and onLongClick starts a drag.
 */
public class ActivityTeam extends Activity implements View.OnLongClickListener, View.OnClickListener{
	
	/**
	 * Sent as the captain and vice_captain form fields by save; this class never assigns them, so
	 * save posts whatever value they hold when ImageCellOrganize.initiate has run.
	 */
	static String captain, vicecaptain;
	static GridView gridView;
	static Button confirmbut;
	ProgressDialog dialog;
	/**
	 * Team form selected from the loaded page; onPostExecute reads it again to tell a page with no
	 * inputs apart from a normal team page.
	 */
	Elements form;
	/**
	 * keep through bench hold the cells of pitch rows 1 to 5: row 1 the goalkeeper, rows 2 to 4
	 * the outfield lines, row 5 the bench.
	 */
	Elements keep;
	Elements def;
	Elements mid;
	Elements forw;
	Elements bench;
	/**
	 * Shirt img tags found inside each row's cells; their counts set the lengths of the per-line
	 * id, code and team arrays.
	 */
	Elements shirtkeep;
	Elements shirtdef;
	Elements shirtmid;
	Elements shirtfor;
	Elements shirtbench;
	/**
	 * Player name spans and stat spans for each row, kept static so they outlive this instance.
	 */
	static Elements namekeep;
	static Elements namedef;
	static Elements namemid;
	static Elements namefor;
	static Elements namebench;
	static Elements opponentkeep;
	static Elements opponentdef;
	static Elements opponentmid;
	static Elements opponentfor;
	static Elements opponentbench;
	/**
	 * gwnum is what is left of the section heading after its fixed prefix is removed; deadline is
	 * the bold text in the help list.
	 */
	static String gwnum;
	static String deadline;
	/**
	 * Drawable resource ids for each slot, where 0 marks a slot playerset may still fill.
	 * keepid[0] is the starting keeper and keepid[1] the first bench shirt; playerset never fills
	 * benchid[0].
	 */
	static int keepid[];
	static int defid[];
	static int midid[];
	static int forid[];
	static int benchid[];
	/**
	 * Each player's "id" value from the JSON stored in the cell's class name; the matching *teamid
	 * arrays hold the "team" value.
	 */
	static String keepcode[];
	static String defcode[];
	static String midcode[];
	static String forcode[];
	static String benchcode[];
	static String keepteamid[];
	static String defteamid[];
	static String midteamid[];
	static String forteamid[];
	static String benchteamid[];
	/**
	 * Values of the 15 hidden inputs pick_formset-0-id through pick_formset-14-id.
	 */
	static String formsetidarr[];
	/**
	 * csrfmiddlewaretoken value from the form; save sends it both as a form field and as the
	 * csrftoken cookie.
	 */
	static String token;
	/**
	 * numdef, nummid and numfor hold the number of defenders, midfielders and forwards found on
	 * the pitch. They are set each time the shirt task parses the page.
	 */
	static int numdef = 0;
	static int nummid = 0;
	static int numfor = 0;
	static int one = 0, two = 0, three = 0, four = 0, five = 0;
	/**
	 * When true, save sends a second POST with the bench order after the picks POST succeeds.
	 */
	static boolean benchsub = false;
	private DragController mDragController;   // Object that sends out drag-drop events while a view is being moved.
	private DragLayer mDragLayer;         // The ViewGroup that supports drag-drop.
	/**
	 * "is_captain" and "is_vice_captain" values for each filled pitch cell, in the order the cells
	 * appear in their row.
	 */
	static ArrayList<String> keepcap;
	static ArrayList<String> defcap;
	static ArrayList<String> midcap;
	static ArrayList<String> forcap;
	static ArrayList<String> keepvicecap;
	static ArrayList<String> defvicecap;
	static ArrayList<String> midvicecap;
	static ArrayList<String> forvicecap;
	/**
	 * benchtype holds each bench player's "type"; injcode holds the anchor names from the
	 * help-list links with '#' removed.
	 */
	static String benchtype[];
	static String injcode[];
	/**
	 * Player API address built from the clicked cell's playercode just before the player info
	 * screen can be opened.
	 */
	static String url;
	/**
	 * JSON text taken from each filled cell's first child div class, with "ismPitchElement"
	 * removed so that only the object remains.
	 */
	ArrayList<String> keepjson;
	ArrayList<String> defjson;
	ArrayList<String> midjson;
	ArrayList<String> forjson;
	ArrayList<String> benchjson;
	/**
	 * Select which line playerset writes to; the loop sets exactly one of them to true before each
	 * playershirt call.
	 */
	boolean booldef, boolmid, boolfor, boolbench;
	TextView tv1;
	/**
	 * conprob marks a missing page or a failed request, and newuser marks a page that still asks
	 * for an initial squad; each is reset once its dialog is shown.
	 */
	Boolean conprob = false, newuser = false;
	/**
	 * Holds the object from the most recent parse call and is replaced on every call.
	 */
	static JSONObject jObject;
	/**
	 * Grid position of the cell where the most recent drag started.
	 */
	static int sourcepos;

	

    /**
     * Builds the screen and starts shirt at once; the confirm button gets a listener that runs
     * save.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid);
        
        gridView = (GridView) findViewById(R.id.image_grid_view);
        // Disabled so no cell reacts before shirt has filled the arrays it reads.
        gridView.setEnabled(false);
        tv1 = (TextView) findViewById(R.id.textView1);
        confirmbut = (Button) findViewById(R.id.confirm);
        new shirt().execute();
        
	    View.OnClickListener confirmlistener = new View.OnClickListener() {
	        public void onClick(View v) {
	            // Only the confirm button uses this listener, so the check passes for every click
	            // it receives.
	            if(v == confirmbut){      
	            	new save().execute();
	            }
	        }
	    };
	    
	    confirmbut.setOnClickListener(confirmlistener);
		 
    }
	  /**
	   * Redraws the grid whenever the screen comes back into view, and reloads the team once after
	   * ActivityConfirmTrans reports a confirmed transfer.
	   */
	  @Override
	  protected void onResume() {
	  super.onResume();
	  if (gridView != null) {
		  gridView.invalidate();
		  }
	  
	  if (ActivityConfirmTrans.confirmed) {
	  new update().execute();
	  // Cleared right away so a later resume does not trigger another reload.
	  ActivityConfirmTrans.confirmed = false;
	  }
}
	@Override
	public void onDestroy() {
	super.onDestroy();
	}
	/**
	 * Picks the keeper shirt drawable by testing the HTML for club names in a fixed order; the
	 * first match wins, and with no match keepid[pid] keeps its value (0 in a new array). pid 0 is
	 * the starting keeper and pid 1 the bench keeper, so a string holding the fourth name in the
	 * list gives shirt_4_1.
	 */
	public void keepershirt(String shirt, int pid){
		if(shirt.contains("Arsenal")){
    		keepid[pid] = R.drawable.shirt_1_1;
    	}else if(shirt.contains("Aston Villa")){
    		keepid[pid] = R.drawable.shirt_2_1;
    	}else if(shirt.contains("Chelsea")){
    		keepid[pid] = R.drawable.shirt_3_1;
    	}else if(shirt.contains("Everton")){
    		keepid[pid] = R.drawable.shirt_4_1;
    	}else if(shirt.contains("Fulham")){
    		keepid[pid] = R.drawable.shirt_5_1;
    	}else if(shirt.contains("Liverpool")){
    		keepid[pid] = R.drawable.shirt_6_1;
    	}else if(shirt.contains("Man City")){
    		keepid[pid] = R.drawable.shirt_7_1;
    	}else if(shirt.contains("Man Utd")){
    		keepid[pid] = R.drawable.shirt_8_1;
    	}else if(shirt.contains("Newcastle")){
    		keepid[pid] = R.drawable.shirt_9_1;
    	}else if(shirt.contains("Norwich")){
    		keepid[pid] = R.drawable.shirt_10_1;
    	}else if(shirt.contains("QPR")){
    		keepid[pid] = R.drawable.shirt_11_1;
    	}else if(shirt.contains("Reading")){
    		keepid[pid] = R.drawable.shirt_12_1;
    	}else if(shirt.contains("Southampton")){
    		keepid[pid] = R.drawable.shirt_13_1;
    	}else if(shirt.contains("Stoke City")){
    		keepid[pid] = R.drawable.shirt_14_1;
    	}else if(shirt.contains("Sunderland")){
    		keepid[pid] = R.drawable.shirt_15_1;
    	}else if(shirt.contains("Swansea")){
    		keepid[pid] = R.drawable.shirt_16_1;
    	}else if(shirt.contains("Tottenham")){
    		keepid[pid] = R.drawable.shirt_17_1;
    	}else if(shirt.contains("West Brom")){
    		keepid[pid] = R.drawable.shirt_18_1;
    	}else if(shirt.contains("West Ham")){
    		keepid[pid] = R.drawable.shirt_19_1;
    	}else if(shirt.contains("Wigan")){
    		keepid[pid] = R.drawable.shirt_20_1;
    	}
    }
	/**
	 * Uses the same name tests on the element's HTML for outfield shirts, but hands the drawable
	 * to playerset so that the line is chosen by the bool flags. With no match nothing is stored,
	 * and that slot stays 0.
	 */
	public void playershirt(Element shirt){
		if(shirt.toString().contains("Arsenal")){        	
			playerset(R.drawable.shirt_1);
        }else if(shirt.toString().contains("Aston Villa")){        	
        	playerset(R.drawable.shirt_2);
        }else if(shirt.toString().contains("Chelsea")){        	
        	playerset(R.drawable.shirt_3);
        }else if(shirt.toString().contains("Everton")){        	
        	playerset(R.drawable.shirt_4);
        }else if(shirt.toString().contains("Fulham")){        	
        	playerset(R.drawable.shirt_5);
        }else if(shirt.toString().contains("Liverpool")){        	
        	playerset(R.drawable.shirt_6);
        }else if(shirt.toString().contains("Man City")){        	
        	playerset(R.drawable.shirt_7);
	    }else if(shirt.toString().contains("Man Utd")){        	
	    	playerset(R.drawable.shirt_8);
	    }else if(shirt.toString().contains("Newcastle")){        	
		    playerset(R.drawable.shirt_9);
	    }else if(shirt.toString().contains("Norwich")){        	
		    playerset(R.drawable.shirt_10);
	    }else if(shirt.toString().contains("QPR")){        	
		    playerset(R.drawable.shirt_11);
	    }else if(shirt.toString().contains("Reading")){        	
		    playerset(R.drawable.shirt_12);
	    }else if(shirt.toString().contains("Southampton")){        	
		    playerset(R.drawable.shirt_13);
	    }else if(shirt.toString().contains("Stoke City")){        	
		    playerset(R.drawable.shirt_14);
	    }else if(shirt.toString().contains("Sunderland")){        	
		    playerset(R.drawable.shirt_15);
	    }else if(shirt.toString().contains("Swansea")){        	
		    playerset(R.drawable.shirt_16);
	    }else if(shirt.toString().contains("Tottenham")){        	
		    playerset(R.drawable.shirt_17);
	    }else if(shirt.toString().contains("West Brom")){        	
		    playerset(R.drawable.shirt_18);
	    }else if(shirt.toString().contains("West Ham")){        	
		    playerset(R.drawable.shirt_19);
	    }else if(shirt.toString().contains("Wigan")){        	
		    playerset(R.drawable.shirt_20);
	    }
    }
	// Stores the shirt in the next empty slot of the line selected by the bool flags
	public void playerset(int resid){
		// Each chain writes to the first slot that is still 0. For example defid {d1, 0, 0, 0}
		// takes the new id at index 1. When every slot tested is already set, the id is dropped.
		if(booldef){
			if(defid[0] == 0){
				defid[0] = resid;
			}else if(defid[0] != 0 && defid[1] == 0){
				defid[1] = resid;
			}else if(defid[1] != 0 && defid[2] == 0){
				defid[2] = resid;
			}else if(defid[2] != 0 && defid[3] == 0){
				defid[3] = resid;
			}else if(defid[3] != 0 && defid[4] == 0){
				defid[4] = resid;
			}
		}else if(boolmid){
			if(midid[0] == 0){
				midid[0] = resid;
			}else if(midid[0] != 0 && midid[1] == 0){
				midid[1] = resid;
			}else if(midid[1] != 0 && midid[2] == 0){
				midid[2] = resid;
			}else if(midid[2] != 0 && midid[3] == 0){
				midid[3] = resid;
			}else if(midid[3] != 0 && midid[4] == 0){
				midid[4] = resid;
			}
		}else if(boolfor){
			if(forid[0] == 0){
				forid[0] = resid;
			}else if(forid[0] != 0 && forid[1] == 0){
				forid[1] = resid;
			}else if(forid[1] != 0 && forid[2] == 0){
				forid[2] = resid;
			}
		}else if(boolbench){
			// Bench filling starts at index 1 because bench shirt 0 is the keeper, which the loop
			// stores in keepid[1].
			if(benchid[1] == 0){
				benchid[1] = resid;
			}else if(benchid[1] != 0 && benchid[2] == 0){
				benchid[2] = resid;
			}else if(benchid[2] != 0 && benchid[3] == 0){
				benchid[3] = resid;
			}
		}
	}
	/**
	 * Reads the team page in the background, then on the UI thread shows either an error dialog or
	 * the grid with dragging enabled.
	 */
	class shirt extends AsyncTask<Void, Void, Void>{
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ActivityTeam.this, "", "Loading. Please wait...", true);
			dialog.show();
			// Cancelling only closes the dialog; the background parse carries on and onPostExecute
			// still runs.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		         public void onCancel(DialogInterface dialog) {
				     dialog.dismiss();
					}
			});
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// A null document means no page was loaded, which is reported as a connection problem.
			if(ActivityLogin.document1 != null){
			form = ActivityLogin.document1.select("form#ismTeamForm");
			// A page heading that mentions "Squad" means the account has no team yet, so parsing
			// stops and newuser is set.
			if(form.select("h1.ismSection1").first()!=null && form.select("h1.ismSection1").first().text().contains("Squad")){
				newuser = true;
			}else if(form.select("input").first()!=null){
			formsetidarr = new String[15];
			for(int m=0;m<15;m++){
				formsetidarr[m] = form.select("input[name=pick_formset-" +m+ "-id]").attr("value");
			}
			// The first input's HTML has its single quotes swapped for double quotes and is parsed
			// again before the token is read from it.
			String temp = form.select("input").first().toString().replaceAll("'","\"");
			Document input = Jsoup.parse(temp);
			Elements tok = input.select("input[name=csrfmiddlewaretoken]");
		    token = tok.attr("value");
			gwnum = form.select("h3.ismSBSectionHeading").first().text();
			// A heading of "Pick your team for gameweek 12" leaves "12", which is later shown as
			// "Gameweek 12".
			gwnum = gwnum.replace("Pick your team for gameweek ","");
			deadline = form.select("ul.ismHelpList li strong").text();
			keep = form.select("div.ismLine.ismPitchRow.ismPitchRow1 div.ismUnit.ismSize1of5.ismPitchCell");
			def = form.select("div.ismLine.ismPitchRow.ismPitchRow2 div.ismUnit.ismSize1of5.ismPitchCell");
			mid = form.select("div.ismLine.ismPitchRow.ismPitchRow3 div.ismUnit.ismSize1of5.ismPitchCell");
			forw = form.select("div.ismLine.ismPitchRow.ismPitchRow4 div.ismUnit.ismSize1of5.ismPitchCell");
			bench = form.select("div.ismLine.ismPitchRow.ismPitchRow5 div.ismUnit.ismSize1of5.ismPitchCell");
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
		    // The name counts in rows 2 to 4 give the formation; for example a 4-4-2 gives numdef
		    // 4, nummid 4 and numfor 2.
		    numdef = namedef.size();
		    nummid = namemid.size();
		    numfor = namefor.size();
		    // New lists on every parse, so a rerun after update does not add to the previous
		    // team's entries.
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
			// The keeper's JSON is read from the third cell of row 1, and its captain flags are
			// parsed from it at once.
			keepjson.add(keep.get(2).select("> div").get(0).className().replace("ismPitchElement", ""));
			keepcap.add(parse(keepjson.get(0), "is_captain"));
			keepvicecap.add(parse(keepjson.get(0), "is_vice_captain"));
			// x, y and z count the filled cells per line so far, so parse reads the entry just
			// added rather than index i. If a row's first cell is empty and its second is filled,
			// then i is 1 while x is 0.
			int x = 0, y = 0, z = 0;
			for(int i=0; i<5; i++){
				// Only cells whose HTML contains "ismGraphical" hold a player; other cells add
				// nothing to the lists.
				if(def.get(i).toString().contains("ismGraphical")){
					defjson.add(def.get(i).select("> div").get(0).className().replace("ismPitchElement", ""));
					defcap.add(parse(defjson.get(x), "is_captain"));
					defvicecap.add(parse(defjson.get(x), "is_vice_captain"));
					x++;
				}
				if(mid.get(i).toString().contains("ismGraphical")){
					midjson.add(mid.get(i).select("> div").get(0).className().replace("ismPitchElement", ""));
					midcap.add(parse(midjson.get(y), "is_captain"));
					midvicecap.add(parse(midjson.get(y), "is_vice_captain"));
					y++;
				}
				if(forw.get(i).toString().contains("ismGraphical")){
					forjson.add(forw.get(i).select("> div").get(0).className().replace("ismPitchElement", ""));
					forcap.add(parse(forjson.get(z), "is_captain"));
					forvicecap.add(parse(forjson.get(z), "is_vice_captain"));
					z++;
				}
				if(bench.get(i).toString().contains("ismGraphical")){
					benchjson.add(bench.get(i).select("> div").get(0).className().replace("ismPitchElement", ""));
				}
			}
			// Reads up to four bench types; the first entry that cannot be read, such as a missing
			// list item, is logged and ends the loop.
			benchtype = new String[shirtbench.size()];
			for(int i=0; i<4; i++){
				try{
				benchtype[i] = parse(benchjson.get(i), "type");
				}catch (Exception e){
					e.printStackTrace();
					break;
				}
			}
	        // Arrays are sized from the shirt counts and start as zeros, which playerset reads as
	        // empty slots.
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
	        keepteamid = new String[1];
	        defteamid = new String[shirtdef.size()];
	        midteamid = new String[shirtmid.size()];
	        forteamid = new String[shirtfor.size()];
	        benchteamid = new String[shirtbench.size()];
	        // One pass over the five columns fills every line, and each block only runs while its
	        // line still has a shirt at that index.
	        for(int i=0; i<5; i++){
	        	if(i<shirtkeep.size()){
	        		// The keeper shirt comes from the whole keeper selection's HTML, and the bench
	        		// keeper from bench shirt 0.
	        		keepershirt(shirtkeep.toString(),0);
	        		keepershirt(shirtbench.get(0).toString(),1);
	        		keepcode[0] = parse(keepjson.get(0), "id");
	        		keepteamid[0] = parse(keepjson.get(0), "team");
	        	}
	        	if(i<shirtdef.size()){
	        		booldef = true; boolmid = false; boolfor = false; boolbench = false;
	        		playershirt(shirtdef.get(i));
	        		defcode[i] = parse(defjson.get(i), "id");
	        		defteamid[i] = parse(defjson.get(i), "team");
	        	}
	        	if(i<shirtmid.size()){
	        		booldef = false; boolmid = true; boolfor = false; boolbench = false;
	        		playershirt(shirtmid.get(i));
	        		midcode[i] = parse(midjson.get(i), "id");
	        		midteamid[i] = parse(midjson.get(i), "team");
	        	}
	        	if(i<shirtfor.size()){
	        		booldef = false; boolmid = false; boolfor = true; boolbench = false;
	        		playershirt(shirtfor.get(i));
	        		forcode[i] = parse(forjson.get(i), "id");
	        		forteamid[i] = parse(forjson.get(i), "team");
	        	}
	        	// Bench shirts are read from index i+1 so that bench shirt 0, the keeper, is
	        	// skipped.
	        	if(i+1<shirtbench.size()){
	        		booldef = false; boolmid = false; boolfor = false; boolbench = true;
	        		playershirt(shirtbench.get(i+1));
	        	}
	        	// Unlike the shirts, bench codes and team ids keep bench index 0, so they line up
	        	// with benchjson.
	        	if(i<shirtbench.size()){
	        		benchcode[i] = parse(benchjson.get(i), "id");
	        		benchteamid[i] = parse(benchjson.get(i), "team");
	        	}
	        }
	        // Each help-list link's href, with '#' removed, becomes one entry of injcode.
	        Elements injlist = form.select("ul.ismKeyList.ismHelpList li");
			injcode = new String[injlist.size()];
			for(int s=0;s<injlist.size();s++){
				injcode[s] = injlist.get(s).select("a").attr("href").replace("#", "");
			}
	      }
			}else{
				conprob = true;
			}
	        return null;
		}
		/**
		 * Checks the outcomes in a fixed order: connection problem, new user, no form input, and
		 * otherwise shows the team.
		 */
		protected void onPostExecute(Void result) {
			
			dialog.dismiss();
			
			if(conprob){
				conprob = false;
				
				AlertDialog alertDialog = new AlertDialog.Builder(ActivityTeam.this).create();
				alertDialog.setTitle("Connection Problem");
				alertDialog.setMessage("Check your internet connection");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			      alertDialog.dismiss();
			      // The OK button closes the whole screen, since there is no team to show.
			      finish();
			      return;
			      } });
				alertDialog.show();
				
			}else if(newuser){
				newuser = false;
				
				AlertDialog alertDialog = new AlertDialog.Builder(ActivityTeam.this).create();
				alertDialog.setMessage("Please select your initial squad from the website");
				alertDialog.setButton("Go to Website", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			      alertDialog.dismiss();
			      finish();
			      // Closes this screen and opens the site's page in a browser; the dismiss
			      // listener below also closes the screen if the dialog is dismissed any other
			      // way.
			      Intent i = new Intent(android.content.Intent.ACTION_VIEW);     
			      i.setData(Uri.parse(ActivityLogin.url)); 
			      startActivity(i);
			      return;
			      } });
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    	finish();
                    }
                });
				alertDialog.show();
				
			}else if(form.select("input").first()==null){
								
				// Reached when a page was loaded but its form had no input, so none of the team
				// arrays were filled.
				AlertDialog alertDialog = new AlertDialog.Builder(ActivityTeam.this).create();
				alertDialog.setMessage("Game is being updated.\nPlease try again later.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			      alertDialog.dismiss();
			      finish();
			      return;
			      } });
				alertDialog.show();
				
			}else{
			if (gridView != null) {
				// The adapter is created only here, after the background parse has filled the
				// static arrays it draws from.
				gridView.setAdapter(new ImageCellAdapter(ActivityTeam.this));
				}
		      
			// Controller and layer reference each other: the layer gets the controller and the
			// grid, and the controller sends drag events to the layer as its listener.
			mDragController = new DragController(ActivityTeam.this);
			mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
			mDragLayer.setDragController(mDragController);
			mDragLayer.setGridView(gridView);
			mDragController.setDragListener(mDragLayer);
			
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.instructions), 
					Toast.LENGTH_LONG).show();
			
			tv1.setText("Gameweek " + gwnum);
			}
	}
	}
	    
	    /**
	     * Highlights the tapped cell in opaque orange and opens a vertical menu for it. Set
	     * Captain and Set Vice Captain are only offered for cells numbered below 20 whose matching
	     * marker is hidden.
	     */
	    @Override
	    public void onClick(View v){
	    	
	        ImageCell ic = (ImageCell)v;
	        // Stored before the menu opens, so the player info screen started from it can use the
	        // tapped cell's address.
	        url = "http://fantasy.premierleague.com/web/api/elements/" + ic.playercode;
	        
	        ic.setBackgroundColor(0xffffa500);
	        	        
	        final ActionItem pinfo = new ActionItem(1, "Player Info", getResources().getDrawable(R.drawable.info));
	        final ActionItem cap = new ActionItem(2, "Set Captain", getResources().getDrawable(R.drawable.cap));
	        final ActionItem vcap = new ActionItem(3, "Set Vice Captain", getResources().getDrawable(R.drawable.vcap));
	        
	        final QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
	        
	        quickAction.addActionItem(pinfo);
	        if (ic.mCellNumber < 20 && ic.captain.getVisibility() == View.GONE){
	        	quickAction.addActionItem(cap);
	        	}
	        if (ic.mCellNumber < 20 && ic.vicecaptain.getVisibility() == View.GONE){
	        	quickAction.addActionItem(vcap);
	        	}
	        
	        // Removes the highlight when the menu closes without a choice.
	        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {	
	          @Override
	          public void onDismiss() {
	                ic.setBackgroundColor(Color.TRANSPARENT); 
	          }
	        });
	        
	        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
	          public void onItemClick(QuickAction source, int pos, int actionId) {
	        	  if (actionId == 1){
	        		  Intent j = new Intent(ActivityTeam.this,ActivityPlayerInfo.class);
	  		          startActivity(j);	     
	        	  } else if (actionId == 2){	    
	        		  confirmbut.setVisibility(View.VISIBLE);
	        		  int x = 0;
	        		  // Clears the current captain marker and remembers its cell number in x,
	        		  // which stays 0 if no captain was found.
	        		  for (int i = 0; i < 20; i++){
	        			  ImageCell cell = (ImageCell) gridView.getChildAt(i);
	        			  if (cell.captain.getVisibility() == View.VISIBLE){
	        				  x = cell.mCellNumber;
	        				  cell.captain.setVisibility(View.GONE);
	        				  }
	        			  }
	        		  // If the chosen cell was vice-captain, the vice marker moves to the old
	        		  // captain's cell so the two swap. With captain on cell 3 and vice on cell 7,
	        		  // picking cell 7 gives captain 7 and vice 3.
	        		  if (ic.vicecaptain.getVisibility() == View.VISIBLE){
	        			  ic.vicecaptain.setVisibility(View.GONE);
	        			  ImageCell cell = (ImageCell) gridView.getChildAt(x);
	        			  cell.vicecaptain.setVisibility(View.VISIBLE);
	        			  }	
	        		  ic.captain.setVisibility(View.VISIBLE);
	        		  } else if (actionId == 3){	        		  
	        			  // The same as the captain case with the roles reversed: the old vice
	        			  // marker is cleared, and a captain on the chosen cell moves to the old
	        			  // vice cell.
	        			  confirmbut.setVisibility(View.VISIBLE);
	        			  int x = 0;
	        			  for (int i = 0; i < 20; i++){
	        				  ImageCell cell = (ImageCell) gridView.getChildAt(i);
	        				  if (cell.vicecaptain.getVisibility() == View.VISIBLE){
	        					  x = cell.mCellNumber;
	        					  cell.vicecaptain.setVisibility(View.GONE);
	        					  }
	        				  }
	        			  if (ic.captain.getVisibility() == View.VISIBLE){
	        				  ic.captain.setVisibility(View.GONE);
	        				  ImageCell cell = (ImageCell) gridView.getChildAt(x);
	        				  cell.captain.setVisibility(View.VISIBLE);
	        				  }	
	        			  ic.vicecaptain.setVisibility(View.VISIBLE);
	        			  }
	        	  // Clears the highlight after any menu choice.
	        	  ic.setBackgroundColor(Color.TRANSPARENT); 
	          }
	        });
	          
	        quickAction.show(v);
	}

	    /**
	     * Only starts a drag in touch mode, recording the source position before the drag begins;
	     * the return value tells the view whether the long click was used.
	     */
	    @Override
	    public boolean onLongClick(View v) {
	      boolean isInTouchMode;
	      if (!v.isInTouchMode())
	        isInTouchMode = false;
	      else {
	    	sourcepos = gridView.getPositionForView(v);
	        isInTouchMode = startDrag(v);
	      }
	      return isInTouchMode;
	  }
	    
	  /**
	   * The long-pressed cell acts as both the drag source and the drag info, and a move action is
	   * requested; it always returns true.
	   */
	  public boolean startDrag(View v)
	  {
	    DragSource dragSource = (DragSource)v;
	    
	    mDragController.startDrag(v, dragSource, dragSource, DragController.DRAG_ACTION_MOVE);
	    return true;
	  }
	  
	/**
	 * Reloads the team page with the stored cookies, replaces ActivityLogin.document1, and runs
	 * shirt again so the grid reflects the changes.
	 */
	private class update extends AsyncTask <Void, Void, Void>{
			protected void onPreExecute() {
				dialog = ProgressDialog.show(ActivityTeam.this, "", "Loading. Please wait...", true);
				dialog.show();
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			         public void onCancel(DialogInterface dialog) {
					     // Unlike the other tasks, cancelling this load closes the whole screen.
					     finish();
						}
				});
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				// Waits up to 25000 ms, that is 25 seconds, before the request fails.
				Connection conn1 = Jsoup.connect("https://fantasy.premierleague.com/my-team/").timeout(25000);
				for (Map.Entry<String, String> entry : ActivityLogin.cookies.entrySet()) {
					conn1.cookie(entry.getKey(), entry.getValue());
					}
				Connection.Response resp1;
				try {
					resp1 = conn1.execute();
					// On failure the old document is kept and conprob is set, so shirt does not
					// run again.
					ActivityLogin.document1 = resp1.parse();
				} catch (IOException e) {
					e.printStackTrace();
					conprob = true;
				}
				return null;
			}
			protected void onPostExecute(Void result) {
				dialog.dismiss();
				
				if(conprob){
				conprob = false;
					
				AlertDialog alertDialog = new AlertDialog.Builder(ActivityTeam.this).create();
				alertDialog.setTitle("Connection Problem");
				alertDialog.setMessage("Check your internet connection");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			      alertDialog.dismiss();
			      } });
				alertDialog.show();
				} else {
					// Parsing runs again only after a successful fetch, on the newly stored
					// document.
					new shirt().execute();
				}
		}
}
	  
		/**
		 * Sends the arranged team to the site and reports success or failure.
		 */
		private class save extends AsyncTask <Void, Void, Void>{
			protected void onPreExecute() {
				dialog = ProgressDialog.show(ActivityTeam.this, "", "Loading. Please wait...", true);
				dialog.show();
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			         public void onCancel(DialogInterface dialog) {
					     dialog.dismiss();
						}
				});
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				
		        // initiate must run first, because the post reads ImageCellOrganize.aic and, for
		        // the bench, aicbench.
		        ImageCellOrganize ico = new ImageCellOrganize();
		        ico.initiate();
				
				// The first 11 entries of aic, indices 0 to 10, are sent as repeated picks fields
				// in that order, together with the captain, vice-captain and token.
				Connection conn = Jsoup.connect("https://m.fantasy.premierleague.com/my-team/")
				.data("captain", captain)
				.data("csrfmiddlewaretoken", token)
				.data("picks", ImageCellOrganize.aic.get(0).formsetid)
				.data("picks", ImageCellOrganize.aic.get(1).formsetid)
				.data("picks", ImageCellOrganize.aic.get(2).formsetid)
				.data("picks", ImageCellOrganize.aic.get(3).formsetid)
				.data("picks", ImageCellOrganize.aic.get(4).formsetid)
				.data("picks", ImageCellOrganize.aic.get(5).formsetid)
				.data("picks", ImageCellOrganize.aic.get(6).formsetid)
				.data("picks", ImageCellOrganize.aic.get(7).formsetid)
				.data("picks", ImageCellOrganize.aic.get(8).formsetid)
				.data("picks", ImageCellOrganize.aic.get(9).formsetid)
				.data("picks", ImageCellOrganize.aic.get(10).formsetid)
				.data("vice_captain", vicecaptain)
				.referrer("https://fantasy.premierleague.com/my-team/")
				.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
				.timeout(25000)
				.method(Connection.Method.POST);
				// Redirects are not followed: only a redirect counts as success, and a page in its
				// place is a refusal.
				conn.followRedirects(false);
			    // The same token goes into the csrftoken cookie and into the form field; the
			    // session cookies are added after it.
			    conn.cookie("csrftoken", token);
				for (Map.Entry<String, String> entry : ActivityLogin.cookies.entrySet()) {
					conn.cookie(entry.getKey(), entry.getValue());
					}
			    try {
					// Only a 3xx status counts as success: 302 / 100 is 3, so conprob is false,
					// while 200 / 100 is 2, so conprob is true.
					conprob = conn.execute().statusCode() / 100 != 3;
				} catch (IOException e) {
					e.printStackTrace();
					conprob = true;
					// A failed picks post skips the bench post completely.
					return null;
				}
				if (conprob)
					return null;
			    // The bench post sends aicbench entries 1 to 3 as sub_13 to sub_15; entry 0 is not
			    // sent.
			    if(benchsub){
			    	Connection conn1 = Jsoup.connect("https://m.fantasy.premierleague.com/my-team/")
					.data("csrfmiddlewaretoken", token)
					.data("sub_13", ImageCellOrganize.aicbench.get(1).formsetid)
					.data("sub_14", ImageCellOrganize.aicbench.get(2).formsetid)
					.data("sub_15", ImageCellOrganize.aicbench.get(3).formsetid)
					.data("submit", "Submit")
					.referrer("https://fantasy.premierleague.com/my-team/")
					.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.timeout(25000)
					.method(Connection.Method.POST);
					conn1.followRedirects(false);
				    conn1.cookie("csrftoken", token);
					for (Map.Entry<String, String> entry : ActivityLogin.cookies.entrySet()) {
						conn1.cookie(entry.getKey(), entry.getValue());
						}
				    try {
						// Judged by the same 3xx rule, and its result replaces the picks result in
						// conprob.
						conprob = conn1.execute().statusCode() / 100 != 3;
					} catch (IOException e) {
						e.printStackTrace();
						conprob = true;
					}
			    }
				return null;
			}
			/**
			 * A failure closes the screen once OK is pressed. On success the confirm button is
			 * hidden until the next change shows it again.
			 */
			protected void onPostExecute(Void result) {
				dialog.dismiss();
				
				if(conprob){
					conprob = false;
					
					AlertDialog alertDialog = new AlertDialog.Builder(ActivityTeam.this).create();
					alertDialog.setTitle("Connection Problem");
					alertDialog.setMessage("Check your internet connection");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				      alertDialog.dismiss();
				      finish();
				      return;
				      } });
					alertDialog.show();
					
					}else{
						confirmbut.setVisibility(View.GONE);
						
						AlertDialog alertDialog = new AlertDialog.Builder(ActivityTeam.this).create();
						alertDialog.setMessage("Team Successfully Updated");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					      alertDialog.dismiss();
					      } });
						alertDialog.show();
						
			}
		}
    }
	    
	    /**
	     * Parses JSONdata and returns the value stored under ID as a string. If the text is not
	     * valid JSON or the key is missing, the exception is logged and an empty string is
	     * returned.
	     */
	    static String parse(String JSONdata, String ID){
	    	String searchkey = "";	    		    	
			try {
				jObject = new JSONObject(JSONdata);
				searchkey = jObject.getString(ID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	return searchkey;
	    }
	
	/**
	 * Every key event is consumed because true is always returned. Back asks whether to log out,
	 * and Yes clears the cookies and the loaded page, resets ActivityTransfer.newuser and closes
	 * the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    	alertDialog.setMessage("Are you sure, you want to Logout?");
	    	alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivityLogin.cookies.clear();	
					ActivityLogin.document1 = null;
					ActivityTransfer.newuser = false;
					finish();
				}
	    	});

	    	alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
	    	});
	    	
	    	alertDialog.show();

	    }
	    return true;

	}
}
