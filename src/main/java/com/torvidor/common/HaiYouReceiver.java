/*
 * Handles an incoming referrer broadcast. It takes the "referrer" extra and substitutes a
 * placeholder when the extra is missing or empty. The value is saved through NetParams and posted,
 * with the device id when one is available, to the referrer report endpoint, and the server's
 * response is ignored.
 */
package com.torvidor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torvidor.common.app.HaiYouConst;
import com.torvidor.common.net.HttpResponse;
import com.torvidor.common.net.NetCallback;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.net.SimpleNetUtils;
import com.torvidor.common.util.DeviceUtils;

import java.net.URLEncoder;
import java.util.HashMap;

/*
* 用于广告推广的采集详情
* */
public class HaiYouReceiver extends BroadcastReceiver {
    private static final String LOGTAG = "PlayCampaignReceiver广播";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any exception, including one from a null intent, is printed and swallowed, so a failure
        // sends no report and is not rethrown to the caller.
        try
        {
            Log.e(LOGTAG, "onReceive intent=" + intent);
            String referer = "";
            Bundle bd = intent.getExtras();
            if (bd != null)
            {
                referer = bd.getString("referrer");
                Log.e(LOGTAG, "Referer is:  " + referer);
            }

            // A missing or empty extra becomes the literal "referrer is null", so the saved and
            // posted value is never empty.
            if (TextUtils.isEmpty(referer))
            {
                if (TextUtils.isEmpty(referer)) {
                    referer = "referrer is null";
                } else {
                    referer = URLEncoder.encode(referer);
                }
            }

            HashMap<String, String> data = new HashMap<>();
            String deviceId = DeviceUtils.getUniqueIdWithoutMd5(context);

            // device_id is added only when DeviceUtils returns a non-empty id, while referrer is
            // always added.
            if (!TextUtils.isEmpty(deviceId)) {
                data.put("device_id", deviceId);
            }
            data.put("referrer", referer);
            // 保存referrer
            NetParams.saveReferrer(context, referer);

            // The tag "test" and the empty callback mean that neither success nor failure of the
            // post is acted on.
            SimpleNetUtils.post(HaiYouConst.ReportReferrer(), data, "test", new NetCallback() {
                @Override
                public void onResponse(Object tag, HttpResponse body) {
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
