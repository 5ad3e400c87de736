/*
 * Shows a list of extra actions that the user can pick from, then returns the chosen one to the
 * calling activity as a result. A LoadAction runnable fills the list on a worker thread and
 * delivers it through onData. onData swaps the list on the UI thread, and the adapter reads that
 * list on every call. Picking a row sends back the action, its target and the tab number that came
 * in with the launching intent.
 */
package com.zalvoria.rootexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AddList extends BaseListActivity implements FactoryInterface.SQLiteCallBack<ActionDetail> {

    private BookmarkAdapter mAdapter;

    /**
     * Starts empty, so the list shows the empty view until onData replaces this reference.
     */
    private ArrayList<ActionDetail> mBookmarkDetailList = new ArrayList<ActionDetail>();

    private String home_pref;
    /**
     * Copied from the launching intent, defaulting to 1, and sent back unchanged so the caller
     * knows which tab to act on.
     */
    private int current_tab_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmarks);
        setTitle(R.string.new_more);
        // The load runs on its own thread; onData hands its list to the UI thread.
        new Thread(new FactoryRunnable.LoadAction(this)).start();

        mAdapter = new BookmarkAdapter();
        setListAdapter(mAdapter);

        getListView().setOnCreateContextMenuListener(this);
        getListView().setEmptyView(findViewById(R.id.txtNoBookmarks));
        home_pref = getIntent().getStringExtra("home_pref");
        // home_pref is read here but is not used anywhere else in this class.
        current_tab_no = getIntent().getIntExtra("current_tab_no", 1);
    }

    @Override
    protected void onServiceBind() {
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the current list directly, because getItemId returns the position
        // itself.
        setResult(mBookmarkDetailList.get(position));
    }

    /**
     * The Intent carries three extras: "action", "target" and "current_tab_no". finish() then
     * closes the list, so one tap both answers and ends the screen.
     */
    private void setResult(ActionDetail detail) {
        Intent result = new Intent();
        // The action is an enum value, so it travels through the Intent as a Serializable extra.
        result.putExtra("action", detail.action);
        result.putExtra("target", detail.target);
        result.putExtra("current_tab_no", current_tab_no);
        setResult(RESULT_OK, result);
        finish();
    }

    class ViewHolder {
        ImageView icon;
        TextView text;
        CheckBox selected;
    }

    class BookmarkAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return mBookmarkDetailList.size();
        }

        @Override
        public final ActionDetail getItem(int position) {
            return mBookmarkDetailList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Standard view recycling: inflate and cache the child views once per row view, then
            // reuse them through the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_simple, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.selected = (CheckBox) convertView.findViewById(R.id.selected);
                // A focusable child inside a list row stops the row from getting clicks, so the
                // checkbox is made unfocusable to keep onListItemClick working.
                holder.selected.setFocusable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ActionDetail detail = mBookmarkDetailList.get(position);
            holder.icon.setImageResource(detail.icon);
            holder.text.setText(detail.name);
            // The shared row layout has a selection checkbox that this list never uses, so it is
            // hidden on every bind, including on recycled rows.
            holder.selected.setVisibility(View.GONE);
            return convertView;
        }
    }

    @Override
    public void onData(final CallBack<ActionDetail> callBack) {
        // Runs on the UI thread, after onCreate has set the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    // The whole list reference is replaced rather than changed in place, and the
                    // swap happens on the UI thread, so the adapter never reads a half-built list.
                    mBookmarkDetailList = (ArrayList<ActionDetail>) callBack.list;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
