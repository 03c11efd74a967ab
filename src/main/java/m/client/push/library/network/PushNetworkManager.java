/*
 * Sends push-related HTTP or HTTPS POST requests and returns the response body as one string. post
 * sends a map as a form body and postJSON sends a JSON object's text. Both build the bytes, open a
 * connection by URL scheme, write the body, then read the reply through readContents, which
 * follows up to five redirects via openConnectionCheckRedirects. For HTTPS, a stored flag copied
 * into the shared AppConfig.isPrivateSSL decides whether the static socket factory built by
 * sslExceptionHost is installed, and a stored host list can install a custom hostname check.
 * Bodies are logged as JSON when they parse, raw otherwise.
 */
package m.client.push.library.network;

import app.quavifen.QuaviFenUtils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.SharedHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.utils.PushUtils;

import config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNetworkManager {

	static private final String TAG = "PushNetworkManager";

	
	/**
	 * Connect and read timeouts in milliseconds, each applied separately, so 10000 allows up to 10
	 * seconds to connect and another 10 for each read wait; setTimeout changes it for later
	 * requests.
	 */
	private int timeout = 10000;

	/**
	 * Static, so one factory built by sslExceptionHost is shared by every instance and stays in
	 * place until a later build replaces it.
	 */
	private static SSLSocketFactory privateSSLSocketFactory;
	
	public PushNetworkManager() {

    }
	
	public String post(String url, Map<String, String> params) throws IOException {
		// Without a context, the HTTPS branch skips reading the stored private-SSL flag and uses
		// whatever AppConfig.isPrivateSSL already holds.
		return post(url, params, null);
	}
	public String post(String url, Map<String, String> params, Context context) throws IOException {
		PushLog.v("VERSION ", SharedHelpers.builder("[ 5.2.0.7 | 2023.04.06 | ").append(Build.MODEL).append(" | LEVEL = ")
				.append(String.valueOf(Build.VERSION.SDK_INT)).append(" ]").toString());

		URL postUrl;
		byte[] bytesToPost;
		try {
			postUrl = new URL(url);
			StringBuilder bodyBuilder = new StringBuilder();
			// Keys and values are appended as given, with no URL encoding. A map of a=1 and b=2
			// gives a=1&b=2 in the map's iteration order, and an empty map gives an empty body of
			// zero bytes.
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, String> param = iterator.next();
				bodyBuilder.append(param.getKey()).append('=').append(param.getValue());

				if (iterator.hasNext()) {
					bodyBuilder.append('&');
				}
			}

			String body = bodyBuilder.toString();
			try {
				System.out.print("\n");
				PushLog.i("REQ", "\n---------------------------------------------REQUEST START-----------------------------------------------------");
				// new JSONObject(params) is used only to pretty-print the request for the log; if
				// that fails, the raw body is logged instead.
				Logger.i(true, new JSONObject(params).toString(2) + "' to " + postUrl + " timeout " + timeout);
				PushLog.i("REQ", "\n---------------------------------------------REQUEST END ------------------------------------------------------");
			} catch (JSONException e) {
				Logger.i(body + "to " + postUrl + " timeout " + timeout);
			}
			// getBytes() encodes with the platform default charset.
			bytesToPost = body.getBytes();
		} catch (MalformedURLException e) {
			// A malformed URL surfaces as an unchecked IllegalArgumentException rather than as the
			// declared IOException.
			throw new IllegalArgumentException(QuaviFenUtils.concatStrings("[PushNetworkManager] INVALID URL:: ", url));
		}

		// Returned empty when the scheme is neither http nor https, since no request is made in
		// that case.
		String reply = "";

		if (postUrl.getProtocol().equals("http")){
			final HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();

			try {
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);

				// Fixes the Content-Length to the byte count, so exactly bytesToPost.length bytes
				// must be written before the response is read.
				connection.setFixedLengthStreamingMode(bytesToPost.length);
				connection.setRequestMethod("POST");

				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				
				connection.setRequestProperty("Connection", "close");
				OutputStream payloadStream = connection.getOutputStream();
				payloadStream.write(bytesToPost);
				payloadStream.close();

				// Read before the reply so the status can go into the IOException message if
				// reading fails; getResponseCode itself may throw an IOException, which propagates
				// unchanged.
				final int status = connection.getResponseCode();

				try {
					// A non-JSON reply is still returned; the JSONException below only switches
					// the log to the raw text.
					reply = readContents(connection, "POST");

					System.out.print("\n");
					PushLog.d("RES", "\n---------------------------------------------RESPONSE START------------------------------------------------------");
					Logger.d(true, url);
					Logger.d(true, new JSONObject(reply).toString(1));
					PushLog.d("RES", "\n---------------------------------------------RESPONSE END  ------------------------------------------------------");
				} catch (IOException e) {
					throw new IOException("[PushNetworkManager] Post failed with error code " + status);
				} catch (JSONException e) {
					PushLog.i(TAG, "[PushNetworkManager] Receive DATA: " + reply);
				}
			} finally {
				// Runs on success and on failure, releasing the connection in either case.
				connection.disconnect();
			}

		}else if (postUrl.getProtocol().equalsIgnoreCase("https")){
			if(context != null) {
				// Writes the stored flag into shared global state, so later HTTPS calls made
				// without a context reuse this value.
				AppConfig.isPrivateSSL = PushUtils.getBoolFromStorage("KEY_IS_PRIVATE_SSL", context, false);
				if (AppConfig.isPrivateSSL) {
					// Rebuilds the static factory before the connection is opened, so the check
					// below sees the new one.
					sslExceptionHost(AppConfig.isPrivateSSL);
				}
			}
			final HttpsURLConnection connection = (HttpsURLConnection) postUrl.openConnection();
			// If building the factory failed and none was built before, the connection keeps its
			// default factory.
			if (AppConfig.isPrivateSSL && privateSSLSocketFactory != null) {
				connection.setSSLSocketFactory(privateSSLSocketFactory);
			}
			try {
				final String hostnames= PushUtils.getStringFromStorage("KEY_OPENSSL_HOSTNAME", context, "");
				// The outer check is a substring test on the whole stored string, while the
				// verifier requires an exact, case-insensitive match with one trimmed
				// comma-separated entry. For a stored value "a.com, b.com" and host b.com, the
				// split gives "a.com" and " b.com", and the trimmed second entry matches.
				if(!TextUtils.isEmpty(hostnames) && hostnames.contains(postUrl.getHost())) {
					connection.setHostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String host, SSLSession session) {
							String of[] = hostnames.trim().split(",");
							for (int i = 0; i < of.length; i++) {
								try {
									Logger.i("check host : " + host + "vs " + of[i] + " = " + host.contains(of[i]));
									// Empty entries, such as one left by a trailing comma, are
									// skipped; a host matching no entry is rejected.
									if (!of[i].trim().isEmpty() && host.equalsIgnoreCase(of[i].trim())) {
										return true;
									}
								} catch (Exception e) {
								}
							}
							return false;
						}
					});
				}

				connection.setDoOutput(true);
				connection.setUseCaches(false);


				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);

				connection.setFixedLengthStreamingMode(bytesToPost.length);
				connection.setRequestMethod("POST");

				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

				connection.setRequestProperty("Connection", "close");
				OutputStream payloadStream = connection.getOutputStream();
				payloadStream.write(bytesToPost);
				payloadStream.close();

				final int status = connection.getResponseCode();

				try {
					reply = readContents(connection, "POST");
					try {
						// Parsed only for logging; any parse failure falls back to logging the raw
						// reply and does not change the return value.
						JSONObject jsonObject = new JSONObject(reply);
						PushLog.i(TAG, "[PushNetworkManager] Receive DATA: " + jsonObject.toString(1));
					} catch (Exception e) {
						Logger.i("Receive DATA: " + reply);
					}

				} catch (IOException e) {
					throw new IOException("[PushNetworkManager] Post failed with error code " + status);
				}
			} finally {
				connection.disconnect();
			}

		}
		return reply;
	}

	/**
	 * Follows the same flow as post, but the body is the JSON object's text and the Content-Type
	 * is the given value.
	 */
	public String postJSON(String url, JSONObject json, Context context, String contentType) throws IOException {
		PushLog.v("VERSION ", SharedHelpers.builder("[ 5.2.0.7 | 2023.04.06 | ").append(Build.MODEL).append(" | LEVEL = ")
				.append(String.valueOf(Build.VERSION.SDK_INT)).append(" ]").toString());

		URL postUrl;
		byte[] bytesToPost;
		try {
			postUrl = new URL(url);
			// The compact text is what is sent; the indented form is used only in the log.
			String body = json.toString();

			try {
				System.out.print("\n");
				PushLog.i("REQ", "\n---------------------------------------------REQUEST START-----------------------------------------------------");
				Logger.i(true, json.toString(2) + "' to " + postUrl + " timeout " + timeout);
				PushLog.i("REQ", "\n---------------------------------------------REQUEST END ------------------------------------------------------");
			} catch (JSONException e) {
				Logger.i(body + "to " + postUrl + " timeout " + timeout);
			}
			bytesToPost = body.getBytes();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(QuaviFenUtils.concatStrings("[PushNetworkManager] INVALID URL:: ", url));
		}

		String reply = "";

		if (postUrl.getProtocol().equals("http")) {
			final HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();

			try {
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);

				connection.setFixedLengthStreamingMode(bytesToPost.length);
				connection.setRequestMethod("POST");

				// A null or empty contentType falls back to the form type even though the body is
				// JSON text.
				if (TextUtils.isEmpty(contentType)) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				} else {
					connection.setRequestProperty("Content-Type", contentType);
				}
				connection.setRequestProperty("Connection", "close");
				OutputStream payloadStream = connection.getOutputStream();
				payloadStream.write(bytesToPost);
				payloadStream.close();

				final int status = connection.getResponseCode();

				try {
					reply = readContents(connection, "POST");

					System.out.print("\n");
					PushLog.d("RES", "\n---------------------------------------------RESPONSE START------------------------------------------------------");
					Logger.d(true, url);
					Logger.d(true, new JSONObject(reply).toString(1));
					PushLog.d("RES", "\n---------------------------------------------RESPONSE END  ------------------------------------------------------");
				} catch (IOException e) {
					throw new IOException("[PushNetworkManager] Post failed with error code " + status);
				} catch (JSONException e) {
					PushLog.i(TAG, "[PushNetworkManager] Receive DATA: " + reply);
				}
			} finally {
				connection.disconnect();
			}
		} else if (postUrl.getProtocol().equalsIgnoreCase("https")) {
			if(context != null) {
				// As in post, this updates the shared AppConfig flag that later calls without a
				// context rely on.
				AppConfig.isPrivateSSL = PushUtils.getBoolFromStorage("KEY_IS_PRIVATE_SSL", context, false);
				if (AppConfig.isPrivateSSL) {
					sslExceptionHost(AppConfig.isPrivateSSL);
				}
			}
			final HttpsURLConnection connection = (HttpsURLConnection) postUrl.openConnection();
			if (AppConfig.isPrivateSSL && privateSSLSocketFactory != null) {
				connection.setSSLSocketFactory(privateSSLSocketFactory);
			}
			try {
				final String hostnames= PushUtils.getStringFromStorage("KEY_OPENSSL_HOSTNAME", context, "");
				// Same host-list handling as in post: the verifier is installed only when the
				// stored string contains the URL's host.
				if(!TextUtils.isEmpty(hostnames) && hostnames.contains(postUrl.getHost())) {
					connection.setHostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String host, SSLSession session) {
							String of[] = hostnames.trim().split(",");
							for (int i = 0; i < of.length; i++) {
								try {
									Logger.i("check host : " + host + "vs " + of[i] + " = " + host.contains(of[i]));
									if (!of[i].trim().isEmpty() && host.equalsIgnoreCase(of[i].trim())) {
										return true;
									}
								} catch (Exception e) {
								}
							}
							return false;
						}
					});
				}

				connection.setDoOutput(true);
				connection.setUseCaches(false);


				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);

				connection.setFixedLengthStreamingMode(bytesToPost.length);
				connection.setRequestMethod("POST");

				if (TextUtils.isEmpty(contentType)) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				} else {
					connection.setRequestProperty("Content-Type", contentType);
				}

				connection.setRequestProperty("Connection", "close");
				OutputStream payloadStream = connection.getOutputStream();
				payloadStream.write(bytesToPost);
				payloadStream.close();

				final int status = connection.getResponseCode();

				try {
					reply = readContents(connection, "POST");
					try {
						JSONObject jsonObject = new JSONObject(reply);
						PushLog.i(TAG, "[PushNetworkManager] Receive DATA: " + jsonObject.toString(1));
					} catch (Exception e) {
						Logger.i("Receive DATA: " + reply);
					}

				} catch (IOException e) {
					throw new IOException("[PushNetworkManager] Post failed with error code " + status);
				}
			} finally {
				connection.disconnect();
			}
		}
		return reply;
	}


	/**
	 * Returns the response stream, opening a new connection for each redirect; automatic following
	 * is turned off so each hop can be checked here.
	 */
	private InputStream openConnectionCheckRedirects(URLConnection c, String method)
			throws IOException {
		boolean redirect;
		int redirectCount = 0;
		InputStream is = null;

		do {
			redirect = false;

			if (c instanceof HttpURLConnection) {
				((HttpURLConnection) c).setInstanceFollowRedirects(false);
			}
			try {
				is = c.getInputStream();
			} catch (Exception e){
				// Reached when getInputStream throws, for example on an error status. The error
				// body is read and logged, and is stays null unless a later redirect hop succeeds.
				HttpURLConnection hc = (HttpURLConnection)c;
				int statusCode = hc.getResponseCode();
				String statusMessage = hc.getResponseMessage();
				BufferedReader eis = new BufferedReader(new InputStreamReader(hc.getErrorStream()));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				while((line = eis.readLine()) != null){
					buffer.append(line);
				}
				eis.close();
				Logger.e("status code : " + statusCode);
				Logger.e("message  : " + statusMessage);
				Logger.e("detatil : " + buffer);
			}

			if (c instanceof HttpURLConnection) {
				HttpURLConnection hc = (HttpURLConnection) c;
				int responseCode = hc.getResponseCode();

				if (responseCode >= 300 && responseCode <= 307 && responseCode != 306
						&& responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
					URL base = hc.getURL();
					String location = hc.getHeaderField("Location");
					URL target = null;
					if (location != null) {
						target = new URL(base, location);
					}
					hc.disconnect();

					// Throws a SecurityException when there is no Location, when the target scheme
					// is not http or https, or after five redirects have been followed, so a sixth
					// redirect fails.
					if (target == null
							|| !(target.getProtocol().equals("http") || target.getProtocol()
							.equals("https"))
							|| redirectCount >= 5) {
						throw new SecurityException("illegal URL redirect");
					}

					redirect = true;
					if (target.getProtocol().equals("https")) {
						c = (HttpsURLConnection) target.openConnection();
					} else {
						c = (HttpURLConnection) target.openConnection();
					}
					// Only a 307 copies the method onto the new connection; other redirect codes
					// leave the new connection's default method.
					if (responseCode == 307) {
						((HttpURLConnection) c).setRequestMethod(method);
					}

					redirectCount++;
				}
			}
		} while (redirect);

		// Null here means the last hop failed without redirecting; post and postJSON turn this
		// IOException into their "Post failed" message with the status code.
		if (is == null) {
			throw new IOException("No response stream");
		}
		return is;
	}
	
	/**
	 * Decodes the stream as UTF-8 and joins lines without separators, so a two-line reply a and b
	 * comes back as ab.
	 */
	private String readContents(HttpURLConnection c, String method) throws IOException {
		StringBuffer reply = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				openConnectionCheckRedirects(c, method), "UTF-8"));
		
		String line;
		while ((line = reader.readLine()) != null) {
			reply.append(line);
		}
		reader.close();

		return reply.toString();
	}

	/**
	 * Builds a TLS context around the trust manager below and stores its factory in the static
	 * field. If setup throws, the stack trace is printed and the previous factory, possibly null,
	 * stays.
	 */
	private void sslExceptionHost(final boolean isPrivateSSL) {
		final TrustManager[] certs = new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
				try {
						if(isPrivateSSL)
						{
							return;
						}
						for (X509Certificate cert : chain) {
							cert.checkValidity();
						}
				} catch (java.security.cert.CertificateExpiredException e) {
					throw new java.security.cert.CertificateException("Certificate not valid or trusted.");
				} catch (java.security.cert.CertificateNotYetValidException e) {
					throw new java.security.cert.CertificateException(e.getMessage());
				}
			}
			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
				try {
						if(isPrivateSSL)
						{
							return;
						}
						for (X509Certificate cert : chain) {
							cert.checkValidity();
						}
				} catch (java.security.cert.CertificateExpiredException e) {
					throw new java.security.cert.CertificateException("Certificate not valid or trusted.");
				} catch (java.security.cert.CertificateNotYetValidException e) {
					throw new java.security.cert.CertificateException(e.getMessage());
				}
			}
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
		try {
			SSLContext cxt = SSLContext.getInstance("TLS");
			cxt.init(null, certs, new java.security.SecureRandom());
			privateSSLSocketFactory = cxt.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Affects only requests started after the call; the value is in milliseconds.
	 */
	public void setTimeout(int timout){
		this.timeout = timout;
	}
	
	/**
	 * Returns the value's ISO-8859-1 bytes decoded as KSC5601; the remaining lines only log each
	 * pairwise charset round trip. Characters outside ISO-8859-1 become ? when encoded.
	 */
	public String exWNKoreanEncoder(String value) {
		String converted = value;
		try {
			converted = new String(value.getBytes("iso-8859-1"), "ksc5601");
			Logger.i("utf-8 -> euc-kr        : " + new String(value.getBytes("utf-8"), "euc-kr"));
			Logger.i("utf-8 -> ksc5601       : " + new String(value.getBytes("utf-8"), "ksc5601"));
			Logger.i("utf-8 -> x-windows-949 : " + new String(value.getBytes("utf-8"), "x-windows-949"));
			Logger.i("utf-8 -> iso-8859-1    : " + new String(value.getBytes("utf-8"), "iso-8859-1"));

			Logger.i("iso-8859-1 -> euc-kr        : " + new String(value.getBytes("iso-8859-1"), "euc-kr"));
			Logger.i("iso-8859-1 -> ksc5601       : " + new String(value.getBytes("iso-8859-1"), "ksc5601"));
			Logger.i("iso-8859-1 -> x-windows-949 : " + new String(value.getBytes("iso-8859-1"), "x-windows-949"));
			Logger.i("iso-8859-1 -> utf-8         : " + new String(value.getBytes("iso-8859-1"), "utf-8"));

			Logger.i("euc-kr -> utf-8         : " + new String(value.getBytes("euc-kr"), "utf-8"));
			Logger.i("euc-kr -> ksc5601       : " + new String(value.getBytes("euc-kr"), "ksc5601"));
			Logger.i("euc-kr -> x-windows-949 : " + new String(value.getBytes("euc-kr"), "x-windows-949"));
			Logger.i("euc-kr -> iso-8859-1    : " + new String(value.getBytes("euc-kr"), "iso-8859-1"));

			Logger.i("ksc5601 -> euc-kr        : " + new String(value.getBytes("ksc5601"), "euc-kr"));
			Logger.i("ksc5601 -> utf-8         : " + new String(value.getBytes("ksc5601"), "utf-8"));
			Logger.i("ksc5601 -> x-windows-949 : " + new String(value.getBytes("ksc5601"), "x-windows-949"));
			Logger.i("ksc5601 -> iso-8859-1    : " + new String(value.getBytes("ksc5601"), "iso-8859-1"));

			Logger.i("x-windows-949 -> euc-kr     : " + new String(value.getBytes("x-windows-949"), "euc-kr"));
			Logger.i("x-windows-949 -> utf-8      : " + new String(value.getBytes("x-windows-949"), "utf-8"));
			Logger.i("x-windows-949 -> ksc5601    : " + new String(value.getBytes("x-windows-949"), "ksc5601"));
			Logger.i("x-windows-949 -> iso-8859-1 : " + new String(value.getBytes("x-windows-949"), "iso-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If the first conversion throws UnsupportedEncodingException, the input is returned
		// unchanged; if only a later logging line throws, the converted value is still returned.
		return converted;
	}

}
