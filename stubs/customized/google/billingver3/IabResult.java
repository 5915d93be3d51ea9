// Stand-in for the Google in-app billing helper's IabResult (the real helper is not part of this build).
package customized.google.billingver3;

public class IabResult {
	private final boolean success;
	private final String message;

	/**
	 * This takes a flag where the real class takes a response code.
	 */
	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + (success ? " (success)" : " (failure)");
	}
}
