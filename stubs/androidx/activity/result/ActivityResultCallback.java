// Stand-in for AndroidX's ActivityResultCallback (Google's repository is not reachable here).
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
