/*
 * Static string helpers for file names, tab labels, extensions and storage sizes.
 */
package com.zalvoria.rootexplorer;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils {
	
	/**
	 * Matches each character barred from file names here: backslash, slash, colon, asterisk,
	 * question mark, double quote, angle brackets and pipe.
	 */
	private static final Pattern FILE_PATTERN = Pattern.compile("[\\\\/:*?\"<>|]");
	
	public static String filenameFilter(String filename) {
		if (filename == null)
			return null;
        // Removes them all, so "a:b?.txt" becomes "ab.txt", and null stays null.
        return FILE_PATTERN.matcher(filename).replaceAll("");
    }
	
	/**
	 * 格式化TAB的显示名称
	 */
	public static String formatForTab(String ch, int length) {
		if (TextUtils.isEmpty(ch)) {
			return "";
		}

		// Cuts to length characters and appends an ellipsis, so ("Downloads", 4) gives "Down...".
		if (length < ch.length()) {
			ch = ch.substring(0, length);
			ch += "...";
		}

		return ch;
	}
	
	public static String formatFullPathForName(String fullpath) {
		if (TextUtils.isEmpty(fullpath)) {
			return "";
		}
		
		int pos = fullpath.lastIndexOf("/");
		// Moves past the last slash, so "/sdcard/a.txt" gives "a.txt". With no slash, lastIndexOf
		// gives -1 and pos becomes 0, keeping the whole string; a trailing slash makes pos equal
		// the length, which also keeps it whole.
		pos+=1;
		
		if( pos >=0 && pos < fullpath.length() ){
			fullpath = fullpath.substring(pos, fullpath.length());
		}

		return fullpath;
	}
	
	public static String getExtension(String filename) {
		String ext = getExt(filename);
		// The pattern is a regex that matches any character, but ext always begins with the dot,
		// so this drops just the dot: "a.tar.gz" gives "gz".
		return ext.replaceFirst(".", "");
	}
	
	public static String getExt(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return "";
		}
		
		int pos = filename.lastIndexOf(".");
		// "name." gives ".", which getExtension turns into "".
		if(pos<0)
			return "";
		else if(pos>=filename.length())
			return "";
		else{
			return filename.substring(pos, filename.length());
		}
	}
	
	public static String formatSdSize(long size, String byteString) {
        String str;
        // Uses 1024-based units, so 1536 gives "1.50K"; below 1024 it prints the raw count plus
        // byteString, e.g. "512 B" for "B".
        if (size >= 1073741824L)
            str = String.format("%.2fGB", size / 1024.0 / 1024.0 / 1024.0);
        else if (size >= 1048576L)
            str = String.format("%.2fMB", size / 1024.0 / 1024.0);
        else if (size >= 1024L)
            str = String.format("%.2fK", size / 1024.0);
        else
            str = String.format("%d "+byteString, size);
        return str;
    }

}
