/*
 * Sorts directory listings and maps actions and tab paths to resources. sort keeps the parent row
 * first, then groups folders before files when that setting is on, then applies one of seven
 * orders. FragmentType reads the internal and external storage roots from Constants when it loads.
 * Its two lookups compare a path against those roots and "/".
 */
package com.zalvoria.rootexplorer;

import android.content.Context;
import android.text.TextUtils;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FactoryEnum
{

	/**
	 * 将Items 进行封装，统一排序
	 * */
	public static void sort(List<FileDetail> list, final int order)
	{
		Collections.sort(list, new Comparator<FileDetail>() {

			// Collator for the Chinese locale, so the name orders compare by that locale's rules
			// rather than by raw char codes.
			Collator cmp = Collator.getInstance(Locale.CHINA);

			@Override
			public int compare(FileDetail lhs, FileDetail rhs)
			{
				if (lhs.isGotoParent())
				{
					return rhs.isGotoParent() ? 0 : -1;
				}
				else if (rhs.isGotoParent())
				{
					return 1;
				}
				else
				{
					// Decides only a directory or directory link against a plain file; pairs of
					// the same kind, and other kinds such as plain links, fall through to the
					// chosen order.
					if (Constants.folders_first)
					{
						if (lhs.isDirOrLinkDir() && rhs.isFile())
							return -1;
						else if (lhs.isFile() && rhs.isDirOrLinkDir())
							return 1;
					}

					// Orders 0 to 3 sort ascending by name, time text, size and a type key, and 4
					// to 6 reverse the first three. Any other value compares names in raw String
					// order.
					switch (order)
					{
						case 0:
							return compareString(lhs.getName(), rhs.getName());
						case 1:
							// last_modified is the date and time text from ls, compared as a string.
							return lhs.last_modified.compareTo(rhs.last_modified);
						case 2:
							return Long.compare(lhs.size, rhs.size);
						case 3:
							// The type key is the first char of the rights followed by the
							// extension, so entries group by kind ('-' files, then 'd'
							// directories, then 'l' links) and then by extension.
							return (lhs.rights.charAt(0) + StringUtils.getExt(lhs.getName())).compareTo((rhs.rights.charAt(0) + StringUtils.getExt(rhs.getName())));
						case 4:
							return -compareString(lhs.getName(), rhs.getName());
						case 5:
							return -lhs.last_modified.compareTo(rhs.last_modified);
						case 6:
							return -Long.compare(lhs.size, rhs.size);
						default:
							return lhs.getName().compareTo(rhs.getName());
					}
				}
			}

			// Clamps the Collator result to -1, 0 or 1 so that the negation in order 4 cannot
			// overflow on Integer.MIN_VALUE.
			public int compareString(String m, String n)
			{
				int r = cmp.compare(m, n);
				return r > 0 ? 1 : r < 0 ? -1 : 0;
			}
		});

	}
	public enum Action
	{
		NEW_FOLDER, NEW_FILE, NEW_TAB;

		/**
		 * NEW_TAB has no title of its own and falls through to the default, the app name.
		 */
		static int getActionTitleRes(Action action)
		{
			switch (action)
			{
				case NEW_FOLDER:
					return R.string.folder;
				case NEW_FILE:
					return R.string.file;

				default:
					return R.string.app_name;
			}
		}
	}

	public static enum FragmentType
	{
		ROOT, STORAGE, SD, SEARCH;
		public static final String ROOT_PATH = "/";
		/**
		 * Read from Constants when this enum loads, which starts Constants' storage setup if it
		 * has not already run.
		 */
		public static final String INTERNAL_SD_PATH = Constants.get_INTERNAL_SDCARD();
		public static final String EXTERNAL_SD_PATH = Constants.get_EXTERNAL_SDCARD();

		/**
		 * An empty or null path and "/" both give the root title. The internal check comes before
		 * the external one, so when both roots are the same path the internal title wins.
		 */
		public static final String getTabTitle(Context c, String path)
		{
			if (TextUtils.isEmpty(path))
			{
				return c.getString(R.string.root_title);
			}
			else
			{
				if (ROOT_PATH.equals(path))//"/"
				{
					return c.getString(R.string.root_title);
				}
				else if (INTERNAL_SD_PATH.equals(path))
				{
					return c.getString(R.string.internal_title);
				}
				else if (EXTERNAL_SD_PATH.equals(path))
				{
					return c.getString(R.string.external_title);
				}
				else
				{
					return StringUtils.formatFullPathForName(path);
				}
			}
		}

		/**
		 * Matches paths as getTabTitle does, but returns icons; a null path matches none of them
		 * and gets the blue folder.
		 */
		public static final int getTabRes(Context c, String path)
		{
			if (ROOT_PATH.equals(path))//"/"
			{
				return R.drawable.root;
			}
			else if (INTERNAL_SD_PATH.equals(path))
			{
				return R.drawable.local;
			}
			else if (EXTERNAL_SD_PATH.equals(path))
			{
				return R.drawable.sd;
			}
			else
			{
				return R.drawable.folder_blue;
			}
		}
	}
}
