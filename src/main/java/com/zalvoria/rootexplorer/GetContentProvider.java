/*
 * Registers a content provider whose data operations all do nothing. delete and update report 0
 * rows, while insert, getType, query and openFile return null. openAssetFile defers to the base
 * class, which builds on openFile, so with this openFile it yields no descriptor; a
 * FileNotFoundException is printed and mapped to null.
 */
package com.zalvoria.rootexplorer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public class GetContentProvider extends ContentProvider {

	static String contentUri = "content://com.zalvoria.rootexplorer.content";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; no setup is done.
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
		try {
			return super.openAssetFile(uri, mode);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
