/*
 * Parses the country list and works out which country is selected by default. parse resets the
 * selection, fills the list with one CountryBean per object in "country_list", and takes name and
 * countryId from the entry flagged "is_default". When no entry is flagged, it falls back to the
 * first entry. The list is created on first use and reused afterwards.
 */
package com.example.paysdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryBean implements EzJson {
    private String countryId;
    private String name;
    private List<CountryBean> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public EzJson parse(String json) throws Exception {
        // A null name marks that no default has been seen yet, which is what the first-entry
        // fallback below checks. With no countries, nothing stays selected.
        name = null;
        countryId = null;
        JSONArray array = new JSONObject(json).optJSONArray("country_list");
        if (list == null) {
            // Sized to the entry count plus 4 when the array exists, for example 3 countries give
            // capacity 7.
            list = new ArrayList<>(array == null ? 4 : (array.length() + 4));
        } else {
            list.clear();
        }
        if (array != null) {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject countryJson = array.optJSONObject(i);
                if (countryJson != null) {
                    CountryBean cb = new CountryBean();
                    cb.setName(countryJson.optString("name"));
                    cb.countryId = countryJson.optString("country_id");
                    // If several entries are flagged, each overwrites the last, so the final
                    // flagged one is selected.
                    if (countryJson.optBoolean("is_default")) {
                        name = cb.getName();
                        countryId = cb.getCountryId();
                    }
                    list.add(cb);
                }
            }
            // no default country marked: fall back to the first entry
            if (name == null && !list.isEmpty()) {
                CountryBean c = list.get(0);
                name = c.getName();
                this.countryId = c.getCountryId();
            }
        }

        return this;
    }

    public List<CountryBean> getList() {
        return list;
    }

    public void setList(List<CountryBean> list) {
        this.list = list;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
