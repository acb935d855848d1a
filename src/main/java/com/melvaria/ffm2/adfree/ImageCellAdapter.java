/*
 * Builds the cells of the team grid. getView matches each grid position to a player slot from the
 * lengths of ActivityTeam's defid, midid and forid arrays: it calls setImageCellAdapter with the
 * slot's index within its line and stores the matching formsetidarr entry as the cell's formsetid.
 * Cells whose mEmpty is still true after this mapping are hidden. All formation data is read from
 * static ActivityTeam fields, so those must be filled before the grid asks for views.
 */
package com.melvaria.ffm2.adfree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

/*
 * Adapter for the team GridView. Each position is backed by an ImageCell whose player slot
 * and formsetid depend on the formation held in ActivityTeam (defid, midid, forid).
 * 
 * The hosting context must implement OnClickListener and OnLongClickListener; every cell
 * forwards its clicks and long clicks to it.
 */

public class ImageCellAdapter extends BaseAdapter 
{
	public static final int DEFAULT_NUM_IMAGES = 8;
	/**
	 * Holds the parent from the latest getView call and is overwritten on each call.
	 */
	public ViewGroup mParentView = null;
	private Context mContext;

	/*
	 * Instantiates the adapter; the context is used to create the cells and to receive their clicks.
	 */
	public ImageCellAdapter(Context c) 
	{
		mContext = c;
	}

	public int getCount()
	{
		// The grid size comes from the num_images integer resource, so changing DEFAULT_NUM_IMAGES
		// does not change how many cells are built.
		return mContext.getResources().getInteger(R.integer.num_images);
	}

	public Object getItem(int position) 
	{
		// No item objects are used, because each cell reads its data from ActivityTeam.
		return null;
	}

	public long getItemId(int position) 
	{
		// The position doubles as the stable id.
		return position;
	}

