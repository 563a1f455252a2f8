/*
 * Splits HTTP answers into success and failure callbacks and gives subclasses readers for the code
 * and msg fields of a JSON body.
 */
package com.torvidor.login.hai;

import com.torvidor.common.app.WalletHelp;
import com.torvidor.common.net.HttpResponse;
import com.torvidor.common.net.NetCallback;
import com.torvidor.common.util.ToastUtil;
import com.torvidor.login.R;

import org.json.JSONObject;

/**
 * Sends a successful HTTP answer to onSuccess and anything else to onFailure, which toasts the
 * network error tip.
 */
public abstract class LoginModuleNetCallback implements NetCallback {

    @Override
    public void onResponse(Object tag, HttpResponse response) {
        // HttpResponse starts at status 0, so an answer that carries only an exception lands in
        // onFailure.
        if (response.isSuccess()) {
            onSuccess(tag, response.getSuccessBody());
        } else {
            onFailure(tag, response.getFailureBody(), response.getException());
        }
    }

    protected abstract void onSuccess(Object tag, String body);

    protected void onFailure(Object tag, String failureBody, Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
        // The application context lets the tip show without a live screen; ToastUtil moves it to
        // the main thread when needed.
        ToastUtil.showShort(WalletHelp.applicationContext, R.string.wallet_login_net_error_tip);
    }

    protected int responsesCode(JSONObject jo) {
        // Gives 0 when code is missing or not a number.
        return jo.optInt("code");
    }

    protected String responseMessage(JSONObject jo) {
        return jo.optString("msg");
    }
}
