/*
 * Single-method callback interface that receives a login result through onResult.
 */
package com.torvidor.login;

public interface HaiYouLoginCallback {
    void onResult(HaiYouLoginResult result);
}
