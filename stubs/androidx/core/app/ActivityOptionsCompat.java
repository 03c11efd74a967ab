// Stand-in for AndroidX's ActivityOptionsCompat (Google's repository is not reachable here).
package androidx.core.app;

import android.os.Bundle;

public abstract class ActivityOptionsCompat {
    public abstract Bundle toBundle();
}
