/*
 * Fills a fixed 20-position transfer grid by copying the image, name, price and player codes from
 * ActivityTransfer.transferaic and ActivityTransfer.price into recycled ImageCells. Cells whose
 * player is in ActivityTeam.injcode are then marked, and cells left empty are hidden. Those static
 * lists need at least 15 entries before the grid lays out, because each position reads them at a
 * fixed offset.
 */
package com.melvaria.ffm2.adfree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class TransferAdapter extends BaseAdapter{
	
	public final static int DEFAULT_NUM_IMAGES = 8;

	public ViewGroup mParentView = null;
	private Context mContext;

	// Constructor
	public TransferAdapter(Context c){
		mContext = c;
	}
	
	
	@Override
	public int getCount(){
		return 20;
	}

	@Override
	public Object getItem(int position){
		return null;
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	// create or reuse an ImageCell for each grid position
	@Override
	public View getView(int position, View convertView, ViewGroup parent)	{

		mParentView = parent;

		ImageCell imgCell;

		if (convertView == null){  // not recycled, create a new cell
			imgCell = new ImageCell(mContext);
		}else {
			imgCell = (ImageCell) convertView;
			// A reused cell may have shown another position: it starts empty, shown and unmarked.
			imgCell.mEmpty = true;
			imgCell.setVisibility(View.VISIBLE);
			imgCell.playercode = imgCell.teamid = imgCell.formsetid = null;
			imgCell.injured.setVisibility(View.GONE);
		}

		imgCell.mCellNumber = position;
		imgCell.mGrid = (GridView) mParentView;



		// Position 1 is the only one that takes mEmpty from its source entry, so it can end up
		// hidden; position 3 is always shown.
		if(imgCell.mCellNumber==1){
			imgCell.mEmpty = ActivityTransfer.transferaic.get(0).mEmpty;
			imgCell.iv.setImageDrawable(ActivityTransfer.transferaic.get(0).iv.getDrawable());
			imgCell.textView1.setText(ActivityTransfer.transferaic.get(0).textView1.getText());
			imgCell.textView2.setText(ActivityTransfer.price.get(0));
			imgCell.playercode = ActivityTransfer.transferaic.get(0).playercode;
			imgCell.formsetid = ActivityTransfer.transferaic.get(0).formsetid;
			imgCell.playertype = "1";
			imgCell.teamid = ActivityTransfer.transferaic.get(0).teamid;
		}

		if(imgCell.mCellNumber==3){
			imgCell.mEmpty = false;
			imgCell.iv.setImageDrawable(ActivityTransfer.transferaic.get(1).iv.getDrawable());
			imgCell.textView1.setText(ActivityTransfer.transferaic.get(1).textView1.getText());
			imgCell.textView2.setText(ActivityTransfer.price.get(1));
			imgCell.playercode = ActivityTransfer.transferaic.get(1).playercode;
			imgCell.formsetid = ActivityTransfer.transferaic.get(1).formsetid;
			imgCell.playertype = "1";
			imgCell.teamid = ActivityTransfer.transferaic.get(1).teamid;
		}
		// Positions 5 to 14 read entries 2 to 11 (position minus 3); for example, position 9 reads
		// entry 6. Only this range copies playertype from the source; the other ranges set a fixed
		// value.
		if(imgCell.mCellNumber>4 && imgCell.mCellNumber<15){
			imgCell.mEmpty = false;
			imgCell.iv.setImageDrawable(ActivityTransfer.transferaic.get(imgCell.mCellNumber-3).iv.getDrawable());
			imgCell.textView1.setText(ActivityTransfer.transferaic.get(imgCell.mCellNumber-3).textView1.getText());
			imgCell.textView2.setText(ActivityTransfer.price.get(imgCell.mCellNumber-3));
			imgCell.playercode = ActivityTransfer.transferaic.get(imgCell.mCellNumber-3).playercode;
			imgCell.formsetid = ActivityTransfer.transferaic.get(imgCell.mCellNumber-3).formsetid;
			imgCell.playertype = ActivityTransfer.transferaic.get(imgCell.mCellNumber-3).playertype;
			imgCell.teamid = ActivityTransfer.transferaic.get(imgCell.mCellNumber-3).teamid;
		}

		// Positions 16 to 18 read entries 12 to 14 (position minus 4). Positions 0, 2, 4, 15 and
		// 19 match no branch, so a recycled cell there keeps mEmpty true from the reset and is
		// hidden.
		if(imgCell.mCellNumber>15 && imgCell.mCellNumber<19){
			imgCell.mEmpty = false;
			imgCell.iv.setImageDrawable(ActivityTransfer.transferaic.get(imgCell.mCellNumber-4).iv.getDrawable());
			imgCell.textView1.setText(ActivityTransfer.transferaic.get(imgCell.mCellNumber-4).textView1.getText());
			imgCell.textView2.setText(ActivityTransfer.price.get(imgCell.mCellNumber-4));
			imgCell.playercode = ActivityTransfer.transferaic.get(imgCell.mCellNumber-4).playercode;
			imgCell.formsetid = ActivityTransfer.transferaic.get(imgCell.mCellNumber-4).formsetid;
			imgCell.playertype = "4";
			imgCell.teamid = ActivityTransfer.transferaic.get(imgCell.mCellNumber-4).teamid;
		}
		// mark the cell if the player is on the injury list
		for(int j=0; j<ActivityTeam.injcode.length; j++){
			// matches treats each injcode entry as a regular expression that must cover the whole
			// player code. The null check skips cells with no player. Further matches only repeat
			// the same visibility change.
			if(imgCell.playercode!=null && imgCell.playercode.matches(ActivityTeam.injcode[j])){
				imgCell.injured.setVisibility(View.VISIBLE);
			}
		}


		if(imgCell.mEmpty){
			imgCell.setVisibility(View.GONE);
		}


		// Only a click listener is attached here, so mContext must implement View.OnClickListener.
		imgCell.setOnClickListener((View.OnClickListener) mContext);
		return imgCell;
	}
	
}
