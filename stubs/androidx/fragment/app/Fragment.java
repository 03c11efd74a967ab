// Stand-in for AndroidX's Fragment (Google's repository is not reachable here): the framework's Fragment
// does the work (lifecycle, retained instances).
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
