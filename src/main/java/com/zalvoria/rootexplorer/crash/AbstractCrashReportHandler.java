/*
 * Registers itself in its constructor, keeping the handler it displaces. The report body holds
 * thread name, stack trace, device model and SDK level; the file holds title then body and is
 * named by the current time in milliseconds. A failure while reporting is only printed, and the
 * displaced handler still runs afterwards whenever one existed.
 */
package com.zalvoria.rootexplorer.crash;

import android.content.Context;
import android.os.Build;

import com.zalvoria.rootexplorer.Constants;
import com.zalvoria.rootexplorer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Once built, the default uncaught exception handler: writes a report file under
 * Constants.RE_CRASH_PATH, hands it to sendReport, then to the handler that was there before.
 */
public abstract class AbstractCrashReportHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	public AbstractCrashReportHandler(Context context) {
		this.context = context;
		// Must be read before the set call, or previous would be this handler and the chain would
		// call itself.
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	protected abstract void sendReport(String reportTitle, String reportBody, File reportFile);

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String title = context.getString(R.string.app_name) + " " + Constants.getVersionName(context);
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			String body = "Thread: " + thread.getName() + "\n" + trace + "Model: " + Build.MODEL
					+ "\nSDK: " + Build.VERSION.SDK_INT + "\n";
			File dir = new File(Constants.RE_CRASH_PATH);
			dir.mkdirs();
			File file = new File(dir, "crash_" + System.currentTimeMillis() + ".txt");
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write((title + "\n" + body).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// Reached only after the file is written and closed; any exception before this skips
			// sendReport.
			sendReport(title, body, file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
