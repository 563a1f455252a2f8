/*
 * Holds the signed-in user parsed from a server answer, with an optional third-party profile in
 * ExtraDataBean. jsonToUser fills id, token, username and platform from the data object;
 * extra_data is attached only through its setter. Both classes are Serializable, so the whole
 * user, profile included, can be written out together.
 */
package com.torvidor.login;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The signed-in user. It is Serializable because it travels in a broadcast extra.
 */
public class HaiYouUser implements Serializable {
    private String id;
    private String token;
    private String username;
    private int platform;
    /**
     * jsonToUser does not read this field, so it stays null until setExtra_data is called.
     */
    private ExtraDataBean extra_data;

    /**
     * The user under "data" in a server answer; null when there is no data object, the data has
     * no id, or the body does not parse.
     */
    public static HaiYouUser jsonToUser(String body) {
        try {
            JSONObject data = new JSONObject(body).optJSONObject("data");
            // optString gives "" for a missing id, so {"data":{"token":"t"}} returns null.
            // {"data":{"id":"7"}} gives a user whose token and username are "" and whose platform
            // is 0.
            if (data == null || data.optString("id").isEmpty()) {
                return null;
            }
            // The user is built only after the id check passes, so a returned user always has a
            // non-empty id.
            HaiYouUser user = new HaiYouUser();
            user.id = data.optString("id");
            user.token = data.optString("token");
            user.username = data.optString("username");
            user.platform = data.optInt("platform");
            return user;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public ExtraDataBean getExtra_data() {
        return extra_data;
    }

    public void setExtra_data(ExtraDataBean extra_data) {
        this.extra_data = extra_data;
    }

    @Override
    public String toString() {
        // Prints every field; extra_data goes through ExtraDataBean.toString, or prints "null"
        // when absent.
        return "HaiYouUser{id='" + id + "', token='" + token + "', username='" + username
                + "', platform=" + platform + ", extra_data=" + extra_data + "}";
    }

    /**
     * The third-party profile sent when binding a Facebook or Google login.
     */
    public static class ExtraDataBean implements Serializable {
        private String openID;
        private String accessToken;
        private String email;
        private String nickname;
        private String userIcon;
        private int sex;
        private String address;
        private String mobilePhone;

        public String getOpenID() {
            return openID;
        }

        public void setOpenID(String openID) {
            this.openID = openID;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String userIcon) {
            this.userIcon = userIcon;
        }

        public int getSex() {
            return sex;
        }

        public String getAddress() {
            return address;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        @Override
        public String toString() {
            // Lists all eight profile fields; null strings print as "null".
            return "{openID='" + openID + "', accessToken='" + accessToken + "', email='" + email
                    + "', nickname='" + nickname + "', userIcon='" + userIcon + "', sex=" + sex
                    + ", address='" + address + "', mobilePhone='" + mobilePhone + "'}";
        }
    }
}
