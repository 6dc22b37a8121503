/*
 * Lists EMV IC-card data element tags and fixed terminal values as uppercase hex strings, two
 * characters per byte, so "9F36" is a two-byte tag and "5A" a one-byte tag. The constants are
 * compared as text against tags read from card responses. isSpecialTag marks the few tags that
 * open a group of nested data instead of carrying a single value. Some constants share a value
 * under different names, so a lookup keyed by value cannot tell them apart.
 */
package com.teltalio.systemdefine;

public class ICTagDef {
    /*
     * IC卡数据域的子域Tag
     */

    public static final String TAG_6F = "6F"; // FCI数据模版
    public static final String TAG_70 = "70"; // Template
    public final static String TAG_DDOL = "9F49"; // 动态数据认证数据对象列表
    public static final String TAG_ATC = "9F36"; // 应用交易计数器
    public static final String TAG_AUC = "9F07"; // 应用使用控制
    public final static String TAG_VERSION_CARD = "9F08"; // IC 卡应用程序版本号
    public final static String TAG_VERSION_TERMINAL = "9F09"; // POS 应用程序版本号
    public final static String TAG_I_APP_DATA = "9F10"; // 应用数据交换文件
    public final static String TAG_APP_DATE_STOP = "5F24"; // 应用失效日期(YYMMDD)
    public final static String TAG_APP_DATE_START = "5F25"; // 应用启用日期(YYMMDD)
    public final static String TAG_DEAL_MONEY_CODE = "5F2A"; // 交易货币代码
    public final static String TAG_ICNO = "5F34";
    public static final String TAG_IPKC = "90"; // 签名公钥证书, 发卡行公开密钥证书
    public static final String TAG_IPKE = "9F32"; // 签名公钥指数, 发卡行公开密钥指数
    public static final String TAG_IPKR = "92";
    public static final String TAG_ICKC = "9F46"; // 签名公钥证书, IC卡公开密钥证书
    public static final String TAG_ICKE = "9F47"; // 签名公钥指数, IC卡公开密钥指数
    public static final String TAG_ICKR = "9F48"; // 签名公钥指数, IC卡公开密钥基模
    public final static String TAG_8F = "8F"; // 认证中心CA公钥索引
    public final static String TAG_8A = "8A"; // 授权响应码
    public final static String TAG_DEAL_TYPE = "9C"; // 交易类型(用于指明借贷记)
    public final static String TAG_TVR = "95"; // 终端验证结果(TVR)
    public final static String TAG_91 = "91"; // 发卡行认证数据(外部认证数据)
    /**
     * Has the same text as VALUE_TERMINAL_COUNTY_CODE, though this one fills the currency field
     * under TAG_DEAL_MONEY_CODE.
     */
    public final static String VALUE_DEAL_MONEY_CODE = "0156"; // 交易货币代码
    public final static String TAG_80 = "80"; // 响应消息模版格式1
    public final static String TAG_TERMINAL_COUNTY_CODE = "9F1A"; // 终端国家代码
    public final static String TAG_TSI = "9B"; // 交易状态信息(TSI)
    public final static String TAG_DEAL_TIME = "9F21"; // 交易时间(HH:MM:SS)
    public final static String TAG_DEAL_DATE = "9A"; // 交易日期(YY:MM:DD)
    public final static String TAG_CUSTOMER_NAME = "9F4E"; // 商户名称
    public final static String TAG_ISSUSER_COUNTRY_CODE = "5F28"; // 发卡行国家编码
    // 特殊域
    public final static String TAG_NO_NUMBE = "9F37"; // 不可预知数
    public final static String TAG_CVM = "9F34";// 持卡人验证方法结果
    public static final String TAG_PAN = "5A";// 主帐号
    public final static String TAG_ISID = "9F18";// 脚本ID
    public final static String TAG_TERMINALXN = "9F33";// 终端性能
    public final static String TAG_TERMINAL_TYPE = "9F35";// 终端类型
    // 其他域
    public final static String TAG_PKI = "8F";
    public final static String TAG_AC = "9F26";
    public final static String TAG_AUTHOR_MONEY = "9F02";
    public final static String TAG_OTHER_MONEY = "9F03";
    public final static String TAG_TERMINAL_DEAL_NUMBER = "9F41";
    public final static String TAG_CID = "9F27";
    public final static String TAG_TRACK2 = "57";
    public final static String TAG_SFI = "88";

    // TLV 域tag
    public final static String TAG_TERMINAL_SN = "9F1E";
    /**
     * The data object lists under 8C and 8D name which tags, and in which order, the terminal must
     * supply when asking the card for the first and second application cryptogram.
     */
    public final static String TAG_CDLO1 = "8C"; // 第一组授权请求密文的数据对象列表
    public final static String TAG_CDLO2 = "8D"; // 第二组授权请求密文的数据对象列表
    public final static String IAC_AIP = "82"; // 应用交互特征
    public final static String IAC_DEFAULT = "9F0D";
    public final static String IAC_ACC = "9F0E";
    public final static String IAC_CONNECT = "9F0F";
    public final static String PDOL = "9F38";

    /*
     * IC卡数据的子域值
     */
    public static final String VALUE_TERMINALXN = "E0C000";//终端性能
    public static final String VALUE_TERMINAL_TYPE = "22";// IC 卡终端类型
    public final static String VALUE_OTHER_MONEY = "000000000000";
    public final static String VALUE_DEAL_TYPE = "00";
    public final static String VALUE_TERMINAL_COUNTY_CODE = "0156"; // 中国 0156
    public final static String VALUE_CUSTOMER_NAME = "0000000000000000000000000000000000000000";

    /*
     * 集合组头尾TAG
     */
    public static boolean isSpecialTag(String tag) {
        // Does an exact, case-sensitive match on "6F", "8F" or "4F", so a lowercase tag such as
        // "6f" returns false. tag must not be null, because equals is called on it.
        return tag.equals(TAG_6F) || tag.equals(TAG_PKI) || tag.equals("4F");
    }
}
