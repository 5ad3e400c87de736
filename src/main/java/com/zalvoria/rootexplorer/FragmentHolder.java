/*
 * Keeps the browsing state of one tab: a home (mount) path, the current path, a title, the
 * fragment class and bundle, the last sorted listing and an optional search key. loadData
 * normalises an empty path to "/" and hands an ls request to the shared background worker, whose
 * callback receives the entries. The title is derived once from the starting path and does not
 * follow later navigation.
 */
package com.zalvoria.rootexplorer;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

final class FragmentHolder {
	FragmentHolder(String mount_path, String last_path, String tag, Class<?> clazz, Bundle bundle) {
		this.mount_path = mount_path;
		this.last_path = last_path;
		this.title = StringUtils.formatForTab(StringUtils.formatFullPathForName(last_path), 8);
		this.tag = tag;
		this.clazz = clazz;
		this.bundle = bundle;
	}
    public String mount_path;
	public final String title;
	public String tag;
	public final Class<?> clazz;
	public final Bundle bundle;
	public String last_path;
	public String last_link_path;

	public void loadData(String path, FactoryInterface.CmdCallBack<FileDetail> callBack){
		if (TextUtils.isEmpty(path)) {
			this.last_path = path = "/";
		}
		// Without a background worker nothing is listed and the callback is never invoked.
		if (RootExplorer.instance.backgroundWorker != null) {
			RootExplorer.instance.backgroundWorker.lsCommand(path, callBack);
		}
	}

	public void reloadData(ReListFragment fragment) {
		loadData(this.last_path, fragment);
	}

	public void loadHome(ReListFragment fragment) {
		// Home means the mount path, so the current path is reset before the reload.
		this.last_path = this.mount_path;
		loadData(this.last_path, fragment);
	}

	private List<FileDetail> last_details;
	public List<FileDetail> last_details() {
		return last_details;
	}
	public void last_details(List<FileDetail> last_details) {
		// The list is sorted in place using the saved "last_sort" choice, with 0 as the default,
		// before it is stored.
		int last_sort = RootExplorer.instance.sharedPreferences.getInt("last_sort", 0);
		FactoryEnum.sort(last_details, last_sort);
		this.last_details = last_details;
	}
	public int last_details_size() {
		// At "/" every entry counts, and elsewhere one entry is left out. "/".endsWith also holds
		// for an empty last_path.
		return "/".endsWith(last_path) ? last_details.size() : last_details.size() - 1;
	}


	private String search_key;
	public boolean is_search() {
		return !TextUtils.isEmpty(this.search_key);
	}
	public String search_key() {
		return search_key;
	}
	public void search_key(String search_key) {
		Log.i("search_key=" + search_key);
		this.search_key = search_key;
	}
	public String get_full_enter_name(String enter_name) {
		// The filtered name is joined to the current path, and only the first "//" is collapsed,
		// as at root.
		return (last_path + "/" + StringUtils.filenameFilter(enter_name)).replaceFirst("//", "/");
	}

}
