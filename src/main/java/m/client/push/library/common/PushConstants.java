package m.client.push.library.common;

/**
 * Tunables of the push library. They are not final: PushHandler overwrites them from the
 * upns section of assets/res/Manifest.xml (reconnect-interval, reallocate-interval,
 * retry-regist-count), and UPNSJobService from the restart interval.
 */
public class PushConstants {
	public static String GCM_SENDER_ID = "";
	// ms between worker runs when no restart interval is configured
	public static int KEEP_ALIVE_INTERVAL = 60000;
	// "auto" or a number of registration attempts
	public static String MAX_ATTEMPTS = "2";
	// ms within which a repeated registration is dropped
	public static long REGISTER_DELAY = 3000;
	// ms before the 1st, 2nd and later reconnect
	public static int RETRY_INTERVAL_CNT1 = 5000;
	public static int RETRY_INTERVAL_CNT2 = 10000;
	public static int RETRY_INTERVAL_CNT3 = 30000;
	// ms bound of the random wait before asking for another broker
	public static int REALLOCATE_INTERVAL_CNT1 = 10000;
	public static int REALLOCATE_INTERVAL_CNT2 = 30000;
	public static int REALLOCATE_INTERVAL_CNT3 = 60000;
}
