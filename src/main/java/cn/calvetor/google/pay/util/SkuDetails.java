package cn.calvetor.google.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one product or subscription as the billing service returns them (JSON).
 */
public class SkuDetails {
	private final String mJson;
	private final String mSku;

	SkuDetails(String json) throws JSONException {
		mJson = json;
		mSku = new JSONObject(json).optString("productId");
	}

	String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
