/*
 * Describes one purchasable item or payment option with its order, platform, pay URL and discount
 * data. The static parse builds a fresh list of these from the "items_list" array of a JSON
 * object. The other fields are filled only by that parse or by setters.
 */
package com.example.paysdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMe {

    /**
     * Not read by parse; set only through its setter.
     */
    private String openMode;

    private String orderId;
    private String itemsId;
    private String iconImage;
    private String platformName;
    private String monetaryUnit;
    private String payUrl;
    private String currency;
    private int is_discount;
    private Double discount_num;//折扣
    private Double discount_price;
    private String discount_price_change;//折扣后金额

    /**
     * Always returns a list, never null; if the text is not a JSON object the exception is caught
     * and the empty list is returned.
     */
    public static  List<PayMe> parse(String json) {
        List<PayMe> list = new ArrayList<>();
        try {
            JSONArray items = new JSONObject(json).optJSONArray("items_list");
            // A missing "items_list" gives an empty list.
            if (items != null) {
                int count = items.length();
                for (int i = 0; i < count; i++) {
                    JSONObject itemJson = items.optJSONObject(i);
                    // Entries that are not objects are skipped.
                    if (itemJson != null) {
                        PayMe payMe = new PayMe();
                        payMe.itemsId = itemJson.optString("items_id");
                        payMe.iconImage = itemJson.optString("icon_image");
                        payMe.platformName = itemJson.optString("platform_name");
                        payMe.payUrl = itemJson.optString("pay_url");
                        payMe.orderId = itemJson.optString("order_id");
                        // The "monetary_unit" key fills currency, while the monetaryUnit field is
                        // never set here and stays null unless a setter is called.
                        payMe.currency = itemJson.optString("monetary_unit");
                        payMe.is_discount = itemJson.optInt("is_discount");
                        // optDouble yields NaN when the key is missing or not numeric, so discount
                        // values are NaN rather than null.
                        payMe.discount_num = itemJson.optDouble("discount_num");
                        payMe.discount_price = itemJson.optDouble("discount_price");
                        // optString returns an empty string for a missing key.
                        payMe.discount_price_change = itemJson.optString("discount_price_change");
                        list.add(payMe);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getDiscount_price_change() {
        return discount_price_change;
    }

    public void setDiscount_price_change(String discount_price_change) {
        this.discount_price_change = discount_price_change;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getIs_discount() {
        return is_discount;
    }

    public void setIs_discount(int is_discount) {
        this.is_discount = is_discount;
    }

    public Double getDiscount_num() {
        return discount_num;
    }

    public void setDiscount_num(Double discount_num) {
        this.discount_num = discount_num;
    }

    public Double getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(Double discount_price) {
        this.discount_price = discount_price;
    }

    public String getOpenMode() {
        return openMode;
    }

    public void setOpenMode(String openMode) {
        this.openMode = openMode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getItemsId() {
        return itemsId;
    }

    public void setItemsId(String itemsId) {
        this.itemsId = itemsId;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getMonetaryUnit() {
        return monetaryUnit;
    }

    public void setMonetaryUnit(String monetaryUnit) {
        this.monetaryUnit = monetaryUnit;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }
}
