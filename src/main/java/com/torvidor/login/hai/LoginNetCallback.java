package com.torvidor.login.hai;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LoginModuleNetCallback that keeps the code of the body given to preParse.
 */
public abstract class LoginNetCallback extends LoginModuleNetCallback {
    private int code;

    protected void preParse(String body) throws JSONException {
        code = responsesCode(new JSONObject(body));
    }

    protected boolean isCodeSuccess() {
        return code == 200;
    }
}
