/*
 * Shows the user's pending transfers and, on confirmation, posts the whole squad to the site's
 * transfer-confirm page. The data comes from static state in ActivityTransfer, ActivityTeam and
 * ActivityLogin, so those must be filled before this screen opens. onCreate builds a two-column
 * table from ActivityTransfer.backupic, where each entry is the cell as it was before the swap,
 * and its mCellNumber finds the grid cell now holding the incoming player. The onconfirm task
 * writes purchase prices into purchasearr and sends a 15-pick form with the session cookies. A
 * redirect reply counts as success. On success it rebuilds originalprice from the grid, clears the
 * pending-transfer lists and copies the current free transfers and bank into their baselines.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ActivityConfirmTrans extends Activity {
	Button confirm, cancel;
	/**
	 * Set to true only after the site accepts a post; it is static, so it outlives this activity,
	 * and nothing here sets it back to false.
	 */
	static Boolean confirmed = false;
	TextView t1;
	CheckBox cb;
	TableLayout tbl;
	ProgressDialog dialog;
	/**
	 * Written by doInBackground and read by onPostExecute, which also clears it so the next
	 * attempt starts from false.
	 */
	Boolean conprob = false;
	/**
	 * Holds one empty string for each of the 15 pick slots, matching the 15 purchase_price fields
	 * sent in the form.
	 */
	final String[] origpurchasearr = {"","","","","","","","","","","","","","",""}; //the template "purchasearr" that we'll reset to after every transfer

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmtrans);

		tbl = (TableLayout)findViewById(R.id.tableLayout1);
		t1 = (TextView)findViewById(R.id.textView1); 
		t1.setText("Transfers");
		cb = (CheckBox)findViewById(R.id.checkBox1);
		// New users never see the wildcard box, so they cannot switch it on from this screen.
		if (ActivityTransfer.newuser)
			cb.setVisibility(View.GONE);
		confirm = (Button)findViewById(R.id.button1);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// An AsyncTask instance can run only once, so each tap creates a new one.
				new onconfirm().execute();
			}});

		cancel = (Button)findViewById(R.id.button2);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish(); 
			}});

		TableRow header = new TableRow(this);
		header.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

		for(int i=0; i<2; i++){ //headers text view
			TextView tv1 = new TextView(this); 
			if (i==0)
				tv1.setText(" Player(s) in ");
			if (i==1)
				tv1.setText(" Player(s) out ");
			tv1.setTextSize(20);
			tv1.setTextColor(Color.WHITE);
			tv1.setBackgroundColor(Color.rgb(89, 84, 84));
			tv1.setTypeface(null, Typeface.BOLD);
			header.addView(tv1); //add each header
		}
		tbl.addView(header, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

		// Adds one row per pending transfer. If a backupic entry has mCellNumber 6, the left cell
		// shows the name now in grid child 6 (player in) and the right cell shows the backup's own
		// name (player out).
		for (int i=0; i<ActivityTransfer.backupic.size(); i++)
		{
			TableRow newRow = new TableRow(this);
			newRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

			TextView tv2 = new TextView(this); //text view for player in
			ImageCell ic = (ImageCell)ActivityTransfer.gridView.getChildAt(ActivityTransfer.backupic.get(i).mCellNumber);
			tv2.setText(" "+ic.textView1.getText()+" ");
			tv2.setTextColor(Color.WHITE);
			tv2.setTextSize(20);
			// Even and odd rows get different cell drawables, so the rows alternate in look.
			if (i%2==0)
				tv2.setBackgroundResource(R.drawable.cellshape);
			else
				tv2.setBackgroundResource(R.drawable.cellshape1);
			newRow.addView(tv2); //add the player in cell

			TextView tv3 = new TextView(this); //text view for player out
			tv3.setText(" "+ActivityTransfer.backupic.get(i).textView1.getText()+" ");
			tv3.setTextColor(Color.WHITE);
			tv3.setTextSize(20);
			if (i%2==0)
				tv3.setBackgroundResource(R.drawable.cellshape);
			else
				tv3.setBackgroundResource(R.drawable.cellshape1);
			newRow.addView(tv3); //add the player out cell

			tbl.addView(newRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	//on confirming transfers
	private class onconfirm extends AsyncTask<Void, Void, Void> { 
		@Override
		protected void onPreExecute(){ 
			dialog = ProgressDialog.show(ActivityConfirmTrans.this, "", "Loading. Please wait...", true);
			dialog.show();  
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			//**************SET THE PRICE IN THE PURCHASEARR AT THE CORRESPONDING PLACE************
			for (int x=0; x<20; x++)
				for (int y=0; y<ActivityTransfer.backupic.size(); y++)
					if (x==ActivityTransfer.backupic.get(y).mCellNumber){
						// Maps a grid cell index to its pick slot: cell 1 goes to slot 0, cell 3
						// to slot 1, cells 5 to 14 to slots 2 to 11 (for example 7 to 4), and
						// cells 16 to 18 to slots 12 to 14 (for example 17 to 13).
						int slot = 0;
						if (x==1)
							slot=0;
						else if (x==3)
							slot=1;
						else if (x>=5 && x<=14)
							slot=x-3;
						else if (x>=16 && x<=18)
							slot=x-4;
						// Strips the pound sign, the point and the "m", so "£7.5m" becomes "75".
						// Prices are therefore sent in tenths. Slots with no transfer keep
						// whatever purchasearr already held.
						ActivityTransfer.purchasearr[slot]=ActivityTransfer.price.get(slot).replace("£", "").replace(".", "").replace("m", "");
					}
			// When the wildcard box is ticked, the form sends "1"; otherwise it sends an empty
			// value.
			String wildcard;
			if (cb.isChecked())
				wildcard = "1";
			else
				wildcard = "";
			// Sends every slot from 0 to 14, each with its player code, form id, purchase price
			// and selling price, plus form counts of 15, the confirmed flag, the gameweek id from
			// ActivityTeam.gwnum and the wildcard. transferaic and originalprice must each hold at
			// least 15 entries, or get throws before anything is sent.
			Connection connection3 = Jsoup.connect("https://fantasy.premierleague.com/transfers/confirm/")
					.data("csrfmiddlewaretoken",ActivityTeam.token)
					.data("pick_formset-0-element",ActivityTransfer.transferaic.get(0).playercode) 
					.data("pick_formset-0-id",ActivityTransfer.transferaic.get(0).formsetid)
					.data("pick_formset-0-purchase_price",ActivityTransfer.purchasearr[0])
					.data("pick_formset-0-selling_price",ActivityTransfer.originalprice.get(0))
					.data("pick_formset-1-element",ActivityTransfer.transferaic.get(1).playercode) 
					.data("pick_formset-1-id",ActivityTransfer.transferaic.get(1).formsetid)
					.data("pick_formset-1-purchase_price",ActivityTransfer.purchasearr[1])
					.data("pick_formset-1-selling_price",ActivityTransfer.originalprice.get(1))
					.data("pick_formset-10-element",ActivityTransfer.transferaic.get(10).playercode) 
					.data("pick_formset-10-id",ActivityTransfer.transferaic.get(10).formsetid)
					.data("pick_formset-10-purchase_price",ActivityTransfer.purchasearr[10])
					.data("pick_formset-10-selling_price",ActivityTransfer.originalprice.get(10))
					.data("pick_formset-11-element",ActivityTransfer.transferaic.get(11).playercode) 
					.data("pick_formset-11-id",ActivityTransfer.transferaic.get(11).formsetid)
					.data("pick_formset-11-purchase_price",ActivityTransfer.purchasearr[11])
					.data("pick_formset-11-selling_price",ActivityTransfer.originalprice.get(11))
					.data("pick_formset-12-element",ActivityTransfer.transferaic.get(12).playercode) 
					.data("pick_formset-12-id",ActivityTransfer.transferaic.get(12).formsetid)
					.data("pick_formset-12-purchase_price",ActivityTransfer.purchasearr[12])
					.data("pick_formset-12-selling_price",ActivityTransfer.originalprice.get(12))
					.data("pick_formset-13-element",ActivityTransfer.transferaic.get(13).playercode) 
					.data("pick_formset-13-id",ActivityTransfer.transferaic.get(13).formsetid)
					.data("pick_formset-13-purchase_price",ActivityTransfer.purchasearr[13])
					.data("pick_formset-13-selling_price",ActivityTransfer.originalprice.get(13))
					.data("pick_formset-14-element",ActivityTransfer.transferaic.get(14).playercode) 
					.data("pick_formset-14-id",ActivityTransfer.transferaic.get(14).formsetid)
					.data("pick_formset-14-purchase_price",ActivityTransfer.purchasearr[14])
					.data("pick_formset-14-selling_price",ActivityTransfer.originalprice.get(14))
					.data("pick_formset-2-element",ActivityTransfer.transferaic.get(2).playercode) 
					.data("pick_formset-2-id",ActivityTransfer.transferaic.get(2).formsetid)
					.data("pick_formset-2-purchase_price",ActivityTransfer.purchasearr[2])
					.data("pick_formset-2-selling_price",ActivityTransfer.originalprice.get(2))
					.data("pick_formset-3-element",ActivityTransfer.transferaic.get(3).playercode) 
					.data("pick_formset-3-id",ActivityTransfer.transferaic.get(3).formsetid)
					.data("pick_formset-3-purchase_price",ActivityTransfer.purchasearr[3])
					.data("pick_formset-3-selling_price",ActivityTransfer.originalprice.get(3))
					.data("pick_formset-4-element",ActivityTransfer.transferaic.get(4).playercode) 
					.data("pick_formset-4-id",ActivityTransfer.transferaic.get(4).formsetid)
					.data("pick_formset-4-purchase_price",ActivityTransfer.purchasearr[4])
					.data("pick_formset-4-selling_price",ActivityTransfer.originalprice.get(4))
					.data("pick_formset-5-element",ActivityTransfer.transferaic.get(5).playercode) 
					.data("pick_formset-5-id",ActivityTransfer.transferaic.get(5).formsetid)
					.data("pick_formset-5-purchase_price",ActivityTransfer.purchasearr[5])
					.data("pick_formset-5-selling_price",ActivityTransfer.originalprice.get(5))
					.data("pick_formset-6-element",ActivityTransfer.transferaic.get(6).playercode) 
					.data("pick_formset-6-id",ActivityTransfer.transferaic.get(6).formsetid)
					.data("pick_formset-6-purchase_price",ActivityTransfer.purchasearr[6])
					.data("pick_formset-6-selling_price",ActivityTransfer.originalprice.get(6))
					.data("pick_formset-7-element",ActivityTransfer.transferaic.get(7).playercode) 
					.data("pick_formset-7-id",ActivityTransfer.transferaic.get(7).formsetid)
					.data("pick_formset-7-purchase_price",ActivityTransfer.purchasearr[7])
					.data("pick_formset-7-selling_price",ActivityTransfer.originalprice.get(7))
					.data("pick_formset-8-element",ActivityTransfer.transferaic.get(8).playercode) 
					.data("pick_formset-8-id",ActivityTransfer.transferaic.get(8).formsetid)
					.data("pick_formset-8-purchase_price",ActivityTransfer.purchasearr[8])
					.data("pick_formset-8-selling_price",ActivityTransfer.originalprice.get(8))
					.data("pick_formset-9-element",ActivityTransfer.transferaic.get(9).playercode) 
					.data("pick_formset-9-id",ActivityTransfer.transferaic.get(9).formsetid)
					.data("pick_formset-9-purchase_price",ActivityTransfer.purchasearr[9]) 
					.data("pick_formset-9-selling_price",ActivityTransfer.originalprice.get(9)) 
					.data("pick_formset-INITIAL_FORMS","15")
					.data("pick_formset-MAX_NUM_FORMS","15")
					.data("pick_formset-TOTAL_FORMS","15")
					.data("transfers_form-confirmed", "True")
					.data("transfers_form-event_id", ActivityTeam.gwnum)
					.data("transfers_form-wildcard", wildcard)
					.data("confirm_transfers", "1")
					.referrer("https://fantasy.premierleague.com/transfers/confirm/")
					.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.timeout(25000)
					.method(Connection.Method.POST);
			// Redirects are switched off so the code can read the site's own reply status.
			// Following the redirect would return the next page's status instead.
			connection3.followRedirects(false);
			// Adds the form token as the csrftoken cookie only when the login cookies lack one.
			// The loop below then adds every login cookie as well.
			if (!ActivityLogin.cookies.toString().contains("csrftoken"))
				connection3.cookie("csrftoken", ActivityTeam.token);
			for(Map.Entry<String,String> entry : ActivityLogin.cookies.entrySet()) 
				connection3.cookie(entry.getKey(), entry.getValue());
			try { 
				// Only a redirect means the site took the transfers; a page in its place is a refusal.
				conprob = connection3.execute().statusCode() / 100 != 3;
			} catch (IOException e) { 
				// A network or timeout failure is handled the same way as a refusal: onPostExecute
				// shows the connection-problem dialog.
				e.printStackTrace();
				conprob = true;
				return null;
			}
			if (conprob)
				return null;

			// After a successful post, the selling prices are rebuilt from the grid's current
			// prices, in grid order, for each non-empty cell among the 20. A later transfer then
			// sells at the prices just confirmed.
			ActivityTransfer.originalprice.clear();
			for (int k=0; k<20; k++){
				ImageCell ic = (ImageCell)ActivityTransfer.gridView.getChildAt(k); 
				if (!ic.mEmpty)
					ActivityTransfer.originalprice.add(ic.textView2.getText().toString().replace("£", "").replace(".", "").replace("m", ""));
			}
			// Emptying the backups leaves nothing pending. Reopening this screen would show only
			// the header row.
			ActivityTransfer.backupic.clear();
			ActivityTransfer.backupprice.clear();
			// Swaps the empty template in for purchasearr, so the next batch of transfers starts
			// with no purchase prices.
			ActivityTransfer.purchasearr = origpurchasearr; //reset transfer purchasearr	
			// The current free-transfer count and bank become the new baselines that later changes
			// are measured from.
			ActivityTransfer.origft=ActivityTransfer.ft; //set original #fts
			ActivityTransfer.origbank=ActivityTransfer.bank;
			confirmed=true;
			return null;
		} 

		@Override
		protected void onPostExecute(Void results) { 
			dialog.dismiss();  
			// On failure, the OK button closes this screen without touching ActivityTransfer, so
			// the pending transfers stay ready for another try.
			if (conprob){
				conprob=false;
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityConfirmTrans.this).create(); 
				alertDialog.setTitle("Connection Problem"); 
				alertDialog.setMessage("Check your internet connection"); 				
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						alertDialog.dismiss(); 
						finish();
					}}); 
				alertDialog.show();					
			}

			else{
				// With a wildcard confirmed, the transfer screen's free-transfer label reads
				// Unlimited and its second label is hidden.
				if (cb.isChecked()){
					ActivityTransfer.tv1.setText("FT\nUnlimited");
					ActivityTransfer.tv1.setVisibility(View.VISIBLE);
					ActivityTransfer.tv2.setVisibility(View.INVISIBLE);
				}
				// The transfer screen's confirm and reset buttons are hidden because no transfers
				// are pending any more.
				ActivityTransfer.confirm.setVisibility(View.GONE);
				ActivityTransfer.reset.setVisibility(View.GONE);
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityConfirmTrans.this).create(); 
				alertDialog.setMessage("Transfer(s) Successful"); 
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						alertDialog.dismiss();
						finish();
					}}); 
				alertDialog.show();
			}

		}
	}

}
