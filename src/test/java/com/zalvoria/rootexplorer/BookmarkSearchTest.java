/*
 * Robolectric tests that drive RootExplorer through its menus for bookmarks, the AddList entries
 * and search. Each test starts the app in a fresh folder, triggers a menu or action item, takes
 * the started screen with Host.launch and hands its result back with Host.returned; Host.waitFor
 * polls for state that changes later, such as a cursor count or a replaced listing. add is also
 * used by BrowseTest.
 */
package com.zalvoria.rootexplorer;

import static com.zalvoria.rootexplorer.BrowseTest.write;
import static com.zalvoria.rootexplorer.FileOpsTest.dialog;
import static com.zalvoria.rootexplorer.FileOpsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkSearchTest {

	/**
	 * Closes the cursor on every call, since waitFor may call this many times.
	 */
	static int bookmarks(RootExplorer app) {
		Cursor c = app.sqLiteHelper.query_bookmarks();
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Builds a new row view for pos from the adapter instead of reading a child of the list.
	 */
	static String rowText(ListView list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void bookmarksAreStoredOnceAndOpenInTheTabThatAsked() throws Exception {
		File dir = Host.folder();
		write(new File(dir, "b1.txt"), "");
		new File(dir, "bf").mkdir();
		RootExplorer app = Host.startIn(dir);
		Host.tick(app, "b1.txt", "bf");
		Host.actionItem(app, R.id.addbookmark);
		Host.waitFor(() -> bookmarks(app) == 2);
		Host.tick(app, "bf");
		Host.actionItem(app, R.id.addbookmark);
		// bf is already stored, so a second add must leave the count at 2; with no change to wait
		// for, a fixed sleep gives any insert time to land.
		Thread.sleep(300);
		assertEquals(2, bookmarks(app));

		Host.menu(app, R.id.ic_menu_bookmark);
		BookmarkList screen = (BookmarkList) Host.launch(app);
		ListView list = screen.getListView();
		// Three fixed rows, the root, internal and external storage paths, come before the two
		// bookmarks.
		Host.waitFor(() -> list.getCount() == 5);
		assertEquals("/", rowText(list, 0));
		assertEquals(FactoryEnum.FragmentType.INTERNAL_SD_PATH, rowText(list, 1));
		assertEquals(FactoryEnum.FragmentType.EXTERNAL_SD_PATH, rowText(list, 2));
		assertEquals(R.drawable.root, BrowseTest.icon(list.getAdapter().getView(0, null, list)));
		assertEquals(R.drawable.local, BrowseTest.icon(list.getAdapter().getView(1, null, list)));
		assertEquals(dir + "/b1.txt", rowText(list, 3));
		assertEquals(dir + "/bf", rowText(list, 4));
		// Tab 0 is selected after the list opened, yet the chosen bookmark must load in tab 1, the
		// tab that launched the list, while tab 0 stays at /.
		app.getSupportActionBar().getTabAt(0).select();
		Host.idle();
		list.performItemClick(null, 4, 4);
		// Captured before the result is returned, so the wait below can see the new listing by
		// identity.
		List<FileDetail> before = app.fragmentHolderList.get(1).last_details();
		Host.returned(app, screen);
		Host.waitFor(() -> app.fragmentHolderList.get(1).last_details() != before);
		assertEquals(dir + "/bf", app.fragmentHolderList.get(1).last_path);
		assertEquals("/", app.fragmentHolderList.get(0).last_path);
	}

	/** Takes an entry of AddList (0 folder, 1 file, 2 to 4 a tab) from the menu. */
	static void add(RootExplorer app, int pos) {
		Host.menu(app, R.id.ic_menu_add);
		AddList add = (AddList) Host.launch(app);
		// The list fills later, so all five entries must exist before the click.
		Host.waitFor(() -> add.getListView().getCount() == 5);
		add.getListView().performItemClick(null, pos, pos);
		Host.returned(app, add);
	}

	static void enterName(RootExplorer app, String name) {
		((EditText) dialog().findViewById(R.id.txtName)).setText(name);
		// Listing from before the confirm; reloaded waits until the tab holds a different one.
		List<FileDetail> before = app.getSelectedFragmentHolder().last_details();
		press(AlertDialog.BUTTON_POSITIVE);
		Host.reloaded(app, before);
	}

	@Test
	public void newFolderFileAndTab() throws Exception {
		File dir = Host.folder();
		RootExplorer app = Host.startIn(dir);
		add(app, 0);
		enterName(app, "nf");
		add(app, 1);
		enterName(app, "n file.txt");
		assertTrue(Host.names(app).containsAll(Arrays.asList("n file.txt", "nf")));
		assertTrue(new File(dir, "nf").isDirectory());
		assertTrue(new File(dir, "n file.txt").isFile());

		// Entry 3 adds a third tab at INTERNAL_SD_PATH, selects it at pager position 2 and titles
		// it in upper case once loaded.
		add(app, 3);
		assertEquals(3, app.getSupportActionBar().getTabCount());
		assertEquals(2, app.pager.getCurrentItem());
		assertEquals(FactoryEnum.FragmentType.INTERNAL_SD_PATH, app.getSelectedFragmentHolder().last_path);
		Host.waitFor(() -> app.getSelectedFragmentHolder().last_details() != null);
		assertEquals("INTERNAL STORAGE", app.getSupportActionBar().getTabAt(2).getText());
	}

	@Test
	public void emptyNameCreatesNothing() {
		File dir = Host.folder();
		RootExplorer app = Host.startIn(dir);
		// Calls the name dialog directly; confirming an empty field must post no message 1 to the
		// handler and create nothing.
		new FactoryRunnable.EnterNameTask(app, FactoryEnum.Action.NEW_FOLDER).run();
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(app.handler.hasMessages(1));
		assertEquals(0, dir.list().length);
	}

	static void search(RootExplorer app, String key) {
		Host.menu(app, R.id.ic_menu_search);
		((EditText) dialog().findViewById(R.id.txtName)).setText(key);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void searchListsEveryMatchingFileBelowTheFolderInANewTab() throws Exception {
		File dir = Host.folder(), top = new File(dir, "top");
		// Three matches in different letter cases and depths under top, one non-match, and
		// alpha_outside above top, which must not be found.
		new File(top, "x/y").mkdirs();
		write(new File(dir, "alpha_outside"), "");
		write(new File(top, "Alpha.txt"), "");
		write(new File(top, "x/ALPHABET.md"), "");
		write(new File(top, "x/y/the alpha"), "");
		write(new File(top, "beta"), "");
		RootExplorer app = Host.startIn(top);
		search(app, "alpha");
		OpSearchActivity screen = (OpSearchActivity) Host.launch(app);
		// The progress line naming top shows the search has begun before the screen is returned.
		Host.waitFor(() -> ((TextView) screen.findViewById(R.id.progressText3)).getText().toString()
				.startsWith(app.getString(R.string.op_searching, top.getPath())));
		Host.returned(app, screen);
		assertEquals(3, app.getSupportActionBar().getTabCount());
		assertEquals(2, app.pager.getCurrentItem());
		FragmentHolder result = app.getSelectedFragmentHolder();
		// Tag and title come from the searched folder: the tag is its path with 21 appended, the
		// title its last name.
		assertEquals(top.getPath() + "21", result.tag);
		assertEquals("top", result.title);
		List<String> found = new ArrayList<String>(Host.names(app));
		// Sorted so the check does not depend on the order results arrive in.
		java.util.Collections.sort(found);
		assertEquals(Arrays.asList("ALPHABET.md", "Alpha.txt", "the alpha"), found);
		Host.waitFor(() -> app.getString(R.string.search_result).equals(app.getSupportActionBar().getTabAt(2).getText()));
		screen.task.cancel();
	}

	@Test
	public void cancelStopsTheSearchAndAnEmptyKeyChangesNothing() throws Exception {
		File dir = Host.folder();
		for (int i = 10; i < 40; i++)
			write(new File(dir, "f" + i), "");
		write(new File(dir, "f99 key"), "");
		RootExplorer app = Host.startIn(dir);
		// An empty key still opens the search screen, but returning from it adds no tab.
		search(app, "");
		Host.returned(app, Host.launch(app));
		assertEquals(2, app.getSupportActionBar().getTabCount());

		// Thirty non-matching files are written first; cancelling straight after launch still adds
		// the result tab, but without f99 key.
		search(app, "key");
		OpSearchActivity screen = (OpSearchActivity) Host.launch(app);
		screen.findViewById(R.id.buttonCancel).performClick();
		Host.returned(app, screen);
		assertTrue(screen.task.isCanceled());
		assertEquals(3, app.getSupportActionBar().getTabCount());
		assertFalse(Host.names(app).contains("f99 key"));
	}
}
