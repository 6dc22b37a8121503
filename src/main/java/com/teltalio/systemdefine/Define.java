/*
 * Holds the app's shared code tables: enums, string and int constants, and static converters that
 * turn each enum into the short numeric code string used elsewhere and back again. Each pair of
 * same-named overloads works one direction each, and every String-to-enum converter falls back to
 * a default constant instead of failing on an unknown code. No state is kept; the nested classes
 * only hold constants or a lookup.
 */
package com.teltalio.systemdefine;

import java.util.ArrayList;
import java.util.List;

public class Define {


    /**
     * 获取银行卡的类型
     */
    public static List<Object> getBankCardTypes(){
        // The list order here (credit first) is the order callers receive; each entry pairs an
        // enum constant with its display label in an Item.
        List<Object> items = new ArrayList<Object>();
        items.add(new Item(BankCardType.CREDIT,"信用卡"));
        items.add(new Item(BankCardType.DEBIT,"储蓄卡"));
        items.add(new Item(BankCardType.UNKNOW,"未知卡"));
        return items;
    }

    /**
     * 获取银行帐户类型
     */
    public static List<Object> getAccountTypes(){
        List<Object> items = new ArrayList<Object>();
        items.add(new Item(AccountType.PUBLIC,"对公账户"));
        items.add(new Item(AccountType.PRIVATE,"对私账户"));
        return items;
    }

    /**
     * Maps the stored code to a card type: "1" gives DEBIT and "2" gives CREDIT, while null, empty
     * or any other text, such as "0" or " 1", gives UNKNOW.
     */
    public static BankCardType getBankCardType(String type){
        if(type == null || type.length() <= 0){
            return BankCardType.UNKNOW;
        }
        if(type.equals("1")){
            return BankCardType.DEBIT;
        }
        if(type.equals("2")){
            return BankCardType.CREDIT;
        }
        return BankCardType.UNKNOW;
    }

    /**
     * Inverse of the String overload: DEBIT gives "1" and CREDIT gives "2", while null or UNKNOW
     * keep the preset "0", which the other overload turns back into UNKNOW.
     */
    public static String getBankCardType(BankCardType type){
        String typestr = "0";
        if(type == null){
            return typestr;
        }
        switch (type){
            case DEBIT:
                typestr = "1";
                break;
            case CREDIT:
                typestr = "2";
                break;
        }
        return typestr;
    }

    /**
     * Same scheme as the card type: "1" is PUBLIC and "2" is PRIVATE, while null, empty or
     * unmatched text becomes UNKONW.
     */
    public static AccountType getBankAccountType(String type){
        if(type == null || type.length() <= 0){
            return AccountType.UNKONW;
        }
        if(type.equals("1")){
            return AccountType.PUBLIC;
        }
        if(type.equals("2")){
            return AccountType.PRIVATE;
        }
        return AccountType.UNKONW;
    }

    /**
     * PUBLIC gives "1" and PRIVATE gives "2"; null and UNKONW both yield "0", which reads back as
     * UNKONW.
     */
    public static String getBankAccountType(AccountType type){
        String typestr = "0";
        if(type == null){
            return typestr;
        }
        switch (type){
            case PUBLIC:
                typestr = "1";
                break;
            case PRIVATE:
                typestr = "2";
                break;
        }
        return typestr;
    }

    /**
     * 获取商品编码
     */
    public static class ProductCode{
        /**
         * Codes are strings, so compare them with equals; every value in this class is distinct,
         * and the last three use letters instead of digits.
         */
        public static final String RechargeCode = "1";//充值码

        public static final String DepositCode = "2";//押款码

        public static final String GameRecharge = "3";//游戏充值

        public static final String PhoneRechargeCode = "4";//话费充值

        public static final String PosRechargeCode = "5";//pos充值

        public static final String BankCarTransferAccount = "6";//银行卡转
        public static final String CreditCardPayment = "7";//信用卡还款
        public static final String BankCardQuery = "8";//银行卡查询
        public static final String QRcodePayCode = "89";//二维码支付(银联二维码，移动二维码)
        public static final String QRcodePayCodeOther = "90";//二维码支付(其它类型二维码)
        public static final String TransferCode = "62";//转账

        public static final String PublicServiceRecharge = "11";//充电费(公共事业)

        public static final String JoinCustomerMemberConsume = "13";//加盟订单

        public static final String FlightTicketCode = "14";//飞机票

        public static final String TrainTicketCode = "15";//火车票

        public static final String ShiMingZhiPosRechargeCode = "10";//实名制pos充值

        public static final String FastPaymentRecharge = "17";//快捷支付充值

        public static final String FastPaymentConsume = "18";//快捷支付消费

        public static final String JoinMemberConsume = "19";//会员消费
        public static final String MicropayCode = "22";//被扫码
        public static final String QQPay = "26";//QQ钱包

        public static final String ShiMingSuperPos = "80";//实名制super9315
        /**
         * This value is the text form of Integer.MAX_VALUE.
         */
        public static final String AccountTransfer = "2147483647";//大额转账

        public static final String DepositTheOneCode = "72"; //汇聚行充值

        public static final String VISITOR = "c";//商户
        public static final String USER = "b";//用户
        public static final String SHOP = "a";//商品
    }