	/*
	 * Creates (or reuses) an ImageCell for each item referenced by the Adapter
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		mParentView = parent;
		ImageCell cell;
		if (convertView == null)
		{
			//position is the cell number of the GridView
			cell = new ImageCell(mContext);
		}
		else
		{
			cell = (ImageCell) convertView;
			// A reused cell may have shown another position: it starts empty, shown and unmarked.
			cell.mEmpty = true;
			cell.setVisibility(View.VISIBLE);
			cell.playercode = cell.teamid = cell.formsetid = null;
			cell.captain.setVisibility(View.GONE);
			cell.vicecaptain.setVisibility(View.GONE);
			cell.injured.setVisibility(View.GONE);
		}
		
		cell.mCellNumber = position;		
		// This cast requires the adapter to be attached to a GridView; any other parent throws
		// ClassCastException.
		cell.mGrid = (GridView) mParentView;

		// Position 2 takes slot 0 and formsetidarr[0] whatever the formation is.
		if(cell.mCellNumber==2) {
			cell.setImageCellAdapter(cell,0);
			cell.formsetid = ActivityTeam.formsetidarr[0];
		}
		// Positions 5 to 9 are the defender row, and which of them are used depends on
		// defid.length so the row stays centred. With 5 defenders, 5 to 9 get slots 0 to 4. With 4
		// defenders, 5, 6, 8 and 9 get slots 0 to 3. With 3 defenders, 6, 7 and 8 get slots 0 to
		// 2. The formsetidarr index is always the slot plus 1.
		if(cell.mCellNumber==5 && (ActivityTeam.defid.length==5 || ActivityTeam.defid.length==4)) {
			cell.setImageCellAdapter(cell,0);
			cell.formsetid = ActivityTeam.formsetidarr[1];
		}
		if(cell.mCellNumber==6) {
			if(ActivityTeam.defid.length==5 || ActivityTeam.defid.length==4) {
				cell.setImageCellAdapter(cell,1);
				cell.formsetid = ActivityTeam.formsetidarr[2];
			} 
			else if(ActivityTeam.defid.length==3) {
				cell.setImageCellAdapter(cell,0);
				cell.formsetid = ActivityTeam.formsetidarr[1];
			}
		}
		if(cell.mCellNumber==7) {
			if(ActivityTeam.defid.length==5)  {
				cell.setImageCellAdapter(cell,2);
				cell.formsetid = ActivityTeam.formsetidarr[3];
			}
			else if(ActivityTeam.defid.length==3) {
				cell.setImageCellAdapter(cell,1);
				cell.formsetid = ActivityTeam.formsetidarr[2];
			}
		}
		if(cell.mCellNumber==8) {
			if(ActivityTeam.defid.length==5) {
				cell.setImageCellAdapter(cell,3);
				cell.formsetid = ActivityTeam.formsetidarr[4];
			} 
			else if(ActivityTeam.defid.length==4 || ActivityTeam.defid.length==3) {
				cell.setImageCellAdapter(cell,2);
				cell.formsetid = ActivityTeam.formsetidarr[3];
			}
		}
		if(cell.mCellNumber==9) {
			if(ActivityTeam.defid.length==5) {
				cell.setImageCellAdapter(cell,4);
				cell.formsetid = ActivityTeam.formsetidarr[5];
			} 
			else if(ActivityTeam.defid.length==4) {
				cell.setImageCellAdapter(cell,3);
				cell.formsetid = ActivityTeam.formsetidarr[4];
			}
		}
		// Positions 10 to 14 form the midfield row, and their formsetidarr index is defid.length
		// plus slot plus 1. For example, with 4 defenders and 4 midfielders, position 13 gets slot
		// 2 and formsetidarr[7]. With 2 midfielders only 11 and 13 are used, and with 3
		// midfielders 11, 12 and 13 are used.
		if(cell.mCellNumber==10 && (ActivityTeam.midid.length==5 || ActivityTeam.midid.length==4)) {
			cell.setImageCellAdapter(cell,0);
			cell.formsetid = ActivityTeam.formsetidarr[ActivityTeam.defid.length+1];
		}
		if(cell.mCellNumber==11) {
			if(ActivityTeam.midid.length==5 || ActivityTeam.midid.length==4) {
				cell.setImageCellAdapter(cell,1);
				cell.formsetid = ActivityTeam.formsetidarr[ActivityTeam.defid.length+2];
			} 
			else if(ActivityTeam.midid.length==3 || ActivityTeam.midid.length==2) {
				cell.setImageCellAdapter(cell,0);
				cell.formsetid = ActivityTeam.formsetidarr[ActivityTeam.defid.length+1];
			}
		}
		if(cell.mCellNumber==12) {
			if(ActivityTeam.midid.length==5) {
				cell.setImageCellAdapter(cell,2);
				cell.formsetid = ActivityTeam.formsetidarr[ActivityTeam.defid.length+3];
			}
			else if(ActivityTeam.midid.length==3) {
				cell.setImageCellAdapter(cell,1);
				cell.formsetid = ActivityTeam.formsetidarr[ActivityTeam.defid.length+2];
			}
		}
		if(cell.mCellNumber==13) {
			if(ActivityTeam.midid.length==5) {
				cell.setImageCellAdapter(cell,3);
				cell.formsetid = ActivityTeam.formsetidarr[ActivityTeam.defid.length+4];
			} 
			else if(ActivityTeam.midid.length==4 || ActivityTeam.midid.length==3) {
				cell.setImageCellAdapter(cell,2);
				cell.formsetid = ActivityTeam.formsetidarr[ActivityTeam.defid.length+3];
			}
			else if(ActivityTeam.midid.length==2) {
				cell.setImageCellAdapter(cell,1);
				cell.formsetid = ActivityTeam.formsetidarr[ActivityTeam.defid.length+2];
			}
		}
		if(cell.mCellNumber==14) {
			if(ActivityTeam.midid.length==5) {
				cell.setImageCellAdapter(cell,4);
				cell.formsetid = ActivityTeam.formsetidarr[ActivityTeam.defid.length+5];
			} 
			else if(ActivityTeam.midid.length==4) {
				cell.setImageCellAdapter(cell,3);
				cell.formsetid = ActivityTeam.formsetidarr[ActivityTeam.defid.length+4];
			}
		}
		// Forwards use positions 16 to 18 with fixed formsetidarr indices that do not depend on
		// defid or midid. With 3 forwards, 16, 17 and 18 get indices 8, 9 and 10. With 2 forwards,
		// 16 and 18 get 9 and 10. With 1 forward, 17 gets 10, so the last forward always ends at
		// index 10.
		if(cell.mCellNumber==16 && (ActivityTeam.forid.length==3 || ActivityTeam.forid.length==2)) {
			cell.setImageCellAdapter(cell,0);
			cell.formsetid = ActivityTeam.formsetidarr[8];
			if(ActivityTeam.forid.length==2)
				cell.formsetid = ActivityTeam.formsetidarr[9];
		}

		if(cell.mCellNumber==17) {
			if(ActivityTeam.forid.length==3) {
				cell.setImageCellAdapter(cell,1);
				cell.formsetid = ActivityTeam.formsetidarr[9];
			}
			else if(ActivityTeam.forid.length==1) {
				cell.setImageCellAdapter(cell,0);
				cell.formsetid = ActivityTeam.formsetidarr[10];
			}
		}

		if(cell.mCellNumber==18) {
			if(ActivityTeam.forid.length==3) {
				cell.setImageCellAdapter(cell,2);
				cell.formsetid = ActivityTeam.formsetidarr[10];
			} 
			else if(ActivityTeam.forid.length==2) {
				cell.setImageCellAdapter(cell,1);
				cell.formsetid = ActivityTeam.formsetidarr[10];
			}
		}

		// Bench position 20 is filled here directly rather than through setImageCellAdapter, using
		// element 0 of the bench arrays, keepid[1] for the image and formsetidarr[11].
		if(cell.mCellNumber==20) {
			
			cell.mEmpty=false;

			cell.iv.setImageResource(ActivityTeam.keepid[1]);
			cell.textView1.setText(ActivityTeam.namebench.get(0).text());
			cell.textView2.setText(ActivityTeam.opponentbench.get(0).text());
			cell.textView1.setBackgroundColor(0xFFBD964F);
			cell.textView2.setBackgroundColor(0xFFBD964F);

			cell.playercode=ActivityTeam.benchcode[0];
			cell.playertype=ActivityTeam.benchtype[0];
			cell.teamid = ActivityTeam.benchteamid[0];
			cell.formsetid = ActivityTeam.formsetidarr[11];
		}
		// Bench positions 22 to 24 take slots 1 to 3 and formsetidarr 12 to 14. Position 21 and
		// the other positions not mapped above get no data here.
		if(cell.mCellNumber==22) {
			cell.setImageCellAdapter(cell,1);
			cell.formsetid = ActivityTeam.formsetidarr[12];	
		}
		if(cell.mCellNumber==23) {
			cell.setImageCellAdapter(cell,2);
			cell.formsetid = ActivityTeam.formsetidarr[13];
		}
		if(cell.mCellNumber==24) {
			cell.setImageCellAdapter(cell,3);
			cell.formsetid = ActivityTeam.formsetidarr[14];
		}

		//hide the cell if it is empty
		if(cell.mEmpty)
			cell.setVisibility(View.GONE);
		
		// The same context instance handles the clicks of every cell.
		cell.setOnClickListener((View.OnClickListener) mContext);
		cell.setOnLongClickListener((View.OnLongClickListener) mContext);
	
		//return the cell for adapter to create children of GridView
		return cell;
	}
}
