/*
 * Carries a path and sizes that task listeners read for progress.
 */
package com.zalvoria.rootexplorer;

class FileItem {
	int what;
	CharSequence path;
	long last_size;
	long size;
}
