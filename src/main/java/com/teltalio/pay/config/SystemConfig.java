package com.teltalio.pay.config;

/**
 * Groups code constants as strings: numeric product codes and, in the same nested class, letter
 * codes for user types.
 */
public class SystemConfig {

    //产品编码
    public static class ProductCode{
        /**
         * The numbers are not contiguous and not in order: 9, 12 and 16 are unused, and QQCode
         * "24" is listed before "17".
         */
        public static final String RechargeCode = "1";//充值
        public static final String DepositCode = "2";//存款
        public static final String GameRecharge = "3";//游戏充值
        public static final String PhoneRechargeCode = "4";//手机充值
        /**
         * Like the other product codes, this is compared as a string, so "5" and "05" would
         * differ.
         */
        public static final String PosRechargeCode = "5";
        public static final String BankCarTransferAccount="6";//快捷转账

        public static final String CreditCardPayment="7";//信用卡还款
        public static final String BankCardQuery="8";//银行卡信息查询
        public static final String ShiMingZhiPosRechargeCode = "10";
        public static final String PublicServiceRecharge = "11";
        public static final String JoinCustomerMemberConsume="13";//惠民卡消费
        public static final String FlightTicketCode = "14";//机票预订
        public static final String TrainTicketCode = "15";//车票预订
        public static final String QQCode = "24";
        public static final String FastPaymentRecharge="17";//快捷充值
        public static final String FastPaymentConsume="18";//快捷消费
        public static final String JoinMemberConsume="19";//会员消费
        public static final String MicropayCode = "22";
        /**
         *  用户类型
         */
        public static final String SHOP="a";//商家
        public static final String USER="b";//普通用户
        public static final String VISITOR="c";
    }

}
