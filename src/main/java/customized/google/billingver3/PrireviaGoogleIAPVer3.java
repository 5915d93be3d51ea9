/*
 * Wraps the Google Play billing v3 helper for one activity, for both consumable items and
 * subscriptions. The constructor builds an IabHelper and starts asynchronous setup; only a
 * successful setup triggers an inventory query. That query looks for earlier purchases of the
 * listed SKUs that are still owned, then treats the first one found as a success and consumes it.
 * purchase and purchaseSubscription record the SKU before launching the store flow. The activity
 * must forward onActivityResult to handleActivityResult so the flow can finish in
 * mPurchaseFinishedListener, which reads the same SKU field.
 */
package customized.google.billingver3;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Vector;

public class PrireviaGoogleIAPVer3 {
	public static final String TAG = "IAP_VER3:";

	private IabHelper mHelper;

	/**
	 * Shared by all three listeners: it is set by purchase, purchaseSubscription or the inventory
	 * recovery, and a null value makes the purchase-finished listener treat the result as an
	 * error.
	 */
	private String SKU;

	/**
	 * SKUs whose purchases may still be owned from an earlier run; a null or empty vector skips
	 * the recovery step after the inventory query.
	 */
	private Vector<String> skusToCheckFailPurchase;

	private Activity activity;

	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
			Log.d(TAG, TAG + "Query inventory finished.");

			if (result.isFailure()) {
				Log.w(TAG, TAG + "Failed to query inventory: " + result);
				return;
			} else {
				Log.d(TAG, TAG + "Query inventory was successful.");

				// The store known the SKU may be sold already!!
				if (skusToCheckFailPurchase != null && skusToCheckFailPurchase.isEmpty() == false) {

					// Only the first owned SKU, in vector order, is recovered; the return after
					// starting its consumption leaves any others for a later query.
					for (String sku : skusToCheckFailPurchase) {
						Purchase purchase = inventory.getPurchase(sku);

						Log.d(TAG, TAG + " Check Purchase : " + sku + " -> " + purchase);

						if (purchase != null) {
							Log.d(TAG, TAG + " Purchase state: " + purchase.getPurchaseState());
							Log.d(TAG, TAG + " Purcasee token: " + purchase.getToken());
							Log.d(TAG, TAG + " Purcasee original json: " + purchase.getOriginalJson());

							SKU = sku;
							actionPurchaseSuccess();

							Log.d(TAG, TAG + "We have purchased. Consuming it. " + SKU);
							// Consumes the same purchase that was just found, so it can be bought
							// again; the outcome is only logged in mConsumeFinishedListener.
							mHelper.consumeAsync(inventory.getPurchase(SKU), mConsumeFinishedListener);
							return;
						}
					}

				}
				Log.d(TAG, TAG + "Initial inventory query finished; enabling main UI.");
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			Log.d(TAG, TAG + "Purchase finished: " + result + ", purchase: " + purchase);

			// SKU is still null when no purchase call set it; in that case even a successful
			// result is reported to the user as an error.
			if (result.isFailure() || SKU == null) {
				Log.w(TAG, TAG + "Error purchasing: " + result);

				Toast.makeText(activity, "Purchasing Error!", Toast.LENGTH_LONG).show();
				return;
			}
			Log.d(TAG, TAG + "Purchase successful.");

			// Success is signalled before the SKU check and before consumption, so a later
			// consumption failure does not undo it.
			actionPurchaseSuccess();

			// Consumption only starts when the returned SKU matches the one requested; otherwise
			// the purchase stays owned and can be found by the next inventory query.
			if (purchase.getSku().equals(SKU)) {
				Log.d(TAG, TAG + "Purchase is " + SKU + " Starting consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, TAG + "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// Provisioning already happened through actionPurchaseSuccess, so both branches only
			// log.
			if (result.isSuccess()) {
				Log.d(TAG, TAG + "Consumption successful. Provisioning.");
			} else {
				Log.w(TAG, TAG + "Error while consuming: " + result);
			}

			Log.d(TAG, TAG + "End consumption flow.");
		}
	};

	public PrireviaGoogleIAPVer3(Activity activity, Vector<String> skusToCheckFailPurchase, boolean isDebug) {

		this.activity = activity;
		this.skusToCheckFailPurchase = skusToCheckFailPurchase;

		// Google Play
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(activity, base64EncodedPublicKey);

		mHelper.enableDebugLogging(isDebug);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, TAG + "Setup finished.");

				if (!result.isSuccess()) {
					Log.w(TAG, TAG + "Problem setting up in-app billing: " + result);
					return;
				}

				Log.d(TAG, TAG + "Setup successful. Querying inventory.");
				// The inventory query, and with it the recovery of owned SKUs, runs only after a
				// successful setup; a setup failure is logged and nothing further happens.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	public String getSKU() {
		return SKU;
	}

	public void purchase(String SKU) {
		this.SKU = SKU;
		// RC_REQUEST marks the result that handleActivityResult must receive to complete this
		// flow.
		mHelper.launchPurchaseFlow(activity, SKU, RC_REQUEST, mPurchaseFinishedListener);
	}

	public void purchaseSubscription(String SKU) {
		this.SKU = SKU;
		mHelper.launchSubscriptionPurchaseFlow(activity, SKU, RC_REQUEST, mPurchaseFinishedListener);
	}

	/**
	 * Empty here; it is called once per new or recovered purchase, and a subclass can override it
	 * to grant the item.
	 */
	public void actionPurchaseSuccess() {

	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns the helper's answer, which tells the activity whether this result belonged to
		// the purchase flow.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
