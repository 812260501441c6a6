/*
 * Hashes UTF-8 text with MD5 or SHA-1 into lowercase hex, and turns camel-case names into
 * lowercase names with underscores.
 */
package hu.branerix.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash util.
 * Hex digests and name conversions.
 */
public class HashUtil {

	public static String md5(String text) {
		return digest("MD5", text);
	}

	public static String sha1(String text) {
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			byte[] hash = MessageDigest.getInstance(algorithm)
					.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// %02x keeps a leading zero, so byte 0x0a gives "0a" and the hex string is twice
				// the digest's byte length.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * "IssueCategory" gives "issue_category".
	 */
	public static String underscored(String camelCase) {
		// An underscore goes only between a lowercase letter or digit and an uppercase letter, so
		// "Issue2Category" gives "issue2_category" and "URLList" gives "urllist".
		return camelCase.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}
}
