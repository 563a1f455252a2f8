/*
 * Sets up the example game: onCreate configures the debug switch, the Google key and the analysis
 * keys, registers the login, pay and analysis modules with WalletHelp, runs WalletHelp.init with
 * NET_KEY, then shows the float window and opens the login dialog. Results come back through this
 * activity's login and pay callbacks, and each callback only logs what it receives. Both buttons
 * share onClick, which picks the pay mode and then starts a fixed purchase through the one
 * HaiYouPayHelp made in onCreate. Activity results and configuration changes are passed on to the
 * helpers, and onDestroy releases them before the superclass teardown.
 */
package net.melvanor.google;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.example.haiyou_analysis.HaiYouAnalysisSDK;
import com.example.paysdk.R;
import com.example.paysdk.api.HaiYouPayCallBack;
import com.example.paysdk.api.HaiYouPayResult;
import com.example.paysdk.ui.HaiYouPayHelp;
import com.example.paysdk.ui.HaiYouPaySDK;
import com.torvidor.common.app.WalletHelp;
import com.torvidor.common.util.LogUtils;
import com.torvidor.login.HaiYouLoginCallback;
import com.torvidor.login.HaiYouLoginHelper;
import com.torvidor.login.HaiYouLoginResult;
import com.torvidor.login.HaiYouLoginSdk;

import cn.calvetor.google.pay.util.Purchase;

/**
 * The example game: adds the login, pay and analysis modules, starts the SDK, shows the float
 * window and the login dialog. The two buttons start Google Play pay and third-party pay.
 */
public class MainActivity extends Activity implements View.OnClickListener, HaiYouLoginCallback, HaiYouPayCallBack {
    /**
     * The game's key, known to the stand-in server for the manifest's wallet_app_id.
     */
    public static final String NET_KEY = "stand-in-key-10001";
    /**
     * The game's Google Play licence key (public part only).
     */
    public static final String GOOGLE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv71WKrcI0Nh58MYi2rLFKGvZ/VWWJVGeZHoWLrkKLulAqZ4oexWDjQaRH8pw8SkMQ+1nTvnSekGTZK4GUXoXbAXSHSJh4NxcERhhR3RPO27dOaPoSXoyi2i/1Aqx2Y+pD/AQlr0NXdmm46nBgD4JNuayC1+Tn33NGzHKxP2pHBXBlt7JOaPny3K9gn+Hjy834Ms0O5ZV2h8/9s5AUv9VnRpvBlporNEWmQOmpFOPIba1it5D2NKWgjxjDzIrPdkTzgDI2JCB/kvb2dyq4X4kv+QhMi/sjelPXBX2niWVFyxQZIoB+bGDN2VSzJoikxi7MrE0tMJb6CngSNC3bOnvTwIDAQAB";
    /**
     * The product every purchase started here asks for; the tests compare the server's reported
     * product_id against this constant.
     */
    public static final String SKU = "gold_100";

    /**
     * Created in onCreate and used by onClick, onActivityResult and onDestroy, so all three rely
     * on onCreate having run first.
     */
    HaiYouPayHelp payHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout);
        findViewById(R.id.button_googlepay).setOnClickListener(this);
        findViewById(R.id.button_toshow).setOnClickListener(this);

        // All configuration is set before the three modules are added and before WalletHelp.init
        // runs with NET_KEY in sandbox mode, so init starts with these values already in place.
        WalletHelp.setEnvDebug(true);
        HaiYouPaySDK.setGooglePublicKey(GOOGLE_PUBLIC_KEY);
        HaiYouAnalysisSDK.instance().setAnalysisKey(getApplication(), "appsflyer-dev-key", "talkingdata-key", "facebook-app-id");
        WalletHelp.addSDK(HaiYouLoginSdk.instance());
        WalletHelp.addSDK(HaiYouPaySDK.instance());
        WalletHelp.addSDK(HaiYouAnalysisSDK.instance());
        WalletHelp.init(this, "", NET_KEY, WalletHelp.SANDBOX_OPEN);
        WalletHelp.showFloat(this);

        // This activity is registered for the pay callbacks before any button can start a
        // purchase.
        payHelp = new HaiYouPayHelp(this);
        payHelp.addHaiYouPayCallBack(this);
        // Login results arrive in onResult; LOGIN_DEFAULT opens the default login dialog as soon
        // as the game starts.
        HaiYouLoginHelper login = HaiYouLoginHelper.getInstance(this);
        login.setLoginCallback(this);
        login.showLogin(HaiYouLoginHelper.LOGIN_DEFAULT);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the Google Play button counts as the third-party button. The game
        // order id is made from the millisecond clock, so it is "order-" followed by that number
        // and differs from one click to the next.
        HaiYouPaySDK.setPayMode(v.getId() == R.id.button_googlepay ? HaiYouPaySDK.ONLYGOOGLE : HaiYouPaySDK.ONLYHAIYOUPAY);
        payHelp.startPay(SKU, 0.99, "USD", "order-" + System.currentTimeMillis());
    }

    @Override
    public void onResult(HaiYouLoginResult result) {
        LogUtils.errorLog("login result: " + result);
    }

    @Override
    public void onPayStart(String payCode) {
        LogUtils.errorLog("pay started: " + payCode);
    }

    @Override
    public void onQueryResult(HaiYouPayResult payResult) {
        LogUtils.errorLog("order " + payResult.orderId + ": " + payResult.status);
    }

    @Override
    public void onGoogleResult(boolean result, Purchase purchase, String error) {
        LogUtils.errorLog("google pay: " + result + " " + error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to both the login helper and the pay helper without filtering
        // by request code, so each of them has to ignore codes that are not its own.
        HaiYouLoginHelper.getInstance(this).handlerActivityResult(requestCode, resultCode, data);
        payHelp.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // WalletHelp and the login helper are both told about the change; only the login helper is
        // given the new configuration.
        WalletHelp.onConfigurationChanged();
        HaiYouLoginHelper.getInstance(this).onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy: the pay helper first, then login, then WalletHelp.
        // PayRulesTest shows that ondestory also stops the pay helper's pending order-query
        // retries.
        payHelp.ondestory();
        HaiYouLoginHelper.getInstance(this).destroy();
        WalletHelp.onDestory(this);
        super.onDestroy();
    }
}
