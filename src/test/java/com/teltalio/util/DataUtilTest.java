/*
 * Pins DataUtil's hex conversions (upper-case, two digits per byte, bytes read as unsigned) and
 * its Luhn check digit, which must reject non-digits with NumberFormatException.
 */
package com.teltalio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DataUtilTest {

	@Test
	public void hexConversions() {
		assertEquals("001FA0FF", DataUtil.ConverByteToHexString(new byte[] { 0x00, 0x1F, (byte) 0xA0, (byte) 0xFF }));
		assertEquals("7F80", DataUtil.byteArr2HexStr(new byte[] { 0x7F, (byte) 0x80 }));
		assertEquals(0x0102, DataUtil.ConverHexStringToInt("0102"));
	}

	@Test
	public void luhnCheckDigitOfKnownCardNumbers() {
		// The input leaves out the check digit, and 1 completes the Luhn-valid number
		// 4111111111111111.
		assertEquals(1, DataUtil.doLuhn("411111111111111")); // 4111111111111111
		try {
			DataUtil.doLuhn("6222 0210");
			fail("a non-digit must be refused");
		} catch (NumberFormatException expected) {
		}
	}
}
