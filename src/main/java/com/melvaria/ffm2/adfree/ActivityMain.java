/*
 * Builds the app's tabbed main screen, where each of seven tabs hosts its own activity and the tab
 * strip sits inside a horizontal scroll view flanked by two arrow buttons. The nested TabHost
 * subclass turns fast, mostly horizontal flings into moves to the next or previous tab, with slide
 * animations. Each tab change scrolls the strip so the selected tab stays in view and recolours
 * all titles. The first time the third tab is opened, a dialog shows the transfer deadline, using
 * static data read from ActivityTeam. Scroll callbacks hide each arrow once the strip reaches that
 * end. The static fields are shared between the activity and the listeners and nested class.
 */
package com.melvaria.ffm2.adfree;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ActivityMain extends TabActivity implements MyScrollViewListener {
	/**
	 * Arrow buttons that scroll the tab strip; onScrollChanged shows or hides them.
	 */
	static ImageButton prev, next;
	/**
	 * Cleared after the deadline dialog is shown, so that dialog appears at most once per activity
	 * instance.
	 */
	protected boolean first = true;
	/**
	 * Static so the fling handler in FlingableTabHost can read the current index; onCreate must
	 * assign it before any fling arrives.
	 */
	static TabHost tabHost;
	static MyHorizontalScrollView hsv;
	
	/**
	 * The two-argument constructor is the one layout inflation calls, so this class can be named
	 * in XML in place of a plain TabHost.
	 */
	public static class FlingableTabHost extends TabHost {

		GestureDetector mGestureDetector;
		Animation mLeftInAnimation;
		Animation mLeftOutAnimation;
		Animation mRightInAnimation;
		Animation mRightOutAnimation;

		public FlingableTabHost(Context context, AttributeSet attrs) {

			super(context, attrs);

			// Initialize the animation
			mRightInAnimation = AnimationUtils.loadAnimation(context,
					R.anim.slide_right_in);

			mRightOutAnimation = AnimationUtils.loadAnimation(context,
					R.anim.slide_right_out);

			mLeftInAnimation = AnimationUtils.loadAnimation(context,
					R.anim.slide_left_in);

			mLeftOutAnimation = AnimationUtils.loadAnimation(context,
					R.anim.slide_left_out);

			// The threshold is ten times the system minimum. For example, a minimum of 50 px/s
			// gives 500, so a fling must exceed 500 horizontally while staying under 500
			// vertically.
			final int minScaledFlingVelocity = ViewConfiguration.get(context)
					.getScaledMinimumFlingVelocity() * 10;

			mGestureDetector = new GestureDetector(
					new GestureDetector.SimpleOnGestureListener() {

						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {

							// Only process the fling if
							// * The velocity is sufficient
							// * The motion is primarily in the X direction
							if (Math.abs(velocityX) > minScaledFlingVelocity
									&& Math.abs(velocityY) < minScaledFlingVelocity) {

								// Right Fling vs Left Fling
								boolean right = velocityX < 0;
								// A negative X velocity means the finger moved leftward, which
								// advances to the next (higher-index) tab.
								if (right) {

									// Fling to the right
									View v = getCurrentView();

									// TabHost ignores an out-of-range index, so at the last tab
									// the view stays the same and the check below skips the
									// animation.
									setCurrentTab(tabHost.getCurrentTab() + 1);
									View nv = getCurrentView();

									// The new view is read after setCurrentTab, so the
									// in-animation runs on the incoming content and the
									// out-animation on the outgoing one, if the tab changed.
									if (nv != v) {
										nv.startAnimation(mRightInAnimation);
										v.startAnimation(mRightOutAnimation);
									}

								}// Fling to the left
								else {

									View v = getCurrentView();

									setCurrentTab(tabHost.getCurrentTab() - 1);
									View nv = getCurrentView();
									if (nv != v) {
										nv.startAnimation(mLeftInAnimation);
										v.startAnimation(mLeftOutAnimation);
									}

								}
								// Consuming the fling makes onInterceptTouchEvent return true, so
								// the host takes the gesture away from the tab content.
								return true;
							}

							return super.onFling(e1, e2, velocityX, velocityY);
						}
					});
		}

		/**
		 * Every touch event passes through the detector before the child views see it; the host
		 * only steals the stream once a qualifying fling is recognised.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {

			// Intercept this event if we detect motion in the X direction.
			if (mGestureDetector.onTouchEvent(ev)) {

				return true;

			} else {

				return super.onInterceptTouchEvent(ev);
			}
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		// The scroll view reports its scroll position back to this activity so the arrows can be
		// updated.
		hsv = (MyHorizontalScrollView)findViewById(R.id.horizontalsv);
		hsv.setScrollViewListener(this);
		
		prev = (ImageButton) findViewById(R.id.imageButton1);
		next = (ImageButton) findViewById(R.id.imageButton2);
		// Only the right arrow is forced visible at start, because the strip begins at its left
		// edge.
		next.setVisibility(View.VISIBLE);
		
		// One listener serves both arrows, telling them apart by identity; fullScroll jumps
		// straight to the end of the strip rather than moving one tab.
		View.OnClickListener arrowlistener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v == prev){
					hsv.fullScroll(View.FOCUS_LEFT);
				} else if(v == next){
					hsv.fullScroll(View.FOCUS_RIGHT);
				}
			}
		};
		prev.setOnClickListener(arrowlistener);
		next.setOnClickListener(arrowlistener);
		
		TabHost.TabSpec spec;
		Intent intent;

		// The order of addTab calls fixes the indexes 0 to 6; index 2, the transfers tab, triggers
		// the deadline dialog below.
		tabHost = getTabHost();
		tabHost.setVisibility(View.VISIBLE);

		intent = new Intent().setClass(this, ActivityTeam.class);
		spec = tabHost
				.newTabSpec("team")
				.setIndicator(" MY TEAM ")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ActivityViewPts.class);
		spec = tabHost.newTabSpec("vpts").setIndicator(" VIEW PTS ")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ActivityTransfer.class);
		spec = tabHost.newTabSpec("trans").setIndicator(" TRANSFERS ")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ActivityLeague.class);
		spec = tabHost.newTabSpec("league").setIndicator(" LEAGUES ")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ActivityFixtures.class);
		spec = tabHost.newTabSpec("fixtures").setIndicator(" FIXTURES ")
				.setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, ActivityScout.class);
		spec = tabHost.newTabSpec("scout").setIndicator(" THE SCOUT ")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ActivityRules.class);
		spec = tabHost.newTabSpec("rules").setIndicator(" RULES ")
				.setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);
		
	

		// Converts 30 dp to pixels; at a density of 1.5 this gives 45.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
						.getDisplayMetrics());

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = height;
			tabHost.getTabWidget()
					.getChildAt(i)
					.setBackgroundResource(R.drawable.tab_selector);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#ffffff"));
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Scrolls to one tab-width before the selected tab's left edge, so part of the
				// previous tab stays visible. For example, a left edge of 300 and a width of 100
				// scroll to 200; on the first tab the negative result is clamped to 0 by
				// HorizontalScrollView.
				hsv.scrollTo(tabHost.getCurrentTabView().getLeft()-tabHost.getCurrentTabView().getWidth(),0);
				
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					TextView tv = (TextView) tabHost.getTabWidget()
							.getChildAt(i).findViewById(android.R.id.title);
					tv.setTextColor(Color.parseColor("#FFFFFF"));
				}
				
				// Fires only once, and only when the tab at index 2 is selected.
				if(first && tabHost.getCurrentTab() == 2)
				{
				    
					first=false;
					
					// The deadline text carries no year, so one is prepended before it is parsed
					// as UTC.
					SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy dd MMM HH:mm");
					isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = null;
					try {
						date = isoFormat.parse("2012 " + ActivityTeam.deadline);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if(date != null){
						// This formatter uses the device's default time zone, so the UTC deadline
						// is shown in local time. For example, 10:00 UTC appears as 11:00 on a
						// UTC+1 device, labelled with that zone's display name.
						SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm");
						String res = sdf.format(date);
						final AlertDialog alertDialog = new AlertDialog.Builder(
								ActivityMain.this).create();
						alertDialog.setTitle("Transfer Deadline");
						alertDialog.setMessage("Transfers for Gameweek " + ActivityTeam.gwnum + " must be confirmed by\n" + res + " (" + new GregorianCalendar().getTimeZone().getDisplayName() + ")");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										alertDialog.dismiss();
									}
								});
						alertDialog.show();
					} else {
					
						// If parsing fails, the raw deadline text is shown unchanged and labelled
						// GMT.
						final AlertDialog alertDialog = new AlertDialog.Builder(
								ActivityMain.this).create();
						alertDialog.setTitle("Transfer Deadline");
						alertDialog
								.setMessage("Transfers for Gameweek "
										+ ActivityTeam.gwnum + " must be confirmed by "
										+ ActivityTeam.deadline + " (GMT)");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										alertDialog.dismiss();
									}
								});
						alertDialog.show();
					}
				}
				
			}
		});

		AppRater.app_launched(this);
	}

	/**
	 * canScrollHorizontally(-1) is false at the left edge and canScrollHorizontally(1) is false at
	 * the right edge; each arrow is hidden exactly when its direction is exhausted.
	 */
	@Override
	public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		if (!hsv.canScrollHorizontally(-1))
			prev.setVisibility(View.GONE);
		else
			prev.setVisibility(View.VISIBLE);

		if (!hsv.canScrollHorizontally(1))
			next.setVisibility(View.GONE);
		else
			next.setVisibility(View.VISIBLE);
	}
}
