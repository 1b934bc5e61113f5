/*
 * Holds one multiple-ad row's icon, name, comment and layout views plus a LayoutInflater;
 * MultipleInfoAdapter.getView makes one per row and stores it as the row's tag.
 */
package com.mobile.app.adinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ItemHolder extends RelativeLayout {
	final MultipleInfoAdapter adapter;
	LayoutInflater inflater = null;
	ImageView icon;// 图标
	TextView name;// 名字
	TextView comment;// 评论
	LinearLayout layout = null;

	public ItemHolder(MultipleInfoAdapter multipleInfoAdapter,Context context) {
		
		super(context);
		adapter=multipleInfoAdapter;
		inflater = LayoutInflater.from(context);
		
	}
	
}
