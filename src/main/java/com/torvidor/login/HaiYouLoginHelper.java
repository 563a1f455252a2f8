/*
 * Drives sign-in through Facebook, Google, an in-app login screen, a guest request and
 * username/password login, and sends results through one path, loginResult. Helpers share static
 * state: the current activity, the per-Activity helper map, one broadcast receiver and one result
 * callback. showLogin starts a flow. The Google and in-app screen flows come back through
 * handlerActivityResult, which the host Activity has to call from its own activity-result handler,
 * and any other request code goes on to the Facebook CallbackManager. Server replies are stored
 * with WalletLoginClient and turned into results. loginResult records the last platform, the user
 * id and analytics, dismisses the dialog and posts the result to the callback on the main thread,
 * and destroy clears the shared state.
 */
package com.torvidor.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.torvidor.common.analysis.HaiYouOwnAnalysisSDK;
import com.torvidor.common.app.HaiYouAnalysisCommentUtils;
import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.app.WalletHelp;
import com.torvidor.common.content.TipIndicator;
import com.torvidor.common.net.HttpResponse;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.net.SimpleNetUtils;
import com.torvidor.common.os.WeakHandler;
import com.torvidor.common.util.HYUtils;
import com.torvidor.common.util.LogUtils;
import com.torvidor.common.util.ToastUtil;
import com.torvidor.login.hai.LoginModuleNetCallback;
import com.torvidor.login.hai.TipIndicatorImpl;
import com.torvidor.login.hai.WalletLoginClient;
import com.torvidor.login.ui.BroadcastReceiverResultListener;
import com.torvidor.login.ui.LoginActivity;
import com.torvidor.login.ui.LoginBroadcastReceiver;
import com.torvidor.login.ui.LoginDialog;
import com.torvidor.login.util.FacebookUtils;
import com.torvidor.login.util.HaiUtils;
import com.torvidor.login.util.SharePref;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HaiYouLoginHelper implements DialogInterface.OnCancelListener, BroadcastReceiverResultListener {
    /**
     * Platform codes. They pick the flow in showLogin, are stored as a user's platform, and label
     * results; LOGIN_DEFAULT opens the login dialog instead of a specific provider.
     */
    public static final int LOGIN_DEFAULT = 0;
    public static final int LOGIN_PLATFORM_FACEBOOK = 1;
    public static final int LOGIN_PLATFORM_GOOGLE = 2;
    public static final int LOGIN_PLATFORM_HAIYOU = 3;
    public static final int LOGIN_PLATFORM_GUEST = 4;
    /**
     * Request codes passed to startActivityForResult and matched in handlerActivityResult; an
     * unmatched code falls through to the Facebook CallbackManager.
     */
    public static final int REQUEST_LOGIN_HAIYOU = 10003;
    public static final int REQUEST_REGISTER_HAIYOU=10005;
    public static final int REQUEST_LOGIN_GOOGLE = 10002;
    /**
     * Static, so every helper shares it; getInstance sets it, and destroy sets it to null, after
     * which loginResult, dissLogin and hrtUser do nothing.
     */
    private static Activity activity;
    /**
     * Taken only by destroy.
     */
    private static final Object lock = new Object();
    /**
     * One helper per Activity key; destroy clears every entry, destory removes one.
     */
    private static Map<Activity, HaiYouLoginHelper> helperMap = new HashMap<>(4);
    /**
     * Static, so it is registered once for all helpers and unregistered by destroy.
     */
    private static LoginBroadcastReceiver loginReceiver;
    /**
     * Bound to the main looper so loginResult can deliver the callback on the UI thread from
     * network threads.
     */
    private final WeakHandler handler = new WeakHandler(Looper.getMainLooper());
    /**
     * Both Facebook objects are created together on the first Facebook login and reused;
     * handlerActivityResult checks facebookCallbackManager for null to tell whether Facebook was
     * ever started.
     */
    private LoginManager facebookLoginManager;
    private CallbackManager facebookCallbackManager;
    /**
     * Built once by initGoogleLogin and then reused by showLogin and logout.
     */
    private GoogleSignInOptions googleSignInOptions;
    private GoogleApiClient googleApiClient;
    /**
     * Progress indicator, created lazily on the UI thread by showLogin and dismissed by
     * handlerActivityResult and loginResult.
     */
    private TipIndicator loading;
    private LoginDialog loginDialog;
    /**
     * Static, so setLoginCallback on any helper replaces the callback for all of them.
     */
    private static HaiYouLoginCallback loginCallback;

    /**
     * The argument is not kept; the static activity set by getInstance is what every method uses.
     */
    private HaiYouLoginHelper(Activity activity) {

    }

    /**
     * Returns null for a null Activity and otherwise one cached helper per Activity. Only creating
     * a new helper updates the static activity. The receiver for "com.torvidor.login.ACTION" is
     * registered once, bound to the helper created while none was registered. Later helpers do not
     * receive broadcasts.
     */
    public static HaiYouLoginHelper getInstance(Activity act) {

        if (act == null) {
            return null;
        }
        HaiYouLoginHelper help = helperMap.get(act);
        if (help == null) {
            help = new HaiYouLoginHelper(act);
            activity = act;
            helperMap.put(act, help);
            if (loginReceiver == null) {
                loginReceiver = new LoginBroadcastReceiver(help);
                IntentFilter filter = new IntentFilter(LoginBroadcastReceiver.ACTION_RECEIVER);
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
                manager.registerReceiver(loginReceiver, filter);
            }
        }
        return help;
    }
    /**
     * Looks up or creates a helper like getInstance, but leaves the static activity and the
     * broadcast receiver untouched, so a helper made here works against whatever Activity
     * getInstance last stored.
     */
    public static HaiYouLoginHelper Instance(Activity act) {

        if (act == null) {
            return null;
        }
        HaiYouLoginHelper help = helperMap.get(act);
        if (help == null) {
            LogUtils.e(" 增加HELP个数： ");
            help = new HaiYouLoginHelper(act);
            helperMap.put(act, help);
        }
        return help;
    }


    /**
     * Cancels network requests tagged with this helper (guest login and third-party bind), but not
     * password logins, which use their own tag. dissLogin runs before activity is cleared because
     * it needs the activity to reach the UI thread. Clearing the map and the static callback
     * affects all helpers, not just this one.
     */
    public void destroy() {
        synchronized (lock) {
            try {
                SimpleNetUtils.cancel(this);
                if (facebookLoginManager != null) {
                    facebookLoginManager.unregisterCallback(facebookCallbackManager);
                }
                // The receiver reference is cleared only when unregistration succeeds; a failure
                // is swallowed and the reference kept.
                if (loginReceiver != null) {
                    try {
                        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
                        manager.unregisterReceiver(loginReceiver);
                        loginReceiver = null;
                    } catch (Exception e) {

                    }
                }

                if (loginDialog != null)
                    dissLogin(loginDialog);

                helperMap.clear();
                if (loginCallback != null)
                    loginCallback = null;
                activity = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes only this Activity's entry; the static activity, receiver and callback stay as they
     * are.
     */
    public void destory(Activity activity) {
        if (helperMap.get(activity) != null) {
            helperMap.remove(activity);
        }
    }

    /**
     * Replaces the stored user and guest with empty HaiYouUser objects, then signs out of Facebook
     * and Google. Any exception is swallowed, and nothing happens without an activity.
     */
    public void logout() {

        try {
            if (activity != null) {
                WalletLoginClient.saveUser(activity, new HaiYouUser());
                WalletLoginClient.saveGuest(activity, new HaiYouUser());
                LoginManager.getInstance().logOut();
                // The Google options must exist before their client can sign out.
                initGoogleLogin();
                GoogleSignIn.getClient(activity, googleSignInOptions).signOut();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Only logs; the dialog is left as it is.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.e("游客登录请求1 onConfigurationChanged   " + Thread.currentThread().getName());
        if (loginDialog != null) {
        }
    }

    public void setLoginCallback(HaiYouLoginCallback cb) {
        loginCallback = cb;
    }

    private void initLoading() {
        if (activity != null)
            loading = new TipIndicatorImpl(activity);
    }

    /**
     * Registering this helper as the cancel listener routes a dialog cancel to onCancel, which
     * reports LOGIN_CANCEL.
     */
    private void initLoginLoad() {
        if (activity != null) {
            loginDialog = new LoginDialog(activity, R.style.TransLoginDialog, this);
            loginDialog.setOwnerActivity(activity);
            loginDialog.setOnCancelListener(this);

        }
    }

    /**
     * Needs a non-null activity for most branches because they call it directly. Every platform
     * except Facebook and LOGIN_DEFAULT first shows the loading indicator. For example, platform 2
     * shows it and starts the Google intent, while an unknown value such as 7 also shows it and
     * then throws UnknownError from the default case.
     */
    public void showLogin(int platform) {
        LogUtils.e(" 设备号： " + WalletHelp.getDeviceID(activity));
        if (platform != LOGIN_PLATFORM_FACEBOOK && platform != LOGIN_DEFAULT)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An existing indicator is dismissed and shown again; otherwise one is created
                    // first.
                    if (loading != null)
                        loading.dismiss();
                    else
                        initLoading();
                    loading.show();
                }
            });
        switch (platform) {
            case LOGIN_PLATFORM_FACEBOOK:
                // The callback is registered only once, so repeated Facebook logins reuse the same
                // manager and callback.
                if (facebookLoginManager == null) {
                    facebookLoginManager = LoginManager.getInstance();
                    facebookCallbackManager = CallbackManager.Factory.create();
                    FacebookCallbackImpl facebookCallback = new FacebookCallbackImpl(this);
                    facebookLoginManager.registerCallback(facebookCallbackManager, facebookCallback);
                }
                // Logging out first makes Facebook run a fresh login instead of reusing a cached
                // session; failures here are ignored.
                try {
                    facebookLoginManager.logOut();
                } catch (Exception e) {
                    // ignore
                }
                facebookLoginManager.logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
                break;
            case LOGIN_PLATFORM_GOOGLE:
                initGoogleLogin();
                // The chosen account comes back through handlerActivityResult under
                // REQUEST_LOGIN_GOOGLE.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                if (!HYUtils.isNull(activity))
                    activity.startActivityForResult(signInIntent, REQUEST_LOGIN_GOOGLE);
                break;
            case LOGIN_PLATFORM_HAIYOU:
               if (!HYUtils.isNull(activity)) {
                   // The screen's result returns under REQUEST_LOGIN_HAIYOU.
                   Intent intent = new Intent(activity, LoginActivity.class);
                   activity.startActivityForResult(intent, REQUEST_LOGIN_HAIYOU);
               }
                break;
            case LOGIN_PLATFORM_GUEST:
                guestLogin();
                break;
            case LOGIN_DEFAULT:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Created on first use; afterwards the same dialog is dismissed and shown
                        // again.
                        if (loginDialog == null && activity != null)
                            initLoginLoad();
                        else {
                            loginDialog.dismiss();
                        }
                        loginDialog.show();
                    }
                });
                break;
            default:
                throw new UnknownError("Not support mode:" + platform);
        }
    }

    /**
     * Requests a guest account using the common request parameters. The request is tagged with
     * this helper, so destroy cancels it.
     */
    private void guestLogin() { //游客登录
        LogUtils.e("游客登录请求");
        Map<String, String> map = NetParams.param();
        SimpleNetUtils.get("https://api.loginservice.example/pay/user.Index/visitor_login", map, this, new LoginModuleNetCallback() {
            @Override
            protected void onSuccess(Object tag, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only code 200 is handled. The server's message toast after the switch is
                    // shown for every code, including 200.
                    switch (responsesCode(jo)) {
                        case 200:
                            HaiYouUser guest = HaiYouUser.jsonToUser(response);
                            if (guest != null) {
                                // The guest becomes both the current user and the stored guest
                                // before the success result is reported.
                                WalletLoginClient.saveUser(activity, guest);
                                WalletLoginClient.saveGuest(activity, guest);
                                guestResult(guest);
                            } else {
                                if (!HYUtils.isNull(activity))
                                    ToastUtil.showShort(activity, R.string.wallet_login_guest_login_fail);
                            }
                            break;
                    }
                    if (!HYUtils.isNull(activity))
                        ToastUtil.showLong(activity, responseMessage(jo));
                } catch (Exception e) {
                    // A parse or processing failure only shows the failure toast; no result
                    // reaches the login callback on this path.
                    ToastUtil.showShort(activity, R.string.wallet_login_guest_login_fail);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wraps a user as a success result labelled with the user's own platform; onResult uses it for
     * users arriving by broadcast too.
     */
    private void guestResult(HaiYouUser guest) { //游客登录结果
        HaiYouLoginResult result = new HaiYouLoginResult();
        result.setPlatform(guest.getPlatform());
        result.setStatus(HaiYouLoginStatus.LOGIN_SUCCESS);
        result.setUser(guest);
        loginResult(result);
    }

    private void initGoogleLogin() {
        // Does nothing without an activity or when the options already exist, so the options and
        // client are built once per helper and later changes to googleServerClientId do not reach
        // this helper.
        if (HYUtils.isNull(activity)) return;
        if (googleSignInOptions == null) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            // An ID token is requested only when a server client id is configured; otherwise
            // getIdToken later yields null, and that null is sent as accessToken.
            if (!TextUtils.isEmpty(HaiYouLoginSdk.googleServerClientId)) {
                builder.requestIdToken(HaiYouLoginSdk.googleServerClientId);
            }
            googleSignInOptions = builder.requestId().requestProfile().requestEmail().build();
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build();
        }
    }

    /**
     * The host Activity forwards its activity results here. The loading indicator is dismissed for
     * every request code. It returns true for the three request codes handled here; any other code
     * goes to Facebook, and false is returned when Facebook was never started.
     */
    public boolean handlerActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading != null)
                        loading.dismiss();
                }
            });
        switch (requestCode) {
            case REQUEST_LOGIN_GOOGLE: {
                // getResult throws ApiException when sign-in failed or was cancelled, and that
                // becomes a LOGIN_FAIL result carrying the exception.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {// Signed in successfully, show authenticated UI.
                    GoogleSignInAccount acct = task.getResult(ApiException.class);
                    HaiYouUser user = new HaiYouUser();
                    user.setPlatform(LOGIN_PLATFORM_GOOGLE);

                    // Profile fields are copied from the Google account; a missing photo URL
                    // becomes a null icon.
                    HaiYouUser.ExtraDataBean ext = new HaiYouUser.ExtraDataBean();
                    ext.setAccessToken(acct.getIdToken());
                    ext.setEmail(acct.getEmail());
                    ext.setNickname(acct.getDisplayName());
                    Uri uri = acct.getPhotoUrl();
                    ext.setUserIcon(uri == null ? null : uri.toString());
                    ext.setOpenID(acct.getId());
                    WalletLoginClient.saveUser(activity, user);
                    user.setExtra_data(ext);
                    // The Google account goes along as the success object of the eventual result.
                    bindThirdLogin(LOGIN_PLATFORM_GOOGLE, user, acct);
                } catch (ApiException e) {
                    loginResult(new HaiYouLoginResult(LOGIN_PLATFORM_GOOGLE, HaiYouLoginStatus.LOGIN_FAIL, null, null, e));
                }
            }
            return true;
            case REQUEST_LOGIN_HAIYOU: {
                switch (resultCode) {
                    // RESULT_OK produces no result here. A cancel becomes LOGIN_CANCEL, and any
                    // other code becomes LOGIN_FAIL.
                    case Activity.RESULT_OK:
                        break;
                    case Activity.RESULT_CANCELED:
                        loginResult(new HaiYouLoginResult(LOGIN_PLATFORM_HAIYOU, HaiYouLoginStatus.LOGIN_CANCEL, null, null, "user cancel"));
                        break;
                    default:
                        loginResult(new HaiYouLoginResult(LOGIN_PLATFORM_HAIYOU, HaiYouLoginStatus.LOGIN_FAIL, null, null, "Login Error"));
                        break;
                }

            }
            return true;
            case REQUEST_REGISTER_HAIYOU:{
                switch (resultCode){
                    // Only a successful registration is acted on, by telling the open dialog on
                    // the UI thread; other result codes are ignored.
                    case Activity.RESULT_OK:{
                        if(loginDialog != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginDialog.onRegisterSuccess();
                                }
                            });

                    }
                    break;
                }
            }return true;
        }
        return facebookCallbackManager == null ? false : facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a Facebook or Google profile to the server and reports the user the server returns. A
     * null user gives a LOGIN_FAIL result. A user without extra data, or with a platform other
     * than Facebook or Google, returns without any result.
     */
    private void bindThirdLogin(final int platform, HaiYouUser user, final Object success) {
        if (user == null) {
            loginResult(new HaiYouLoginResult(platform, HaiYouLoginStatus.LOGIN_FAIL, null, null, "user is null"));
            return;
        }
        HaiYouUser.ExtraDataBean ext = user.getExtra_data();
        if (ext == null) return;
        String platformName = null;
        // The server platform name comes from the user's stored platform, not from the platform
        // argument, which only labels results.
        switch (user.getPlatform()) {
            case LOGIN_PLATFORM_FACEBOOK:
                platformName = "facebook";
                break;
            case LOGIN_PLATFORM_GOOGLE:
                platformName = "google";
                break;
            default:
                return;
        }
        Map<String, String> param = NetParams.param();
        param.put("platform", platformName);
        param.put("loginPlatformId", ext.getOpenID());
        param.put("nickname", ext.getNickname());
        // map the local gender code to the server's: 0 -> 2, 1 -> 0, anything else -> 1
        int gender = ext.getSex();
        int sex = 1;
        if (gender == 0) sex = 2;
        else if (gender == 1) sex = 0;
        param.put("sex", String.valueOf(sex));
        param.put("address", ext.getAddress());

        param.put("userIcon", ext.getUserIcon());
        param.put("accessToken", ext.getAccessToken());
        param.put("mobilePhone", ext.getMobilePhone());
        // Tagged with this helper, so destroy cancels it. The reply is parsed straight into a user
        // without checking a status code; a parse that yields null gives BindServeError, and
        // otherwise the user is saved and reported with the provider object as the success
        // payload.
        SimpleNetUtils.post("https://api.loginservice.example/pay/user.Index/other_login", param, this, new LoginModuleNetCallback() {
            @Override
            protected void onSuccess(Object tag, String response) {
                HaiYouUser user = HaiYouUser.jsonToUser(response);
                if (user == null) {
                    loginResult(new HaiYouLoginResult(platform, HaiYouLoginStatus.LOGIN_FAIL, user, null, "BindServeError"));
                } else {
                    WalletLoginClient.saveUser(activity, user);
                    loginResult(new HaiYouLoginResult(platform, HaiYouLoginStatus.LOGIN_SUCCESS, user, success, null));
                }
            }
        });

    }

    /**
     * Gives no callback at all when there is no activity or no callback. A stored Facebook user is
     * looked up by token only while the Facebook login is still valid, otherwise the callback gets
     * null. Any other stored user is looked up by token, and no stored user gives null.
     */
    public void hrtUser(HaiYouUserCallback callback) {
        if (HYUtils.isNull(activity) || callback == null) return;
        HaiYouUser user = WalletLoginClient.getUser(activity);
        if (user != null) {
            switch (user.getPlatform()) {
                case LOGIN_PLATFORM_FACEBOOK:
                    if (FacebookUtils.getLoginState()) {
                        HaiUtils.userInfo(user.getToken(), callback);
                    } else {
                        callback.onUserResult(null);
                    }
                    break;
                default:
                    HaiUtils.userInfo(user.getToken(), callback);
                    break;
            }
        } else {
            callback.onUserResult(null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        loginResult(new HaiYouLoginResult(LOGIN_DEFAULT, HaiYouLoginStatus.LOGIN_CANCEL, null, null, "user cancel"));
    }

    /**
     * Shared exit for all reported results. With no activity the result is dropped and the
     * callback is not called. For a result that carries a user, it saves the last platform, the
     * user id for request parameters, and the login analytics. It then dismisses the dialog and
     * posts the callback to the main thread.
     */
    private void loginResult(final HaiYouLoginResult result) {
        if (activity != null) {
            if (loading != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                    }
                });
            try {
                HaiYouUser user = result.getUser();
                if (user != null) {
                    SharedPreferences.Editor sp = SharePref.editor(activity);
                    sp.putInt(SharePref.LOGIN_LAST_PLATFORM, user.getPlatform());
                    SharePref.apply(sp);
                    NetParams.saveUserId(activity.getApplicationContext(), WalletConfig.APPID, user.getId());
                    if (WalletConfig.HAVE_ANALYSIS) {
                        HaiYouAnalysisCommentUtils.getHaiYouAnalysis().loginin(user.getId());
                    }
                    HaiYouOwnAnalysisSDK.instance().Report_Register(activity, user.getId());
                }

                dissLogin(loginDialog);
                if (loginCallback != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the posted task because destroy may clear the
                            // static callback before the task runs.
                            if (loginCallback != null) {
                                loginCallback.onResult(result);
                            }
                        }
                    });
                else
                    LogUtils.e("  Callback 为空");
            } catch (Exception e) {
                // Failures in storage, analytics or posting are swallowed, so the callback may not
                // run.
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a platform code into a label suffix; an unknown code keeps its number, for example 9
     * gives "???9".
     */
    public String platformName(int platform) {
        String p = null;
        switch (platform) {
            case LOGIN_PLATFORM_FACEBOOK:
                p = "-facebook";
                break;
            case LOGIN_PLATFORM_GOOGLE:
                p = "-google";
                break;
            case LOGIN_PLATFORM_HAIYOU:
                p = "-haiyou";
                break;
            case LOGIN_PLATFORM_GUEST:
                p = "-guest";
                break;
            case LOGIN_DEFAULT:
                p = "-默认框";
                break;
            default:
                p = "???" + platform;
                break;
        }
        return p;
    }

    /**
     * Does nothing without an activity. Otherwise it dismisses the given dialog on the UI thread,
     * and only when it is showing, so repeated calls are harmless.
     */
    public void dissLogin(final LoginDialog loadDialog) {

        if (activity != null) {
            LogUtils.e("游客登录请求7   " + Thread.currentThread().getName());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("游客登录请求8   " + Thread.currentThread().getName());
                    if (loadDialog != null) {
                        if (loadDialog.isShowing())
                            loadDialog.dismiss();
                    }
                    LogUtils.e("游客登录请求9   " + Thread.currentThread().getName());
                }
            });

        }
    }

    @Override
    public void onResult(ReceiverResult result) {
        if (result != null) {
            HaiYouUser user = result.getHaiYouUser();
            if (user != null)
                guestResult(user);
        }
    }

    /**
     * Uses the activity argument, not the static one, for its indicator, checks and storage. Its
     * own tag lets cancelling the indicator abort the request, and destroy, which cancels by
     * helper, does not touch it.
     */
    public void login(final Activity activity, final String mobile, String pwd, String code, final OnLoginFinished l) {
        LogUtils.e("用户登录请求 1       " + activity.toString() + "    " + Thread.currentThread().getName());
        final Object tag = new Object();
        final TipIndicator tipIndicator = new TipIndicatorImpl(activity);
        tipIndicator.show();
        tipIndicator.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SimpleNetUtils.cancel(tag);
            }
        });
        Map<String, String> param = NetParams.param();
        param.put("username", mobile);
        param.put("pass", pwd);
        param.put("country_code", code);
        SimpleNetUtils.post("https://api.loginservice.example/pay/user.Index/login", param, tag, new LoginModuleNetCallback() {
            @Override
            protected void onSuccess(Object tag, String response) {
                LogUtils.e("用户登录请求 2      " + activity.toString() + "    " + Thread.currentThread().getName());
                // From API 17 the reply is dropped when the Activity is finishing or destroyed, so
                // neither the listener nor the callback hears of it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (activity.isFinishing() || activity.isDestroyed())) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    switch (responsesCode(jo)) {
                        case 200:
                            // On code 200 the user is saved, the listener told first, then the
                            // shared result reported; any exception in this block is passed to
                            // onFailure.
                            HaiYouUser user = HaiYouUser.jsonToUser(response);
                            WalletLoginClient.saveUser(activity, user);
                            l.onLoginResult(true, null, user);
                            HaiYouLoginResult result = new HaiYouLoginResult();
                            result.setPlatform(user.getPlatform());
                            result.setStatus(HaiYouLoginStatus.LOGIN_SUCCESS);
                            result.setUser(user);
                            loginResult(result);
                            if (loginDialog != null) {
                                LogUtils.e("用户登录请求 3     " + activity.toString() + "    " + Thread.currentThread().getName());
                                dissLogin(loginDialog);
                            }
                            break;
                        // Any other code shows and logs the server message; the listener is not
                        // called.
                        default:
                            if (!HYUtils.isNull(activity))
                                ToastUtil.showLong(activity, responseMessage(jo));
                            LogUtils.e("登录失败： " + responseMessage(jo));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(tag, null, e);
                }
            }

            @Override
            public void onResponse(Object tag, HttpResponse response) {
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tipIndicator != null)
                                tipIndicator.dismiss();
                        }
                    });
                super.onResponse(tag, response);
            }
        });
    }

    /**
     * Called by login only for code 200, with success true and a null error.
     */
    public interface OnLoginFinished {
        void onLoginResult(boolean success, String error, HaiYouUser user);
    }

    /**
     * Static nested class holding the helper explicitly, so Facebook results are reported through
     * that helper's bind and result methods.
     */
    private static class FacebookCallbackImpl implements FacebookCallback<LoginResult> {
        private ProfileTracker tracker;
        private HaiYouLoginHelper helper;

        FacebookCallbackImpl(HaiYouLoginHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // With a cached profile, binding runs at once; otherwise it waits for the tracker.
            Profile profile = Profile.getCurrentProfile();
            if (profile == null) {
                Log.e(" Facebook登录 ", " : "+"成功1 ");
                // the profile is loaded asynchronously; wait for it before binding
                tracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                        // Tracking stops after the first non-null profile, so binding runs once;
                        // null updates are only logged and tracking continues.
                        if (currentProfile != null) {
                            onLogin();
                            tracker.stopTracking();
                        } else {
                            Log.e(" Facebook登录 ", " error  :  currentProfile==null");
                        }
                    }
                };
            } else {
                onLogin();
            }
        }

        /**
         * Builds the user from the current Facebook state and binds it, passing the current
         * profile as the success payload.
         */
        private void onLogin() {
            HaiYouUser user = FacebookUtils.covertUser();
            helper.bindThirdLogin(LOGIN_PLATFORM_FACEBOOK, user, Profile.getCurrentProfile());
        }

        @Override
        public void onCancel() {
            // Facebook cancel and error map to LOGIN_CANCEL and LOGIN_FAIL, the error carrying the
            // exception.
            helper.loginResult(new HaiYouLoginResult(LOGIN_PLATFORM_FACEBOOK, HaiYouLoginStatus.LOGIN_CANCEL, null, null, "user cancel"));
        }

        @Override
        public void onError(FacebookException error) {
            helper.loginResult(new HaiYouLoginResult(LOGIN_PLATFORM_FACEBOOK, HaiYouLoginStatus.LOGIN_FAIL, null, null, error));

        }
    }
}
