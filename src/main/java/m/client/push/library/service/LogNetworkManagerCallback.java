package m.client.push.library.service;

/**
 * Result of a LogNetworkManager request: success, then the answer or the error text.
 */
public interface LogNetworkManagerCallback {
	void onResult(boolean success);

	void onResultObject(String response);
}
