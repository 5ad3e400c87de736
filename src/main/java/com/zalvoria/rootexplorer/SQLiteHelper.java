/*
 * Stores and reads the file manager's saved data in a SQLite database: tabs, filesystems, SMB
 * servers, file-extension and MIME-type actions, bookmarks and thumbnails. The constructor opens
 * one writable handle through ReSQLiteOpenHelper, and every method shares it, so they all need it
 * open. close() releases it and init() opens a fresh one on the same object. Queries return raw
 * Cursors that the caller owns, and writes pass back the row id or affected-row count from
 * SQLiteDatabase, where -1 from insert means failure. The transaction methods wrap the same handle
 * so several writes can commit together.
 */
package com.zalvoria.rootexplorer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class SQLiteHelper {
	private final Context context;
	/**
	 * These two fields are not final because init() replaces them.
	 */
	private ReSQLiteOpenHelper reSQLiteOpenHelper;
	private SQLiteDatabase sqliteDatabase;

	public SQLiteHelper(Context context) {
		this.context = context;
		reSQLiteOpenHelper = new ReSQLiteOpenHelper(this.context);
		sqliteDatabase = reSQLiteOpenHelper.getWritableDatabase();
	}

	/**
	 * Reopens after close() by building a new helper and writable handle, and returns this so a
	 * call can be chained, e.g. helper.init().query_tabs().
	 */
	public SQLiteHelper init() {
		reSQLiteOpenHelper = new ReSQLiteOpenHelper(this.context);
		sqliteDatabase = reSQLiteOpenHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database the helper opened; later calls on this object need init() first.
	 */
	public void close() {
		reSQLiteOpenHelper.close();
	}
	
	/**
	 * Reports the handle's own open state, so it turns false after close().
	 */
	public boolean isOpen(){
		if(sqliteDatabase==null)
			return false;
		else 
			return sqliteDatabase.isOpen();
	}

	/**
	 * Adds one tab row and returns its row id. A null last_path, userid or path_id is left out of
	 * the row so that column takes its schema default, while the password is always encrypted with
	 * AESUtils under AesSeed() before it is stored.
	 */
	public long insert_tabs(int tab_no, String label, String home_path, String last_path, String userid, String pwd,String path_id) {
		ContentValues cv = new ContentValues();
		cv.put("tab_no", tab_no);
		cv.put("label", label);
		cv.put("home_path", home_path);
		if (last_path != null)
			cv.put("last_path", last_path);
		if (userid != null)
			cv.put("userid", userid);
		try {
			// Because encryption runs inside the try, a failure here skips the insert as well.
			cv.put("password", AESUtils.encrypt(AESUtils.AesSeed(), pwd));
			if (path_id != null)
				cv.put("path_id", path_id);
			return sqliteDatabase.insert("tabs", null, cv);
		} catch (Exception e) {
			// 加密或插入失败时返回 -1
		}
		return -1;
	}

	/**
	 * Matches on tab_no, not _id, and returns the number of rows changed, which is 0 when no tab
	 * has that number.
	 */
	public long update_home_path(int tab_id, String home_path) {
		ContentValues cv = new ContentValues();
		if (home_path != null)
			cv.put("home_path", home_path);
		final String WHERE_CLAUSE = "tab_no=" + tab_id;
		return sqliteDatabase.update("tabs", cv, WHERE_CLAUSE, null);
	}

	/**
	 * Rows come back sorted by tab_no, and the password column holds the encrypted text written by
	 * insert_tabs.
	 */
	public Cursor query_tabs() {
		final String columns[] = new String[] {
				"_id",
				"tab_no",
				"label",
				"home_path",
				"last_path",
				"userid",
				"password",
				"path_id"
				};
		return sqliteDatabase.query("tabs",
				columns, null, null, null, null, "tab_no");
	}

	/**
	 * Removes every tab row and returns false when the table was already empty.
	 */
	public boolean delete_tabs() {
	return sqliteDatabase.delete("tabs", null, null) > 0;
	}

	public Cursor query_filesystems() {
		final String columns[] = new String[] {
				"_id",
				"name",
				"show_mount_button"
				};
		return sqliteDatabase.query("filesystems",
				columns, null, null, null, null, null);
	}

	public long insert_filesystems(String filesystems) {
		ContentValues cv = new ContentValues();
		cv.put("name", filesystems);
		// A new filesystem always starts with the mount button shown (1).
		cv.put("show_mount_button", 1);
		return sqliteDatabase.insert("filesystems", null, cv);
	}

	public Cursor query_smb_servers() {
		final String columns[] = new String[] {
				"_id",
				"display_name",
				"domain",
				"server",
				"userid",
				"password" };
		return sqliteDatabase.query("smb_servers",
				columns,
				null, null, null, null, "display_name");
	}

	/**
	 * The cursor is moved to its first row so callers can read columns at once; with no matching
	 * id the cursor is empty and that move fails, so check getCount() before reading.
	 */
	public Cursor query_smb_servers_by_id(long id) {
		final String WHERE_CLAUSE = "_id=" + id;
		final Cursor cursor = sqliteDatabase.query(
				"smb_servers",
				new String[] {
			"display_name",
			"domain",
			"server",
			"userid",
			"password" },
			WHERE_CLAUSE, null, null, null, null,
			null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public boolean delete_smb_serversby_id(long id) {
		final String WHERE_CLAUSE = "_id=" + id;
		return sqliteDatabase.delete(
				"smb_servers",
				WHERE_CLAUSE, null) > 0;
	}

	/**
	 * True only when exactly one row changed, so an unknown id gives false.
	 */
	public boolean update_smb_servers_display_name(long id, String display_name) {
		final String WHERE_CLAUSE = "_id=" + id;
		ContentValues cv = new ContentValues();
		cv.put("display_name", display_name);
		return sqliteDatabase.update(
				"smb_servers",
				cv, WHERE_CLAUSE, null) == 1;
	}

	/**
	 * Overwrites all five columns; unlike insert_smb_servers, a null argument here is written as
	 * NULL. Returns the number of rows changed.
	 */
	public long update_smb_servers_by_id(long id, String display_name, String domain, String server, String userid, String password) {
		final String WHERE_CLAUSE = "_id=" + id;
		ContentValues cv = new ContentValues();
		cv.put("display_name", display_name);
		cv.put("domain", domain);
		cv.put("server", server);
		cv.put("userid", userid);
		cv.put("password", password);
		return sqliteDatabase.update(
				"smb_servers",
				cv, WHERE_CLAUSE, null);
	}

	/**
	 * A null optional field is left out so the row keeps the column default; server is always put.
	 */
	public long insert_smb_servers(String display_name, String domain, String server, String userid, String password) {
		ContentValues cv = new ContentValues();
		if (display_name != null)
			cv.put("display_name",
					display_name);
		if (domain != null)
			cv.put("domain", domain);
		cv.put("server", server);
		if (userid != null)
			cv.put("userid", userid);
		if (password != null)
			cv.put("password", password);
		return sqliteDatabase.insert("smb_servers", null, cv);
	}
	
	/*file_extensions*/
	public Cursor query_file_extensions(){
		// Loads every extension rule and leaves the cursor on its first row, or empty when the
		// table has none.
		final Cursor cursor = sqliteDatabase.query(
				"file_extensions", new String[] {
						"_id",
						"action",
						"key_file_extension",
						"mime_type",
						"application",
						"activity" },
						null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Looks up the rule for one extension key, bound as a parameter; String.valueOf turns a null
	 * key into the text "null", which matches only a row keyed by that text.
	 */
	public Cursor query_file_extensions(String key_file_extension) {
	final Cursor cursor = sqliteDatabase.query(
			"file_extensions", new String[] {
					"_id",
					"action",
					"mime_type",
					"application",
					"activity" },
			"key_file_extension=?", new String[] { String.valueOf(key_file_extension) }, null, null, null);
	if (cursor != null) {
		cursor.moveToFirst();
	}
	return cursor;
	}
	
	public long insert_file_extensions(int action, String key_file_extension,
			String mime_type, String application, String activity){
		ContentValues cv = new ContentValues();
		cv.put("action", action);
		cv.put("key_file_extension", key_file_extension);
		cv.put("mime_type", mime_type);
		cv.put("application", application);
		cv.put("activity", activity);
		return sqliteDatabase.insert("file_extensions", null, cv);
	}
	
	/**
	 * Changes the action, MIME type, application and activity of the rule whose key matches,
	 * leaving the key itself unchanged; returns 0 when no row has that key.
	 */
	public long update_file_extensions(int action, String key_file_extension,
			String mime_type, String application, String activity){
		ContentValues cv = new ContentValues();
		cv.put("action", action);
		cv.put("mime_type", mime_type);
		cv.put("application", application);
		cv.put("activity", activity);
		return sqliteDatabase.update("file_extensions", cv, "key_file_extension=?", new String[] { String.valueOf(key_file_extension) });
	}
	/*end*/
	        
	/*file_mime_types*/
	public Cursor query_file_mime_types(){
		// Same shape as the extension queries, keyed by key_mime_type instead.
		final Cursor cursor = sqliteDatabase.query(
				"file_mime_types", new String[] {
						"_id",
						"action",
						"key_mime_type",
						"mime_type",
						"application",
						"activity" },
						null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor query_file_mime_types(String key_mime_type) {
	final Cursor cursor = sqliteDatabase.query(
			"file_mime_types", new String[] {
					"_id",
					"action",
					"mime_type",
					"application",
					"activity" },
			"key_mime_type=?", new String[] { String.valueOf(key_mime_type) }, null, null, null);
	if (cursor != null) {
		cursor.moveToFirst();
	}
	return cursor;
	}
	
	public long insert_file_mime_types(int action, String key_mime_type,
			String mime_type, String application, String activity){
		ContentValues cv = new ContentValues();
		cv.put("action", action);
		cv.put("key_mime_type", key_mime_type);
		cv.put("mime_type", mime_type);
		cv.put("application", application);
		cv.put("activity", activity);
		return sqliteDatabase.insert("file_mime_types", null, cv);
	}
	
	/**
	 * Mirrors update_file_extensions: key_mime_type selects the row and is not rewritten.
	 */
	public long update_file_mime_types(int action, String key_mime_type,
			String mime_type, String application, String activity){
		ContentValues cv = new ContentValues();
		cv.put("action", action);
		cv.put("mime_type", mime_type);
		cv.put("application", application);
		cv.put("activity", activity);
		return sqliteDatabase.update("file_mime_types", cv, "key_mime_type=?", new String[] { String.valueOf(key_mime_type) });
	}
	/*end file_mime_types*/

	public Cursor query_bookmarks() {
		// Ordered by location, then by name within each location.
		final String columns[] = new String[] {
				"_id",
				"location",
				"name",
				"flags" };
		return sqliteDatabase.query("bookmarks",
				columns, null, null, null, null,
				"location,name");
	}

	public Cursor query_bookmarks(String location, String name) {
		// Matches bookmarks whose location and name both equal the arguments exactly, with both
		// values bound as parameters.
		String WHERE_CLAUSE = "location=? and name=?";
		final String columns[] = new String[] {
				"_id",
				"location",
				"name",
				"flags" };
		return sqliteDatabase.query("bookmarks",
				columns, WHERE_CLAUSE, new String[] {location,name}, null, null,
				"location,name");
	}

	/**
	 * True if a row was deleted.
	 */
	public boolean delete_bookmarks_by_id(long id) {
		final String WHERE_CLAUSE = "_id=" + id;
		return sqliteDatabase.delete("bookmarks",
				WHERE_CLAUSE, null) > 0;
	}

	public long insert_bookmarks(String location, String name, String flags) {
		ContentValues cv = new ContentValues();
		cv.put("location", location);
		cv.put("name", name);
		cv.put("flags", flags);
		return sqliteDatabase.insert("bookmarks", null, cv);
	}

	public Cursor query_thumbnails(String filename) {
		String WHERE_CLAUSE = "name=?";
		final String columns[] = new String[] { 
				"_id",
				"name",
				"image_path"};
		// Distinct query on name, left on the first row; the cursor is empty when no thumbnail is
		// recorded for that name.
		Cursor cursor = sqliteDatabase.query(true, "thumbnails",
				columns, WHERE_CLAUSE, new String[] { String.valueOf(filename) }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public long insert_thumbnails(String filename, String path) {
		ContentValues cv = new ContentValues();
		cv.put("name", filename);
		cv.put("image_path", path);
		// timestamp and last_checked both start at the insert time, so delete_thumbnails removes a
		// new row only once its cutoff reaches that moment.
		long now = System.currentTimeMillis();
		cv.put("timestamp", now);
		cv.put("last_checked", now);
		return sqliteDatabase.insert("thumbnails", null, cv);
	}

	/**
	 * Refreshes last_checked to now, which keeps the row out of delete_thumbnails for any cutoff
	 * earlier than this call.
	 */
	public long update_thumbnails_by_id(long id) {
		final String WHERE_CLAUSE = "_id=" + id;
		ContentValues cv = new ContentValues();
		cv.put("last_checked", System.currentTimeMillis());
		return sqliteDatabase.update("thumbnails", cv, WHERE_CLAUSE, null);
	}
	
	/**
	 * Removes rows whose last_checked is at or before the cutoff in milliseconds: a row checked at
	 * 5000 goes with max_timestamp 5000 but stays with 4999. Returns true if any row was removed.
	 */
	public boolean delete_thumbnails(long max_timestamp) {
		final String WHERE_CLAUSE = "last_checked<=" + max_timestamp;
		return sqliteDatabase.delete("thumbnails", WHERE_CLAUSE, null) > 0;
	}
	
	/**
	 * The usual SQLiteDatabase order is beginTransaction(), the writes,
	 * setTransactionSuccessful(), then endTransaction() in a finally block; ending without the
	 * success call rolls the writes back.
	 */
	public void beginTransaction(){
		sqliteDatabase.beginTransaction();
	}
	
	public void setTransactionSuccessful(){
		sqliteDatabase.setTransactionSuccessful();
	}
	
	public void endTransaction(){
		sqliteDatabase.endTransaction();
	}
}
