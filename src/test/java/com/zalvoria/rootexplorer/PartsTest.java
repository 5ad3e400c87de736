/*
 * Tests single parts of the app one by one: row icons loaded from files, the crash handler's
 * report, each SQLiteHelper table call, and upgrading an old database. They also cover the content
 * provider, parsing mount and df output, tab titles, and detecting the external card. The last of
 * these redefines mount inside the stub's long-lived shell and calls the private initSdcard
 * through reflection. The row-icon test drives the real screen through Host, while the others call
 * the classes directly on Robolectric's application.
 */
package com.zalvoria.rootexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.chrisplus.rootmanager.container.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	/** Waits until the row's placeholder icon gives way to the loaded image. */
	static Drawable shown(RootExplorer app, String name, int placeholder) {
		ImageView icon = (ImageView) Host.row(app, name).findViewById(R.id.icon);
		// A loaded bitmap has no resource id, so the wait ends once the drawable is no longer the
		// placeholder resource.
		Host.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != placeholder);
		return icon.getDrawable();
	}

	@Test
	public void picturesAndApksShowTheirOwnImages() throws Exception {
		File dir = Host.folder();
		// A 200 by 100 picture is expected back as 64 by 32, that is scaled so its width becomes
		// 64 while the 2:1 ratio is kept.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pic.png"));
		// The apk is copied from the build's packaged resources, so that file must already exist
		// under target when the test runs.
		Files.copy(new File("target/resources.ap_").toPath(), new File(dir, "app.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
		RootExplorer app = Host.startIn(dir);
		BitmapDrawable picture = (BitmapDrawable) shown(app, "pic.png", R.drawable.image);
		assertEquals(64, picture.getBitmap().getWidth());
		assertEquals(32, picture.getBitmap().getHeight());
		// The package in app.apk is built from this app's resources: its icon is R.drawable.root.
		assertEquals(R.drawable.root, shadowOf(shown(app, "app.apk", R.drawable.apk)).getCreatedFromResId());
	}

	@Test
	public void uncaughtExceptionsLeaveAReportAndReachSendReport() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is whatever the application installed when Robolectric created it; it is
		// called directly, with a thread that never ran.
		handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
		// reports[0] is taken as this crash's report, so the crash folder is expected to hold just
		// this one; the loop at the end removes them all.
		File[] reports = new File(Constants.RE_CRASH_PATH).listFiles();
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		// The report opens with the app name and version "1.0" on one line, followed by the
		// thread's name.
		assertTrue(report.startsWith(app.getString(R.string.app_name) + " 1.0\nThread: worker\n"));
		assertTrue(report.contains("IllegalStateException: boom"));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(
				l -> l.msg.startsWith("reportError " + app.getString(R.string.app_name) + " 1.0\nThread: worker")));
		for (File f : reports)
			f.delete();
	}

	/**
	 * The cursor is closed once its size has been read, so a query can be passed straight in.
	 */
	static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void databaseCallsReadAndWriteTheirTables() throws Exception {
		SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
		long id = db.insert_bookmarks("/a", "b", "-rw");
		assertEquals(1, count(db.query_bookmarks("/a", "b")));
		assertTrue(db.delete_bookmarks_by_id(id));
		assertEquals(0, count(db.query_bookmarks()));

		// Tab 2 is inserted before tab 1, yet query_tabs returns "one" first, so the rows come
		// back ordered by that first argument, not by insertion.
		assertTrue(db.insert_tabs(2, "two", "/b", null, "me", "secret", null) > 0);
		assertTrue(db.insert_tabs(1, "one", "/a", "/a/x", null, "pw", "p1") > 0);
		assertEquals(1, db.update_home_path(2, "/c"));
		Cursor tabs = db.query_tabs();
		tabs.moveToFirst();
		assertEquals("one", tabs.getString(2));
		// Column 3 of tab 2 shows the "/c" given by update_home_path, and column 6 holds its
		// password, which is stored encrypted.
		tabs.moveToNext();
		assertEquals("/c", tabs.getString(3));
		assertNotEquals("secret", tabs.getString(6));
		// Encrypting "secret" again with AesSeed() gives the stored text, so the same seed and
		// input always give the same ciphertext.
		assertEquals(AESUtils.encrypt(AESUtils.AesSeed(), "secret"), tabs.getString(6));
		tabs.close();
		assertTrue(db.delete_tabs());

		db.insert_filesystems("vfat");
		assertEquals(1, count(db.query_filesystems()));

		long smb = db.insert_smb_servers(null, "dom", "host", "u", null);
		assertTrue(db.update_smb_servers_display_name(smb, "Share"));
		assertEquals(1, db.update_smb_servers_by_id(smb, "Share", "dom", "host2", "u", "p"));
		Cursor server = db.query_smb_servers_by_id(smb);
		// The value is read without moveToFirst, so query_smb_servers_by_id returns a cursor
		// already on its row; the same holds for query_file_extensions below.
		assertEquals("host2", server.getString(2));
		server.close();
		assertEquals(1, count(db.query_smb_servers()));
		assertTrue(db.delete_smb_serversby_id(smb));

		db.insert_file_extensions(1, "txt", "text/plain", "app", "act");
		assertEquals(1, db.update_file_extensions(2, "txt", "text/x", "app", "act"));
		Cursor ext = db.query_file_extensions("txt");
		assertEquals("text/x", ext.getString(2));
		ext.close();
		// A second insert for "txt" returns -1, the failure value of SQLite inserts, so an
		// extension already stored is refused rather than added twice.
		assertEquals(-1, db.insert_file_extensions(1, "txt", "x", "a", "b"));
		db.insert_file_mime_types(1, "image/png", "image/png", "app", "act");
		assertEquals(1, db.update_file_mime_types(3, "image/png", "image/*", "app", "act"));
		assertEquals(1, count(db.query_file_mime_types()));
		assertEquals(1, count(db.query_file_mime_types("image/png")));

		long thumb = db.insert_thumbnails("pic", "/t/pic");
		assertEquals(1, count(db.query_thumbnails("pic")));
		assertEquals(1, db.update_thumbnails_by_id(thumb));
		assertTrue(db.delete_thumbnails(System.currentTimeMillis()));

		// The first transaction ends without setTransactionSuccessful and is rolled back, while
		// the second is marked successful and kept; the two queries below check both outcomes.
		db.beginTransaction();
		db.insert_bookmarks("/r", "rolled back", "d");
		db.endTransaction();
		db.beginTransaction();
		db.insert_bookmarks("/k", "kept", "d");
		db.setTransactionSuccessful();
		db.endTransaction();
		assertEquals(0, count(db.query_bookmarks("/r", "rolled back")));
		assertEquals(1, count(db.query_bookmarks("/k", "kept")));
		db.close();
	}

	static List<String> schema(Context context) {
		// Constructing and closing the helper is relied on to create or upgrade explorer.db on
		// disk; the raw file is then read without the helper.
		SQLiteHelper helper = new SQLiteHelper(context);
		helper.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("explorer.db").getPath(), null, 0);
		// SQLite's own tables and android_metadata are left out, and the order by name lets two
		// schemas compare equal whatever order they were created in.
		Cursor c = db.rawQuery("select sql from sqlite_master where name not like 'sqlite%' and name <> 'android_metadata' order by name", null);
		List<String> sql = new ArrayList<String>();
		while (c.moveToNext())
			sql.add(c.getString(0));
		c.close();
		db.close();
		return sql;
	}

	@Test
	public void anOldDatabaseIsUpgradedToTheSameTables() {
		Context context = RuntimeEnvironment.getApplication();
		List<String> fresh = schema(context);
		// A fresh database has nine schema entries; the old one below has only a bookmarks table
		// at version 1, so the helper's upgrade must produce the same nine statements.
		assertEquals(9, fresh.size());
		context.deleteDatabase("explorer.db");
		SQLiteDatabase old = context.openOrCreateDatabase("explorer.db", 0, null);
		old.execSQL("create table bookmarks (_id integer primary key autoincrement, location text not null, name text not null, flags text not null);");
		old.setVersion(1);
		old.close();
		assertEquals(fresh, schema(context));
	}

	@Test
	public void contentProviderAnswersEveryCallWithNothing() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = Uri.parse(GetContentProvider.contentUri);
		// A non-null client shows that a provider is registered for contentUri; each call after it
		// answers with null or 0.
		assertNotNull(resolver.acquireContentProviderClient(uri));
		assertNull(resolver.query(uri, null, null, null, null));
		assertNull(resolver.getType(uri));
		assertNull(resolver.insert(uri, new ContentValues()));
		assertEquals(0, resolver.update(uri, new ContentValues(), null, null));
		assertEquals(0, resolver.delete(uri, null, null));
	}

	@Test
	public void mountLinesAndDfTellStorageApart() throws Exception {
		// A mount line gives device, mount point, type and options: vfat under /mnt/media_rw and
		// exFAT under /storage count as card storage, while ext4 on /data does not.
		SystemDetail sd = CmdUtils.parseMountForOne("/dev/block/vold/179:65 /mnt/media_rw/sdcard1 vfat rw,dirsync,nosuid 0 0");
		assertEquals("/dev/block/vold/179:65", sd.from);
		assertEquals("/mnt/media_rw/sdcard1", sd.to);
		assertTrue(sd.isSdcard());
		assertTrue(CmdUtils.parseMountForOne("/dev/fuse /storage/usb exFAT rw 0 0").isSdcard());
		assertFalse(CmdUtils.parseMountForOne("/dev/block/mmcblk0p31 /data ext4 rw 0 0").isSdcard());

		File a = Host.folder(), b = Host.folder();
		// parseDF answers with four space-separated fields, the last all digits, and two folders
		// on one file system give the same answer.
		assertTrue(CmdUtils.parseDF(a.getPath()).matches("\\S+ \\S+ \\S+ \\d+"));
		assertEquals(CmdUtils.parseDF(a.getPath()), CmdUtils.parseDF(b.getPath()));
		assertFalse(Constants.isSameStorage(a.getPath(), "/proc"));
	}

	@Test
	public void aVfatMountOnAnotherFileSystemBecomesExternalStorage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// "/" and internal storage get their own titles and icons, and any other path takes its
		// last segment, "music" here, with the blue folder icon.
		assertEquals(context.getString(R.string.root_title), FactoryEnum.FragmentType.getTabTitle(context, "/"));
		assertEquals(context.getString(R.string.internal_title),
				FactoryEnum.FragmentType.getTabTitle(context, FactoryEnum.FragmentType.INTERNAL_SD_PATH));
		assertEquals(R.drawable.local, FactoryEnum.FragmentType.getTabRes(context, FactoryEnum.FragmentType.INTERNAL_SD_PATH));
		assertEquals("music", FactoryEnum.FragmentType.getTabTitle(context, "/x/music"));
		assertEquals(R.drawable.folder_blue, FactoryEnum.FragmentType.getTabRes(context, "/x/music"));

		// initSdcard is private and static, so it is called through reflection to rerun the
		// detection after mount has been redefined.
		Method init = Constants.class.getDeclaredMethod("initSdcard");
		init.setAccessible(true);
		try {
			// The function stays defined in the long-lived plain shell, so the mount call made by
			// initSdcard prints just this line.
			CmdUtils.ROOT_MANAGER.runCommandAuto("mount() { echo '/dev/block/vold/179:1 /proc vfat rw 0 0'; }");
			init.invoke(null);
			// A vfat mount on /proc, which lies on another file system than internal storage,
			// becomes the external card.
			assertEquals("/proc", Constants.get_EXTERNAL_SDCARD());
			// A vfat mount on a folder inside internal storage shares its file system, so the
			// external card stays equal to the internal one.
			CmdUtils.ROOT_MANAGER.runCommandAuto("mount() { echo '/dev/block/vold/179:1 " + Host.folder() + " vfat rw 0 0'; }");
			init.invoke(null);
			assertEquals(Constants.get_INTERNAL_SDCARD(), Constants.get_EXTERNAL_SDCARD());
		} finally {
			// Ending the shells drops the fake mount, and rerunning initSdcard brings back the
			// real values for later tests.
			Shell.closeAll();
			init.invoke(null);
		}
	}
}
