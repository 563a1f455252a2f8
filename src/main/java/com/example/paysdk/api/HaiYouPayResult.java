/*
 * Carries the outcome of a payment query: order fields plus an HTTP-like result code and a status
 * string. Validity depends only on resultCode being 200, and status stays "unknown" until a caller
 * sets it.
 */
package com.example.paysdk.api;

public class HaiYouPayResult {
    //success
    public static final int PAY_RESULT_SUCCESS = 200;
    /**
     * Request-level failure codes, kept apart from the order status strings below.
     */
    public static final int PAY_RESULT_REQUEST_ERROR = 0;
    public static final int PAY_RESULT_REQUEST_FAIL = 400;
    public static final int PAY_RESULT_INVALID_ORDER = 401;
    public static final String PAY_STATUS_FAIL = "fail"; //订单失败
    public static final String PAY_STATUS_PENDING = "pending"; //订单处理中
    public static final String PAY_STATUS_SUCCESS = "succ";//订单成功
    public static final String PAY_STATUS_REFUND = "refund";//退款成功

    public static final String PAY_STATUS_UNKNOWN = "unknown";

    public String orderId;
    public String extraString;
    public int resultCode;
    public double price;
    public String currency;
    public String platformName;
    public String productId;
    /**
     * Defaults to unknown, so a result whose status is never assigned still reports a non-null
     * status.
     */
    public String status = PAY_STATUS_UNKNOWN;

    /**
     * Checks only the request code, not status: a 200 with status fail still counts as valid.
     */
    public boolean isValid(){
        return resultCode == PAY_RESULT_SUCCESS;
    }

    @Override
    public String toString() {
        return "HaiYouPayResult{" +
                "orderId='" + orderId + '\'' +
                ", extraString='" + extraString + '\'' +
                ", resultCode=" + resultCode +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", platformName='" + platformName + '\'' +
                ", productId='" + productId + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
