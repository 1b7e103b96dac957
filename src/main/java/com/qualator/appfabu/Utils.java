/*
 * String helpers: a null-or-empty check, and an MD5 digest of a string's UTF-8 bytes rendered as
 * hex through TLVUtils.
 */
package com.qualator.appfabu;

import com.zenmeza.qposrcb.SB.TLVUtils;

import java.nio.charset.Charset;

public class Utils {

	public static boolean isEmptyStr(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * MD5摘要，小写十六进制
	 */
	public static String MD5(String str) {
		return TLVUtils.bytes2Hex(TLVUtils.digestEncrypt(str.getBytes(Charset.forName("UTF-8")), "MD5"));
	}
}
