/*
 * Callbacks for showing the Google Pay option, reporting a purchase result and dismissing a
 * progress dialog.
 */
package com.example.paysdk.api;

import cn.calvetor.google.pay.util.Purchase;

public interface GoolgeHelpCallBack {
    void showGooglePay(boolean isShow, String message);
    void payResult(Purchase purchase, boolean result, String msg);
    void dismissProgressDialog(boolean result, String msg);
}
