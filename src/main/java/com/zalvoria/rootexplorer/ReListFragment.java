/*
 * A support Fragment that shows one directory listing for a FragmentHolder. It inflates the
 * browser layout, hides the no-root, paste, extract and multi-select panels, and binds a
 * ReListAdapter to the list. Loading goes through fragmentHolder.loadData with this fragment as
 * the callback. onResult then stores the path and details in the holder and refreshes the adapter.
 * Clicks toggle selection in selection mode or open the entry, where directories reload and files
 * launch a viewer. Bookmark, copy, cut and delete activity results either open the bookmark or
 * reload the listing.
 */
package com.zalvoria.rootexplorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import lazyload.ImageLoader;

public class ReListFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, FactoryInterface.CmdCallBack<FileDetail> {

	/**
	 * Tag for the item-click log line.
	 */
	private static final String TAG = ReListFragment.class.getName();
	
	ListView listView;
	ReListAdapter adapter;
	TextView lblFileSystem;
	Button buttonMount;

	// Widgets for no-root message
	LinearLayout rootAdvert;
	TextView dataFolderDesc;
	TextView rootAdText;
	Button buttonDownload;
	TextView noRootMessage;
	GridView iconGrid;

	// Paste layout
	LinearLayout pasteLayout;
	Button buttonPaste;
	Button buttonCancel;

	// Extract layout
	LinearLayout extractLayout;
	Button buttonExtract;
	Button buttonCancelExtract;

	// Multi select layout
	LinearLayout multiSelectLayout;

	// Buttons in multi select layout
	Button buttonCopy;
	Button buttonMove;
	Button buttonDelete;
	Button buttonZip;
	Button buttonSelectAll;
	Button buttonSelectNone;
	Button buttonTar;
	Button buttonCancelMulti;
	/**
	 * Root of the inflated layout; findView searches only inside it, so it must be set first.
	 */
	View view;

	/**
	 * Not assigned in this class; findView hands its current value to the adapter, so it has to be
	 * set before onCreateView for the adapter to see it.
	 */
	FragmentHolder fragmentHolder;
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = layoutInflater.inflate(
				R.layout.browser, null);
		// Must follow the inflate above, since every lookup in findView reads from view.
		findView();
		
