/*
 * Shared constants. These are the server port and base URLs, the payment endpoints built on them,
 * the key for the validatekey header, order-number prefixes, and SharedPreferences keys. Values
 * built from system properties are fixed when the class first loads.
 */
package com.rensafen.zhonghengbao.model;

/**
 * 常量
 */
public class Constants {
    /**
     * 服务器端口：系统属性 zhb.server.port，默认 8089；服务器在本机
     */
    public static final String SERVER_PORT = System.getProperty("zhb.server.port", "8089");
    /**
     * 接口地址，请求为 HTTP_BASE_URL + "app/..."
     */
    public static final String HTTP_BASE_URL = "http://127.0.0.1:" + SERVER_PORT + "/";
    /**
     * 服务器地址，支付回调为 BASE_URL + "qdd/allRecvSync"
     */
    public static final String BASE_URL = HTTP_BASE_URL;
    /**
     * 请求头 validatekey 的 3DES 密钥（24 字节）：系统属性 zhb.des3.key
     */
    public static final String DES3_KEY = System.getProperty("zhb.des3.key", "zhonghengbao@rensafen#24");

    /**
     * 乾多多平台账户
     */
    public static final String MDD_ACCOUNT = "p0000";
    /**
     * Each mdd endpoint is BASE_URL plus a fixed path, evaluated once at class load.
     */
    public static final String MDD_URL_REGISTER = BASE_URL + "mdd/register";
    public static final String MDD_URL_AUTHORIZATION = BASE_URL + "mdd/authorize";
    public static final String MDD_URL_RECHARGE = BASE_URL + "mdd/recharge";
    public static final String MDD_URL_WITHDRAWAL = BASE_URL + "mdd/withdraw";
    public static final String MDD_URL_TRANSFER = BASE_URL + "mdd/transfer";

    /**
     * 乾多多订单号前缀
     */
    public static final String Qdd_Recharge_Key = "CZ";
    public static final String Qdd_WithDraw_Key = "TX";
    public static final String Qdd_LoanInvest_Key = "TZ";
    public static final String Qdd_Loan_Key = "BD";
    public static final String Qdd_LoanRights_Key = "ZQ";

    /**
     * SharedPreferences 的键
     */
    public static class SharedPreferences {
        /**
         * Stored under this key; MainActivity treats an empty value as logged out.
         */
        public static final String SP_USER_ID = "userId";
        public static final String SP_TOKEN = "token";
        public static final String SP_USERNAME = "username";
        public static final String SP_PASSWORD = "password";
        public static final String SP_MY_DATA = "myData";
        public static final String SP_HONE_DATA = "homeData";
        public static final String SP_LOCKPASSWORD = "passwordLock";
    }
}
