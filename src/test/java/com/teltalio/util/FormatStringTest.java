/*
 * Pins FormatString's amount formats: two decimals with thousands separators, empty input as 0.00,
 * and large amounts shortened with 万 or 千万. Non-numeric text comes back unchanged.
 */
package com.teltalio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatStringTest {

	@Test
	public void amountsToTwoDecimalsAndTenThousands() {
		assertEquals("1,234.50", FormatString.formatStringToTwoDecimalStatic("1234.5"));
		assertEquals("0.00", FormatString.formatStringToTwoDecimalStatic(""));

		assertEquals("99,999.00", FormatString.formateMoney("99999"));
		assertEquals("25.00万", FormatString.formateMoney("250000"));
		assertEquals("30.00千万", FormatString.formateMoney("300000000"));
		assertEquals("abc", FormatString.formateMoney("abc"));
	}
}
