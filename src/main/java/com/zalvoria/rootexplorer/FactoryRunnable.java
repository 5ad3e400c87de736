/*
 * Supports a root file explorer with background jobs, dialogs and root shell file operations.
 * Bookmark and quick-action lists are built and handed to a callback. Sort, search, name-entry,
 * rename, properties and confirmation dialogs are shown. Copy, move, delete and search jobs all
 * extend FileOperationTask: its run walks a list through doListTask, which passes each entry to
 * doTask or doFolderTask and posts progress and a final onFinished to the handler of
 * RootExplorer.instance. FileOverrideCheck must run before copy or move: it fills in
 * target_location, isSkip and isMergeOrReplace on each entry, which the operation tasks then read.
 */
package com.zalvoria.rootexplorer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chrisplus.rootmanager.container.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class FactoryRunnable {
	private static final String TAG = "FactoryRunnable";

	/**
	 * Loads bookmarks from SQLite, then puts the root, internal and external storage entries in
	 * front of them, and passes the whole list to callBack on the thread that runs it.
	 */
	public static class LoadBookmark implements Runnable {

		FactoryInterface.SQLiteCallBack<FileDetail> callBack;

		LoadBookmark(FactoryInterface.SQLiteCallBack<FileDetail> callBack) {
			this.callBack = callBack;
		}

		public void run() {

			// Columns 1, 2 and 3 are read as location, name and rights; column 0 is not used.
			Cursor c = RootExplorer.instance.sqLiteHelper.query_bookmarks();

			ArrayList<FileDetail> list = new ArrayList<FileDetail>();
			while (c.moveToNext()) {
				FileDetail detail = new FileDetail();
				detail.location = c.getString(1);
				detail.setName(c.getString(2));
				detail.rights = c.getString(3);
				list.add(detail);
			}
			if (c != null) {
				c.close();
			}

			// The fixed entries go in at indices 0, 1 and 2, so they come before the stored
			// bookmarks in this order, and each stored bookmark moves down by three places.
			FileDetail root = new FileDetail();
			root.location = "/";
			root.setName("");
			// rights holds "d", the first letter that an ls-style permission string has for a
			// directory, so the entry is treated as a folder.
			root.rights = "d";
			list.add(0, root);

			FileDetail internal = new FileDetail();
			// location is the parent of the path and the name is its last part. For example, /a/b
			// gives location /a and name b.
			File f_internal = new File(FactoryEnum.FragmentType.INTERNAL_SD_PATH);
			internal.location = f_internal.getParent();
			internal.setName(f_internal.getName());
			internal.rights = "d";

			list.add(1, internal);

			FileDetail external = new FileDetail();
			File f_external = new File(FactoryEnum.FragmentType.EXTERNAL_SD_PATH);
			external.location = f_external.getParent();
			external.setName(f_external.getName());
			external.rights = "d";

			list.add(2, external);

			CallBack<FileDetail> item = new CallBack<FileDetail>();
			item.list = list;
			// callBack must not be null here, because it is called without a check.
			callBack.onData(item);
		}

	}

	/**
	 * Stores each item of the holder as a bookmark (location, name, rights), once each.
	 */
	public static class AddBookmark implements Runnable {

		SelectionHolder selectionHolder;

		AddBookmark(SelectionHolder holder) {
			selectionHolder = holder;
		}

		public void run() {
			SQLiteHelper sqLiteHelper = RootExplorer.instance.sqLiteHelper;
			for (FileDetail detail : selectionHolder.getTodoList()) {
				// The parent-folder entry is not a real item, so it is never stored.
				if (detail.isGotoParent()) {
					continue;
				}
				// A row is inserted only when no bookmark already has this location and name.
				// rights is not part of the match, so a second add of the same item leaves the
				// first row as it is.
				Cursor c = sqLiteHelper.query_bookmarks(detail.location, detail.getName());
				if (c.getCount() == 0) {
					sqLiteHelper.insert_bookmarks(detail.location, detail.getName(), detail.rights);
				}
				// The cursor is closed on every pass of the loop, so none stays open while the
				// loop goes on.
				c.close();
			}
		}
	}

	/**
	 * Builds a fixed list of five quick actions: new folder, new file, and three new-tab actions.
	 * For each tab action, target is the path that the tab opens. For the two create actions,
	 * target is empty.
	 */
	public static class LoadAction implements Runnable {

		FactoryInterface.SQLiteCallBack<ActionDetail> callBack;

		LoadAction(FactoryInterface.SQLiteCallBack<ActionDetail> callBack) {
			this.callBack = callBack;
		}

		public void run() {

			ArrayList<ActionDetail> list = new ArrayList<ActionDetail>();

			ActionDetail folder = new ActionDetail();
			folder.action = FactoryEnum.Action.NEW_FOLDER;
			folder.icon = R.drawable.folder_blue;
			folder.name = R.string.folder;
			folder.target = "";
			list.add(folder);

			ActionDetail file = new ActionDetail();
			file.action = FactoryEnum.Action.NEW_FILE;
			file.icon = R.drawable.unknown;
			file.name = R.string.file;
			file.target = "";
			list.add(file);

			ActionDetail root = new ActionDetail();
			root.action = FactoryEnum.Action.NEW_TAB;
			root.icon = R.drawable.root;
			root.name = R.string.root_tab;
			root.target = "/";
			list.add(root);

			ActionDetail internal = new ActionDetail();
			internal.action = FactoryEnum.Action.NEW_TAB;
			internal.icon = R.drawable.local;
			internal.name = R.string.internal_tab;
			internal.target = FactoryEnum.FragmentType.INTERNAL_SD_PATH;
			list.add(internal);

			ActionDetail external = new ActionDetail();
			external.action = FactoryEnum.Action.NEW_TAB;
			external.icon = R.drawable.sd;
			external.name = R.string.external_tab;
			external.target = FactoryEnum.FragmentType.EXTERNAL_SD_PATH;
			list.add(external);

			CallBack<ActionDetail> item = new CallBack<ActionDetail>();
			item.list = list;
			// When callBack is null, the list is built and then dropped.
			if (callBack != null) {
				callBack.onData(item);
			}
		}
	}

	/**
	 * Although this is a Thread, run only builds and shows a dialog. Android allows that only on a
	 * thread with a Looper, which is normally the UI thread.
	 */
	public static class SortTask extends Thread {

		TextView lblName;
		EditText editText;
		LinearLayout linearLayoutMain;
		RootExplorer mRootExplorer;
		int last_sort;
		String[] data;

		public SortTask(RootExplorer rootExplorer) {
			mRootExplorer = rootExplorer;
			// last_sort is 0 when the preference has never been saved. It is an index into data
			// and marks which item is checked when the dialog opens.
			last_sort = mRootExplorer.sharedPreferences.getInt("last_sort", 0);
			data = mRootExplorer.getResources().getStringArray(R.array.sort_order_values);
		}

		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mRootExplorer)
					.setTitle(R.string.sort)
					.setSingleChoiceItems(data, last_sort, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen index is saved with commit, which writes at once. The
							// same index is then passed to FactoryEnum.sort for the selected
							// fragment's list. The adapter is notified after the sort, so it
							// redraws with the new order.
							dialog.dismiss();
							mRootExplorer.sharedPreferences.edit()
									.putInt("last_sort", which).commit();
							FactoryEnum.sort(mRootExplorer.getSelectedFragmentHolder()
									.last_details(), which);
							mRootExplorer.getSelectedFragment().adapter.notifyDataSetChanged();
						}
					});
			builder.show();
		}

	}

	/**
	 * Asks for a search key. OK starts OpSearchActivity with the current folder and the trimmed
	 * key. Cancel does nothing beyond the default dismiss of the dialog.
	 */
	public static class SearchTask extends Thread implements DialogInterface.OnClickListener {
		TextView lblName;
		EditText editText;
		View localView;
		RootExplorer mRootExplorer;

		public SearchTask(RootExplorer rootExplorer) {
			mRootExplorer = rootExplorer;
			// The view is inflated without a parent and is attached only when the dialog shows it.
			localView = LayoutInflater.from(RootExplorer.instance).inflate(R.layout.enter_name,
					null);
			lblName = (TextView) localView.findViewById(R.id.lblName);
			// The enter_name layout is shared with other name dialogs, so its label is cleared
			// here.
			lblName.setText("");

			editText = (EditText) localView.findViewById(R.id.txtName);
		}

		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(RootExplorer.instance)
					.setTitle(R.string.search).setView(localView)
					.setPositiveButton(R.string.search, this)
					.setNegativeButton(R.string.cancel, this);
			builder.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {
				// The search mode is also the activity request code below.
				mRootExplorer.selectionManager.setHolder(Constants.MCODE_SEARCH);
				// A key that is empty after trimming still starts the search.
				Intent intent = new Intent(RootExplorer.instance, OpSearchActivity.class);
				intent.putExtra(
						"path",
						mRootExplorer.getSelectedFragmentHolder().last_path);
				intent.putExtra(
						"key",
						editText.getText().toString().trim());
				RootExplorer.instance.startActivityForResult(intent,
						Constants.MCODE_SEARCH);
				break;
			}
			default: {

				break;
			}

			}
		}
	}

	/**
	 * Asks for a name. OK creates a folder or an empty file at the full path that the selected
	 * fragment holder builds from the entered text.
	 */
	public static class EnterNameTask extends Thread implements DialogInterface.OnClickListener {
		EditText editText;
		View localView;
		FactoryEnum.Action action;
		RootExplorer mRootExplorer;

		public EnterNameTask(RootExplorer rootExplorer, FactoryEnum.Action action) {
			mRootExplorer = rootExplorer;
			this.action = action;
			localView = LayoutInflater.from(RootExplorer.instance).inflate(R.layout.enter_name,
					null);
			editText = (EditText) localView.findViewById(R.id.txtName);
		}

		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(RootExplorer.instance)
					.setTitle(FactoryEnum.Action.getActionTitleRes(action)).setView(localView)
					.setPositiveButton(R.string.ok, this)
					.setNegativeButton(R.string.cancel, this);

			builder.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {

				boolean r = createFolderOrFile(
						action,
						mRootExplorer.getSelectedFragmentHolder().get_full_enter_name(
								editText.getText().toString().trim()));
				if (r) {
					// The RELOAD message goes out after 100 ms, only on success.
					mRootExplorer.handler.sendEmptyMessageDelayed(
							Constants.RELOAD, 100);
				}

				break;
			}

			default: {
				break;
			}
			}

		}

		/**
		 * Runs mkdir or touch as root with the escaped name. It returns true only when the command
		 * succeeds and prints nothing after trimming, so any output, such as an error line, counts
		 * as failure. Any other action runs nothing and returns false.
		 */
		boolean createFolderOrFile(FactoryEnum.Action action, String fileName) {
			Result r;
			boolean result = false;
			if (FactoryEnum.Action.NEW_FOLDER == action) {
				r = CmdUtils.ROOT_MANAGER.runCommandAuto(String.format(" mkdir %1$s ",
						CmdUtils.escape(fileName)));
				result = r.getResult() && r.getMessage().trim().equals("");

			} else if (FactoryEnum.Action.NEW_FILE == action) {
				r = CmdUtils.ROOT_MANAGER.runCommandAuto(String.format(" touch %1$s ",
						CmdUtils.escape(fileName)));
				result = r.getResult() && r.getMessage().trim().equals("");
			}
			return result;
		}
	}

	/**
	 * Copies files with cat and copies folders by making the target folder and going through its
	 * entries.
	 */
	public static class FileCopyTask extends FileOperationTask {

		public FileCopyTask(BaseTask baseTask) {
			super(baseTask);
		}

		/**
		 * Holds the most recent monitor. It is not cleared afterwards, so a later small file
		 * cancels it again. That does nothing, because cancel on a TimerTask that is already
		 * cancelled has no effect.
		 */
		TimerTask task;

		/**
		 * A skipped folder returns false. Otherwise the target folder is made, with the mkdir
		 * output ignored. The source is listed with cd and ls, and the listed entries are copied
		 * through doListTask with this folder's target path as their target_location, which makes
		 * the copy recursive.
		 */
		@Override
		boolean doFolderTask(final FileDetail detail) {
			boolean result = false;

			if (!detail.isSkip) {
				// When source and target are the same folder, the copy would land on itself, so
				// target_name is replaced with a name that CmdUtils.getNoExistsName returns.
				if (detail.location.equals(detail.target_location)) {
					detail.target_name = CmdUtils.getNoExistsName(detail);
				}
				CmdUtils.ROOT_MANAGER.runCommandAuto(" mkdir "
						+ CmdUtils.escape(detail.getTargetFullPath()));

				Result rLs = CmdUtils.syncCdAndLs(detail.getSourceFullPath());
				if (rLs != null && rLs.getResult()) {
					final List<FileDetail> list = CmdUtils.parseLS(detail.getSourceFullPath(),
							rLs.getMessage(), false);
					result = doListTask(list, detail.getTargetFullPath());
				} else {
					// If the listing fails, the folder counts as done: it has been made, but
					// nothing has been copied into it.
					result = true;
				}

			}

			return result;
		}

		@Override
		boolean doTask(final FileDetail detail) {
			boolean result = false;
			if (!detail.isSkip) {
				if (detail.location.equals(detail.target_location)) {
					detail.target_name = CmdUtils.getNoExistsName(detail);
				}
				// This first record has size 0. It only shows the path before any bytes are
				// counted.
				final FileItem item = new FileItem();
				item.path = detail.getSourceFullPath();
				item.last_size = 0;
				item.size = 0;

				onProgressUpdate(item);

				// Large files report the growing target size periodically
				if (detail.size > Constants.SIZE_5M) {

					// The monitor runs at once and then every TIME_2000 on the BaseTask timer, on
					// the timer's thread. It lists the target while cat is still writing to it.
					task = new TimerTask() {

						public void run() {
							Result rLs = CmdUtils.ROOT_MANAGER.runMonitorCommand(" ls -l -a "
									+ CmdUtils.escape(detail.getTargetFullPath()), false);
							Log.e(TAG, "task:" + rLs.getMessage());
							if (rLs != null && rLs.getResult()) {
								final List<FileDetail> list = CmdUtils.parseLS(
										detail.getSourceFullPath(), rLs.getMessage(), false);
								// No row while cat has not made the target yet.
								if (list.isEmpty())
									return;
								// item.last_size is what the earlier ticks have reported.
								FileItem progress = new FileItem();
								progress.path = list.get(0).getSourceFullPath();
								// Only the growth since the last tick is reported. For example,
								// with 6,000,000 bytes reported before and 9,000,000 now,
								// progress.size is 3,000,000 and item.last_size becomes 9,000,000.
								progress.size = list.get(0).size - item.last_size;
								progress.last_size = item.last_size = list.get(0).size;
								onProgressUpdate(progress);

							}

						}
					};
					mBaseTask.timer.schedule(task, 0, Constants.TIME_2000);

				}

				// The redirection runs inside the root shell, and the call returns only when cat
				// has finished.
				Result r = CmdUtils.ROOT_MANAGER.runCommandAuto(String.format(" cat %1$s > %2$s ",
						CmdUtils.escape(detail.getSourceFullPath()),
						CmdUtils.escape(detail.getTargetFullPath())));

				// Cancelling stops further ticks. purge drops the cancelled task from the timer
				// queue, and the timer itself stays in use for the next file.
				if (task != null) {
					task.cancel();
					mBaseTask.timer.purge();
				}
				if (r.getResult() && r.isSuccessMessage()) {
					// A new record: the one posted above may not have been shown yet. Only what the
					// monitor has not reported is added, so a small file reports all its bytes here.
					FileItem done = new FileItem();
					done.path = detail.getSourceFullPath();
					// For example, a 10,000,000-byte file with 9,000,000 already reported gives
					// done.size 1,000,000.
					done.size = detail.size - item.last_size;
					done.last_size = detail.size;
					onProgressUpdate(done);
				}
				// The result is true whether or not cat succeeded. Only a skipped item returns
				// false.
				result = true;
			}

			return result;
		}

	}

	public static class SumSize extends Thread {

		Long sum;
		BaseTask mBaseTask;

		public SumSize(BaseTask baseTask) {
			mBaseTask = baseTask;
		}

		public void run() {
			if (sum == null) {
				sum = CmdUtils.getSumSizeForList(mBaseTask.selectionHolder.getTodoList());
				RootExplorer.instance.handler.post(this);
			} else {
				mBaseTask.onTaskListener.onSumUpdate(sum);
			}

		}

	}

	public static class PropertiesTask extends Thread implements DialogInterface.OnClickListener {
		SelectionHolder selectionHolder;
		View localView;
		Thread tSize;
		Thread tMD5;

		public PropertiesTask(SelectionHolder holder) {
			selectionHolder = holder;
			localView = LayoutInflater.from(RootExplorer.instance).inflate(R.layout.properties,
					null);

			final FileDetail detail = selectionHolder.getTodoList().get(0);

			((TextView) localView.findViewById(R.id.captionName)).setText(R.string.name_label);
			((TextView) localView.findViewById(R.id.captionLocation))
					.setText(R.string.location_label);
			((TextView) localView.findViewById(R.id.captionPermissions))
					.setText(R.string.permissions_label);
			((TextView) localView.findViewById(R.id.captionSize)).setText(R.string.size_label);
			((TextView) localView.findViewById(R.id.captionTimestamp)).setText(R.string.timestamp_label);

			((TextView) localView.findViewById(R.id.captionOwner))
					.setText(R.string.owner_label);
			((TextView) localView.findViewById(R.id.captionGroup)).setText(R.string.group_label);
			((TextView) localView.findViewById(R.id.captionMime)).setText(R.string.mime_label);
			((TextView) localView.findViewById(R.id.captionMD5)).setText(R.string.md5_label);
			((TextView) localView.findViewById(R.id.captionSymlink)).setText(R.string.linked_label);

			((TextView) localView.findViewById(R.id.lblName)).setText(detail.getName());
			((TextView) localView.findViewById(R.id.lblLocation)).setText(detail.location);
			((TextView) localView.findViewById(R.id.lblPermissions)).setText(detail.rights);
			((TextView) localView.findViewById(R.id.lblSize)).setText(R.string.op_summing);

			((TextView) localView.findViewById(R.id.lblTimestamp)).setText(detail.last_modified);
			((TextView) localView.findViewById(R.id.lblOwner)).setText(detail.user);
			((TextView) localView.findViewById(R.id.lblGroup)).setText(detail.group);
			((TextView) localView.findViewById(R.id.lblMime)).setText(StringUtils.getExt(detail
					.getName()));
			((TextView) localView.findViewById(R.id.lblMD5)).setText(R.string.op_summing);
			((TextView) localView.findViewById(R.id.lblSymlink)).setText(detail.getLink());

			// A file shows its raw byte count at once, unformatted. For other entries,
			// formatSdSize fills in a formatted sum later.
			if (detail.isFile()) {
				localView.findViewById(R.id.captionMD5).setVisibility(View.VISIBLE);
				localView.findViewById(R.id.lblMD5).setVisibility(View.VISIBLE);
				((TextView) localView.findViewById(R.id.lblSize)).setText(detail.size + "");

				tMD5 = new Thread(new Runnable() {

					String md5;

					public void run() {

						// If hashing throws, md5 stays null and nothing is posted, so the label
						// keeps its op_summing text.
						if (md5 == null) {
							try {
								md5 = HashFile.getHash(detail.getSourceFullPath(),
										"md5");
								RootExplorer.instance.handler.post(this);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							((TextView) localView.findViewById(R.id.lblMD5)).setText(md5);
						}

					}
				});
				tMD5.start();

			} else {
				localView.findViewById(R.id.captionMD5)
						.setVisibility(View.GONE);
				localView.findViewById(R.id.lblMD5).setVisibility(View.GONE);

				tSize = new Thread(new Runnable() {

					Long sum;

					public void run() {

						if (sum == null) {
							sum = CmdUtils.getSumSizeForList(selectionHolder.getTodoList());
							RootExplorer.instance.handler.post(this);

						} else {
							((TextView) localView.findViewById(R.id.lblSize)).setText(StringUtils
									.formatSdSize(sum, ""));
						}

					}
				});
				tSize.start();
			}

			// The symlink row is made visible only for links.
			if (detail.isLink()) {
				localView.findViewById(R.id.captionSymlink).setVisibility(View.VISIBLE);
				localView.findViewById(R.id.lblSymlink).setVisibility(View.VISIBLE);
			}

		}

		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(RootExplorer.instance)
					.setTitle(R.string.properties).setView(localView)
					.setPositiveButton(R.string.ok, this);

			builder.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Only one of the two threads is ever created. Each thread's name is written as a key
			// of BackgroundWorker.cancelTask, with null as its value.
			if (tSize != null) {
				BackgroundWorker.cancelTask.put(tSize.getName(), null);
			}
			if (tMD5 != null) {
				BackgroundWorker.cancelTask.put(tMD5.getName(), null);
			}

			dialog.dismiss();
		}

	}

	public static class RenameTask extends Thread implements DialogInterface.OnClickListener {
		EditText editText;
		View localView;
		SelectionHolder selectionHolder;

		public RenameTask(SelectionHolder selectionHolder) {
			this.selectionHolder = selectionHolder;
			localView = LayoutInflater.from(RootExplorer.instance).inflate(R.layout.enter_name,
					null);
			editText = (EditText) localView.findViewById(R.id.txtName);
			editText.setText(selectionHolder.getTodoList().get(0).getName());

		}

		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(RootExplorer.instance)
					.setTitle(R.string.rename)
					.setView(localView)
					.setPositiveButton(R.string.ok, this)
					.setNegativeButton(R.string.cancel, this);

			builder.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {

				boolean r = rename(selectionHolder.getTodoList().get(0), editText.getText()
						.toString().trim());
				if (r) {
					RootExplorer.instance.handler
							.sendEmptyMessageDelayed(Constants.RELOAD,
									100);
				}

				break;
			}

			default: {
				break;
			}
			}

		}

		/**
		 * Runs mv as root, from the source path to the path that the one-argument
		 * getSourceFullPath builds from the filtered new name. Success is judged only by the
		 * output being empty; getResult is not read.
		 */
		boolean rename(FileDetail detail, String newName) {
			Result r;
			r = CmdUtils.ROOT_MANAGER.runCommandAuto(String.format(" mv %1$s %2$s ",
					CmdUtils.escape(detail.getSourceFullPath()),
					CmdUtils.escape(detail.getSourceFullPath(StringUtils.filenameFilter(newName)))));

			return r.getMessage().equals("");
		}
	}

	/**
	 * Moves entries with mv when source and target are on the same storage. Across storage, files
	 * are copied with cat and then removed, and folders are handled entry by entry.
	 */
	public static class FileMoveTask extends FileOperationTask {

		TimerTask task;

		public FileMoveTask(BaseTask baseTask) {
			super(baseTask);
		}

		public void run() {

			super.run();
			// What is left of the sources: moved files are gone, skipped sources and those already
			// in their target location stay.
			List<FileDetail> left = new ArrayList<FileDetail>();
			// An entry counts as left only if it was not skipped, its location differs from its
			// target, and its source path still exists.
			for (FileDetail detail : mBaseTask.selectionHolder.getTodoList()) {
				if (!detail.isSkip && !detail.location.equals(detail.target_location)
						&& CmdUtils.syncExists(detail.getSourceFullPath())) {
					left.add(detail);
				}
			}
			long size = CmdUtils.getSumSizeForList(left);

			// Remove the remaining sources when their summed size is zero
			if (0 == size) {
				for (FileDetail detail : left) {
					CmdUtils.ROOT_MANAGER.runCommandAuto(String.format(" rm %1$s %2$s ",

					detail.isFile() ? "" : "-r",

					CmdUtils.escape(detail.getSourceFullPath())));
				}

			}
		}

		@Override
		boolean doTask(final FileDetail detail) {

			boolean result = false;
			if (!detail.isSkip) {
				// An entry that is already in its target folder counts as moved without any
				// command being run.
				if (detail.location.equals(detail.target_location)) {
					result = true;
				} else {
					final boolean is_same_storage = Constants.isSameStorage(detail.location,
							detail.target_location);

					if (!is_same_storage) {
						// 搬运目录
						if (detail.isDirOrLinkDir()) {
							result = doFolderTask(detail);
						} else {
							result = doCrossTask(detail);
						}

					} else {
						// mv moves the entry into the target_location folder, so it keeps its own
						// name there.
						Result r = CmdUtils.ROOT_MANAGER.runCommandAuto(String.format(
								" mv %1$s %2$s ", CmdUtils.escape(detail.getSourceFullPath()),
								CmdUtils.escape(detail.target_location)));
						// When a folder cannot be moved because the target already has a folder of
						// that name with content, its entries are merged one by one through
						// doFolderTask. The merge runs only when getResult is true and the output
						// holds that message.
						if (r.getResult()
								&& r.getMessage().indexOf("Directory not empty") != -1
								&& detail.isDirOrLinkDir()) {
							doFolderTask(detail);
						}
						if (r.getResult()) {
							Log.d(TAG, "FileMoveTask:" + r.getMessage());

							final FileItem item = new FileItem();
							item.path = detail.getSourceFullPath();
							item.last_size = 0;
							// Once mv returns a result, the full size is reported at once, because
							// on the same storage no bytes are streamed.
							item.size = detail.size;

							onProgressUpdate(item);
						}
						result = true;
					}

				}
			}

			return result;
		}

		/**
		 * Copies a single file with cat while a TimerTask polls the target every 2000 ms, starting
		 * immediately. Progress is posted to the UI handler, which also removes the source once the
		 * target length equals detail.size. The source is removed here too once cat has succeeded.
		 */
		boolean doCrossTask(final FileDetail detail) {

			final FileItem item = new FileItem();
			item.path = detail.getSourceFullPath();
			item.last_size = 0;
			item.size = 0;
			onProgressUpdate(item);

			// The monitor lists the target on the timer thread and then hands the parsed rows to
			// the UI handler. The progress update and any removal of the source therefore run on
			// the UI thread.
			task = new TimerTask() {

				public void run() {
					Result rLs = CmdUtils.ROOT_MANAGER.runMonitorCommand(" ls -l -a "
							+ CmdUtils.escape(detail.getTargetFullPath()), false);
					Log.e(TAG, "task:" + rLs.getMessage());
					if (rLs != null && rLs.getResult()) {
						final List<FileDetail> list = CmdUtils.parseLS(
								detail.getSourceFullPath(), rLs.getMessage(), false);

						RootExplorer.instance.handler.post(new Runnable() {

							@Override
							public void run() {
								if (!list.isEmpty()) {
									FileItem progress = new FileItem();
									progress.path = list.get(0).getSourceFullPath();
									// The delta works as in FileCopyTask. For example, 2,000,000
									// reported before and 5,000,000 now gives 3,000,000.
									progress.size = list.get(0).size - item.last_size;
									progress.last_size = item.last_size = list.get(0).size;

									onProgressUpdate(progress);

									// Source is removed once the target has reached its full size
									if (detail.size == list.get(0).size) {
										CmdUtils.ROOT_MANAGER.runCommandAuto(String.format(
												" rm %1$s %2$s ", detail.isFile() ? "" : "-r",
												CmdUtils.escape(detail.getSourceFullPath())));

									}
								}
							}
						});

					}

				}
			};
			mBaseTask.timer.schedule(task, 0, Constants.TIME_2000);

			Result r = CmdUtils.ROOT_MANAGER.runCommandAuto(String.format(" cat %1$s > %2$s ",
					CmdUtils.escape(detail.getSourceFullPath()),
					CmdUtils.escape(detail.getTargetFullPath())));

			// Waiting one timer period after cat returns gives the monitor a chance to
			// run at least once more and see the full size.
			try {
				Thread.sleep(Constants.TIME_2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (task != null) {
				task.cancel();
				mBaseTask.timer.purge();
			}
			if (r.getResult() && r.isSuccessMessage()) {

				FileItem done = new FileItem();
				done.path = detail.getSourceFullPath();
				done.size = detail.size - item.last_size;
				done.last_size = detail.size;

				onProgressUpdate(done);

				// The source may already have been removed by the monitor when the sizes matched.
				// This rm runs again either way.
				CmdUtils.ROOT_MANAGER.runCommandAuto(String.format(" rm %1$s %2$s ",
						detail.isFile() ? "" : "-r", CmdUtils.escape(detail.getSourceFullPath())));
			}

			// Always true, even when cat fails.
			return true;
		}

		@Override
		boolean doFolderTask(FileDetail detail) {
			boolean result = false;
			if (!detail.isSkip) {

				boolean is_same_storage = Constants.isSameStorage(detail.location,
						detail.target_location);
				// On the same storage, this method is reached only after mv found a target folder
				// of the same name with content, so that folder already exists and no mkdir is
				// needed.
				if (!is_same_storage) {
					CmdUtils.ROOT_MANAGER.runCommandAuto(" mkdir "
							+ CmdUtils.escape(detail.getTargetFullPath()));
				}
				Result rLs = CmdUtils.syncCdAndLs(detail.getSourceFullPath());
				if (rLs != null && rLs.getResult()) {
					final List<FileDetail> list = CmdUtils.parseLS(detail.getSourceFullPath(),
							rLs.getMessage(), false);
					// For a move, doListTask sends every entry to doTask, so subfolders come back
					// here through doTask as well.
					result = doListTask(list, detail.getTargetFullPath());
				} else {
					result = true;
				}

			}

			return result;

		}

	}

	/**
	 * Deletes each entry with rm, adding -r for anything that is not a file. Progress is reported,
	 * with the entry's size, only when rm succeeds.
	 */
	public static class FileDeleteTask extends FileOperationTask {

		public FileDeleteTask(BaseTask baseTask) {
			super(baseTask);
		}

		@Override
		boolean doTask(FileDetail detail) {

			boolean result = false;

			Result r = CmdUtils.ROOT_MANAGER.runCommandAuto(String.format(" rm %1$s %2$s ",

			detail.isFile() ? "" : "-r",

			CmdUtils.escape(detail.getSourceFullPath())));
			Log.i(TAG, "delete:" + r.getMessage());
			if (r.getResult() && r.isSuccessMessage()) {
				final FileItem item = new FileItem();
				item.path = detail.getSourceFullPath();
				item.size = detail.size;
				onProgressUpdate(item);

				result = true;
			}

			return result;
		}

		@Override
		boolean doFolderTask(FileDetail detail) {
			// doListTask sends every entry of a delete to doTask, so this is not reached from
			// there.
			return false;
		}
	}

	/**
	 * Asks before closing tabs, reusing the overwrite dialog layout with its checkbox hidden. OK
	 * calls removeHolderList with null, and Cancel only dismisses the dialog.
	 */
	public static class TabCloseCheck implements Runnable, DialogInterface.OnClickListener {

		private static final String TAG = "TabCloseCheck";
		RootExplorer mRootExplorer;
		View localView;
		TextView textView;
		CheckBox checkBox;

		TabCloseCheck(RootExplorer rootExplorer) {
			mRootExplorer = rootExplorer;
			this.localView = LayoutInflater.from(RootExplorer.instance).inflate(
					R.layout.overwite_dialog, null);
			textView = (TextView) localView.findViewById(R.id.existing_file_name);

			checkBox = (CheckBox) localView.findViewById(R.id.do_for_all);

		}

		public void run() {

			textView.setText(R.string.tab_close);
			checkBox.setVisibility(View.GONE);

			AlertDialog.Builder builder = new AlertDialog.Builder(RootExplorer.instance)
					.setTitle(R.string.warning).setView(localView)
					.setPositiveButton(R.string.ok, this)
					.setNegativeButton(R.string.cancel, this);

			builder.show();

		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				mRootExplorer.removeHolderList(null);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}

	}

	/**
	 * Confirms a delete. OK opens the status activity with the delete request code. Cancel clears the
	 * selection.
	 */
	public static class FileDeleteCheck implements Runnable, DialogInterface.OnClickListener {

		int current;

		//list的长度
		int count;

		View localView;
		TextView textView;
		CheckBox checkBox;
		SelectionHolder selectionHolder;
		private static final String TAG = "FileDeleteCheck";

		FileDeleteCheck(SelectionHolder holder) {
			selectionHolder = holder;
			// count is taken once here and is not read again in this class.
			count = selectionHolder.getTodoList().size();

			localView = LayoutInflater.from(RootExplorer.instance).inflate(
					R.layout.overwite_dialog, null);
			textView = (TextView) localView.findViewById(R.id.existing_file_name);

			checkBox = (CheckBox) localView.findViewById(R.id.do_for_all);

		}

		public void run() {

			textView.setText(R.string.del_operation);
			checkBox.setVisibility(View.GONE);

			AlertDialog.Builder builder = new AlertDialog.Builder(RootExplorer.instance)
					.setTitle(R.string.warning).setView(localView)
					.setPositiveButton(R.string.ok, this)
					.setNegativeButton(R.string.cancel, this);

			builder.show();

		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {

				Intent intent = new Intent(RootExplorer.instance, OpStatusActivity.class);
				RootExplorer.instance.startActivityForResult(intent,
						Constants.MCODE_DELETE);

				break;
			}
			case DialogInterface.BUTTON_NEGATIVE: {
				// Cancel clears the whole selection, so nothing is left for a later delete.
				selectionHolder.clear();
			}

			}
		}

	}

	public static class FileOverrideCheck implements Runnable, DialogInterface.OnClickListener {

		//当前对话框序号
		int current;

		//list的长度
		int count;

		String targetPath;
		View localView;
		TextView textView;
		CheckBox checkBox;
		SelectionHolder selectionHolder;
		private static final String TAG = "FileOverrideCheck";

		FileOverrideCheck(SelectionHolder holder, String path) {
			selectionHolder = holder;
			targetPath = path;
			count = selectionHolder.getTodoList().size();

			localView = LayoutInflater.from(RootExplorer.instance).inflate(
					R.layout.overwite_dialog, null);
			textView = (TextView) localView.findViewById(R.id.existing_file_name);

			checkBox = (CheckBox) localView.findViewById(R.id.do_for_all);

		}

		public void run() {

			// An empty list shows no dialog and starts nothing.
			if (!selectionHolder.getTodoList().isEmpty()) {
				isSameFileName(current);
			}

		}

		/**
		 * At most one activity is started, for the first entry that is not skipped. When every
		 * entry is skipped, nothing starts.
		 */
		void startActivityForResult() {
			if (count > 0) {
				for (FileDetail d : selectionHolder.getTodoList()) {
					if (!d.isSkip) {
						Intent intent = new Intent(RootExplorer.instance, OpStatusActivity.class);
						RootExplorer.instance.startActivityForResult(intent,
								selectionHolder.getMode());
						break;
					}
				}
			}

		}

		void isSameFileName(int pos) {

			// An index past the end, or below zero, ends the walk.
			if (pos < 0 || pos >= count) {
				startActivityForResult();
				return;

			}

			//新建对话框，必须摘除再重用！！！

			if (localView.getParent() != null) {
				((ViewGroup) localView.getParent()).removeView(localView);
			}

			current = pos;

			FileDetail detail = selectionHolder.getTodoList().get(pos);

			//是否同名检测
			boolean isSameNameCheck = isSameFileName(detail);

			// The dialog for a target inside its own source offers only OK, which just dismisses
			// it. The walk stops there: no later entry is checked, nothing is started, and the
			// selection is kept.
			if (detail.isInnerOperation) {
				textView.setText(R.string.inner_operation);
				checkBox.setVisibility(View.GONE);

				AlertDialog.Builder builder = new AlertDialog.Builder(RootExplorer.instance)
						.setTitle(R.string.warning)
						.setView(localView)

						.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

				builder.show();

			}
			else
			if (isSameNameCheck) {

				// With a single item there is no checkbox and no skip button: OK marks the item
				// for merge or replace, and Cancel clears the selection.
				if (count == 1) {

					textView.setText(RootExplorer.instance.getString(detail.isDirOrLinkDir() ? (R.string.one_dir_title)
							: (R.string.file_title), detail.getName()));
					checkBox.setVisibility(View.GONE);

					AlertDialog.Builder builder = new AlertDialog.Builder(RootExplorer.instance)
							.setTitle(R.string.warning)
							.setView(localView)

							.setPositiveButton(R.string.ok, this)
							.setNegativeButton(R.string.cancel, this);

					builder.show();
				} else {

					textView.setText(RootExplorer.instance.getString(detail.isDirOrLinkDir() ? (R.string.dir_title)
							: (R.string.file_title), detail.getName()));
					checkBox.setVisibility(View.VISIBLE);

					AlertDialog.Builder builder = new AlertDialog.Builder(RootExplorer.instance)
							.setTitle(R.string.warning)
							.setView(localView)

							.setPositiveButton(detail.isDirOrLinkDir() ? R.string.merge
									: R.string.replace, this)
							.setNegativeButton(R.string.cancel, this)

							.setNeutralButton(R.string.skip, this);

					builder.show();
				}

			} else {
				// An entry without a clash goes straight to the next one. Each such step is a
				// nested call, so a run of n entries without clashes nests n calls.
				isSameFileName(current + 1);
			}

		}

		boolean isSameFileName(FileDetail detail) {
			boolean isSameNameFile = false;

			// Setting target_location here is what later gives the operation tasks their
			// destination.
			detail.target_location = targetPath;

			if (detail.isGotoParent()) {
				detail.isSkip = true;
			}
			else if (!detail.location.equals(targetPath)) {
				// For example, with source /x/a and target full path /x/a/b/a, the target starts
				// with the source, so the entry is flagged as an operation inside itself.
				if (detail.getTargetFullPath().startsWith(detail.getSourceFullPath())) {
					detail.isInnerOperation = true;
				}
				else {
					isSameNameFile = CmdUtils.syncExists(detail.getTargetFullPath());

				}

			}

			return isSameNameFile;
		}

		/**
		 * Applies the choice from pos to the end, which finishes the walk. Items before pos keep
		 * the answers already given.
		 */
		void doForAll(int pos, boolean isAllMergeOrReplace, boolean isAllSkip) {
			// Entries after pos are not checked for name clashes or operations inside themselves.
			// They take the chosen flags as they are.
			for (int i = pos; i < count; i++) {
				FileDetail d = selectionHolder.getTodoList().get(i);
				d.target_location = targetPath;
				d.isMergeOrReplace = isAllMergeOrReplace;
				d.isSkip = isAllSkip;
			}
			startActivityForResult();
		}

		/**
		 * OK means merge or replace, Skip means skip, and Cancel clears the selection, which ends
		 * the walk. Whatever the button, the menu goes back to its default mode and this dialog is
		 * dismissed, even if the next entry's dialog is already showing.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {

				if (checkBox.isChecked()) {
					doForAll(current, true, false);
				} else {
					FileDetail detail = selectionHolder.getTodoList().get(current);
					detail.isMergeOrReplace = true;
					isSameFileName(current + 1);
				}

				break;
			}
			case DialogInterface.BUTTON_NEGATIVE: {
				selectionHolder.clear();
				break;
			}
			case DialogInterface.BUTTON_NEUTRAL: {
				if (checkBox.isChecked()) {
					doForAll(current, false, true);
				} else {
					FileDetail detail = selectionHolder.getTodoList().get(current);
					detail.isSkip = true;
					isSameFileName(current + 1);
				}
				break;
			}

			default: {
				break;
			}
			}

			RootExplorer.instance.menuManager.defaultMode();
			dialog.dismiss();
		}

	}

	/**
	 * Searches the current folder's entries and their subfolders, matching each file name against
	 * the key. Matches are added to the fragment holder's last_details and passed to onSearching.
	 */
	public static class SearchDoneTask extends FileOperationTask {

		String path;
		String key;

		public SearchDoneTask(BaseTask baseTask) {
			super(baseTask);

			path = mBaseTask.selectionHolder.getFragmentHolder().last_path;
			// The key is lowercased once and each name in doTask, so the match ignores case. For
			// example, "Doc" matches "MyDOCS.txt".
			key = mBaseTask.selectionHolder.getFragmentHolder().search_key().toLowerCase();
		}

		@Override
		boolean doFolderTask(FileDetail detail) {
			boolean result = false;

			// A record with size 0 tells the UI which folder is being searched.
			final FileItem item = new FileItem();
			item.path = detail.getSourceFullPath();
			item.size = 0;
			item.last_size = 0;
			onProgressUpdate(item);

			Result rLs = CmdUtils.syncCdAndLs(detail.getSourceFullPath());

			Log.d(TAG, "SearchDoneTask detail.getSourceFullPath()="
					+ detail.getSourceFullPath());
			if (rLs != null && rLs.getResult()) {
				Log.d(TAG, "SearchDoneTask getMessage=" + rLs.getMessage());
				final List<FileDetail> list = CmdUtils.parseLS(detail.getSourceFullPath(),
						rLs.getMessage(), false);
				// The folder's own path is passed as the target, because a search writes nothing
				// and only needs to go down through the folders.
				doListTask(list, detail.getSourceFullPath());
				result = true;

			}

			return result;
		}

		@Override
		boolean doTask(FileDetail detail) {

			// Folders are sent to doFolderTask and never reach this method, so only entries that
			// are not folders are matched by name.
			if (detail.getName().toLowerCase().contains(key)) {
				Log.i("search", "contains:" + detail.getSourceFullPath());
				mBaseTask.selectionHolder.getFragmentHolder().last_details().add(detail);

				mBaseTask.onTaskListener.onSearching(detail);
			}
			return true;
		}

		@Override
		public void run() {

			doListTask(RootExplorer.instance.getSelectedFragmentHolder().last_details(),
					RootExplorer.instance.getSelectedFragmentHolder().last_path);

			RootExplorer.instance.handler.post(new Runnable() {

				@Override
				public void run() {
					mBaseTask.onTaskListener.onFinished();

				}
			});
		}

	}

	/**
	 * Base for the file jobs. A subclass supplies doTask for single entries and doFolderTask for
	 * folders, and run drives both through doListTask.
	 */
	public abstract static class FileOperationTask extends Thread {

		BaseTask mBaseTask;

		public FileOperationTask(BaseTask baseTask) {
			mBaseTask = baseTask;

		}

		abstract boolean doTask(final FileDetail detail);

		abstract boolean doFolderTask(FileDetail detail);

		/**
		 * The listener is called on the UI thread, and it receives the same FileItem object that
		 * was passed in.
		 */
		void onProgressUpdate(final FileItem progress) {
			RootExplorer.instance.handler.post(new Runnable() {

				@Override
				public void run() {
					mBaseTask.onTaskListener.onProgressUpdate(progress);

				}
			});
		}

		public void run() {

			// A null target keeps the target_location that each entry already has, such as the one
			// set by FileOverrideCheck.
			doListTask(mBaseTask.selectionHolder.getTodoList(), null);

			// onFinished is posted even when the loop stopped because of a cancel.
			RootExplorer.instance.handler.post(new Runnable() {

				@Override
				public void run() {
					mBaseTask.onTaskListener.onFinished();

				}
			});

		}

		boolean doListTask(List<FileDetail> list, final String target_location) {

			for (FileDetail detail : list) {

				if (detail.isGotoParent()) {
					continue;
				}

				// The cancel check runs before each entry and at every folder level, so a cancel
				// stops even a deep recursion at its next entry.
				if (mBaseTask.isCanceled()) {
					break;
				} else {
					try {
						// Each entry waits 50 ms, so 200 entries add at least 10 seconds.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (target_location != null) {
						detail.target_location = target_location;
					}

					// Only search and copy send folders to doFolderTask from here. Move and delete
					// pass folders to doTask, which decides for itself.
					if ((this instanceof SearchDoneTask || this instanceof FileCopyTask)
							&& detail.isDirOrLinkDir()) {
						doFolderTask(detail);
					} else {
						doTask(detail);
					}

				}

			}

			// Always true, whatever the per-entry results were.
			return true;
		}
	}

}
