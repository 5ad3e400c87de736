/*
 * Classifies file names by extension and wraps Android's shared MimeTypeMap. Each category check
 * pads the extracted extension with spaces and searches a space-separated list, so only whole
 * entries match. getApkIcon loads the launcher icon straight from an APK archive that need not be
 * installed.
 */
package com.zalvoria.rootexplorer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

public class MimeTypeUtils {

	/**
	 * One process-wide instance from getSingleton, shared by both lookup helpers.
	 */
	static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

	/**
	 * Check if there is a MIME type registered for a given file extension.
	 * This method uses the default MimeTypeMap instance as returned by
	 * getSingleton().
	 *
	 * @param extension a file extension, without the leading '.'
	 * @return true if there is a MIME type registered for the given extension
	 */	
	public static boolean hasExtension(String extension) {
		return mimeTypeMap.hasExtension(extension);
	}

	/**
	 * Get the MIME type associated with a given file extension, using the
	 * default MimeTypeMap. This is a convenience method that simply calls
	 * getSingleton().getMimeTypeFromExtension().
	 *
	 * @param extension a file extension, without the leading '.'
	 * @return the MIME type, if one is found, or null otherwise
	 */	
	public static String getMimeTypeFromExtension(String extension) {
		return mimeTypeMap.getMimeTypeFromExtension(extension);		
	}

	/**
	 * Padding stops partial hits. For example, "song.mp3" gives " mp3 ", which is found, while a
	 * bare "mp" could never match "mp3". Matching is case-sensitive, so "SONG.MP3" fails.
	 */
	private static final String MUSIC_EXT = " m4a wma mp3 mid xmf mxmf rtttl rtx ota imy ogg wav ";
	public static boolean isMUSIC_EXT(String fileName){
		String ext = getExtensions(fileName);
		return MUSIC_EXT.indexOf(ext) != -1;
	}

	private static final String VIDEO_EXT = " 3gp 3g2 mp4 wmv avi flv m4v mpg mpeg mkv ";
	public static boolean isVIDEO_EXT(String fileName){
		String ext = getExtensions(fileName);
		return VIDEO_EXT.indexOf(ext) != -1;
	}

	private static final String IMAGE_EXT = " jpg gif png bmp jpeg ";
	public static boolean isIMAGE_EXT(String fileName){
		String ext = getExtensions(fileName);
		return IMAGE_EXT.indexOf(ext) != -1;
	}

	/**
	 * "rc" and "sh" also appear in RC_EXT, so such names pass both checks.
	 */
	private static final String TEXT_EXT = " txt log csv xml abc acgi asm asp c c++ cc conf cpp css csv cxx dev el el f g h hh hlb htt htx idc jav java list log lst m mar p pas pl py rexx rt rtf rtx s sdml sgm sgml shtml spc talk tcl tcsh text tsv txt uri uu vcs wml xml zsh prop rc sh cfg ini ";
	public static boolean isTEXT_EXT(String fileName){
		String ext = getExtensions(fileName);
		return TEXT_EXT.indexOf(ext) != -1;
	}

	private static final String HTML_EXT = " html htm htmls ";
	public static boolean isHTML_EXT(String fileName){
		String ext = getExtensions(fileName);
		return HTML_EXT.indexOf(ext) != -1;
	}

	private static final String APK_EXT = " apk ";
	public static boolean isAPK_EXT(String fileName){
		String ext = getExtensions(fileName);
		return APK_EXT.indexOf(ext) != -1;
	}

	private static final String ZIP_EXT = " zip jar ";
	public static boolean isZIP_EXT(String fileName){
		String ext = getExtensions(fileName);
		return ZIP_EXT.indexOf(ext) != -1;
	}

	private static final String RAR_EXT = " rar ";
	public static boolean isRAR_EXT(String fileName){
		String ext = getExtensions(fileName);
		return RAR_EXT.indexOf(ext) != -1;
	}

	private static final String TAR_EXT = " tar tgz tar.gz ";
	public static boolean isTAR_EXT(String fileName){
		String ext = getExtensions(fileName);
		// The extension after the last dot of "a.tar.gz" is "gz", and " gz " is not in the list,
		// so the endsWith test covers that case.
		return TAR_EXT.indexOf(ext) != -1 || fileName.endsWith(".tar.gz");
	}

	private static final String WORD_EXT = " doc docx dotx ";
	public static boolean isWORD_EXT(String fileName){
		String ext = getExtensions(fileName);
		return WORD_EXT.indexOf(ext) != -1;
	}

	private static final String POWERPOINT_EXT = " pps ppsx ppt pptx pwz ";
	public static boolean isPOWERPOINT_EXT(String fileName){
		String ext = getExtensions(fileName);
		return POWERPOINT_EXT.indexOf(ext) != -1;
	}

	private static final String EXCEL_EXT = " xls xlsx xlt xltx ";
	public static boolean isEXCEL_EXT(String fileName){
		String ext = getExtensions(fileName);
		return EXCEL_EXT.indexOf(ext) != -1;
	}

	private static final String PDF_EXT = " pdf ";
	public static boolean isPDF_EXT(String fileName){
		String ext = getExtensions(fileName);
		return PDF_EXT.indexOf(ext) != -1;
	}

	private static final String DATABASE_EXT = " db ";
	public static boolean isDATABASE_EXT(String fileName){
		String ext = getExtensions(fileName);
		return DATABASE_EXT.indexOf(ext) != -1;
	}

	private static final String RC_EXT = " rc sh ";
	public static boolean isRC_EXT(String fileName){
		String ext = getExtensions(fileName);
		return RC_EXT.indexOf(ext) != -1;
	}

	private static final String EPUB_EXT = " epub mobi azw prc ";
	public static boolean isEPUB_EXT(String fileName){
		String ext = getExtensions(fileName);
		return EPUB_EXT.indexOf(ext) != -1;
	}

	private static String getExtensions(String fileName){
		// The result is 0 when there is no dot, and it equals the length when the name ends with a
		// dot.
		int pos = fileName.lastIndexOf(".") + 1;
		String result;
		// Examples: "noext" and "file." both fall through, while ".bashrc" gives " bashrc ".
		if (pos > 0 && pos < fileName.length()) {
			String ext = fileName.substring(pos);
			result = " " + ext + " ";
		}else{
			// This placeholder appears in none of the lists, so every category check returns
			// false.
			result = "xxxxxxxxxxxxxxxx";
		}
		return result;
	}

	public static Drawable getApkIcon(Context ctx, String apkPath) {          
		PackageManager pm = ctx.getPackageManager();
		// Returns null when the archive cannot be parsed as a package.
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if(info != null) {
			ApplicationInfo appInfo = info.applicationInfo;

			// Both source paths point at the archive, so loadIcon reads its resources from that
			// file.
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try {
				return appInfo.loadIcon(pm);
			} catch (OutOfMemoryError e) {
				// An icon too large to load is logged, and null is returned.
				Log.e("ApkIconLoader", e.toString());
			}
		}
		return null;
	}
}
