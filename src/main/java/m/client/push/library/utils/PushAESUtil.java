package m.client.push.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, so that equal keys give equal names in the encrypted store) with a device key made
 * once and kept in the app's private preferences. Also holds the server's encrypted PBK key.
 */
public class PushAESUtil {

	private static PushAESUtil sInstance;

	private final SecretKeySpec mKey;
	private final Context mContext;

	private PushAESUtil(Context context) {
		mContext = context.getApplicationContext();
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".PUSH_KEY", Context.MODE_PRIVATE);
		String stored = prefs.getString("AES_KEY", null);
		byte[] key;
		if (stored == null) {
			key = new byte[16];
			new SecureRandom().nextBytes(key);
			prefs.edit().putString("AES_KEY", Base64.encodeToString(key, Base64.NO_WRAP)).commit();
		} else {
			key = Base64.decode(stored, Base64.NO_WRAP);
		}
		mKey = new SecretKeySpec(key, "AES");
	}

	public static synchronized PushAESUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAESUtil(context);
		}
		return sInstance;
	}

	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, mKey);
		return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public String decrypt(String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, mKey);
		return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	/** The server's PBK message key as stored (encrypted); "" when none was given. */
	public String getkey() {
		return PushUtils.getUserStringFromStorage("KEY_PBK", mContext, "");
	}
}
