/*
 * Hosts the payment flow as a stack of fragments under a title bar with back and close buttons.
 * onCreate reads sku, money, currency and ExtraString from the launching intent, clears any stored
 * order id, and opens the payment-method list fragment, which it keeps and reuses. Back first
 * tries to pop the fragment stack, activity results go to that list fragment, and network requests
 * tagged with this activity are cancelled on destroy.
 */
package com.example.paysdk.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.paysdk.R;
import com.example.paysdk.base.ActivityTitle;
import com.example.paysdk.base.StackFragmentActivity;
import com.example.paysdk.net.HttpUtils;
import com.torvidor.common.app.SystemBarTintManager;
import com.torvidor.common.util.AppUtils;
import com.torvidor.common.util.LogUtils;
import com.torvidor.common.util.SharePrefUtils;

public class HaiYouPayActivity extends StackFragmentActivity implements View.OnClickListener {

    protected ImageView platformBack;
    protected TextView platformTextTitle;
    protected ImageView platformClose;
    protected FrameLayout platformPlaceholder;
    private String sku;
    private double money;
    private String currency;
    private String extraString;

    /**
     * Container into which StackFragmentActivity places fragments.
     */
    @Override
    protected int fragmentPlaceholderId() {
        return R.id.platform_placeholder;
    }

    @Override
    public void updateTitle(ActivityTitle title) {
        super.updateTitle(title);
        // The title text changes only when the view exists and a title is given.
        if (platformTextTitle != null && title != null) {
            platformTextTitle.setText(title.getTitle());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_pay_platform);
        if (!AppUtils.isFullScreen(this)) {
            SystemBarTintManager.smartTintManagerResource(this, R.color.waller_platform_bg_status);
        }
        initView();

        Intent intent = getIntent();

        // Extras must be read before openFirstFragment because the list fragment is built from
        // them; money defaults to 0 when absent.
        money = intent.getDoubleExtra("money", 0);
        currency = intent.getStringExtra("currency");
        extraString = intent.getStringExtra("ExtraString");
        sku = intent.getStringExtra("sku");
        // Removes the order id left by an earlier payment; GooglePayHelp writes a new one when the
        // server returns an order.
        SharePrefUtils.remove(this, HaiYouPayHelp.ORDER_ID);

        openFirstFragment();//打开支付方式列表

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.platform_back) {
            onBackPressed();
        } else if (v.getId() == R.id.platform_close) {
            // Close finishes the activity directly, bypassing the fragment stack.
            finish();
        }
    }

    private void initView() {
        platformBack = findViewById(R.id.platform_back);
        platformBack.setOnClickListener(this);

        platformTextTitle = findViewById(R.id.platform_text_title);

        platformClose = findViewById(R.id.platform_close);
        platformClose.setOnClickListener(this);

        platformPlaceholder = findViewById(R.id.platform_placeholder);
    }

    @Override
    public void onBackPressed() {
        // When backToLastFragment returns false the press ends here; otherwise back() is tried,
        // and backPressed() runs only when that also returns false.
        if (!backToLastFragment()) {
            return;
        }
        if (!back()) {
            backPressed();
        }
    }

    PP_firstFragment fragment;

    //支付方式列表只创建一次 之后复用同一个实例
    public void openFirstFragment() {
        // Built once from the intent extras, then the same instance is reopened on later calls.
        if (fragment == null) {
            fragment = PP_firstFragment.newInstance(sku, money, currency, extraString);
            openFragment(fragment);
        } else {
            openFragment(fragment);
        }
    }

    //谷歌支付的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("  activity  requestCode" + requestCode);
        // Every result goes to the list fragment whatever its request code; fragment is set in
        // onCreate through openFirstFragment.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending HTTP work tagged with this activity.
        HttpUtils.cancel(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
