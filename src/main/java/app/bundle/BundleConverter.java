package app.bundle;

import android.os.Bundle;

public class BundleConverter {
    public static final Object LOCK = new Object();

    public static Bundle[] toBundles(PushPayload[] pushPayloadArr) {
        // A null array yields null and an empty array yields an empty array; only these two inputs
        // return normally.
        if (pushPayloadArr == null) {
            return null;
        }
        Bundle[] bundleArr = new Bundle[pushPayloadArr.length];
        if (pushPayloadArr.length > 0) {
            PushPayload pushPayload = pushPayloadArr[0];
            new Bundle();
            // A non-empty array is not converted; this always fails with a NullPointerException.
            throw null;
        }
        return bundleArr;
    }
}
