/*
 * Holds app-wide constants, cache paths under the app's external data folder, and user settings
 * kept as static flags. Loading the class runs initSdcard, which issues mount and df shell
 * commands through CmdUtils to decide the internal and external storage roots. So the first use of
 * Constants can block on those commands.
 */
package com.zalvoria.rootexplorer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.util.List;

public class Constants
{
	public static final int THEME = 0;

	public static final int RELOAD = 1;

	public static final int EXIT = -1;

	public static final int FH_MAX_SIZE = 8;

	public static final int MCODE_BOOKMARK = 151;
	public static final int MCODE_ADD = 152;

	public static final int MCODE_SEARCH = 153;

	public static final int MCODE_COPY = 162;
	public static final int MCODE_CUT = 163;
	public static final int MCODE_DELETE = 164;

	public static final int TIME_1000 = 1000;
	public static final int TIME_300 = 300;
	public static final int TIME_2000 = 2000;

	public static final int SIZE_5M = 1024 * 1024 * 5;

	/**
	 * Built from the package name, so every cache folder below sits under Android/data/<package>
	 * on primary external storage.
	 */
	final static String RE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + Constants.class.getPackage().getName();
	final static String RE_TEMP_PATH = RE_PATH + "/cache/temp";
	final static String RE_LOGS_PATH = RE_PATH + "/cache/logs";
	public final static String RE_CRASH_PATH = RE_PATH + "/cache/crash";
	public final static String RE_THUMBNAILS_PATH = RE_PATH + "/cache/.thumbnails/";
	
	public static String ext_sd_path;
	
	private static String EXTERNAL_SDCARD;
	private static String INTERNAL_SDCARD;
	public static boolean show_hidden_files;
	public static boolean folders_first;
	public static boolean remember_paths;

    /** The tasks prefix. */
    public static String getTaskPrefix() {
        return System.currentTimeMillis() + "_";
    }
    static{initSdcard();}
	
	/**
	 * Both roots start as primary external storage. The first sdcard mount becomes the external
	 * root only when df shows it on a different filesystem; otherwise both getters return the same
	 * path.
	 */
	private static void initSdcard()
	{
		String INTERNAL_SDCARD_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        EXTERNAL_SDCARD = INTERNAL_SDCARD = INTERNAL_SDCARD_path;

        // mount 得到的第一个sdcard作为外置存储
        List<SystemDetail> list = CmdUtils.parseMount();
        if(!list.isEmpty() && !isSameStorage(list.get(0).to, INTERNAL_SDCARD_path))
        {
            INTERNAL_SDCARD = INTERNAL_SDCARD_path;
            EXTERNAL_SDCARD = list.get(0).to;
        }
	}
    
    /**
     * Compares the df data rows of both paths, ignoring case; two paths on the same filesystem
     * give the same size columns and so count as the same storage.
     */
    public static boolean isSameStorage(String left,String right)
    {
        return CmdUtils.parseDF(left).equalsIgnoreCase(CmdUtils.parseDF(right));
    }
	
	public static String get_INTERNAL_SDCARD()
	{
		Log.i("getINTERNAL_SDCARD="+INTERNAL_SDCARD);
		return INTERNAL_SDCARD;
	}

	public static String get_EXTERNAL_SDCARD()
	{
		Log.i("getEXTERNAL_SDCARD="+EXTERNAL_SDCARD);
		return EXTERNAL_SDCARD;
	}
	
	public static String getVersionName(Context context)
	{
		String appVersion = "";
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return appVersion;
	}
}
