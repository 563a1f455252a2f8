/*
 * Reports Facebook login state from the SDK's current access token, and builds a Facebook-platform
 * HaiYouUser from that token and the current profile. Both methods read the SDK's shared static
 * state, so results depend on the SDK having loaded a token.
 */
package com.torvidor.login.util;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.torvidor.login.HaiYouLoginHelper;
import com.torvidor.login.HaiYouUser;

import java.util.Locale;

public class FacebookUtils {

    public static final String FMT_FACEBOOK_IMG = "http://graph.facebook.com/%s/picture";

    /**
     * True only when a token exists and has not expired.
     */
    public  static boolean getLoginState(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Returns null when there is no token or it has expired. When the token is valid but the
     * profile is null, it returns a user with only the platform set, because the extra data is
     * attached only inside the profile branch.
     */
    public static HaiYouUser covertUser() {
        boolean logState =getLoginState();
        Log.e("facebook 登录状态: ",logState+"");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        HaiYouUser user = null;
        if (accessToken != null && !accessToken.isExpired()) {
            user= new HaiYouUser();
           HaiYouUser.ExtraDataBean extraDataBean = new HaiYouUser.ExtraDataBean();
            user.setPlatform(HaiYouLoginHelper.LOGIN_PLATFORM_FACEBOOK);
            extraDataBean.setUserIcon(String.format(Locale.ENGLISH,
                    FMT_FACEBOOK_IMG,
                    accessToken.getUserId()));
            if(profile!=null) {
                extraDataBean.setOpenID(profile.getId());
                extraDataBean.setAccessToken(accessToken.getToken());
                extraDataBean.setNickname(profile.getName());
                user.setExtra_data(extraDataBean);
                Log.e(" Facebook登录 ", " : 成功3 ");
            }
        }
        return user;
    }

}
