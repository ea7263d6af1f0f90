package com.listview.service;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of text, each with a check box. Which rows are checked is kept in a map by position that
 * the screen reads and writes through getIsSelected(); a new adapter starts with none checked.
 * The check box does not take touches: a tap on the row toggles it through the row's ViewHolder.
 */
public class MyAdapter extends BaseAdapter {
	private static HashMap<Integer, Boolean> isSelected;
	private final ArrayList<String> list;
	private final Context context;

	public MyAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		this.context = context;
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.tv = new TextView(context);
			holder.tv.setTextSize(16);
			row.addView(holder.tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.cb = new CheckBox(context);
			holder.cb.setFocusable(false);
			holder.cb.setClickable(false);
			row.addView(holder.cb, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(position));
		Boolean checked = isSelected.get(position);
		holder.cb.setChecked(checked != null && checked);
		return convertView;
	}
}
