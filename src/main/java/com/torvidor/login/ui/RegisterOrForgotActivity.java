/*
 * Screen for either registering an account or resetting a forgotten password, picked by the int
 * passed in EXTRA_TYPE, with the account being an email address or a phone number. Typing an
 * account and tapping the captcha button requests a verification code and starts a 60-second
 * button countdown driven by handler messages; the send time is persisted so reopening the screen
 * resumes what is left of it. A country list loads asynchronously into a dialog, and the chosen
 * country's code goes with phone captcha requests and with every submit. A submit that passes
 * local checks posts the form, then on code 200 stores the account and user, broadcasts the user
 * locally and finishes with RESULT_OK.
 */
package com.torvidor.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.paysdk.base.BaseActivity;
import com.torvidor.common.adapter.CommonAdapter;
import com.torvidor.common.content.TipIndicator;
import com.torvidor.common.net.HttpResponse;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.net.SimpleNetUtils;
import com.torvidor.common.os.WeakHandler;
import com.torvidor.common.util.LogUtils;
import com.torvidor.common.util.RegularUtils;
import com.torvidor.common.util.ToastUtil;
import com.torvidor.login.HaiYouUser;
import com.torvidor.login.R;
import com.torvidor.login.bean.AccountUser;
import com.torvidor.login.bean.CountryBean;
import com.torvidor.login.hai.LoginModuleNetCallback;
import com.torvidor.login.hai.TipIndicatorImpl;
import com.torvidor.login.hai.WalletLoginClient;
import com.torvidor.login.util.HaiUtils;
import com.torvidor.login.util.SharePref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册或忘记密码
 */

