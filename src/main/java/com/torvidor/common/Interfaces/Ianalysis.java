package com.torvidor.common.Interfaces;

import android.app.Activity;
import android.content.Intent;

public abstract class Ianalysis {
    /**
     * 游戏内账号登陆
     * @param uid 玩家ID
     */
    public abstract void loginin(String uid);

    /**
     * 注册登录统计
     * @param context
     */
    public void Report_Register_Call(Activity context, String playerId) {

    }

    /**
     * 进入游戏登录上报
     */

    public void Report_Welcom_Call(String UserID) {
    }

    /**
     * 设置玩家等级
     * @param level
     * @param zone
     */
    public abstract void setLevel(String level, String zone);

    /**
     *  商品支付
     * @param uid 玩家ID
     * @param orderID 支付订单号
     * @param amount 金额
     * @param currency 金额单位
     * @param proId 商品ID
     */
    public abstract void pay(Activity context,String uid, String orderID, double amount, String currency, String proId);

    /**
     * 支付验证
     *  @param context  上下文
     * @param requestCode 对应startActivityForResult中的requestCode
     * @param resultCode 对应startActivityForResult中的resultCode
     * @param data  对应startActivityForResult中的data
     * @param pubkey 公钥
     * @param amount 支付时的计费点的金额 如0.06
     * @param currencyCode 支付时的计费点的币种ID， 如USD
     *
     */
    public void AppsFlyPayVerify(Activity context, int requestCode, int resultCode, Intent data, String pubkey, String amount, String currencyCode) {
    }
}
