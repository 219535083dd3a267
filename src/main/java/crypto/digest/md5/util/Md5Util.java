package crypto.digest.md5.util;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * The MD5 of the string's UTF-8 bytes, as 32 lowercase hex digits.
	 */
	public static String string2MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
