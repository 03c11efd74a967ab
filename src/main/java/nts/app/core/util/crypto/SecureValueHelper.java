/*
 * Keeps one AES key for the process: it is loaded from private preferences, or on first init a
 * 256-bit key is made and saved there. encrypt and decrypt use that key with a fresh 12-byte IV on
 * each encrypt, and store the IV followed by the ciphertext and tag as one base64 string. init
 * must run first, since before it the key is null and Cipher.init fails.
 */
package nts.app.core.util.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts small values the app keeps in its preferences (AES-GCM, base64 of iv + cipher text).
 * The key is made once and kept in the app's private preferences.
 */
public class SecureValueHelper {

    public static final SecureValueHelper instance = new SecureValueHelper();

    private static final String PREFS = "nts.secure";
    private static final String KEY = "k";

    private SecretKey key;

    /**
     * Synchronized and idempotent: later calls return at once, and a stored key is reused, so
     * values encrypted earlier stay readable.
     */
    public synchronized void init(Context context) {
        if (key != null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = pref.getString(KEY, null);
        if (stored != null) {
            key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            return;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key = generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so the key is on disk before init returns.
        pref.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
    }

    public String encrypt(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Example: 5 plain bytes give 12 IV bytes, 5 cipher bytes and a 16-byte tag, 33 bytes
        // before base64.
        return Base64.encodeToString(ByteBuffer.allocate(iv.length + body.length).put(iv).put(body).array(),
                Base64.NO_WRAP);
    }

    public String decrypt(String encoded) throws GeneralSecurityException {
        byte[] all = Base64.decode(encoded, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, 12));
        // The first 12 bytes are the IV. A changed value or a different key fails the tag check
        // with AEADBadTagException.
        return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
    }
}
