/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters. The text
 * is first encoded with the given charset, or with the platform default when the charset name is
 * blank.
 */
package com.zenratro.expert.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要（小写十六进制）
 */
public class MD5Util {

	/** charsetname 为空时用平台默认编码 */
	public static String MD5Encode(String origin, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = StringUtils.isNullOrEmpty(charsetname) ? origin.getBytes()
					: origin.getBytes(charsetname);
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(bytes)) {
				// Masking with 0xff makes negative bytes print as two hex digits, so byte -1
				// becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including an unsupported charset name, is rethrown unchecked with the
			// original exception as its cause.
			throw new IllegalStateException(e);
		}
	}
}
