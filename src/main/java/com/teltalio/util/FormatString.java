/*
 * Formats amount strings with thousands separators and two decimals, abbreviates large amounts,
 * masks phone numbers and names, and detects a small set of special characters.
 */
package com.teltalio.util;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatString  {
	
    /** 
     * 将字符串的金额转换成0.00格式 
     *  
     * @param str 
     * @return 
     */  
    public String formatStringToTwoDecimal(String str) {  
        String value = "0.00";  
  
        if (str == null || str.equals("")) 
        	str = value;  
  
        // A non-numeric str throws NumberFormatException to the caller; zero returns "0.00" at
        // once.
        double a = Double.valueOf(str);  
        if (a == 0)  
            return value;  
  
        double b = Double.valueOf(str);  
        value = formatStringToTwoDecimal(b);  
        return value;  
    }
    
    public static String formatStringToTwoDecimal(double b){
    	 // The pattern has no required integer digit, so values between -1 and 1 format as ".50"
    	 // or "-.50"; the truncated integer part tmp detects that and a 0 is inserted, giving
    	 // "0.50" and "-0.50". Otherwise 1234.5 gives "1,234.50".
    	 DecimalFormat df = new DecimalFormat(",###.00") ;  
	      int tmp = (int) b;//金额整数部分
	      String str = df.format(b).toString();
	      if(tmp == 0){
	         return str.startsWith("-") ? "-0" + str.substring(1) : "0"+str;
	      }else{
	         return str;
	      }
    }
    
    public static String formatStringToTwoDecimalStatic(String str) {  
        String value = "0.00";  
  
        if (str == null || str.equals("")) 
            value = "0.00";  
        else{  
            double a = Double.valueOf(str);  
            if (a == 0)  
                value = "0.00";  
            else{   
                DecimalFormat df = new DecimalFormat(",###.00") ;  
                double b = Double.valueOf(str);  
  
                int tmp = (int) b;//金额整数部分
                str = df.format(b).toString();
                if(tmp == 0){
                   value = str.startsWith("-") ? "-0" + str.substring(1) : "0"+str;
                }else{
                   value = str;
                }
            }  
        }  
        return value;  
    }
    //格式化金额 元 万 千万
    public static String formateMoney(String money){
    	try{
    		Double value  = Double.valueOf(money);
    		// Thresholds are exclusive: 100000 stays plain as "100,000.00", 250000 becomes
    		// "25.00万" and 300000000 becomes "30.00千万". Unparseable input is returned unchanged.
    		if(value>100000){
    			if(value >100000000){//大于一亿时以千万为单位
    				money =  formatStringToTwoDecimal(value/10000000)+"千万";
    			}else{
    				money = formatStringToTwoDecimal(value/10000)+"万";
    			}
    		}else{
    			money = formatStringToTwoDecimalStatic(money);
    		}
    	}catch(Exception e){//数据异常直接返回
    	}
    	return money;
    }
    
    public static String hidePhone(String num){
    	if(StringUtil.isEmpty(num)){
    		return "";
    	}else{
    		if(num.length()>=7){
    			// Characters at indexes 3 to 5 become "***", e.g. "1234567890" gives "123***7890";
    			// input shorter than 7 is returned as is.
    			num = num.substring(0,3) + "***" + num.substring(6);
    		} 
    		return num;
    	}
    	
    }
    
    public static String hideName(String name){
    	if(StringUtil.isEmpty(name)){
    		return "";
    	}else{
    		 char ch1 = name.charAt(0);
    		 // Always the first character plus two asterisks, whatever the length: "A" gives
    		 // "A**".
    		 return ch1 +"**";
    	}
    }
	
	public static boolean containsSpcChar(CharSequence strContent){
		boolean flag = false;
		
		// True if any one of these characters occurs anywhere in the content.
		String reg = "[~!@#$%^&*<>]";
		
		Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(strContent);
        flag = m.find();
		
		
		return flag;
	}
	
  
}
