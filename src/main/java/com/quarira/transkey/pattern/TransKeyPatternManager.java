/*
 * Builds a pattern-input view from the launching Intent's extras, sets up its cipher key and
 * appearance, and turns each finished pattern into a result Intent for the action listener. The
 * constructor runs loadExtras, which picks a key (derived, supplied or generated) and hands the
 * cipher and one InputState to the view. addPatternCtrlView then attaches the view after a device
 * policy check. The view writes encrypted cells into that shared InputState as they are drawn.
 * onPatternDetected reads them back through buildResultIntent, reports done or cancel, and
 * schedules ClearPatternTask, which reads the view and patternActive through the static accessors.
 */
package com.quarira.transkey.pattern;

import app.quavifen.QuaviFenUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.SharedHelpers;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.InputState;
import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.KeyDerivation;
import com.quarira.transkey.pattern.zhanghai.DisplayMode;
import com.quarira.transkey.pattern.zhanghai.OnPatternListener;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.security.RsaDataEncryptor;
import com.quarira.transkey.support.HashAlgorithms;
import com.quarira.transkey.support.LogStrings;
import com.quarira.transkey.util.DeviceStatusChecker;
import com.quarira.transkey.util.KeypadType;
import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.util.RandomSource;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternManager implements OnPatternListener {

	private final String		tag		= this.getClass().getSimpleName();
	private Context				context;

	private TransKeyPatternView	patternView;

	private ViewGroup			container;
	/**
	 * Guards add and remove so the view is attached at most once and only detached when attached.
	 */
	private boolean				ctrlViewAdded		= false;
	/**
	 * True from onPatternStart until onPatternDetected. ClearPatternTask checks it so a stroke
	 * begun during the clear delay is not wiped.
	 */
	private boolean				patternActive		= false;
	public InputState viewData;
	private ITransKeyActionListener iTransKeyActionListener;

	private final Runnable		clearPatternRunnable	= new ClearPatternTask(this);
	/**
	 * Static, so the value loaded by the most recently constructed manager applies to every
	 * instance.
	 */
	public static int			CLEAR_PATTERN_DELAY_MILLI	= 700;

	public TransKeyPatternManager(final Context context, Intent keypadData, ViewGroup container) {
		this.context = context;
		patternView = new TransKeyPatternView(context);
		this.container = container;

		loadExtras(keypadData);
		patternView.setTransKeyViewData(viewData);
		patternView.setOnPatternListener(this);

	}

	/**
	 * Static accessors let ClearPatternTask reach private state without holding extra references.
	 */
	public static TransKeyPatternView getPatternView(TransKeyPatternManager manager) {
		return manager.patternView;
	}

	public static boolean isPatternActive(TransKeyPatternManager manager) {
		return manager.patternActive;
	}

	/**
	 * When the Intent has no extras nothing is set, viewData stays null, and later calls that read
	 * viewData cannot proceed.
	 */
	private void loadExtras(Intent extras) {
		Bundle data = extras.getExtras();
		if (data != null) {
			Logger2.log(tag, LogStrings.decode(""));
			data.getInt("mTK_cryptType", 0);
			Logger2.log(tag, PopupWindows.decode(""));
			String cryptName = data.getString("mTK_cryptAlgorithm");
			// Falls back to the SEED algorithm name when the extra is absent.
			if (cryptName == null) 
			{
				cryptName = "SEED";
			}
			Logger2.log(tag, LogStrings.decode(""));
			TransKeyCipher cipher = new TransKeyCipher(cryptName);

			byte[] salt_arr = data.getByteArray("");

			byte[] iv_arr = data.getByteArray("");

			int iv_count = data.getInt("mTK_Pbkdf_initalVector", 0);

			// pbkdf2 체크
			if (salt_arr != null) {
				/* PBKDF2 알고리즘 적용 */

				byte[] generatedSecury = null;
				try {
					// A non-empty iv selects the three-argument derivation with iv_count
					// iterations (0 if the extra is missing). Otherwise the one-argument form is
					// used.
					if ((iv_arr != null) && (iv_arr.length != 0)) {
						generatedSecury = generateKey(salt_arr, iv_arr, iv_count);
					} else {
						generatedSecury = generateKey(salt_arr);
					}
				} catch (Exception e) {
					Logger2.log(tag, PopupWindows.decode("") + e.getMessage());
				}

				// If derivation threw or returned null, the mTK_secureKey extra is used instead.
				if (generatedSecury != null) {
					cipher.setSecureKey(generatedSecury);
				} else {
					cipher.setSecureKey(data.getByteArray("mTK_secureKey"));
				}
			} else {

				byte[] secureKey = data.getByteArray("mTK_secureKey");
				Logger2.log(tag, PopupWindows.decode("") + secureKey);

				if (secureKey != null) {
					cipher.setSecureKey(secureKey);
				} else {
					cipher.generateSecureKey();
				}
			}

			// The same InputState object goes to the view, so the cells the view encrypts land in
			// the object this manager later reads.
			viewData = new InputState(data);
			Logger2.log(tag, LogStrings.decode("") + viewData.talkBack);
			patternView.setTalkBack(viewData.talkBack);
			patternView.setTransKeyViewData(viewData);
			patternView.setTransKeyCipher(cipher);
			patternView.setPatternColor(viewData.patternMainColor, viewData.patternSubColor);
			patternView.setLineColor(viewData.lineColor);
			patternView.setInStealthMode(viewData.stealthMode);
			patternView.setDotSizeRatio(viewData.dotSizeRatio);
			patternView.setLineSizeRatio(viewData.lineSizeRatio);
			CLEAR_PATTERN_DELAY_MILLI = viewData.clearPatternDelay;
		}
	}

	private Intent buildResultIntent() {
		Intent resultIntent = new Intent();
		TransKeyCipher cipher2 = patternView.getTransKeyCipher();
		InputState viewData2 = patternView.getTransKeyViewData();

		// The key is returned even when the cipher generated it, so the receiver has what it needs
		// to decrypt.
		resultIntent.putExtra("mTK_secureKey", cipher2.getSecureKey());

		resultIntent.putExtra("mTK_dataLength", viewData2.dataLength);

		String encodedCipherData = TransKeyCipher.asHexString(viewData2.cipherData);

		resultIntent.putExtra("mTK_cipherData", encodedCipherData);

		byte[] key = cipher2.getSecureKey();

		// The MAC string is prefixed to the unpadded encoded data to form mTK_cipherDataEx.
		String mac = SharedHelpers.keypadMac(encodedCipherData, key, 16);

		String macEncodedCipherData = mac + encodedCipherData;
		resultIntent.putExtra("mTK_cipherDataEx", macEncodedCipherData);

		String dataformat = viewData2.rsaDataFormat;

		// RSA output is added only when a non-empty format string was configured.
		if ((dataformat != null) && (!dataformat.equals("")))
		{
			// RSA 버전 제작
			resultIntent.putExtra("mTK_rsa_data_format", RsaDataEncryptor.encrypt(viewData2.rsaDataFormat, macEncodedCipherData, key));
		}
		
		/*
		 * 패딩이 필요한 상황이면 더미 블록을 덧붙인다.
		 */
		int dataLen = viewData2.dataLength;

		// Pads only when some cells were entered but fewer than maxLength. For example, maxLength
		// 6 and dataLength 4 give two dummy blocks. dataLength 0 or at least maxLength adds none.
		if ((dataLen > 0) && (dataLen < viewData2.maxLength)) {
			int iterCount = viewData2.maxLength - dataLen;
			/* 입력 문자열 길이가 IntputState 에 설정한 길이 보다 작을 경우 패턴인식 대기 후 암호화 데이터 길이를 넘겨준다. */
			for (int i = 0; i < iterCount; i++) {
				byte[] temp = new byte[16];
				// Dummy blocks start with 0x00, 0x00, unlike pattern cells (0x0B, position) and
				// random decoys (0xFF, 0xFF).
				temp[0] = 0x00;

				// Bytes 2 to 15 are random when useRandom is set and stay zero otherwise.
				if (viewData2.useRandom) {
					temp[1] = 0x00;
					/*
					 * rand 값을 set한다.
					 */
					RandomSource rs = RandomSource.getInstance();

					byte[] randByte = new byte[14];
					rs.nextBytes(randByte);
					System.arraycopy(randByte, 0, temp, 2, 14);
				} else {
					temp[1] = 0x00;
					byte[] randByte = new byte[14];
					System.arraycopy(randByte, 0, temp, 2, 14);
				}

				byte[] cipherByte = new byte[16];
				cipherByte = cipher2.encryptData(temp, cipherByte.length);

				String cipherStr = Utils.byteArrayToHex(cipherByte);

				// Each encrypted dummy block is joined with the data built so far, and the result
				// replaces encodedCipherData.
				encodedCipherData = QuaviFenUtils.newInsertedBuilder(0, encodedCipherData).append(cipherStr).toString();
			}
		}

		// The MAC is recomputed over the padded data, so mTK_cipherDataExPadding carries its own
		// MAC, separate from mTK_cipherDataEx.
		String macEncodedCipherData2 = SharedHelpers.keypadMac(encodedCipherData, key, 16);

		String macEncodedCipherData3 = new StringBuilder().append(macEncodedCipherData2).append(encodedCipherData).toString();

		resultIntent.putExtra("mTK_cipherDataExPadding", macEncodedCipherData3);

		return resultIntent;
	}

	/**
	 * Returns the negative policy code after showing it in a toast, or 0 once the view is
	 * attached. Needs viewData, so extras must have been loaded.
	 */
	public int addPatternCtrlView(RelativeLayout.LayoutParams params) {
		DeviceStatusChecker policyChecker = new DeviceStatusChecker(context, viewData.securityPolicy);

		int RET;

		int ErrorCode;
		ErrorCode = policyChecker.check(KeypadType.PATTERN);
		if (ErrorCode < 0) {
			RET = ErrorCode;

			String errMsg = LogStrings.decode("") + RET;
			Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
			return RET;
		}

		// A repeated call after a successful add still returns 0 but does not add the view again.
		if (!ctrlViewAdded) {
			patternView.setLayoutParams(params);
			container.addView(patternView);
			ctrlViewAdded = true;
		}
		RET = 0;
		return RET;
	}

	/**
	 * Clears the drawing before detaching. Calling it when the view is not attached does nothing.
	 */
	public void removePatternCtrlView() {
		if (ctrlViewAdded) {
			patternView.clearPattern();
			container.removeView(patternView);
			ctrlViewAdded = false;
		}
	}

	@Override
	public void onPatternStart() {
		Logger2.log(tag, PopupWindows.decode(""));
		patternActive = true;
	}

	@Override
	public void onPatternCleared() {
		Logger2.log(tag, PopupWindows.decode(""));
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern) {
		Logger2.log(tag, PopupWindows.decode(""));
	}

	@Override
	public void onPatternDetected(List<PatternCell> pattern) {
		Logger2.log(tag, LogStrings.decode(""));

		patternActive = false;
		// pattern.size() counts drawn cells only, not random decoys. With minCellCount 4 and three
		// cells drawn, the display shows WRONG and cancel still receives a full result Intent.
		if (pattern.size() < viewData.minCellCount) {
			Logger2.log(tag, PopupWindows.decode(""));
			patternView.setDisplayMode(DisplayMode.WRONG);
			if (iTransKeyActionListener != null) {
				iTransKeyActionListener.cancel(buildResultIntent());
			}
		} else {
			if (iTransKeyActionListener != null) iTransKeyActionListener.done(buildResultIntent());
		}
		// Posted in both branches, so any finished pattern is cleared after the delay unless a new
		// stroke is under way.
		patternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
	}

	public byte[] generateKey(byte[] saltBytes) throws GeneralSecurityException {
		// Passes the bytes where the three-argument form passes the password, with an empty second
		// input, 1024 iterations and 16 bytes of output.
		return KeyDerivation.derive(HashAlgorithms.defaultAlgorithm(), saltBytes, new byte[]{}, 1024, 16);
	}

	public byte[] generateKey(byte[] passwordBytes, byte[] saltBytes, int iterations) throws GeneralSecurityException {
		// Derives a 16-byte key with the default hash algorithm and the caller's iteration count.
		return KeyDerivation.derive(HashAlgorithms.defaultAlgorithm(), passwordBytes, saltBytes, iterations, 16);
	}

	public void setiTransKeyActionListener(ITransKeyActionListener actionListener) {
		this.iTransKeyActionListener = actionListener;
	}
}
