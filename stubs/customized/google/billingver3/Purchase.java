// Stand-in for the Google in-app billing helper's Purchase (the real helper is not part of this build).
package customized.google.billingver3;

public class Purchase {
	private final String sku;
	private final int purchaseState;
	private final String token;

	public Purchase(String sku, int purchaseState, String token) {
		this.sku = sku;
		this.purchaseState = purchaseState;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getToken() {
		return token;
	}

	/**
	 * This is built from the fields, where the real class returns the store's own JSON.
	 */
	public String getOriginalJson() {
		return "{\"productId\":\"" + sku + "\",\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"" + token + "\"}";
	}

	@Override
	public String toString() {
		return "Purchase:" + getOriginalJson();
	}
}