public class RegisterOrForgotActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Results of accountType; only EMAIL and PHONE let a captcha or submit request go out.
     */
    private static final int ACCOUNT_EMAIL = 11;
    private static final int ACCOUNT_PHONE = 12;
    private static final int ACCOUNT_INVALID = 13;
    public static final String EXTRA_TYPE = "extra.type";
    public static final String EXTRA_ACCOUNT = "extra.account";
    /**
     * Besides picking titles and the submit endpoint, the screen type is sent as the "event"
     * parameter of captcha requests, so 1 or 2 reaches the server.
     */
    public static final int TYPE_REG = 1;
    public static final int TYPE_FORGOT = 2;
    private int type;
    private EditText accountEdit, captchaEdit, pwdEdit, pwdAgainEdit;
    /**
     * Captcha countdown length in seconds; also the window used to resume a countdown from the
     * persisted send time.
     */
    private static final int CAPTCHA_COUNTDOWN = 60;
    private static final String CAPTCHA_COUNTDOWN_TEMPLATE = "%d S";
    private TextView captchaText;
    /**
     * Bound to the main looper with this activity as its callback, so countdown messages arrive in
     * handleMessage on the UI thread.
     */
    private final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    private static final int WHAT_CAPTCHA_COUNTDOWN = 18;
    private TextView countryCodeText;
    private CommonAdapter<CountryBean> countryAdapter;
    private Dialog countryDialog;
    /**
     * Starts as an empty CountryBean rather than null, and is replaced by a saved, default or
     * user-picked country.
     */
    private CountryBean currentCountry;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to registration.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_REG);
        setContentView(R.layout.wallet_login_activity_reg_forgot);
        countryCodeText = findViewById(R.id.wallet_login_text_country_code);
        accountEdit = findViewById(R.id.wallet_login_edit_account);
        captchaEdit = findViewById(R.id.wallet_login_edit_captcha);
        pwdEdit = findViewById(R.id.wallet_login_edit_pwd);
        pwdAgainEdit = findViewById(R.id.wallet_login_edit_pwd_again);
        findViewById(R.id.wallet_login_img_back).setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        captchaText = findViewById(R.id.wallet_login_text_captcha);
        captchaText.setOnClickListener(this);
        TextView titleText = findViewById(R.id.wallet_login_text_title);
        TextView submitText = findViewById(R.id.wallet_login_text_submit);
        submitText.setOnClickListener(this);
        switch (type) {
            default:
                break;
            case TYPE_REG: {
                titleText.setText(R.string.wallet_login_reg);
                submitText.setText(R.string.wallet_login_reg);
            }
            break;
            case TYPE_FORGOT: {
                titleText.setText(R.string.wallet_login_forgot_pwd);
                submitText.setText(R.string.wallet_login_find_pwd);
            }
        }
        // With no stored send time the default 0 makes the gap huge, so no countdown is resumed.
        long sendTime = SharePref.get(this).getLong(SharePref.CAPTCHA_SEND_TIME, 0L);
        long gap = System.currentTimeMillis() - sendTime;
        // Converts milliseconds to whole seconds; for example a send 15,400 ms ago gives 15, so
        // the countdown resumes at 60 - 15 = 45.
        gap /= 1000;
        if (gap < CAPTCHA_COUNTDOWN) {
            // resume the remaining countdown of the last sent captcha
            captchaCountdown((int) (CAPTCHA_COUNTDOWN - gap), true);
        }
        countryAdapter = new CommonAdapter<CountryBean>(this, new ArrayList<CountryBean>(256), R.layout.wallet_login_item_text1) {
            @Override
            protected void onBindData(@NonNull ViewHolder viewHolder, @NonNull CountryBean countryBean, int position, ViewGroup parent) {

                viewHolder.setText(R.id.wallet_login_text_1, countryBean.getName());
            }

        };
        countryDialog = new Dialog(this, R.style.TransLoginDialog);
        countryDialog.setCanceledOnTouchOutside(false);
        countryDialog.setContentView(R.layout.wallet_login_dialog_list1);
        TextView title = countryDialog.findViewById(R.id.wallet_text_title);
        title.setText(R.string.wallet_login_select_country);
        ListView listView = countryDialog.findViewById(R.id.wallet_list);
        // Non-null placeholder so the country callbacks can test it with HaiUtils.countryISNull
        // instead of a null check.
        currentCountry = new CountryBean();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saving the picked code lets requestCountry preselect this country the next time
                // the screen opens.
                currentCountry = countryAdapter.getItem(position);
                countryCodeText.setText(currentCountry.getName());
                countryDialog.dismiss();
                WalletLoginClient.saveAccountCountry(getApplicationContext(), currentCountry.getCode());
            }
        });
        listView.setAdapter(countryAdapter);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = countryDialog.getWindow().getAttributes();
        // Dialog takes 80% of the display width and 90% of its height; on a 1080 x 1920 display
        // that is 864 x 1728 pixels.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = (int) (display.getHeight() * 0.9);
        countryDialog.getWindow().setAttributes(lp);
        // Called last, after the adapter and dialog exist, because the callbacks fill the adapter
        // and update countryCodeText.
        requestCountry();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach the activity, so tapping empty space hides the
        // soft keyboard; any exception is ignored so the event still goes on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得InputMethodManager，隐藏软键盘
            try {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
            }
        }
        return super.onTouchEvent(event);
    }
    private void requestCountry() {
        // Empties the list before the asynchronous load so the result is not appended to old
        // entries.
        countryAdapter.clear(true);
        Auxiliary.countryList(getApplicationContext(), new Auxiliary.CountryCallback() {
            @Override
            public void onCountryResult(List<CountryBean> countryList) {
                boolean isFinish;
                // isDestroyed exists only from API 17, so older devices check isFinishing alone;
                // either way a result arriving after the screen closed is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isFinish = isFinishing() || isDestroyed();
                } else {
                    isFinish = isFinishing();
                }
                if (isFinish) {
                    return;
                }
                if (countryList.size() > 0) {
                    //先从文件中读取国家编码
                    String code = WalletLoginClient.readAccountCountry(getApplicationContext());
                    if (!code.isEmpty()) {
                        LogUtils.e(" 国家历史1 ");
                        for (CountryBean cb : countryList
                        ) {
                            if (code.equals(cb.getCode())) {
                                currentCountry = cb;
                                break;
                            }
                        }
                    } else {
                        LogUtils.e(" 国家历史0 ");
                    }

                    // An empty country list leaves the adapter empty and the label unchanged.
                    countryAdapter.addAll(countryList);
                    if (!HaiUtils.countryISNull(currentCountry)) {
                        countryCodeText.setText(currentCountry.getName());
                    }
                }
            }

            @Override
            public void onDefaultCountry(CountryBean countryBean) {
                // The default country only fills an empty selection, so it never overrides a saved
                // or user-picked one.
                if (countryBean != null && HaiUtils.countryISNull(currentCountry)) {
                    currentCountry = countryBean;
                }
                if (!HaiUtils.countryISNull(currentCountry)) {
                    countryCodeText.setText(currentCountry.getName());
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.wallet_login_img_back) {
            finish();
        } else if (id == R.id.wallet_login_text_captcha) {
            sendCaptcha();
        } else if (id == R.id.wallet_login_text_submit) {
            submit();
        } else if (id == R.id.wallet_login_text_country_code) {
            countryDialog.show();
        }
    }

    private void sendCaptcha() {
        // accountType shows its own toast for invalid input, so this method just returns in that
        // case.
        String account = accountEdit.getText().toString().trim();
        boolean result = true;
        String url = null;
        Map<String, String> params = NetParams.param();
        switch (accountType(account)) {
            default:
                result = false;
                break;
            case ACCOUNT_EMAIL: {
                url = "https://api.pay.example/pay/ems.Index/send_ems_sdk";
            }
            break;
            case ACCOUNT_PHONE: {
                // Only phone captchas carry a country code; an email request sends just username
                // and event.
                url = "https://api.pay.example/pay/sms.Index/send_sms_sdk";
                String code;
                if (currentCountry == null) {
                    code = "";
                } else {
                    code = currentCountry.getCode();
                }
                params.put("country_code", code);
            }
            break;
        }
        if (!result) {
            return;
        }
        params.put("username", account);
        params.put("event", String.valueOf(type));
        // Requests are tagged with this activity, which lets onDestroy cancel them through
        // SimpleNetUtils.cancel.
        SimpleNetUtils.get(url, params, this, new LoginModuleNetCallback() {
            @Override
            protected void onSuccess(Object tag, String body) {
                try {
                    JSONObject object = new JSONObject(body);
                    // Code 200 shows a fixed success text; any other code shows the server's own
                    // message from the response.
                    switch (responsesCode(object)) {
                        case 200:
                            ToastUtil.showShort(RegisterOrForgotActivity.this, R.string.wallet_login_captcha_send_success);
                            break;
                        default:
                            ToastUtil.showShort(RegisterOrForgotActivity.this, responseMessage(object));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // The send time is stored and the countdown started as soon as the request is
            // dispatched, without waiting for the reply, so the button is locked for 60 seconds
            // even if sending fails.
            SharePref.apply(SharePref.editor(this).putLong(SharePref.CAPTCHA_SEND_TIME, System.currentTimeMillis()));
            captchaCountdown(CAPTCHA_COUNTDOWN, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int accountType(String account) {
        // Accounts of three characters or fewer are rejected before any pattern check; an email
        // test comes first, then an all-digits test for a phone number.
        if (!TextUtils.isEmpty(account) && account.length() > 3) {
            if (RegularUtils.isEmail(account)) {
                return ACCOUNT_EMAIL;
            }
            if (RegularUtils.isNum(account)) {
                return ACCOUNT_PHONE;
            }
        }
        ToastUtil.showShort(getApplicationContext(), R.string.wallet_login_input_account_tip);
        return ACCOUNT_INVALID;
    }

    private void submit() {
        final String account = accountEdit.getText().toString().trim();
        // This local type is the account kind and shadows the screen type field, which is why the
        // code below reads this.type for the endpoint.
        int type = accountType(account);
        if (type == ACCOUNT_INVALID)
            return;
        String captcha = captchaEdit.getText().toString().trim();
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.showShort(this, R.string.wallet_login_captcha_empty);
            return;
        }
        // The password is not trimmed, so spaces count toward the 6 to 16 character limit and
        // toward the match with the repeated password.
        final String pwd = pwdEdit.getText().toString();
        if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtil.showShort(this, R.string.wallet_login_pwd_err_tip);
            return;
        }
        String pwdAgain = pwdAgainEdit.getText().toString();
        if (!pwdAgain.equals(pwd)) {
            ToastUtil.showShort(this, R.string.wallet_login_pwd_different);
            return;
        }
        final TipIndicator indicator = new TipIndicatorImpl(this);
        // Cancelling the progress dialog cancels every request tagged with this activity, captcha
        // requests included.
        indicator.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                SimpleNetUtils.cancel(RegisterOrForgotActivity.this);
            }
        });
        indicator.show();
        Map<String, String> params = NetParams.param();
        params.put("username", account);
        params.put("code", captcha);
        params.put("pass", pwd);
        params.put("repass", pwdAgain);
        String code;
        if (currentCountry == null) {
            code = "";
        } else {
            code = currentCountry.getCode();
        }
        // Sent for both email and phone accounts; an empty string is used when there is no
        // country.
        params.put("country_code", code);
        String url;
        if (this.type == TYPE_FORGOT) {
            url = "https://api.pay.example/pay/user.Index/change_password";
        } else {
            url = "https://api.pay.example/pay/user.Index/register";
        }
        SimpleNetUtils.post(url, params, this, new LoginModuleNetCallback() {
            @Override
            public void onResponse(Object tag, @NonNull HttpResponse response) {
                // Dismisses the progress indicator on every response before the base callback
                // handles it, so it closes on errors too.
                indicator.dismiss();
                super.onResponse(tag, response);
            }

            @Override
            protected void onSuccess(Object tag, String body) {
                try {
                    JSONObject object = new JSONObject(body);
                    switch (responsesCode(object)) {
                        default:
                            ToastUtil.showShort(RegisterOrForgotActivity.this, responseMessage(object));
                            break;
                        case 200: {
                            LogUtils.e("注册：  " + body);
                            String text;
                            if (RegisterOrForgotActivity.this.type == TYPE_FORGOT) {
                                text = getString(R.string.wallet_login_pwd_reset_success);
                            } else {
                                text = getString(R.string.wallet_login_reg_success);
                            }
                            ToastUtil.showShort(RegisterOrForgotActivity.this, text);
                            // Stores the account, password and country code just submitted, not
                            // values from the response.
                            AccountUser user = new AccountUser(account, pwd, RegisterOrForgotActivity.this.currentCountry == null ? "" : RegisterOrForgotActivity.this.currentCountry.getCode());
                            WalletLoginClient.saveUserAccount(getApplicationContext(), user);
                            // 保存用户信息
                            HaiYouUser haiYouUser = HaiYouUser.jsonToUser(body);
                            if (haiYouUser == null) {
                                LogUtils.errorLog("  用户信息为空 ");
                            } else {
                                WalletLoginClient.saveUser(RegisterOrForgotActivity.this, haiYouUser);
                                //发送消息
                                sentSuccessMessage(haiYouUser);
                            }
                            // RESULT_OK and finish happen only on code 200; other codes keep the
                            // screen open showing the server message.
                            setResult(RESULT_OK);
                            finish();
                        }
                        break;
                    }
                } catch (Exception e) {
                    // A JSON parse or processing error is handed to onFailure with a null
                    // response, so the base callback's failure handling runs.
                    onFailure(tag, null, e);
                }
            }
        });
    }

    /**
     * Sends the logged-in user to receivers registered for LoginBroadcastReceiver.ACTION_RECEIVER
     * through the app-local broadcast manager, under the extra key "user".
     */
    public void sentSuccessMessage(HaiYouUser user) {

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(LoginBroadcastReceiver.ACTION_RECEIVER);
        intent.putExtra("user", user);
        mLocalBroadcastManager.sendBroadcast(intent);

    }

    private void captchaCountdown(int count, boolean start) {
        // Clears any pending tick first so that restarting the countdown never leaves two chains
        // running.
        handler.removeMessages(WHAT_CAPTCHA_COUNTDOWN);
        if (count > 0) {
            // Only the first call of a run disables the button and greys it; later ticks just
            // update the text.
            if (start) {
                captchaText.setEnabled(false);
                captchaText.setBackgroundResource(R.drawable.wallet_login_bg_darkgray);
            }
            captchaText.setText(String.format(Locale.getDefault(), CAPTCHA_COUNTDOWN_TEMPLATE, count));
            Message message = handler.obtainMessage(WHAT_CAPTCHA_COUNTDOWN);
            // Each tick posts the next lower count one second later: starting at 2 the button
            // shows "2 S", then "1 S", and the message carrying 0 restores the send-captcha state.
            message.arg1 = --count;
            handler.sendMessageDelayed(message, 1000L);
        } else {
            captchaText.setEnabled(true);
            captchaText.setBackgroundResource(R.drawable.wallet_login_bg_43a0ff);
            captchaText.setText(R.string.wallet_login_send_captcha);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
            case WHAT_CAPTCHA_COUNTDOWN: {
                // Continues the countdown with the count carried in arg1; returning true marks the
                // message as handled.
                captchaCountdown(msg.arg1, false);
            }
            break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none run against the destroyed views.
        handler.removeCallbacksAndMessages(null);
        SimpleNetUtils.cancel(this);
        // A dialog still showing when the activity dies is dismissed here so its window does not
        // outlive the activity.
        if (countryDialog != null && countryDialog.isShowing()) countryDialog.dismiss();
    }
}
