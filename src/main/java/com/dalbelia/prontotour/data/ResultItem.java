/*
 * Holds a result's icon data as plain fields: the name and URL that whoever builds the item sets,
 * and a Drawable that stays null until something calls setIconDrawable.
 */
package com.dalbelia.prontotour.data;

import android.graphics.drawable.Drawable;

/**
 * Base of the search result items: the icon's name, its URL and, once downloaded, its drawable.
 */
public class ResultItem {
	String iconName;
	String iconUrl;
	Drawable iconDrawable;
	public String getIconName() { return iconName; }
	public void setIconName(String iconName) { this.iconName = iconName; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public Drawable getIconDrawable() { return iconDrawable; }
	public void setIconDrawable(Drawable iconDrawable) { this.iconDrawable = iconDrawable; }
}
