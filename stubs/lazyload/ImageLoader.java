/*
 * Stand-in for the lazy image loading library, a small working replacement (see README):
 * decodes pictures down to icon size off the UI thread, takes an .apk's own icon, and keeps
 * what it made in a memory cache.
 */
package lazyload;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zalvoria.rootexplorer.MimeTypeUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DisplayImage records each view's wanted path, serves cached drawables at once, else loads on a
 * shared two-thread pool, caches, and sets the result on the main thread only if the view still
 * wants that path; failures are not cached, and the boolean is unread.
 */
public class ImageLoader {
	private static final int ICON_SIZE = 64;

	private final Context context;
	private final Map<String, Drawable> cache = Collections.synchronizedMap(new HashMap<String, Drawable>());
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(final String path, final ImageView view, boolean flag) {
		views.put(view, path);
		Drawable cached = cache.get(path);
		if (cached != null) {
			view.setImageDrawable(cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			public void run() {
				final Drawable drawable = load(path);
				if (drawable == null) {
					return;
				}
				cache.put(path, drawable);
				handler.post(new Runnable() {
					public void run() {
						if (path.equals(views.get(view))) {
							view.setImageDrawable(drawable);
						}
					}
				});
			}
		});
	}

	private Drawable load(String path) {
		if (MimeTypeUtils.isAPK_EXT(path)) {
			return MimeTypeUtils.getApkIcon(context, path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= ICON_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, (float) ICON_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true));
	}

	public void clearCache() {
		cache.clear();
	}
}
