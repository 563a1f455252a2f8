/*
 * Reads the common reply envelope of code, msg and data. One overload hands data to an EzJson
 * bean, and the other keeps data as a raw string.
 */
package com.example.paysdk.bean;

import org.json.JSONObject;

public class EzResponse {
    public int code;
    public String msg;
    public String dataJson;

    /**
     * Fills ez only when code is 200; on other codes the bean is left as it was.
     */
    public <T extends EzJson> EzResponse parseJson(String body, T ez) {

        try {
            JSONObject object = new JSONObject(body);
            code = object.optInt("code");
            msg = object.optString("msg");
            if (isSuccess()) {
                ez.parse(object.optString("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable answer or bean is no success.
            code = 0;
        }

        return this;
    }
    /**
     * Stores data whatever the code is, and a parse error leaves the fields at their previous
     * values.
     */
    public EzResponse  parseJson(String body) {
        try {
            JSONObject object = new JSONObject(body);
            code = object.optInt("code");
            msg = object.optString("msg");
            dataJson=object.optString("data");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
