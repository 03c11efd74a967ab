package com.soltato.jcaos.cmp;

/**
 * CertReqMessages의 포맷 종류를 지정하기 위해 사용한다.
 */
public class CertRequestType {
    /**
     * CertRequest의 포맷이 encrypted certificate인 경우
     */
    public static CertRequestType encrCert = new CertRequestType(0);
    /**
     * CertRequest의 포맷이 challenge/response인 경우
     */
    public static CertRequestType challengeResp = new CertRequestType(1);
    
    public int value;
    
    public CertRequestType(int value) {
        this.value = value;
    }
    
    public static CertRequestType of(int value) {
        return new CertRequestType(value);
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Equality compares only the numeric value, so of(0) equals encrCert although it is a separate
     * object.
     */
    public boolean equals(Object obj) {
        if(!(obj instanceof CertRequestType))
             return false;   
        return ((CertRequestType) obj).getValue() == value;
    }

    public int hashCode() {
        return value;
    }

    /**
     * 클래스가 encrCert이면 "encrCert"를, challengeResp이면 "challengeResp"를, 그 밖에는 ""를 반환한다.
     */
    public String toString() {
        // Any int is accepted by the constructor; values other than 0 and 1 print as an empty
        // string.
        switch(value) {
        case 0:
            return "encrCert";
        case 1:
            return "challengeResp";
        default:
            return "";
        }
    }
}
