/*
 * Shows a short toast with the given message using the application context held by WalletHelp. It
 * does nothing when that context is null or the message is empty.
 */
package com.example.paysdk.bean;

import android.content.Context;
import android.text.TextUtils;

import com.torvidor.common.app.WalletHelp;
import com.torvidor.common.util.ToastUtil;

public class WalletBridge {
    public static void toastNetCallbackErrorString(String msg) {
        Context ctx = WalletHelp.applicationContext;
        if (ctx != null) {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showShort(ctx, msg);
            }
        }
    }
}
