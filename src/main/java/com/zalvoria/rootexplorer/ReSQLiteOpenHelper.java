/*
 * Opens explorer.db at schema version 6. onCreate builds the whole current schema in one pass:
 * bookmarks, thumbnails, filesystems, MIME-type and extension mappings, SMB servers and tabs.
 * onUpgrade creates only the tables a database at the older version lacks, so upgraded and fresh
 * databases end up with the same tables.
 */
package com.zalvoria.rootexplorer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ReSQLiteOpenHelper extends SQLiteOpenHelper {
	private Context context;
	private static final String DATABASE_NAME = "explorer.db";
	/**
	 * Raising this makes the framework call onUpgrade with oldV set to the version stored on disk.
	 */
	private static final int DATABASE_VERSION = 6;

	ReSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table bookmarks (_id integer primary key autoincrement, location text not null, name text not null, flags text not null);");
		db.execSQL("create table thumbnails (_id integer primary key autoincrement, name text not null, image_path text not null, timestamp integer not null, last_checked integer not null);");
		db.execSQL("create table filesystems (_id integer primary key autoincrement, name text not null, show_mount_button integer not null);");
		db.execSQL("create table file_mime_types (_id integer primary key autoincrement, action integer not null, key_mime_type text, mime_type text, application text, activity text);");
		db.execSQL("create table file_extensions (_id integer primary key autoincrement, action integer not null, key_file_extension text, mime_type text, application text, activity text);");
		// The unique indexes allow at most one row per MIME-type key and per extension key;
		// inserting a duplicate key fails.
		db.execSQL("create unique index ifile_mime_types1 on file_mime_types (key_mime_type)");	
		db.execSQL("create unique index ifile_extensions1 on file_extensions (key_file_extension)");
		db.execSQL("create table smb_servers (_id integer primary key autoincrement, display_name text, domain text, server text not null, userid text, password text);");
		db.execSQL("create table tabs (_id integer primary key autoincrement, tab_no integer not null, label text not null, home_path text not null, last_path text, userid text, password text, path_id text);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		// Each block tests oldV on its own, so upgrading from 3 runs the <4, <5 and <6 blocks in
		// order. Bookmarks never appears here because a version 1 database already has it. No
		// existing table is altered or dropped.
		if (oldV < 2) {
			db.execSQL("create table thumbnails (_id integer primary key autoincrement, name text not null, image_path text not null, timestamp integer not null, last_checked integer not null);");
		}
		if (oldV < 3) {
			db.execSQL("create table filesystems (_id integer primary key autoincrement, name text not null, show_mount_button integer not null);");			
		}
		if (oldV < 4) {	
			db.execSQL("create table file_mime_types (_id integer primary key autoincrement, action integer not null, key_mime_type text, mime_type text, application text, activity text);");
			db.execSQL("create table file_extensions (_id integer primary key autoincrement, action integer not null, key_file_extension text, mime_type text, application text, activity text);");
			db.execSQL("create unique index ifile_mime_types1 on file_mime_types (key_mime_type)");	
			db.execSQL("create unique index ifile_extensions1 on file_extensions (key_file_extension)");
		}
		if (oldV < 5) {
			db.execSQL("create table smb_servers (_id integer primary key autoincrement, display_name text, domain text, server text not null, userid text, password text);");			
		}
		if (oldV < 6) {
			db.execSQL("create table tabs (_id integer primary key autoincrement, tab_no integer not null, label text not null, home_path text not null, last_path text, userid text, password text, path_id text);");						
		}
	}
}
