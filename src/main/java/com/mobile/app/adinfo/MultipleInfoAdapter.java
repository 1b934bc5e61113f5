/*
 * Adapts a list of GEDumutipleInfo entries to list rows. Each getView call inflates a new row
 * through an ItemHolder and fills the icon, name and comment from the entry at that position. It
 * then attaches a MultipleInfoClickListener that starts the download for that entry.
 */
package com.mobile.app.adinfo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.app.utils.IoUtils;

import java.util.List;

/**
 * 多条广告列表适配器
 * 
 */
public class MultipleInfoAdapter extends BaseAdapter {
	Context context = null;
	/**
	 * A raw List; each element must be a GEDumutipleInfo, since getView casts it.
	 */
	private List items = null;
	final GEDumutipleInfo owner;

	public MultipleInfoAdapter(GEDumutipleInfo geDumutipleInfo, Context context, List items) {
		
		this.owner = geDumutipleInfo;
		this.context = context;
		this.items = items;
		
	}

	@Override
	public int getCount() {
		
		return items.size();
		
	}

	@Override
	public Object getItem(int position) {
		
		return items.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the ID, so IDs are not stable if the list changes.
		return position;
		
	}

	/**
	 * 每项重新加载布局, 填充数据并绑定点击事件
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GEDumutipleInfo data = (GEDumutipleInfo) items.get(position);
		// convertView is ignored, so every call inflates and fills a new row.
		ItemHolder localItemHolder = new ItemHolder(this,context);
		
		View convertViews = localItemHolder.inflater.inflate(getResourceId(context, "layout", "mobile7_ge_infodumultiple"),
				parent, false);

		localItemHolder.icon = (ImageView) convertViews.findViewById(getResourceId(context, "id",
				"geInfoMultipleIcon"));// 加载图片
		localItemHolder.icon.setBackgroundDrawable(new BitmapDrawable(data.getSoftIcon()));
		localItemHolder.name = (TextView) convertViews.findViewById(getResourceId(context, "id",
				"geInfoMultipleName"));// 软件名
		localItemHolder.name.setText(data.getSoftName());
		localItemHolder.comment = (TextView) convertViews.findViewById(getResourceId(context, "id",
				"geInfoMultipleComm"));// 评价
		localItemHolder.comment.setText(data.getSoftComment());
		
		localItemHolder.layout = (LinearLayout) convertViews.findViewById(getResourceId(context, "id",
				"geInfoMultiple"));

		localItemHolder.layout.setFocusable(false);
		// 绑定listener
		localItemHolder.layout.setOnClickListener(new MultipleInfoClickListener(this,data));
		// The holder is kept as the tag, though rows are never reused from it here.
		convertViews.setTag(localItemHolder);
		return convertViews;
	}

	private int getResourceId(Context context, String type, String name) {
		
		return IoUtils.getResourceId(context, type, name);
		
	}

}
