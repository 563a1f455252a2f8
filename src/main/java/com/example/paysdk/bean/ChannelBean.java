/*
 * Holds the payment channels (modes) offered to the user, parsed from a server JSON reply. A
 * container instance calls parse, which reads the "mode_list" array and builds one child
 * ChannelBean per object into its own list. The container's own channel fields stay untouched, so
 * callers read channels through getList. Getters and setters carry display and discount data for
 * each child, and the checked flag is left to the caller to set for selection.
 */
package com.example.paysdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelBean implements EzJson {
    public static final String SYMBOL_OPERATOR = "symbol.operator";
    private String channelId;
    private int id;
    private String name;
    private String iconUrl;
    private String currency;
    private int is_discount;
    private Double discount_num;//折扣
    private Double discount_price;
    private String discount_price_change;//折扣后金额
    private String symbol;

    private boolean checked;
    /**
     * Child channels from the last parse; the constructor creates it so parse can clear it without
     * a null check.
     */
    private List<ChannelBean> list;

    public ChannelBean() {
        list = new ArrayList<>();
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public EzJson parse(String json) throws Exception {
        JSONObject data = new JSONObject(json);
        // Clearing first means a second parse replaces the channels instead of appending to them.
        list.clear();

        JSONArray array = data.optJSONArray("mode_list");
        if (array != null) {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                // Non-object entries are skipped, so the list can be shorter than the array.
                JSONObject channelJson = array.optJSONObject(i);
                if (channelJson != null) {
                    ChannelBean channel = new ChannelBean();
                    // Only these keys are copied; id, symbol and checked keep their defaults on
                    // each child.
                    channel.setName(channelJson.optString("name"));
                    channel.channelId = channelJson.optString("mode_id");
                    channel.iconUrl = channelJson.optString("icon_image");
                    channel.currency = channelJson.optString("currency");
                    // org.json optInt gives 0 when the key is missing, so a missing flag reads as
                    // no discount.
                    channel.is_discount = channelJson.optInt("is_discount");
                    // optDouble gives NaN for a missing or non-numeric value, so these Doubles
                    // hold NaN rather than null.
                    channel.discount_num = channelJson.optDouble("discount_num");
                    channel.discount_price = channelJson.optDouble("discount_price");
                    // optString gives an empty string when the key is absent.
                    channel.discount_price_change = channelJson.optString("discount_price_change");
                    list.add(channel);
                }
            }
        }

        return this;
    }

    public List<ChannelBean> getList() {
        return list;
    }

    public void setList(List<ChannelBean> list) {
        this.list = list;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
