/*
 * Defines the key names kept in the login preferences file and gives access to that file through
 * SharePrefUtils. Callers read through get, write through an editor from editor, and persist it
 * with apply. Several key strings differ from their constant names, for example Google_Nickname
 * stores under "google.pass".
 */
package com.torvidor.login.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvidor.common.util.SharePrefUtils;

public class SharePref {
    /**
     * Keys for the logged-in account's platform and token.
     */
    public static final String HaiYouUser_Platform = "haiyouuser.platform";
    public static final String HaiYouUser_TOKEN = "haiyouuser.token";
    /**
     * Only the string values reach the file. Changing a value orphans data saved under the old
     * key, while renaming a constant does not.
     */
    public static final String Google_ID = "google.id";
    public static final String Google_TOKEN = "google.token";
    public static final String Google_Nickname = "google.pass";
    public static final String Google_Icon = "google.username";
    public static final String Google_Email = "google.account";

    /**
     * Keys for the guest account's fields.
     */
    public static final String GUEST_PLATFORM = "guest.paltform";
    public static final String GUEST_ID = "guest.id";
    public static final String GUEST_TOKEN = "guest.token";
    public static final String GUEST_NICKNAME = "guest.nickname";
    public static final String GUEST_USERICON = "guest.usericon";
    public static final String GUEST_COUNTRY_CODE = "guest.countrycode";


    public static final String PASSWORD = "pass";
    public static final String USERNAME = "username";
    public static final String SAVE_PASSWORD = "save";
    public static final String CAPTCHA_SEND_TIME = "captchaSendTime";
    /**
     * The single file name shared by get, editor and apply, so every key above lives in one
     * preferences file.
     */
    private static final String NAME = "wallet_login_data.xml";

    /**
     * Keys for the stored country selection and its last-update marker.
     */
    public static final String COUNTRY_CODE = "countryId";
    public static final String COUNTRY_CODE_LAST_UPDATE = "countryLastUpdate";
    public static final String COUNTRY_CODE_DEFAULT_COUNTRE = "countrydefault";
    public static final String COUNTRY_CODE_DEFAULT_CODE = "codedefault";
    public static final String LOGIN_LAST_PLATFORM = "login.lastPlatform";

    /**
     * Keys for the simple user's token, platform and platform id.
     */
    public static final String SIMPLE_USER_TOKEN = "simpleUser.token";
    public static final String SIMPLE_USER_PLATFORM = "simpleUser.platform";
    public static final String SIMPLE_USER_PLATFORM_ID = "simpleUser.platformId";

    public static SharedPreferences get(Context context) {
        return SharePrefUtils.getSharedPref(context, NAME);
    }

    /**
     * Each call returns a new editor. Changes must be made on that same editor and passed to
     * apply, or they are not saved.
     */
    public static SharedPreferences.Editor editor(Context context) {
        return get(context).edit();
    }

    /**
     * Persistence is delegated to SharePrefUtils.apply.
     */
    public static void apply(SharedPreferences.Editor editor) {
        SharePrefUtils.apply(editor);
    }
}
