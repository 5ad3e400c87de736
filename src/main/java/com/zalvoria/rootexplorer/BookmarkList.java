/*
 * Shows saved bookmarks in a list and returns the tapped one to the caller as an activity result.
 * onCreate starts a background load whose results come back through onData, which swaps in the
 * loaded list on the UI thread and refreshes the adapter. The adapter reads that list directly for
 * its count and its rows. Tapping a row puts the bookmark's location, name and rights, plus the
 * tab number from the launching intent, into the result and closes the screen.
 */
package com.zalvoria.rootexplorer;

import android.app.Activity;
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

public class BookmarkList extends BaseListActivity implements FactoryInterface.SQLiteCallBack<FileDetail> 
{
	private BookmarkAdapter mAdapter;

	/**
	 * Starts empty, so the adapter reports zero rows and the empty view shows until onData
	 * replaces the list with the loaded one.
	 */
	private ArrayList<FileDetail> mBookmarkDetailList = new ArrayList<FileDetail>();

	private int current_tab_no;

	private String home_pref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks);
		/** 加载Bookmark的数据 **/
		new Thread(new FactoryRunnable.LoadBookmark(this)).start();
		mAdapter = new BookmarkAdapter();
		setListAdapter(mAdapter);
		getListView().setOnCreateContextMenuListener(this);
		getListView().setEmptyView(findViewById(R.id.txtNoBookmarks));
		home_pref = getIntent().getStringExtra("home_pref");
		// Defaults to tab 1 when the caller sends no tab number; the value is only passed back
		// unchanged in the result intent.
		current_tab_no = getIntent().getIntExtra("current_tab_no", 1);
	}

	@Override
	protected void onServiceBind()
	{

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{

		// Position maps straight to the list index because no header rows are added to this list
		// view.
		FileDetail item = mBookmarkDetailList.get(position);
		setResult(item);
	}

	/**
	 * Overload that builds the result intent, with the rights stored under the key "flags".
	 * Calling finish right after setting RESULT_OK hands the data back to the launching activity.
	 */
	private void setResult(FileDetail item)
	{
		Intent data = new Intent();
		data.putExtra("location", item.location);
		data.putExtra("name", item.getName());
		data.putExtra("flags", item.rights);
		data.putExtra("current_tab_no", current_tab_no);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		ImageView icon;

		TextView text;

		CheckBox selected;
	}

	class BookmarkAdapter extends BaseAdapter
	{
		@Override
		public final int getCount()
		{
			return mBookmarkDetailList.size();
		}

		@Override
		public final FileDetail getItem(int position)
		{
			return mBookmarkDetailList.get(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses convertView when one is given, otherwise inflates a row and attaches a
		 * ViewHolder. Directories and links to directories get the tab icon for their path: root,
		 * internal, external or plain folder. Other entries are matched by file extension in the
		 * order written, so the first test that matches wins and anything unmatched gets the
		 * unknown icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.list_item_simple, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
				viewHolder.text = (TextView)convertView.findViewById(R.id.text);

				viewHolder.selected = (CheckBox)convertView.findViewById(R.id.selected);
				// Keeps the checkbox from taking focus; a focusable child in a ListView row would
				// stop row clicks from reaching onListItemClick.
				viewHolder.selected.setFocusable(false);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			FileDetail bookmark = mBookmarkDetailList.get(position);

			if (bookmark.isDirOrLinkDir())
			{
				viewHolder.icon.setImageResource(FactoryEnum.FragmentType.getTabRes(BookmarkList.this, bookmark.getSourceFullPath()));
			}
			else if (bookmark.getName() != null)
			{

				if (MimeTypeUtils.isMUSIC_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.music);
				}
				else if (MimeTypeUtils.isVIDEO_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.video);
				}
				else if (MimeTypeUtils.isIMAGE_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.image);
				}
				else if (MimeTypeUtils.isTEXT_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.text);
				}
				else if (MimeTypeUtils.isHTML_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.html);
				}
				else if (MimeTypeUtils.isAPK_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.apk);
				}
				else if (MimeTypeUtils.isZIP_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.archive_yellow);
				}
				else if (MimeTypeUtils.isRAR_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.archive_yellow);
				}
				else if (MimeTypeUtils.isTAR_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.archive_yellow);
				}
				else if (MimeTypeUtils.isWORD_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.word);
				}
				else if (MimeTypeUtils.isPOWERPOINT_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.powerpoint);
				}
				else if (MimeTypeUtils.isEXCEL_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.excel);
				}
				else if (MimeTypeUtils.isPDF_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.pdf);
				}
				else if (MimeTypeUtils.isDATABASE_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.database);
				}
				else if (MimeTypeUtils.isRC_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.text);
				}

				// add for epub file
				else if (MimeTypeUtils.isEPUB_EXT(bookmark.getName()))
				{
					viewHolder.icon.setImageResource(R.drawable.text);
				}
				else
				{
					viewHolder.icon.setImageResource(R.drawable.unknown);
				}

			}

			viewHolder.text.setText(bookmark.location + "/" + bookmark.getName());

			// Avoids a doubled slash for entries at the root: location "/" and name "system" show
			// as "/system" rather than "//system".
			if ("/".equals(bookmark.location))
			{
				viewHolder.text.setText(bookmark.location + bookmark.getName());
			}
			// The checkbox is never shown on this screen, but its tag still points to its
			// bookmark.
			viewHolder.selected.setVisibility(View.GONE);
			viewHolder.selected.setTag(bookmark);

			return convertView;
		}

	}

	@Override
	public void onData(final CallBack<FileDetail> callBack)
	{
		// Runs on the UI thread, after onCreate has set the adapter. The adapter reads this field
		// on every call, so swapping the reference and notifying is enough to refresh.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mBookmarkDetailList = (ArrayList<FileDetail>)callBack.list;//这里将mBookmarkDetailList传给了adapter
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
