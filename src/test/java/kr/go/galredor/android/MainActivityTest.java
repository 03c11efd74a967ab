/*
 * Runs the app from the splash to MainActivity under Robolectric and checks how MainActivity
 * answers its web page: bridge calls, the screens it opens and their results, image sharing,
 * downloads, app links, logout and keypad input. Its static helpers are shared with the other
 * tests in the package. Those tests call start to reach a running MainActivity, then talk to the
 * static MainActivity.webView through bridge and read its answers through lastUrl. reset clears
 * the NTSApplication flags before each test, because those statics can carry over between tests.
 * Tests that need network answers use serve to start a local HTTP server and stop it in a finally
 * block.
 */
package kr.go.galredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.gun0912.tedonactivityresult.ProxyActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nts.app.core.util.AppUtil;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The path appended to AppUtil.homeUrl for the first page, and again for the page after a
     * confirmed logout.
     */
    static final String HOME_PAGE = "jsonAction.do?actionId=UTBPPZAA01F001";

    /** Robolectric's package has no signature; MainActivity reads one (a certificate) for the FIDO facet id. */
    static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        // Gets the package's mutable PackageInfo, so a signature set on it is seen by the app's
        // own package lookups.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        try {
            KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            X500Name name = new X500Name("CN=Security");
            // Builds a self-signed certificate (issuer and subject are the same name) with serial
            // 1, valid from the epoch to the moment it is built, and signed with SHA256withRSA.
            byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(0), new Date(), name,
                    keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))
                    .getEncoded();
            // The encoded certificate becomes the package's one and only signature.
            info.signatures = new Signature[]{new Signature(cert)};
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so callers need not declare checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Launches SplashScreenActivity and, as the host, runs the screens its intro steps start (a screen's
     * result goes back to the ProxyActivity that asked; a system screen answers "cancelled"), declines the
     * consent dialog, and returns the MainActivity the splash starts last.
     */
    static MainActivity start() throws InterruptedException {
        // Signing has to happen before the splash runs, since MainActivity reads the signature.
        signPackage();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Holds the last ProxyActivity built. Both result branches below deliver to it, so they
        // rely on a ProxyActivity having been started first.
        Activity proxy = null;
        // At most 400 rounds, and only idle rounds sleep 50 ms, so waiting on background work is
        // bounded at about 20 s.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing AlertDialog is answered with its negative button, but only when no screen
            // start is queued.
            if (next == null && dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (next == null) {
                Thread.sleep(50);
            } else if (next.getComponent() == null || !next.getComponent().getPackageName().equals("kr.go.galredor.android")) {
                shadowOf(proxy).receiveResult(next, Activity.RESULT_CANCELED, null);
            } else if (next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                // Returns as soon as MainActivity is started, and builds it from the splash's own
                // intent so that intent's extras reach it.
                return Robolectric.buildActivity(MainActivity.class, next).setup().get();
            } else if (next.getComponent().getClassName().equals(ProxyActivity.class.getName())) {
                // Kept so that the results of the screens it starts can be handed back to it.
                proxy = Robolectric.buildActivity(ProxyActivity.class, next).setup().get();
            } else {
                // Any other screen of the app is run, and the looper is idled so the screen can
                // set its result. The proxy then receives that screen's code and intent.
                Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf(proxy).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        }
        throw new AssertionError("the splash did not start MainActivity");
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the activity class from the component's class name. A missing class fails
            // the test.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void bridge(String json) {
        WebViewClient client = shadowOf(MainActivity.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(MainActivity.webView, "http://app/hybrid_nts_app://" + json));
        // Idling runs the work the bridge posted, so the answer is already loaded when bridge
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastUrl() {
        // The app answers the page by loading javascript: URLs into the same WebView, so the last
        // loaded URL is the latest answer.
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }

    /** A local HTTP server that answers every request with the body given. */
    static HttpServer serve(String text) throws IOException {
        // Port 0 lets the system pick a free port. Tests read it back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // The headers carry the exact body length and must be sent before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Before
    public void reset() {
        // These static flags would otherwise carry over from an earlier test's start.
        NTSApplication.mainStarted = false;
        NTSApplication.appLinkPending = false;
        NTSApplication.appLinkUrl = null;
    }

    @Test
    public void startsAtTheHomePage() throws Exception {
        start();
        assertEquals(AppUtil.homeUrl + HOME_PAGE, lastUrl());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        start();
        bridge("{\"actionId\":\"GET_VERSION\",\"data\":{}}");
        // GET_VERSION is answered by calling fn_getVersion with the version string.
        assertEquals("javascript:fn_getVersion('1.0')", lastUrl());
        bridge("{\"actionId\":\"SET_FONTSIZE\",\"data\":{\"fontSize\":\"large\"}}");
        bridge("{\"actionId\":\"GET_FONTSIZE\",\"data\":{}}");
        assertEquals("javascript:fn_getFontSize('large')", lastUrl());
        bridge("{\"actionId\":\"GET_UUID\",\"data\":{}}");
        String first = lastUrl();
        // A UUID is 36 characters of hex digits and dashes. The second call must return the same
        // value, which shows it is stored rather than made anew.
        assertTrue(first, first.matches(".*\"result\":\"[0-9a-f-]{36}\".*"));
        bridge("{\"actionId\":\"GET_UUID\",\"data\":{}}");
        assertEquals("the UUID is kept", first, lastUrl());
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "s=1");
        bridge("{\"actionId\":\"COOKIE_CLEAR\",\"data\":{}}");
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        // Unlike the FIDO answers, COOKIE_CLEAR reports its errorCode as the string "0".
        assertTrue(lastUrl().contains("\"action\":\"COOKIE_CLEAR\",\"errorCode\":\"0\""));
    }

    @Test
    public void opensItsScreensAndTakesTheirResults() throws Exception {
        MainActivity main = start();
        bridge("{\"actionId\":\"IN_OPEN_URL\",\"data\":{\"url\":\"http://127.0.0.1/in\",\"title\":\"T\"}}");
        // IN_OPEN_URL starts OtherSystemActivity, passing the page's url as loadUrl and its title.
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherSystemActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("http://127.0.0.1/in", in.getStringExtra("loadUrl"));
        assertEquals("T", in.getStringExtra("title"));

        WebViewClient client = shadowOf(MainActivity.webView).getWebViewClient();
        // The first finish of the home page starts WebIntroActivity. A second finish starts
        // nothing, so the intro runs once.
        client.onPageFinished(MainActivity.webView, AppUtil.homeUrl + HOME_PAGE);
        assertEquals("first run shows the intro", WebIntroActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        client.onPageFinished(MainActivity.webView, AppUtil.homeUrl + HOME_PAGE);
        assertNull(shadowOf(main).getNextStartedActivity());

        Intent result = new Intent().putExtra("loadUrl", "http://127.0.0.1/biz")
                .putExtra("params", "{}").putExtra("callActionId", "A1");
        // A result with loadUrl, params and callActionId first loads loadUrl. Once that page
        // finishes, goMobViewPage is called with the action id quoted and the params inserted as
        // they stand.
        main.onActivityResult(8787, Activity.RESULT_OK, result);
        assertEquals("http://127.0.0.1/biz", lastUrl());
        client.onPageFinished(MainActivity.webView, "http://127.0.0.1/biz");
        assertEquals("javascript:goMobViewPage('A1', {})", lastUrl());
    }

    @Test
    public void certificateLoginOpensTheCertificateScreenAndRunsItsAnswer() throws Exception {
        MainActivity main = start();
        shadowOf(main).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge("{\"actionId\":\"CERTLOGIN\",\"data\":{\"redirectUrl\":\"http://127.0.0.1/after\"}}");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // CERTLOGIN starts XSignCertListActivity for request code 7001 with certificationType 1
        // and the redirect URL.
        assertEquals(kr.go.galredor.xsign.XSignCertListActivity.class, classOf(started.intent));
        assertEquals(7001, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("certificationType", -1));
        assertEquals("http://127.0.0.1/after", started.intent.getStringExtra("redirectUrl"));
        // With result code 10000, the returned jsCallString is loaded exactly as given.
        main.onActivityResult(7001, 10000, new Intent().putExtra("jsCallString", "javascript:signed()"));
        assertEquals("javascript:signed()", lastUrl());
        bridge("{\"actionId\":\"ETXIVISN\",\"data\":{\"oidPolicy\":\"1.2.410.200004.5.2.1.1\"}}");
        started = shadowOf(main).getNextStartedActivityForResult();
        // ETXIVISN opens the same kind of request with certificationType 99. Its request code is
        // read from the started intent rather than assumed.
        assertEquals(99, started.intent.getIntExtra("certificationType", -1));
        main.onActivityResult(started.requestCode, 10000, new Intent().putExtra("jsCallString", "javascript:checked()"));
        assertEquals("javascript:checked()", lastUrl());
    }

    @Test
    public void sharesABase64ImageThroughTheFileProvider() throws Exception {
        MainActivity main = start();
        // The data is written to the cache directory under fileName and shared through a chooser
        // that wraps an ACTION_SEND whose stream is a FileProvider content URI.
        bridge("{\"actionId\":\"BASE64_IMG_SHARE\",\"data\":{\"base64String\":\"aGk=\",\"fileName\":\"a.png\"}}");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://kr.go.galredor.android.fileprovider/cache/a.png", uri.toString());
        assertEquals("hi", new String(Files.readAllBytes(new File(main.getCacheDir(), "a.png").toPath())));
    }

    @Test
    public void aWebDownloadEndsInANotificationThatOpensTheFile() throws Exception {
        HttpServer server = serve("report");
        try {
            MainActivity main = start();
            shadowOf(main).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The file name comes from the Content-Disposition header, and the stated length of 6
            // matches the body "report".
            shadowOf(MainActivity.webView).getDownloadListener().onDownloadStart("http://127.0.0.1:"
                    + server.getAddress().getPort() + "/f", "", "attachment; filename=report.txt", "text/plain", 6);
            NotificationManager notifications = main.getSystemService(NotificationManager.class);
            // The download finishes off the main thread, so this polls up to 100 times at 50 ms
            // for the notification.
            for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            // The notification's tap intent carries a FileProvider URI under download/. Reading it
            // back must return the server's body.
            Uri uri = shadowOf(notification.contentIntent).getSavedIntent().getData();
            assertEquals("content://kr.go.galredor.android.fileprovider/download/report.txt", uri.toString());
            try (InputStream in = main.getContentResolver().openInputStream(uri)) {
                assertEquals("report", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void appLinkIsLoadedAfterTheSplash() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("nts-hometax-android://link?action=http%3A%2F%2F127.0.0.1%2Fpage%3Fa%3D1"));
        Robolectric.buildActivity(AppLinkReceiveActivity.class, view).setup();
        // Taking the splash intent off the queue here keeps start's loop from seeing it. start
        // then builds its own splash.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        start();
        assertEquals("http://127.0.0.1/page?a=1", lastUrl());
    }

    @Test
    public void logoutReturnsHomeWhenTheServerConfirms() throws Exception {
        HttpServer server = serve("{\"resultMsg\":{\"code\":\"S\"}}");
        try {
            start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Pointing every server URL at the local server sends the logout request there.
            // homeUrl keeps its trailing slash for HOME_PAGE.
            AppUtil.homeUrl = base + "/";
            AppUtil.serviceUrl = AppUtil.authServerUrl = AppUtil.appServerUrl = AppUtil.webServerUrl
                    = AppUtil.extServerUrl = base;
            // about:blank marks the starting point, and the loop below waits until another URL is
            // loaded.
            MainActivity.webView.loadUrl("about:blank");
            bridge("{\"actionId\":\"LOGOUT\",\"data\":{}}");
            for (int i = 0; i < 100 && "about:blank".equals(lastUrl()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The server's code "S" sends the WebView to the home page under the new homeUrl.
            assertEquals(base + "/" + HOME_PAGE, lastUrl());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void keypadDataThatCannotBeDecryptedStillAnswersThePage() throws Exception {
        MainActivity main = start();
        String cipher = "00000000000000000000000000000000";
        // done receives the keypad's extras. When the cipher data cannot be decrypted, the page
        // still gets an empty first value, the cipher text and the length as a string.
        main.done(new Intent().putExtra("mTK_dataLength", 1).putExtra("mTK_cipherData", cipher));
        assertEquals("javascript:inputValue('','" + cipher + "','1')", lastUrl());
    }
}
