/*
 * Groups one list row's text views, icon and selection checkbox.
 */
package com.zalvoria.rootexplorer;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView text;
	TextView details1, details2, details3;
	ImageView icon;
	CheckBox selected;
}
