/*
 * Shows a short toast on the given context, from either a string resource id or a literal message.
 */
package com.zalvoria.rootexplorer;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void show(Context context, int resid){
		Toast.makeText(context, resid, Toast.LENGTH_SHORT).show();
	}
	public static void show(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
