/*
 * Holds the Android-specific TLS hooks. The constructor builds an ordered list of socket adapters
 * and keeps only those whose c() reports true. d and f pass a socket to the first kept adapter
 * whose a() accepts it; when none accepts, d does nothing and f returns null. b wraps the trust
 * manager in m8.b_2 when Android's X509TrustManagerExtensions can be built from it, and otherwise
 * falls back to o8.a_2 built from c(trustManager). h asks the system network security policy
 * whether cleartext traffic to a host is allowed.
 */
package android.tls;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import d8.w_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import android.tls.h_2;
import m8.i_2;
import m8.j_2;
import m8.k_2;

public final class AndroidPlatform extends h_2 {
    public static final AndroidPlatform instance = null;
    /**
     * Both parts must hold: h_2.c.c() must be true and the device must run API level 29 or later.
     */
    public static final boolean isSupported = h_2.c.c() && Build.VERSION.SDK_INT >= 29;
    public final List<k_2> policies;

    public AndroidPlatform() {
        // The first entry is created only on a Dalvik VM at API level 29 or above, and is null in
        // that slot otherwise.
        List policies = q2.a_2.A(new k_2[]{
                "Dalvik".equals(System.getProperty("java.vm.name")) && Build.VERSION.SDK_INT >= 29 ? new m8.a_2() : null,
                new j_2(m8.f_2.f),
                new j_2(i_2.a),
                new j_2(m8.g_2.a)});
        ArrayList<k_2> arrayList = new ArrayList<>();
        // List order is kept, so d and f try the adapters in the sequence given above.
        for (Object next : policies) {
            if (((k_2) next).c()) {
                arrayList.add((k_2) next);
            }
        }
        this.policies = arrayList;
    }

    @Override
    public y5.a_2 b(X509TrustManager trustManager) {
        y5.a_2 cleaner = null;
        X509TrustManagerExtensions extensions = null;
        try {
            // The extensions constructor throws IllegalArgumentException for trust managers it
            // cannot wrap; the exception is swallowed and the fallback below is used instead.
            extensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException e) {
        }
        if (extensions != null) {
            cleaner = new m8.b_2(trustManager, extensions);
        }
        // cleaner is non-null exactly when the extensions were built, so o8.a_2 is used only after
        // that constructor threw.
        return cleaner == null ? new o8.a_2(c(trustManager)) : cleaner;
    }

    @Override
    public void d(SSLSocket sslSocket, String hostname, List<? extends w_2> protocols) throws IOException, NoSuchMethodException {
        Iterator<k_2> it = this.policies.iterator();
        k_2 socketAdapter = null;
        while (it.hasNext()) {
            k_2 next = it.next();
            if (next.a(sslSocket)) {
                socketAdapter = next;
                break;
            }
        }
        if (socketAdapter != null) {
            socketAdapter.d(sslSocket, hostname, protocols);
        }
    }

    @Override
    public String f(SSLSocket sslSocket) throws NoSuchMethodException {
        Iterator<k_2> it = this.policies.iterator();
        k_2 socketAdapter = null;
        while (it.hasNext()) {
            k_2 next = it.next();
            if (next.a(sslSocket)) {
                socketAdapter = next;
                break;
            }
        }
        return socketAdapter != null ? socketAdapter.b(sslSocket) : null;
    }

    @Override
    @SuppressLint({"NewApi"})
    public boolean h(String hostname) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
