package com.melvaria.ffm2.adfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The picture of the dragged cell that follows the finger. The drag layer holds it as an overlay
 * child while the drag lasts.
 */
public class DragView extends ImageView {

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		setImageBitmap(bitmap);
	}

	/**
	 * Puts the view's top left corner at (left, top) of the drag layer.
	 */
	void move(int left, int top) {
		// This only works after the drag layer has added the view with FrameLayout params. Before
		// that getLayoutParams is null.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.leftMargin = left;
		lp.topMargin = top;
		setLayoutParams(lp);
	}
}
