/*
 * Draws one player slot (photo, two text lines and captain, vice-captain and injury badges) that
 * acts as both drag source and drop target. While a drag runs, onDragEnter colours this cell green
 * and acceptDrop decides, both from ActivityTeam.sourcepos, this cell's number and the shared
 * counts numdef, nummid and numfor. onDrop copies the dragged cell's player into this cell, and
 * onDropCompleted refills the starting cell from static fields in DragController. When the two
 * players' types differ, both callbacks move those counts. The three set...Adapter methods fill a
 * given cell from tables in ActivityTeam, ImageCellOrganize or ActivityViewPts.
 */
package com.melvaria.ffm2.adfree;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageCell extends LinearLayout implements DragSource, DropTarget {

	/**
	 * playertype and popup start as "", so the equals calls in the drop callbacks work before any
	 * filler runs. An empty type matches none of "2", "3" or "4" and moves no counter. playercode
	 * starts null, which the injury loops test for.
	 */
	public String playercode,playertype = "",popup = "";
	String teamid,formsetid;
	
	ImageView iv,captain,vicecaptain,injured;
	TextView textView1,textView2;
	
	public GridView mGrid;

	/**
	 * Stays true until a filler or a drop sets it false. Empty cells ignore clicks, and most
	 * acceptDrop branches refuse them.
	 */
	public boolean mEmpty = true;
	/**
	 * No method in this class assigns it, so it keeps -1 until set from outside. With -1, every
	 * range test fails and onDropCompleted blanks the image.
	 */
	public int mCellNumber = -1;
	
	/**
	 * Does not inflate R.layout.cell, so iv, the text views and the badges stay null for a cell
	 * built this way.
	 */
	public ImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageCell(Context context) {
		// Child lookups must come after inflate, because the views only exist inside this layout
		// once R.layout.cell has been added to it.
		super(context);
		LayoutInflater myInflater;
		myInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myInflater.inflate(R.layout.cell, this);
		iv = (ImageView) findViewById(R.id.imageView1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		captain = (ImageView) findViewById(R.id.imageView2);
		vicecaptain = (ImageView) findViewById(R.id.imageView3);
		injured = (ImageView) findViewById(R.id.imageView4);
		}

	@Override
	public void setDragController(DragController dragger) {
	}

	/**
	 * Runs through the DragSource interface. target is unused and only success matters. The player
	 * data comes from DragController's static fields, not from the target view. Badges and popup
	 * are not touched.
	 */
	@Override
	public void onDropCompleted(View target, boolean success) {
		if (success == true) {
			mEmpty = false;

			// Cells with a negative number get no player data, only a cleared image.
			if (mCellNumber >= 0) {
				iv.setImageDrawable(DragController.d);
				textView1.setText(DragController.tv1);
				textView2.setText(DragController.tv2);
				playercode = DragController.playercode;
				teamid = DragController.teamid;
				
				// Adjusts the counters in the opposite direction to onDrop, for this cell's
				// previous type. playertype is replaced only afterwards, below. Note that
				// this branch tests sourcepos > 21, while onDrop tests > 19.
				if (ActivityTeam.sourcepos < 20
						&& playertype.equals(DragController.playertype) != true) {
					if (playertype.equals("2")) {
						ActivityTeam.numdef--;
					} else if (playertype.equals("3")) {
						ActivityTeam.nummid--;
					} else if (playertype.equals("4")) {
						ActivityTeam.numfor--;
					}
				} else if (ActivityTeam.sourcepos > 21
						&& DragController.mCellNumber < 20
						&& playertype.equals(DragController.playertype) != true) {
					if (playertype.equals("2")) {
						ActivityTeam.numdef++;
					} else if (playertype.equals("3")) {
						ActivityTeam.nummid++;
					} else if (playertype.equals("4")) {
						ActivityTeam.numfor++;
					}
				}
				playertype = DragController.playertype;
				formsetid = DragController.formsetid;
			} else {
				 iv.setImageResource(0);
			}
		}
	}

	/**
	 * source is cast to ImageCell, so a drag from any other view type throws ClassCastException.
	 * Only image, text, code, team, type and formsetid are copied. Badges and popup stay as they
	 * were on this cell.
	 */
	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

		// Set before the drawable check, so a source without an image still marks this cell as
		// filled.
		mEmpty = false;

		ImageCell sourceView = (ImageCell) source;
			Drawable d = sourceView.iv.getDrawable();
			CharSequence tv1 = sourceView.textView1.getText();
			CharSequence tv2 = sourceView.textView2.getText();
			// A source with no drawable leaves this cell's player and type unchanged.
			if (d != null) {
				iv.setImageDrawable(d);
				textView1.setText(tv1);
				textView2.setText(tv2);
				playercode = sourceView.playercode;
				teamid = sourceView.teamid;
				
				// If types differ, the counter for the type this cell held before the copy is
				// moved. It goes up when the source is on the pitch (below 20) and down when the
				// source is 20 or more and this cell is on the pitch. playertype must still hold
				// the old value here, so its assignment has to stay after this block.
				if (ActivityTeam.sourcepos < 20
						&& playertype.equals(sourceView.playertype) != true) {
					if (playertype.equals("2")) {
						ActivityTeam.numdef++;
					} else if (playertype.equals("3")) {
						ActivityTeam.nummid++;
					} else if (playertype.equals("4")) {
						ActivityTeam.numfor++;
					}
				} else if (ActivityTeam.sourcepos > 19
						&& mCellNumber < 20
						&& playertype.equals(sourceView.playertype) != true) {
					if (playertype.equals("2")) {
						ActivityTeam.numdef--;
					} else if (playertype.equals("3")) {
						ActivityTeam.nummid--;
					} else if (playertype.equals("4")) {
						ActivityTeam.numfor--;
					}
				}
				playertype = sourceView.playertype;
				formsetid = sourceView.formsetid;
			}
	}

	/**
	 * Runs when a drag enters this cell. Only ever sets green and never clears it (onDragExit does
	 * that). The checks are separate ifs, so more than one can fire, but each gives the same
	 * colour. The rules mostly match acceptDrop, so a change to one usually needs the same change
	 * in the other.
	 */
	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		ImageCell sourceView = (ImageCell) source;
		// Cell 20 accepts only a player dragged from position 2. The last check gives the reverse
		// case: cell 2 accepts only a player from position 20.
		if (ActivityTeam.sourcepos == 2 && mEmpty != true && mCellNumber == 20) {
			setBackgroundResource(R.color.green);
		}
		// Dragging from the pitch (1 to 19) onto a bench cell (22 to 24). numdef, nummid and numfor
		// count the players of types "2", "3" and "4". At the lowest allowed count, for example numdef == 3, the
		// bench player must be the same type. At higher counts any bench player may come on.
		if (ActivityTeam.sourcepos > 0 && ActivityTeam.sourcepos < 20
				&& mEmpty != true) {
			if (sourceView.playertype.equals("2")) {
				if (ActivityTeam.numdef == 3 && mCellNumber > 21
						&& mCellNumber < 25 && playertype.equals("2")) {
					setBackgroundResource(R.color.green);
				} else if ((ActivityTeam.numdef == 4 || ActivityTeam.numdef == 5)
						&& mCellNumber > 21 && mCellNumber < 25) {
					setBackgroundResource(R.color.green);
				}
			}
			if (sourceView.playertype.equals("3")) {
				if (ActivityTeam.nummid == 2 && mCellNumber > 21
						&& mCellNumber < 25 && playertype.equals("3")) {
					setBackgroundResource(R.color.green);
				} else if ((ActivityTeam.nummid == 3
						|| ActivityTeam.nummid == 4 || ActivityTeam.nummid == 5)
						&& mCellNumber > 21 && mCellNumber < 25) {
					setBackgroundResource(R.color.green);
				}
			}
			if (sourceView.playertype.equals("4")) {
				if (ActivityTeam.numfor == 1 && mCellNumber > 21
						&& mCellNumber < 25 && playertype.equals("4")) {
					setBackgroundResource(R.color.green);
				} else if ((ActivityTeam.numfor == 2 || ActivityTeam.numfor == 3)
						&& mCellNumber > 21 && mCellNumber < 25) {
					setBackgroundResource(R.color.green);
				}
			}
		}
		// Dragging from the bench (22 to 24) onto the pitch. A type can replace players of another
		// type only while that other type is above its minimum. Example: nummid > 2 lets a type "2"
		// player take a cell in 10 to 14. Otherwise the player stays within its own type's rows.
		if (ActivityTeam.sourcepos > 21 && ActivityTeam.sourcepos < 25
				&& mEmpty != true) {
			if (sourceView.playertype.equals("2")) {
				if (ActivityTeam.nummid > 2 && mCellNumber > 9
						&& mCellNumber < 15) {
					setBackgroundResource(R.color.green);
				} else if (ActivityTeam.numfor > 1 && mCellNumber > 14
						&& mCellNumber < 20) {
					setBackgroundResource(R.color.green);
				} else if (mCellNumber > 4 && mCellNumber < 10) {
					setBackgroundResource(R.color.green);
				}
			}
			if (sourceView.playertype.equals("3")) {
				if (ActivityTeam.numdef > 3 && mCellNumber > 4
						&& mCellNumber < 10) {
					setBackgroundResource(R.color.green);
				} else if (ActivityTeam.numfor > 1 && mCellNumber > 14
						&& mCellNumber < 20) {
					setBackgroundResource(R.color.green);
				} else if (mCellNumber > 9 && mCellNumber < 15) {
					setBackgroundResource(R.color.green);
				}
			}
			if (sourceView.playertype.equals("4")) {
				if (ActivityTeam.nummid > 2 && mCellNumber > 9
						&& mCellNumber < 15) {
					setBackgroundResource(R.color.green);
				} else if (ActivityTeam.numdef > 3 && mCellNumber > 4
						&& mCellNumber < 10) {
					setBackgroundResource(R.color.green);
				} else if (mCellNumber > 14 && mCellNumber < 20) {
					setBackgroundResource(R.color.green);
				}
			}
			// For a bench source, any filled bench cell lights up whatever the types are.
			if (mCellNumber > 21 && mCellNumber < 25) {
				setBackgroundResource(R.color.green);
			}
		}
		if (ActivityTeam.sourcepos == 20 && mCellNumber == 2) {
			setBackgroundResource(R.color.green);
		}
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
	}

	/**
	 * Resets the background to none, which removes any green set by onDragEnter.
	 */
	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		setBackgroundResource(0);
	}

	/**
	 * Asks whether this cell takes the drop. The else-if order matters: each sourcepos case is
	 * decided by the first branch that matches. Sources 0, 20 (except onto cell 2), 21 and 25 or
	 * more are always refused. Besides answering, it sets ActivityTeam.benchsub for bench-to-bench
	 * drops. This class never clears that flag.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		ImageCell sourceView = (ImageCell) source;
		boolean accept = false;
		// Checked before the pitch branch. Without this order, a drag from position 2 onto cell 20
		// would fall into the pitch rules and be refused.
		if (ActivityTeam.sourcepos == 2 && mEmpty != true && mCellNumber == 20) {
			accept = true;
		} else if (ActivityTeam.sourcepos > 0 && ActivityTeam.sourcepos < 20
				&& mEmpty != true) {
			// A type "1" player (cells 1 to 4) matches none of these three tests. So from the
			// pitch a keeper is only accepted by the cell 20 case above.
			if (sourceView.playertype.equals("2")) {
				// Example: numdef is 3 and a type "2" player is dragged onto bench cell 23. The
				// drop is accepted only if cell 23 also holds type "2". With numdef at 4, any
				// filled bench cell 22 to 24 accepts.
				if (ActivityTeam.numdef == 3 && mCellNumber > 21
						&& mCellNumber < 25 && playertype.equals("2")) {
					accept = true;
				} else if ((ActivityTeam.numdef == 4 || ActivityTeam.numdef == 5)
						&& mCellNumber > 21 && mCellNumber < 25) {
					accept = true;
				}
			}
			if (sourceView.playertype.equals("3")) {
				if (ActivityTeam.nummid == 2 && mCellNumber > 21
						&& mCellNumber < 25 && playertype.equals("3")) {
					accept = true;
				} else if ((ActivityTeam.nummid == 3
						|| ActivityTeam.nummid == 4 || ActivityTeam.nummid == 5)
						&& mCellNumber > 21 && mCellNumber < 25) {
					accept = true;
				}
			}
			if (sourceView.playertype.equals("4")) {
				if (ActivityTeam.numfor == 1 && mCellNumber > 21
						&& mCellNumber < 25 && playertype.equals("4")) {
					accept = true;
				} else if ((ActivityTeam.numfor == 2 || ActivityTeam.numfor == 3)
						&& mCellNumber > 21 && mCellNumber < 25) {
					accept = true;
				}
			}
		} else if (ActivityTeam.sourcepos > 21 && ActivityTeam.sourcepos < 25
				&& mEmpty != true) {
			// Example: a type "2" bench player over cell 12 is accepted only while nummid is above
			// 2. Over cell 7 it is always accepted.
			if (sourceView.playertype.equals("2")) {
				if (ActivityTeam.nummid > 2 && mCellNumber > 9
						&& mCellNumber < 15) {
					accept = true;
				} else if (ActivityTeam.numfor > 1 && mCellNumber > 14
						&& mCellNumber < 20) {
					accept = true;
				} else if (mCellNumber > 4 && mCellNumber < 10) {
					accept = true;
				}
			}
			if (sourceView.playertype.equals("3")) {
				// Example: a type "3" bench player with numdef 4 is accepted on cell 7. With
				// numdef 3, cell 7 fails all three tests.
				if (ActivityTeam.numdef > 3 && mCellNumber > 4
						&& mCellNumber < 10) {
					accept = true;
				} else if (ActivityTeam.numfor > 1 && mCellNumber > 14
						&& mCellNumber < 20) {
					accept = true;
				} else if (mCellNumber > 9 && mCellNumber < 15) {
					accept = true;
				}
			}
			if (sourceView.playertype.equals("4")) {
				if (ActivityTeam.nummid > 2 && mCellNumber > 9
						&& mCellNumber < 15) {
					accept = true;
				} else if (ActivityTeam.numdef > 3 && mCellNumber > 4
						&& mCellNumber < 10) {
					accept = true;
				} else if (mCellNumber > 14 && mCellNumber < 20) {
					accept = true;
				}
			}
			// a swap between two bench cells is a bench substitution
			if (mCellNumber > 21 && mCellNumber < 25) {
				ActivityTeam.benchsub = true;
				accept = true;
			}
		} else if (ActivityTeam.sourcepos < 25 && ActivityTeam.sourcepos > 21
				&& mCellNumber > 21 && mCellNumber < 25) {
			ActivityTeam.benchsub = true;
			accept = true;
		} else if (ActivityTeam.sourcepos == 20 && mCellNumber == 2) {
			accept = true;
		}

		return accept;
	}

	/**
	 * Returns no estimated location, and no Rect is filled or returned.
	 */
	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

	public boolean isEmpty() {
		return mEmpty;
	}
 
	/**
	 * An empty cell returns false without calling the base class, so click listeners never run for
	 * it.
	 */
	@Override
	public boolean performClick() {
		if (!mEmpty)
			return super.performClick();
		else
			return false;
	}
 
	/**
	 * Same rule as performClick: long clicks, and whatever the listener starts, only happen on
	 * filled cells.
	 */
	@Override
	public boolean performLongClick() {
		if (!mEmpty)
			return super.performLongClick();
		else
			return false;
	}
	
	/**
	 * Fills a cell from ActivityTeam's per-row tables. position indexes the table for the cell's
	 * row: 1 to 4 type "1", 5 to 9 "2", 10 to 14 "3", 15 to 19 "4", 22 to 24 bench. For any other
	 * cell number, cap and vicecap stay null, and unboxing them below throws.
	 */
	public void setImageCellAdapter(ImageCell imgCell,int position){
		
		// Every value the cell shows is gathered in these locals and written once below. imgid
		// stays 0 when no range matches.
		int imgid = 0;
		String playername = null;
		String playeropp = null;
		String playercode = null;
		Boolean cap = null;
		Boolean vicecap = null;
		// Marks the target filled before the range checks, even when the cell number matches no
		// range.
		imgCell.mEmpty = false;
		// Works on imgCell rather than this, so one cell can fill another. The row ranges do not
		// overlap, so at most one block runs.
		if(imgCell.mCellNumber > 0 && imgCell.mCellNumber < 5){
			imgid = ActivityTeam.keepid[position];
			playername = ActivityTeam.namekeep.get(position).text();
			playeropp = ActivityTeam.opponentkeep.get(position).text();
			playercode = ActivityTeam.keepcode[position];
			cap = ActivityTeam.keepcap.get(position).equals("true");
			vicecap = ActivityTeam.keepvicecap.get(position).equals("true");
			imgCell.playertype = "1";
			imgCell.teamid = ActivityTeam.keepteamid[position];
		}
		if(imgCell.mCellNumber > 4 && imgCell.mCellNumber < 10){
			imgid = ActivityTeam.defid[position];
			playername = ActivityTeam.namedef.get(position).text();
			playeropp = ActivityTeam.opponentdef.get(position).text();
			playercode = ActivityTeam.defcode[position];
			cap = ActivityTeam.defcap.get(position).equals("true");
			vicecap = ActivityTeam.defvicecap.get(position).equals("true");
			imgCell.playertype = "2";
			imgCell.teamid = ActivityTeam.defteamid[position];
		}
		if(imgCell.mCellNumber > 9 && imgCell.mCellNumber < 15){
			imgid = ActivityTeam.midid[position];
			playername = ActivityTeam.namemid.get(position).text();
			playeropp = ActivityTeam.opponentmid.get(position).text();
			playercode = ActivityTeam.midcode[position];
			cap = ActivityTeam.midcap.get(position).equals("true");
			vicecap = ActivityTeam.midvicecap.get(position).equals("true");
			imgCell.playertype = "3";
			imgCell.teamid = ActivityTeam.midteamid[position];
		}
		if(imgCell.mCellNumber > 14 && imgCell.mCellNumber < 20){
			imgid = ActivityTeam.forid[position];
			playername = ActivityTeam.namefor.get(position).text();
			playeropp = ActivityTeam.opponentfor.get(position).text();
			playercode = ActivityTeam.forcode[position];
			cap = ActivityTeam.forcap.get(position).equals("true");
			vicecap = ActivityTeam.forvicecap.get(position).equals("true");
			imgCell.playertype = "4";
			imgCell.teamid = ActivityTeam.forteamid[position];
		}
		if(imgCell.mCellNumber > 21 && imgCell.mCellNumber < 25){
			imgid = ActivityTeam.benchid[position];
			playername = ActivityTeam.namebench.get(position).text();
			playeropp = ActivityTeam.opponentbench.get(position).text();
			playercode = ActivityTeam.benchcode[position];
			cap = false;
			vicecap = false;
			// Only the bench blocks colour the text backgrounds. A cell that later holds a pitch
			// player keeps this colour unless something else resets it.
			imgCell.textView1.setBackgroundColor(0xFFBD964F);
			imgCell.textView2.setBackgroundColor(0xFFBD964F);
			// Bench cells take their type from a table, while the pitch rows hard-code theirs, so
			// any type can sit in any bench slot.
			imgCell.playertype = ActivityTeam.benchtype[position];
			imgCell.teamid = ActivityTeam.benchteamid[position];
		}
		
		imgCell.iv.setImageResource(imgid);
		imgCell.textView1.setText(playername);
		imgCell.textView2.setText(playeropp);
		imgCell.playercode = playercode;

		// The badges are only ever made visible here, never hidden; ImageCellAdapter clears a
		// reused cell's badges first.
		if (cap == true)
			imgCell.captain.setVisibility(View.VISIBLE);
		if (vicecap == true)
			imgCell.vicecaptain.setVisibility(View.VISIBLE);
		// Each injcode entry is used as a regular expression that must match the whole player
		// code. An entry with pattern characters can therefore match more than one code. The null
		// test skips cells with no code.
		for (int k = 0; k < ActivityTeam.injcode.length; k++) {
			if (imgCell.playercode != null
					&& imgCell.playercode.matches(ActivityTeam.injcode[k]) == true) {
				imgCell.injured.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Copies another cell's current content instead of reading tables. position indexes
	 * ImageCellOrganize.aic for cells 0 to 19 and aicbench for cells 20 to 24. The caller must
	 * pass an index that is valid in the list chosen by the target's number. Cells 0, 20 and 21
	 * are covered here, unlike the other two fillers.
	 */
	public void setSortAdapter(ImageCell imgCell,int position){
		imgCell.mEmpty = false;
		if (imgCell.mCellNumber >= 0 && imgCell.mCellNumber < 20) {
			// The drawable object is taken from the source view and passed to setImageDrawable
			// here as it is, not a new image loaded from a resource.
			imgCell.iv
					.setImageDrawable(ImageCellOrganize.aic.get(position).iv.getDrawable());
			imgCell.textView1
					.setText(ImageCellOrganize.aic.get(position).textView1.getText()
							.toString());
			imgCell.textView2
					.setText(ImageCellOrganize.aic.get(position).textView2.getText()
							.toString());
			imgCell.playercode = ImageCellOrganize.aic.get(position).playercode;
			// Badges are only switched on, never off, so a reused cell needs them cleared
			// beforehand.
			if (ImageCellOrganize.aic.get(position).captain.getVisibility() == View.VISIBLE)
				imgCell.captain.setVisibility(View.VISIBLE);
			if (ImageCellOrganize.aic.get(position).vicecaptain.getVisibility() == View.VISIBLE)
				imgCell.vicecaptain.setVisibility(View.VISIBLE);
			
			for (int k = 0; k < ActivityTeam.injcode.length; k++) {
				if (imgCell.playercode != null
						&& imgCell.playercode
								.matches(ActivityTeam.injcode[k]) == true) {
					imgCell.injured.setVisibility(View.VISIBLE);
				}
			}
			imgCell.teamid = ImageCellOrganize.aic.get(position).teamid;
			imgCell.formsetid = ImageCellOrganize.aic.get(position).formsetid;
			imgCell.playertype = ImageCellOrganize.aic.get(position).playertype;
		}
		// Bench cells get no captain or vice-captain badge here, even when the source cell showed
		// one.
		if (imgCell.mCellNumber > 19 && imgCell.mCellNumber < 25) {
			imgCell.iv.setImageDrawable(ImageCellOrganize.aicbench.get(position).iv
					.getDrawable());
			imgCell.textView1.setText(ImageCellOrganize.aicbench.get(position).textView1.getText()
					.toString());
			imgCell.textView2.setText(ImageCellOrganize.aicbench.get(position).textView2.getText()
					.toString());
			// Bench cells get the same text background here as in setImageCellAdapter and
			// setViewPtsAdapter.
			imgCell.textView1.setBackgroundColor(0xFFBD964F);
			imgCell.textView2.setBackgroundColor(0xFFBD964F);
			imgCell.playercode = ImageCellOrganize.aicbench.get(position).playercode;
			
			for (int k = 0; k < ActivityTeam.injcode.length; k++) {
				if (imgCell.playercode != null
						&& imgCell.playercode
								.matches(ActivityTeam.injcode[k]) == true) {
					imgCell.injured.setVisibility(View.VISIBLE);
				}
			}
			imgCell.teamid = ImageCellOrganize.aicbench.get(position).teamid;
			imgCell.formsetid = ImageCellOrganize.aicbench.get(position).formsetid;
			imgCell.playertype = ImageCellOrganize.aicbench.get(position).playertype;
		}
	}
	
	/**
	 * Like setImageCellAdapter, but reads ActivityViewPts and also sets popup. It leaves
	 * playertype and teamid unchanged. The same null-unboxing rule applies for cell numbers
	 * outside the listed ranges.
	 */
	public void setViewPtsAdapter(ImageCell imgCell,int position){
	
		int imgid = 0;
		String playername = null;
		String playeropp = null;
		String playercode = null;
		Boolean cap = null;
		Boolean vicecap = null;
		// This local hides the popup field. The value reaches the cell only through the assignment
		// to imgCell.popup below.
		String popup = null;
		imgCell.mEmpty = false;
		if(imgCell.mCellNumber > 0 && imgCell.mCellNumber < 5){
			imgid = ActivityViewPts.keepid[position];
			playername = ActivityViewPts.namekeep.get(position).text();
			playeropp = ActivityViewPts.opponentkeep.get(position).text();
			playercode = ActivityViewPts.keepcode[position];
			cap = ActivityViewPts.keepcap.get(position).equals("true");
			vicecap = ActivityViewPts.keepvicecap.get(position).equals("true");
			popup = ActivityViewPts.popupkeep[position];
		}
		if(imgCell.mCellNumber > 4 && imgCell.mCellNumber < 10){
			imgid = ActivityViewPts.defid[position];
			playername = ActivityViewPts.namedef.get(position).text();
			playeropp = ActivityViewPts.opponentdef.get(position).text();
			playercode = ActivityViewPts.defcode[position];
			cap = ActivityViewPts.defcap.get(position).equals("true");
			vicecap = ActivityViewPts.defvicecap.get(position).equals("true");
			popup = ActivityViewPts.popupdef[position];
		}
		if(imgCell.mCellNumber > 9 && imgCell.mCellNumber < 15){
			imgid = ActivityViewPts.midid[position];
			playername = ActivityViewPts.namemid.get(position).text();
			playeropp = ActivityViewPts.opponentmid.get(position).text();
			playercode = ActivityViewPts.midcode[position];
			cap = ActivityViewPts.midcap.get(position).equals("true");
			vicecap = ActivityViewPts.midvicecap.get(position).equals("true");
			popup = ActivityViewPts.popupmid[position];
		}
		if(imgCell.mCellNumber > 14 && imgCell.mCellNumber < 20){
			imgid = ActivityViewPts.forid[position];
			playername = ActivityViewPts.namefor.get(position).text();
			playeropp = ActivityViewPts.opponentfor.get(position).text();
			playercode = ActivityViewPts.forcode[position];
			cap = ActivityViewPts.forcap.get(position).equals("true");
			vicecap = ActivityViewPts.forvicecap.get(position).equals("true");
			popup = ActivityViewPts.popupfor[position];
		}
		if(imgCell.mCellNumber > 21 && imgCell.mCellNumber < 25){
			imgid = ActivityViewPts.benchid[position];
			playername = ActivityViewPts.namebench.get(position).text();
			playeropp = ActivityViewPts.opponentbench.get(position).text();
			playercode = ActivityViewPts.benchcode[position];
			cap = false;
			vicecap = false;
			imgCell.textView1.setBackgroundColor(0xFFBD964F);
			imgCell.textView2.setBackgroundColor(0xFFBD964F);
			popup = ActivityViewPts.popupbench[position];
		}
		
		// No range matched leaves imgid at 0 and playername, playeropp and playercode null, and
		// all of them are still written to the cell.
		imgCell.iv.setImageResource(imgid);
		imgCell.textView1.setText(playername);
		imgCell.textView2.setText(playeropp);
		imgCell.playercode = playercode;
		imgCell.popup = popup;
		// Unlike the other two fillers, this method never sets the injury badge. Only captain and
		// vice-captain can be turned on.
		if(cap == true)
			imgCell.captain.setVisibility(View.VISIBLE);
		if(vicecap == true)
				imgCell.vicecaptain.setVisibility(View.VISIBLE);
		
	}
}
