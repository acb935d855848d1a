package com.melvaria.ffm2.adfree;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Collects the filled cells of the team grid so they can be confirmed in order.
 */
public class ImageCellOrganize
{
	static ArrayList<ImageCell> aic;
	static ArrayList<ImageCell> aicbench;
	
	/**
	 * The grid must already have at least 25 children laid out: getChildAt returns null for a
	 * missing child, and the mEmpty check would then fail.
	 */
	public void initiate() 
	{	
		//--------------------- Cell organization ------------------------//
		//------Put all ImageCells with player and their formsetid's--------//

		ActivityTeam.confirmbut.setVisibility(View.VISIBLE);
	    
	    //----------Make arraylist (of imagecells) out of GridView
	    aic = new ArrayList<ImageCell>();
	    aicbench = new ArrayList<ImageCell>();
	    // Children 0-19 are the pitch. Captain and vice captain are taken from whichever filled
	    // cell shows the badge. If several cells show it, the last one wins.
	    for(int i=0;i<20;i++)
	    {
		ImageCell ic = (ImageCell) ActivityTeam.gridView.getChildAt(i);
	    	if(!ic.mEmpty)
	    	{
	    		aic.add(ic);
				if(ic.captain.getVisibility() == View.VISIBLE)
				{
					ActivityTeam.captain = ic.formsetid;
				}
				if(ic.vicecaptain.getVisibility() == View.VISIBLE)
				{
					ActivityTeam.vicecaptain = ic.formsetid;
				}
	    	}
	    }
	    
	    //sort by player types
			//If you specify a comparator, it imposes the ordering that it specifies.
				
			Collections.sort(aic, new Comparator<ImageCell>() 
			{
			   @Override	
			    public int compare(ImageCell lhs, ImageCell rhs) {
			        // Sorts the pitch players by playertype so that positions are grouped
			        // together.
			        return lhs.playertype.compareTo(rhs.playertype);
			    }
			});

		// Children 20-24 are the bench, kept in grid order.
		for(int i=20;i<25;i++)
		{	
			ImageCell ic = (ImageCell) ActivityTeam.gridView.getChildAt(i);
			if(!ic.mEmpty)
	    		aicbench.add(ic);
		}
	}
	
	
}
