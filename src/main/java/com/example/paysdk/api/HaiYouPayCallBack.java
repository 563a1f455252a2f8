/*
 * Callbacks a payment flow reports to: a started payment code, a queried order result and a Google
 * purchase outcome.
 */
package com.example.paysdk.api;

import cn.calvetor.google.pay.util.Purchase;

public interface HaiYouPayCallBack {
    void onPayStart(String payCode);
    void onQueryResult(HaiYouPayResult payResult);
    void onGoogleResult(boolean result, Purchase purchase, String error);
}
