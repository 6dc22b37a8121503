/*
 * Defines mall order and product states, payment kinds and photo path rules, plus converters
 * between the order-state enum and its stored int or text. An order state's number is its ordinal,
 * except Delete, which is stored as -1; parsing a number back maps anything unusable to Delete.
 * Product status codes decide which edits getProductModifyType allows. Photo moves image URLs
 * between the "P_O" and "P_XXX" folders.
 */
package com.teltalio.systemdefine;

public class MallDefine {

    /**
     * Ordinals 0..11 are the stored codes, so a new constant added before existing ones would
     * shift every later code.
     */
    public static enum OrderStatus{
        All,//全部
        WaitPay,//待付款
        Processing,//处理中
        Payed,//已付款
        Sended,//已发货
        Compelete,//已完成
        Canceled,//已取消（超时其它原因)
        Error,//交易异常
        ApplicationReturn,//申请退货
        Closed,//交易关闭
        MoneyReturned,//已回款
        Delete,// 删除
    }

    /**
     * Every failure leaves Delete. For example, "3" gives Payed, but "0" (All), negatives,
     * non-numbers and null give Delete. "12" or more also gives Delete, because the out-of-range
     * index exception is caught along with parse errors, and "11" gives Delete directly.
     */
    public static OrderStatus getOrderStatus(String status){
        OrderStatus type = OrderStatus.Delete;
        try{
            int itype = Integer.parseInt(status);
            if(itype > 0){
                type = OrderStatus.values()[itype];
            }
        }catch(Exception e){

        }
        return type;
    }

    /**
     * Delete becomes -1 and every other state its ordinal, so Payed gives 3. All gives 0, which
     * the String overload reads back as Delete.
     */
    public static int getOrderStatus(OrderStatus type){
        if(type == OrderStatus.Delete){
            return -1;
        }
        return type.ordinal();
    }

    /**
     * All and Delete have no case and keep the preset "已删除". type must not be null, because of the
     * switch.
     */
    public static String getOrderStatusText(OrderStatus type){
        String status = "已删除";
        switch (type){

            case WaitPay:
                status = "待付款";
                break;
            case Processing:
                status = "处理中";
                break;
            case Payed:
                status = "已付款";
                break;
            case Sended:
                status = "已发货";
                break;
            case Compelete:
                status = "已完成";
                break;
            case Canceled:
                status = "已取消";
                break;
            case Error:
                status = "交易异常";
                break;
            case ApplicationReturn:
                status = "申请退货";
                break;
            case Closed:
                status = "交易关闭";
                break;
            case MoneyReturned:
                status = "已回款";
                break;
        }
        return status;
    }

    public static class ProductStatus{
        /**
         * getProductModifyType compares against these fields by value, so status 2 matches
         * Released.
         */
        public static int Forbide               = 0;//禁售
        public static int WaitingRelease        = 1;//等待上架
        public static int Released              = 2;//发售
        public static int CaoGao                = 3;//草稿
        public static int DaiShenHe             = 4;//待审核
        public static int BoHui                 = 5;//驳回
        public static int Deleted               = -1;//删除

        /**
         * Released (2) allows only a price change. CaoGao, WaitingRelease and BoHui allow editing
         * all information. Forbide, DaiShenHe, Deleted and any unlisted number give None.
         */
        public static ProductModifyType getProductModifyType(int status){
            ProductModifyType modify = ProductModifyType.None;
            if(status == Released){
                modify = ProductModifyType.Price;
            }else if(status == MallDefine.ProductStatus.CaoGao ||
                    status == MallDefine.ProductStatus.WaitingRelease  ||
                    status == MallDefine.ProductStatus.BoHui){

                modify = ProductModifyType.AllInfo;
            }
            return modify;
        }
    }

    public static enum ProductModifyType{
        None,
        AllInfo,
        Price,
    }


    public static class PayType{
        /**
         * Payment kinds are int codes numbered 0 to 5, with no converter in this class.
         */
        public static int AccountBalance = 0;//账户
        public static int WeiXingServerNumber = 1;//微信服务号
        public static int SoloCredit = 2;//惠付宝
        public static int Coupons = 3;//优惠券
        public static int FastPayment = 4;//快捷充值
        public static int WeiXingApp = 5;//微信app
    }
    public static enum PhotoType{
        List,//列表样式
        Detail,//详情用图
        Big //原图
    }

    public static class Photo{

        /**
         * Builds a folder path by appending a subfolder: "img/" becomes "img/P_XXX/" for List or
         * Detail and "img/P_O/" for Big. No separator is added before the subfolder, so url should
         * end with one. A null or empty url returns "".
         */
        public static String getPhotoPath(String url , PhotoType type){
            String path = "";
            if(url == null || url.length() <= 0){
                return path;
            }
            switch(type){
                case List:
                    path = url + "P_XXX" + "/";
                    break;
                case Detail:
                    path = url + "P_XXX" + "/";
                    break;
                case Big:
                    path = url + "P_O" + "/";
                    break;
            }

            return path;
        }
        /**
         * Rewrites a full photo URL: List and Detail replace every "P_O" with "P_XXX", so
         * "img/P_O/a.jpg" becomes "img/P_XXX/a.jpg". Big returns url unchanged, as does any URL
         * that has no "P_O".
         */
        public static String getPhoto(String url , PhotoType type){
            String path = "";
            if(url == null || url.length() <= 0){
                return path;
            }

            switch(type){
                case List:
                    path = url.replace("P_O","P_XXX");
                    break;
                case Detail:
                    path = url.replace("P_O","P_XXX");
                    break;
                case Big:
                    path = url;
                    break;
            }

            return path;
        }

    }
}
