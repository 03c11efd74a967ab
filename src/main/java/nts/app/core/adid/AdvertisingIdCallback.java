package nts.app.core.adid;

/**
 * Told when the advertising id cannot be had; the id itself goes to the page.
 */
public interface AdvertisingIdCallback {

    void onError(Exception e);
}
