/*
 * Supplies a formation grid: getView creates or recycles an ImageCell per position and, for chosen
 * positions, calls setSortAdapter with a player index. The index is worked out from the static
 * counts ActivityTeam.numdef, nummid and numfor. Those counts are read on every call, so they must
 * be set before the grid asks for views. The hosting Context acts as the click and long-click
 * listener for every cell.
 */
package com.melvaria.ffm2.adfree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class SortAdapter extends BaseAdapter{
	
	public final static int DEFAULT_NUM_IMAGES = 8;

	public ViewGroup mParentView = null;
	private Context mContext;

	// Constructor
	public SortAdapter(Context c){
		mContext = c;
	}

	@Override
	public int getCount(){
		// The count is read from the num_images integer resource on each call, not from
		// DEFAULT_NUM_IMAGES.
		return mContext.getResources().getInteger(R.integer.num_images);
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

		// Holds the last parent seen; it is cast to GridView below, so any other parent throws
		// ClassCastException.
		mParentView = parent;

		ImageCell imgCell;

		if (convertView == null){  // not recycled, create a new cell
			imgCell = new ImageCell(mContext);
		}else {
			// Recycled views are assumed to be ImageCells made by this adapter.
			imgCell = (ImageCell) convertView;
		}

		imgCell.mCellNumber = position;
		imgCell.mGrid = (GridView) mParentView;

		if(imgCell.mCellNumber==2){imgCell.setSortAdapter(imgCell, 0);}//Gk
		// Defenders get indices 1 to numdef, placed by count: numdef 5 uses cells 5 to 9 for 1 to
		// 5, numdef 4 uses cells 5, 6, 8 and 9 for 1 to 4, and numdef 3 uses cells 6, 7 and 8 for
		// 1 to 3.
		if(imgCell.mCellNumber==5 && (ActivityTeam.numdef==5 || ActivityTeam.numdef==4)){imgCell.setSortAdapter(imgCell, 1);}
		if(imgCell.mCellNumber==6){
			if(ActivityTeam.numdef==5 || ActivityTeam.numdef==4){
				imgCell.setSortAdapter(imgCell, 2);
			}else if(ActivityTeam.numdef==3){
				imgCell.setSortAdapter(imgCell, 1);
			}
		}
		if(imgCell.mCellNumber==7){
			if(ActivityTeam.numdef==5){
				imgCell.setSortAdapter(imgCell, 3);
			}else if(ActivityTeam.numdef==3){
				imgCell.setSortAdapter(imgCell, 2);
			}
		}
		if(imgCell.mCellNumber==8){
			if(ActivityTeam.numdef==5){
				imgCell.setSortAdapter(imgCell, 4);
			}else if(ActivityTeam.numdef==4 || ActivityTeam.numdef==3){
				imgCell.setSortAdapter(imgCell, 3);
			}
		}
		if(imgCell.mCellNumber==9){
			if(ActivityTeam.numdef==5){
				imgCell.setSortAdapter(imgCell, 5);
			}else if(ActivityTeam.numdef==4){
				imgCell.setSortAdapter(imgCell, 4);
			}
		}
		// Midfield indices continue after the defenders, from numdef+1 to numdef+nummid; with
		// numdef 4 and nummid 3, cells 11, 12 and 13 get 5, 6 and 7.
		if(imgCell.mCellNumber==10 && (ActivityTeam.nummid==5 || ActivityTeam.nummid==4)){imgCell.setSortAdapter(imgCell, ActivityTeam.numdef+1);}
		if(imgCell.mCellNumber==11){
			if(ActivityTeam.nummid==5 || ActivityTeam.nummid==4){
				imgCell.setSortAdapter(imgCell, ActivityTeam.numdef+2);
			}else if(ActivityTeam.nummid==2 || ActivityTeam.nummid==3){
				imgCell.setSortAdapter(imgCell, ActivityTeam.numdef+1);
			}
		}
		if(imgCell.mCellNumber==12){
			if(ActivityTeam.nummid==5){
				imgCell.setSortAdapter(imgCell, ActivityTeam.numdef+3);
			}else if(ActivityTeam.nummid==3){
				imgCell.setSortAdapter(imgCell, ActivityTeam.numdef+2);
			}
		}
		if(imgCell.mCellNumber==13){
			if(ActivityTeam.nummid==5){
				imgCell.setSortAdapter(imgCell, ActivityTeam.numdef+4);
			}else if(ActivityTeam.nummid==3 || ActivityTeam.nummid==4){
				imgCell.setSortAdapter(imgCell, ActivityTeam.numdef+3);
			}else if(ActivityTeam.nummid==2){
				imgCell.setSortAdapter(imgCell, ActivityTeam.numdef+2);
			}
		}
		if(imgCell.mCellNumber==14){
			if(ActivityTeam.nummid==5){
				imgCell.setSortAdapter(imgCell, ActivityTeam.numdef+5);
			}else if(ActivityTeam.nummid==4){
				imgCell.setSortAdapter(imgCell, ActivityTeam.numdef+4);
			}
		}
		// Forward indices always end at 10: numfor 3 fills cells 16, 17 and 18 with 8, 9 and 10;
		// numfor 2 fills cells 16 and 18 with 9 and 10; numfor 1 fills only cell 17 with 10.
		if(imgCell.mCellNumber==16){
			if(ActivityTeam.numfor==3){
				imgCell.setSortAdapter(imgCell, 8);
			}else if(ActivityTeam.numfor==2){
				imgCell.setSortAdapter(imgCell, 9);
			}
		}
		if(imgCell.mCellNumber==17){
			if(ActivityTeam.numfor==3){
				imgCell.setSortAdapter(imgCell, 9);
			}else if(ActivityTeam.numfor==1){
				imgCell.setSortAdapter(imgCell, 10);
			}
		}
		if(imgCell.mCellNumber==18 && (ActivityTeam.numfor==3 || ActivityTeam.numfor==2)){imgCell.setSortAdapter(imgCell, 10);}//3rd Fwd
		// Bench cells pass indices 0 to 3, the same values as the starters; the cell handed over
		// already carries its mCellNumber.
		if(imgCell.mCellNumber==20){imgCell.setSortAdapter(imgCell, 0);}//Bench Gk
		if(imgCell.mCellNumber==22){imgCell.setSortAdapter(imgCell, 1);}//Bench Def
		if(imgCell.mCellNumber==23){imgCell.setSortAdapter(imgCell, 2);}//Bench Mid
		if(imgCell.mCellNumber==24){imgCell.setSortAdapter(imgCell, 3);}//Bench Fwd

		if(imgCell.mEmpty){
			imgCell.setVisibility(View.GONE);
		}


		// mContext must implement both View.OnClickListener and View.OnLongClickListener, or these
		// casts throw ClassCastException.
		imgCell.setOnClickListener((View.OnClickListener) mContext);
		imgCell.setOnLongClickListener((View.OnLongClickListener) mContext);
		return imgCell;
	}

}
