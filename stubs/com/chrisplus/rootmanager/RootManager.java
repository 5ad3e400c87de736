/*
 * Stand-in for the root manager library, a small working replacement (see README): runs
 * commands in the long-lived shells of container.Shell.
 */
package com.chrisplus.rootmanager;

import com.chrisplus.rootmanager.container.Result;
import com.chrisplus.rootmanager.container.Shell;

import java.io.IOException;

public class RootManager {

	private static final RootManager INSTANCE = new RootManager();

	public static RootManager getInstance() {
		return INSTANCE;
	}

	public Result runCommandAuto(String cmd) {
		return runCommandAuto(cmd, false);
	}

	/** Starts on the root shell when root is set; a command the plain shell refuses for permission runs again as root. */
	public Result runCommandAuto(String cmd, boolean root) {
		Result r = run(root ? "root" : "plain", cmd, root);
		if (!root && r.getMessage().contains("Permission denied")) {
			r = run("root", cmd, true);
		}
		return r;
	}

	/** Runs on a shell of its own, beside a command that holds the main shell. */
	public Result runMonitorCommand(String cmd, boolean root) {
		return run("monitor", cmd, root);
	}

	private Result run(String kind, String cmd, boolean root) {
		try {
			return new Result(true, Shell.get(kind).run(cmd), root);
		} catch (IOException e) {
			return new Result(false, String.valueOf(e.getMessage()), root);
		}
	}
}
