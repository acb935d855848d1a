package com.melvaria.ffm2.adfree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu shown at a view: a vertical list of action items, each an icon and a title, with
 * an arrow pointing at the view. It opens below the view, or above it when there is more room
 * there.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	public static final int VERTICAL = 1;

	/**
	 * The positions reported to the listener are indices into this list, in the order
	 * addActionItem was called.
	 */
	public List<ActionItem> actionItems = new ArrayList<ActionItem>();

	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private View mRootView;
	private ViewGroup mTrack;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	/**
	 * orientation: only the VERTICAL form exists.
	 */
	public QuickAction(Context context, int orientation) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// It is inflated without a parent, so the window size comes from setWidth and setHeight
		// below.
		mRootView = mInflater.inflate(R.layout.popup_vertical, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// a touch outside or the back key closes the popup
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(this);
	}

	/**
	 * Adds an item at the end of the list. A tap on it reports its position and action id, then
	 * closes the popup.
	 */
	public void addActionItem(ActionItem action) {
		actionItems.add(action);
		// pos and actionId are fixed when the item is added: the third item added always reports
		// pos 2.
		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();

		View container = mInflater.inflate(R.layout.action_item_vertical, null);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		img.setImageDrawable(action.getIcon());
		text.setText(action.getTitle());

		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				// The popup closes after the listener runs, and also when no listener is set.
				mWindow.dismiss();
			}
		});
		mTrack.addView(container);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * Shows the popup at anchor, centred on it and kept on the screen.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		// UNSPECIFIED gives the full size of all items, before any cut to the screen.
		mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		DisplayMetrics dm = anchor.getResources().getDisplayMetrics();
		// The popup is centred on the anchor, then kept on the screen. Anchor centre 300, popup
		// width 200, screen 480 gives min(200, 280) = 200. Anchor centre 50 gives -50, which
		// becomes 0.
		int xPos = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2,
				dm.widthPixels - rootWidth));

		int dyTop = anchorRect.top;
		int dyBottom = dm.heightPixels - anchorRect.bottom;
		// On a tie the popup opens below. It goes above only when there is strictly more room
		// above.
		boolean onTop = dyTop > dyBottom;
		int yPos;
		if (onTop) {
			// above the anchor, cut to the room there; the list scrolls
			yPos = Math.max(0, anchorRect.top - rootHeight);
			// The height is set on every show, since an earlier show may have cut it.
			mWindow.setHeight(Math.min(rootHeight, dyTop));
		} else {
			yPos = anchorRect.bottom;
			mWindow.setHeight(Math.min(rootHeight, dyBottom));
		}

		// the arrow at the anchor's side points at its centre
		ImageView arrow = onTop ? mArrowDown : mArrowUp;
		ImageView hidden = onTop ? mArrowUp : mArrowDown;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// The margin is relative to the popup's left edge: anchor centre 300, xPos 200, arrow 20
		// wide gives 300 - 200 - 10 = 90. The measured width is valid only because mRootView was
		// measured above.
		lp.leftMargin = anchorRect.centerX() - xPos - arrow.getMeasuredWidth() / 2;
		arrow.setVisibility(View.VISIBLE);
		// INVISIBLE, not GONE, keeps the hidden arrow's space, so the layout is the same on either
		// side.
		hidden.setVisibility(View.INVISIBLE);

		mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
				: R.style.Animations_PopDownMenu_Center);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	@Override
	public void onDismiss() {
		// This runs for every dismissal: item taps, outside touches and the back key.
		if (mDismissListener != null)
			mDismissListener.onDismiss();
	}
}
