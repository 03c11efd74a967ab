/*
 * Sends HTTP requests through one Volley RequestQueue held in static fields and reports library
 * errors to a log server. getInstance creates the instance and the queue on its first call and
 * replaces the stored context on every call. sendErrorLog therefore depends on getInstance having
 * run first, because it reads mContext and posts through mReqQue. Each report is a JSON summary
 * posted as the form field "log". A failed post is retried until the shared static error_count
 * reaches MAX_LOG_COUNT.
 */
package m.client.push.library.service;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogNetworkManager {
    public static LogNetworkManager instance = null;
    /**
     * Built once from the first context given to getInstance; both request methods add to it.
     */
    public static RequestQueue mReqQue = null;
    /**
     * Bounds retries in sendErrorLog. With 2, a failing report is posted with retry counts 0, 1
     * and 2, then the counter resets, so there are three POSTs in all.
     */
    public final int MAX_LOG_COUNT = 2;
    /**
     * Static, so every report in flight shares one counter and one limit.
     */
    public static int error_count = 0;

    /**
     * Overwritten by every getInstance call, so reports use the most recent context.
     */
    public static Context mContext = null;

    /**
     * NoConnectionError is tested before NetworkError because Volley makes it a subclass of
     * NetworkError; reversing the order would report it as "NetworkError". Types not listed return
     * "unknown".
     */
    static public String getErrorLog(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "TimeOutError";
        } else if (error instanceof NoConnectionError) {
            return "NoConnectionError";
        } else if (error instanceof AuthFailureError) {
            return "AuthFailureError";
        } else if (error instanceof ServerError) {
            return "ServerError";
        } else if (error instanceof NetworkError) {
            return "NetworkError";
        } else if (error instanceof ParseError) {
            return "ParseError";
        }
        return "unknown";
    }

    /**
     * Mirrors getErrorLog, but an unlisted error type logs nothing at all.
     */
    static public void errorLog(VolleyError error) {
        if (error instanceof TimeoutError) {
            Logger.e("TimeOutError");
        } else if (error instanceof NoConnectionError) {
            Logger.e("NoConnectionError");
        } else if (error instanceof AuthFailureError) {
            Logger.e("AuthFailureError");
        } else if (error instanceof ServerError) {
            Logger.e("ServerError");
        } else if (error instanceof NetworkError) {
            Logger.e("NetworkError");
        } else if (error instanceof ParseError) {
            Logger.e("ParseError");
        }
    }

    static public LogNetworkManager getInstance(Context inContext) {
        if (instance == null) {
            instance = new LogNetworkManager();
            mReqQue = Volley.newRequestQueue(inContext);
        }
        mContext = inContext;
        return instance;
    }

    public LogNetworkManager() {
    }

    /**
     * The '?' and param are appended as given, so param must already be URL-encoded. Success calls
     * only onResult(true), never onResultObject, and the queue's default retry policy applies.
     */
    public void requestGET(String url, String param, final LogNetworkManagerCallback callback) {

        Logger.i(url + param);

        StringRequest postRequest = new StringRequest(Request.Method.GET, url + '?' + param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Logger.i(response);

                        callback.onResult(true);
                    }
                }, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorLog(error);
                        callback.onResult(false);

					}
		});
		mReqQue.add(postRequest);
	}

	/**
	 * Parameters go in the form body through getParams. On success the callback receives
	 * onResult(true) and then the raw response; on error it receives onResult(false) and then the
	 * error name from getErrorLog.
	 */
	public void requestPOST(final String url, final HashMap<String,String> reqparams, final LogNetworkManagerCallback callback){

		Logger.i(url + reqparams.toString());


		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

                        Logger.d(response);

                        callback.onResult(true);

                        callback.onResultObject(response);
					}
				}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorLog(error);
                callback.onResult(false);

                callback.onResultObject(getErrorLog(error));
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {

                return reqparams;
            }

        };
        // 6000 * 10 gives a 60000 ms timeout, and 0 retries means Volley never resends;
        // sendErrorLog handles its own retries.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(6000 * 10, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mReqQue.add(postRequest);
    }

    public void sendErrorLog(String error) {
        sendErrorLog(error, 0);
    }

    /**
     * retry_count is only written into the report; the retry limit comes from error_count.
     */
    private void sendErrorLog(final String error, final int retry_count) {


        HashMap<String , String> data = new HashMap<String, String>();

        JSONObject saveInfo = new JSONObject();

        try {
            PushConfigInfo configInfo = PushHandler.getInstance().getPushConfigInfo(mContext);
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            // 포맷지정
            SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");

            saveInfo.put("lib-version","5.2.0.7, (2023.04.06)");
            saveInfo.put("deviceid",PushUtils.getDeviceId(mContext));
            saveInfo.put("cuid",PushHandler.getInstance().getPushCuid(mContext));
            saveInfo.put("psid",PushHandler.getInstance().getPushPsid(mContext));
            saveInfo.put("pushtype",configInfo.getPushType());
            saveInfo.put("policy",configInfo.getServerPolicy());
            saveInfo.put("model",android.os.Build.MODEL);
            saveInfo.put("OS-version",android.os.Build.VERSION.SDK_INT);
            saveInfo.put("time",CurDateFormat.format(date).toString());
            saveInfo.put("retry count :",""+retry_count);
            saveInfo.put("error",""+error);

        } catch (JSONException e) {
            // The upload happens in finally, so the fields added before a JSON failure are still
            // sent.
            e.printStackTrace();
        } finally {
            try {
                // toString(1) indents by one space. If it fails, "log" is left out and the POST
                // goes without it.
                data.put("log",saveInfo.toString(1));
            }catch (Exception ignore){

            }

            String LOG_SERVER_URL = PushUtils.getStringFromStorage("LOG_SERVER_URL", mContext, "");


            // An empty URL means nothing is posted and no retry is scheduled.
            if (!TextUtils.isEmpty(LOG_SERVER_URL)) {
                LogNetworkManagerCallback requestCallback = new LogNetworkManagerCallback() {
                    @Override
                    public void onResult(boolean success) {

                        // Success, or hitting the limit, resets the shared counter. Otherwise the
                        // callback waits 200 ms and reposts with the counter incremented, so a
                        // report that fails twice is sent again with retry count 2.
                        if (success || error_count >= MAX_LOG_COUNT) {
                            error_count = 0;
                        } else {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendErrorLog(error, ++error_count);

                        }

                    }

                    @Override
                    public void onResultObject(String response) {

                    }
                };
                // The path is appended with no separator, so the stored URL must end with its own
                // separator.
                requestPOST(LOG_SERVER_URL +"putAppLog.ctl", data, requestCallback);
            }
        }
    }

}
