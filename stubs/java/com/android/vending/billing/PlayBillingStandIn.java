/*
 * A plain stand-in for Google Play's in-app billing service, used because Google Play can't be had
 * here. Billing is available, nothing is owned, SKU details are made from the asked product ids,
 * and the checkout answers "not paid" (the buyer cancelled). It holds no signing key and never
 * answers paid; only a subclass overriding checkout() can.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context mContext;
    /** Purchases answered paid and not consumed, by token: {type, product id, JSON, signature}. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
    /** The checkout opened last and not answered yet: {product id, type, developer payload}. */
    private String[] mCheckout;

    public PlayBillingStandIn(Context context) {
        mContext = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && isType(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle b = new Bundle();
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (!isType(type) || ids == null) {
            b.putInt(RESPONSE_CODE, DEVELOPER_ERROR);
            return b;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String id : ids)
            details.add("{\"productId\":" + JSONObject.quote(id) + ",\"type\":" + JSONObject.quote(type) + "}");
        b.putInt(RESPONSE_CODE, OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle b = new Bundle();
        int code = !isType(type) || sku == null || sku.isEmpty() ? DEVELOPER_ERROR
                : owns(sku) ? ITEM_ALREADY_OWNED : OK;
        b.putInt(RESPONSE_CODE, code);
        if (code == OK) {
            mCheckout = new String[] {sku, type, developerPayload};
            Intent checkout = new Intent()
                    .setClassName("com.android.vending", "com.android.vending.billing.StandInCheckout")
                    .putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, checkout,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return b;
    }

    /**
     * The checkout's answer to the purchase opened last: the data Intent a device hands to the
     * activity's onActivityResult, with {@link #resultCode(Intent)} as the result code.
     */
    public synchronized Intent answer() throws JSONException {
        if (mCheckout == null)
            throw new IllegalStateException("No checkout is open.");
        Intent answer = checkout(mCheckout[0], mCheckout[1], mCheckout[2]);
        String data = answer.getStringExtra("INAPP_PURCHASE_DATA");
        if (answer.getIntExtra(RESPONSE_CODE, USER_CANCELED) == OK && data != null) {
            JSONObject o = new JSONObject(data);
            mOwned.put(o.getString("purchaseToken"), new String[] {mCheckout[1], o.getString("productId"),
                    data, answer.getStringExtra("INAPP_DATA_SIGNATURE")});
        }
        mCheckout = null;
        return answer;
    }

    /** RESULT_OK for a paid answer, else RESULT_CANCELED. */
    public static int resultCode(Intent answer) {
        return answer.getIntExtra(RESPONSE_CODE, USER_CANCELED) == OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /**
     * The checkout's answer for one purchase: not paid, the buyer cancelled. A paid answer would
     * carry RESPONSE_CODE 0, INAPP_PURCHASE_DATA (JSON with productId and purchaseToken) and
     * INAPP_DATA_SIGNATURE.
     */
    protected Intent checkout(String sku, String type, String developerPayload) {
        return new Intent().putExtra(RESPONSE_CODE, USER_CANCELED);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] p : mOwned.values()) {
            if (p[0].equals(type)) {
                items.add(p[1]);
                data.add(p[2]);
                signatures.add(p[3]);
            }
        }
        Bundle b = new Bundle();
        b.putInt(RESPONSE_CODE, isType(type) ? OK : DEVELOPER_ERROR);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String[] p = mOwned.get(purchaseToken);
        if (p == null)
            return ITEM_NOT_OWNED;
        if (!"inapp".equals(p[0]))
            return DEVELOPER_ERROR;
        mOwned.remove(purchaseToken);
        return OK;
    }

    private boolean owns(String sku) {
        for (String[] p : mOwned.values())
            if (p[1].equals(sku))
                return true;
        return false;
    }

    private static boolean isType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }
}
