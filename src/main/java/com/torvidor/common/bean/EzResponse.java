package com.torvidor.common.bean;

import com.torvidor.common.app.WalletConfig;

import org.json.JSONObject;

public class EzResponse {

    public int code;
    public String msg;
    public String dataJson;

    /**
     * Reads code and msg, and passes the data field to t only when code is 200. If parsing fails,
     * code becomes 0, so isSuccess is false, and the error is swallowed.
     */
    public <T extends EzJson> EzResponse parseJson(String jsonStr,T t){
        try{
            JSONObject json = new JSONObject(jsonStr);
            code = json.optInt("code");
            msg = json.optString("msg");
            if ( isSuccess() ) {
                t.parse(json.optString("data"));
            }
        }catch (Exception e){
            if(WalletConfig.DEBUG)e.printStackTrace();
            code = 0;
        }
        return this;
    }

    /**
     * Keeps data as a raw string whatever the code is.
     */
    public EzResponse parseJson(String jsonStr){
        try{
            JSONObject json = new JSONObject(jsonStr);
            code = json.optInt("code");
            msg = json.optString("msg");
            dataJson = json.optString("data");
        }catch (Exception e){
            if(WalletConfig.DEBUG)e.printStackTrace();
        }
        return this;
    }

    public boolean isSuccess(){

        return code == 200;
    }

}
