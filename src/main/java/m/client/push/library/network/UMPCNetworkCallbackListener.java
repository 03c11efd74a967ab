package m.client.push.library.network;

import org.json.JSONObject;

/**
 * Receives the JSON answer of a UMPC request (PushManager.updatePurchase/updateSession).
 */
public interface UMPCNetworkCallbackListener {
	void onResult(JSONObject result);
}
