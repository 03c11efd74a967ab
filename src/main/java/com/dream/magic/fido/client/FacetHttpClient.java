/*
 * Sends one HTTP GET or POST on a new background thread and reports the body or the error through
 * a NetworkCallback. Each attempt builds a fresh Apache HttpClient whose https scheme uses a
 * TlsSocketFactory and HostnameTrustManager. These are bound to the host of the URL last stored
 * with setUrl, so setUrl must run before getHttpClient. Redirect statuses are followed up to five
 * times, only when the server sends FIDO-AppID-Redirect-Authorized containing true and the
 * Location is relative. POST bodies come from the static payload set earlier with setPayload.
 */
package com.dream.magic.fido.client;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import android.annotation.TargetApi;
import android.os.Process;

import com.dream.magic.fido.uaf.protocol.kfido.KFIDOType;
import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.soltato.etc.TimeUtil;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class FacetHttpClient {
	private static final String TAG = "g";

	/**
	 * Read by buildSslSocketFactory to set the expected certificate host. It is shared by all
	 * threads, so sendRequest writes and uses it under the class lock.
	 */
	private static String requestUrl;
	/**
	 * Body sent by every later POST until it is replaced; GET ignores it.
	 */
	private static String payload;

	public static String getTag() {
		return TAG;
	}

	public static void setPayload(String payload) {
		FacetHttpClient.payload = payload;
	}

	/**
	 * Returns at once, and the callback methods run on the worker thread, not the caller's. A
	 * reqType of GET in any case selects GET; any other value selects POST.
	 */
	@TargetApi(19)
	public static void sendRequest (final String url, final NetworkCallback callback, final String reqType) {
		FidoLog.debug("TIME", ">>>>>>>4Facet Send>>>>>>>>>>");

		Thread t = new Thread(new Runnable() {
            public void run()
            {
                Process.setThreadPriority(0); // Set default thread priority
                FidoLog.debug(TAG, "threadPriority : "+Process.getThreadPriority(android.os.Process.myTid()));

				try {
					String uri = "";

					// Counts the redirects followed. The check redirects<5 comes before the
					// increment, so five redirects are followed and the sixth is refused.
					int redirects = 0;

					boolean flag = true;

					uri = url;
					FacetHttpClient.setUrl(uri);

					// Each pass performs one request. flag is set again only when a redirect is
					// followed, so the loop ends after exactly one callback.
					while (flag) {

						CheckAuthTime.timeStart();

						flag = false;
						HttpClient httpClient;
						// Setting the URL and building the client under one class lock stops
						// another thread from changing requestUrl in between. That would bind the
						// trust manager to the wrong host.
						synchronized (FacetHttpClient.class) {
							FacetHttpClient.setUrl(uri);
							httpClient = FacetHttpClient.getHttpClient();
						}
						HttpResponse response = null;
						HttpRequestBase methodToUse;


						URI _uri = new URI(uri);

						if (reqType.equalsIgnoreCase("GET")) {
							TimeUtil.timeStart("Network time(trustFacet)");
							HttpGet httpGet = new HttpGet();
							httpGet.setURI(_uri);
							methodToUse = httpGet;
							FidoLog.debug(TAG, "url : " + url);
							FidoLog.debug(TAG, "httpGet : "+httpGet.toString());
							httpGet.setHeader("Cache-Control","no-cache");
							httpGet.setHeader("Pragma", "no-cache");
							httpGet.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");

						} else {
							TimeUtil.timeStart("Network time(해지 restful)");
							FidoLog.debug(TAG, "해지 restful url : " +url);
							HttpPost httpPost = new HttpPost();
							httpPost.setURI(_uri);
							methodToUse = httpPost;
							httpPost.setHeader("Cache-Control","no-cache");
							httpPost.setHeader("Pragma", "no-cache");
							httpPost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
							if(getPayload() !=null) {
								FidoLog.debug("NetWork LOG", "해지 restful mPayLoad : " + getPayload());
								httpPost.setEntity(new StringEntity(getPayload(), "UTF-8"));
							}
						}

						response = httpClient.execute(methodToUse);
						int stat = response.getStatusLine().getStatusCode();
						FidoLog.debug(TAG, "stat is " +stat);
						// Treats 300, 301, 302, 303, 305 and 307 as redirects. A 304 or 306, and
						// any redirect without the authorization header, falls through to normal
						// body handling.
						if((stat >= 300 && stat <= 307) && stat != 306 && stat != 304) {
							FidoLog.debug(TAG, "redirection..");

							Header hdrFlag = response.getFirstHeader("FIDO-AppID-Redirect-Authorized");

							// Follow the redirect only when the server authorizes it
							if(hdrFlag!=null && hdrFlag.getValue().contains("true")) {
								uri = response.getFirstHeader("Location").getValue();
								FidoLog.debug(TAG, "redirects is " +redirects);
								// Only a relative Location is followed: it is resolved against the
								// current URI, the old connection manager is shut down, and the
								// loop repeats. For example, ../y against the path /a/b/c resolves
								// to /a/y.
								if(uri!=null  && !(uri.contains("http")) && redirects<5) {
									FidoLog.debug(TAG, "redirectflag is true..");
									redirects = redirects + 1;
									uri = _uri.resolve(uri).toString();
									httpClient.getConnectionManager().shutdown();
									flag = true;
									continue;
								}
								// An authorized redirect to an absolute location, a null Location
								// value, or a sixth redirect ends the request with onSuccess(null)
								// and no body.
								FidoLog.debug(TAG, "location.contains(\"http\") case..");
								httpClient.getConnectionManager().shutdown();
								callback.onSuccess(null);
								return;
							}
						}

						FidoLog.debug(TAG, "redirectflag is false");
						// Reads the whole body as UTF-8 before shutting down the connection
						// manager, since shutdown releases the connection the entity is read from.
						String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
						httpClient.getConnectionManager().shutdown();
						FidoLog.debug("TIME", ">>>>>>>5Facet Rev>>>>>>>>>>");
						TimeUtil.timeEnd("Network time( trustFacet 또는 해지 )");
						CheckAuthTime.timeEnd(false);
						FidoLog.debug("NetWork LOG", " response : "+response.toString());
						FidoLog.debug("NetWork LOG", " responseString : "+responseString);
						FidoLog.debug("NetWork LOG", "=================================");

						callback.onSuccess(responseString);

					}

				} catch (Exception e) {
					e.printStackTrace();
					callback.onError(e.getMessage());
				}


            }
        }); t.start();
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String setUrl(String url) {
		requestUrl = url;
		return url;
	}

	/**
	 * Builds a new client on every call; the caller shuts down its connection manager when done.
	 */
	public static HttpClient getHttpClient() {
		return buildHttpClient();
	}

	public static String getPayload() {
		return payload;
	}

	/**
	 * Returns null if the trust manager or TLS context cannot be created. buildHttpClient catches
	 * any failure that follows and uses a default client.
	 */
	private static SSLSocketFactory buildSslSocketFactory() {
		try {
			HostnameTrustManager trustManager = new HostnameTrustManager();
			trustManager.setHostFromUrl(FacetHttpClient.requestUrl);
			trustManager.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			TlsSocketFactory sslSocketFactory = new TlsSocketFactory(trustManager);
			sslSocketFactory.getSslContext();
			return sslSocketFactory;
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * Timeouts come from KFIDOType. http uses plain sockets on port 80 and https uses the TLS
	 * factory on 443, both under a thread-safe connection manager. Any exception yields a
	 * DefaultHttpClient with library defaults instead.
	 */
	private static HttpClient buildHttpClient() {
		try {

			TlsSocketFactory sslSocketFactory = (TlsSocketFactory) FacetHttpClient.buildSslSocketFactory();
			BasicHttpParams params = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(params, KFIDOType.mConnectTimeOut);
			HttpConnectionParams.setSoTimeout(params, KFIDOType.mReadTimeOut);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			return new DefaultHttpClient(cm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}
}
