/*
 * Robolectric tests of browsing: tabs, titles and rows, opening files, refresh and home, sort,
 * selection, closing tabs, settings, about, back and exit, plus direct checks of ls parsing, sort
 * orders, select-all counts, name and size formatting, extension tests and listing size. write,
 * text, icon, detail and names are shared helpers, and write is also used by the other test
 * classes.
 */
package com.zalvoria.rootexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Settings tests change these static flags; putting the defaults back keeps them from leaking
	 * into later tests in the same process.
	 */
	@After
	public void defaults() {
		Constants.folders_first = false;
		Constants.show_hidden_files = true;
	}

	/**
	 * Overwrites f with the UTF-8 text and returns it, so a caller can write and keep the file in
	 * one expression.
	 */
	static File write(File f, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Resource id Robolectric recorded when the row's icon drawable was created.
	 */
	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void browseListsFoldersAndFollowsThePath() throws Exception {
		File dir = Host.folder();
		File sub = new File(dir, "sub");
		sub.mkdir();
		write(new File(sub, "in.txt"), "x");
		write(new File(dir, "a b.txt"), "hello");
		write(new File(dir, "ñame.mp3"), "12");
		// link points at sub, so it must list with a folder icon and its target.
		Files.createSymbolicLink(new File(dir, "link").toPath(), sub.toPath());
		RootExplorer app = Host.start();
		ActionBar bar = app.getSupportActionBar();
		// Host.start opens tab 0, titled ROOT, at /, and the root listing has no .. row.
		assertEquals(2, bar.getTabCount());
		assertEquals("/", bar.getTitle());
		assertEquals("ROOT", bar.getTabAt(0).getText());
		assertTrue(Host.names(app).contains("tmp"));
		assertFalse(Host.names(app).contains(".."));

		bar.getTabAt(1).select();
		// Tab 1 loads its listing later, so wait before tapping in it.
		Host.waitFor(() -> app.getSelectedFragmentHolder().last_details() != null);
		assertEquals("INTERNAL STORAGE", bar.getTabAt(1).getText());
		Host.tap(app, dir.getName());
		// .. comes first, then names in order with folders and files mixed, since folders_first is
		// off.
		assertEquals(Arrays.asList("..", "a b.txt", "link", "ñame.mp3", "sub"), Host.names(app));
		assertEquals(dir.getName(), bar.getTitle());
		// Title is the folder name, subtitle its parent, and the tab text the name in upper case.
		assertEquals(dir.getParent(), bar.getSubtitle());
		assertEquals(dir.getName().toUpperCase(), bar.getTabAt(1).getText());

		View file = Host.row(app, "a b.txt");
		// Date as yyyy-MM-dd HH:mm, size 5 followed by a space with no unit, and rights as ls
		// prints them.
		assertTrue(text(file, R.id.details1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("5 ", text(file, R.id.details2));
		assertEquals("-rw-r--r--", text(file, R.id.details3));
		assertEquals(R.drawable.text, icon(file));
		assertEquals(R.drawable.music, icon(Host.row(app, "ñame.mp3")));
		View link = Host.row(app, "link");
		// A link shows its target after an arrow in the size field.
		assertEquals("-> " + sub.getPath(), text(link, R.id.details2));
		assertEquals(R.drawable.folder_blue, icon(link));
		// The parent row hides its size field.
		assertEquals(View.GONE, Host.row(app, "..").findViewById(R.id.details2).getVisibility());

		Host.tap(app, "sub");
		assertEquals(Arrays.asList("..", "in.txt"), Host.names(app));
		// Inside sub the subtitle becomes dir's full path.
		assertEquals(dir.getPath(), bar.getSubtitle());
		Host.tap(app, "..");
		assertEquals(dir.getPath(), app.getSelectedFragmentHolder().last_path);
		assertEquals(dir.getName(), bar.getTitle());
	}

	@Test
	public void openFileAsksForAViewerOfItsType() throws Exception {
		File dir = Host.folder();
		write(new File(dir, "a.txt"), "hello");
		RootExplorer app = Host.startIn(dir);
		Host.tap(app, "a.txt");
		// Opening a file starts ACTION_VIEW with a file URI and a MIME type taken from the
		// extension.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + dir + "/a.txt", view.getDataString());
		assertEquals("text/plain", view.getType());

		// With checkActivities on, Robolectric rejects intents no activity can handle, so the
		// second tap must end in the activity_not_found_exception toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Host.tap(app, "a.txt");
		assertEquals(app.getString(R.string.activity_not_found_exception), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshReadsTheFolderAgainAndHomeGoesToTheMountPath() throws Exception {
		File dir = Host.folder();
		RootExplorer app = Host.startIn(dir);
		// Created after the listing loaded, so it appears only after a refresh.
		write(new File(dir, "new.txt"), "");
		List<FileDetail> before = app.getSelectedFragmentHolder().last_details();
		Host.menu(app, R.id.ic_menu_refresh);
		Host.reloaded(app, before);
		assertEquals(Arrays.asList("..", "new.txt"), Host.names(app));

		before = app.getSelectedFragmentHolder().last_details();
		// home loads INTERNAL_SD_PATH, the folder that holds the test folder.
		Host.menu(app, R.id.home);
		Host.reloaded(app, before);
		assertEquals(FactoryEnum.FragmentType.INTERNAL_SD_PATH, app.getSelectedFragmentHolder().last_path);
		assertTrue(Host.names(app).contains(dir.getName()));
	}

	@Test
	public void sortResortsTheListAndRemembersTheOrder() throws Exception {
		File dir = Host.folder();
		write(new File(dir, "b.txt"), "1");
		write(new File(dir, "a.txt"), "333");
		write(new File(dir, "c.txt"), "22");
		RootExplorer app = Host.startIn(dir);
		Host.menu(app, R.id.ic_menu_sort);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		// Seven orders, with 0 checked when none is saved yet.
		assertEquals(7, items.getCount());
		assertEquals(0, items.getCheckedItemPosition());
		// Order 6 sorts by size, largest first: a (3 bytes), c (2), b (1); it is saved as
		// last_sort and checked when the dialog opens again.
		shadowOf(dialog).clickOnItem(6);
		Host.idle();
		assertEquals(Arrays.asList("..", "a.txt", "c.txt", "b.txt"), Host.names(app));
		assertEquals(6, app.sharedPreferences.getInt("last_sort", 0));
		Host.menu(app, R.id.ic_menu_sort);
		assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void selectCountsTickedRowsAndLeavesWhenNoneIsLeft() throws Exception {
		File dir = Host.folder();
		for (String name : new String[] { "a", "b", "c" })
			write(new File(dir, name), "");
		RootExplorer app = Host.startIn(dir);
		// Ticking rows starts action mode with the count in the subtitle; a plain tap also ticks
		// while it is on.
		Host.tick(app, "a", "b");
		com.actionbarsherlock.view.ActionMode mode = app.selectionListenerImpl.mMode;
		assertEquals(app.getString(R.string.items_selected), mode.getTitle());
		assertEquals("2 items", mode.getSubtitle());
		Host.tap(app, "c");
		assertEquals("3 items", mode.getSubtitle());

		Host.actionItem(app, R.id.ic_menu_select_all);
		assertEquals("3 items", app.selectionListenerImpl.mMode.getSubtitle());
		Host.tick(app, "a");
		assertEquals("2 items", app.selectionListenerImpl.mMode.getSubtitle());
		// Pressed again while select-all is on, the item clears the selection and ends the mode.
		Host.actionItem(app, R.id.ic_menu_select_all);
		assertFalse(app.selectionManager.inSelectionMode());

		Host.tick(app, "b");
		assertTrue(app.selectionManager.inSelectionMode());
		assertEquals("1 item", app.selectionListenerImpl.mMode.getSubtitle());
		// Unticking the last ticked row ends selection mode.
		Host.tick(app, "b");
		assertFalse(app.selectionManager.inSelectionMode());

		Host.tick(app, "b");
		// Switching pages ends selection mode too.
		app.pager.setCurrentItem(0);
		Host.idle();
		assertFalse(app.selectionManager.inSelectionMode());
	}

	@Test
	public void closeTabKeepsTwoTabs() {
		RootExplorer app = Host.start();
		// AddList entry 2 adds a third tab.
		BookmarkSearchTest.add(app, 2);
		assertEquals(3, app.getSupportActionBar().getTabCount());

		Host.menu(app, R.id.ic_menu_cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(2, app.getSupportActionBar().getTabCount());
		assertEquals(2, app.fragmentList.size());
		// With two tabs left, confirming another close keeps both.
		Host.menu(app, R.id.ic_menu_cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(2, app.getSupportActionBar().getTabCount());
	}

	@Test
	public void settingsPutFoldersFirstAndHideDotFiles() throws Exception {
		File dir = Host.folder();
		write(new File(dir, ".hidden"), "");
		write(new File(dir, "a"), "");
		new File(dir, "z").mkdir();
		RootExplorer app = Host.startIn(dir);
		// By default dot files show and folders mix with files.
		assertEquals(Arrays.asList("..", ".hidden", "a", "z"), Host.names(app));
		Host.menu(app, R.id.ic_menu_preferences);
		Preferences settings = (Preferences) Host.launch(app);
		CheckBoxPreference foldersFirst = (CheckBoxPreference) settings.findPreference("folders_first");
		CheckBoxPreference hidden = (CheckBoxPreference) settings.findPreference("show_hidden_files");
		ListView list = settings.getListView();
		// Rows 0 and 1 toggle folders_first and show_hidden_files, and each summary changes to its
		// on text.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		assertEquals(app.getString(R.string.folders_first_title_desc), foldersFirst.getSummary());
		assertEquals(app.getString(R.string.show_hidden_desc2), hidden.getSummary());

		List<FileDetail> before = app.getSelectedFragmentHolder().last_details();
		Host.menu(app, R.id.ic_menu_refresh);
		Host.reloaded(app, before);
		// After a refresh z comes first and .hidden is gone.
		assertEquals(Arrays.asList("..", "z", "a"), Host.names(app));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		RootExplorer app = Host.start();
		Host.menu(app, R.id.ic_menu_about);
		AboutActivity about = (AboutActivity) Host.launch(app);
		// txtVersion shows the version name, 1.0 here, and the layout's first child shows
		// app_name.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
		android.view.ViewGroup screen = (android.view.ViewGroup) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.app_name), ((TextView) screen.getChildAt(0)).getText().toString());
	}

	@Test
	public void feedbackAnalyticsAndUpdateStandInsAreReached() {
		RootExplorer app = Host.start();
		// Starting the app logs under the update tag; the feedback item logs under the feedback
		// tag and reports an event named after the item.
		assertFalse(ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
		Host.menu(app, R.id.ic_menu_fb);
		assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent ic_menu_fb")));
	}

	@Test
	public void exitFinishesAndBackNeedsTwoPresses() {
		RootExplorer app = Host.start();
		// The first back only shows the back_more toast; the second finishes the activity.
		back(app);
		assertEquals(app.getString(R.string.back_more), ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		back(app);
		assertTrue(app.isFinishing());

		RootExplorer again = Host.start();
		// The exit item finishes at once, with no second press.
		Host.menu(again, R.id.exit);
		assertTrue(again.isFinishing());
	}

	/**
	 * Sends a whole key press, down then up, and lets the main looper run so the toast or finish
	 * has happened.
	 */
	static void back(RootExplorer app) {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	/**
	 * Listing entry built by hand at /x; a rights string starting with d is what makes c count as
	 * a folder in the sort test.
	 */
	static FileDetail detail(String rights, String name, long size, String date) {
		FileDetail d = new FileDetail();
		d.rights = rights;
		d.setName(name);
		d.size = size;
		d.last_modified = date;
		d.location = "/x";
		return d;
	}

	@Test
	public void parseLsReadsToolboxLines() throws Exception {
		// Toolbox ls lines carry no size for folders and links, so the parser reads rights, user,
		// group, an optional size, date and time, and keeps the rest as the name, spaces included.
		FileDetail dir = CmdUtils.parseLsForItem("drwxrwx--x root sdcard_rw 2024-01-02 03:04 my dir");
		assertTrue(dir.isDirOrLinkDir());
		assertEquals("my dir", dir.getName());
		assertEquals("root", dir.user);
		assertEquals("sdcard_rw", dir.group);
		assertEquals("2024-01-02 03:04", dir.last_modified);

		FileDetail file = CmdUtils.parseLsForItem("-rw-r--r-- system system 1024 2024-01-02 03:04 root  b.txt");
		assertTrue(file.isFile());
		assertEquals(1024, file.size);
		// Double spaces and a word that looks like a user stay part of the name.
		assertEquals("root  b.txt", file.getName());

		// For links the name stops at the arrow, and getLink keeps the arrow and the target,
		// relative or absolute.
		FileDetail link = CmdUtils.parseLsForItem("lrwxrwxrwx root root 2024-01-02 03:04 sd card -> /mnt/sd card");
		assertTrue(link.isLink());
		assertEquals("sd card", link.getName());
		assertEquals("-> /mnt/sd card", link.getLink());
		FileDetail relative = CmdUtils.parseLsForItem("lrwxrwxrwx root shell 2024-01-02 03:04 ls -> toybox");
		assertEquals("ls", relative.getName());
		assertEquals("-> toybox", relative.getLink());

		// The line arrives as UTF-8 bytes read as ISO-8859-1; the parser must recover ñame from
		// them.
		String utf8 = new String("drwx------ root root 2024-01-02 03:04 ñame".getBytes("UTF-8"), "ISO-8859-1");
		assertEquals("ñame", CmdUtils.parseLsForItem(utf8).getName());
		// A line with no name part, such as total 8, yields an entry whose name is empty.
		assertTrue(CmdUtils.parseLsForItem("total 8").isEmptyName());
	}

	@Test
	public void sortOrdersPutFoldersFirstWhenAsked() {
		FileDetail a = detail("-rw", "a", 3, "2024-01-03 00:00");
		FileDetail b = detail("-rw", "b", 1, "2024-01-01 00:00");
		FileDetail dir = detail("drw", "c", 0, "2024-01-02 00:00");
		List<FileDetail> list = new java.util.ArrayList<FileDetail>(Arrays.asList(b, dir, a, detail("d", "..", 0, "")));
		// a is 3 bytes dated day 3, b 1 byte day 1, folder c 0 bytes day 2; the strings show 0
		// name up, 1 date up, 2 size up, 4 name down, 5 date down, 6 size down, with .. first in
		// every order.
		String[] expected = { "..abc", "..bca", "..cba", "..bac", "..cba", "..acb", "..abc" };
		for (int order = 0; order < 7; order++) {
			FactoryEnum.sort(list, order);
			assertEquals("order " + order, expected[order], names(list));
		}
		// With folders_first on, c leads the files in either direction: size down gives c a b,
		// name down gives c b a.
		Constants.folders_first = true;
		FactoryEnum.sort(list, 6);
		assertEquals("..cab", names(list));
		FactoryEnum.sort(list, 4);
		assertEquals("..cba", names(list));
	}

	static String names(List<FileDetail> list) {
		StringBuilder sb = new StringBuilder();
		for (FileDetail d : list)
			sb.append(d.getName());
		return sb.toString();
	}

	@Test
	public void selectAllCountsTheRowsNotUnticked() {
		// In select-all mode the count is negative, minus one minus the rows unticked: two
		// unticked give -3, and ticking one again gives -2.
		SelectionManager selection = new SelectionManager(org.robolectric.Robolectric.buildActivity(RootExplorer.class).get());
		final int[] last = new int[1];
		selection.setSelectionListener(new SelectionManager.SelectionListener() {
			public void onSelectionModeChange(int mode) {
			}

			public void onSelectionChange(FileDetail path, boolean selected, int count) {
				last[0] = count;
			}
		});
		FileDetail a = detail("-rw", "a", 1, ""), b = detail("-rw", "b", 1, "");
		selection.selectAll();
		assertTrue(selection.isItemSelected(a));
		selection.toggle(a);
		selection.toggle(b);
		assertEquals(-3, last[0]);
		assertFalse(selection.isItemSelected(a));
		selection.toggle(b);
		assertEquals(-2, selection.getSelectedCount());
		assertTrue(selection.isItemSelected(b));
		// deSelectAll leaves select-all mode and clears every tick.
		selection.deSelectAll();
		assertFalse(selection.inSelectAllMode());
		assertFalse(selection.isItemSelected(b));
	}

	@Test
	public void namesAreFilteredAndSizesFormatted() {
		// filenameFilter drops backslash, slash, colon, star, question mark, quote, angle brackets
		// and bar; formatSdSize keeps bytes whole with the unit after a space, and larger sizes
		// get two decimals with K, MB or GB.
		assertEquals("abcdefghij", StringUtils.filenameFilter("a\\b/c:d*e?f\"g<h>i|j"));
		assertEquals("5 B", StringUtils.formatSdSize(5, "B"));
		assertEquals("1.50K", StringUtils.formatSdSize(1536, ""));
		assertEquals("2.00MB", StringUtils.formatSdSize(2 * 1048576L, ""));
		assertEquals("3.00GB", StringUtils.formatSdSize(3 * 1073741824L, ""));
		// getExtension takes only the part after the last dot.
		assertEquals("gz", StringUtils.getExtension("a.tar.gz"));
		// The last path part is cut to five characters and followed by three dots.
		assertEquals("Downl...", StringUtils.formatForTab(StringUtils.formatFullPathForName("/sdcard/Downloads"), 5));
	}

	@Test
	public void extensionListsMatchWholeLowerCaseExtensions() {
		// Extension checks are case-sensitive and need the whole extension after a dot: PNG, p3, a
		// trailing dot and a bare txt all fail, while b.c.mp3 and a.tar.gz match.
		assertTrue(MimeTypeUtils.isIMAGE_EXT("a.jpeg"));
		assertFalse(MimeTypeUtils.isIMAGE_EXT("a.PNG"));
		assertFalse(MimeTypeUtils.isMUSIC_EXT("a.p3"));
		assertTrue(MimeTypeUtils.isMUSIC_EXT("b.c.mp3"));
		assertTrue(MimeTypeUtils.isAPK_EXT("x.apk"));
		assertTrue(MimeTypeUtils.isRC_EXT("init.rc") && MimeTypeUtils.isTEXT_EXT("init.rc"));
		assertFalse(MimeTypeUtils.isTEXT_EXT("txt"));
		assertFalse(MimeTypeUtils.isZIP_EXT("a.zip."));
		assertTrue(MimeTypeUtils.isTAR_EXT("a.tar.gz"));
	}

	@Test
	public void lastDetailsSizeLeavesOutTheParentRowBelowRoot() {
		RootExplorer.instance = org.robolectric.Robolectric.buildActivity(RootExplorer.class).get();
		RootExplorer.instance.sharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0);
		FragmentHolder root = new FragmentHolder("/", "/", "r", ReListFragment.class, null);
		root.last_details(new java.util.ArrayList<FileDetail>(Arrays.asList(detail("-rw", "a", 1, ""), detail("drw", "b", 1, ""))));
		// At / every entry counts.
		assertEquals(2, root.last_details_size());
		FragmentHolder below = new FragmentHolder("/x", "/x", "x", ReListFragment.class, null);
		below.last_details(new java.util.ArrayList<FileDetail>(Arrays.asList(detail("d", "..", 0, ""), detail("-rw", "a", 1, ""))));
		// Below /, the leading .. row is left out, so two entries count as one.
		assertEquals(1, below.last_details_size());
	}
}
