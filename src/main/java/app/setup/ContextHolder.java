/*
 * Keeps a context only through a weak reference, so holding this object does not keep the context
 * alive.
 */
package app.setup;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextHolder {

    public WeakReference<Context> contextRef;

    public ContextHolder(Context context) {
        this.contextRef = new WeakReference<>(context);
    }
}
