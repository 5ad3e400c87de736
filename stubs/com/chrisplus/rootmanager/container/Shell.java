/*
 * Stand-in for the root manager library's shell, a small working replacement (see README):
 * a long-lived bash of this machine, which the build runs as root, stands in for the
 * device's shell and prints `ls -l`, `mount` and `df` in the device's toolbox layout
 * (`ls -a` lists no "." and ".." rows, as the app's listing has its own parent row).
 */
package com.chrisplus.rootmanager.container;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Shell {

	private static final String SETUP = "exec 2>&1\n"
			+ "ls() { local a=() x; for x in \"$@\"; do [ \"$x\" = -a ] && x=-A; a+=(\"$x\"); done;"
			+ " command ls --time-style='+%Y-%m-%d %H:%M' \"${a[@]}\" | sed -E '/^total /d;"
			+ " s/^([^ ]+) +[0-9]+ +([^ ]+) +([^ ]+) +/\\1 \\2 \\3 /; /^-/!s/^([^ ]+ [^ ]+ [^ ]+ )[0-9]+ /\\1/'; }\n"
			+ "mount() { if [ $# -eq 0 ]; then cat /proc/mounts; else command mount \"$@\"; fi; }\n"
			+ "df() { echo 'Filesystem Size Used Free Blksize'; local p s; for p in \"$@\"; do"
			+ " s=$(command df -h --output=size,used,avail \"$p\") && echo \"$p $(echo $s | cut -d' ' -f4-6) $(stat -f -c %S \"$p\")\"; done; }\n";

	private static final Map<String, Shell> SHELLS = new HashMap<String, Shell>();

	private final Process process;
	private final OutputStream stdin;
	private final InputStream stdout;
	private final String marker = UUID.randomUUID().toString();

	private Shell() throws IOException {
		process = new ProcessBuilder("bash").redirectErrorStream(true).start();
		stdin = process.getOutputStream();
		stdout = process.getInputStream();
		stdin.write(SETUP.getBytes(StandardCharsets.ISO_8859_1));
		stdin.flush();
	}

	/** The shell of one kind, started anew when there is none. */
	public static Shell get(String kind) throws IOException {
		synchronized (SHELLS) {
			Shell shell = SHELLS.get(kind);
			if (shell == null || !shell.process.isAlive()) {
				shell = new Shell();
				SHELLS.put(kind, shell);
			}
			return shell;
		}
	}

	/** Runs one command and returns all it printed; one command at a time per shell. */
	public synchronized String run(String cmd) throws IOException {
		stdin.write((cmd + "\nprintf '\\n%s\\n' " + marker + "\n").getBytes(StandardCharsets.ISO_8859_1));
		stdin.flush();
		byte[] end = ("\n" + marker + "\n").getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = stdout.read()) != -1) {
			out.write(b);
			if (out.size() >= end.length && endsWith(out.toByteArray(), end)) {
				String all = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
				return all.substring(0, all.length() - end.length);
			}
		}
		throw new IOException("shell ended");
	}

	private static boolean endsWith(byte[] data, byte[] end) {
		for (int i = 1; i <= end.length; i++) {
			if (data[data.length - i] != end[end.length - i]) {
				return false;
			}
		}
		return true;
	}

	/** Ends every shell; the next command starts a new one. */
	public static void closeAll() throws IOException {
		synchronized (SHELLS) {
			for (Shell shell : SHELLS.values()) {
				shell.process.destroy();
			}
			SHELLS.clear();
		}
	}
}
