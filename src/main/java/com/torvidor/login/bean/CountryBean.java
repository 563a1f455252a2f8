package com.torvidor.login.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A country of the login forms: its name and its phone code.
 */
public class CountryBean {
    private String id;
    private String name;
    private String code;

    public CountryBean() {
    }

    public CountryBean(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    /**
     * Reads each {"id", "name", "code"} object of the country_code answer's data; other entries
     * are skipped.
     */
    public static List<CountryBean> parseAsList(JSONArray array) {
        List<CountryBean> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject j = array.optJSONObject(i);
            if (j != null) {
                list.add(new CountryBean(j.optString("id"), j.optString("name"), j.optString("code")));
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
