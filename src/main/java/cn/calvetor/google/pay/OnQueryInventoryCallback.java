/*
 * Receives the sku details map after each inventory query, possibly null.
 */
package cn.calvetor.google.pay;

import cn.calvetor.google.pay.util.SkuDetails;

import java.util.Map;

public interface OnQueryInventoryCallback {
	void onQueryInventory(Map<String, SkuDetails> skuMap);
}
