// Stand-in for AndroidX's FragmentActivity (Google's repository is not reachable here): an Activity that
// also carries ComponentActivity's registerForActivityResult, dispatched through onActivityResult.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

public class FragmentActivity extends Activity {
    private static final int FIRST_REQUEST_CODE = 0x10000;
    private final SparseArray<Registration<?, ?>> registrations = new SparseArray<>();

    private static final class Registration<I, O> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    public <I, O> ActivityResultLauncher<I> registerForActivityResult(
            final ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // Request codes count up from 0x10000 in registration order, and registering is accepted
        // at any point in the lifecycle, whereas ComponentActivity's registry picks the codes
        // itself and throws if a lifecycle owner registers after it is STARTED.
        final int requestCode = FIRST_REQUEST_CODE + registrations.size();
        registrations.put(requestCode, new Registration<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input, ActivityOptionsCompat options) {
                startActivityForResult(contract.createIntent(FragmentActivity.this, input), requestCode,
                        options == null ? null : options.toBundle());
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?, ?> registration = registrations.get(requestCode);
        if (registration != null) {
            registration.deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
