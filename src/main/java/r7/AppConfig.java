package r7;

import nts.app.core.util.AppUtil;

/**
 * The web service whose cookies go with a certificate registration.
 */
public class AppConfig {
    public static String domain = AppUtil.serviceUrl;
}
