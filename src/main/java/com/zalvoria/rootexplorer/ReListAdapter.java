/*
 * Feeds a ListView with one row per entry in the FragmentHolder's current detail list. Each row
 * shows an icon chosen from the directory flag or the file-name extension, plus the name, modified
 * time, size or link target, and rights. A checkbox on each row is tied to the shared selection
 * manager. Rows are recycled through a ViewHolder kept in the view tag. Checkbox clicks come back
 * to onClick, which toggles selection. The owning fragment's scroll listener drives the busy flag,
 * and every refresh also updates the main activity's indicator.
 */
package com.zalvoria.rootexplorer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import lazyload.ImageLoader;

public class ReListAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * One loader per adapter, built from the constructor's context; exposed through getImageLoader
	 * so the fragment can clear its cache in onDestroy.
	 */
	private ImageLoader imageLoader;
	/**是否处于快速滚动状态**/
	private boolean mBusy = false;
	/**
	 * Source of all rows; when it or its detail list is null, getCount reports 0 and getItem
	 * returns null.
	 */
	public FragmentHolder fragmentHolder;

	public ReListAdapter(Context context, FragmentHolder fragmentHolder) {
		this.fragmentHolder = fragmentHolder;
		imageLoader = new ImageLoader(context);
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public int getCount() {
		// Reporting 0 for a missing holder or list keeps the ListView from ever calling getView in
		// that state.
		return fragmentHolder != null && fragmentHolder.last_details() != null ? fragmentHolder
				.last_details().size() : 0;
	}

	@Override
	public FileDetail getItem(int position) {
		return fragmentHolder != null && fragmentHolder.last_details() != null ? fragmentHolder
				.last_details().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row identity is carried by the FileDetail stored in the
		// checkbox tag instead.
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs after the base notification, so the indicator is refreshed on every rebind,
		// including each scroll state change the fragment reports.
		RootExplorer.instance.setIndicator(fragmentHolder);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Inflates and looks up child views only for a fresh row; a recycled row reuses the
		// ViewHolder saved as its tag.
		if (view == null) {
			view = RootExplorer.instance.getLayoutInflater().inflate(
					R.layout.list_item_details, viewGroup, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.text = (TextView) view.findViewById(R.id.text);
			holder.details1 = (TextView) view.findViewById(R.id.details1);
			holder.details2 = (TextView) view.findViewById(R.id.details2);
			holder.details3 = (TextView) view.findViewById(R.id.details3);
			holder.selected = (CheckBox) view.findViewById(R.id.selected);
			// A non-focusable checkbox lets the row itself still receive item clicks, while taps
			// on the box go to onClick here.
			holder.selected.setFocusable(false);
			holder.selected.setOnClickListener(this);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Reads the holder's list directly without the null checks of getItem, relying on getCount
		// having been non-zero.
		FileDetail detail = fragmentHolder.last_details().get(position);
		// Directories and links to directories are matched before any extension check; a
		// non-directory with a null name keeps whatever icon the recycled row last showed.
		if (detail.isDirOrLinkDir()) {
			holder.icon.setImageResource(R.drawable.folder_blue);
		} else if (detail.getName() != null){
			// Extensions are tested in this order and the first match wins, so a name matching two
			// groups gets the earlier icon.
			if (MimeTypeUtils.isMUSIC_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.music);
			} else if (MimeTypeUtils.isVIDEO_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.video);
			} else if (MimeTypeUtils.isIMAGE_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.image);
				// Images and APKs first get a generic icon, then ImageLoader is asked for the
				// file's own picture at its full path and fills the same ImageView.
				if (!mBusy) {
					imageLoader.DisplayImage(detail.getSourceFullPath(),
							holder.icon, false);
				} else {
					imageLoader.DisplayImage(detail.getSourceFullPath(),
							holder.icon, false);
				}
			} else if (MimeTypeUtils.isTEXT_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.text);
			} else if (MimeTypeUtils.isHTML_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.html);
			} else if (MimeTypeUtils.isAPK_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.apk);
				if (!mBusy) {
					imageLoader.DisplayImage(detail.getSourceFullPath(),
							holder.icon, false);
				} else {
					imageLoader.DisplayImage(detail.getSourceFullPath(),
							holder.icon, false);
				}
			} else if (MimeTypeUtils.isZIP_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.archive_yellow);
			} else if (MimeTypeUtils.isRAR_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.archive_yellow);
			} else if (MimeTypeUtils.isTAR_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.archive_yellow);
			} else if (MimeTypeUtils.isWORD_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.word);
			} else if (MimeTypeUtils.isPOWERPOINT_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.powerpoint);
			} else if (MimeTypeUtils.isEXCEL_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.excel);
			} else if (MimeTypeUtils.isPDF_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.pdf);
			} else if (MimeTypeUtils.isDATABASE_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.database);
			} else if (MimeTypeUtils.isRC_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.text);
			} else if (MimeTypeUtils.isEPUB_EXT(detail.getName())) {
				holder.icon.setImageResource(R.drawable.text);
			} else {
				holder.icon.setImageResource(R.drawable.unknown);
			}
		}

		holder.text.setText(detail.getName());
		holder.details1.setText(detail.last_modified);
		// Size, rights and checkbox start hidden so a recycled row reused for the parent entry
		// shows none of them; normal entries turn them back on below.
		holder.details2.setVisibility(View.GONE);
		holder.details3.setVisibility(View.GONE);
		holder.selected.setVisibility(View.GONE);
		// The box is checked when this entry is selected on its own or when select-all mode is on.
		holder.selected
				.setChecked(RootExplorer.instance.selectionManager
						.isItemSelected(detail)
						|| RootExplorer.instance.selectionManager
								.inSelectAllMode());
		// Tagging the box with its entry lets onClick know which FileDetail was tapped even after
		// the row is recycled.
		holder.selected.setTag(detail);

		if (!detail.isGotoParent()) {
			holder.details2.setVisibility(View.VISIBLE);
			holder.details3.setVisibility(View.VISIBLE);
			holder.selected.setVisibility(View.VISIBLE);
			// Formatted size is shown first, then replaced by the link target when the entry has a
			// non-empty link.
			holder.details2.setText(StringUtils.formatSdSize(detail.size, ""));
			
			if(!TextUtils.isEmpty(detail.getLink())){
				holder.details2.setText(detail.getLink());
			}
			
			holder.details3.setText(detail.rights);
		}

		return view;
	}

	@Override
	public void onClick(View view) {
		// Views without a FileDetail tag are ignored.
		if (view.getTag() instanceof FileDetail) {
			FileDetail d = (FileDetail) view.getTag();
			RootExplorer.instance.selectionManager.toggle(d);
		}
	}
}
