package com.listview.service;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one MyAdapter row, kept as the row's tag.
 */
public class ViewHolder {
	public TextView tv;
	public CheckBox cb;
}
