/*
 * Application entry point that, on startup, creates an AbstractCrashReportHandler subclass whose
 * reports are sent to MobclickAgent as error events.
 */
package com.zalvoria.rootexplorer;

import android.app.Application;

import com.zalvoria.rootexplorer.crash.AbstractCrashReportHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class RootApplication extends Application {
	
	@Override
	public void onCreate() {
        super.onCreate();
    
        // Crash reports are forwarded to the analytics service
        new AbstractCrashReportHandler(this) {
            @Override
            protected void sendReport(String reportTitle, String reportBody, File reportFile) {
            	// Sends only the title and body, joined by a newline; the report file argument is
            	// not included.
            	MobclickAgent.reportError(RootApplication.this, reportTitle + "\n" + reportBody);
            }
        };
    }
}
