/*
 * Decides where each URL opened in the launcher web view goes: allowed URLs stay in the view, and
 * the rest are handed to other activities through intents. shouldOverrideUrlLoading first asks
 * isAllowedUrl, which parses the URL and checks its protocol and file part against fixed strings,
 * then picks an intent branch by URL prefix. onPageFinished, once the view reports ready, notifies
 * the service listener, builds a CallNotice from the view's pending URL and payload, and starts a
 * LaunchTask. The error callbacks send the failing URL in an intent that carries the view's
 * package name.
 */
package app.launcher;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pririra.launcher.LauncherServiceListener;
import com.pririra.launcher.view.LauncherWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;

import config.AppConfig;
import logging.Logger2;

public class LauncherWebViewClient extends WebViewClient
{
    /**
     * The launcher view that every callback here works through: it supplies readiness, pending
     * URL, payload and owner, and it starts the activities and shows the toasts.
     */
    public final LauncherWebView webView;

    public LauncherWebViewClient(LauncherWebView webView)
    {
        super();
        this.webView = webView;
    }

    /**
     * Checks that the URL uses one of the accepted protocols and that its file part contains none of the blocked entries.
     *
     * @param urlStr The evaluated URL.
     * @return True if the URL may be loaded inside the web view, false otherwise.
     */
    private boolean isAllowedUrl(String urlStr)
    {
        // Strings that reject a URL when any of them occurs anywhere in its file part; the test is
        // a plain contains, so an entry also matches inside longer names.
        final String[] coll = {
                ListenerRegistry.xorDecode(""),
                PermissionChecker.decode(""),
                ListenerRegistry.xorDecode(""),
                PermissionChecker.decode(""),
                ListenerRegistry.xorDecode(""),
                PermissionChecker.decode(""),
                ListenerRegistry.xorDecode(""),
                PermissionChecker.decode(""),
                ListenerRegistry.xorDecode(""),
                PermissionChecker.decode(""),
                ListenerRegistry.xorDecode(""),
                PermissionChecker.decode(""),
                ListenerRegistry.xorDecode("")
        };

        try
        {
            // new URL throws MalformedURLException for text with no protocol or an unknown one,
            // and the catch below then rejects the URL.
            URL url = new URL(urlStr);
            String protocol = url.getProtocol();
            // getFile returns the path plus any query string, so blocked entries are matched in
            // query parameters too.
            String path = url.getFile();
            Logger2.debug(PermissionChecker.decode(""), ListenerRegistry.xorDecode("") + protocol + PermissionChecker.decode("") + path);

            /* Only the accepted protocols may be loaded. */
            if (!protocol.equals(ListenerRegistry.xorDecode("")) && !protocol.equals(PermissionChecker.decode("")))
                return false;

            /* Reject the file parts containing a blocked entry. */
            if (path != null && path.length() != 0)
            {
                Collection<String> blockedEntries = Arrays.asList(coll);
                for (String fileName : blockedEntries)
                    if (path.contains(fileName))
                        return false;
            }

            /* Otherwise the url is allowed. */
            return true;
        }
        catch (MalformedURLException e)
        {
            Logger2.debug(ListenerRegistry.xorDecode(""), PermissionChecker.decode(""));
            return false;
        }
    }

    /**
     * Once the page is loaded and the view is ready, notifies the service listener and starts the launch task.
     *
     * @param view The view.
     * @param url The URL.
     */
    @Override
    public void onPageFinished(WebView view, String url)
    {
        Logger2.info(ListenerRegistry.xorDecode(""), PermissionChecker.decode("") + url);

        // A page that finishes before the view is ready returns here without calling super or
        // clearing the loading flag, so the launch task starts only for a finish seen after
        // readiness.
        if (!LauncherWebView.isReady(webView)) return;

        LauncherServiceListener serviceListener = LauncherClient.getServiceListener();
        if (serviceListener != null)
        {
            Logger2.debug(ListenerRegistry.xorDecode(""), PermissionChecker.decode(""));
            serviceListener.onService();
        }

        CallNotice notice = new CallNotice(webView);
        // A blank pending URL is replaced by a fixed string, so the notice always gets a URL;
        // getPendingUrl is read twice here.
        notice.setUrl(StringChecks.isBlank(LauncherWebView.getPendingUrl(webView)) ? ListenerRegistry.xorDecode("") : LauncherWebView.getPendingUrl(webView));
        if (LauncherWebView.hasPayload(webView))
            notice.setPayload(LauncherWebView.getPayload(webView));
        notice.setAction(PermissionChecker.decode(""));
        // The task runs with the view's owner, and loading is cleared only after the task has been
        // started.
        LaunchTask task = new LaunchTask(webView, notice, LauncherWebView.getOwner(webView));
        task.start();
        LauncherWebView.setLoading(webView, false);

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Intent errorIntent = new Intent(PermissionChecker.decode(""), Uri.parse(failingUrl));
        errorIntent.addCategory(ListenerRegistry.xorDecode(""));
        errorIntent.putExtra(PermissionChecker.decode(""), webView.getPackageName());
        webView.startActivity(errorIntent);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        // Errors from subresources such as images or scripts are ignored; only a failed main page
        // load opens the error activity.
        if (!request.isForMainFrame()) {
            return;
        }
        Intent errorIntent = new Intent(PermissionChecker.decode(""), request.getUrl());
        errorIntent.addCategory(ListenerRegistry.xorDecode(""));
        errorIntent.putExtra(PermissionChecker.decode(""), webView.getPackageName());
        webView.startActivity(errorIntent);
    }

