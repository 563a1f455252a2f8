/*
 * Collects one query's results: SKU details and owned purchases, each kept by SKU.
 */
package cn.calvetor.google.pay.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query found: SKU details by product id and owned purchases.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	/**
	 * Keyed by SKU, so a later purchase with the same SKU replaces the earlier one.
	 */
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, SkuDetails> getSkuMap() {
		return mSkuMap;
	}

	/**
	 * Returns a new list, so changes to it leave the inventory unchanged.
	 */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
