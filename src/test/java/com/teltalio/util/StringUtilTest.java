/*
 * Pins StringUtil's checks for payment input (pay and login passwords, Luhn-valid card numbers,
 * CVV2, mobile and ID numbers), along with its maskers and money formatting. isUnionLoginPasswd
 * reports failure by throwing with a user-facing message, which assertLoginRefused compares.
 */
package com.teltalio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void passwords() throws Exception {
		assertTrue(StringUtil.isPayPasswd("012345"));
		assertFalse(StringUtil.isPayPasswd("12345a"));
		assertTrue(StringUtil.isLoginPasswd("654321"));
		// Seven digits fail where six pass, so the login check limits length.
		assertFalse(StringUtil.isLoginPasswd("6543210"));

		assertTrue(StringUtil.isUnionLoginPasswd("A1a111"));
		assertLoginRefused("", "登录密码不能为空");
		assertLoginRefused("a1b2c", "登录密码为6-14位的数字或字母组合");
	}

	private static void assertLoginRefused(String pwd, String message) {
		try {
			StringUtil.isUnionLoginPasswd(pwd);
			fail(pwd + " must be refused");
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void bankCardNumberCvv2AndMask() {
		assertTrue(StringUtil.isBankCardNumber("4111111111111111"));
		assertFalse(StringUtil.isBankCardNumber("4111111111111112"));
		assertFalse(StringUtil.isBankCardNumber("4111-1111111111111"));

		assertTrue(StringUtil.isCVV2("123"));
		assertFalse(StringUtil.isCVV2("12a"));

		// The first six and last four digits stay visible, and a number that fails Luhn comes back
		// unchanged.
		assertEquals("411111******1111", StringUtil.formatBankCardNumber("4111111111111111"));
		assertEquals("4111111111111112", StringUtil.formatBankCardNumber("4111111111111112"));
	}

	@Test
	public void phoneAndIdNumbers() {
		assertTrue(StringUtil.isPhoneNumber("13812345678"));
		assertFalse(StringUtil.isPhoneNumber("23812345678"));
		assertEquals("138****5678", StringUtil.mobilePhoneAddSymbol("13812345678"));
		// Ten digits give an empty string rather than a partial mask.
		assertEquals("", StringUtil.mobilePhoneAddSymbol("1381234567"));

		assertTrue(StringUtil.isIDs("11010519491231002X"));
		assertTrue(StringUtil.isIDs("110105491231002")); // 15 digits: length only
		assertFalse(StringUtil.isIDs("440304199001011234")); // wrong check digit
		assertFalse(StringUtil.isIDs("4403041990010A1233"));
		// The first six digits and the four before the check character stay visible, so the X is
		// dropped; a 15-digit ID gives an empty string.
		assertEquals("110105****1002", StringUtil.IDsAddSymbol("11010519491231002X"));
		assertEquals("", StringUtil.IDsAddSymbol("110105491231002"));
	}

	@Test
	public void moneyAmounts() {
		// String input gets no grouping while float input does, and with 0 decimals the float
		// still shows two.
		assertEquals("1234.50", StringUtil.formatMoneyNoFlag("1234.5", 2));
		assertEquals("", StringUtil.formatMoneyNoFlag("", 2));
		assertEquals("1,234.50", StringUtil.formatMoneyNoFlag(1234.5f, 2));
		assertEquals("12.00", StringUtil.formatMoneyNoFlag(12f, 0));
	}
}
