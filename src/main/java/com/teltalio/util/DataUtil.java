package com.teltalio.util;

/**
 * 数据转换: 字节与十六进制字符串, 银行卡 Luhn 校验位
 */
public class DataUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转为十六进制字符串(大写), 用于以文本方式提交二进制数据
	 */
	public static String byteArr2HexStr(byte[] bytes) {
		return ConverByteToHexString(bytes);
	}

	/**
	 * 字节数组转为十六进制字符串(大写), 如 {0x1F, 0xA0} 得 "1FA0"
	 */
	public static String ConverByteToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0F]);
			sb.append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转为整数, 如 "81" 得 129
	 */
	public static int ConverHexStringToInt(String hex) {
		return Integer.parseInt(hex, 16);
	}

	/**
	 * 按 Luhn 算法计算卡号(不含校验位)的校验位: 从右起第一位开始每隔一位乘 2(大于 9 减 9),
	 * 各位求和, 校验位为 (10 - 和 % 10) % 10。含非数字字符时抛出 NumberFormatException。
	 */
	public static int doLuhn(String cardNumber) {
		int sum = 0;
		boolean twice = true;
		for (int i = cardNumber.length() - 1; i >= 0; i--) {
			int d = Character.digit(cardNumber.charAt(i), 10);
			if (d < 0) {
				throw new NumberFormatException(cardNumber);
			}
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		return (10 - sum % 10) % 10;
	}
}
