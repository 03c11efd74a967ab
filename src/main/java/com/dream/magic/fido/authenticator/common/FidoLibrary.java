/*
 * Holds process-wide library state: one lazily created shared instance that remembers the
 * certificate the caller selected, plus a static sign type whose default 1 equals
 * SIGNTYPE_CMS_SIGN.
 */
package com.dream.magic.fido.authenticator.common;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.authenticator.local.kfido.KFIDOCertInfo;

public class FidoLibrary {
	private static FidoLibrary fidoLibrary = null;
	private static String TAG = "FidoLibrary";
	
	/**
	 * Static and public, so setSignType and direct writes change the same shared value; neither
	 * path checks it against the two constants.
	 */
	public static int signType = 1;
	public static final int SIGNTYPE_CMS_SIGN = 1;
	public static final int SIGNTYPE_CRYPT_SIGN = 2;
	

	private KFIDOCertInfo selectedKCert = null;
	
	static public synchronized FidoLibrary getInstance() {
		if(fidoLibrary == null) {
			fidoLibrary = new FidoLibrary();
			FidoLog.debug(TAG, "getInstance");
		}
		return fidoLibrary;
	}
	
	public KFIDOCertInfo getSelectedCert() {
		return selectedKCert;
	}
	
	public void setSelectedCert(KFIDOCertInfo cert) {
		selectedKCert = cert;
	}
	
	public void setSignType(int type) {
		signType = type;
	}
}
