/*
 * Builds a points grid: getView creates or recycles an ImageCell per position and, for chosen
 * positions, calls setViewPtsAdapter with an index counted from zero within each line. The layout
 * is derived from the lengths of ActivityViewPts.defid, midid and forid. The first bench slot is
 * filled inline from the ActivityViewPts bench arrays. All of these static arrays must be set
 * before the grid requests views.
 */
package com.melvaria.ffm2.adfree;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class ViewPtsAdapter extends BaseAdapter{
	
	public final static int DEFAULT_NUM_IMAGES = 8;

	public ViewGroup mParentView = null;
	private Context mContext;

	// Constructor
	public ViewPtsAdapter(Context c){
		mContext = c;
	}

	@Override
	public int getCount(){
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

		mParentView = parent;

		ImageCell imgCell;

		if (convertView == null){  // not recycled, create a new cell
			imgCell = new ImageCell(mContext);
		}else {
			imgCell = (ImageCell) convertView;
		}

		imgCell.mCellNumber = position;
		// The parent must be a GridView, or this cast throws ClassCastException.
		imgCell.mGrid = (GridView) mParentView;

		if(imgCell.mCellNumber==2){imgCell.setViewPtsAdapter(imgCell, 0);}//Gk
		// Each line restarts at index 0, so the same index is passed for different players; the
		// cell handed over already carries mCellNumber. Five defenders use cells 5 to 9 with
		// indices 0 to 4, four use cells 5, 6, 8 and 9, and three use cells 6, 7 and 8.
		if(imgCell.mCellNumber==5 && (ActivityViewPts.defid.length==5 || ActivityViewPts.defid.length==4)){imgCell.setViewPtsAdapter(imgCell, 0);}
		if(imgCell.mCellNumber==6){
			if(ActivityViewPts.defid.length==5 || ActivityViewPts.defid.length==4){
				imgCell.setViewPtsAdapter(imgCell, 1);
			}else if(ActivityViewPts.defid.length==3){
				imgCell.setViewPtsAdapter(imgCell, 0);
			}
		}
		if(imgCell.mCellNumber==7){
			if(ActivityViewPts.defid.length==5){
				imgCell.setViewPtsAdapter(imgCell, 2);
			}else if(ActivityViewPts.defid.length==3){
				imgCell.setViewPtsAdapter(imgCell, 1);
			}
		}
		if(imgCell.mCellNumber==8){
			if(ActivityViewPts.defid.length==5){
				imgCell.setViewPtsAdapter(imgCell, 3);
			}else if(ActivityViewPts.defid.length==4 || ActivityViewPts.defid.length==3){
				imgCell.setViewPtsAdapter(imgCell, 2);
			}
		}
		if(imgCell.mCellNumber==9){
			if(ActivityViewPts.defid.length==5){
				imgCell.setViewPtsAdapter(imgCell, 4);
			}else if(ActivityViewPts.defid.length==4){
				imgCell.setViewPtsAdapter(imgCell, 3);
			}
		}
		// Five midfielders use cells 10 to 14, four skip cell 12, three use cells 11, 12 and 13,
		// and two use cells 11 and 13; with a midid length of 2, cell 11 gets index 0 and cell 13
		// gets index 1.
		if(imgCell.mCellNumber==10 && (ActivityViewPts.midid.length==5 || ActivityViewPts.midid.length==4)){imgCell.setViewPtsAdapter(imgCell, 0);}
		if(imgCell.mCellNumber==11){
			if(ActivityViewPts.midid.length==5 || ActivityViewPts.midid.length==4){
				imgCell.setViewPtsAdapter(imgCell, 1);
			}else if(ActivityViewPts.midid.length==3 || ActivityViewPts.midid.length==2){
				imgCell.setViewPtsAdapter(imgCell, 0);
			}
		}
		if(imgCell.mCellNumber==12){
			if(ActivityViewPts.midid.length==5){
				imgCell.setViewPtsAdapter(imgCell, 2);
			}else if(ActivityViewPts.midid.length==3){
				imgCell.setViewPtsAdapter(imgCell, 1);
			}
		}
		if(imgCell.mCellNumber==13){
			if(ActivityViewPts.midid.length==5){
				imgCell.setViewPtsAdapter(imgCell, 3);
			}else if(ActivityViewPts.midid.length==3 || ActivityViewPts.midid.length==4){
				imgCell.setViewPtsAdapter(imgCell, 2);
			}else if(ActivityViewPts.midid.length==2){
				imgCell.setViewPtsAdapter(imgCell, 1);
			}
		}
		if(imgCell.mCellNumber==14){
			if(ActivityViewPts.midid.length==5){
				imgCell.setViewPtsAdapter(imgCell, 4);
			}else if(ActivityViewPts.midid.length==4){
				imgCell.setViewPtsAdapter(imgCell, 3);
			}
		}
		// One forward uses cell 17 alone, two use cells 16 and 18, and three use cells 16, 17 and
		// 18. Any length not listed in these checks leaves that line's cells untouched.
		if(imgCell.mCellNumber==16 && (ActivityViewPts.forid.length==3 || ActivityViewPts.forid.length==2)){imgCell.setViewPtsAdapter(imgCell, 0);}
		if(imgCell.mCellNumber==17){
			if(ActivityViewPts.forid.length==3){
				imgCell.setViewPtsAdapter(imgCell, 1);
			}else if(ActivityViewPts.forid.length==1){
				imgCell.setViewPtsAdapter(imgCell, 0);
			}
		}
		if(imgCell.mCellNumber==18){
			if(ActivityViewPts.forid.length==3){
				imgCell.setViewPtsAdapter(imgCell, 2);
			}else if(ActivityViewPts.forid.length==2){
				imgCell.setViewPtsAdapter(imgCell, 1);
			}
		}
		
		//Bench players
		if(imgCell.mCellNumber==20){
			// Cell 20 is filled directly rather than through setViewPtsAdapter: it shows keepid[1]
			// with the first bench name and opponent on a fixed background colour, and takes
			// benchcode[0] and popupbench[0].
			imgCell.mEmpty = false;
			imgCell.iv.setImageResource(ActivityViewPts.keepid[1]);
			imgCell.textView1.setText(ActivityViewPts.namebench.get(0).text());
			imgCell.textView2.setText(ActivityViewPts.opponentbench.get(0).text());
			imgCell.textView1.setBackgroundColor(Color.parseColor("#bd964f"));
			imgCell.textView2.setBackgroundColor(Color.parseColor("#bd964f"));
			imgCell.playercode = ActivityViewPts.benchcode[0];
			imgCell.popup = ActivityViewPts.popupbench[0];
		}

		// Cells 22 to 24 pass indices 1 to 3, while cell 20 above reads element 0 of the bench
		// arrays itself.
		if(imgCell.mCellNumber==22){imgCell.setViewPtsAdapter(imgCell, 1);}
		if(imgCell.mCellNumber==23){imgCell.setViewPtsAdapter(imgCell, 2);}
		if(imgCell.mCellNumber==24){imgCell.setViewPtsAdapter(imgCell, 3);}

		if(imgCell.mEmpty){
			imgCell.setVisibility(View.GONE);
		}


		// mContext must implement both click listener interfaces, or these casts throw
		// ClassCastException.
		imgCell.setOnClickListener((View.OnClickListener) mContext);
		imgCell.setOnLongClickListener((View.OnLongClickListener) mContext);
		return imgCell;
	}

}
