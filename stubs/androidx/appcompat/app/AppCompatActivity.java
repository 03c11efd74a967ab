// Stand-in for AndroidX's AppCompatActivity (Google's repository is not reachable here): the framework's
// action bar behind getSupportActionBar().
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
