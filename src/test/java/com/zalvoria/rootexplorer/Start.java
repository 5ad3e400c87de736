/*
 * Starts the app through Host and prints the action bar title and subtitle, every tab with the
 * shown one marked, and one line per row of the shown listing. Nothing is asserted; the output is
 * only for reading.
 */
package com.zalvoria.rootexplorer;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would and prints what the screen shows: `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		RootExplorer app = Host.start();
		com.actionbarsherlock.app.ActionBar bar = app.getSupportActionBar();
		System.out.println("title: " + bar.getTitle() + "   subtitle: " + bar.getSubtitle());
		for (int i = 0; i < bar.getTabCount(); i++)
			System.out.println("tab " + i + ": " + bar.getTabAt(i).getText()
					+ (i == bar.getSelectedNavigationIndex() ? "  (shown)" : ""));
		ListView list = app.getSelectedFragment().listView;
		list.measure(0, 0);
		list.layout(0, 0, 1080, 100000);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder line = new StringBuilder();
			// Each visible text column is padded to 28 characters and hidden ones are skipped, so
			// the columns of different rows need not line up.
			for (int id : new int[] { R.id.text, R.id.details1, R.id.details2, R.id.details3 }) {
				TextView t = (TextView) row.findViewById(id);
				if (t.getVisibility() == View.VISIBLE)
					line.append(String.format("%-28s", t.getText()));
			}
			System.out.println(line);
		}
	}
}
