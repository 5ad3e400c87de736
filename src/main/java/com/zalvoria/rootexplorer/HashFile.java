/*
 * Feeds a file to a MessageDigest named by the caller in 8 KB chunks and returns the digest as
 * lower-case hex; toHex also serves AESUtils.
 */
package com.zalvoria.rootexplorer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Digests of a file's bytes, as lower-case hex.
 */
class HashFile {

	static String getHash(String path, String algorithm) throws Exception {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The 0xff mask keeps a negative byte from sign-extending: byte -1 gives ff, and 10
			// gives 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
