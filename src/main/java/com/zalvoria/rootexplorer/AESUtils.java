/*
 * Encrypts a string with AES under the first 16 bytes of a seed's SHA-256 and returns the cipher
 * text as hex through HashFile.toHex.
 */
package com.zalvoria.rootexplorer;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for stored passwords: the key is the first 128 bits of the seed's SHA-256, the cipher text
 * is written as hex.
 */
class AESUtils {

	static String AesSeed() {
		return Constants.class.getPackage().getName();
	}

	static String encrypt(String seed, String cleartext) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// A 3-byte cleartext pads to one 16-byte block, which toHex turns into 32 hex characters;
		// 16 bytes pad to two blocks, 64 characters.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"));
		return HashFile.toHex(cipher.doFinal(cleartext.getBytes("UTF-8")));
	}
}
