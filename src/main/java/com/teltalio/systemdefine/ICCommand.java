package com.teltalio.systemdefine;

/**
 * These are APDU command headers as hex strings. READRECORD holds only two bytes, so P1 and P2
 * must be appended by the caller.
 */
public class ICCommand {

    // IC 卡指令定义
    public final static String SELECT_APPLICATION_PSE = "315041592e5359532e4444463031"; // 选择应用 PSE
    public final static String SELECT_APPLICATION = "00A40400"; // 选择应用
    public final static String GPO = "80A80000"; // 读取处理选项
    public final static String READRECORD = "00B2"; // 读应用记录
    public final static String INTERNALAUTHENTICATE = "00880000"; // 内部认证
    public final static String GAC_ARQC = "80AE8000"; // 计算 ARQC
    public final static String EXTERNALAUTHENTICATE = "00820000"; // 外部认证
    public final static String GAC_TC = "80AE4000"; // 计算 TC
}
