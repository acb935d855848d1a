package com.melvaria.ffm2.adfree;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu: an id for the click listener, a title and an icon.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	/**
	 * The values are kept as passed and never change afterwards, since the fields are private and
	 * have no setters.
	 */
	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
