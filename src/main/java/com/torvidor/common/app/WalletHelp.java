/*
 * Entry point for the host game. It collects WalletConfig modules, initialises them with the app
 * id and network key, shows the float window and reports player progress to the pay-switch
 * endpoint. init keeps the application context and starts a play-time counter that is saved to
 * shared preferences every minute. Each report sends rank, level and accumulated time, and the
 * server reply decides whether third-party pay is allowed. addSDK must run before init and
 * showFloat, because both iterate the registered configs. One Handler drives both the timer and
 * the retries of failed reports, and onDestory stops them.
 */
package com.torvidor.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torvidor.common.analysis.HaiYouOwnAnalysisSDK;
import com.torvidor.common.bean.EzResponse;
import com.torvidor.common.floatwindow.FloatUtils;
import com.torvidor.common.floatwindow.WalletFloatWindowListener;
import com.torvidor.common.net.HttpResponse;
import com.torvidor.common.net.NetCallback;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.net.SimpleNetUtils;
import com.torvidor.common.util.DeviceUtils;
import com.torvidor.common.util.LogUtils;
import com.torvidor.common.util.SharePrefUtils;
import com.torvidor.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 1 自定义流量弹出框 持有相关 变量 上下文库
 * 2 流量弹出隐藏
 * 3 提供相关 接口 开关 传递相关东西
 */
public class WalletHelp {
    /**
     * 沙盒模式 关闭
     */
    public static final int SANDBOX_CLOSE = 0;
    /**
     * 沙盒模式 开
     */
    public static final int SANDBOX_OPEN = 1;

    /**
     * Set by init. refreshTime does nothing while it is null, and the timer writes preferences
     * through it.
     */
    public static Context applicationContext;
    /**
     * Filled by addSDK in call order. Duplicates are kept, so a config added twice is initialised
     * twice.
     */
    static ArrayList<WalletConfig> configs = new ArrayList<>();
    static WalletHelp walletHelp = new WalletHelp();
    WalletFloatWindowListener listener;
    /**
     * Accumulated play time in milliseconds, reloaded from preferences on each refresh.
     */
    protected long time = 0;
    /**
     * Rank and level stay '0' until updatePlayer is called.
     */
    protected String grade = "0";
    protected String level = "0";
    /**
     * Prevents repeated init calls from starting a second timer chain. onDestory clears it, and so
     * does a reply that opens pay.
     */
    boolean isrefresh = false;

    private WalletHelp() {
    }

    public static WalletHelp singleton() {
        return walletHelp;
    }

    /**
     * 必须
     * 请把需要初始化的SDK加进来
     *
     * @param walletConfig
     */
    public static void addSDK(WalletConfig walletConfig) {
        // Only the first matching type sets its flag. A plain WalletConfig, or any other subclass,
        // sets no flag but is still added.
        if (walletConfig instanceof HaiyouLoginBaseConfig) {
            WalletConfig.HAVE_LOGIN = true;
        } else if (walletConfig instanceof HaiyouPayBaseConfig) {
            WalletConfig.HAVE_PAY = true;
        } else if (walletConfig instanceof HaiyouTopupBaseConfig) {
            WalletConfig.HAVE_TOPUP = true;
        } else if (walletConfig instanceof HaiYouAnalysisBaseConfig) {
            WalletConfig.HAVE_ANALYSIS = true;
        } else if (walletConfig instanceof HaiYouOwnAnalysisBseConfig) {
            WalletConfig.HAVE_OWNANALYSIS = true;
        }
        configs.add(walletConfig);
    }

    /**
     * 展示button
     *
     * @param floatButton
     */
    public static void showFloatButton(String floatButton) {
        FloatUtils.instance().showButton(floatButton);
    }

    public static void showFloatButton(List<String> floatButtons) {
        // Null or empty lists are ignored.
        if (floatButtons != null && floatButtons.size() != 0) {
            for (int i = 0; i < floatButtons.size(); i++) {
                FloatUtils.instance().showButton(floatButtons.get(i));
            }
        }
    }

    /**
     * 显示浮点
     *
     * @param activity 在哪个页面展示
     */
    public static void showFloat(Activity activity) {
        // The window is shown first, then each config's initFlowListener runs. The activity check
        // is repeated on every call.
        FloatUtils.instance().showWindow(activity);
        for (int i = 0; i < configs.size(); i++) {
            WalletConfig walletConfig = configs.get(i);
            walletConfig.initFlowListener();
        }
        HaiYouShowUtils.getInstance().getActivityPermiss();
    }

