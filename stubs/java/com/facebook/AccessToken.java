// A plain stand-in for Facebook Login's AccessToken, used because Facebook's SDK can't be had here.
package com.facebook;

public class AccessToken {

    private static AccessToken current;
    private final String token;
    private final String userId;
    private final long expires;

    /**
     * @param expires expiry time in ms since the epoch
     */
    AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
