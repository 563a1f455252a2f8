/*
 * Wraps an in-app billing helper for one activity. The constructor builds the helper and three
 * listeners, and init starts asynchronous setup. When setup finishes, the result is recorded, a
 * receiver for purchase-update broadcasts is registered on success, and the outcome goes to the
 * callback. Purchases launched by startPay come back through onActivityResult into the purchase
 * listener, which reports them and consumes successful "inapp" purchases. Inventory queries, run
 * manually or on each broadcast, pass sku details to the optional inventory callback and consume
 * every owned "inapp" purchase. Each consumption outcome is reported through onConsumeResult, and
 * all listeners stop early once onDestroy has nulled the helper.
 */
package cn.calvetor.google.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.calvetor.google.pay.util.IabBroadcastReceiver;
import cn.calvetor.google.pay.util.IabHelper;
import cn.calvetor.google.pay.util.IabResult;
import cn.calvetor.google.pay.util.Inventory;
import cn.calvetor.google.pay.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GoogleBill implements IabHelper.OnIabSetupFinishedListener,
		IabBroadcastReceiver.IabBroadcastListener {
	/**
	 * The fully qualified class name is used as the log tag.
	 */
	private static final String TAG = GoogleBill.class.getName();

	private Activity activity;
	private IabHelper mHelper;
	private IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Set only in onIabSetupFinished; startPay and queryInventory do nothing until it is true.
	 */
	private boolean mInitSuc;
	private GoogleBillingCallback callback;
	/**
	 * Skus accumulate and duplicates are kept; the lists are read on each queryInventory call, so
	 * skus added after a query count only for later queries.
	 */
	private final List<String> mItemSkuList = new ArrayList<String>();
	private final List<String> mSubSkuList = new ArrayList<String>();
	/**
	 * Passed as the first argument of queryInventoryAsync, and true unless changed by the setter.
	 */
	private boolean mQuerySkuDetails = true;
	private OnQueryInventoryCallback mQueryInventoryCallback;
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
	private IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener;

	public GoogleBill(Activity activity,
					  String base64EncodedPublicKey,
					  GoogleBillingCallback callback) {
		// Rejects a null key or one that is only whitespace, such as "  ", before any helper is
		// built.
		if (base64EncodedPublicKey == null ||
				base64EncodedPublicKey.trim().isEmpty())
			throw new RuntimeException("Please put your app's public key");
		this.activity = activity;
		this.callback = callback;
		if (NixConfig.DEBUG)
			Log.d(TAG, "Creating IAB helper.");
		// Fills the listener fields that startPay, consume and queryInventory hand to the helper,
		// so it must run before any of them.
		initFinishedListener();
		// Setup is not started here; init must be called before billing can succeed.
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(NixConfig.DEBUG);
		if (NixConfig.DEBUG)
			Log.d(TAG, "Starting setup.");
	}

	/**
	 * Initialize the billing
	 */
	public void init() {
		// Passes this object as the setup listener, so completion arrives in onIabSetupFinished.
		mHelper.startSetup(this);
	}

	/**
	 * Add product IDs used when querying inventory.
	 * @param sku product id
	 */
	public void addItemSku(String... sku) {
		// A null varargs array is ignored, but null elements inside it are added as they are.
		if (sku != null)
			mItemSkuList.addAll(Arrays.asList(sku));
	}

	/**
	 * Add subscription IDs used when querying inventory.
	 * @param sku subscription id
	 */
	public void addSubSku(String... sku) {
		if (sku != null)
			mSubSkuList.addAll(Arrays.asList(sku));
	}

	public boolean isQuerySkuDetails() {
		return mQuerySkuDetails;
	}

	public void setQuerySkuDetails(boolean querySkuDetails) {
		mQuerySkuDetails = querySkuDetails;
	}

	public OnQueryInventoryCallback getQueryInventoryCallback() {
		return mQueryInventoryCallback;
	}

	/**
	 * Set the mQueryInventoryCallback.
	 * The callback will be called after the query inventory finished.
	 *
	 * @param queryInventoryCallback The mQueryInventoryCallback
	 *                          to be set.
	 */
	public void setQueryInventoryCallback(OnQueryInventoryCallback queryInventoryCallback) {
		mQueryInventoryCallback = queryInventoryCallback;
	}

	/**
	 * Start to pay an item or subscription.
	 *
	 * @param type    Item type, "inapp" for item or "subs" for subscription.
	 *                Any other type throws a {@link RuntimeException}.
	 * @param itemId  The product(item) id to be pay.
	 * @param data    Extra data (developerPayload) for the product.
	 * @param rc  The request code.
	 * @return true for purchase launched
	 */
	public boolean startPay(String type, String itemId, String data, int rc) {
		if (NixConfig.DEBUG) {
			Log.d(TAG, "start pay:" + type + " -> " + itemId);
		}
		boolean ret = false;
		// If setup has not succeeded or the activity is finishing, nothing is launched and false
		// is returned without calling the callback.
		if (mInitSuc && !activity.isFinishing()) {
			try {
				if ("inapp".equals(type)) {
					mHelper.launchPurchaseFlow(activity, itemId, rc, purchaseFinishedListener, data);
				} else if ("subs".equals(type)) {
					mHelper.launchSubscriptionPurchaseFlow(
							activity, itemId, rc, purchaseFinishedListener, data);
				} else {
					// The catch below handles only the async-in-progress exception, so this error
					// reaches the caller.
					throw new RuntimeException(
							"Invalid type:" + type + "\n\t type list: {inapp, subs }");
				}
				ret = true;
			} catch (IabHelper.IabAsyncInProgressException e) {
				// A busy helper is reported through onPayResult with a null purchase, and the
				// method still returns false.
				callback.onPayResult(null, false, e.getMessage());
				if (NixConfig.DEBUG)
					Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
			}
		}
		return ret;
	}

	/**
	 * Handle the activity result if you wanna to pay
	 * Call this in {@link Activity}.onActivityResult(int requestCode, int resultCode, Intent data)
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (NixConfig.DEBUG) {
			Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		}
		// After onDestroy has nulled the helper, this short-circuits to false.
		boolean ret = (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data));
		if (NixConfig.DEBUG && ret) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		return ret;
	}

	/**
	 * Should be called in {@link Activity}.onDestroy()
	 */
	public void onDestroy() {
		if (mBroadcastReceiver != null) {
			try {
				// Any exception from unregistering is swallowed and printed only in debug mode.
				activity.unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				if (NixConfig.DEBUG) {
					e.printStackTrace();
				}
			}
		}
		if (NixConfig.DEBUG)
			Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			// With the helper nulled, results that arrive later are dropped by the mHelper null
			// checks in each listener.
			mHelper = null;
		}
		activity = null;
		callback = null;
	}

	/**
	 * Get {@link IabHelper} of this.
	 *
	 * @return {@link IabHelper}
	 */
	public IabHelper getIabHelper() {
		return mHelper;
	}

	public boolean isInitSuccess() {
		return mInitSuc;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		// The flag is stored before the disposal check, so isInitSuccess reflects the outcome even
		// when the rest is skipped.
		mInitSuc = result.isSuccess();
		if (NixConfig.DEBUG)
			Log.d(TAG, "Setup finished.");
		// Have we been disposed of in the meantime? If so, quit.
		if (mHelper == null || activity.isFinishing())
			return;

		if (mInitSuc) {
			mBroadcastReceiver = new IabBroadcastReceiver(this);
			// Each PURCHASES_UPDATED broadcast reaches receivedBroadcast, which queries inventory
			// again.
			IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
			activity.registerReceiver(mBroadcastReceiver, broadcastFilter);
			if (NixConfig.DEBUG)
				Log.d(TAG, "Setup successful. Querying inventory.");
		} else {
			if (NixConfig.DEBUG)
				Log.e(TAG, "Problem setting up in-app billing: " + result);
		}
		// The callback is called on both success and failure, with the result's message.
		if (callback != null)
			callback.onInitResult(mInitSuc, result.getMessage());
	}

	/**
	 * Query inventory async.
	 * Just call this from your activity if you wanna query inventory.
	 */
	public boolean queryInventory() {
		boolean ret = true;
		try {
			// Returns false before setup has succeeded or after disposal, without starting a
			// query.
			if (mHelper == null || !mInitSuc)
				return false;
			// Results arrive in mGotInventoryListener; the return value only says whether the
			// query started.
			mHelper.queryInventoryAsync(
					mQuerySkuDetails,
					mItemSkuList,
					mSubSkuList,
					mGotInventoryListener
			);
		} catch (IabHelper.IabAsyncInProgressException e) {
			ret = false;
			if (NixConfig.DEBUG) {
				e.printStackTrace();
			}
			Log.w(TAG, "Error querying inventory. Another async operation in progress.");
		}
		return ret;
	}

	@Override
	public void receivedBroadcast() {
		if (NixConfig.DEBUG)
			Log.d(TAG, "Received broadcast notification. Querying inventory.");
		// The result is ignored, so a query refused while another operation runs is only logged.
		queryInventory();
	}

	/**
	 * Consume purchase
	 *
	 * @param p The purchase
	 */
	public boolean consume(Purchase p) {
		boolean ret = true;
		try {
			// The outcome arrives later through mConsumeMultiFinishedListener; true only means
			// consumption started.
			mHelper.consumeAsync(Collections.singletonList(p), mConsumeMultiFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			ret = false;
			if (NixConfig.DEBUG) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private void initFinishedListener() {
		purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (NixConfig.DEBUG) {
					Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
				}
				// Results arriving after onDestroy are ignored.
				if (mHelper == null)
					return;
				// The callback hears every purchase result, failures included, before any
				// consumption starts.
				if (callback != null)
					callback.onPayResult(purchase, result.isSuccess(), result.getMessage());
				if (result.isFailure()) {
					if (NixConfig.DEBUG) {
						Log.e(TAG, "Error purchasing: " + result);
					}
				} else if ("inapp".equals(purchase.getItemType())) {
					try {
						mHelper.consumeAsync(
								Collections.singletonList(purchase),
								mConsumeMultiFinishedListener
						);
					} catch (Exception e) {
						if (NixConfig.DEBUG) {
							e.printStackTrace();
							Log.e(TAG, "Error consuming " + purchase.getSku()
									+ ". Another async operation in progress.");
						}
					}
				}
			}
		};
		mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
			@Override
			public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
				if (mHelper == null) return;
				// Purchases and results are paired by index, and the shorter list bounds the loop:
				// 3 purchases with 2 results report only the first two.
				int count = Math.min(purchases.size(), results.size());
				for (int i = 0; i < count; ++i) {
					if (NixConfig.DEBUG) {
						Log.d(TAG, "Consumption finished. Purchase: " + purchases.get(i)
								+ ", result: " + results.get(i));
					}
					Purchase p = purchases.get(i);
					IabResult r = results.get(i);
					// On success the message is null; on failure it is the result's message.
					if (callback != null)
						callback.onConsumeResult(p, r.isSuccess(), r.isSuccess() ? null : r.getMessage());
				}
			}
		};
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (NixConfig.DEBUG)
					Log.d(TAG, "Query inventory finished.");
				if (mHelper == null) return;
				// This runs before the failure check, so the callback also fires on failure,
				// getting null when inventory is null.
				if (mQueryInventoryCallback != null)
					mQueryInventoryCallback.onQueryInventory(
							inventory == null ? null : inventory.getSkuMap()
					);
				if (result.isFailure()) {
					if (NixConfig.DEBUG)
						Log.e(TAG, "Failed to query inventory: " + result);
					return;
				} else if (inventory != null) {
					// Null entries and non-"inapp" items are dropped: an inventory holding one
					// "inapp" and one "subs" purchase consumes only the "inapp" one.
					List<Purchase> allPurchases = inventory.getAllPurchases();
					List<Purchase> purchases = new ArrayList<Purchase>(allPurchases.size());
					for (Purchase purchase : allPurchases)
						if (purchase != null
								&& "inapp".equals(purchase.getItemType()))
							purchases.add(purchase);
					try {
						mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						if (NixConfig.DEBUG)
							e.printStackTrace();
					}
				}
			}
		};
	}
}
