/*
 * Integer codes for a login outcome: success, user cancellation, or failure.
 */
package com.torvidor.login;

public class HaiYouLoginStatus {
    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCESS = 1;
    /**
     * 用户取消登录
     */
    public static final int LOGIN_CANCEL = 2;
    /**
     * 登录失败
     */
    public static final int LOGIN_FAIL = 3;
}
