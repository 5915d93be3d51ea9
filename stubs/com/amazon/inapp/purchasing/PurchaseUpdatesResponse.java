// Stand-in for the old Amazon in-app purchasing SDK (no registry serves it); only what AmazonPurchaseObserver calls.
package com.amazon.inapp.purchasing;

public class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final PurchaseUpdatesRequestStatus status;

	public PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return status;
	}
}
