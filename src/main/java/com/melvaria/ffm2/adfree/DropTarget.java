package com.melvaria.ffm2.adfree;

import android.graphics.Rect;

/**
 * Implemented by views that a dragged view can be dropped on. x and y are the finger position in
 * the drag layer, xOffset and yOffset the finger's offset inside the drag view.
 */
public interface DropTarget {

	/**
	 * Takes the dragged item. Only called after acceptDrop has returned true.
	 */
	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * Enter comes once on arrival and over on every move. Exit comes on leaving, on cancel and
	 * just before acceptDrop.
	 */
	void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * Tells whether the dragged item may be dropped here.
	 */
	boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * Returns the rectangle where the item would land, or null when there is none.
	 */
	Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo, Rect recycle);
}
