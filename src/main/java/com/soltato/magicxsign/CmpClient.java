package com.soltato.magicxsign;

import com.soltato.dstoolkit.cmp.CA;

/**
 * The CMP (RFC 4210) client that asks a certification authority to issue or renew a certificate
 * pair. The exchange with the CA is not part of this build: issueCert and updateCert report that,
 * and the getters stay empty.
 */
final class CmpClient {
    private String userNum;
    private String caCertPath;
    private byte[] signCert;
    private byte[] signPri;
    private byte[] kmCert;
    private byte[] kmPri;

    void setVidInfo(String userNum, String caCertPath) {
        this.userNum = userNum;
        this.caCertPath = caCertPath;
    }

    void issueCert(CA ca, String time, int uirNum, String cn, String pass1, String pass2) throws MagicXSign_Exception {
        throw new MagicXSign_Exception("CMP is not supported", 1013);
    }

    void updateCert(CA ca, String time, int uirNum, String cn, byte[] priKey, byte[] cert, byte[] updateCert, byte[] updateKey)
            throws MagicXSign_Exception {
        throw new MagicXSign_Exception("CMP is not supported", 1013);
    }

    byte[] getSignCert() {
        return signCert;
    }

    byte[] getSignPri() {
        return signPri;
    }

    byte[] getKmCert() {
        return kmCert;
    }

    byte[] getKmPri() {
        return kmPri;
    }

    void release() {
        signCert = signPri = kmCert = kmPri = null;
        userNum = caCertPath = null;
    }
}