    /**
     * Handler for SSL errors.
     *
     * @param view The associated view.
     * @param handler The SSL handler to resolve errors.
     * @param error The SSL error.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        super.onReceivedSslError(view, handler, error);

        // cancel stops the load instead of going past the certificate problem, and only then is
        // the failing URL handed to an activity.
        handler.cancel();
        Intent errorIntent = new Intent(ListenerRegistry.xorDecode(""), Uri.parse(error.getUrl()));
        errorIntent.addCategory(PermissionChecker.decode(""));
        errorIntent.putExtra(ListenerRegistry.xorDecode(""), webView.getPackageName());
        webView.startActivity(errorIntent);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Logger2.debug(ListenerRegistry.xorDecode(""), PermissionChecker.decode("") + url);

        // Returning false for a null URL lets the web view handle the navigation itself.
        if (url == null) return false;

        /* Allowed URLs are loaded inside the web view. */
        if (isAllowedUrl(url))
        {
            // Loading by hand and returning true replaces the default navigation; the page still
            // stays in this view.
            view.loadUrl(url);
            return true;
        }

        // Four prefixes pick URLs that go to another activity with the package name extra; one
        // exact value among them opens a typed intent with no data instead.
        if (url.startsWith(ListenerRegistry.xorDecode("")) || url.startsWith(PermissionChecker.decode("")) ||
            url.startsWith(ListenerRegistry.xorDecode("")) || url.startsWith(PermissionChecker.decode("")))
        {
            // trim lets the exact value still match when the URL has surrounding whitespace.
            if (url.trim().equals(ListenerRegistry.xorDecode("")))
            {
                Intent typedIntent = new Intent(PermissionChecker.decode(""));
                typedIntent.setType(ListenerRegistry.xorDecode(""));
                webView.startActivity(typedIntent);
                return true;
            }

            /* Intent carrying the launcher's package name. */
            Intent packageIntent = new Intent(PermissionChecker.decode(""), Uri.parse(url));
            packageIntent.addCategory(ListenerRegistry.xorDecode(""));
            packageIntent.putExtra(PermissionChecker.decode(""), webView.getPackageName());
            // A failed start shows a short toast with a configured message and logs the error;
            // true is still returned, so the view never loads these URLs itself.
            try
            {
                webView.startActivity(packageIntent);
            }
            catch (Exception e)
            {
                Toast.makeText(webView.getApplicationContext(), AppConfig.getString(webView.getApplicationContext(), ListenerRegistry.xorDecode(""), PermissionChecker.decode("")), Toast.LENGTH_SHORT).show();
                Logger2.logError(e);
            }
            return true;
        }
        else if (url.startsWith(ListenerRegistry.xorDecode("")) || url.startsWith(PermissionChecker.decode("")))
        {
            /* View the URL with the content type guessed from its name. */
            String urlType = URLConnection.guessContentTypeFromName(url);
            // The content type is guessed from the URL's file extension and may be null, in which
            // case the intent carries only the data URI.
            final Intent viewIntent = new Intent(ListenerRegistry.xorDecode(""));
            // When no activity can view the URL, the page is loaded in this view instead, so this
            // branch never ends in a toast.
            try
            {
                viewIntent.setDataAndType(Uri.parse(url), urlType);
                webView.startActivity(viewIntent);
            }
            catch (Exception e)
            {
                /* Falls back to loading inside the web view. */
                view.loadUrl(url);
            }
            return true;
        }

        /* Any other URL is handed to the system. */
        final Intent intent = new Intent(PermissionChecker.decode(""), Uri.parse(url));
        // Any other URL gets a generic intent; a failure gets the same toast and log as the prefix
        // branch, and true is returned either way.
        try
        {
            webView.startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(webView.getApplicationContext(), AppConfig.getString(webView.getApplicationContext(), ListenerRegistry.xorDecode(""), PermissionChecker.decode("")), Toast.LENGTH_SHORT).show();
            Logger2.logError(e);
        }

        return true;
    }
}
