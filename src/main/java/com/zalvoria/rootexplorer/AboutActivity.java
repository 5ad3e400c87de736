/*
 * Screen that puts the version name in txtVersion; it uses no service, so onServiceBind does
 * nothing.
 */
package com.zalvoria.rootexplorer;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version name.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.txtVersion)).setText(Constants.getVersionName(this));
	}

	@Override
	protected void onServiceBind() {
	}
}
