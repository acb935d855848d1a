package com.melvaria.ffm2.adfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs a drag: moves the drag view with the touch events the drag layer hands over, tells the
 * drop targets under the finger when it enters, moves over and leaves them, and drops on ACTION_UP.
 */
public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;

	/**
	 * The drop target's player, staged before onDrop overwrites it. The source cell takes it over
	 * in onDropCompleted, so the two cells swap players.
	 */
	static Drawable d;
	static CharSequence tv1, tv2;
	static String playercode, teamid, playertype, formsetid;
	static int mCellNumber;

	/**
	 * The view a drag runs in: it shows the drag view, finds the drop target under a point of its
	 * own and hears when the drag ends.
	 */
	interface DragListener {
		void onDragStart(View v, DragView dragView);

		/**
		 * Returns the drop target at (x, y), never exclude, or null.
		 */
		DropTarget findDropTarget(int x, int y, View exclude);

		void onDragEnd(DragView dragView, boolean dropped);
	}

	private Context mContext;
	private DragListener mListener;
	private boolean mDragging = false;
	private View mOriginator;
	private DragSource mDragSource;
	private Object mDragInfo;
	private DragView mDragView;
	private DropTarget mLastDropTarget;
	// where the finger holds the drag view: its centre
	private int mTouchOffsetX, mTouchOffsetY;

	public DragController(Context context) {
		mContext = context;
	}

	public void setDragListener(DragListener l) {
		mListener = l;
	}

	/**
	 * Starts dragging v. The drag view, a picture of v, is shown over it until the finger is lifted.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		mOriginator = v;
		mDragSource = source;
		mDragInfo = dragInfo;
		mLastDropTarget = null;

		// A view that is not laid out yet has a size of 0, which createBitmap rejects, so each
		// side is at least 1 pixel.
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The offsets are half the bitmap: an 80x60 cell gives (40, 30). The drag view is centred
		// on the finger wherever the cell was touched.
		mTouchOffsetX = b.getWidth() / 2;
		mTouchOffsetY = b.getHeight() / 2;
		mDragView = new DragView(mContext, b);
		mDragging = true;
		// mDragging is already true here, so the events that follow onDragStart reach dragTo.
		mListener.onDragStart(v, mDragView);
	}

	/**
	 * Once a drag has started the drag layer takes the gesture away from the grid.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true for every event of a drag takes the gesture from the grid, which then
		// gets ACTION_CANCEL.
		return onTouchEvent(ev);
	}

	/**
	 * Handles a touch event in drag layer coordinates. Returns false when no drag is running.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging)
			return false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			dragTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// dragTo runs first, so mLastDropTarget is the target under the lifting finger.
			dragTo(x, y);
			endDrag(drop(x, y));
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel drops nothing. The last target only gets its exit, to undo its enter.
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
						mDragView, mDragInfo);
			}
			// On cancel the source's onDropCompleted is never called.
			endDrag(false);
			break;
		}
		return true;
	}

	// Moves the drag view and tells the targets as the finger enters and leaves them.
	private void dragTo(int x, int y) {
		mDragView.move(x - mTouchOffsetX, y - mTouchOffsetY);

		DropTarget target = mListener.findDropTarget(x, y, mOriginator);
		// Enter and exit go out only when the target changes. onDragOver goes out on every event,
		// after any enter.
		if (target != mLastDropTarget) {
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
						mDragView, mDragInfo);
			}
			if (target != null) {
				target.onDragEnter(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
						mDragView, mDragInfo);
			}
			mLastDropTarget = target;
		}
		if (target != null) {
			target.onDragOver(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView,
					mDragInfo);
		}
	}

	// Drops on the target under the finger if it accepts; returns whether it did.
	private boolean drop(int x, int y) {
		DropTarget target = mLastDropTarget;
		boolean accepted = false;
		if (target != null) {
			// clears the target's highlight
			target.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView,
					mDragInfo);
			if (target.acceptDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView,
					mDragInfo)) {
				// An accepting target must be an ImageCell, or this cast throws.
				ImageCell cell = (ImageCell) target;
				// The target's values are copied before onDrop, which overwrites the cell.
				d = cell.iv.getDrawable();
				tv1 = cell.textView1.getText();
				tv2 = cell.textView2.getText();
				playercode = cell.playercode;
				teamid = cell.teamid;
				playertype = cell.playertype;
				formsetid = cell.formsetid;
				mCellNumber = cell.mCellNumber;

				target.onDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView,
						mDragInfo);
				accepted = true;
			}
		}
		// This is called even when nothing accepted the drop, with accepted false and possibly a
		// null target.
		mDragSource.onDropCompleted((View) target, accepted);
		return accepted;
	}

	private void endDrag(boolean dropped) {
		// Every field is cleared before onDragEnd, so a drag that the listener starts is not wiped
		// out afterwards.
		mDragging = false;
		DragView dragView = mDragView;
		mDragView = null;
		mLastDropTarget = null;
		mOriginator = null;
		mDragSource = null;
		mDragInfo = null;
		mListener.onDragEnd(dragView, dropped);
	}
}
