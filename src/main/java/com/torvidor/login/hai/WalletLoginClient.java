package com.torvidor.login.hai;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvidor.login.HaiYouUser;
import com.torvidor.login.bean.AccountUser;
import com.torvidor.login.util.SharePref;

/**
 * Keeps the signed-in user, the guest, the last account and its country in SharePref. A null
 * string removes its key.
 */
public class WalletLoginClient {

    /**
     * Keeps the platform and token; the rest of the user is fetched by token (HaiUtils.userInfo).
     */
    public static void saveUser(Context context, HaiYouUser user) {
        SharedPreferences.Editor editor = SharePref.editor(context);
        editor.putInt(SharePref.HaiYouUser_Platform, user.getPlatform());
        editor.putString(SharePref.HaiYouUser_TOKEN, user.getToken());
        SharePref.apply(editor);
    }

    /**
     * Null when no token is stored: never signed in, or signed out (logout saves an empty user).
     */
    public static HaiYouUser getUser(Context context) {
        SharedPreferences sp = SharePref.get(context);
        String token = sp.getString(SharePref.HaiYouUser_TOKEN, null);
        if (token == null) {
            return null;
        }
        HaiYouUser user = new HaiYouUser();
        user.setToken(token);
        user.setPlatform(sp.getInt(SharePref.HaiYouUser_Platform, 0));
        return user;
    }

    public static void saveGuest(Context context, HaiYouUser guest) {
        SharedPreferences.Editor editor = SharePref.editor(context);
        editor.putInt(SharePref.GUEST_PLATFORM, guest.getPlatform());
        editor.putString(SharePref.GUEST_ID, guest.getId());
        editor.putString(SharePref.GUEST_TOKEN, guest.getToken());
        SharePref.apply(editor);
    }

    /**
     * The password is kept only when isSavePassword(); otherwise a stored one is removed. The
     * country code goes to the same key as saveAccountCountry.
     */
    public static void saveUserAccount(Context context, AccountUser account) {
        SharedPreferences.Editor editor = SharePref.editor(context);
        editor.putString(SharePref.USERNAME, account.getAccount());
        editor.putString(SharePref.PASSWORD, account.isSavePassword() ? account.getPassword() : null);
        editor.putBoolean(SharePref.SAVE_PASSWORD, account.isSavePassword());
        editor.putString(SharePref.COUNTRY_CODE, account.getCountryCode());
        SharePref.apply(editor);
    }

    /**
     * Never null; a missing field reads as "" (and the remember flag as false).
     */
    public static AccountUser loadAccount(Context context) {
        SharedPreferences sp = SharePref.get(context);
        AccountUser account = new AccountUser(sp.getString(SharePref.USERNAME, ""),
                sp.getString(SharePref.PASSWORD, ""), readAccountCountry(context));
        account.setSavePassword(sp.getBoolean(SharePref.SAVE_PASSWORD, false));
        return account;
    }

    public static void saveAccountCountry(Context context, String code) {
        SharePref.apply(SharePref.editor(context).putString(SharePref.COUNTRY_CODE, code));
    }

    /**
     * Never null; "" when no country was kept.
     */
    public static String readAccountCountry(Context context) {
        return SharePref.get(context).getString(SharePref.COUNTRY_CODE, "");
    }
}
