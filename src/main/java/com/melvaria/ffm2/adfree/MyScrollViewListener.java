/*
 * Callback that receives the new and previous scroll offsets of MyHorizontalScrollView.
 */
package com.melvaria.ffm2.adfree;

public interface MyScrollViewListener 
{
	void onScrollChanged(MyHorizontalScrollView scrollView,
			int x, int y, int oldx, int oldy);
}
