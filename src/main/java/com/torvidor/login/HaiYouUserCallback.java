/*
 * Single-method callback that receives a HaiYouUser result.
 */
package com.torvidor.login;

public interface HaiYouUserCallback {
    void onUserResult(HaiYouUser user);
}
