package com.example.paysdk.net;

/**
 * Endpoint URLs and key strings for the pay flow. The private constructor keeps it from being
 * instantiated.
 */
public class HaiyouPayConst {
    /**
     * Sender and receiver must use the same constant for these keys.
     */
    public static final String PAY_EXTRA_BUNDLE = "extra.bundle";
    public static final String PAY_EXTRA_STR = "extra.str";

    private HaiyouPayConst() {
    }

    /**
     * This URL ends with "?" so query parameters can be appended directly. The lang and country
     * URLs do the same.
     */
    public static String paySwitchUrl() {
        String url = "https://api.paygateway.example/pay/game.Auth/index?";
        return url;
    }

    public static String payLangUrl() {
        String url = "https://api.paygateway.example/pay/common.Lang/index?";
        return url;
    }

    /**
     * This URL has no trailing "?", unlike the switch, lang and country URLs, so callers must not
     * append a query string the same way.
     */
    public static String payModeUrl() {
        String url = "https://api.paygateway.example/pay/common.Mode/index";
        return url;
    }

    public static String payCountryUrl() {
        String url = "https://api.paygateway.example/pay/common.Country/index?";
        return url;
    }

    //谷歌回调生成第三方支付id
    public static String GoogleGetPayId() {
        String url = "https://api.paygateway.example/pay/common.ThirdPay/returnPayOrderId";
        return url;
    }

    //谷歌支付成功后通知服务器
    public static String GoogelReportSever() {
        String url = "https://api.paygateway.example/pay/common.ThirdPay/completePayOrder";
        return url;
    }

    //当前国家支持的运营商
    public static String payOperatorUrl() {
        String url = "https://api.paygateway.example/pay/common.Operator/index";
        return url;
    }
    public static String payGameCoinsUrl(){
        String url="https://api.paygateway.example/pay/game.Price/index";
        return url;
    }
    public static String payPlatformUrl(){
        String url="https://api.paygateway.example/pay/common.Platform/index";
        return url;
    }
    public static String payCheckOrderUrl(){
        String url="https://api.paygateway.example/pay/common.CheckOrder/index";
        return url;
    }
    public static String urlPlatformPrice(){
        String url="https://api.paygateway.example/pay/common.PlatformPayment/index";
        return url;
    }
}
