/*
 * Conversions between bytes, hex strings and integers, mostly delegating to TLVUtils; the integer
 * helpers are big-endian.
 */
package zenmeza.qpos.Controller;

import com.zenmeza.qposrcb.SB.TLVUtils;

/**
 * 数据转换工具类 - Data conversion helpers
 *
 */
public final class util {
	/**
	 * 字节数组转十六进制字符串
	 */
	public static String byteArray2Hex(byte[] data) {
		return TLVUtils.bytes2Hex(data);
	}

	/**
	 * 十六进制字符串转字节数组
	 */
	public static byte[] HexStringToByteArray(String hex) {
		return TLVUtils.hex2Bytes(hex);
	}

	/**
	 * 整数转字节数组，高位在前，小于256时只占一个字节
	 */
	public static byte[] IntToHex(int value) {
		// Values below 256 take one byte; larger ones take their low sixteen bits, high byte
		// first, so 300 gives 0x01 0x2C.
		if (value < 256) {
			return new byte[] { (byte) value };
		}
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/**
	 * 字节数组转无符号整数，高位在前
	 */
	public static int byteArrayToInt(byte[] data) {
		int value = 0;
		// Each byte shifts the total left by eight, so {0x01, 0x2C} gives 300; with more than four
		// bytes the earliest are pushed out.
		for (byte b : data) {
			value = (value << 8) | byteArrayToInt(b);
		}
		return value;
	}

	/**
	 * 字节转无符号整数(0-255)
	 */
	public static int byteArrayToInt(byte data) {
		return TLVUtils.getByteBiggerThen100(data);
	}

	/**
	 * ASCII字节的十六进制字符串转为文本
	 */
	public static String ASCIItoHex(String hex) {
		return TLVUtils.byteToAscii(TLVUtils.hex2Bytes(hex));
	}
}
