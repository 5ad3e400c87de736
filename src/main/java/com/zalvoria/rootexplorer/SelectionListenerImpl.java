/*
 * Connects SelectionManager events to the activity's action bar. Entering selection starts a
 * contextual action mode, and later mode changes refresh the list adapter, switch the menu manager
 * and finish that action mode. Selection counts become the action mode's title and a plural
 * subtitle, and a count of zero leaves selection mode. Menu clicks inside the action mode go back
 * into the SelectionManager, which builds the holder that the chosen action's Runnable then works
 * on.
 */
package com.zalvoria.rootexplorer;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class SelectionListenerImpl implements
        SelectionManager.SelectionListener {
    private static final String TAG = "SelectionListenerImpl";

    RootExplorer mRootExplorer;
    /**
     * Set when ENTER_SELECTION_MODE arrives; every other mode is ignored while it is null.
     */
    ActionMode mMode;

    public SelectionListenerImpl(RootExplorer activity) {
        mRootExplorer = activity;
    }

    @Override
    public void onSelectionModeChange(int mode) {
        Log.i(TAG, "onSelectionModeChange mode=" + mode);
        if (mode == SelectionManager.ENTER_SELECTION_MODE)
            mMode = mRootExplorer
                    .startActionMode(new AnActionModeOfEpicProportions());
        // Leaving refreshes the adapter so check marks disappear, restores the default menu and
        // closes the action bar.
        if (mMode != null
                && mode == SelectionManager.LEAVE_SELECTION_MODE) {
        	mRootExplorer.getSelectedFragment().adapter.notifyDataSetChanged();
            mRootExplorer.menuManager.defaultMode();
            mMode.finish();
        }
        if (mMode != null
                && mode == SelectionManager.SELECT_ALL_MODE) {
        	mRootExplorer.getSelectedFragment().adapter.notifyDataSetChanged();
            setSubtitle(mRootExplorer.getSelectedFragmentHolder().last_details_size());
        }
        // SelectionManager sends COPY_MODE and CUT_MODE right after LEAVE_SELECTION_MODE, so the
        // copy or cut menu replaces the default one just set.
        if (mMode != null
                && mode == SelectionManager.COPY_MODE) {
            mRootExplorer.menuManager.copyMode();
            mMode.finish();
        }
        if (mMode != null
                && mode == SelectionManager.CUT_MODE) {
            mRootExplorer.menuManager.cutMode();
            mMode.finish();
        }
    }

    @Override
    public void onSelectionChange(FileDetail item, boolean selected,
            int count) {
        Log.i(TAG, "onSelectionChange");
        if (mMode != null) {
            mMode.setTitle(R.string.items_selected);
            // A negative count comes from select-all mode, where it is -1 minus the number of
            // excluded items; adding the list size and one gives the selected total. For example,
            // 10 items with 2 excluded gives -3, then 10 - 3 + 1 = 8.
            if(count<0)
                count = mRootExplorer.getSelectedFragmentHolder().last_details_size() + count + 1;
            setSubtitle(count);

        }
    }

    void setSubtitle(int total) {
        // Zero selected closes selection mode, which calls back here with LEAVE_SELECTION_MODE and
        // finishes the action mode.
        if (total == 0) {
            mRootExplorer.selectionManager.leaveSelectionMode();
        } else {
            String text = mRootExplorer.getResources().getQuantityString(
                    R.plurals.number_of_items_selected, total);
            mMode.setSubtitle(String.format(text, total));
        }
    }

    private final class AnActionModeOfEpicProportions implements
            ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(final ActionMode mode,
                Menu menu) {
            mRootExplorer.getSupportMenuInflater().inflate(R.menu.actionbar_sel_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells ActionMode the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode,
                MenuItem menuItem) {
            // Unlike the other items, these two ids are compared after 14 is subtracted.
            if (menuItem.getItemId() - 14 == R.id.ic_menu_paste) {
                mRootExplorer.selectionManager.copyMode();
            } else if (menuItem.getItemId() - 14 == R.id.ic_menu_move) {
                mRootExplorer.selectionManager.cutMode();
            } else if (menuItem.getItemId() == R.id.ic_menu_select_all) {
                if (mRootExplorer.selectionManager.inSelectAllMode()) {
                    mRootExplorer.selectionManager.deSelectAll();
                } else {
                    mRootExplorer.selectionManager.selectAll();
                }
            } else {
                // customMode must run first, because it stores the holder that getHolder() passes
                // to the Runnable, and it already leaves selection mode.
                mRootExplorer.selectionManager.customMode(menuItem.getItemId() % 1000);
                Runnable runnable = ActivityUtils
                        .getRunnableByMenuId(menuItem.getItemId(), mRootExplorer.selectionManager
                                .getHolder());
                if (menuItem.getItemId() == R.id.rename
                        || menuItem.getItemId() == R.id.ic_menu_delete
                        || menuItem.getItemId() == R.id.properties) {
                    // Rename, delete and properties run on the UI handler, while adding a bookmark
                    // runs on its own thread.
                    mRootExplorer.handler.post(runnable);
                } else if (menuItem.getItemId() == R.id.addbookmark) {
                    new Thread(runnable).start();
                }
                
                mRootExplorer.selectionManager.leaveSelectionMode();
            }
           
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

    }

}
