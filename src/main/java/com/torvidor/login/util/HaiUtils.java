/*
 * Checks whether a country selection is complete, and fetches the logged-in user's profile from
 * the payment service by token. The profile result is delivered asynchronously through
 * HaiYouUserCallback, as a parsed HaiYouUser or as null.
 */
package com.torvidor.login.util;

import android.text.TextUtils;

import com.torvidor.common.app.HaiYouAnalysisCommentUtils;
import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.net.SimpleNetUtils;
import com.torvidor.common.util.LogUtils;
import com.torvidor.login.HaiYouUser;
import com.torvidor.login.HaiYouUserCallback;
import com.torvidor.login.bean.CountryBean;
import com.torvidor.login.hai.LoginNetCallback;

import java.util.Map;

public class HaiUtils {

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so a missing name or code makes this
     * true.
     */
    public static boolean countryISNull(CountryBean currentCountry){
        return currentCountry == null||TextUtils.isEmpty(currentCountry.getName())||TextUtils.isEmpty(currentCountry.getCode());
    }

    public static void userInfo(final String token, final HaiYouUserCallback callback) {
        // A null or empty token answers null at once, without sending any request.
        if (TextUtils.isEmpty(token)) {
            callback.onUserResult(null);
        } else {
            // The token is added to the base parameter map that NetParams supplies.
            Map<String, String> map = NetParams.param();
            map.put("token", token);
            SimpleNetUtils.get("https://api.paysvc.example/pay/user.Index/get_user_info", map, null, new LoginNetCallback() {
                @Override
                protected void onSuccess(Object tag, String response) {
                    // Any exception from preParse, jsonToUser or the analytics call lands in the
                    // catch and ends with a null result below.
                    try {
                        preParse(response);
                        if (isCodeSuccess()) {
                            LogUtils.e("  用户信息： " + response);
                            HaiYouUser user = HaiYouUser.jsonToUser(response);
                            // The analytics login is recorded only when WalletConfig.HAVE_ANALYSIS
                            // is set, and before the caller is notified.
                            if(WalletConfig.HAVE_ANALYSIS){
                                HaiYouAnalysisCommentUtils.getHaiYouAnalysis().loginin(user.getId());
                            }
                            callback.onUserResult(user);
                            // Returning here skips the null callback that covers a non-success
                            // code or an exception.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onUserResult(null);
                }


                @Override
                protected void onFailure(Object tag, String body, Exception e) {
                    // The base class handles the failure first, then the caller gets null.
                    super.onFailure(tag, body, e);
                    callback.onUserResult(null);
                }
            });
        }
    }

}
