/*
 * Base network callback that sorts an HTTP reply by status into a SimpleResponse and lets
 * subclasses judge success through isSuc. For status 200 the success body is kept, 402 first
 * toasts a secret-key error, and other codes keep the failure body. A false isSuc leads to
 * onException(null), which logs and toasts a generic network-failure message.
 */
package com.example.paysdk.net;

import com.example.paysdk.bean.WalletBridge;
import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.net.HttpResponse;
import com.torvidor.common.net.NetCallback;
import com.torvidor.common.util.LogUtils;

public abstract class WalletNetCallback implements NetCallback {
    @Override
    public void onResponse(Object tag, HttpResponse response) {
        int status = response.getStatus();
        SimpleResponse.Builder<String, String> builder = SimpleResponse.newBuilder();
        builder.code(response.getStatus());
        switch (status) {
            case 200:
                builder.succeed(response.getSuccessBody());
                break;
            case 402:
                // Toast text says the secret key is wrong and should be checked.
                WalletBridge.toastNetCallbackErrorString("秘钥错误 ，请检查秘钥。");
                builder.failed(response.getFailureBody());
                break;

            default:
                builder.failed(response.getFailureBody());
                break;
        }
        SimpleResponse<String, String> simpleResponse = builder.build();
        // The default isSuc returns true, so onException runs from here only when a subclass
        // overrides isSuc and rejects the response.
        if (!isSuc(simpleResponse))
            onException(null);
    }

    protected boolean isSuc(SimpleResponse<String, String> response) {
        return true;
    }

    /**
     * Prints the stack trace only in debug builds and when e is non-null, but always logs and
     * shows the "network request failed" toast.
     */
    public void onException(Exception e) {
        if (WalletConfig.DEBUG) {
            if (e != null) e.printStackTrace();
        }
        LogUtils.e(" 网络请求失败");
        WalletBridge.toastNetCallbackErrorString("网络请求失败");
    }
}
