package com.torvidor.login;

/**
 * Listener for invalidated logins, given the login type, a client flag and the user.
 */
public interface WalletLoginExpired {

    /**
     * 登录失效
     * @param type 登录类型
     * @param user 登录的信息
     */
    void expired(int type, boolean isClient, HaiYouUser user);

}
