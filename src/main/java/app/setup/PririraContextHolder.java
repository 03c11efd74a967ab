/*
 * Weakly holds a context along with the LauncherLinker used to initialise the Pririra SDK. The
 * constructor does not set the linker, so it must be assigned before type 0 reaches an init call.
 */
package app.setup;

import android.content.Context;

import com.pririra.launcher.LauncherLinker;

import java.lang.ref.WeakReference;

public class PririraContextHolder {

    public WeakReference<Context> contextRef;

    public LauncherLinker launcherLinker;

    public PririraContextHolder(Context context) {
        this.contextRef = new WeakReference<>(context);
    }
}
