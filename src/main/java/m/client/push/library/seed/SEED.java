package m.client.push.library.seed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED-128 (ECB, PKCS#7 padding) of encrypted push fields. The key is the UTF-8 bytes of the
 * key text (the PSID or the PBK key), cut or zero-padded to 16 bytes.
 */
public class SEED {

	public static byte[] decryptFromBase64(String base64, String key) throws Exception {
		return process(false, Base64.decode(base64, Base64.DEFAULT), key);
	}

	public static String encryptToBase64(byte[] plain, String key) throws Exception {
		return Base64.encodeToString(process(true, plain, key), Base64.NO_WRAP);
	}

	private static byte[] process(boolean encrypt, byte[] input, String key) throws Exception {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine(), new PKCS7Padding());
		cipher.init(encrypt, new KeyParameter(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16)));
		byte[] out = new byte[cipher.getOutputSize(input.length)];
		int len = cipher.processBytes(input, 0, input.length, out, 0);
		len += cipher.doFinal(out, len);
		return Arrays.copyOf(out, len);
	}
}
