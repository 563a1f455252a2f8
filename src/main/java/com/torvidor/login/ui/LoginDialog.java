/*
 * Wraps an Android Dialog that shows an account and password login form with a country picker,
 * register and forgot-password links, and Google, Facebook and guest buttons. The constructor
 * builds the dialog, wires every click, sizes the window, prefills the saved account and starts
 * the country list request; later calls to show() retry that request while the list is still
 * empty. Most UI updates are posted through the owner Activity's runOnUiThread, so they are
 * skipped when the dialog was built from a non-Activity context. Picking a country saves its code
 * and login() saves the typed account. A local broadcast receiver is registered when the register
 * or forgot screen opens and removed in dismiss().
 */
package com.torvidor.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvidor.common.adapter.CommonAdapter;
import com.torvidor.common.util.AppUtils;
import com.torvidor.common.util.LogUtils;
import com.torvidor.common.util.ToastUtil;
import com.torvidor.login.HaiYouLoginHelper;
import com.torvidor.login.HaiYouUser;
import com.torvidor.login.R;
import com.torvidor.login.bean.AccountUser;
import com.torvidor.login.bean.CountryBean;
import com.torvidor.login.hai.WalletLoginClient;
import com.torvidor.login.util.HaiUtils;

import java.util.List;

public class LoginDialog implements View.OnClickListener, BroadcastReceiverResultListener, HaiYouLoginHelper.OnLoginFinished {
    /**
     * The wrapped Dialog, created in initDialog; show, dismiss, sizing and listener calls all
     * delegate to it.
     */
    Dialog dialog;
    private View contentView;
    private TextView countryText;
    private EditText accountEdit;
    private EditText passwordEdit;
    private CheckBox checkBox;
    /**
     * Selected country; stays null until a pick, the stored history, the saved account or the
     * default callback sets it, and login() then sends an empty code.
     */
    private CountryBean currentCountry;
    private CommonAdapter<CountryBean> countryAdapter;
    private Dialog countryDialog;
    private LoginBroadcastReceiver loginReceiver;
    private HaiYouLoginHelper helper;
    /**
     * Owner activity, set only when the constructor's context is an Activity; while it is null,
     * setTextView and the runOnUiThread branches do nothing.
     */
    Activity activity;
    /**
     * Counts calls to show() so the first show does not repeat the request the constructor already
     * made.
     */
    int showCount = 0;

