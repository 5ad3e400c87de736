/*
 * Holds one parsed directory-listing entry: its rights string, owner, group, size, timestamp, name
 * and link target, plus a source and a target directory used to build full paths. The type checks
 * read the first character of rights. isDirOrLinkDir falls back to a cd-and-ls command through
 * CmdUtils for symbolic links, and the answer is cached on the instance.
 */
package com.zalvoria.rootexplorer;

import android.text.TextUtils;

import com.chrisplus.rootmanager.container.Result;

import java.io.UnsupportedEncodingException;

public class FileDetail {
	boolean isMergeOrReplace;
	boolean isInnerOperation;
	String last_modified;
	String group;
	String rights;
	String user;
	long size;

	boolean needReparse;
	boolean hidden;
	boolean isSkip;

	String location;
	String target_location;

	private String name;
	private String link = "";
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Takes each character as one ISO-8859-1 byte and decodes those bytes again as UTF-8. If that
	 * fails, the previous name is kept.
	 */
	public void setNameForUtf8(String name){
		try {
			this.name = new String(name.getBytes("iso-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}

	String target_name;

	public String getLink() {
		return link;
	}
	public void setLinkForUtf8(String link){
		try {
			this.link = new String(link.getBytes("iso-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public String getSourceFullPath(){
		return getSourceFullPath(name);
	}
	public String getSourceFullPath(String newName){
		// Only the first "//" is collapsed. For example, location "/" and name "etc" give "//etc",
		// which becomes "/etc".
		return (location+"/"+newName).replaceFirst("//", "/");
	}
	public String getTargetFullPath(){
		return (target_location+"/"+target_name).replaceFirst("//", "/");
	}
	public String getTargetFullPath(String  newName){
		return (target_location+"/"+newName).replaceFirst("//", "/");
	}

	boolean isEmptyName() {
		return TextUtils.isEmpty(name);
	}

	boolean isGotoParent(){
		return "..".equals(name);
	}

	private boolean isDir() {
		return rights != null && rights.charAt(0) == 'd';
	}

	boolean isDirOrLinkDir(){
		return isDir() || (isLink() && !isLinkFile(getSourceFullPath()));
	}

	boolean isFile() {
		return rights != null && rights.charAt(0) == '-';
	}

	boolean isLink() {
		return rights != null && rights.charAt(0) == 'l';
	}

	boolean isOther(){
		return rights != null && !isDir() && !isFile() && !isLink();
	}

	private Boolean isLinkFile;

	public boolean isLinkFile(String filePath){
		boolean result;
		// The first answer is cached and returned for any later filePath. A null Result, or output
		// without "Not a directory", counts as not a file.
		if (isLinkFile != null) {
			result = isLinkFile;
		}else{
			Result returnMessage = CmdUtils.syncCdAndLs(filePath, true);
			result = isLinkFile = returnMessage != null && returnMessage.getMessage().indexOf("Not a directory") != -1;
		}
		return result;
	}
}
