// Stand-in for the old Amazon in-app purchasing SDK (no registry serves it); only what AmazonPurchaseObserver calls.
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String itemType;
	private final String sku;
	private final String subscriptionPeriod;

	public Receipt(String itemType, String sku, String subscriptionPeriod) {
		this.itemType = itemType;
		this.sku = sku;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getSubscriptionPeriod() {
		return subscriptionPeriod;
	}
}
