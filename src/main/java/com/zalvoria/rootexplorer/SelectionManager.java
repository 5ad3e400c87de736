/*
 * Tracks which FileDetail items are selected and reports every mode and selection change to one
 * SelectionListener. Select-all is stored inversely: mInverseSelection is set and mClickedSet then
 * lists the items the user has deselected, so isItemSelected is the flag XORed with membership.
 * Copy, cut and custom actions first freeze the current selection into a SelectionHolder and only
 * then leave selection mode, because leaving clears the set and the flag.
 */
package com.zalvoria.rootexplorer;

import java.util.HashSet;
import java.util.Set;

public class SelectionManager {
	private static final String TAG = "SelectionManager";
	public static final int ENTER_SELECTION_MODE = 1;
	public static final int LEAVE_SELECTION_MODE = 2;
	public static final int SELECT_ALL_MODE = 3;
	public static final int COPY_MODE = 4;
	public static final int CUT_MODE = 5;

	public interface SelectionListener {
		/**
		 * 选择模式改变，是否进入选择模式，选择所有，复制，剪切等
		 * 
		 * @param mode
		 */
		public void onSelectionModeChange(int mode);

		/**
		 * 选中某个item
		 * 
		 * @param item
		 *            选中的item
		 * @param selected
		 *            true if selected ; false if nonselected
		 */
		public void onSelectionChange(FileDetail item, boolean selected,
				int count);
	}

	private SelectionListener mListener;

	private Set<FileDetail> mClickedSet;
	private boolean mInverseSelection;
	private boolean mInSelectionMode;
	private boolean mAutoLeave = true;

	/**
	 * Only ever -1 here, so in select-all mode getSelectedCount is negative (-1 minus the
	 * exclusions), and the listener converts it using the list size.
	 */
	private int mTotal;

	private SelectionHolder mHolder; // copy, cut, and so on.
	private SQLiteHelper mSqLiteHelper;

	public SelectionManager(RootExplorer activity) {
		mSqLiteHelper = activity.sqLiteHelper;
		mClickedSet = new HashSet<FileDetail>();
		mTotal = -1;
	}

	public void setAutoLeaveSelectionMode(boolean enable) {
		mAutoLeave = enable;
	}

	public void setSelectionListener(SelectionListener listener) {
		mListener = listener;
	}

	public void selectAll() {
		mInverseSelection = true;
		mClickedSet.clear();
		mTotal = -1;
		enterSelectionMode();
		if (mListener != null)
			mListener.onSelectionModeChange(SELECT_ALL_MODE);
	}

	/**
	 * Resets the flag and set again after leaveSelectionMode, because leaving does nothing when
	 * selection mode is already off.
	 */
	public void deSelectAll() {
		leaveSelectionMode();
		mInverseSelection = false;
		mClickedSet.clear();
	}

	public boolean inSelectAllMode() {
		return mInverseSelection;
	}

	public boolean inSelectionMode() {
		return mInSelectionMode;
	}

	public void enterSelectionMode() {
		if (!mInSelectionMode) {
			mInSelectionMode = true;
			if (mListener != null)
				mListener.onSelectionModeChange(ENTER_SELECTION_MODE);
		}
	}

	public void leaveSelectionMode() {
		if (mInSelectionMode) {
			mInSelectionMode = false;
			mInverseSelection = false;
			mClickedSet.clear();
			if (mListener != null)
				mListener.onSelectionModeChange(LEAVE_SELECTION_MODE);
		}
	}

	public void copyMode() {
		if (mInSelectionMode)
		{
			// The holder is built before leaving, while the clicked set and inverse flag still
			// describe the selection.
			setHolder(Constants.MCODE_COPY);
			leaveSelectionMode();
			if (mListener != null)
				mListener.onSelectionModeChange(COPY_MODE);
		}
	}

	public void cutMode() {
		if (mInSelectionMode)
		{
			setHolder(Constants.MCODE_CUT);
			leaveSelectionMode();
			if (mListener != null)
				mListener.onSelectionModeChange(CUT_MODE);
		}
	}
	
	public void customMode(int menuid) {
		if (mInSelectionMode)
		{
			setHolder(menuid);
			leaveSelectionMode();
			if (mListener != null)
				mListener.onSelectionModeChange(menuid);
		}
	}

	public boolean isItemSelected(FileDetail item) {
		boolean contain = mClickedSet.contains(item);
		return mInverseSelection ^ contain;
	}

	private int getTotalCount() {
		return mTotal;
	}

	public int getSelectedCount() {
		int count = mClickedSet.size();
		if (mInverseSelection)
			count = getTotalCount() - count;
		return count;
	}

	/**
	 * Adding an item enters selection mode; removing one does not.
	 */
	public void toggle(FileDetail item) {
		if (mClickedSet.contains(item))
			mClickedSet.remove(item);
		else {
			enterSelectionMode();
			mClickedSet.add(item);
		}
		int count = getSelectedCount();
		// With mTotal at -1, this matches only in select-all mode once the last exclusion is
		// toggled back: one excluded item re-added gives -1 - 0 = -1, and selectAll() then resets
		// to a plain select-all.
		if (count == getTotalCount()) {
			selectAll();
		}
		if (mListener != null)
			mListener.onSelectionChange(item, isItemSelected(item), count);
		// In select-all mode the count is negative, so this applies only to plain selection when
		// its last item is removed; the listener may already have left, and the guard in
		// leaveSelectionMode makes this second call a no-op.
		if (count == 0 && mAutoLeave) {
			leaveSelectionMode();
		}
	}

	public void setHolder(int menuid) {
		if (mInverseSelection)
			mHolder = new SelectionHolder(Constants.getTaskPrefix(), menuid,
					RootExplorer.instance.getSelectedFragmentHolder().last_details(), mClickedSet);
		else
			mHolder = new SelectionHolder(Constants.getTaskPrefix(), menuid,
					mClickedSet);
	}

	public SelectionHolder getHolder() {
		return mHolder;
	}
}