    /**
     * 设置哪个页面的浮点 被点击
     *
     * @param listener
     */
    public static void addFloatListener(Activity activity, WalletFloatWindowListener listener) {
        if (activity != null && listener != null) {
            // The same listener also receives pay-switch changes when no top-up module is
            // registered.
            FloatUtils.instance().getFlowWindow(activity).setWindowListener(listener);
            singleton().addthirdPayListener(listener);
        }
    }

    public void addthirdPayListener(WalletFloatWindowListener listener) {
        this.listener = listener;
    }


    /**
     * SDK的模式 沙盒模式 / 正常模式
     *
     * @param env SANDBOX_CLOSE 或 SANDBOX_OPEN
     */
    public static void setSandbox(int env) {
        WalletConfig.SANDBOX = env;
    }

    /**
     * 初始化sdk  必须调用  否则SDK无法使用
     *
     * @param context 上下文
     */
    public static void init(Context context, String appid, String NetKey, int sandbox) {
        // Keeps the application context, so the timer and preference writes do not depend on the
        // passed activity.
        applicationContext = context.getApplicationContext();
        WalletConfig.APPID = appid;
        // An empty appid falls back to the manifest meta-data, and findAppId throws if that is
        // absent.
        if (TextUtils.isEmpty(appid)) {
            WalletConfig.APPID = findAppId(context);
        }
        // A missing key only shows a toast. init continues and stores the empty value.
        if (TextUtils.isEmpty(NetKey)) {
            ToastUtil.showShort(context, "KEY IS NULL");
        }

        WalletConfig.NETKEY = NetKey;
        WalletConfig.SANDBOX = sandbox;
        NetParams.init(context);
        // Configs are initialised after APPID, NETKEY, SANDBOX and NetParams are set, so they can
        // read these values.
        for (int i = 0; i < configs.size(); i++) {
            WalletConfig walletConfig = configs.get(i);
            walletConfig.init(context);
        }
        // Starts the timer only when it is not already running. Two WHAT_UPDATE_TIME chains would
        // each add a minute per tick.
        if (!singleton().isrefresh) {
            singleton().isrefresh = true;
            singleton().refreshTime();
        }
        HaiYouOwnAnalysisSDK.instance().initHaiYouOwnAnalysis(context);

    }

    /**
     * 设置模式
     *
     * @param isDebug
     */
    public static void setEnvDebug(boolean isDebug) {
        WalletConfig.DEBUG = isDebug;
        LogUtils.setDebug(isDebug);
    }

