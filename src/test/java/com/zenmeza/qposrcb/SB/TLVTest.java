package com.zenmeza.qposrcb.SB;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TLVTest {

	@Test
	public void tlvLookup() {
		String data = "9f2602a1b2" + "5a03123456" + "5f340101";
		assertEquals("123456", TLVParser.getTLV(data, "5A", TLVParser.ONLY_VALUE));
		assertEquals("03123456", TLVParser.getTLV(data, "5A", TLVParser.LENGTH_VALUE));
		assertEquals("5f340101", TLVParser.getTLV(data, "5F34", TLVParser.ALLTLV));
		assertEquals("a1b2", TLVParser.getTLV(data, "9F26", TLVParser.ONLY_VALUE));
		assertEquals("", TLVParser.getTLV(data, "9F27", TLVParser.ONLY_VALUE));
	}

	@Test
	public void sbHelpers() {
		assertTrue(TLVUtils.isMoneyRight1000("999.99"));
		assertFalse(TLVUtils.isMoneyRight1000("1000.01"));
		assertFalse(TLVUtils.isMoneyRight1000("01.5"));
		assertEquals("2", TLVUtils.getMobileType("013812345678"));
		assertTrue(TLVUtils.nameIsRight("张三"));
		assertEquals(" 6222 0212 34** ***0", TLVUtils.formatBankCardNumber("6222021234567890"));
		assertEquals(" 6222 0212 **** 7890", TLVUtils.formitString444("6222021234567890"));
		assertEquals("12****", TLVUtils.hideLastFourNum("123456", 4, 4));
		assertEquals("04abcd" + "FFFFFFFFFFFFFFFFFFFFFFFFFF", TLVUtils.formatPassStr("abcd"));
		assertTrue(TLVUtils.isMobileRight("13812345678"));
		assertTrue(TLVUtils.isMobileRight("17712345678"));
		assertFalse(TLVUtils.isMobileRight("12812345678"));
		assertTrue(TLVUtils.pwdIsRight("abc123"));
		assertFalse(TLVUtils.pwdIsRight("123456"));
		assertTrue(TLVUtils.identifyIsRight("123456"));
		assertEquals("123", TLVUtils.filterUnNumber("1a2-3"));
		assertEquals("0aff", TLVUtils.bytes2Hex(new byte[] { 0x0a, (byte) 0xff }));
		assertArrayEquals(new byte[] { (byte) 0xab, (byte) 0xc0 }, TLVUtils.hex2Bytes("abc"));
		assertEquals(200, TLVUtils.getByteBiggerThen100((byte) 200));
		assertEquals("AB", TLVUtils.byteToAscii(new byte[] { 0x41, 0x42 }));
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				TLVUtils.bytes2Hex(TLVUtils.digestEncrypt("abc".getBytes(), null)));
	}
}
