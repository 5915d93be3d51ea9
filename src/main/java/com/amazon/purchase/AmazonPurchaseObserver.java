/*
 * Receives callbacks from the Amazon in-app purchasing SDK on behalf of an IAPActivityEntity
 * activity. When the SDK reports it is available, the observer requests the user id. The user id,
 * item data and purchase-update responses are only logged. A purchase response with SUCCESSFUL
 * status is handed to the activity through threadAfterPurchaseStarPoint, and any other status is
 * only logged.
 */
package com.amazon.purchase;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import prirevia.android.product.routeraqualite2.IAPActivityEntity;

public class AmazonPurchaseObserver extends BasePurchasingObserver {
	private static final String TAG = "Amazon-IAP";
	private static final String OFFSET = "offset";
	private static final String START_DATE = "startDate";

	private final IAPActivityEntity baseActivity;

	/**
	 * The activity is cast to IAPActivityEntity both for the superclass and for the field, so
	 * passing any other Activity throws ClassCastException here.
	 */
	public AmazonPurchaseObserver(final Activity activity) {
		super((IAPActivityEntity) activity);
		this.baseActivity = (IAPActivityEntity) activity;
	}

	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
		// Starts the user id request as soon as the SDK is ready; its answer arrives later in
		// onGetUserIdResponse.
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
	}

	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

		PurchaseResponse.PurchaseRequestStatus pr = purchaseResponse.getPurchaseRequestStatus();
		// Only SUCCESSFUL reaches the activity; failed, invalid-SKU or already-entitled statuses
		// are logged and nothing else happens, so the caller gets no failure signal.
		if (pr == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			baseActivity.threadAfterPurchaseStarPoint();
		} else {
			Log.v(TAG, "Fail to purchase : " + pr);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
		Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
	}

	/**
	 * Responsible for printing out a receipt.
	 * 
	 * @param receipt
	 */
	private void printReceipt(final Receipt receipt) {
		Log.v(TAG,
				String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
	}
}