    /**
     * Throws RuntimeException when the package is not found, or when wallet_app_id is absent or
     * empty. A numeric meta-data value becomes its decimal string.
     */
    public static String findAppId(Context context) {

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Object msg = info.metaData.get(WalletConfig.WALLET_APP_ID);
            if (msg == null) throw new RuntimeException("wallet_app_id is empty.");

            String id = String.valueOf(msg);

            if (id.isEmpty()) throw new RuntimeException("wallet_app_id is empty.");

            return id;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 在activity onDestory 调用
     *
     * @param context
     */
    public static void onDestory(Context context) {
        FloatUtils.instance().onDestory();
        try {
            // Stops the timer and any pending retry. isrefresh is cleared so a later init starts
            // the timer again, and the saved time is kept.
            singleton().handler.removeMessages(WHAT_UPDATE_TIME);
            singleton().isrefresh = false;
            singleton().handler.removeMessages(WHAT_UPDATE_PLAYER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在onConfigurationChanged 中调用
     */
    public static void onConfigurationChanged() {
        FloatUtils.instance().configChanged();
    }

    /**
     * 上传等级和关卡的信息
     *
     * @param grade 等级
     * @param level 关卡
     */
    public static void updatePlayer(String grade, String level) {
        // Stored on the singleton, so later timer ticks and retries report the new values.
        singleton().grade = grade;
        singleton().level = level;
        if (WalletConfig.HAVE_ANALYSIS) {
            HaiYouAnalysisCommentUtils.getHaiYouAnalysis().setLevel(grade, level);
        }
        // Reports immediately with the current time instead of waiting for the next tick.
        singleton().updatePlayerInfo(singleton().grade, singleton().level, singleton().time);
    }

    public static final String WALLET_SHAREPRE_KEY_TIME = "apptime";
    /**
     * One minute: both the timer interval and the amount added per tick.
     */
    public static final long WALLET_TIME_SAVE = 1 * 60 * 1000;
    private static final int WHAT_UPDATE_PLAYER = 17;
    private static final int WHAT_UPDATE_TIME = 18;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first loads WalletHelp.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_UPDATE_PLAYER:
                    updatePlayerInfo(singleton().grade, singleton().level, singleton().time);
                    break;
                case WHAT_UPDATE_TIME:
                    // Each tick adds a full minute and saves the total before refreshTime reads it
                    // back. For example, a stored 120000 becomes 180000, which is then reported,
                    // and the next tick is scheduled.
                    time = time + WALLET_TIME_SAVE;
                    SharePrefUtils.put(applicationContext, WALLET_SHAREPRE_KEY_TIME, time);
                    refreshTime();
                    break;
            }
        }
    };

    private void refreshTime() {
        LogUtils.e(" 刷新时间");
        if (applicationContext != null) {
            try {
                // Reads the saved total so counting resumes across launches; the first run starts
                // at 0.
                time = (long) SharePrefUtils.get(applicationContext, WALLET_SHAREPRE_KEY_TIME, 0L);
                updatePlayerInfo(grade, level, time);
                Message msg = handler.obtainMessage(WHAT_UPDATE_TIME);
                handler.sendMessageDelayed(msg, WALLET_TIME_SAVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any pending retry so only the newest report is retried, then sends rank, level and
     * times to the pay-switch endpoint. The reply sets WalletConfig.thirdPay only when both the
     * EzResponse and data.is_auth == 1 indicate success.
     */
    private void updatePlayerInfo(String grade, String level, long gameTime) {
        LogUtils.e(" 用户更新  关卡：" + grade + "  等级： " + level + "  游戏时间" + gameTime);
        /**
         *             rank: 等级
         *             level: 关卡
         *             times: 游戏时间（毫秒）
         */
        handler.removeMessages(WHAT_UPDATE_PLAYER);
        Map<String, String> params = NetParams.param();
        params.put("rank", grade);
        params.put("level", level);
        params.put("times", gameTime + "");
        SimpleNetUtils.get(HaiYouConst.paySwitchUrl(), params, this, new NetCallback() {
            @Override
            public void onResponse(Object tag, HttpResponse body) {
                boolean success = body.isSuccess();
                if (success) {
                    EzResponse ez = new EzResponse().parseJson(body.getSuccessBody());
                    try {
                        // A missing is_auth counts as 0, meaning pay stays closed.
                        int is_auth = new JSONObject(ez.dataJson).optInt("is_auth", 0);
                        boolean isOpen = is_auth == 1;
                        WalletConfig.thirdPay = ez.isSuccess() && isOpen;
                        LogUtils.e(" 支付权限状态： " + isOpen);

                        // Once pay is open, play-time counting stops and isrefresh is reset so a
                        // later init can restart it.
                        if (WalletConfig.thirdPay) {
                            handler.removeMessages(WHAT_UPDATE_TIME);
                            isrefresh = false;
                        }
                        // With a top-up module, the top-up float button's visibility follows the
                        // flag. Otherwise the registered float listener is told, under the key
                        // 'paybutton'.
                        if (WalletConfig.HAVE_TOPUP) {
                            FloatUtils.instance().showButton(FloatUtils.FLOATBUTTON_TOPUP, WalletConfig.thirdPay);
                        } else {
                            if (listener != null) {
                                listener.onThirdPayChange("paybutton", WalletConfig.thirdPay);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed request is retried after 3 seconds, using whatever rank, level and
                    // time are current at that moment.
                    Message msg = handler.obtainMessage(WHAT_UPDATE_PLAYER);
                    handler.sendMessageDelayed(msg, 3000);
                }
            }
        });
    }

    /**
     * Delegates to DeviceUtils with the context passed in, not the stored applicationContext.
     */
    public static String getDeviceID(Context applicationContext) {
        return DeviceUtils.getUniqueIdWithoutMd5(applicationContext);
    }

}
