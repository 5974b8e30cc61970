package com.fw.gps.model;

import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

/**
 * One tile of Home's grid. A title of 0 marks a padding cell.
 */
public class HomeItem {
	public int icon;
	public int title;
	public OnClickListener listener;
	public Button button;
	public TextView text;
}
