package m.client.push.library.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import m.client.push.library.common.PushLog;

/**
 * Reads the push library's license file, the asset res/push_license.txt: lines "key=value",
 * the app id under APP_ID. Without the file the app id is "".
 */
public class FileUtils {

	public static String getAppIdFromLicense(Context context) {
		try (InputStream in = context.getAssets().open("res/push_license.txt")) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("APP_ID=")) {
					return line.substring("APP_ID=".length()).trim();
				}
			}
		} catch (Exception e) {
			PushLog.e("FileUtils", "no push license: " + e.getMessage());
		}
		return "";
	}
}
