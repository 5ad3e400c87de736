/*
 * Wraps one options Menu: inflate adds items through RootExplorer.instance, which must already be
 * set, and the three mode methods set which of paste, move and cancel are visible.
 */
package com.zalvoria.rootexplorer;

import com.actionbarsherlock.view.Menu;

/**
 * Shows the options menu's items for the current mode: paste or move, with ic_menu_oper_cancel,
 * only while a copy or cut waits for its target.
 */
class MenuManager {
	private final Menu menu;

	MenuManager(Menu menu) {
		this.menu = menu;
	}

	void inflate(int menuRes) {
		RootExplorer.instance.getSupportMenuInflater().inflate(menuRes, menu);
	}

	void defaultMode() {
		show(false, false);
	}

	void copyMode() {
		show(true, false);
	}

	void cutMode() {
		show(false, true);
	}

	private void show(boolean paste, boolean move) {
		menu.findItem(R.id.ic_menu_paste).setVisible(paste);
		menu.findItem(R.id.ic_menu_move).setVisible(move);
		// Cancel follows the other two, so defaultMode hides all three items.
		menu.findItem(R.id.ic_menu_oper_cancel).setVisible(paste || move);
	}
}
