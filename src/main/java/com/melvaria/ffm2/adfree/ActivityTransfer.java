/*
 * Shows the user's fifteen-player squad for planning transfers, with running counts of free
 * transfers, point cost and bank balance. On creation a background load task fetches two remote
 * transfer pages using the login cookies, reads prices, bank and free transfers from them, and
 * copies the non-empty cells from ActivityTeam's grid sorted by formsetid. Tapping a cell opens a
 * QuickAction menu for player info, for picking a replacement in ActivityTransferList, or for
 * cancelling a pending swap. Each path rewrites slots in the static transferaic and price lists
 * and then rebuilds the grid adapter. Money is held as integer tenths, so "£5.5m" becomes 55.
 */
package com.melvaria.ffm2.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActivityTransfer extends Activity implements View.OnClickListener
{	
	/**
	 * All state is static, so it outlives a single instance of the activity; transferaic and price
	 * are written by slot index 0 to 14 and must stay aligned.
	 */
	static GridView gridView;
	static ArrayList<ImageCell> transferaic;
	static ImageCell ic;
	static ArrayList<String> price;
	/**
	 * Parallel lists of the cells and price strings displaced by pending swaps; index i in both
	 * describes one swap, matched back to its slot by mCellNumber.
	 */
	static ArrayList<ImageCell> backupic;
	static ArrayList<String> backupprice;
	/**
	 * Free transfers left after pending swaps; it may go below zero, and each transfer below zero
	 * costs 4 points.
	 */
	static int ft=0;
	/**
	 * Balance in tenths after pending swaps; origbank keeps the loaded value so reset can restore
	 * it.
	 */
	static int bank;
	static int cost=0;
	static Button confirm;
	static Button reset;
	static TextView tv1;
	static TextView tv2;
	static TextView tv3;
	static Document document2;
	/**
	 * Tenths price of the most recently picked replacement; origprice holds the tenths price of
	 * the player being replaced, read when Transfer is chosen.
	 */
	static int newprice;
	static String[] purchasearr = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	static int origprice;
	static ArrayList<String> originalprice;
	static int origft;
	static int origbank;
	static JSONObject jsonStat;
	static JSONArray jsonInfo;
	/**
	 * Set when the page has no free-transfer counter; FT then shows Unlimited and the cost view is
	 * hidden.
	 */
	static Boolean newuser=false;
	ProgressDialog dialog;
	String banktext;
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfergrid);
		
	    gridView = (GridView) findViewById(R.id.image_grid_view);
	    gridView.setEnabled(false);
	    
	    confirm = (Button) findViewById(R.id.confirm);
	    confirm.setOnClickListener(confirmlistener);
	    
	    reset = (Button) findViewById(R.id.reset);
	    reset.setOnClickListener(resetlistener);
	    
	    tv1 = (TextView) findViewById(R.id.textView1);
	    tv2 = (TextView) findViewById(R.id.textView2);
	    tv3 = (TextView) findViewById(R.id.textView3);
	    
		// Emptied on every creation, so no pending swaps carry into a new instance.
		backupic = new ArrayList<ImageCell>();
		backupprice = new ArrayList<String>();
	    new load().execute();      
	}
    /**
     * Set by the load task on a network failure and cleared when the error dialog is shown.
     */
    Boolean conprob=false;    
    private class load extends AsyncTask<Void, Void, Void> 
	{
    	@Override
		protected void onPreExecute() 
    	{	        
			dialog = ProgressDialog.show(ActivityTransfer.this, "", "Loading. Please wait...", true);
	        dialog.show();
			// Cancelling the progress dialog switches to tab 0 rather than closing this screen.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
	            public void onCancel(DialogInterface dialog) 
	            {
	            	ActivityMain.tabHost.setCurrentTab(0);
	            }	            
	        });
	    }		
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// prices and bank balance
			try 
			{
				Connection connection1 = Jsoup.connect("https://m.fantasy.premierleague.com/transfers/").userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
				.timeout(20000);
				// The session cookies from ActivityLogin go onto the request so the page shows the
				// logged-in user's data; login must have stored them first.
				Iterator<Entry<String, String>> it = ActivityLogin.cookies.entrySet().iterator();
			    while (it.hasNext()) 
			    {
			        Entry<String, String> pairs = it.next();
			        connection1.cookie(pairs.getKey(), pairs.getValue());
			    }
			    Connection.Response response1 = connection1.execute();
			    document2 = response1.parse();
			} 
			catch(IOException e1) 
			{
				e1.printStackTrace();
				conprob=true;
				// Returning early leaves the lists from any earlier load as they were, and
				// onPostExecute shows the error dialog.
				return null;
			}
      		price = new ArrayList<String>();
      		Elements pricetags = document2.select("span.ui-li-count");	
      		// Expects at least 15 matching spans and takes the first fifteen, in page order, as
      		// the squad prices.
      		for(int i=0;i<15;i++)
      		{
      			price.add(pricetags.get(i).text());
      		}
      		originalprice = new ArrayList<String>();
      		for(int i=0;i<price.size();i++)
      		{
      			// Strips each price to tenths, for example "£5.5m" becomes "55".
      			originalprice.add(price.get(i).replace("£","").replace(".","").replace("m",""));
      		}
      	    // banktext keeps the decimal form, for example "1.5m", for display, while bank holds it
      	    // as tenths: 15.
      	    banktext = document2.select("div[data-role=content] p").first().text().replace("Bank: £","");
      	    // origbank is set at the same time so reset can return to the loaded balance.
      	    origbank = bank = Integer.parseInt(banktext.replace(".","").replace("m",""));
      	    // Cleared before the second fetch reuses the same field.
      	    document2=null;
      	    
      	    try 
			{
				Connection connection2 = Jsoup.connect("https://fantasy.premierleague.com/transfers/").timeout(25000);
				Iterator<Entry<String, String>> it2 = ActivityLogin.cookies.entrySet().iterator();
			    while (it2.hasNext()) 
			    {
			        Entry<String, String> pairs = it2.next();
			        connection2.cookie(pairs.getKey(), pairs.getValue());
			    }
			    Connection.Response response2 = connection2.execute();
			    document2 = response2.parse();
			} 
			catch(IOException e1) 
			{
				e1.printStackTrace();
				conprob=true;
				return null;
			}
      	    
      	    Element freet = document2.select("div#ismTransfersRemaining").first();
      	    // A missing counter marks a new user with unlimited transfers; ft and origft then keep
      	    // whatever values they already held.
      	    if(freet == null)
      	    {
      	    	newuser = true;
      	    }
      	    else
      	    {
      	    	ft = Integer.parseInt(freet.text());
      	    	origft = ft;
      	    }
      	    
      	    transferaic = new ArrayList<ImageCell>();
      	    // Reads 25 children of ActivityTeam's grid, which must already be laid out with at
      	    // least that many; empty cells are skipped.
      	    for(int i=0;i<25;i++)
      	    {
      	    	ImageCell ic = (ImageCell)ActivityTeam.gridView.getChildAt(i);
      	    	if(!ic.mEmpty)
      	    	{
      	    		transferaic.add(ic);
      	    	}
      	    }
      	    // Sorted by formsetid as strings, so "10" comes before "2"; this order is the slot
      	    // order that index x addresses elsewhere.
      	    Collections.sort(transferaic, new Comparator<ImageCell>()
      		{
      	    	@Override
      	        public int compare(ImageCell one, ImageCell other)
      	        {
      	            return one.formsetid.compareTo(other.formsetid);
      	        }
			});
			return null;        
        }	
		@Override
		protected void onPostExecute(Void notUsed) 
		{
			dialog.dismiss();
			// On the error path, OK reveals a retry button that hides itself and runs the load
			// again.
			if(conprob)
			{
				conprob=false;
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityTransfer.this).create();
				alertDialog.setTitle("Connection Problem");
				alertDialog.setMessage("Check your internet connection");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener()					
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						alertDialog.dismiss();  
						final Button bt = (Button)findViewById(R.id.retry);
						bt.setVisibility(View.VISIBLE);
						bt.setOnClickListener
						(
							new View.OnClickListener()
							{	
								@Override
								public void onClick(View v)
								{
									bt.setVisibility(View.GONE);
									new load().execute();
								}
							}
						);
					}
				});
				alertDialog.show();
			}
			else
			{
				if(gridView!=null)
				{
					// The adapter is built from the lists just loaded.
					gridView.setAdapter(new TransferAdapter(ActivityTransfer.this));
				}
				if(newuser)
				{
					tv1.setText("FT\nUnlimited");
					tv1.setVisibility(View.VISIBLE);
					tv2.setVisibility(View.INVISIBLE);
				}    
				else
				{
					tv1.setText("FT\n"+ft);
					tv1.setVisibility(View.VISIBLE);
					
					// cost comes from ft alone, so no cost of earlier transfers stays on a reload.
					if(ft<0)
					{
						cost = ft*4;
					}    						
					else
						cost = 0;
					tv2.setText("COST\n"+cost+" pts");
					tv2.setVisibility(View.VISIBLE);
				}
				tv3.setText("BANK\n"+banktext);									    					
				tv3.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	@Override
	public void onClick(View v) 
	{		
		// The tapped cell is kept in the static ic; onActivityResult later reads its formsetid and
		// mCellNumber, so it must still be this cell when the list activity returns.
		ic = (ImageCell)v;
		
		// set background color of Image.
		ic.setBackgroundColor(0xFFFFA500);    	
    	
    	// Points ActivityTeam.url at the elements API address for this player's code before
    	// ActivityPlayerInfo can be opened.
    	ActivityTeam.url = "http://fantasy.premierleague.com/web/api/elements/"+ic.playercode;
    	
    	// here we define our QuickAction menu items.
        ActionItem pinfo = new ActionItem(1, "Player Info", getResources().getDrawable(R.drawable.info));
        ActionItem trans = new ActionItem(2, "Transfer", getResources().getDrawable(R.drawable.trans));
        ActionItem canc = new ActionItem(3, "Cancel Transfer", getResources().getDrawable(R.drawable.cantrans));
        
    	// create instance of QuickAction.
        final QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
        
        // add action items into QuickAction.
        quickAction.addActionItem(pinfo);
        quickAction.addActionItem(trans);
        
        // offer cancelling only when this cell holds a pending transfer
        for(int i=0;i<backupic.size();i++)
    	{
    		// Cancel is offered only when a backup shares this cell number but holds a different
    		// player code, meaning the cell shows a replacement; the size check stops it being
    		// added twice.
    		if((ic.mCellNumber == backupic.get(i).mCellNumber) && (!ic.playercode.equals(backupic.get(i).playercode)))
    		{
    			if(quickAction.actionItems.size()<3)
                	quickAction.addActionItem(canc);
    		}      		
    	}
        
        // dismiss listener
        // so when user dismiss QuickAction, our grid view image again come to its original state.
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() 
        {            
            public void onDismiss() 
            {               
                // set background color of Image.
                ic.setBackgroundColor(Color.TRANSPARENT);     
            }
        });

        // here we listen to QuickAction itemclick() event.
        // by using some logic we call methods for different work.
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
        {        	
            public void onItemClick(QuickAction source, int pos, int actionId) 
            {
            	if(actionId == 1)
            	{
            		Intent j = new Intent(ActivityTransfer.this, ActivityPlayerInfo.class);
                	startActivity(j);
            	}
            	else if(actionId == 2)
            	{
            		// Reads the outgoing player's price as tenths, for example "£7.0m" becomes 70,
            		// so the bank can be updated when the list activity returns for request code
            		// 5.
            		String pricetext = ic.textView2.getText().toString();
            		pricetext = pricetext.replace("£","");
            		pricetext = pricetext.replace(".","");            		
            		pricetext = pricetext.replace("m","");
            		origprice = Integer.parseInt(pricetext);
            		            		
            		Intent j = new Intent(ActivityTransfer.this, ActivityTransferList.class);
                	startActivityForResult(j,5); 
            	}
            	else if(actionId == 3)
            	{     
            		// Maps cell numbers to slot indexes: 1 to 0, 3 to 1, 5 through 14 to 2 through
            		// 11, and 16 through 18 to 12 through 14, so cell 9 gives 6; any other cell
            		// number falls to 0.
            		int x=0;
            		if(ic.mCellNumber == 1)
            		{
            			x=0;
            		}
            		else if(ic.mCellNumber == 3)
            		{
            			x=1;
            		}
            		else if((ic.mCellNumber >= 5) && (ic.mCellNumber <= 14))
            		{
            			x = ic.mCellNumber-3;
            		}
            		else if((ic.mCellNumber >= 16) && (ic.mCellNumber <= 18))
            		{
            			x = ic.mCellNumber-4;
            		}
            		
            		for(int i=0;i<backupic.size();i++)
            		{
            			if(ic.mCellNumber == backupic.get(i).mCellNumber)
            			{
            				// Puts the displaced cell and its price back into slot x.
            				transferaic.set(x, backupic.get(i));
            				price.set(x, backupprice.get(i));
            				
            				if(newuser)
            				{
            					tv1.setText("FT\nUnlimited");
            					tv1.setVisibility(View.VISIBLE);
            					tv2.setVisibility(View.INVISIBLE);
            				}            					    
            				else
            				{
            					// Cancelling gives a free transfer back, so ft going from -1 to 0
            					// drops the cost from -4 to 0.
            					ft++;
            					tv1.setText("FT\n"+ft);
                				if(ft<0)
                				{
                					cost = ft*4;
                				}
                				else if(ft>=0)
                				{
                					cost = 0;
                				}
                				tv2.setText("COST\n"+cost+" pts");
            				}            				            				
            				
            				String pricetext = ic.textView2.getText().toString();
                    		pricetext = pricetext.replace("£","");
                    		pricetext = pricetext.replace(".","");            		
                    		pricetext = pricetext.replace("m","");
                    		int ogprice = Integer.parseInt(pricetext);
                    		
                    		pricetext = backupprice.get(i);
                    		pricetext = pricetext.replace("£","");
                    		pricetext = pricetext.replace(".","");            		
                    		pricetext = pricetext.replace("m","");
                    		int newprc = Integer.parseInt(pricetext);
            				            				
            				// The replacement's price comes back and the original's is paid again:
            				// bank 10, replacement 60, original 55 gives 15.
            				bank = bank + ogprice - newprc;    
            				String temp2 = bank+"";
            				// Formats tenths with one decimal: 5 becomes "05" and then "0.5", -5
            				// becomes "-0.5", and 125 becomes "12.5".
            				if(temp2.length() == 1)
            				{
            					temp2 = "0"+temp2;
            					temp2 = new StringBuffer(temp2).insert(temp2.length()-1, ".").toString();
            				}
            				else if(temp2.length() == 2)
            				{
            					if(temp2.contains("-"))
            					{
            						temp2 = temp2.replace("-", "-0");
            					}
            					temp2 = new StringBuffer(temp2).insert(temp2.length()-1, ".").toString();
            				}
            				else
            				{
            					temp2 = new StringBuffer(temp2).insert(temp2.length()-1, ".").toString();
            				}
            				tv3.setText("BANK\n"+temp2+"m");
            				
            				// Removing at i shifts the later entries down by one place.
            				backupic.remove(i);
                    		backupprice.remove(i);
            			}
            		}
            		
            		gridView.invalidate();
        			gridView.setAdapter(new TransferAdapter(ActivityTransfer.this));
        			        			
        			// Confirm and reset are hidden once no swaps are pending.
        			if(backupic.size() == 0)
        			{
        				confirm.setVisibility(View.GONE);
        				reset.setVisibility(View.GONE);
        			}
            	}
            	
                // set background color of Image.
                ic.setBackgroundColor(Color.TRANSPARENT); 
            }
        });
        quickAction.show(v);
	}
    View.OnClickListener confirmlistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Confirmation is blocked while the balance is negative; otherwise
			// ActivityConfirmTrans opens.
			if(bank<0)
			{
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityTransfer.this).create();
				alertDialog.setMessage("You do not have enough funds to make these transfers");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener()					
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						alertDialog.dismiss();  				
					}
				});				
				alertDialog.show();
			}
			else
			{
				Intent j = new Intent(ActivityTransfer.this, ActivityConfirmTrans.class);
				startActivity(j);  			
			}			
		}		
	};
	View.OnClickListener resetlistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int x;
    		// Puts each backup back into its slot with the same cell mapping, then clears all
    		// pending swaps and restores the loaded counters.
    		for(int i=0;i<backupic.size();i++)
    		{
    			x=0;
    			if(backupic.get(i).mCellNumber == 1)
    			{
    				x=0;
    			}
    			else if(backupic.get(i).mCellNumber == 3)
    			{
    				x=1;
    			}
    			else if((backupic.get(i).mCellNumber >= 5) && (backupic.get(i).mCellNumber <= 14))
    			{
    				x = backupic.get(i).mCellNumber-3;
    			}
    			else if((backupic.get(i).mCellNumber >= 16) && (backupic.get(i).mCellNumber <= 18))
    			{
    				x = backupic.get(i).mCellNumber-4;
    			}
    			transferaic.set(x, backupic.get(i));
    			price.set(x, backupprice.get(i));
    		}
    		backupic.clear();
    		backupprice.clear();
    		
    		gridView.invalidate();
			gridView.setAdapter(new TransferAdapter(ActivityTransfer.this));
			            		
			tv1.setText("FT\n"+origft);
			if(origft<0)
			{
				cost = origft*4;
			}
			else if(origft>=0)
			{
				cost = 0;
			}
			tv2.setText("COST\n"+cost+" pts");
			bank = origbank;
			String temp2 = origbank+"";
			if(temp2.length() == 1)
			{
				temp2 = "0"+temp2;
				temp2 = new StringBuffer(temp2).insert(temp2.length()-1, ".").toString();
			}
			else if(temp2.length() == 2)
			{
				if(temp2.contains("-"))
				{
					temp2 = temp2.replace("-", "-0");
				}
				temp2 = new StringBuffer(temp2).insert(temp2.length()-1, ".").toString();
			}
			else
			{
				temp2 = new StringBuffer(temp2).insert(temp2.length()-1, ".").toString();
			}
			tv3.setText("BANK\n"+temp2+"m");
			
			confirm.setVisibility(View.GONE);
			reset.setVisibility(View.GONE);  						
		}		
	};
	/**
	 * Looks up str in jsonStat and parses it as an index into a player array; it returns 0 when
	 * the key is missing or not a number, so a failed lookup reads field 0.
	 */
	int getJSONstat(String str)
	{
		int x=0;
		try 
		{			
			x = Integer.parseInt(jsonStat.getString(str));
		}			 
		catch(NumberFormatException e1)
		{
			e1.printStackTrace();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return x;
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		 // Result code 1 means a replacement was chosen; its data is read from
		 // ActivityTransferList.newtransplay.
		 if(resultCode==1)
		 {    	
			 confirm.setVisibility(View.VISIBLE);
			 reset.setVisibility(View.VISIBLE);
			 
			 JSONArray newplayer = ActivityTransferList.newtransplay;
			 String playertype="", teamid="";
				 
			 try 
			 {
				 playertype = newplayer.get(getJSONstat("element_type_id")).toString();
				 teamid = newplayer.get(getJSONstat("team_id")).toString();
			 } 
			 catch (JSONException e) 
			 {
				 e.printStackTrace();
			 }
			 int[] keepid = { R.drawable.shirt_1_1,R.drawable.shirt_2_1,R.drawable.shirt_3_1,R.drawable.shirt_4_1,
					 R.drawable.shirt_5_1,R.drawable.shirt_6_1,R.drawable.shirt_7_1,R.drawable.shirt_8_1,R.drawable.shirt_9_1,R.drawable.shirt_10_1,
					 R.drawable.shirt_11_1,R.drawable.shirt_12_1,R.drawable.shirt_13_1,R.drawable.shirt_14_1,R.drawable.shirt_15_1,
					 R.drawable.shirt_16_1,R.drawable.shirt_17_1,R.drawable.shirt_18_1,R.drawable.shirt_19_1,R.drawable.shirt_20_1};
		    	 	    	
			 int[] playerid = { R.drawable.shirt_1,R.drawable.shirt_2,R.drawable.shirt_3,R.drawable.shirt_4,R.drawable.shirt_5,
					 R.drawable.shirt_6,R.drawable.shirt_7,R.drawable.shirt_8,R.drawable.shirt_9,R.drawable.shirt_10,R.drawable.shirt_11,
					 R.drawable.shirt_12,R.drawable.shirt_13,R.drawable.shirt_14,R.drawable.shirt_15,R.drawable.shirt_16,R.drawable.shirt_17,
					 R.drawable.shirt_18,R.drawable.shirt_19,R.drawable.shirt_20};		
							     	
			 int resid;
			 // Element type "1" takes its shirt from keepid and every other type from playerid;
			 // team_id 1 to 20 maps to array index 0 to 19, and any other id throws.
			 if(playertype.equals("1"))
			 {
				 resid = keepid[Integer.parseInt(teamid)-1];
			 }
			 else
			 {
				 resid = playerid[Integer.parseInt(teamid)-1];
			 }
		    	
			 ImageCell ic = new ImageCell(ActivityTransfer.this);	        	        	
			 ic.mEmpty = false;
			 ic.iv.setImageResource(resid);
			 try 
			 {
				 ic.textView1.setText(newplayer.get(getJSONstat("web_name")).toString());
				 ic.playercode = newplayer.get(getJSONstat("id")).toString();
				 // The new cell takes the tapped cell's formsetid so the sorted slot order is
				 // kept.
				 ic.formsetid = ActivityTransfer.ic.formsetid;
				 ic.playertype = playertype;
				 ic.teamid = newplayer.get(getJSONstat("team_id")).toString();
			 } 
			 catch (JSONException e) 
			 {
				 e.printStackTrace();
			 }
		
			 int x = 0;
			 if(ActivityTransfer.ic.mCellNumber == 1)
			 {
				 x=0;
			 }
			 else if(ActivityTransfer.ic.mCellNumber == 3)
			 {
				 x=1;
			 }
			 else if((ActivityTransfer.ic.mCellNumber >= 5) && (ActivityTransfer.ic.mCellNumber <= 14))
			 {
				 x = ActivityTransfer.ic.mCellNumber-3;
			 }
			 else if((ActivityTransfer.ic.mCellNumber >= 16) && (ActivityTransfer.ic.mCellNumber <= 18))
			 {
				 x = ActivityTransfer.ic.mCellNumber-4;
			 }
			 transferaic.set(x, ic);    
			 
			 String temp2 = "";
			 try 
			 {
				temp2 = newplayer.get(getJSONstat("now_cost")).toString();
			 } 
			 catch (JSONException e1) 
			 {
				e1.printStackTrace();
			 }
			 
			 // now_cost is in tenths: "60" gives newprice 60 and the price string "£6.0m".
			 newprice = Integer.parseInt(temp2);            				            				

			 temp2 = new StringBuffer(temp2).insert(temp2.length()-1, ".").toString();			
	    	
			 price.set(x, "£"+temp2+"m");
			 
			 gridView.invalidate();
			 gridView.setAdapter(new TransferAdapter(ActivityTransfer.this));        	
			
			 if(newuser)
			 {
				tv1.setText("FT\nUnlimited");
				tv1.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.INVISIBLE);
			 }            					    
			 else
			 {
				// Recomputed as origft minus the number of pending backups instead of decremented;
				// origft 1 with 3 pending gives -2 and a cost of -8 pts.
				ft = origft-backupic.size();
				if(ft<0)
				{
					cost = ft*4;
				}
				else if(ft>=0)
				{
					cost = 0;
				}
				tv1.setText("FT\n"+ft);
				tv2.setText("COST\n"+cost+" pts");
			 }
			 
			 // The outgoing player's price is credited and the incoming one's debited: 15 + 55 -
			 // 60 = 10, shown as "1.0m".
			 bank = origprice + bank - newprice;        				

			 temp2 = bank+"";
			 if(temp2.length() == 1)
			 {
				temp2 = "0"+temp2;
				temp2 = new StringBuffer(temp2).insert(temp2.length()-1, ".").toString();
			 }
			 else if(temp2.length() == 2)
			 {
				if(temp2.contains("-"))
				{
					temp2 = temp2.replace("-", "-0");
				}
				temp2 = new StringBuffer(temp2).insert(temp2.length()-1, ".").toString();
			 }
			 else
			 {
				temp2 = new StringBuffer(temp2).insert(temp2.length()-1, ".").toString();
			 }		
			 tv3.setText("BANK\n"+temp2+"m");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled;
		// The back key switches to tab 0 instead of finishing the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			ActivityMain.tabHost.setCurrentTab(0);
			handled=true;
		}	 
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