    /**
     * Builds the dialog with the fixed R.style.TransLoginDialog style and inflates the form into
     * it before init looks up its views.
     */
    public void initDialog(@NonNull Context context, int themeResId, HaiYouLoginHelper helper) {
        dialog = new OutsideClickDialog(context, R.style.TransLoginDialog) {
            @Override
            protected void onTouchOutside() {
                LogUtils.errorLog("外围点击事件");
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        };
        contentView = LayoutInflater.from(context).inflate(R.layout.wallet_login_dialog_main, null);
        dialog.setContentView(contentView);
        // Outside touches must not cancel the dialog; they go to onTouchOutside above.
        dialog.setCanceledOnTouchOutside(false);
        // Runs after setContentView because init finds every view inside contentView.
        init(context);
    }

    public LoginDialog(@NonNull Context context, HaiYouLoginHelper helper) {
        this(context, 0, helper);
    }

    /**
     * The owner activity is set before initDialog, so the prefill and country callbacks started
     * from init can already post to the UI thread.
     */
    public LoginDialog(@NonNull Context context, int themeResId, HaiYouLoginHelper helper) {
        this.helper = helper;
        if (context instanceof Activity) setOwnerActivity((Activity) context);
        initDialog(context, themeResId, helper);
    }

    public void setOwnerActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getOwnerActivity() {
        return this.activity;
    }

    private void init(final Context context) {
        contentView.findViewById(R.id.wallet_login_text_reg).setOnClickListener(this);
        contentView.findViewById(R.id.wallet_login_text_forgot).setOnClickListener(this);
        contentView.findViewById(R.id.wallet_login_img_facebook).setOnClickListener(this);
        contentView.findViewById(R.id.wallet_login_img_google).setOnClickListener(this);
        contentView.findViewById(R.id.wallet_login_text_login).setOnClickListener(this);
        contentView.findViewById(R.id.wallet_text_guest).setOnClickListener(this);
        contentView.findViewById(R.id.layout_out).setOnClickListener(this);

        countryText = contentView.findViewById(R.id.wallet_login_text_country);
        accountEdit = contentView.findViewById(R.id.wallet_login_edit_account);
        passwordEdit = contentView.findViewById(R.id.wallet_login_edit_pwd);
        checkBox = contentView.findViewById(R.id.wallet_login_checked);
        countryText.setOnClickListener(this);
        // The adapter and picker dialog come from Auxiliary; the item listener below is the only
        // place a user pick changes the country.
        countryAdapter = Auxiliary.countryAdapter(context);
        countryDialog = Auxiliary.countryDialog(context, countryAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the pick, updates the label, closes the picker on the UI thread and saves
                // the code, which requestCountryList reads back as history.
                currentCountry = countryAdapter.getItem(position);
                setTextView(countryText, currentCountry.getName());
                if (getOwnerActivity() != null) {
                    getOwnerActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countryDialog.dismiss();
                        }
                    });
                }
                WalletLoginClient.saveAccountCountry(context.getApplicationContext(), currentCountry.getCode());
            }
        });
        // Applies the initial width; the argument is not read, so null is passed.
        onConfigurationChanged(null);
        // Runs before requestCountryList, so the saved account's country is matched only against
        // items the adapter already holds; requestCountryList then clears the adapter and picks
        // again from the stored history.
        onRegisterSuccess();
        requestCountryList();
    }

    public void show() {
        dialog.show();
        Log.e(" 弹窗", "显示弹窗");
        // Retries only on later shows and only while the adapter is still empty, for example after
        // the first request returned no countries.
        if (showCount != 0 && countryAdapter != null && countryAdapter.getCount() == 0) {
            requestCountryList();
        }
        showCount++;
    }

    private void requestCountryList() {
        LogUtils.e("请求国家");
        // Empties the adapter before the new result is added, so repeated requests do not
        // duplicate entries.
        countryAdapter.clear(true);
        Auxiliary.countryList(dialog.getContext(), new Auxiliary.CountryCallback() {
            @Override
            public void onCountryResult(List<CountryBean> countryBeens) {
                Activity activity = getOwnerActivity();
                // With no owner activity or an empty result nothing is added, the adapter stays
                // empty and the next show() asks again.
                if (activity != null && countryBeens.size() > 0) {
                    // Reads back the country code saved by a picker selection; the code calls
                    // isEmpty on it directly, so it expects a non-null string.
                    String his = WalletLoginClient.readAccountCountry(dialog.getContext().getApplicationContext());
                    if (his.isEmpty()) {
                        LogUtils.e(" 国家历史0 " + his);
                    } else {
                        LogUtils.e(" 国家历史1 " + his);
                        // The first bean whose code equals the history wins; with no match,
                        // currentCountry keeps its earlier value.
                        for (CountryBean countryBean : countryBeens) {
                            if (his.equals(countryBean.getCode())) {
                                currentCountry = countryBean;
                                break;
                            }
                        }
                    }
                    countryAdapter.addAll(countryBeens);
                    if (currentCountry != null) {
                        setTextView(countryText, currentCountry.getName());
                    }
                }
            }

            @Override
            public void onDefaultCountry(CountryBean countryBean) {
                if (countryBean != null) {
                    if (HaiUtils.countryISNull(currentCountry)) {
                        currentCountry = countryBean;
                    }
                } else {
                    if (countryAdapter.getCount() > 0) {
                        currentCountry = countryAdapter.getItem(0);
                    }
                }
                if (!HaiUtils.countryISNull(currentCountry)) {
                    setTextView(countryText, currentCountry.getName());
                }
            }
        });
    }

    /**
     * Sets the width to 85% of the shorter screen side and leaves the height alone, so a 1920x1080
     * display gives (int)(1080 * 0.85) = 918 pixels in either orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager m = dialogWindow.getWindowManager();
                Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                int outMetricsW = d.getWidth();
                int outMetricsH = d.getHeight();
                int w;
                if (outMetricsW > outMetricsH) {
                    w = (int) (outMetricsH * 0.85f);
                } else {
                    w = (int) (outMetricsW * 0.85f);
                }
                android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.width = w;
                dialog.getWindow().setAttributes(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts through countryText so the new width and height are applied on its UI thread later;
     * before init has set countryText the call does nothing.
     */
    public void updateSize(int width, int height) {
        try {
            if (countryText != null) {
                countryText.post(new Runnable() {
                    @Override
                    public void run() {
                        Window dialogWindow = dialog.getWindow();
                        if (dialogWindow != null) {
                            android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();
                            p.width = width;
                            p.height = height;
                            dialog.getWindow().setAttributes(p);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the saved account: the fields and checkbox are filled only when an owner activity
     * exists, and its country code is matched against the countries already in the adapter, the
     * first match becoming current.
     */
    public void onRegisterSuccess() {
        AccountUser accountUser = WalletLoginClient.loadAccount(dialog.getContext());
        if (accountUser != null) {
            if (getOwnerActivity() != null) {
                getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        accountEdit.setText(accountUser.getAccount());
                        passwordEdit.setText(accountUser.getPassword());
                        checkBox.setChecked(accountUser.isSavePassword());
                    }
                });
            }
            String saveCode = accountUser.getCountryCode();
            if (countryAdapter.getCount() > 0) {
                List<CountryBean> list = countryAdapter.getObjects();
                for (int i = 0; i < list.size(); i++) {
                    CountryBean countryBean = list.get(i);
                    if (saveCode.equals(countryBean.getCode())) {
                        currentCountry = countryBean;
                        setTextView(countryText, currentCountry.getName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Posts the text change to the owner's UI thread; a null text or a missing owner activity
     * leaves the view as it is.
     */
    public void setTextView(final TextView textView, final String text) {
        Activity activity = getOwnerActivity();
        if (activity != null && text != null) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(text);
                        }
                    }
            );
        }
    }

    /**
     * Every branch except layout_out is gated by AppUtils.isFirstClick; the platform buttons pass
     * their constant to the helper given to the constructor.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wallet_login_text_reg) {
            if (AppUtils.isFirstClick())
                startRegOrForgotActivity(true);

        } else if (id == R.id.wallet_login_text_forgot) {
            if (AppUtils.isFirstClick())
                startRegOrForgotActivity(false);

        } else if (id == R.id.wallet_login_img_google) {
            if (AppUtils.isFirstClick())
                helper.showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_GOOGLE);

        } else if (id == R.id.wallet_login_img_facebook) {
            if (AppUtils.isFirstClick())
                helper.showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_FACEBOOK);

        } else if (id == R.id.wallet_login_text_login) {
            if (AppUtils.isFirstClick())
                login();

        } else if (id == R.id.wallet_login_text_country) {
            if (AppUtils.isFirstClick())
                countryDialog.show();

        } else if (id == R.id.wallet_text_guest) {
            if (AppUtils.isFirstClick())
                helper.showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_GUEST);

        } else if (id == R.id.layout_out) {
            LogUtils.errorLog(" 隐藏键盘");
            // Taps on the outer layout hide the keyboard; this branch reads the system service
            // from the owner activity, so it relies on one being set.
            InputMethodManager imm = (InputMethodManager) getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && dialog.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Checks the account first, then the password, and shows a toast and returns at the first
     * empty one, so nothing is sent or saved; e.g. an empty account never reads the password.
     */
    private void login() {
        String account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShort(dialog.getContext().getApplicationContext(), R.string.wallet_login_input_account_tip);
            return;
        }
        String pwd = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShort(dialog.getContext().getApplicationContext(), R.string.wallet_login_pwd_err_tip);
            return;
        }
        String countryNo = currentCountry == null ? "" : currentCountry.getCode();
        // Uses HaiYouLoginHelper.Instance with the owner activity, not the helper field, and
        // passes this dialog as the result callback.
        HaiYouLoginHelper helper = HaiYouLoginHelper.Instance(getOwnerActivity());
        helper.login(getOwnerActivity(), account, pwd, countryNo, this);
        // The account, password, country code and checkbox state are saved right after the request
        // is issued, without waiting for onLoginResult.
        AccountUser accountUser = new AccountUser(account, pwd, countryNo);
        accountUser.setSavePassword(checkBox.isChecked());
        WalletLoginClient.saveUserAccount(dialog.getContext(), accountUser);
    }

    private void startRegOrForgotActivity(boolean isReg) {
        Context context = dialog.getContext();
        Intent intent = new Intent(context, RegisterOrForgotActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (isReg) {
            intent.putExtra(RegisterOrForgotActivity.EXTRA_TYPE, RegisterOrForgotActivity.TYPE_REG);
        } else {
            intent.putExtra(RegisterOrForgotActivity.EXTRA_TYPE, RegisterOrForgotActivity.TYPE_FORGOT);
        }
        context.startActivity(intent);
        // The receiver is registered once, on the first register or forgot open, and reused for
        // later opens until dismiss() removes it.
        if (loginReceiver == null) {
            loginReceiver = new LoginBroadcastReceiver(this);
            IntentFilter intentFilter = new IntentFilter(LoginBroadcastReceiver.ACTION_RECEIVER);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.registerReceiver(loginReceiver, intentFilter);
        }
    }

    @Override
    public void onResult(BroadcastReceiverResultListener.ReceiverResult result) {
    }

    /**
     * Also unregisters the local receiver, so a dialog shown again registers it afresh on the next
     * register or forgot open.
     */
    public void dismiss() {
        dialog.dismiss();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        // Any exception from unregistering is printed and swallowed, so dismiss() still returns
        // normally.
        try {
            if (loginReceiver != null) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(dialog.getContext());
                localBroadcastManager.unregisterReceiver(loginReceiver);
                // Cleared so startRegOrForgotActivity registers a new receiver next time.
                loginReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginResult(boolean suc, String msg, HaiYouUser user) {

    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        dialog.setOnCancelListener(onCancelListener);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