		// All auxiliary panels start hidden, leaving only the file listing on screen.
		rootAdvert.setVisibility(View.GONE);
		noRootMessage.setVisibility(View.GONE);
		iconGrid.setVisibility(View.GONE);
		pasteLayout.setVisibility(View.GONE);
		extractLayout.setVisibility(View.GONE);
		multiSelectLayout.setVisibility(View.GONE);
        return view;
	}

	@Override
	public void onDestroy() {
		// Drops the image cache along with the fragment; the adapter comes from findView.
		ImageLoader imageLoader = adapter.getImageLoader();
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		super.onDestroy();
	}
	
	@Override
	public void startActivityForResult(Intent data, int requestCode) {
		Log.i("onActivityResult", " f startActivityForResult " + requestCode);
		super.startActivityForResult(data, requestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("onActivityResult", " f onActivityResult " + requestCode);

		// Any result but RESULT_OK is ignored.
		if (resultCode == Activity.RESULT_OK) {
			// Bookmarked an item
			if (requestCode == Constants.MCODE_BOOKMARK) {
				// A bookmark result sets last_path to the bookmark's location before
				// opening it.
				FileDetail detail = new FileDetail();
				// The chained assignment gives both last_path and the new entry's location the
				// "location" extra; open then picks directory or file handling from the entry's
				// flags.
				fragmentHolder.last_path = detail.location = data.getStringExtra("location");
				detail.setName(data.getStringExtra("name"));
				detail.rights = data.getStringExtra("flags");
				open(detail);
			}

			// Copy, move and delete results all just reload the current listing.
			if (requestCode == Constants.MCODE_COPY) {
				fragmentHolder.reloadData(this);
			}

			if (requestCode == Constants.MCODE_CUT) {
				fragmentHolder.reloadData(this);
			}

			if (requestCode == Constants.MCODE_DELETE) {
				fragmentHolder.reloadData(this);
			}
		}
	}

	void findView() {
		lblFileSystem = (TextView) view
				.findViewById(R.id.lblFileSystem);
		buttonMount = (Button) view.findViewById(R.id.buttonMount);
		listView = (ListView) view.findViewById(android.R.id.list);
		// The adapter keeps the holder reference it receives here.
		adapter = new ReListAdapter(getActivity(), fragmentHolder);
		listView.setAdapter(adapter);
		
		// Deferred by 500 ms. A search holder only rebinds its existing results, while any other
		// holder reloads last_path, whose result comes back through onResult.
		RootExplorer.instance.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (fragmentHolder != null) {
					if (fragmentHolder.is_search()) {
						adapter.notifyDataSetChanged();
					} else {
						fragmentHolder.loadData(fragmentHolder.last_path,
								ReListFragment.this);
					}
				}
			}
		}, 500);
		// Scroll events go to mScrollListener, not to this fragment's own empty scroll methods.
		listView.setOnScrollListener(mScrollListener);
		listView.setOnItemClickListener(this);
		rootAdvert = (LinearLayout) view
				.findViewById(R.id.rootAdvert);
		dataFolderDesc = (TextView) view
				.findViewById(R.id.dataFolderDesc);
		rootAdText = (TextView) view.findViewById(R.id.rootAdText);
		buttonDownload = (Button) view
				.findViewById(R.id.buttonDownload);
		noRootMessage = (TextView) view
				.findViewById(R.id.noRootMessage);
		iconGrid = (GridView) view.findViewById(R.id.iconGrid);

		// Paste layout
		pasteLayout = (LinearLayout) view
				.findViewById(R.id.pasteLayout);
		buttonPaste = (Button) view.findViewById(R.id.buttonPaste);
		buttonCancel = (Button) view.findViewById(R.id.buttonCancel);

		// Extract layout
		extractLayout = (LinearLayout) view
				.findViewById(R.id.extractLayout);
		buttonExtract = (Button) view.findViewById(R.id.buttonExtract);
		buttonCancelExtract = (Button) view
				.findViewById(R.id.buttonCancelExtract);

		// Multi select layout
		multiSelectLayout = (LinearLayout) view
				.findViewById(R.id.multiSelectLayout);
		buttonCopy = (Button) view.findViewById(R.id.buttonCopy);
		buttonMove = (Button) view.findViewById(R.id.buttonMove);
		buttonDelete = (Button) view.findViewById(R.id.buttonDelete);
		buttonZip = (Button) view.findViewById(R.id.buttonZip);
		buttonSelectAll = (Button) view.findViewById(R.id.buttonSelectAll);
		buttonSelectNone = (Button) view.findViewById(R.id.buttonSelectNone);
		buttonTar = (Button) view.findViewById(R.id.buttonTar);
		buttonCancelMulti = (Button) view.findViewById(R.id.buttonCancelMulti);
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Log.d(TAG, "onItemClick");
		final FileDetail detail = fragmentHolder.last_details().get(position);

		// The parent entry is never toggled; it always opens, even in selection mode.
		if (!detail.isGotoParent() && RootExplorer.instance.selectionManager.inSelectionMode()) {
			RootExplorer.instance.selectionManager.toggle(detail);
			// Flips the recycled row's checkbox to match the selection manager without rebinding
			// the whole list.
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.selected.toggle();
		} else {
			open(detail);
		}
    }

	void open(FileDetail detail) {
		if (detail.isDirOrLinkDir()) {
			String load_path;
			if (detail.isGotoParent()) {
				// For the parent entry, the parent of last_path is loaded; for example
				// "/sdcard/Download" loads "/sdcard", and for "/" File.getParent gives null, which
				// is passed on as is.
				load_path = new File(fragmentHolder.last_path).getParent();
			} else {
				load_path = detail.getSourceFullPath();
			}
			fragmentHolder.loadData(load_path, this);
		} else if (detail.isFile()) {
			openFile(detail.getSourceFullPath());
		}
	}

    public void openFile(String fileName) {
    	Intent intent = new Intent();
    	// NEW_TASK lets the viewer start in its own task.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setAction(Intent.ACTION_VIEW);
    	// Builds a file Uri and looks up the MIME type from the extension; for example "notes.pdf"
    	// passes its extension to getMimeTypeFromExtension, and the result becomes the intent's
    	// type.
    	Uri uri = Uri.fromFile(new File(fileName));
    	String type = MimeTypeUtils.getMimeTypeFromExtension(StringUtils.getExtension(fileName));
    	intent.setDataAndType(uri, type);
    	startActivity(intent);
	}

	/**
	 * Empty; the scroll handling actually in use lives in mScrollListener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Busy is true only while flinging; idle and touch scrolling clear it. Every state change then
	 * rebinds visible rows through notifyDataSetChanged.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触摸后滚动
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 快速滚动状态
				adapter.setFlagBusy(true);
				break;
			}
			adapter.notifyDataSetChanged();
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onResult(CallBack<FileDetail> callBack) {
		// Ignores a result with no callback or list, or one that arrives before findView created
		// the adapter.
		if (callBack != null && callBack.list != null && adapter != null) {
			// The callback's obj is stored as the new current path, so later parent navigation
			// starts from it.
			fragmentHolder.last_path = callBack.obj.toString();
			fragmentHolder.last_details(callBack.list);
			adapter.notifyDataSetChanged();
		}
	}
}