    public enum MSG_TYPE {
        Normal,//是普通的提示
        Password,//(密码提示)
        CardNumber,//(请检查卡号)
        PhoneNumber,//(请检查手机号)
        Ids,//(请检查证件号)
        Money,//(金额)
        Number;//（请输入数字）

    }

    public enum ACTION_TYPE {
        INPUT,//输入
        SWIPE,//放卡
        SEND,//发送
        BankCardPWD;//密码
    }
    /**
     * UNKNOW is what getBankCardType(String) returns for any unmatched code, and it converts back
     * to "0".
     */
    public enum BankCardType{
        DEBIT,//储蓄
        CREDIT,//信用卡
        UNKNOW//未知
    }
    public enum AccountType{
        PUBLIC,//对公账号
        PRIVATE,//对私帐户
        UNKONW//未知
    }

    public enum ShareModelSource{
        System,//系统分享
        Custoemr//设置分享
    }

    public enum ShareModelType{
        Customer,//客户
        Activity,//活动
        Promertion//推广
    }

    /**
     * Only "0" and "1" are matched. Any other input, null included, falls to Promertion, so the
     * method never returns null.
     */
    public static ShareModelType getShareModelType(String typeStr){
        if("0".equals(typeStr)){
            return ShareModelType.Customer;
        }
        if("1".equals(typeStr)){
            return ShareModelType.Activity;
        }
        return ShareModelType.Promertion;
    }

    /**
     * Customer gives "0", Activity gives "1" and Promertion gives "2". type must not be null,
     * because the switch dereferences it.
     */
    public static String getShareModelType(ShareModelType type){
        String typestr = "2";
        switch (type){
            case Customer:
                typestr = "0";
                break;
            case Activity:
                typestr = "1";
                break;
            case Promertion:
                typestr = "2";
                break;
        }
        return typestr;
    }

    public enum AdvertisingType{
        Product,//产品广告
        Customer,//用户广告
        Shop,//商家广告
        P2P,//p2p(默认广告类型)
        Union//联合体广告
    }
    /**
     * Product and P2P both keep the preset "3" because neither has a case, so Product read back
     * through the String overload comes out as P2P.
     */
    public static String getAdvertisingType(AdvertisingType type){
        String typestr = "3";
        switch (type){
            case Customer:
                typestr = "1";
                break;
            case Shop:
                typestr = "2";
                break;
            case Union:
                typestr = "4";
                break;

        }
        return typestr;
    }
    /**
     * Only "1", "2" and "4" are matched; everything else, including "3", "0" and null, yields P2P,
     * so Product is never returned.
     */
    public static AdvertisingType getAdvertisingType(String type){
        if("1".equals(type)){
            return AdvertisingType.Customer;
        }
        if("2".equals(type)){
            return AdvertisingType.Shop;
        }
        if("4".equals(type)){
            return AdvertisingType.Union;
        }

        return AdvertisingType.P2P;
    }
    public static class OrderStatus{
        /**
         * These are int codes with no 0 or 6 constant; both negative codes count as errors in
         * getOrderStatusName.
         */
        public static final int UnDef = -2;
        public static final int UnKonw = -1;
        public static final int Submited = 1;
        public static final int Processing = 2;
        public static final int TPFail = 3;
        public static final int Complete = 4;
        public static final int Canceled = 5;
        public static final int Error = 7;
        public static final int Querying = 8;

        /**
         * Looks up the display text by code. For example, 4 gives "交易成功", -2 and -1 both give
         * "订单出错", and Canceled and Error map to the same text. 0, 6 or any other unmatched int
         * keeps "未知状态".
         */
        public static String getOrderStatusName(int status){
            String name = "未知状态";
            switch (status) {
                case UnKonw:
                case UnDef:
                    name = "订单出错";
                    break;
                case Canceled:
                    name = "交易取消";
                    break;
                case TPFail:
                    name = "交易失败";
                    break;
                case Submited:
                    name = "待支付";
                    break;
                case Processing:
                    name = "处理中";
                    break;
                case Complete:
                    name = "交易成功";
                    break;
                case Error:
                    name = "交易取消";
                    break;
                case Querying:
                    name = "已经提单";
                    break;
            }
            return name;
        }
    }
    /**
     * 交易流水类型
     *
     */
    public static enum TRANS_ORDER_TYPE {
        /**
         * The ordinal is the stored number (Default is 0 and RedOrderMoneyBack is 11), so
         * inserting or reordering constants changes what existing numbers mean.
         */
        Default,
        ReturnMoneyOrder, // 订单退款
        FinancelReversal, // 金融冲正
        BuyCoupon, // 购买代金券
        P2PAccountRecharge,
        P2PAccountOut,
        SoloCredit, // 豆荚付
        MoneyCredit,
        YuEBaoIn, // 余额宝转入
        YuEBaoOut, // 余额宝转出
        YuEBaoProfit, // 余额宝利息收益
        RedOrderMoneyBack // 红包订单回款
    }

    /**
     * Returns the ordinal; for example, BuyCoupon gives 3.
     */
    public static int getTRANS_ORDER_TYPE(TRANS_ORDER_TYPE type){
        return type.ordinal();
    }

    public static TRANS_ORDER_TYPE getTRANS_ORDER_TYPE(int type){
        // type must lie in 0..11. An index outside the array from values() throws
        // ArrayIndexOutOfBoundsException instead of returning a default.
        return TRANS_ORDER_TYPE.values()[type];
    }

}
