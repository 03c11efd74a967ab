package app.alvorix;

/** The scan engine's events, as the scan screen receives them. */
public interface ScanCallback {
    void onScanStarted(String scanType, int maxProgress);

    /** score above 41 is a detection. */
    void onAppScanned(String packageName, float score);

    /** message is empty for a clean package, else what was found. */
    void onPackageChecked(String packageName, String message);

    void onProgress(boolean progressUpdate);

    void onScanFinished(String scanType);
}
