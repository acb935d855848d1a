/*
 * Shows a filterable, sortable table of players for choosing a transfer. Player rows come from
 * ActivityTransfer.jsonInfo; each row is a JSONArray whose column positions are looked up by stat
 * name in ActivityTransfer.jsonStat. If jsonInfo is not loaded yet, the load task parses it from
 * ActivityTransfer.document2 first. Choosing a view in spinner1 runs spin1task, which rebuilds
 * jsonlist through createjsonlist() and infilter(). Choosing a stat in spinner2 runs spin2task,
 * which sorts jsonlist by that column, and showtable() then draws it. The fields pos, sortby,
 * sortposi, playerrow and newRow carry state between these steps, so each step reads whatever the
 * spinners or the previous step last set.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTransferList extends Activity {
	TextView tv;
	Spinner spinner1, spinner2;
	TableLayout tbl; 
	/**
	 * The row currently being filtered or drawn. createjsonlist() sets it before infilter() tests
	 * it, and showtable() sets it before lastcolumn() reads it, so these methods rely on the field
	 * rather than on parameters.
	 */
	JSONArray playerrow;
	/**
	 * Static, so the tapped player row can be read without an instance of this activity.
	 * playerlistener overwrites it on every tap, not only when a transfer is accepted.
	 */
	static JSONArray newtransplay;
	TableRow newRow, header;
	ArrayList<JSONArray> jsonlist;
	/**
	 * sortby is the column index that actualsort() sorts on and lastcolumn() prints; it starts at
	 * 36 until spinner2 sets it through loadStat(). pos is the spinner1 view that infilter()
	 * tests. sortposi is the spinner2 position, which picks the fifth header label and how that
	 * column is formatted.
	 */
	int sortby = 36, pos, sortposi=0;
	/**
	 * Shared by all three tasks. Each onPreExecute replaces it and each onPostExecute dismisses
	 * it.
	 */
	ProgressDialog dialog;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transferlist);
		
		jsonlist = new ArrayList<JSONArray>();
		
		tbl = (TableLayout) findViewById(R.id.tableLayout1);
		tv = (TextView)findViewById(R.id.textView3);
		// bank + origprice is a count of tenths. A single character gets a leading zero, and a
		// minus with one digit becomes minus zero, so 5 gives "05" and -5 gives "-05". The dot is
		// then placed before the last digit, giving 0.5m and -0.5m, while 35 becomes 3.5m.
		String temp = ""+(ActivityTransfer.bank + ActivityTransfer.origprice);
		if(temp.length()==1)
			temp="0"+temp;	
		else if(temp.length()==2 && temp.contains("-"))
			temp = temp.replace("-", "-0");
		temp = new StringBuffer(temp).insert(temp.length()-1,".").toString();		
		tv.setText("BANK\n"+temp+"m");	
		

		// Built once and reused; showtable() empties this row and refills it on every draw.
		header = new TableRow(this);
		header.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		spinner1 = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(        
				this, R.array.view, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter1);
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int posi, long id) {
				// Position 0 of both spinners is ignored, so setting either spinner back to 0
				// starts no task and clears no table.
				if(posi!=0){
					tbl.removeAllViews();
					// pos must be set before the task starts, because infilter() reads it on the
					// background thread.
					pos = posi;
					new spin1task().execute();
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}      
		});
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(        
				this, R.array.sortby, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter);
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int posi, long id) {
				if(posi!=0){ 
					sortposi = posi;
					tbl.removeAllViews();
					// Converts the spinner position to a stat name and then to that stat's column
					// index; position 1 gives the column of total_points.
					sortby = loadStat(posi);
					new spin2task().execute();
				}
			} 
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		

		// Without player data, the load task fetches it and makes the same spinner1 selection when
		// it finishes. The value playertype + 2 picks the view for the replaced player's position,
		// because infilter() treats views 3 to 6 as element_type_id 1 to 4. For example,
		// playertype "2" selects view 4, which keeps element_type_id 2.
		if(ActivityTransfer.jsonInfo==null)
			new load().execute();
		else
			spinner1.setSelection(Integer.parseInt(ActivityTransfer.ic.playertype)+2);	
	}
	/**
	 * A value with no dot gets ".0" appended, and then every dot is removed, so whole numbers and
	 * one-decimal values compare on the same scale. For example, "7" becomes 70 and "5.2" becomes
	 * 52, which puts the 7 first. Equal values, and rows whose cell cannot be read, compare as 0.
	 */
	void actualsort(final int i){	
		// descending order by the value in column i
			Collections.sort(jsonlist, new Comparator<JSONArray>() {
				public int compare(JSONArray one, JSONArray other) {
					int F = 0;
					try {
						String p1 = one.get(i).toString();
						String p2 = other.get(i).toString();
						if(!p1.contains("."))
							p1=p1+".0";
						if(!p2.contains("."))
							p2=p2+".0";
					    int a1 = Integer.parseInt(p1.replace(".", ""));
						int a2 = Integer.parseInt(p2.replace(".", ""));
						if(a1>a2)
							F = -1;
						else if(a1<a2)
							F = 1;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return F;
			    }
			});
	}
	/**
	 * Translates a spinner2 position into a stat name and returns its column index through
	 * getJSONstat(). Positions 1 to 30 follow the order of the spinner2 list. Positions 27 to 30
	 * select the price change columns that lastcolumn() formats as tenths.
	 */
	private int loadStat(int pos) {
		String stat="";		
		switch (pos) {
		case 1:		// total_points
			stat="total_points";
			break;
		case 2:		// event_points
			stat="event_points";
			break;
		case 3: 	// now_cost		
			stat="now_cost";
			break;
		case 4: 	// selected
			stat="selected_by_percent";
			break;	
		case 5: 	// minutes
			stat="minutes";
			break;
		case 6: 	// goals scored
			stat="goals_scored";
			break;
		case 7: 	// assists
			stat="assists";
			break;
		case 8: 	// clean sheets
			stat="clean_sheets";
			break;
		case 9: 	// goals conceded
			stat="goals_conceded";
			break;
		case 10:	// own goals
			stat="own_goals";
			break;
		case 11:	// penalties_saved
			stat="penalties_saved";
			break;
		case 12:	// penalties missed
			stat="penalties_missed";
			break;
		case 13:	// yellow cards
			stat="yellow_cards";
			break;
		case 14: 	// red cards
			stat="red_cards";
			break;
		case 15: 	// saves
			stat="saves";
			break;
		case 16:	// bonus
			stat="bonus";
			break;
		case 17: 	// ppi - ea index
			stat="ea_index";
			break;
		case 18: 	// form
			stat="form";
			break;
		case 19: 	//dreams times in dt
			stat="dreamteam_count";
			break;
		case 20: 	//form value
			stat="value_form";
			break;
		case 21: 	//season value
			stat="value_season";
			break;		
		case 22: 	// points per game
			stat="points_per_game";
			break;
		case 23: 	// transfer in
			stat="transfers_in";
			break;
		case 24: 	// transfer out
			stat="transfers_out";
			break;
		case 25: 	// transfer in recent
			stat="transfers_in_event";
			break;
		case 26: 	// transfer out recent
			stat="transfers_out_event";
			break;
		case 27: 	// price rise
			stat="cost_change_start";
			break;
		case 28: 	// price fall
			stat="cost_change_start_fall";
			break;			
		case 29: 	// price riser recent
			stat="cost_change_event";
			break;
		case 30: 	// price faller recent
			stat="cost_change_event_fall";
			break;
		default:
			break;
		}
		return getJSONstat(stat);
	}
	
	/**
	 * Rebuilds jsonlist from jsonInfo, skipping index 0 and any row whose status is "u", and
	 * keeping only rows that pass the current spinner1 filter in infilter(). Any exception stops the
	 * loop and leaves a partial list.
	 */
	void createjsonlist(){
		jsonlist.clear();
		try {
			for(int i = 1; i < ActivityTransfer.jsonInfo.length(); i++){		
				// playerrow is assigned here because infilter() reads the field. Each row is
				// parsed again from its text into a new JSONArray.
				playerrow = new JSONArray(ActivityTransfer.jsonInfo.get(i).toString());		
				// Rows with status "u" are dropped whatever view is selected.
				if(playerrow.get(getJSONstat("status")).equals("u")){
					//do nothing
				}
				else if(infilter()){
					jsonlist.add(playerrow);
				}					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
			
	/**
	 * The jsonStat values are column indices stored as strings, and this method parses them to
	 * int. A missing name or a value that is not a number returns 0, so the caller then reads
	 * column 0.
	 */
	int getJSONstat(String stat){
		try {
			return Integer.parseInt(ActivityTransfer.jsonStat.getString(stat));
		} catch (NumberFormatException e) {
			e.printStackTrace();			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}			
	
	/**
	 * Redraws the whole table from jsonlist in its current order. It adds a header row, then one
	 * row per player with the position letter, name, team code, price and the selected stat.
	 */
	void showtable() {	
		
		tbl.removeAllViews();
		header.removeAllViews();
		for(int k=0; k<5 ;k++){
			CharSequence head = "";
			if(k==0) head=" P "; 
			if(k==1) head=" Name ";
			if(k==2) head="Team";
			if(k==3) head=" £ "; 
			if(k==4){
				// sortposi 0 and 1 both show the total score label. The labels for the other
				// positions follow the same spinner2 order that loadStat() uses.
				if(sortposi==0) head=" TS ";
				else if(sortposi==1) head=" TS ";
				else if(sortposi==2) head=" RS ";
				else if(sortposi==3) head=" P ";
				else if(sortposi==4) head=" TSB ";
				else if(sortposi==5) head=" MP ";
				else if(sortposi==6) head=" GS ";
				else if(sortposi==7) head=" A ";
				else if(sortposi==8) head=" CS ";
				else if(sortposi==9) head=" GC ";
				else if(sortposi==10) head=" OG ";
				else if(sortposi==11) head=" PS ";
				else if(sortposi==12) head=" PM ";
				else if(sortposi==13) head=" YC ";
				else if(sortposi==14) head=" RC ";
				else if(sortposi==15) head=" S ";
				else if(sortposi==16) head=" B ";
				else if(sortposi==17) head=" PPI ";
				else if(sortposi==18) head=" F ";
				else if(sortposi==19) head=" TIDT ";
				else if(sortposi==20) head=" VF ";
				else if(sortposi==21) head=" VS ";
				else if(sortposi==22) head=" PPG ";
				else if(sortposi==23) head=" TI ";
				else if(sortposi==24) head=" TO ";
				else if(sortposi==25) head=" TIR ";
				else if(sortposi==26) head=" TOR ";
				else if(sortposi==27) head=" PR ";
				else if(sortposi==28) head=" PF ";
				else if(sortposi==29) head=" PRR ";
				else if(sortposi==30) head=" PFR ";		
			} 
			TextView tv0 = new TextView(ActivityTransferList.this);
			tv0.setText(head);
			tv0.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tv0.setTextColor(Color.WHITE);
			tv0.setBackgroundColor(0xFF595454);
			tv0.setTextSize(20);
			tv0.setTypeface(null, Typeface.BOLD);
			
			header.addView(tv0);
		}
		tbl.addView(header, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		
		
		try {
				for(int i = 0; i < jsonlist.size(); i++){		
				// playerrow and a new newRow are set for each player, because lastcolumn() reads
				// the row data from playerrow and appends its cell to newRow.
				playerrow = new JSONArray(jsonlist.get(i).toString());		
				newRow = new TableRow(ActivityTransferList.this);
				newRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				String type = playerrow.get(getJSONstat("element_type_id")).toString();
				TextView tv0 = new TextView(ActivityTransferList.this);
				tv0.setText(" "+type(type)+" ");
				tv0.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tv0.setTextColor(Color.WHITE);
				tv0.setTextSize(18);
				// Even and odd rows alternate between two cell drawables, giving a striped table.
				if(i%2==0)
					tv0.setBackgroundResource(R.drawable.cellshape);
				else
					tv0.setBackgroundResource(R.drawable.cellshape1);
				newRow.addView(tv0);
						
				String name = playerrow.get(getJSONstat("web_name")).toString();
				TextView tv = new TextView(ActivityTransferList.this);
				// The tag carries the player row to playerlistener, which needs it to read the id,
				// position and team.
				tv.setTag(playerrow);
				tv.setOnClickListener(playerlistener);
				tv.setText(" "+name+" ");
				tv.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(18);
				if(i%2==0)
					tv.setBackgroundResource(R.drawable.cellshape);
				else
					tv.setBackgroundResource(R.drawable.cellshape1);
				newRow.addView(tv);
										
				String teamid = playerrow.get(getJSONstat("team_id")).toString();
				TextView tv1 = new TextView(ActivityTransferList.this);
				tv1.setText(" "+teamids(teamid)+" ");
				tv1.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tv1.setTextColor(Color.WHITE);
				tv1.setTextSize(18);
				if(i%2==0)
					tv1.setBackgroundResource(R.drawable.cellshape);
				else
					tv1.setBackgroundResource(R.drawable.cellshape1);
				newRow.addView(tv1);

				// now_cost is stored in tenths, so a dot goes before the last digit: 55 becomes
				// 5.5.
				String price = playerrow.get(getJSONstat("now_cost")).toString();
				price = new StringBuffer(price).insert(price.length()-1,".").toString();
				TextView tv2 = new TextView(ActivityTransferList.this);
				tv2.setText(" "+price+" ");
				tv2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tv2.setTextColor(Color.WHITE);
				tv2.setTextSize(18);
				if(i%2==0)
					tv2.setBackgroundResource(R.drawable.cellshape);
				else
					tv2.setBackgroundResource(R.drawable.cellshape1);
				newRow.addView(tv2);	
				
				// Passes the row index so the fifth cell gets the same stripe, and passes the
				// column chosen through spinner2.
				lastcolumn(i, sortby);
								
				tbl.addView(newRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds the sorted stat as the fifth cell. It reads the shared playerrow and newRow fields, so
	 * it must run inside the showtable() loop after the row is built.
	 */
	void lastcolumn(int i, int sortby) {
		String totsco = "";
		try {
			totsco = playerrow.get(sortby).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// sortposi 3 selects now_cost, so it gets the same tenths formatting as the price column.
		if(sortposi == 3) totsco = new StringBuffer(totsco).insert(totsco.length()-1,".").toString();
		// Price change columns are also in tenths. Three characters like "-12" become "-1.2", and
		// "15" becomes "1.5". A minus and one digit, and single digits, get "0." before the
		// last digit, so "-5" becomes "-0.5" and "5" becomes "0.5".
		if(sortposi>=27 && sortposi<=30){
			if(totsco.length()==3)
				totsco = new StringBuffer(totsco).insert(totsco.length()-1,".").toString();
			else if(totsco.length()==2 && totsco.charAt(0)!='-')
				totsco = new StringBuffer(totsco).insert(totsco.length()-1,".").toString();
			else
				totsco = new StringBuffer(totsco).insert(totsco.length()-1,"0.").toString();
		}
		TextView tv3 = new TextView(ActivityTransferList.this);
		tv3.setText(" "+totsco+" ");								
		tv3.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tv3.setTextColor(Color.WHITE);
		tv3.setTextSize(18);
		if(i%2==0)
			tv3.setBackgroundResource(R.drawable.cellshape);
		else
			tv3.setBackgroundResource(R.drawable.cellshape1);
		newRow.addView(tv3);				
	}

	/**
	 * Tests the current playerrow against the spinner1 view in pos. View 1 keeps everyone, view 2
	 * keeps rows whose in_dreamteam cell reads "true", views 3 to 6 keep element_type_id pos-2,
	 * and views 7 to 27 keep team_id pos-6, so view 7 is team 1. Any other pos, or a cell that
	 * cannot be read, returns false.
	 */
	boolean infilter() {	
		if(pos==1)
			return true;
		else if(pos==2)	{  //players in dream team								
			try {
				return playerrow.get(getJSONstat("in_dreamteam")).toString().equals("true");
			} catch (JSONException e) {
				e.printStackTrace();
			}								
		}
		else if(pos>=3 && pos<=6) {
			try {
				return playerrow.get(getJSONstat("element_type_id")).toString().equals(""+(pos-2));
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		else if(pos>=7 && pos<=27) {
			try {
				return playerrow.get(getJSONstat("team_id")).toString().equals(""+(pos-6));
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		return false;
	}
	
	/**
	 * Turns element_type_id 1 to 4 into a one-letter code; any other value gives an empty string.
	 */
	String type(String input){		
		String temp="";
		if(input.equals("1"))
			temp = "G";
		else if(input.equals("2"))
			temp = "D";
		else if(input.equals("3"))
			temp = "M";
		else if(input.equals("4"))
			temp = "F";
		return temp;
	}	
	/**
	 * Turns team ids 1 to 20 into three-letter codes; any other id gives an empty string.
	 */
	static String teamids(String input){
		String temp="";
		if(input.equals("1"))
			temp = "ARS";
		else if(input.equals("2"))
			temp = "AVL";
		else if(input.equals("3"))
			temp = "CHE";
		else if(input.equals("4"))
			temp = "EVE";
		else if(input.equals("5"))
			temp = "FUL";
		else if(input.equals("6"))
			temp = "LIV";
		else if(input.equals("7"))
			temp = "MCI";
		else if(input.equals("8"))
			temp = "MUN";
		else if(input.equals("9"))
			temp = "NEW";
		else if(input.equals("10"))
			temp = "NOR";
		else if(input.equals("11"))
			temp = "QPR";
		else if(input.equals("12"))
			temp = "RDG";
		else if(input.equals("13"))
			temp = "SOU";
		else if(input.equals("14"))
			temp = "STO";
		else if(input.equals("15"))
			temp = "SUN";
		else if(input.equals("16"))
			temp = "SWA";
		else if(input.equals("17"))
			temp = "TOT";
		else if(input.equals("18"))
			temp = "WBA";
		else if(input.equals("19"))
			temp = "WHM";
		else if(input.equals("20"))
			temp = "WIG";
		return temp;
	}
	
	OnClickListener playerlistener = new OnClickListener(){
		public void onClick(final View v){
			// Saves the cell's background so that the dismiss handler, the info choice and each
			// refusal path can restore it after the orange highlight.
			final Drawable d = v.getBackground();
			v.setBackgroundColor(0xFFFFA500);
			newtransplay = (JSONArray)v.getTag();	
			try {
				// Set on every tap, before any menu item is chosen, from a base address followed
				// by the tapped player's id.
				ActivityTeam.url = "http://fantasy.premierleague.com/web/api/elements/"+newtransplay.get(getJSONstat("id")).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			final ActionItem pinfo = new ActionItem(1, "Player Info", getResources().getDrawable(R.drawable.info));
			final ActionItem trans = new ActionItem(2, "Transfer", getResources().getDrawable(R.drawable.trans));	
			            
			final QuickAction quickAction = new QuickAction(ActivityTransferList.this, QuickAction.VERTICAL);
			
			quickAction.addActionItem(pinfo);
			quickAction.addActionItem(trans);  
			                    
			// Dismissing the menu without a choice puts back the saved background.
			quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			@Override
					public void onDismiss() {
						v.setBackgroundDrawable(d);
					}
				});			
		    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
		    	public void onItemClick(QuickAction source, int pos, int actionId) {		           
		    		if (actionId == 1) { 
		    			v.setBackgroundDrawable(d);
		    			Intent j = new Intent(ActivityTransferList.this, ActivityPlayerInfo.class);
			        	startActivity(j);
		    		} 
		    		else if (actionId == 2) { 
		    			// All three checks are gathered first, and the branches below test them in
		    			// the order position, duplicate, team limit. As a result, only the first
		    			// failing reason is shown.
		    			boolean sameposi, sameplayer=false, threeplayer;
		    			try {
			    			// A player counts as already owned when his id equals the playercode
			    			// of any entry in transferaic.
			    			for(int i=0;i<ActivityTransfer.transferaic.size();i++){
			    				if(ActivityTransfer.transferaic.get(i).playercode.equals(newtransplay.get(getJSONstat("id")).toString()))
			    					sameplayer=true;
			    			
			    			}
			    			sameposi=false;
				            // The incoming player must have the same element_type_id as the cell
				            // being replaced, ActivityTransfer.ic.
				            if(newtransplay.get(getJSONstat("element_type_id")).toString().equals(ActivityTransfer.ic.playertype))
				            	sameposi=true;							            
				            threeplayer=false;
				            int total=0;	
							// Scans the first 20 grid cells and counts filled ones from the
							// incoming player's team, leaving out the cell being replaced. Three or
							// more means this transfer would make four, so it is refused.
							for (int i=0;i<20;i++){
								ImageCell ic = (ImageCell)ActivityTransfer.gridView.getChildAt(i);	
								if(!ic.mEmpty && i!=ActivityTransfer.ic.mCellNumber){
									if(newtransplay.get(getJSONstat("team_id")).toString().equals(ic.teamid))
										total++;
								}		
								
							}
							if(total>2)
								threeplayer = true;							
				
				            if(sameposi && !sameplayer && !threeplayer){
				            	// Before finishing, the replaced cell and its price text from
				            	// textView2 are recorded in backupic and backupprice. An empty
				            	// list always records them. Otherwise they are recorded only when
				            	// no entry shares the cell's mCellNumber, so a cell transferred
				            	// twice keeps its first backup and both lists stay index-aligned.
				            	if(ActivityTransfer.backupic.size()==0){
				            		ActivityTransfer.backupic.add(ActivityTransfer.ic);
				    		    	ActivityTransfer.backupprice.add(ActivityTransfer.ic.textView2.getText().toString());			    		    	
			    		        		// Finishes with result code 1, and the chosen row stays in
			    		        		// newtransplay.
			    		        		ActivityTransferList.this.setResult(1);			    		        		
			    		        		ActivityTransferList.this.finish();
				            		}
			    		        	else{
				    		        	int flag=0;
				    		        	boolean notbackedup=true;
				    		        	while(flag<ActivityTransfer.backupic.size()){
				    		        		if(ActivityTransfer.backupic.get(flag).mCellNumber==ActivityTransfer.ic.mCellNumber)
				    		        			notbackedup=false;
				    		        		flag++;
				    		        	}
				    		        	if(notbackedup){
				                		ActivityTransfer.backupic.add(ActivityTransfer.ic);
				        		    	ActivityTransfer.backupprice.add(ActivityTransfer.ic.textView2.getText().toString());
				    		        	}
			    		        		ActivityTransferList.this.setResult(1);			    		        		
			    		        		ActivityTransferList.this.finish();
			    		        	}			    		        	
			    	 			}
			            	else if(!sameposi){
			            		 final AlertDialog alertDialog = new AlertDialog.Builder(ActivityTransferList.this).create();	
			    		     	  alertDialog.setMessage("Cannot transfer player of different position.");
			    		     	  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			    		      	    public void onClick(DialogInterface dialog, int which) {
			    		      	    	alertDialog.dismiss();
			    		      	    }
			    		      	  }); 
			    		     	  alertDialog.show();
			    		     	 v.setBackgroundDrawable(d);  
			            	}
				    		else if(sameplayer){
				    			final AlertDialog alertDialog = new AlertDialog.Builder(ActivityTransferList.this).create();	
				    			alertDialog.setMessage("This player is already in your team.");
				    			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				    				public void onClick(DialogInterface dialog, int which) {
				    					alertDialog.dismiss();
				    				}
				    			}); 
				    			alertDialog.show();
				    			v.setBackgroundDrawable(d);				    			
				    		}
				    		else if(threeplayer){
				    			final AlertDialog alertDialog = new AlertDialog.Builder(ActivityTransferList.this).create();	
					     	  	alertDialog.setMessage("You cannot have more than 3 players of same team.");
					     	  	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					      	    	public void onClick(DialogInterface dialog, int which) {
					      	    		alertDialog.dismiss();
					      	    	}
					      	  	}); 
					     	  	alertDialog.show();
					     	  v.setBackgroundDrawable(d); 
				    		}	
		    			} catch (JSONException e) {
							e.printStackTrace();
		    			}
		    		}
		    	}
		    });
			quickAction.show(v);
		}	
	};
	/**
	 * Runs only when ActivityTransfer.jsonInfo is still null. It parses the player data once and
	 * stores it in ActivityTransfer's static fields, where later opens of this screen reuse it.
	 */
	class load extends AsyncTask<Void, Void, Void>{
    	
    	protected void onPreExecute() {
			dialog = ProgressDialog.show(ActivityTransferList.this, "", "Loading. Please wait...", true);
			dialog.show();
			// Cancelling the progress dialog finishes the activity, so the user never sees an
			// empty, unfiltered table.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        public void onCancel(DialogInterface dialog) {
		        	ActivityTransferList.this.finish();
		        }
		    });
		}
    	
    	protected Void doInBackground(Void... arg0) {
    		// The data sits in the first script element under div#ismJson of document2. After the
    		// script tags are stripped, what remains is a JSON object: elInfo holds the array of
    		// player rows and elStat the map from stat names to columns.
    		String temp = ActivityTransfer.document2.select("div#ismJson script").first().toString().replace("<script type=\"application/json\">", "").replace("</script>","");
        	try {
        		JSONObject jObject = new JSONObject(temp);
        		ActivityTransfer.jsonInfo = new JSONArray(jObject.getString("elInfo"));
        		ActivityTransfer.jsonStat = new JSONObject(jObject.getString("elStat"));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}			
			return null;
    	}
    	
    	protected void onPostExecute(Void unused){			
			dialog.dismiss();
			// Makes the same position view selection as onCreate, now that jsonInfo is filled.
			spinner1.setSelection(Integer.parseInt(ActivityTransfer.ic.playertype)+2);
		}
    }
    /**
     * Rebuilds jsonlist for the view in pos in the background, then either hands over to spinner2
     * or draws the table directly.
     */
    class spin1task extends AsyncTask<Void, Void, Void>{
    	protected void onPreExecute() {
			dialog = ProgressDialog.show(ActivityTransferList.this, "", "Loading. Please wait...", true);
			dialog.show();
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        public void onCancel(DialogInterface dialog) {
		        	ActivityTransferList.this.finish();
		        }
		    });
			// spinner2 goes back to 0, which its listener ignores, so the stat choice starts fresh
			// for the new view.
			spinner2.setSelection(0);			
		}
    	protected Void doInBackground(Void... arg0) {
			createjsonlist();			
            // The dream team and team views are sorted by element_type_id text in ascending order,
            // which groups rows as G, D, M, F. The all-players view and the single-position views
            // skip this sort.
            if(pos!=1 && (pos<3 || pos>6)){
                Collections.sort(jsonlist, new Comparator<JSONArray>() {                
        			public int compare(JSONArray one, JSONArray other) {
        				int F = 0;
        				try {
    						F = one.get(getJSONstat("element_type_id")).toString().compareTo(other.get(getJSONstat("element_type_id")).toString());
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    					return F;
        		    }
            	});  
            }
		return null;
    	}
    	
    	protected void onPostExecute(Void unused){
    		dialog.dismiss();			
			// For all players and single positions, selecting spinner2 item 1 lets its listener
			// sort by total points through spin2task and draw the table. The other views are drawn
			// directly in position order.
			if(pos==1 || (pos>=3 && pos<=6)){
				spinner2.setSelection(1);				
			}
			else{
				showtable();
			}		
    	}
    }
    /**
     * Sorts jsonlist by the sortby column in the background, then redraws the table on the main
     * thread with the new fifth column.
     */
    class spin2task extends AsyncTask<Void, Void, Void>{
    	
    	protected void onPreExecute() {
    		dialog = ProgressDialog.show(ActivityTransferList.this, "", "Loading. Please wait...", true);
			dialog.show();
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        public void onCancel(DialogInterface dialog) {
		        	ActivityTransferList.this.finish();
		        }
		    });
		}
    	
    	protected Void doInBackground(Void... arg0) {
    		// sortby was already set from loadStat() in the spinner2 listener before this task
    		// started.
    		actualsort(sortby);      	
			return null;
    	}
    	
    	protected void onPostExecute(Void unused){
    		dialog.dismiss();
    		showtable();
    	}
    }
}
