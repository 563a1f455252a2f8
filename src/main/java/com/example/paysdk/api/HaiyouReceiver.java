/*
 * Broadcast receiver that forwards the order id from a pay-update intent to the HaiyouPayUpdate
 * given at construction. A missing listener or a null intent is ignored.
 */
package com.example.paysdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class HaiyouReceiver extends BroadcastReceiver {

    public static final String ACTION_WALLET_PAY_UPDATE = "com.haiyou.pay.ACTION_UPDATE_PAY";

    public static final String EXTRA_CODE = "extra.code";
    public static final String ORDER_ID = "orderID";
    private final HaiyouPayUpdate walletPayUpdate;

    public HaiyouReceiver(HaiyouPayUpdate update) {
        this.walletPayUpdate = update;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (walletPayUpdate != null && intent != null) {
            intent.getIntExtra(EXTRA_CODE, -1);
            String orderId = intent.getStringExtra(ORDER_ID);
            // An empty or absent orderID extra produces no callback.
            if (!TextUtils.isEmpty(orderId)) {
                walletPayUpdate.commitOrder(orderId);
            }
        }
    }
}
