/*
 * Mutable holder for one login outcome: platform and status codes, the signed-in user, and untyped
 * success and failure payloads. It can be filled at once by the full constructor or piece by piece
 * through the setters.
 */
package com.torvidor.login;

public class HaiYouLoginResult {

    private int platform;
    private HaiYouUser user;
    /**
     * Untyped payloads, kept as given; toString prints them through string concatenation.
     */
    private Object success;
    private Object failed;
    private int status;

    public HaiYouLoginResult() {
    }

    public HaiYouLoginResult(int platform, int status, HaiYouUser user, Object success, Object failed) {
        this.platform = platform;
        this.user = user;
        this.success = success;
        this.failed = failed;
        this.status = status;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * Success depends only on whether a user is set, not on status, so a result with a status but
     * a null user reports false.
     */
    public boolean isSuccess() {
        return user != null;
    }

    public HaiYouUser getUser() {
        return user;
    }

    public void setUser(HaiYouUser user) {
        this.user = user;
    }

    public Object getSuccess() {
        return success;
    }

    public void setSuccess(Object success) {
        this.success = success;
    }

    public Object getFailed() {
        return failed;
    }

    public void setFailed(Object failed) {
        this.failed = failed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The user is printed through its own toString, or as the text null when absent.
        return "HaiYouLoginResult{" +
                "platform:" + platform +
                ", user=" + (user == null ? "null" : user.toString()) +
                ", status=" + status +
                ", success=" + success +
                ", failed=" + failed +
                '}';
    }
}
