// Stand-in for AndroidX's ActivityResultLauncher (Google's repository is not reachable here).
package androidx.activity.result;

import androidx.core.app.ActivityOptionsCompat;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input, ActivityOptionsCompat options);
}
