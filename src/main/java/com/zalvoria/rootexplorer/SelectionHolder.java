/*
 * Holds a snapshot of the files that an operation such as copy, cut or a menu action will work on,
 * tagged with a task prefix and the menu id that chose it. Both constructors copy into a new list,
 * so later changes to the caller's set don't reach it. The second keeps the items of c that are
 * not in notInSet, which turns a select-all with exclusions into an explicit list.
 */
package com.zalvoria.rootexplorer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class SelectionHolder {

	private final String mTag;
	private final int mMode;
	private List<FileDetail> mTodoSet; // 需要执行操作的set，比如delete，copy/move

	private FragmentHolder mFragmentHolder; // 操作来源的fragment

	/**
	 * Starts false; being atomic, it can be set on one thread and read on another.
	 */
	AtomicBoolean mCancel = new AtomicBoolean();

	public SelectionHolder(final String tag, int mode,
			Collection<FileDetail> todoSet) {
		mTag = tag;
		mMode = mode;
		mTodoSet = new ArrayList<FileDetail>();
		mTodoSet.addAll(todoSet);
	}

	public SelectionHolder(final String tag, int mode,
			Collection<FileDetail> c, Collection<FileDetail> notInSet) {
		mTag = tag;
		mMode = mode;
		mTodoSet = new ArrayList<FileDetail>();
		mTodoSet.addAll(c);
		// removeAll drops every entry equal to any item in notInSet, duplicates included.
		mTodoSet.removeAll(notInSet);
	}

	/**
	 * 获取holder的tag
	 */
	public String getTag() {
		return mTag;
	}

	/**
	 * 获取holder的mode（菜单id）
	 */
	public int getMode() {
		return mMode;
	}

	/**
	 * 获取holder待执行操作的文件列表
	 */
	public List<FileDetail> getTodoList() {
		// Returns the live list, not a copy, so clear() empties it for every holder of this
		// reference.
		return mTodoSet;
	}

	public FragmentHolder getFragmentHolder() {
		return mFragmentHolder;
	}

	public void setFragmentHolder(FragmentHolder holder) {
	    mFragmentHolder = holder;
	}
	
	/**
	 * 清除操作
	 */
	public void clear() {
		mTodoSet.clear();
	}

}
