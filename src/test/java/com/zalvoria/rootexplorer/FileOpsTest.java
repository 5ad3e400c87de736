package com.zalvoria.rootexplorer;

import static com.zalvoria.rootexplorer.BrowseTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/**
	 * Latest AlertDialog Robolectric has seen; every dialog helper reads or clicks that one.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String label(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks, then drains the main looper so the click's work has run.
	 */
	static void press(int button) {
		dialog().getButton(button).performClick();
		Host.idle();
	}

	/** Selects the rows, takes an action mode item, goes to the target folder and takes the menu item. */
	static void pasteInto(RootExplorer app, int modeItem, String target, int menuItem, String... names) {
		Host.tick(app, names);
		Host.actionItem(app, modeItem);
		// Goes up and then into target, so target must be a sibling of the current folder.
		Host.tap(app, "..");
		Host.tap(app, target);
		Host.menu(app, menuItem);
	}

	/** Runs the status screen the app started and waits for the tab's reload. */
	static OpStatusActivity runStatus(RootExplorer app) {
		// Taken before the screen runs so reloaded can tell the new listing by identity.
		List<FileDetail> before = app.getSelectedFragmentHolder().last_details();
		OpStatusActivity status = (OpStatusActivity) Host.runStarted(app);
		Host.reloaded(app, before);
		return status;
	}

	@Test
	public void copyAndPasteCopiesFilesAndFolders() throws Exception {
		File dir = Host.folder(), src = new File(dir, "src"), dst = new File(dir, "dst"), sub = new File(src, "d");
		sub.mkdirs();
		dst.mkdir();
		write(new File(src, "f1.txt"), "one");
		write(new File(src, "f2.txt"), "two!");
		write(new File(sub, "in.txt"), "inner");
		RootExplorer app = Host.startIn(src);
		// Copies two files and folder d from src into dst, leaving the app in dst.
		pasteInto(app, R.id.ic_menu_copy, "dst", R.id.ic_menu_paste, "f1.txt", "f2.txt", "d");
		OpStatusActivity status = runStatus(app);
		assertEquals(Arrays.asList("..", "d", "f1.txt", "f2.txt"), Host.names(app));
		assertEquals("one", read(new File(dst, "f1.txt")));
		assertEquals("two!", read(new File(dst, "f2.txt")));
		assertEquals("inner", read(new File(dst, "d/in.txt")));
		assertEquals("inner", read(new File(sub, "in.txt")));
		// Bytes done and total both read 12: one (3) + two! (4) + inner (5).
		assertEquals(app.getString(R.string.op_copied_size, "12 ", "12 "),
				((TextView) status.findViewById(R.id.progressText2)).getText().toString());
		assertEquals(100, ((ProgressBar) status.findViewById(R.id.progressBar1)).getProgress());
		assertTrue(((TextView) status.findViewById(R.id.progressText1)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
		status.task.cancel();

		// The app is now in dst, so copying f1.txt into its own folder takes the free name f1
		// (1).txt.
		Host.tick(app, "f1.txt");
		Host.actionItem(app, R.id.ic_menu_copy);
		Host.menu(app, R.id.ic_menu_paste);
		runStatus(app).task.cancel();
		assertEquals("one", read(new File(dst, "f1 (1).txt")));
	}

	@Test
	public void cutAndMoveMovesFilesAndFolders() throws Exception {
		File dir = Host.folder(), src = new File(dir, "src"), dst = new File(dir, "dst");
		new File(src, "md").mkdirs();
		dst.mkdir();
		write(new File(src, "m.txt"), "move me");
		write(new File(src, "md/x"), "x");
		RootExplorer app = Host.startIn(src);
		// Moves m.txt and folder md; both sources must be gone afterwards.
		pasteInto(app, R.id.ic_menu_cut, "dst", R.id.ic_menu_move, "m.txt", "md");
		runStatus(app).task.cancel();
		assertEquals(Arrays.asList("..", "m.txt", "md"), Host.names(app));
		assertEquals("move me", read(new File(dst, "m.txt")));
		assertEquals("x", read(new File(dst, "md/x")));
		assertFalse(new File(src, "m.txt").exists());
		assertFalse(new File(src, "md").exists());

		// Merging a folder into its namesake, with a file beside it, empties and removes the source.
		new File(src, "photos").mkdir();
		new File(dst, "photos").mkdir();
		new File(dst, "empty").mkdir();
		new File(dst, "solo").mkdir();
		write(new File(dst, "solo/inner.txt"), "in");
		write(new File(src, "photos/one.jpg"), "1");
		write(new File(dst, "photos/one.jpg"), "old");
		// photos clashes with dst/photos and the mp3 does not, so the clash dialog asks about
		// photos.
		write(new File(src, "song (1).mp3"), "la");
		Host.tap(app, "..");
		Host.tap(app, "src");
		pasteInto(app, R.id.ic_menu_cut, "dst", R.id.ic_menu_move, "photos", "song (1).mp3");
		((CheckBox) dialog().findViewById(R.id.do_for_all)).setChecked(true);
		// Positive with do_for_all ticked merges photos, replacing dst's one.jpg with the source
		// copy.
		press(AlertDialog.BUTTON_POSITIVE);
		runStatus(app).task.cancel();
		assertEquals("1", read(new File(dst, "photos/one.jpg")));
		assertEquals("la", read(new File(dst, "song (1).mp3")));
		assertFalse(new File(src, "song (1).mp3").exists());
		// The clean-up runs after the status screen has closed.
		Host.waitFor(() -> !new File(src, "photos").exists());

		// Moving an empty folder into the folder it is already in leaves it there.
		Host.tick(app, "empty");
		Host.actionItem(app, R.id.ic_menu_cut);
		Host.menu(app, R.id.ic_menu_move);
		// join waits for the worker to end, so the check below sees its final state.
		BaseTask move = runStatus(app).task;
		move.task.join();
		move.cancel();
		assertTrue(new File(dst, "empty").isDirectory());

		// A folder moved to another file system is gone when the move's thread ends.
		File shm = new File("/dev/shm", "t" + System.nanoTime());
		shm.mkdir();
		try {
			Host.tick(app, "solo");
			Host.actionItem(app, R.id.ic_menu_cut);
			// Tab 0 starts at /, so the path is walked from there.
			app.getSupportActionBar().getTabAt(0).select();
			Host.idle();
			Host.tap(app, "dev");
			Host.tap(app, "shm");
			Host.tap(app, shm.getName());
			Host.menu(app, R.id.ic_menu_move);
			// No reload is awaited here; join waits for the worker instead.
			move = ((OpStatusActivity) Host.launch(app)).task;
			move.task.join();
			move.cancel();
			assertEquals("in", read(new File(shm, "solo/inner.txt")));
			assertFalse(new File(dst, "solo").exists());
		} finally {
			// Removes the target and whatever the move put in it, even when an assertion failed.
			new ProcessBuilder("rm", "-r", shm.getPath()).start().waitFor();
		}
	}

	@Test
	public void deleteRemovesFilesAndWholeFoldersAfterConfirming() throws Exception {
		File dir = Host.folder();
		write(new File(dir, "del.txt"), "");
		new File(dir, "deldir/inner").mkdirs();
		write(new File(dir, "deldir/inner/f"), "f");
		write(new File(dir, "keep"), "");
		RootExplorer app = Host.startIn(dir);
		Host.tick(app, "del.txt", "deldir");
		Host.actionItem(app, R.id.ic_menu_delete);
		// Negative cancels: no screen starts and the file stays.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(app).peekNextStartedActivityForResult());
		assertTrue(new File(dir, "del.txt").exists());

		Host.tick(app, "del.txt", "deldir");
		Host.actionItem(app, R.id.ic_menu_delete);
		// The confirm dialog shows del_operation in the name field.
		assertEquals(app.getString(R.string.del_operation), label(dialog(), R.id.existing_file_name));
		press(AlertDialog.BUTTON_POSITIVE);
		runStatus(app).task.cancel();
		assertEquals(Arrays.asList("..", "keep"), Host.names(app));
		assertFalse(new File(dir, "del.txt").exists());
		assertFalse(new File(dir, "deldir").exists());
	}

	@Test
	public void renameShowsTheOldNameAndDropsForbiddenCharacters() throws Exception {
		File dir = Host.folder();
		write(new File(dir, "old.txt"), "data");
		RootExplorer app = Host.startIn(dir);
		Host.tick(app, "old.txt");
		Host.actionItem(app, R.id.rename);
		EditText name = (EditText) dialog().findViewById(R.id.txtName);
		assertEquals("old.txt", name.getText().toString());
		// Colon, star and question mark are dropped, leaving new.txt with the old content.
		name.setText("n:e*w?.txt");
		List<FileDetail> before = app.getSelectedFragmentHolder().last_details();
		press(AlertDialog.BUTTON_POSITIVE);
		Host.reloaded(app, before);
		assertEquals(Arrays.asList("..", "new.txt"), Host.names(app));
		assertEquals("data", read(new File(dir, "new.txt")));
	}

	@Test
	public void propertiesShowWhatTheListingAndTheFileTell() throws Exception {
		File dir = Host.folder();
		File file = write(new File(dir, "p.txt"), "abc");
		// Owner set to uid 65534, which the dialog must show by name, nobody.
		Files.setAttribute(file.toPath(), "unix:uid", 65534);
		new File(dir, "sub").mkdir();
		write(new File(dir, "sub/a"), "12345");
		write(new File(dir, "sub/b"), "67");
		Files.createSymbolicLink(new File(dir, "ln").toPath(), file.toPath());
		RootExplorer app = Host.startIn(dir);
		Host.tick(app, "p.txt");
		Host.actionItem(app, R.id.properties);
		AlertDialog dialog = dialog();
		// The MD5 is worked out later; op_summing shows until it is done.
		Host.waitFor(() -> !label(dialog, R.id.lblMD5).equals(app.getString(R.string.op_summing)));
		assertEquals("p.txt", label(dialog, R.id.lblName));
		assertEquals(dir.getPath(), label(dialog, R.id.lblLocation));
		assertEquals("-rw-r--r--", label(dialog, R.id.lblPermissions));
		// Size here has no trailing space, unlike the listing.
		assertEquals("3", label(dialog, R.id.lblSize));
		assertTrue(label(dialog, R.id.lblTimestamp).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(app.getString(R.string.owner_label), label(dialog, R.id.captionOwner));
		assertEquals("nobody", label(dialog, R.id.lblOwner));
		assertEquals("root", label(dialog, R.id.lblGroup));
		// The MIME field shows the extension with its dot.
		assertEquals(".txt", label(dialog, R.id.lblMime));
		// Expected digest of the file's three bytes, abc, in lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", label(dialog, R.id.lblMD5));
		assertEquals(View.GONE, dialog.findViewById(R.id.lblSymlink).getVisibility());

		Host.tick(app, "sub");
		Host.actionItem(app, R.id.properties);
		AlertDialog folder = dialog();
		// A folder's size is summed over its files, 5 + 2, and shown as 7 with a space; folders
		// get no MD5.
		Host.waitFor(() -> label(folder, R.id.lblSize).equals("7 "));
		assertEquals(View.GONE, folder.findViewById(R.id.lblMD5).getVisibility());

		Host.tick(app, "ln");
		Host.actionItem(app, R.id.properties);
		// For a link the symlink row shows, with an arrow and the target path.
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.lblSymlink).getVisibility());
		assertEquals("-> " + file.getPath(), label(dialog(), R.id.lblSymlink));
	}

	/**
	 * SelectionHolder of real files under tag t; target_name starts as the file name, rights only
	 * mark folders, and mode comes back as the request code of the started screen.
	 */
	static SelectionHolder holder(int mode, File... files) {
		List<FileDetail> list = new ArrayList<FileDetail>();
		for (File f : files) {
			FileDetail d = new FileDetail();
			d.location = f.getParent();
			d.setName(f.getName());
			d.target_name = f.getName();
			d.rights = f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--";
			list.add(d);
		}
		return new SelectionHolder("t", mode, list);
	}

	@Test
	public void clashCheckAsksPerItemOrForAll() throws Exception {
		File dir = Host.folder(), dst = new File(dir, "dst");
		dst.mkdir();
		File a = write(new File(dir, "a"), ""), b = write(new File(dir, "b"), ""), c = write(new File(dir, "c"), "");
		write(new File(dst, "a"), "");
		write(new File(dst, "b"), "");
		RootExplorer app = Host.start();

		// One clash: no do_for_all box; positive marks the item isMergeOrReplace and starts the
		// screen with request code 162.
		SelectionHolder one = holder(162, a);
		new FactoryRunnable.FileOverrideCheck(one, dst.getPath()).run();
		assertEquals(app.getString(R.string.file_title, "a"), label(dialog(), R.id.existing_file_name));
		assertEquals(View.GONE, dialog().findViewById(R.id.do_for_all).getVisibility());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(one.getTodoList().get(0).isMergeOrReplace);
		assertEquals(162, shadowOf(app).getNextStartedActivityForResult().requestCode);

		// a and b clash, c does not: neutral skips a, the dialog moves on to b, positive merges b,
		// and c only gets dst as target_location.
		SelectionHolder three = holder(162, a, b, c);
		new FactoryRunnable.FileOverrideCheck(three, dst.getPath()).run();
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(app.getString(R.string.file_title, "b"), label(dialog(), R.id.existing_file_name));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(three.getTodoList().get(0).isSkip);
		assertTrue(three.getTodoList().get(1).isMergeOrReplace);
		assertFalse(three.getTodoList().get(2).isSkip);
		assertEquals(dst.getPath(), three.getTodoList().get(2).target_location);
		assertEquals(162, shadowOf(app).getNextStartedActivityForResult().requestCode);

		// Neutral with do_for_all skips all three, c included, and starts nothing; positive with
		// do_for_all marks all three for merge or replace and starts request code 163.
		SelectionHolder all = holder(163, a, b, c);
		new FactoryRunnable.FileOverrideCheck(all, dst.getPath()).run();
		((CheckBox) dialog().findViewById(R.id.do_for_all)).setChecked(true);
		press(AlertDialog.BUTTON_NEUTRAL);
		for (FileDetail d : all.getTodoList())
			assertTrue(d.isSkip && dst.getPath().equals(d.target_location));
		assertNull(shadowOf(app).peekNextStartedActivityForResult());
		new FactoryRunnable.FileOverrideCheck(all = holder(163, a, b, c), dst.getPath()).run();
		((CheckBox) dialog().findViewById(R.id.do_for_all)).setChecked(true);
		press(AlertDialog.BUTTON_POSITIVE);
		for (FileDetail d : all.getTodoList())
			assertTrue(d.isMergeOrReplace && dst.getPath().equals(d.target_location));
		assertEquals(163, shadowOf(app).getNextStartedActivityForResult().requestCode);

		SelectionHolder cancelled = holder(162, a, b);
		new FactoryRunnable.FileOverrideCheck(cancelled, dst.getPath()).run();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(cancelled.getTodoList().isEmpty());
		assertNull(shadowOf(app).peekNextStartedActivityForResult());

		// dst lies inside dir, so moving dir there is refused with inner_operation.
		SelectionHolder inner = holder(162, dir);
		new FactoryRunnable.FileOverrideCheck(inner, dst.getPath()).run();
		assertEquals(app.getString(R.string.inner_operation), label(dialog(), R.id.existing_file_name));
		assertNull(shadowOf(app).peekNextStartedActivityForResult());
	}

	@Test
	public void copyIntoTheSameFolderTakesAFreeName() throws Exception {
		File dir = Host.folder();
		write(new File(dir, "a.txt"), "");
		write(new File(dir, "a (1).txt"), "");
		write(new File(dir, "b"), "");
		// The counter goes before the extension and skips taken names: a (1).txt exists, so a.txt
		// gets a (2).txt, and b with no extension gets b (1).
		FileDetail a = holder(162, new File(dir, "a.txt")).getTodoList().get(0);
		a.target_location = dir.getPath();
		assertEquals("a (2).txt", CmdUtils.getNoExistsName(a));
		FileDetail b = holder(162, new File(dir, "b")).getTodoList().get(0);
		b.target_location = dir.getPath();
		assertEquals("b (1)", CmdUtils.getNoExistsName(b));
	}

	@Test
	public void escapeQuotesANameWithAQuote() throws Exception {
		File dir = Host.folder();
		write(new File(dir, "it's.txt"), "q");
		// escape trims the outer spaces, wraps the path in single quotes and writes each quote
		// inside as '\'' so a shell reads it back unchanged.
		String escaped = CmdUtils.escape(" " + dir + "/it's.txt ");
		assertEquals("'" + dir + "/it'\\''s.txt'", escaped);
		// The escaped name works in a real shell command run through ROOT_MANAGER.
		assertTrue(CmdUtils.ROOT_MANAGER.runCommandAuto("cat " + escaped).getMessage().equals("q"));
	}

	@Test
	public void cancelStopsBeforeTheNextItem() throws Exception {
		File dir = Host.folder();
		File a = write(new File(dir, "a"), ""), b = write(new File(dir, "b"), ""), c = write(new File(dir, "c"), "");
		Host.start();
		final boolean[] finished = new boolean[1];
		// Mode 164 task over a, b and c, cancelled at once: onFinished must still come, and b and
		// c must be untouched.
		BaseTask task = new BaseTask(holder(164, a, b, c), new FactoryInterface.OnTaskListener<Long, FileItem>() {
			public void onFinished() {
				finished[0] = true;
			}

			public void onCancelled() {
			}

			public void onProgressUpdate(FileItem value) {
			}

			public void onSumUpdate(Long value) {
			}

			public void onPerSecond(Long percent) {
			}

			public void getTag() {
			}

			public void onSearching(Object obj) {
			}
		});
		task.cancel();
		Host.waitFor(() -> finished[0]);
		assertTrue(b.exists() && c.exists());
	}
}
