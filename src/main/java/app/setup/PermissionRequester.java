/*
 * Builds a stream of permission results for an activity it holds weakly. requestPermissions starts
 * a single-item stream from PermissionHelper.REQUEST_SIGNAL and runs it through
 * PermissionTransformer with the requested names. It then maps the outcome into RxResultData.
 * getPermissions supplies a list that depends on the API level.
 */
package app.setup;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import kr.go.galredor.model.RxResultData;
import mapping.PermissionResultMapper;
import observable.MappedStream;
import observable.SingleItemStream;
import permissions.PermissionHelper;
import permissions.PermissionTransformer;
import reactive.Stream;

public class PermissionRequester {

    public WeakReference<AppCompatActivity> activityRef;

    public final String[] getPermissions() {
        // From API level 30 up, READ_PHONE_NUMBERS is added to the two permissions requested below
        // that level.
        return Build.VERSION.SDK_INT >= 30 ? new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS", "android.permission.WRITE_EXTERNAL_STORAGE"} : new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    public Stream<RxResultData> requestPermissions(String... strArr) {
        // get() yields null once the activity has been collected, and that null goes to the helper
        // as is.
        PermissionHelper helper = new PermissionHelper(this.activityRef.get());
        Object signal = PermissionHelper.REQUEST_SIGNAL;
        SingleItemStream itemStream = new SingleItemStream<>(signal);
        Stream stream = (Stream) new PermissionTransformer(helper, strArr).transform(itemStream);
        PermissionResultMapper mapper = PermissionResultMapper.INSTANCE;
        return new MappedStream<>(stream, mapper);
    }

    public PermissionRequester(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
