/*
 * Sends FIDO UAF requests and registration checks as HTTPS POSTs on background threads, and hands
 * the results to caller callbacks. Each request builds a fresh client through createHttpClient.
 * That client is tied to a new host-checking trust manager and a TLS 1.2 socket factory, and both,
 * with the SSL context, are kept in static fields. Those statics are shared across threads, so
 * setting the URL, building the client and capturing the context and trust manager all happen
 * under a lock on the class. Type-1 requests put their own pair back under the same lock before
 * reading the server certificate from the session cache, or from the trust manager's stored copy.
 * Each client's connection manager is shut down when its thread ends.
 */
package com.dream.magic.fido.rpsdk.https;

import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.soltato.etc.TimeUtil;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FidoHttpsClient
{
    /**
     * Holds the last client made by sendRequest or checkRegDevice; each request replaces it, so it
     * reflects only the most recent call.
     */
    private static HttpClient httpClient;

    /**
     * SSL context of the most recently built client; findPeerCertificate reads its client session
     * cache, so it must belong to the connection whose certificate is wanted.
     */
    private static SSLContext sslContext;

    /**
     * Trust manager of the most recent client; it holds the encoded leaf certificate captured
     * during the handshake, which is used when the session cache yields nothing.
     */
    private static HostVerifyingTrustManager trustManager;

    /** network timeouts in milliseconds **/
    private static int connectTimeout = 30000;
    private static int socketTimeout = 30000;

    /**
     * Target URL whose host the next trust manager will check; createHttpClient reads it, so
     * setUrl must run first.
     */
    private static String url;

    /**
     * Returns the stored URL unchanged so the call can be chained.
     */
    public static String setUrl(String targetUrl)
    {
        url = targetUrl;

        return url;
    }

    /**
     * Builds a client whose https scheme (port 443) uses a Tls12SocketFactory over a new trust
     * manager bound to the host of url with strict hostname checks, and whose http scheme (port
     * 80) uses plain sockets. As a side effect it overwrites the trustManager and sslContext
     * statics, and the caller must shut down the returned client's connection manager.
     */
    public static HttpClient createHttpClient()
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        HttpParams params;
        PlainSocketFactory plainSocketFactory;
        Scheme plainScheme, secureScheme;
        SchemeRegistry schemeRegistry;
        ClientConnectionManager httpsConnectionManager;
        HttpClient httpsClient;
        SSLSocketFactory sslSocketFactory;

        trustManager = new HostVerifyingTrustManager();
        // If url is malformed, setHost leaves the host null, and the hostname check during the
        // handshake receives that null.
        trustManager.setHost(url);
        trustManager.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

        sslSocketFactory = new Tls12SocketFactory(trustManager); // TLS v1.2 추가
        // Kept so findPeerCertificate can look up the sessions that this factory's handshakes
        // produce.
        sslContext = ((Tls12SocketFactory)sslSocketFactory).getSslContext();

        params = new BasicHttpParams();
        // Timeouts are copied into params here, so only clients built after a setTimeouts call use
        // the new values.
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        schemeRegistry = new SchemeRegistry();
        plainSocketFactory = (PlainSocketFactory)PlainSocketFactory.getSocketFactory();
        plainScheme = new Scheme("http", plainSocketFactory, 80);
        secureScheme = new Scheme("https", sslSocketFactory, 443);
        schemeRegistry.register(plainScheme);
        schemeRegistry.register(secureScheme);

        // The thread-safe manager owns this client's connections; shutting it down closes them,
        // which is why each request thread does so in finally.
        httpsConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpsClient = new DefaultHttpClient(httpsConnectionManager, params);

        return httpsClient;
    }

    /**
     * Stores client as the current static client and returns it as given, so the call can wrap
     * createHttpClient.
     */
    public static HttpClient setHttpClient(HttpClient client)
    {
        httpClient = client;

        return client;
    }

    /**
     * Both values are in milliseconds and take effect for clients created afterwards; under
     * HttpClient's params, 0 means no timeout.
     */
    public static void setTimeouts(final int connect, final int socket)
    {
        connectTimeout = connect;
        socketTimeout = socket;
    }

    /**
     * Posts data to targetUrl on a new thread and returns at once; the listener runs on that
     * worker thread. It receives onError for a status of 400 or more or for any exception. On
     * success it receives onSuccess with body, server certificate and header table when
     * requestType is 1, and onResponse with the body when it is 2. Any other requestType gets no
     * callback after a successful exchange.
     */
    public static void sendRequest(final String targetUrl,
                                   final int requestType,
                                   final String data,
                                   final HttpResponseListener listener)
    {
        DebugLog.debug("TIME", ">>>>>>>2HTTP Send>>>>>>>>>>");
        DebugLog.debug("FidoSDK","Http send url : " + targetUrl);
        DebugLog.debug("FidoSDK","Http send data : " + data);
        // Starts the auth timer on the caller's thread; the worker stops it only after a status
        // below 400.
        CheckAuthTime.timeStart();

        new Thread() {
            @Override
            public final void run()
            {
                HttpClient client = null;
                try
                {
                    if (false)
                    {
                        throw (InvocationTargetException) null;
                    }
                    TimeUtil.timeEnd("Http send ");
                    TimeUtil.timeStart("Network time (rpsdk)");
                    Hashtable<String, String> hash = new Hashtable<String, String>();

                    SSLContext requestContext;
                    HostVerifyingTrustManager requestTrustManager;
                    // The lock keeps the URL set, the client build and the capture of sslContext
                    // and trustManager together, so another thread cannot swap the statics between
                    // these steps.
                    synchronized (FidoHttpsClient.class)
                    {
                        FidoHttpsClient.setUrl(targetUrl);

                        client = setHttpClient(createHttpClient());
                        // Local copies keep this request's context and trust manager even if a
                        // later request replaces the statics before this response arrives.
                        requestContext = sslContext;
                        requestTrustManager = trustManager;
                    }

                    URI uri = new URI(targetUrl);

                    HttpPost httpPost = new HttpPost();
                    httpPost.setURI(uri);

                    httpPost.setHeader(HTTP.CONTENT_TYPE, "application/fido+uaf; charset=utf-8");
                    httpPost.setHeader("Accept", "application/fido+uaf");

                    DebugLog.debug("a", "URL : " + targetUrl);
                    // A null data sends the POST with no body.
                    if (data != null)
                    {
                        DebugLog.debug("a", "data : " + data);

                        StringEntity entity = new StringEntity(data, HTTP.UTF_8);

                        httpPost.setEntity(entity);
                    }

                    HttpResponse response = client.execute(httpPost);
                    // The body is read before the status check so that error reports can include
                    // it.
                    String resData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

                    Header[] headers = response.getAllHeaders();

                    // Only the first header named additionalTokens, in any letter case, is kept,
                    // stored under the name as the server spelled it.
                    for(int i = 0; i < headers.length; i ++){
                        if(headers[i].getName().equalsIgnoreCase("additionalTokens")){
                            hash.put(headers[i].getName(), headers[i].getValue());
                            break;
                        }
                    }

                    // Listeners get null rather than an empty table when the header is absent.
                    if(hash.size() == 0)
                        hash = null;

                    int status = response.getStatusLine().getStatusCode();

                    DebugLog.debug("a", "Response Status : " + status);

                    // A status of 400 or above goes to onError with status and body, e.g. a 404
                    // reports "SatusCode : 404/ Message : " followed by the body. Statuses below
                    // 400 continue.
                    if (status >= 400)
                    {
                        listener.onError("SatusCode : " + status + "/ Message : " + resData);
                        return;
                    }

                    DebugLog.debug("NetWork LOG", "response (" + status + ") : " + resData);
                    DebugLog.debug("NetWork LOG", "===================================== ");

                    DebugLog.debug("TIME", ">>>>>>>3HTTP Rev>>>>>>>>>>");

                    CheckAuthTime.timeEnd(false);

                    // type 1 passes the server certificate along, type 2 only the response body
                    if (requestType == 1)
                    {
                        X509Certificate cert;
                        // Putting this request's context and trust manager back under the lock
                        // makes getPeerCertificate read this connection's session and stored
                        // certificate, not those of a request that started later.
                        synchronized (FidoHttpsClient.class)
                        {
                            sslContext = requestContext;
                            trustManager = requestTrustManager;
                            cert = getPeerCertificate();
                        }

                        // If findPeerCertificate returns null, this line throws and the catch
                        // below reports it through onError.
                        DebugLog.debug("TIME", " x509cert : " + cert.getSubjectDN());

                        listener.onSuccess(resData, cert, hash);
                    }
                    else if(requestType == 2)
                    {
                        listener.onResponse(resData);
                    }

                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                    e.getTargetException();
                }
                catch (Exception e)
                {
                    listener.onError(e.getMessage());
                    e.printStackTrace();
                }
                finally
                {
                    // client is null only when createHttpClient threw; otherwise the pooled
                    // connections are released on every exit path.
                    if (client != null)
                    {
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        }.start();
    }

    /**
     * Posts {site, userId} as JSON to targetUrl on a new thread and answers through callback with
     * a FidoResult. The result is code 0 with the CNT value when STATUS equals Succeded, and code
     * 4001 with a message for other statuses, HTTP errors and exceptions.
     */
    public static void checkRegDevice(final String targetUrl,
                                      final String site,
                                      final String userId,
                                      final RegCheckCallback callback)
    {
        DebugLog.debug("TIME", ">>>>>>>10HTTP Send>>>>>>>>>>");
        CheckAuthTime.timeStart();

        new Thread()
        {
            @Override
            public final void run()
            {
                HttpClient client = null;
                try
                {
                    TimeUtil.timeStart("start Network rpsdk checkRegDevice");
                    Hashtable<String, String> hash = new Hashtable<String, String>();
                    synchronized (FidoHttpsClient.class)
                    {
                        FidoHttpsClient.setUrl(targetUrl);

                        client = setHttpClient(createHttpClient());
                    }

                    URI uri = new URI(targetUrl);

                    HttpPost httpPost = new HttpPost();
                    httpPost.setURI(uri);

                    httpPost.setHeader("Cache-Control", "no-cache");
                    httpPost.setHeader(HTTP.CONTENT_TYPE, "application/json");
                    httpPost.setHeader("Accept", "application/json");

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("site", site);
                    jsonParam.put("userId", userId);

                    StringEntity entity = new StringEntity(jsonParam.toString(), HTTP.UTF_8);
                    httpPost.setEntity(entity);

                    DebugLog.debug("a", "URL : " + targetUrl);
                    DebugLog.debug("NetWork LOG", "URL : " + targetUrl);
                    DebugLog.debug("NetWork LOG", "params : " + entity.toString());

                    HttpResponse response = client.execute(httpPost);

                    // The body is read before the HTTP status is checked, so its text goes into
                    // the 4001 message for error statuses.
                    String resData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    DebugLog.debug("a", "responseString :: [" + resData + "]");
                    DebugLog.debug("NetWork LOG", "responseString :: [" + resData + "]");

                    Header[] headers = response.getAllHeaders();

                    for(int i = 0; i < headers.length; i ++){
                        if(headers[i].getName().equalsIgnoreCase("additionalTokens")){
                            hash.put(headers[i].getName(), headers[i].getValue());
                            break;
                        }
                    }

                    if(hash.size() == 0)
                        hash = null;

                    // The body is parsed before the status check, so a non-JSON error page throws
                    // here and is reported through the catch with the parser's message instead of
                    // the status. org.json's getString also throws when STATUS or CNT is missing.
                    jsonParam = new JSONObject(resData);

                    String status = null;
                    if(jsonParam.getString("STATUS") != null)
                        status = jsonParam.getString("STATUS");

                    int getStatus = response.getStatusLine().getStatusCode();

                    DebugLog.debug("a", "Response Status : " + getStatus);
                    DebugLog.debug("NetWork LOG", "Response Status : " + getStatus);

                    TimeUtil.timeEnd("end Network rpsdk checkRegDevice");
                    DebugLog.debug("TIME", ">>>>>>>10HTTP Rev>>>>>>>>>>");

                    CheckAuthTime.timeEnd(false);

                    // Any status of 400 or more yields 4001 carrying the status and the body.
                    if (getStatus >= 400)
                    {
                        FidoResult result = new FidoResult(4001, "SatusCode : " + getStatus + "/ Message : " + resData + "");
                        callback.onResult(result);
                        return;
                    }

                    if (status != null)
                    {
                        FidoResult result;
                        if(jsonParam.getString("CNT") != null){
                            String count = null;
                            count = jsonParam.getString("CNT");
                            String msg = null;

                            // The match is exact and case-sensitive, e.g. STATUS "Succeded" with
                            // CNT "2" yields FidoResult(0, "2").
                            if(status.equals("Succeded")){
                                result = new FidoResult(0, count);
                                callback.onResult(result);
                            }else{
                                result = new FidoResult(4001, status + "(" + msg + ")");
                                callback.onResult(result);
                            }
                        }else{
                            result = new FidoResult(4001, "CNT is null");
                            callback.onResult(result);
                        }
                    }else{
                        FidoResult result = new FidoResult(4001, "STATUS is null");
                        callback.onResult(result);
                    }
                }
                catch (Exception e)
                {
                    FidoResult result = new FidoResult(4001,  e.getMessage());
                    callback.onResult(result);
                    e.printStackTrace();
                }
                finally
                {
                    if (client != null)
                    {
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        }.start();
    }

    /**
     * Returns the client of whichever request last ran setHttpClient; that request's thread may
     * already have shut its connections down.
     */
    public static HttpClient getHttpClient()
    {
        return httpClient;
    }

    /**
     * Reads the static sslContext and trustManager, so a caller that needs a specific connection's
     * certificate must set those first under the class lock, as sendRequest does.
     */
    public static X509Certificate getPeerCertificate()
    {
        return findPeerCertificate();
    }

    /**
     * Takes the first id the client session cache yields and returns the leaf of that session's
     * peer chain. When the session is unverified, lacks the legacy chain call, has a null leaf, or
     * the cache is empty, it decodes the DER leaf saved by the trust manager instead. Returns null
     * when no context has been built or decoding fails.
     */
    private static X509Certificate findPeerCertificate()
    {
        SSLSessionContext sessionContext;
        X509Certificate certArray[], cert = null;

        if (null != sslContext)
        {
            sessionContext = sslContext.getClientSessionContext();

            Enumeration<byte[]> sessionIds = sessionContext.getIds();

            if (sessionIds != null && sessionIds.hasMoreElements())
            {
                byte[] sessionId = sessionIds.nextElement();

                try
                {
                    SSLSession sslSession = sessionContext.getSession(sessionId);

                    certArray = sslSession.getPeerCertificateChain();

                    // Index 0 is the server's own certificate, in the chain order TLS uses.
                    cert = certArray[0];

                    if (cert != null)
                    {
                        return cert;
                    }
                }
                catch (SSLPeerUnverifiedException e)
                {
                    byte[] encodedCert = trustManager.getEncodedCert();

                    try
                    {
                        cert = X509Certificate.getInstance(encodedCert);
                    }
                    catch (CertificateException ex)
                    {
                        ex.printStackTrace();
                    }

                    return cert;
                }
                catch (UnsupportedOperationException e)
                {
                    byte[] encodedCert = trustManager.getEncodedCert();

                    try
                    {
                        cert = X509Certificate.getInstance(encodedCert);
                    }
                    catch (CertificateException ex)
                    {
                        ex.printStackTrace();
                    }

                    return cert;
                }
                catch (Throwable e)
                {
                    // the certificate seen by the trust manager is still decoded before the error is passed on
                    byte[] encodedCert = trustManager.getEncodedCert();

                    try
                    {
                        X509Certificate.getInstance(encodedCert);
                    }
                    catch (CertificateException ex)
                    {
                        ex.printStackTrace();
                    }

                    throw e;
                }

                // Reached when the chain's leaf is null; falls back to the stored encoding.
                byte[] encodedCert = trustManager.getEncodedCert();

                try
                {
                    cert = X509Certificate.getInstance(encodedCert);
                }
                catch (CertificateException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // With no cached session, only the trust manager's copy remains.
                byte[] encodedCert = trustManager.getEncodedCert();
                try
                {
                    cert = X509Certificate.getInstance(encodedCert);
                }
                catch (CertificateException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            DebugLog.debug("a", "tsslcontext is null");
            return null;
        }

        return cert;
    }

}
