package com.melvaria.ffm2.adfree;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * The layout around the team grid that drags run in. While a drag lasts it hands the touch events
 * to the drag controller and shows the drag view above the grid. The grid's cells are the drop
 * targets.
 */
public class DragLayer extends FrameLayout implements DragController.DragListener {

	DragController mDragController;
	GridView mGridView;
	private Rect mRect = new Rect();

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController controller) {
		mDragController = controller;
	}

	public void setGridView(GridView gridView) {
		mGridView = gridView;
	}

	// There is no controller until the team has loaded.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragController != null && mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragController != null && mDragController.onTouchEvent(ev);
	}

	/**
	 * Shows the drag view over the cell it was made from.
	 */
	@Override
	public void onDragStart(View v, DragView dragView) {
		v.getDrawingRect(mRect);
		offsetDescendantRectToMyCoords(v, mRect);
		// Left and top gravity with margins places the view in this layer's coordinates, the same
		// space DragView.move writes to later.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = mRect.left;
		lp.topMargin = mRect.top;
		addView(dragView, lp);
	}

	/**
	 * The visible grid cell at (x, y) other than exclude, or null.
	 */
	@Override
	public DropTarget findDropTarget(int x, int y, View exclude) {
		// Only the grid's current children are tested. The first one whose rect holds the point
		// wins.
		for (int i = 0; i < mGridView.getChildCount(); i++) {
			View child = mGridView.getChildAt(i);
			if (child == exclude || child.getVisibility() != View.VISIBLE
					|| !(child instanceof DropTarget))
				continue;
			// Each cell's rect is converted to this layer's coordinates, the space (x, y) comes
			// in.
			child.getDrawingRect(mRect);
			offsetDescendantRectToMyCoords(child, mRect);
			if (mRect.contains(x, y))
				return (DropTarget) child;
		}
		return null;
	}

	/**
	 * Removes the drag view. After a drop the pitch is regrouped by formation.
	 */
	@Override
	public void onDragEnd(DragView dragView, boolean dropped) {
		removeView(dragView);
		if (dropped) {
			// The adapter is replaced only after initiate() has run and only on a drop. A cancel
			// leaves the grid as it was.
			new ImageCellOrganize().initiate();
			mGridView.setAdapter(new SortAdapter(getContext()));
		}
	}
}
