/*
 * Constant keys for passing payment extras and the endpoint URLs of the payment gateway. Some URLs
 * end with "?" so callers can append a query string directly, and others are bare paths for
 * requests whose parameters go in the request map.
 */
package com.example.paysdk.net;

public class HaiyouPayConst {
    /**
     * Intent extra keys for handing a payment bundle or string between screens.
     */
    public static final String PAY_EXTRA_BUNDLE = "extra.bundle";
    public static final String PAY_EXTRA_STR = "extra.str";

    /**
     * Private so the holder is used only through its static members.
     */
    private HaiyouPayConst() {
    }

    public static String paySwitchUrl() {
        return "https://api.paygateway.example/pay/game.Auth/index?";
    }

    public static String payLangUrl() {
        return "https://api.paygateway.example/pay/common.Lang/index?";
    }

    public static String payModeUrl() {
        return "https://api.paygateway.example/pay/common.Mode/index";
    }

    public static String payCountryUrl() {
        return "https://api.paygateway.example/pay/common.Country/index?";
    }

    //谷歌回调生成第三方支付id
    public static String GoogleGetPayId() {
        // Asks the server for a third-party pay order id during the Google payment flow.
        return "https://api.paygateway.example/pay/common.ThirdPay/returnPayOrderId";
    }

    //谷歌支付成功后通知服务器
    public static String GoogelReportSever() {
        // Reports a completed Google payment to the server.
        return "https://api.paygateway.example/pay/common.ThirdPay/completePayOrder";
    }

    //当前国家支持的运营商
    public static String payOperatorUrl() {
        // Lists the operators supported for the current country.
        return "https://api.paygateway.example/pay/common.Operator/index";
    }
    public static String payGameCoinsUrl(){
        return "https://api.paygateway.example/pay/game.Price/index";
    }
    public static String payPlatformUrl(){
        return "https://api.paygateway.example/pay/common.Platform/index";
    }
    public static String payCheckOrderUrl(){
        return "https://api.paygateway.example/pay/common.CheckOrder/index";
    }
    public static String urlPlatformPrice(){
        return "https://api.paygateway.example/pay/common.PlatformPayment/index";
    }
}
