// Stand-in for the Google in-app billing helper IabHelper (the real helper and the billing service are not
// part of this build). It answers unpaid: setup succeeds, nothing is owned and every purchase flow fails,
// unless a test's own call to setPaying(true) lets purchases succeed.
package customized.google.billingver3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
	private static final String TAG = "IabHelper";

	private static boolean paying = false;

	// bought through this helper and not yet consumed, by sku
	private final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	private boolean debugLog = false;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Both arguments are ignored; the real helper keeps the key to verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: whether purchase flows succeed. */
	public static void setPaying(boolean b) {
		paying = b;
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("startSetup");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		logDebug("queryInventoryAsync");
		handler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inventory;
				synchronized (owned) {
					inventory = new Inventory(owned);
				}
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * Unlike the real helper, this checks neither that setup finished nor that no other operation
	 * is running, and starts no purchase activity; act and requestCode go unused.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		logDebug("launchPurchaseFlow " + sku);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!paying) {
					listener.onIabPurchaseFinished(new IabResult(false, "unpaid"), null);
					return;
				}
				Purchase purchase = new Purchase(sku, 0, UUID.randomUUID().toString());
				synchronized (owned) {
					owned.put(sku, purchase);
				}
				listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
			}
		});
	}

	/**
	 * This runs as a one-time purchase, with no check that subscriptions are supported, unlike the
	 * real helper.
	 */
	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, requestCode, listener);
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		logDebug("consumeAsync " + purchase);
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean consumed;
				synchronized (owned) {
					consumed = purchase != null && owned.get(purchase.getSku()) == purchase;
					if (consumed) {
						owned.remove(purchase.getSku());
					}
				}
				listener.onConsumeFinished(purchase, consumed ? new IabResult(true, "Successful consume of sku " + purchase.getSku())
						: new IabResult(false, "Item not owned"));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// This always returns false, while the real helper returns true for its own request code.
		return false;
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(TAG, msg);
		}
	}
}
