/*
 * Holds one row's child views and a layout inflater. AppListAdapter stores it as the row's tag so
 * recycled rows can be rebound without looking the views up again. It extends RelativeLayout only
 * so that it can take a Context, and the adapter uses it just as a tag.
 */
package com.mobile.app.adlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ItemViewHolder extends RelativeLayout {
	final GEList activity;
	ImageView iconView;
	TextView nameView;
	TextView descView;
	Button downloadButton;
	LayoutInflater inflater = null;
	LinearLayout itemLayout = null;

	public ItemViewHolder(GEList geList, Context context) {
		super(context);
		activity = geList;
		inflater = LayoutInflater.from(context);
	}
}
