/*
 * Asks the server whether an activity page is enabled for this app. When the reply carries a URL,
 * it shows the activity float button and stores that URL, followed by the request parameters as a
 * query string. toWebView later opens HaiYouShowActivity on the stored URL, so getActivityPermiss
 * must have succeeded first; until then toWebView does nothing. WalletHelp.showFloat starts the
 * fetch, and one lazily created instance is shared.
 */
package com.torvidor.common.app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torvidor.common.floatwindow.FloatUtils;
import com.torvidor.common.net.HttpResponse;
import com.torvidor.common.net.NetCallback;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.net.SimpleNetUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HaiYouShowUtils {

    static HaiYouShowUtils showUtils;
    /**
     * Empty until a successful fetch, and toWebView treats empty as no activity. The buffer is
     * reused across fetches through setLength(0).
     */
    private StringBuffer activityUrl = new StringBuffer();

    private HaiYouShowUtils() {
    }


    public void getActivityPermiss() {

        Map<String, String> param = NetParams.param();
        SimpleNetUtils.get(HaiYouConst.ActivityUrl(), param, "", new NetCallback() {

            @Override
            public void onResponse(Object tag, HttpResponse body) {
                if (body.getStatus() == 200) {
                    String successBody = body.getSuccessBody();
                    try {
                        JSONObject jsonObject = new JSONObject(successBody);
                        // An enabled activity is signalled by a boolean 'msg'. If it is missing or
                        // false, or the URL is empty, the previously stored URL stays unchanged.
                        boolean msg = jsonObject.optBoolean("msg");
                        if (msg) {
                            String url = jsonObject.optString("url");

                            if (!TextUtils.isEmpty(url)) {
                                FloatUtils.instance().showButton(FloatUtils.FLOATBUTTON_ACTIVITY);
                                activityUrl.setLength(0);
                                activityUrl.append(url).append("?");

                                // Appends the same parameters that were sent in the request. For
                                // example, url 'x' with params {a=1,b=2} becomes 'x?a=1&b=2&'
                                // before the trailing '&' is trimmed.
                                Set<String> strings = param.keySet();
                                for (String key : strings) {
                                    String s = param.get(key);
                                    activityUrl.append(key).append("=").append(s).append("&");
                                }
                                // Removes the separator left after the last parameter; with no
                                // parameters, the URL keeps its trailing '?'.
                                if (activityUrl.charAt(activityUrl.length() - 1) == '&') {
                                    activityUrl.deleteCharAt(activityUrl.length() - 1);
                                }

                            }
                        }

                    } catch (Exception e) {

                    }

                }
            }
        });
    }

    public void toWebView(Activity activity) {
        try {
            // Does nothing when no activity URL has been stored or no activity is given.
            if (activity != null && activityUrl.length() != 0) {

                Intent intent = new Intent(activity, HaiYouShowActivity.class);
                intent.putExtra("extra.url", activityUrl.toString());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static HaiYouShowUtils getInstance() {
        if (showUtils == null) {
            showUtils = new HaiYouShowUtils();
        }
        return showUtils;
    }
}
