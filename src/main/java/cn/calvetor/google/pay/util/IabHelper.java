/*
 * Wraps Google Play's in-app billing service so an app can buy, list and consume items. startSetup
 * must succeed first, because mSetupDone gates every later call. Each purchase, query or consume
 * then takes the single async slot through flagStartAsync. The slot is released by flagEndAsync:
 * in handleActivityResult for a purchase, or on the main thread for query and consume, which run
 * on a new Thread and post back through mMainHandler. A purchase's request code, listener and item
 * type are held in fields between launch and handleActivityResult. disposeWhenFinished defers
 * unbinding to the next flagEndAsync if an operation is still running.
 */
package cn.calvetor.google.pay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3): binds it, launches purchases and
 * reads their results, queries the inventory and consumes purchases. Purchases are accepted only
 * with a valid signature from the app's public key. One async operation runs at a time; query and
 * consume run on a background thread and report on the main thread.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	/**
	 * Passed as the version argument of every billing service call.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	/** Response code for the helper's own failures. */
	private static final int ERROR = -1000;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * On failure the listener gets a null Inventory, not a partial one.
	 */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * The two lists are parallel: results.get(i) is the outcome for purchases.get(i).
	 */
	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/** Thrown when an operation starts while another async operation is running. */
	public static class IabAsyncInProgressException extends Exception {
		IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so query and consume listeners run on the main thread even though
	 * the work runs on a background thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set to null by dispose, after which the service calls that read it can no longer run.
	 */
	private Context mContext;
	private ServiceConnection mServiceConn;
	/**
	 * Volatile because onServiceConnected writes it while query and consume worker threads read
	 * it.
	 */
	private volatile IInAppBillingService mService;
	private boolean mDebugLog;
	/**
	 * True only after isBillingSupported returned 0; dispose sets it back to false.
	 */
	private boolean mSetupDone;
	private boolean mDisposed;
	/**
	 * Read and written only inside synchronized (this) blocks, together with mDisposeAfterAsync.
	 */
	private boolean mAsyncInProgress;
	private boolean mDisposeAfterAsync;
	private String mAsyncOperation = "";
	private int mRequestCode;
	/**
	 * Non-null exactly while a launched purchase waits for handleActivityResult; it marks that
	 * flow as pending.
	 */
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context rather than the one passed in; it is used for binding and
		// for the package name.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service and checks that it supports in-app items. The listener hears the
	 * outcome on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mDisposed)
			throw new IllegalStateException("IabHelper was disposed of.");
		if (mSetupDone)
			throw new IllegalStateException("IAB helper is already set up.");
		// Connection callbacks arrive after bindService returns, so the listener hears about setup
		// later, not within this call.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Disposed before the service connected: the binder is ignored and the listener is
				// never called.
				if (mDisposed)
					return;
				mService = IInAppBillingService.Stub.asInterface(binder);
				// On a reconnect after setup only mService is refreshed; the listener is not
				// called a second time.
				if (mSetupDone)
					return;
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION,
							mContext.getPackageName(), ITEM_TYPE_INAPP);
					// Any non-zero response, e.g. 3, leaves setup undone, so later operations
					// throw from checkSetupDone.
					mSetupDone = response == 0;
					result = new IabResult(response, mSetupDone ? "Setup successful."
							: "Billing v3 is not supported: response " + response);
				} catch (RemoteException e) {
					result = new IabResult(ERROR, "RemoteException while setting up in-app billing.");
				}
				logDebug("Setup finished: " + result);
				if (listener != null)
					listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Stays null until the system calls onServiceConnected again.
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage limits the bind to the Play Store package.
		intent.setPackage("com.android.vending");
		// When bindService returns false no callback will come, so the listener is told here with
		// response 3.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE) && listener != null)
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
								   OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		launch(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
											   OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		launch(act, sku, "subs", requestCode, listener, extraData);
	}

	/**
	 * Starts the store's checkout; its result must be passed to handleActivityResult.
	 */
	private void launch(Activity act, String sku, String itemType, int requestCode,
						OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		// Throws IllegalStateException before the async slot is taken, so nothing needs releasing.
		checkSetupDone("launchPurchaseFlow");
		// The slot stays held after a successful launch until handleActivityResult releases it.
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = responseCode(buy);
			if (response == 0) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// Stored before the checkout starts, so handleActivityResult can match the request
				// code and build the Purchase.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				mPurchasingItemType = itemType;
				logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
				// The outcome comes back through the Activity's onActivityResult with this request
				// code.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// Returns while still holding the async slot, since the flow is not finished yet.
				return;
			}
			// For example, response 7 gives "Unable to buy item: response 7".
			failure = new IabResult(response, "Unable to buy item: response " + response);
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(ERROR, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(ERROR, "Remote exception while starting purchase flow");
		}
		// Every failure path releases the slot before the listener runs; a deferred dispose may
		// happen here.
		flagEndAsync();
		if (listener != null)
			listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Finishes the running purchase flow if requestCode is its code.
	 *
	 * @return true if the result belonged to that flow and was handled
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		String itemType = mPurchasingItemType;
		// A null item type means no flow is pending, so a repeated or late result with the same
		// code returns false.
		if (requestCode != mRequestCode || itemType == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchasingItemType = null;
		mPurchaseListener = null;
		// The slot is released before the listener runs, so the listener can start another
		// operation without IabAsyncInProgressException.
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(ERROR, "Null data in IAB result");
		} else {
			// A missing RESPONSE_CODE counts as 0.
			int response = responseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == Activity.RESULT_OK && response == 0) {
				try {
					purchase = new Purchase(itemType, purchaseData, dataSignature);
					// A purchase whose signature fails is dropped, and the listener gets a null
					// purchase.
					if (verify(purchase)) {
						result = new IabResult(0, "Success");
					} else {
						purchase = null;
						result = new IabResult(ERROR, "Signature verification failed");
					}
				} catch (Exception e) {
					// Missing or malformed purchase data.
					purchase = null;
					result = new IabResult(ERROR, "Failed to parse purchase data.");
				}
			} else if (resultCode == Activity.RESULT_OK) {
				result = new IabResult(response, "Problem purchasing item: response " + response);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancel with no error code is reported as 1 so that isFailure is true; e.g.
				// RESULT_CANCELED with no RESPONSE_CODE gives response 1.
				result = new IabResult(response == 0 ? 1 : response, "User canceled.");
			} else {
				result = new IabResult(ERROR, "Unknown purchase response.");
			}
		}
		logDebug("Purchase finished: " + result);
		if (listener != null)
			listener.onIabPurchaseFinished(result, purchase);
		// Returns true even on failure, because the result belonged to this flow.
		return true;
	}

	/**
	 * Queries owned purchases of both types and, if querySkuDetails, the details of the owned and
	 * the given SKUs.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
									final List<String> moreSubsSkus,
									final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				int response;
				String message = "Error refreshing inventory";
				try {
					// Runs in order: inapp purchases, inapp details, subs purchases, subs details;
					// the first non-zero response skips every later step.
					response = queryPurchases(inv, ITEM_TYPE_INAPP);
					if (response == 0 && querySkuDetails)
						response = querySkuDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
					if (response == 0)
						response = queryPurchases(inv, "subs");
					if (response == 0 && querySkuDetails)
						response = querySkuDetails(inv, "subs", moreSubsSkus);
				} catch (RemoteException e) {
					response = ERROR;
					message = "Remote exception while refreshing inventory.";
				} catch (JSONException e) {
					response = ERROR;
					message = "Error parsing JSON response while refreshing inventory.";
				}
				// For example, getPurchases answering 6 gives response 6 with "Error refreshing
				// inventory".
				final IabResult result = new IabResult(response, response == 0 ? "Inventory refresh successful." : message);
				final Inventory found = response == 0 ? inv : null;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Releases the slot first; if disposeWhenFinished was requested, dispose
						// runs here and the mDisposed check then silences the listener.
						flagEndAsync();
						if (!mDisposed && listener != null)
							listener.onQueryInventoryFinished(result, found);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes the given purchases one by one; only "inapp" purchases can be consumed.
	 */
	public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
			throws IabAsyncInProgressException {
		checkSetupDone("consume");
		flagStartAsync("consume");
		// Copied so later changes to the caller's list don't reach the worker; the copy is what
		// the listener gets back.
		final List<Purchase> list = new ArrayList<Purchase>(purchases);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// One result per purchase, in order; a failed consume does not stop the loop.
				for (Purchase p : list)
					results.add(consume(p));
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						flagEndAsync();
						if (!mDisposed && listener != null)
							listener.onConsumeMultiFinished(list, results);
					}
				});
			}
		}).start();
	}

	/**
	 * Unbinds the service now, or when the running async operation ends.
	 */
	public void disposeWhenFinished() {
		synchronized (this) {
			// Locked together with flagStartAsync and flagEndAsync so a running operation cannot
			// end unnoticed between the check and setting the flag.
			if (mAsyncInProgress) {
				mDisposeAfterAsync = true;
				return;
			}
		}
		dispose();
	}

	private void dispose() {
		logDebug("Disposing.");
		// Makes any later operation throw from checkSetupDone.
		mSetupDone = false;
		// After the first dispose mServiceConn is null, so a second call skips unbindService.
		if (mServiceConn != null && mContext != null)
			mContext.unbindService(mServiceConn);
		// Checked by onServiceConnected and by the posted async callbacks, which then do nothing.
		mDisposed = true;
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchasingItemType = null;
		mPurchaseListener = null;
	}

	private IabResult consume(Purchase p) {
		// Only "inapp" purchases pass; subscriptions are rejected without a service call.
		if (!ITEM_TYPE_INAPP.equals(p.getItemType()))
			return new IabResult(ERROR, "Items of type '" + p.getItemType() + "' can't be consumed.");
		// Purchase fills the token with an empty string when purchaseToken is absent.
		if (TextUtils.isEmpty(p.getToken()))
			return new IabResult(ERROR, "Purchase is missing token for sku: " + p.getSku());
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), p.getToken());
			logDebug("Consume " + p.getSku() + ": response " + response);
			return new IabResult(response, response == 0 ? "Successful consume of sku " + p.getSku()
					: "Error consuming sku " + p.getSku() + ": response " + response);
		} catch (RemoteException e) {
			return new IabResult(ERROR, "Remote exception while consuming " + p.getSku());
		}
	}

	/**
	 * Adds the owned purchases of itemType with a valid signature; others are dropped.
	 */
	private int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
		// Null asks for the first page; later pages use the token from the previous answer.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = responseCode(owned);
			if (response != 0)
				return response;
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// An OK response without both lists counts as a failure.
			if (dataList == null || signatureList == null)
				return ERROR;
			// The lists are parallel: signatureList.get(i) signs dataList.get(i).
			for (int i = 0; i < dataList.size(); ++i) {
				Purchase p = new Purchase(itemType, dataList.get(i), signatureList.get(i));
				if (verify(p))
					inv.addPurchase(p);
				else
					Log.w(TAG, "Purchase signature verification failed. Not adding: " + p);
			}
			// Loops until the token is absent or empty; e.g. two pages take two getPurchases
			// calls.
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return 0;
	}

	private int querySkuDetails(Inventory inv, String itemType, List<String> moreSkus)
			throws RemoteException, JSONException {
		ArrayList<String> skus = new ArrayList<String>();
		// The inventory already holds both types during the subs pass, so owned SKUs are filtered
		// by itemType.
		for (Purchase p : inv.getAllPurchases())
			if (itemType.equals(p.getItemType()))
				skus.add(p.getSku());
		// Merges without duplicates, e.g. owned [a] plus [a, b] gives [a, b].
		if (moreSkus != null)
			for (String sku : moreSkus)
				if (!skus.contains(sku))
					skus.add(sku);
		// Nothing to ask: returns success without calling the service.
		if (skus.isEmpty())
			return 0;
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
		ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
		if (detailsList == null) {
			int response = responseCode(details);
			// No DETAILS_LIST with code 0 still counts as a failure, reported as ERROR.
			return response != 0 ? response : ERROR;
		}
		for (String json : detailsList)
			inv.addSkuDetails(new SkuDetails(json));
		return 0;
	}

	/**
	 * Checks the purchase JSON's SHA1withRSA signature against the app's public key.
	 */
	private boolean verify(Purchase p) {
		try {
			// The key is decoded from mSignatureBase64 on each call, so a bad key makes every
			// purchase fail verification.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// The signature covers the exact JSON text, so getOriginalJson must be the string the
			// service sent.
			sig.update(p.getOriginalJson().getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(p.getSignature(), Base64.DEFAULT));
		} catch (Exception e) {
			// Bad key, bad Base64 or missing signature.
			Log.e(TAG, "Signature verification error: " + e);
			return false;
		}
	}

	/** The bundle's RESPONSE_CODE (an Integer or a Long); absent means OK. */
	private static int responseCode(Bundle b) {
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		// Integer and Long both reduce through Number; a null bundle or missing key yields 0,
		// which means OK.
		return o == null ? 0 : ((Number) o).intValue();
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// Only one operation at a time; a second caller gets the name of the running one in the
		// message.
		if (mAsyncInProgress)
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	private void flagEndAsync() {
		boolean dispose;
		synchronized (this) {
			logDebug("Ending async operation: " + mAsyncOperation);
			mAsyncOperation = "";
			mAsyncInProgress = false;
			// The deferred-dispose flag is read under the lock, but dispose runs outside it.
			dispose = mDisposeAfterAsync;
		}
		if (dispose)
			dispose();
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
