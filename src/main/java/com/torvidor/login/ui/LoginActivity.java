/*
 * Login screen that fills the form from the last saved account and loads countries in the
 * background. The loaded list populates a selection dialog and settles the current country. On
 * submit it validates the input and starts a login through the helper. Register and
 * forgot-password screens open for a result, and a successful result there closes this screen. A
 * successful login sets RESULT_OK and closes it too. The chosen country code is saved on selection
 * and again with the account on submit.
 */
package com.torvidor.login.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.paysdk.base.BaseActivity;
import com.torvidor.common.adapter.CommonAdapter;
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

/**
 * Serves as the click listener for every tappable view and as the login callback passed to the
 * helper.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, HaiYouLoginHelper.OnLoginFinished {
    /**
     * Request codes for the two RegisterOrForgotActivity modes; onActivityResult handles both the
     * same way.
     */
    public static final int REQUEST_REG = 17;
    public static final int REQUEST_FORGOT = 18;

    //用户名 密码
    private EditText accountEdit;
    private EditText pwdEdit;
    //国家
    private TextView countryText;
    //国家适配器列表
    private CommonAdapter<CountryBean> countryAdapter;
    //国家选择框
    private Dialog countryDialog;
    //当前选中的国家
    private CountryBean currentCountry;
    //是否记住密码
    private CheckBox checkBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_login_activity_login);
        //账号
        accountEdit = findViewById(R.id.wallet_login_edit_account);
        pwdEdit = findViewById(R.id.wallet_login_edit_pwd);
        checkBox = findViewById(R.id.wallet_login_checked);
        //title
        ((TextView) findViewById(R.id.wallet_login_text_title)).setText(R.string.wallet_login_login);
        findViewById(R.id.wallet_login_img_back).setOnClickListener(this);
        findViewById(R.id.wallet_login_text_forgot).setOnClickListener(this);
        findViewById(R.id.wallet_login_text_submit).setOnClickListener(this);
        //国家
        countryText = findViewById(R.id.wallet_login_text_country);
        countryText.setOnClickListener(this);
        //注册
        TextView regText = findViewById(R.id.wallet_login_text_end);
        regText.setText(R.string.wallet_login_reg);
        regText.setOnClickListener(this);
        //国家列表
        countryAdapter = Auxiliary.countryAdapter(this);
        //国家选择框
        countryDialog = Auxiliary.countryDialog(this, countryAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an item replaces any saved or default country and stores its code at
                // once, so the next country load reselects it.
                currentCountry = countryAdapter.getItem(position);
                countryText.setText(currentCountry.getName());
                countryDialog.dismiss();
                WalletLoginClient.saveAccountCountry(getApplicationContext(), currentCountry.getCode());
            }
        });
        // The text fields and checkbox are restored from the account last saved by login().
        AccountUser lastAccount = WalletLoginClient.loadAccount(this);
        accountEdit.setText(lastAccount.getAccount());
        pwdEdit.setText(lastAccount.getPassword());
        checkBox.setChecked(lastAccount.isSavePassword());
        requestCountryList();
    }

    private void requestCountryList() {
        countryAdapter.clear(true);
        Auxiliary.countryList(getApplicationContext(), new Auxiliary.CountryCallback() {
            @Override
            public void onCountryResult(List<CountryBean> list) {
                // The result arrives asynchronously and may come after the screen has closed, in
                // which case the list is ignored.
                if (isFinishing()) return;
                if (isDestroyed()) return;
                if (list.size() > 0) {
                    //如果有历史数据记录，则切换到该国家
                    String his = WalletLoginClient.readAccountCountry(getApplicationContext());
                    // A saved code wins over the server default. With no matching entry,
                    // currentCountry stays as it was and onDefaultCountry may fill it next.
                    if (!his.isEmpty()) {
                        for (CountryBean countryBean : list) {
                            if (his.equals(countryBean.getCode())) {
                                currentCountry = countryBean;
                                break;
                            }
                        }

                    }
                    // The dialog list is filled only from a non-empty result; an empty one leaves
                    // the dialog blank and the screen relies on the default country alone.
                    countryAdapter.addAll(list);
                    if (!HaiUtils.countryISNull(currentCountry))
                        countryText.setText(currentCountry.getName());

                }
            }

            @Override
            public void onDefaultCountry(CountryBean countryBean) {
                if (countryBean != null) {
                    // The default applies only when no country is set yet. For example, if saved
                    // code A is found in the list, that entry is kept even when the default is
                    // code B.
                    if (HaiUtils.countryISNull(currentCountry))
                        currentCountry = countryBean;
                }
                if (!HaiUtils.countryISNull(currentCountry))
                    countryText.setText(currentCountry.getName());
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wallet_login_img_back) {
            finish();
        } else if (id == R.id.wallet_login_text_end) {//注册
            //启动注册界面
            Intent intent = new Intent(this, RegisterOrForgotActivity.class);
            intent.putExtra(RegisterOrForgotActivity.EXTRA_TYPE, RegisterOrForgotActivity.TYPE_REG);
            startActivityForResult(intent, REQUEST_REG);
        } else if (id == R.id.wallet_login_text_forgot) {//忘记密码
            //启动找回密码界面
            Intent intent = new Intent(this, RegisterOrForgotActivity.class);
            intent.putExtra(RegisterOrForgotActivity.EXTRA_TYPE, RegisterOrForgotActivity.TYPE_FORGOT);
            intent.putExtra(RegisterOrForgotActivity.EXTRA_ACCOUNT, accountEdit.getText().toString());
            startActivityForResult(intent, REQUEST_FORGOT);
        } else if (id == R.id.wallet_login_text_submit) {//登录按钮
            login();
        } else if (id == R.id.wallet_login_text_country) {//国家列表
            countryDialog.show();
        }
    }

    //具体的登录逻辑
    private void login() {
        String account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShort(this.getApplicationContext(), R.string.wallet_login_input_account_tip);
            return;
        }
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShort(this.getApplicationContext(), R.string.wallet_login_pwd_err_tip);
            return;
        }
        // With no country chosen, the login proceeds with an empty code.
        String code = currentCountry == null ? "" : currentCountry.getCode();
        HaiYouLoginHelper helper = HaiYouLoginHelper.Instance(this);
        LogUtils.e("    单例 1 "+helper.toString());
        // The account is saved right after starting the login, without waiting for onLoginResult,
        // so even a failed attempt updates the stored account.
        helper.login(this, account, pwd, code, this);
        AccountUser accountUser = new AccountUser(account, pwd, code);
        // The checkbox state is stored with the account and restored by onCreate next time.
        accountUser.setSavePassword(checkBox.isChecked());
        WalletLoginClient.saveUserAccount(this.getApplicationContext(), accountUser);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean isSucceed = resultCode == RESULT_OK;
        switch (requestCode) {
            case REQUEST_REG:
            case REQUEST_FORGOT:
                // A successful register or reset closes the login screen without setting a result;
                // any other result leaves it open.
                if (isSucceed) finish();
                break;
        }
    }

    @Override
    public void onLoginResult(boolean success, String message, HaiYouUser user) {
        // Failures are ignored here: the screen stays open and the message is not shown.
        if (success) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands this activity back to the shared helper on destroy, pairing with the
        // Instance(this) call used in login().
        HaiYouLoginHelper.Instance(this).destory(this);
    }
}
