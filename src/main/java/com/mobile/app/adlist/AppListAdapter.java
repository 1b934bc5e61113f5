/*
 * Binds GEList's shared item list to list rows. Each row shows an ad item's icon, title and
 * recommend text, plus a button whose label depends on the item's install state and the score-wall
 * flag. Rows are inflated once and then reused through an ItemViewHolder kept in the view's tag.
 * Each bind attaches new button and row listeners that carry the position, and these read the item
 * back through getAdItem when the click happens.
 */
package com.mobile.app.adlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.app.main.GEInstance;

import java.util.List;

class AppListAdapter extends BaseAdapter {
	final GEList activity;
	private List items;

	public AppListAdapter(GEList geList, List items) {
		activity = geList;
		// The activity's own list reference is stored, so items that ListHandler adds appear here
		// after notifyDataSetChanged.
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public AdItem getAdItem(int position) {
		return (AdItem) items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null; 
		// Every row bind refreshes the header score, so the score on screen follows loadScore
		// whenever the list redraws.
		if (activity.scoreText != null) {
			activity.scoreText.setText(String.valueOf(activity.scoreManager
					.loadScore()));
		}
		float eggParam = activity.scoreManager.getScoreParam();
		if (convertView == null) {
			// The holder only carries the inflater and the child view references; the adapter uses
			// it as the row's tag.
			holder = new ItemViewHolder(activity, activity);
			convertView = holder.inflater.inflate(activity.getResourceId(activity, "layout",
					"mobile7_ge_listmessage"), parent, false);
			holder.iconView = (ImageView) convertView.findViewById(activity.getResourceId(activity, "id",
					"gelistmessageIcon"));
			holder.nameView = (TextView) convertView.findViewById(activity.getResourceId(activity, "id",
					"gelistmessageName"));
			holder.descView = (TextView) convertView.findViewById(activity.getResourceId(activity, "id",
					"gelistmessageComm"));
			holder.downloadButton = (Button) convertView.findViewById(activity.getResourceId(
					activity, "id", "gelistmessageDownButton"));
			convertView.setTag(holder);
		} else
			holder = (ItemViewHolder) convertView.getTag();
 

		// Icons arrive later from IconLoaderThread, and until then the row shows the platform's
		// default app icon.
		if (getAdItem(position).getIcon() == null) {
			holder.iconView.setBackgroundDrawable(activity.getResources().getDrawable(
					android.R.drawable.sym_def_app_icon));
		} else {
			holder.iconView.setBackgroundDrawable(getAdItem(position).getIcon());
		}

		holder.nameView.setText(getAdItem(position).getTitle());
		holder.descView.setText(getAdItem(position).getRecommend());
		if (getAdItem(position).isInstalled()) {
			holder.downloadButton.setText("已安装");
		} else if (GEInstance.isOpenIntegralWallScore) {
			// The text is sendtype + "送" + points + unit, where points = (int)(egg * eggParam),
			// truncated toward zero. For example, egg 10 with eggParam 1.55 gives 15.
			holder.downloadButton.setText(String.valueOf(getAdItem(position)
					.getSendType())
					+ "送"
					+ (int) (getAdItem(position).getEgg() * eggParam)
					+ getAdItem(position).getButtonUnit());
		} else
			holder.downloadButton.setText("立即下载");
		holder.downloadButton.setOnClickListener(new ItemButtonClickListener(this, position));
		holder.downloadButton.setFocusable(false);
		// The row layout is looked up on every bind rather than cached with the other views, and
		// it gets a fresh row listener for this position.
		holder.itemLayout = (LinearLayout) convertView.findViewById(activity.getResourceId(activity, "id",
				"gelistmessageLinear"));
		holder.itemLayout.setFocusable(false);
		holder.itemLayout.setOnClickListener(new ItemRowClickListener(this,position));

		return convertView;
	}

	public Object getItem(int position) {
		return getAdItem(position);
	}
}
