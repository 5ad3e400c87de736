/*
 * Runs shell commands through the root manager and turns their text output into FileDetail and
 * SystemDetail objects. Directory listing runs cd then ls through syncCdAndLs, and parseLS splits
 * that output into one FileDetail per line. Existence checks, the search for a free name and
 * recursive size sums all build on this listing. The cd/ls, existence and naming helpers are
 * synchronized on the class, so only one of them runs at a time. As a side effect, listing records
 * link targets in BackgroundWorker.linkMap.
 */
package com.zalvoria.rootexplorer;

import android.text.TextUtils;

import com.chrisplus.rootmanager.RootManager;
import com.chrisplus.rootmanager.container.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CmdUtils
{
	private final static String TAG = "CmdUtils";

	static RootManager ROOT_MANAGER = RootManager.getInstance();

	public synchronized static Result syncCdAndLs(String last_path)
	{
		return syncCdAndLs(last_path, false);
	}

	/**
	 * Returns the cd result itself when onlyCd is set. Otherwise ls runs only if cd succeeded with
	 * no output, so any error text from cd yields null. The ls adds -a when hidden files are
	 * shown.
	 */
	public synchronized static Result syncCdAndLs(String last_path, boolean onlyCd)
	{
		Result r = null;
		Result rCd = ROOT_MANAGER.runCommandAuto(" cd " + escape(last_path));
		// 只测试cd是否可用
		if (onlyCd)
		{
			return rCd;
		}
		else
		{
			Log.i(TAG, "path=" + last_path + ", msg=" + rCd.getMessage());
			if (rCd.getResult() && rCd.getMessage().trim().equals(""))
			{
				String cmd = " ls -l ";
				if (Constants.show_hidden_files)
				{
					cmd = " ls -l -a ";
				}
				r = ROOT_MANAGER.runCommandAuto(cmd, rCd.isRootShell);// 跟前一个shell保持一致
				// If ls ran in a different kind of shell than cd, both commands are run again
				// passing true. Null is returned if that second cd fails or prints anything.
				if (rCd.isRootShell != r.isRootShell)
				{
					// 当前两次的命令使用不同的Shell
					rCd = ROOT_MANAGER.runCommandAuto(" cd " + escape(last_path), true);
					if (rCd.getResult() && rCd.getMessage().trim().equals(""))
					{
						r = ROOT_MANAGER.runCommandAuto(cmd, true);
					}
					else
					{
						r = null;
					}
				}

			}
		}
		return r;
	}

	/**
	 * Counts a path as missing only when the cd output contains "No such file or directory"; a
	 * null result or any other error counts as existing.
	 */
	public synchronized static boolean syncExists(String last_path)
	{
		Result r = syncCdAndLs(last_path, true);
		boolean notExists = (r != null && r.getMessage() != null && r.getMessage().indexOf("No such file or directory") != -1);

		return !notExists;
	}

	/**
	 * With withParent, a ".." row goes first. Lines with too few fields give an empty name and are
	 * dropped. Link targets are stored in linkMap by full path.
	 */
	public static List<FileDetail> parseLS(String location, String sources, boolean withParent)
	{
		List<FileDetail> list = new ArrayList<FileDetail>();
		if (withParent)
			addDetailForBack(list);

		if (!TextUtils.isEmpty(sources))
		{
			String[] lines = sources.split("\n");
			for (int i = 0; i < lines.length; i++)
			{
				FileDetail item = parseLsForItem(lines[i]);
				if (!item.isEmptyName())
				{
					// location must be set before getSourceFullPath is used as the linkMap key
					// below.
					item.location = location;
					if (item.isLink())
					{
						String real = item.getLink();
						BackgroundWorker.linkMap.put(item.getSourceFullPath(), real);
					}
					list.add(item);
				}
			}

		}
		return list;
	}

	public static void addDetailForBack(List<FileDetail> list)
	{
		FileDetail item = new FileDetail();
		item.rights = "d";
		item.setName("..");
		item.last_modified = RootExplorer.instance.getString(R.string.partent_folder);
		list.add(item);
	}

	public static FileDetail parseLsForItem(String line)
	{
		FileDetail item = new FileDetail();
		// Fields are rights, owner, group, then date, time and name. Plain files have a size before
		// the date.
		String[] fields = line.split("[ ]+");
		// Fewer than six fields cannot hold rights, owner, group, date, time and name, so the line
		// is marked for reparsing and no name is set, which makes parseLS drop it.
		if (fields.length < 6)
		{
			item.needReparse = true;
		}
		else
		{
			item.rights = fields[0];
			item.user = fields[1];
			item.group = fields[2];
			if (item.rights.charAt(0) == 'd')// item.isDir()
			{
				item.last_modified = fields[3] + " " + fields[4];
				getRealName(item, line, fields[5]);

			}
			else if (item.rights.charAt(0) == '-')// item.isFile()
			{
				// Size is read only when the field is all digits, otherwise it is 0. For files the
				// date, time and name tokens shift one place right, to indexes 4, 5 and 6.
				item.size = !TextUtils.isEmpty(fields[3]) && TextUtils.isDigitsOnly(fields[3]) ? Long.parseLong(fields[3]) : 0;
				item.last_modified = fields[4] + " " + fields[5];
				getRealName(item, line, fields[6]);

			}
			else if (item.rights.charAt(0) == 'l')// item.isLink()
			{
				item.last_modified = fields[3] + " " + fields[4];
				getRealName(item, line, fields[5]);
			}

			item.target_name = item.getName();//for naming

		}
		return item;
	}

	/**
	 * The name token is only the first word of the name, so the full name runs from that token's
	 * last position to the end of the line, and names with spaces stay whole. For links the line
	 * is first cut at " -> ", so the target text is split off and not taken as part of the name.
	 */
	public static void getRealName(FileDetail item, String line, String name)
	{
		int linkPos = line.indexOf(" -> ");
		if (linkPos != -1)
		{// 名字不一定是一个英文，即linkPos > line.indexOf(name)
			item.setLinkForUtf8(line.substring(linkPos, line.length()).trim());
			line = line.substring(0, linkPos);//准备得到文件名的位置
		}
		int namePos = line.lastIndexOf(name);// 有可能是中间出现字符串 （1）
		if (namePos != -1)
		{
			item.setNameForUtf8(line.substring(namePos, line.length()).trim());
		}
	}

	/**
	 * Quotes a path for the shell: the trimmed text goes inside single quotes and each inner quote
	 * becomes '\'', so it's turns into 'it'\''s'.
	 */
	public static String escape(String src)
	{
		String s = src.trim();
		// 单引号内的单引号需写成 '\'' 才能被shell正确识别
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * 获取目录下的总文件大小
	 * */
	public static long getDirOrLinkSumSize(FileDetail fileDetail)
	{
		Log.i("Thread", "getDirOrLinkSumSize " + Thread.currentThread().getName());
		long sumSize = 0;
		Result r = syncCdAndLs(fileDetail.getSourceFullPath());
		if (r != null && r.getResult())
		{
			List<FileDetail> list = parseLS(fileDetail.getSourceFullPath(), r.getMessage(), false);
			sumSize = getSumSizeForList(list);
		}
		return sumSize;
	}

	/**
	 * Before each item it checks whether the current thread's name is in
	 * BackgroundWorker.cancelTask, and if so returns the partial sum. Directories recurse through
	 * getDirOrLinkSumSize back into this method, so nested levels stop too.
	 */
	public static long getSumSizeForList(List<FileDetail> list)
	{
		long sumSize = 0;
		for (FileDetail item : list)
		{
			if (BackgroundWorker.cancelTask.containsKey(Thread.currentThread().getName()))
			{
				break;
			}
			if (item.isDirOrLinkDir())
			{
				sumSize += getDirOrLinkSumSize(item);
			}
			else if (item.isFile())
			{
				sumSize += item.size;
			}
			else
			{
				// 软链接也是直接计算size的值，而不是算做目录
				sumSize += item.size;
			}
		}
		return sumSize;
	}

	/**
	 * If the target path is free, its own name comes back unchanged. Otherwise it tries name (1),
	 * name (2) and so on, each checked with a root cd, where name is target_name minus its
	 * extension and the extension is put back after the counter. The loop ends once the index
	 * reaches 999, so after 998 taken candidates the last one is returned even if it exists.
	 */
	public static synchronized String getNoExistsName(FileDetail detail)
	{
		// 3d_zh_CN.apk
		// 3d_zh_CN (1).apk
		// 3d_zh_CN (2).apk
		File candidate = new File(detail.getTargetFullPath());
		String newName, ext;
		newName = ext = null;
		int newIndex = 1;
		while (syncExists(candidate.getAbsolutePath()) && newIndex < 999)
		{
			if (ext == null)
			{
				ext = StringUtils.getExt(detail.target_name);
			}
			if (newName == null)
			{
				newName = detail.target_name.substring(0, detail.target_name.length() - (TextUtils.isEmpty(ext) ? 0 : ext.length()));
			}

			Log.i("CmdUtils", ext);
			Log.i("CmdUtils", newName);
			candidate = new File(detail.getTargetFullPath(newName + " (" + (newIndex++) + ")" + ext));

			Log.i("CmdUtils", candidate.getName());
		}
		return candidate.getName();
	}

	/**
	 * Keeps only the mounts that SystemDetail reports as sdcards, in the order mount prints them;
	 * a failed or empty mount gives an empty list.
	 */
	public static List<SystemDetail> parseMount()
	{
		Result r = ROOT_MANAGER.runCommandAuto(" mount ");
		List<SystemDetail> allSysList = new ArrayList<SystemDetail>();
		if (r.getResult())
		{
			if (!TextUtils.isEmpty(r.getMessage()))
			{
				String[] lines = r.getMessage().split("\n");
				for (String line : lines)
				{
					SystemDetail system = parseMountForOne(line);
					if (system != null)
					{
						if (system.isSdcard())
						{
							allSysList.add(system);
						}
					}
				}
			}
		}
		return allSysList;
	}

	// eg:/dev/block/mmcblk0p31 /data/sdext2/framework ext4
	public static SystemDetail parseMountForOne(String line)
	{
		SystemDetail system = new SystemDetail();
		String[] fields = line.split("[ ]+");

		int index = 0;
		system.from = fields[index++];
		system.to = fields[index++];
		system.type = fields[index++];

		return system;
	}

	/**
	 * Returns the second line of df output, the data row, with the path text removed and trimmed,
	 * so what remains are the columns for the filesystem that holds the path.
	 */
	public static String parseDF(String path)
	{
		Result r = ROOT_MANAGER.runCommandAuto(" df " + escape(path));
		if (r.getResult())
		{
			String[] lines = r.getMessage().split("\n");
			if (lines.length > 1)
				return lines[1].replaceFirst(path, "").trim();
		}
		return "xxxxxxxxxxxxxxxx";
	}
}
