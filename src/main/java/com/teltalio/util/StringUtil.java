/*
 * Static helpers that check and reformat payment-related strings: passwords, bank card numbers,
 * CVV2, 18-digit ID numbers, phone numbers, card expiry, money amounts, and masked forms of cards,
 * phones and IDs. Most checks return false on bad input, but isUnionLoginPasswd reports failure by
 * throwing an Exception whose message states the rule. The card check relies on DataUtil.doLuhn,
 * and dealResponseNeedSecondIssuance relies on TLVUtil's parser. The only shared state is the pair
 * of static tables read by isIDs.
 */
package com.teltalio.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.Time;

import com.teltalio.model.TLV;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class StringUtil {
	/**
	 * 判断是否为空
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// Null and the empty string both count as empty; a string of spaces does not.
		if (str == null || str.length() <= 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 判断是否为6位支付密码为全数字 例如：111111
	 * @param str
	 * @return
	 */
	public static boolean isPayPasswd(String str) {
		// Exactly six characters, all digits; a parse failure returns false instead of throwing.
		boolean ret = (str != null) && (str.length() == 6);
		if (ret) {
			ret = false;
			try {
				Integer.parseInt(str);
				// The regex is the real gate, because parseInt alone would accept a signed value
				// such as "-12345", which the six-digit pattern rejects.
				ret = str.matches("[0-9]{6}");
			} catch (Exception e) {
			}
		}
		return ret;
	}
	/**
	 * 判断是否为银联登录密码为全数字或字母，大小写 例如：A1a111
	 * @param str
	 * @return
	 */
	public static boolean isUnionLoginPasswd(String str) throws Exception {
		
		// Never returns false: each failed rule throws an Exception carrying the message to show,
		// so callers must catch it to learn why.
		if(str==null||str.length()<=0)
			throw new Exception("登录密码不能为空");
		if(str.length()<6||str.length()>14)
			throw new Exception("登录密码为6-14位的数字或字母组合");
			for (int i = 0; i < str.length(); i++) {
			     char c = str.charAt(i);
			     int v = (int) c;
			     // Accepts only ASCII digits (48–57), lowercase letters (97–122) and uppercase
			     // letters (65–90); "Ab12cd" passes, while "Ab12c!" throws at the '!'.
			     if ((48<=v&&v<=57)||(97<=v&&v<=122)||(65<=v&&v<=90)) {
			        continue;
			     } else {
			        throw new Exception("登录密码为6-14位的数字或字母组合");
			     }
			}
		
		return true;
	}
	/**
	 * 判断是否为6位登录密码
	 * @param str
	 * @return
	 */
	public static boolean isLoginPasswd(String str) {
		// Any six-character string that Integer.parseInt accepts passes; unlike isPayPasswd, no
		// digit-only pattern check follows.
		boolean ret = (str != null) && (str.length() == 6);
		if (ret) {
			ret = false;
			try {
				Integer.parseInt(str);
				ret = true;
			} catch (Exception e) {
			}
		}
		return ret;
	}
	/**
	 * 判断是否为银行卡号
	 * @param cardNumber
	 * @return
	 */
	public static boolean isBankCardNumber(String cardNumber) {
		boolean ret = false;
		try {
			if (isEmpty(cardNumber)) {
				LogUtil.log("StringUtil", "isEmpty");
				ret =  false;
			} else {
				int len = cardNumber.length();
				// At least two characters are needed so that both the card body and the check
				// digit are non-empty.
				if (len < 2 ) {
					LogUtil.log("StringUtil", "len < 2");
					ret = false;
				} else {
					// 校验位
					char cv = cardNumber.charAt(len - 1);
					// 卡号
					String cn = cardNumber.substring(0, len - 1);
					// The last character is the check digit and the rest goes to DataUtil.doLuhn;
					// the card passes only when that result equals the check digit's value. A
					// non-digit check character makes parseInt throw, and the outer catch turns
					// that into false.
					int count = DataUtil.doLuhn(cn);
					if (count ==  Integer.parseInt(cv + ""))
						ret = true;
				}
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 判断是否是有效的cvv2
	 */
	public static boolean isCVV2(String cvv2) {
		boolean ret = false;
		// Requires exactly three characters that Integer.parseInt accepts; null, empty or any
		// other length gives false.
		if (!isEmpty(cvv2)) {
			int length = cvv2.length();
			if (length != 3) {
				ret = false;
			} else {
				try {
					Integer.parseInt(cvv2);
					ret = true;
				} catch (Exception e) {
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * 判断身份证号是否合法
	 */
	public static boolean isIDs(String ids) {
		boolean ret = false;
		if (!isEmpty(ids)) {
			int length = ids.length();
			// A 15-character value is accepted on length alone, with no digit or date checks.
			if (length == 15) {// 15位身份证
				ret = true;
			} else if (length == 18) {// 18 位身份证
				// For 18 characters, the first 17 must parse as a long, so any non-digit before
				// the check character rejects the value.
				String number = ids.substring(0, 17);
				try {
					Long.parseLong(number);
				} catch (Exception e) {
					return false;
				}
				// Characters 6 to 13 must form a real yyyyMMdd date; non-lenient parsing rejects
				// month 13 or day 32.
				String date = ids.substring(6, 14);
				SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
				sf.setLenient(false);
				try {
					@SuppressWarnings("unused")
					Date d = sf.parse(date);
				} catch (ParseException e1) {
					e1.printStackTrace();
					return false;
				}

				try {
					char checkNumber = ids.charAt(length - 1);
					int sum = 0;
					// Each of the first 17 digits is multiplied by the weight at the same index,
					// and sum % 11 picks the expected check character from validate. A remainder
					// of 2 requires 'X', and only uppercase 'X' matches.
					for (int j = 0; j < length - 1; j++) {
						sum += Integer.parseInt(ids.charAt(j) + "") * weight[j];
					}
					int mode = sum % 11;
					if (checkNumber == validate[mode]) {
						ret = true;
					} else {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			} else {
				return ret;
			}
		}
		return ret;
	}

	/**
	 * Holds one weight per position 0 to 16 of an 18-character ID; its 17 entries match the loop
	 * bound in isIDs.
	 */
	private static int[] weight = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };// 加权因子：
	/**
	 * Holds the expected check character for each remainder 0 to 10 of the weighted sum, indexed
	 * by sum % 11.
	 */
	private static char[] validate = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };// 18位校验码

	/**
	 * 把十六进制字符串转换成十六进制字符串
	 * @param string
	 * @return
	 */
	public static String converHexToHexString(String string) {
		// For even lengths, keeps the character at every odd index and upper-cases the result, so
		// "313233" becomes "123". Odd-length input is returned unchanged, and null throws.
		if ((string.length() % 2) == 0) {
			// aabbcc => ABC
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < string.length() / 2; i++) {
				sb.append(string.charAt(i * 2 + 1));
			}
			return sb.toString().toUpperCase();
		} else {
			return string;
		}
	}

	/**
	 * 用leftPad在字符串左部补齐到length位
	 * @param leftPad
	 * @param src
	 * @param length
	 * @return
	 */
	public static String leftPad(String leftPad, String src, int length) {
		// A null or empty pad or source returns src unchanged.
		if (isEmpty(leftPad) || isEmpty(src)) {
			return src;
		}
		if (src.length() >= length) {
			return src;
		} else {
			StringBuilder sb = new StringBuilder();
			// The pad is appended once per missing character, so only a one-character pad hits
			// length exactly: leftPad("0", "42", 5) gives "00042".
			for (int i = 0; i < length - src.length(); i++) {
				sb.append(leftPad);
			}
			sb.append(src);
			return sb.toString();
		}

	}
	/**
	 * 用leftPad在字符串右部补齐到length位
	 * @param leftPad
	 * @param src
	 * @param length
	 * @return
	 */
	public static String rightPad(String leftPad, String src, int length) {
		if (isEmpty(leftPad) || isEmpty(src)) {
			return src;
		}
		if (src.length() >= length) {
			return src;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(src);
			// Uses the same counting as leftPad but places the padding after src: rightPad(" ",
			// "ab", 4) gives "ab  ".
			for (int i = 0; i < length - src.length(); i++) {
				sb.append(leftPad);
			}
			
			return sb.toString();
		}

	}

	/**
	 * 判断字符串是否为手机号码
	 * @param str
	 * @return
	 */
	public static boolean isPhoneNumber(String str) {
		if (!isEmpty(str)) {
			// Only the leading '1' and the length of 11 are checked.
			if (str.startsWith("1") && str.length() == 11) {
				return true;
			}
		}
		return false;
	}
	/**格式化金额
	 * @param str
	 * @param len
	 * @return
	 */
	public static String formatMoney(String str, int len) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		// A non-numeric string makes parseDouble throw NumberFormatException, which is not caught
		// here.
		double num = Double.parseDouble(str);
		NumberFormat formater = null;
		// When len is 0, the pattern groups thousands and shows no decimals; otherwise it is
		// "###,##0." followed by len zeros, so len 2 turns "1234.5" into "1,234.50".
		if (len == 0) {
			formater = new DecimalFormat("###,###");
		} else {
			StringBuffer buff = new StringBuffer();
			buff.append("###,##0.");
			for (int i = 0; i < len; i++) {
				buff.append("0");
			}
			formater = new DecimalFormat(buff.toString());
		}
		String result = formater.format(num);

		// A result without a decimal point (the len 0 case) gets ".00" appended. "1234.5" with len
		// 0 becomes "￥1,234.00", because DecimalFormat's default half-even rounding drops the .5.
		if (result.indexOf(".") == -1) {
			result = "￥" + result + ".00";
		} else {
			result = "￥" + result;
		}

		return result;
	}
	
	public static String getHexString(int bytelen) {
		// Each byte is (byte)(255 * Math.random()), a value from 0 to 254 before the cast;
		// DataUtil.ConverByteToHexString then hex-encodes the bytes.
		byte[] bytes = new byte[bytelen];
		for (int i = 0; i < bytelen; i++) {
			bytes[i] = (byte) (255 * Math.random());
		}
		return DataUtil.ConverByteToHexString(bytes);
	}

	/**
	 * Applies the same patterns and ".00" rule as formatMoney, but takes a float and adds no
	 * currency sign; 1234.5f with len 2 gives "1,234.50".
	 */
	public static String formatMoneyNoFlag(float f, int len) {

		NumberFormat formater = null;
		if (len == 0) {
			formater = new DecimalFormat("###,###");
		} else {
			StringBuffer buff = new StringBuffer();
			buff.append("###,##0.");
			for (int i = 0; i < len; i++) {
				buff.append("0");
			}
			formater = new DecimalFormat(buff.toString());
		}
		String result = formater.format(f);

		if (result.indexOf(".") == -1) {
			result = result + ".00";
		}
		return result;
	}

	public static String formatMoneyNoFlag(String str, int len) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		// The pattern is "0." followed by len zeros, so there is no thousands grouping: "1234.567"
		// with len 2 gives "1234.57".
		StringBuffer dobleStr = new StringBuffer("0.");
		for (int i = 0; i < len; i++) {
			dobleStr.append("0");
		}
		DecimalFormat df2 = new DecimalFormat(dobleStr.toString()); // 保留len位小数
		return df2.format(Double.parseDouble(str));
	}

	public static String formatBankCardNumber(String str) {
		String result = str;
		
		// Only a string that passes isBankCardNumber is masked, keeping the first six and last
		// four characters around six asterisks; anything else, including null, is returned as
		// given.
		if (isBankCardNumber(str)) {
				result = str.substring(0, 6) + "******" + str.substring(str.length() - 4, str.length());
		}
		
		return result;
	}
	
	public static String removeNotHexCharFromString(String msg) {

		if (StringUtil.isEmpty(msg))
			return msg;
		else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < msg.length(); i++) {
				char c = msg.charAt(i);
				int v = (int) c;
				// Keeps 0-9, a-f and A-F in their original order, so "12 ab-G" becomes "12ab";
				// null or empty input is returned unchanged.
				if ((48<=v&&v<=57)||(97<=v&&v<=102)||(65<=v&&v<=70)) {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}
	// 当返回91标签的时候，走二次发卡的流程
	public static boolean dealResponseNeedSecondIssuance(String response) {
		boolean ret = false;
		if (!isEmpty(response)) {
			// The whole response is parsed as hex TLV records and only the presence of the tag
			// matters; malformed data makes the parser throw, and that exception is not caught
			// here.
			Map<String, TLV> map = TLVUtil.parseTLVdata(response);
			if (map.containsKey("91")) {
				ret = true;
			} else {
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}
	/**
	 * 判断信用卡有效期是否有效
	 * @param str
	 * @return
	 */
	public static boolean isValidDate(String str) {
		boolean result = false;
		final String TIMEZONE = "GMT+8";
		Time t = new Time(TIMEZONE);
		t.setToNow(); // 取得系统时间
		int month = t.month;
		String yearNow = String.valueOf(t.year);
		// Keeps the last two digits of the four-digit year in GMT+8, for comparison with the YY
		// part.
		int year = Integer.valueOf(yearNow.substring(2, yearNow.length()));
		// Expects MMYY: any length other than four returns false, and non-numeric parts make
		// Integer.valueOf throw.
		if (str != null && str.length() == 4) {
			String monthSt = str.substring(0, 2);
			String yearSt = str.substring(2, str.length());
			int toYear = Integer.valueOf(yearSt);
			int toMoth = Integer.valueOf(monthSt);

			// Passes when YY lies between the current two-digit year and 99 and MM is at most 12.
			if (toYear>= year&&toYear<=99) {
				if( toMoth<=12)
				return true;
				else
					return false;
			} else {
				return false;
			}

		}

		return result;
	}
	/** 
	 * 将手机号码转换（****）的格式
	 * @param phone
	 * @return
	 */
	public static String mobilePhoneAddSymbol(String phone){
		String s ="";
		// Only 11-character input is masked, keeping the first three and last four characters:
		// "12345678901" becomes "123****8901". Any other input yields "" rather than the input.
		if(phone!=null&&phone.length()==11){
			String str = phone.substring(0,3);
			String str1 = phone.substring(7, 11);
			s = (str+"****"+str1);
		}
		return s;
	}
	/** 
	 * 将身份证转换（****）的格式
	 * @param ids
	 * @return
	 */
	public static String IDsAddSymbol(String ids){
		String s ="";
		// Only 18-character input is masked, keeping characters 0–5 and 13–16 and dropping the
		// final check character, so "123456789012345678" becomes "123456****4567". Any other input
		// yields "".
		if(ids!=null&&ids.length()==18){
			String str = ids.substring(0,6);
			String str1 = ids.substring(13, 17);
			s = (str+"****"+str1);
		}
		return s;
	}
	
	/**
	 * 判断应用的数据目录是否存在
	 */
	public static boolean  isInstallByread(String packageName) {  
		// Tests only whether the directory /data/data/<packageName> exists as seen by this
		// process.
		return new File("/data/data/" + packageName).exists();  
		}
	 /**
     * 去掉某个字符串末尾的字符
     * @param str
     * @param c
     * @return
     */
    public static String InterceptStr(String str, char c) {
		// Removes at most one trailing c: ("1,2,,", ',') gives "1,2,".
		if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == c) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
    
    public static String nowYear() {
    	@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yy.MM");
		// Formats the current time in the default time zone as yy.MM and returns the two-digit
		// part before the dot.
		String date = sdf.format(new java.util.Date());
		int index = date.indexOf(".");
		String year = date.substring(0, index);
		return year;
    }
    public static String nowMonth() {
    	@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yy.MM");
		String date = sdf.format(new java.util.Date());
		int index = date.indexOf(".");
		// Returns the zero-padded two-digit month after the dot.
		String month = date.substring(index + 1, date.length());
		return month;
    }
    /**
	 *  截取金额整数部分
	 * @param money
	 * @return
	 */
	public static String interceptMoneyInt(String money){
		String s ="";
		// Returns the text before the first dot, or "" when there is no dot rather than the whole
		// string; "12.50" gives "12", and null throws.
		if(!money.contains(".")){
    		   s ="";
    	   }else{
    		   int index = money.indexOf(".");
    		   s = money.substring(0, index);
    	   }
		return s;
	}
	/**
	 *   截取金额小数部分
	 * @param money
	 * @return
	 */
	public static String interceptMoneyFloat(String money){
		String s ="";
		if(!money.contains(".")){
			s = "";
		}else{
			int index = money.indexOf(".");
			// Keeps the dot: "12.50" gives ".50".
			s = money.substring(index, money.length());
		}
	   return s;
	}
	/**
	 *  截取数字 整数部分  
	 * @param string
	 * @return
	 */
	public static String interceptPointInt(String string){
		// Follows the same rule as interceptMoneyInt.
		String s ="";
		if(!string.contains(".")){
    		   s ="";
    	   }else{
    		   int index = string.indexOf(".");
    		   s = string.substring(0, index);
    	   }
		return s;
	}
	/**
	 *  截取数字  小数部分 不带点 .
	 * @param string
	 * @return
	 */
	public static String interceptPointFloat(String string){
		String s ="";
		if(!string.contains(".")){
			s ="";
		}else{
			int index = string.indexOf(".");
			// Skips the dot: "12.50" gives "50".
			s = string.substring(index+1, string.length());
		}
		return s;
	}
	/**
	 * 在字符串中sub之后的下一个字符后面插入add
	 * @param str
	 * @param add
	 * @param sub
	 * @return
	 */
	public static String stringAddStr(String str,String add,String sub){
		if(!StringUtil.isEmpty(str)){
			int index = str.indexOf(sub);
			// A match at index 0 is treated like no match, and str is returned unchanged.
			if(index>0){
				// Splits one character past the end of sub: str "ab:cd" with sub ":" and add "X"
				// gives "ab:cXd".
				String substring = str.substring(0, sub.length()+index+1);
				String strsd = str.substring(sub.length()+index+1, str.length());
				str = substring+add+strsd;
				return str;
			}else{
				return str;
			}
		}else{
		  return str;
		}
	}

}
