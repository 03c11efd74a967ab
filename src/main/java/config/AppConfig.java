package config;

/**
 * App-wide settings shared by several parts. isPrivateSSL: the push receiver server uses a
 * private certificate (PushNetworkManager sets it from KEY_IS_PRIVATE_SSL before each request).
 */
public class AppConfig {
	public static boolean isPrivateSSL = false;
}
