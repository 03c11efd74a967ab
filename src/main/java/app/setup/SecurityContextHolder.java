/*
 * Weakly holds the context that the security init and scan tasks share.
 */
package app.setup;

import android.content.Context;

import java.lang.ref.WeakReference;

public class SecurityContextHolder {

    public WeakReference<Context> contextRef;

    public SecurityContextHolder(Context context) {
        this.contextRef = new WeakReference<>(context);
    }
}
