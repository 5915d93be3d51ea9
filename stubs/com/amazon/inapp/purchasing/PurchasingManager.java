// Stand-in for the old Amazon in-app purchasing SDK (no registry serves it); only what AmazonPurchaseObserver calls.
// With no store to ask, a request is only given an id; nothing answers it.
package com.amazon.inapp.purchasing;

import java.util.UUID;

public class PurchasingManager {
	public static String initiateGetUserIdRequest() {
		return UUID.randomUUID().toString();
	}
}
