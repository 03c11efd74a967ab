package m.client.push.library.implement;

/**
 * Called once the FCM token is known (empty when none could be had).
 */
public interface OnTokenListener {
	void onCompleted(String token);
}
