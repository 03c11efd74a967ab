/*
 * Turns an incoming link into a pending in-app navigation: onCreate reads the link's "action"
 * query parameter, URL-decodes it as UTF-8 and passes it to handleAppLink. handleAppLink stores it
 * in static NTSApplication fields, then opens MainActivity if that has started, else
 * SplashScreenActivity. A decoding failure still forwards, with a null URL.
 */
package kr.go.galredor.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AppLinkReceiveActivity extends Activity {
	
	public final void handleAppLink(String decodeUrl) {

		Intent mainIntent;

		Logger.log("intent");

		if (NTSApplication.mainStarted) {
			mainIntent = new Intent(AppLinkReceiveActivity.this, MainActivity.class);
			// Brings the existing MainActivity forward and clears activities above it, rather than
			// creating another instance.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Logger.log("islaunched");
		} else {
			Logger.log("not");
			mainIntent = new Intent(AppLinkReceiveActivity.this, SplashScreenActivity.class);
		}

		NTSApplication.appLinkPending = true;
		NTSApplication.appLinkUrl = decodeUrl;

		finish();
		startActivity(mainIntent);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				Logger.log(uri.toString());

				String url = uri.getQueryParameter("action");

				Logger.log("url : " + url);

				try {

					// A missing "action" parameter makes decode throw, so the generic catch
					// forwards null.
					String decodeUrl = URLDecoder.decode(url, "UTF-8");
					Logger.log("decodeurl : " + decodeUrl);



					handleAppLink(decodeUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					handleAppLink(null);

				} catch (Exception e) {

					e.printStackTrace();
					handleAppLink(null);
				}

			}
		}


	}


}
