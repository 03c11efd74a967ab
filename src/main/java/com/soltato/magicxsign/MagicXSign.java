/*
 * Wraps a PKI toolkit for an Android app: it parses and validates X.509 certificates, decrypts
 * password-protected private keys to sign, verify, encrypt and decrypt data and CMS messages, and
 * stores certificate and key pairs in a database, on disk, or both. Init (or init) must run first
 * so the toolkit and CMP client exist, then MEDIA_Load opens the stores named by the storage bits
 * before any MEDIA_ method or any method that reads keys by device index. Stored entries are
 * numbered across both stores, with database rows first and disk entries after them, offset by the
 * row count kept in threadCount. Most methods share the cert, privateKey, pkcs5, signedData and
 * secretKey fields, clear the key-related ones and zero password arrays in finally blocks, and
 * report failure by logging and returning null, false or 0. Finish releases the stores and the CMP
 * client.
 */
package com.soltato.magicxsign;

import static com.soltato.magicxsign.MagicXSign_Exception.CONTENT_ENTRY;
import static com.soltato.magicxsign.MagicXSign_Exception.DEBUG_ERROR;
import static com.soltato.magicxsign.MagicXSign_Exception.DEBUG_TRACE;
import static com.soltato.magicxsign.MagicXSign_Exception.END_ENTRY;
import static com.soltato.magicxsign.MagicXSign_Exception.START_ENTRY;

import android.content.Context;
import android.text.format.DateFormat;

import com.soltato.dstoolkit.DSToolkit;
import com.soltato.dstoolkit.cert.CertPathValidator;
import com.soltato.dstoolkit.cert.X509Certificate;
import com.soltato.dstoolkit.cmp.CA;
import com.soltato.dstoolkit.cms.EnvelopedData;
import com.soltato.dstoolkit.cms.SignedData;
import com.soltato.dstoolkit.crypto.Cipher;
import com.soltato.dstoolkit.crypto.KeyGenerator;
import com.soltato.dstoolkit.crypto.MessageDigest;
import com.soltato.dstoolkit.crypto.PrivateKey;
import com.soltato.dstoolkit.crypto.PublicKey;
import com.soltato.dstoolkit.crypto.Random;
import com.soltato.dstoolkit.crypto.SecretKey;
import com.soltato.dstoolkit.crypto.Signature;
import com.soltato.dstoolkit.pkcs.Pkcs5;
import com.soltato.dstoolkit.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MagicXSign {
    /****** 공통 멤버 변수 *******/
    private static boolean verbose = false;

    /**
     * Current certificate shared between calls: CERT_GetAttribute with aInit false and the
     * CMS_Sign_* steps read whatever an earlier call parsed into it, while most signing and
     * decrypting methods set it back to null when they finish.
     */
    private X509Certificate cert=null;
    /**
     * Decrypted private key held only for the length of one operation; every method that fills it
     * from Pkcs5.decrypt sets it back to null in its finally block.
     */
    private PrivateKey privateKey=null;

    /**
     * SignedData built across CMS_Sign_Init, CMS_Sign_GetTBSData and CMS_Sign_Compose;
     * CMS_SignData and Finish reset it to null and CMS_VerifyData replaces it, so calling any of
     * those between the steps discards the prepared state.
     */
    private SignedData signedData=null;
    private Pkcs5 pkcs5 = null;
    /**
     * Symmetric key used by CRYPTO_Encrypt, CRYPTO_Decrypt, CRYPTO_GetKey and CRYPTO_GetIV; it is
     * set by CRYPTO_GenKeyAndIV, CRYPTO_SetKeyAndIV or the content key of the last successful
     * CMS_EncryptData, and is kept until replaced, even by Finish.
     */
    private SecretKey secretKey=null;
    /**
     * Created lazily by the first CERT_* call that needs it and then reused, so roots added
     * earlier stay in effect for later verifications; which constructor runs depends on which
     * method creates it first.
     */
    private CertPathValidator pathValidator=null;
    /**
     * Database store, opened by MEDIA_Load or MEDIA_ReLoad when storage bit 1 is set; methods that
     * need it throw code 13002 while it is null.
     */
    private CertDatabase certDb=null;
    /**
     * Disk store, loaded when storage bit 2 is set; methods that need it throw code 13003 while it
     * is null.
     */
    private DiskStore diskStore=null;
    /**
     * CMP client created by Init or init and released by Finish; the CMP_Get* methods call it
     * without a try block, so using them before Init or after Finish raises NullPointerException
     * to the caller.
     */
    private CmpClient cmpClient = null;

    /**
     * Number of database rows seen by the last getTableCount call. Device indices below it address
     * rows and the rest address disk entries at index minus this count, e.g. with 3 rows index 4
     * maps to disk entry 1. When the DB bit is off it keeps the value left by earlier calls, which
     * is 0 initially and after MEDIA_UnLoad or Finish.
     */
    private int threadCount = 0;
    /**
     * Android context stored by Init; used for the private asset copies and for opening the
     * database, and left null by the path-based init.
     */
    private Context context=null;

    //for MEDIA
    private int mediaId=0;
    /**
     * Media identifiers handed to the database and disk stores by MEDIA_Load and kept so
     * MEDIA_ReLoad can reopen with the same values; MEDIA_UnLoad zeroes them.
     */
    private int mediaSlot=0;
    private int mediaType=0;
    // bit 1: DB, bit 2: disk
    private int storageFlags=0;

    //for DiskStore
    private String diskPath=null;

    /**
     * Directory of the copied toolkit configuration; setVerifyConf points it at the private
     * dstkconf directory and CMP_VIDInfo may repoint it at the cmpcert directory, which is why the
     * EX verification methods call setVerifyConf again before building paths from it.
     */
    private String confDir=null;

    public final static String O_MPKI_CA="org";

    /**
     * Extracts one DN attribute value: finds the first occurrence of the prefix in aString1 (such
     * as "o=") in aString2 by case-sensitive substring search and returns the text after it up to
     * the next comma or the end. For "cn=User,o=Example,c=KR" and "o=" the prefix starts at 8, the
     * value at 10 and the comma is at 17, giving "Example". When the prefix is absent it returns
     * the four-letter string "null", which callers compare with equalsIgnoreCase rather than
     * testing for a null reference.
     */
    static private String getDataFromDN(String aString1, String aString2 )
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_GetDataFromDN", START_ENTRY, DEBUG_TRACE);
        int nIndexTemp = 0, i = 0;
        String ouString, certString="";

        // certString only accumulates the trace line logged below; it takes no part in the result.
        certString+=" DN: "+aString2+" Type: "+aString1;

        nIndexTemp = aString2.indexOf(aString1);
        if( nIndexTemp >= 0 )
            i = nIndexTemp + aString1.length();
        else if( nIndexTemp < 0)
            return "null";
        certString+=" StartO["+i+"]";

        nIndexTemp = aString2.indexOf(",", i);
        certString+=" EndO["+nIndexTemp+"]";

        // The comma search starts after the prefix, so this test only separates a found comma from
        // -1, in which case the value runs to the end of the DN.
        if( nIndexTemp > 0 )
            ouString = aString2.substring(i, nIndexTemp);
        else
            ouString = aString2.substring(i);
        certString+=" O["+ouString+"]";

        MagicXSign_Exception.logMessage("MagicXSign",certString, CONTENT_ENTRY, DEBUG_TRACE);
        MagicXSign_Exception.logMessage("MagicXSign","CERT_GetDataFromDN", END_ENTRY, DEBUG_TRACE);

        return ouString;
    }

    /**
     * Copies the bundled DSToolkitV30.conf asset into the app-private dstkconf directory,
     * overwriting any earlier copy, so the toolkit can read it from a real file path, and sets
     * confDir, which CERT_AddTrustedCertEX and CERT_VerifyCertEX build on. Every failure,
     * including a missing asset (code 1545), is only logged, so callers carry on and any problem
     * shows up in their later toolkit calls.
     */
    private void setVerifyConf()
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_SetVerifyConf", START_ENTRY, DEBUG_TRACE);
        try
        {
            File confFile=null;
            byte[] buf=new byte[1024];

            String path=null;
            InputStream msg=null;
            ByteArrayOutputStream bout;
            int len;

            // Context.getDir creates the directory when it does not exist yet, so the file written
            // below always has a parent directory.
            confDir=context.getDir("dstkconf",Context.MODE_PRIVATE).getAbsolutePath();
            path=confDir+"/DSToolkitV30.conf";
            confFile=new File(path);

            try
            {
                msg=context.getAssets().open("DSToolkitV30.conf");
            }
            catch(IOException e)
            {
                throw new MagicXSign_Exception("Don't Exist ConfigFile",1545);
            }
            bout=new ByteArrayOutputStream();

            // The asset is read in 1 KB chunks until read returns -1 and collected in memory; only
            // len bytes are copied each time, so short reads are handled, and the whole content is
            // then written to the file in one call.
            while(true)
            {
                len=msg.read(buf,0,buf.length);
                if(len == -1) break;
                bout.write(buf,0,len);
            }
            bout.flush();
            FileOutputStream fout = new FileOutputStream(confFile);
            fout.write(bout.toByteArray());
            fout.close();
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CERT_SetVerifyConf", START_ENTRY, DEBUG_TRACE);
    }

    /**
     * Walks the subject public key bytes with ByteUtil2.decodeAsn: it decodes the outer value,
     * decodes that result once more only to get an offset in dec_idx1, drops the bytes before that
     * offset, and decodes what remains. The last decoded value is what CERT_GetAttribute type 8
     * prints and CERT_GetKeyID hashes. Any exception gives null.
     */
    private static byte[] getRsaPubKey(byte[] aString)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_GetRSAPubKey", START_ENTRY, DEBUG_TRACE);
        byte[] exBuf=null;
        int[] dec_idx=new int[1];
        int[] dec_idx1=new int[1];
        byte[] tmpBuf=null;
        try
        {
            exBuf= ByteUtil2.decodeAsn(aString, dec_idx);
            MagicXSign_Exception.logMessage("MagicXSign","SubKeyInfo : " + ByteUtil2.toHex(aString, aString.length), CONTENT_ENTRY, DEBUG_TRACE);

            // tmpBuf keeps the once-decoded bytes because the result of the next decode is
            // overwritten; only the offset it leaves in dec_idx1 is used to cut tmpBuf.
            tmpBuf = exBuf;
            exBuf = ByteUtil2.decodeAsn(exBuf, dec_idx1);

            tmpBuf = ByteUtil2.subBytes(tmpBuf, dec_idx1[0], tmpBuf.length - dec_idx1[0]);
            exBuf = ByteUtil2.decodeAsn(tmpBuf, dec_idx);

            MagicXSign_Exception.logMessage("MagicXSign", "RSA Pub Key : " + ByteUtil2.toHex(exBuf, exBuf.length), CONTENT_ENTRY, DEBUG_TRACE);

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            exBuf= null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CERT_GetRSAPubKey", END_ENTRY, DEBUG_TRACE);
        return exBuf;
    }

    /**
     * Decodes Base64 text with the toolkit codec; malformed input ends in a logged exception and a
     * null return instead of a thrown error.
     */
    public byte[] BASE64_Decode(String aInstance)
    {
        MagicXSign_Exception.logMessage("MagicXSign","BASE64_Decode", START_ENTRY, DEBUG_TRACE);
        byte[] label=null;
        try
        {
            label =(new Base64()).decode(aInstance);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            label = null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","BASE64_Decode", END_ENTRY, DEBUG_TRACE);
        return label;
    }

    /**
     * Encodes bytes as Base64 text; although the signature declares MagicXSign_Exception, every
     * exception is caught here and becomes a null return.
     */
    public String BASE64_Encode(byte[] aInstance) throws MagicXSign_Exception
    {
        MagicXSign_Exception.logMessage("MagicXSign","BASE64_Encode", START_ENTRY, DEBUG_TRACE);
        String label=null;
        try
        {
            label =(new Base64()).encode(aInstance);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            label = null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","BASE64_Encode", END_ENTRY, DEBUG_TRACE);
        return label;
    }

    /**
     * Registers a CA certificate with the path validator, creating a default validator first when
     * none exists. Returns false when the bytes do not parse as a certificate or addCACert throws.
     */
    public boolean CERT_AddTrustedCert(byte[] aCertificate)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_AddTrustedCert", START_ENTRY, DEBUG_TRACE);
        boolean valid=true;
        if(pathValidator==null)
            pathValidator=new CertPathValidator();

        try
        {
            pathValidator.addCACert(new X509Certificate(aCertificate));
            MagicXSign_Exception.logMessage("MagicXSign","CERT_AddTrustedCert", END_ENTRY, DEBUG_TRACE);
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CERT_AddTrustedCert", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    /**
     * Copies the configuration file, then adds a trusted root to a validator built from that file.
     * The file-based constructor is used only when no validator exists yet; if
     * CERT_AddTrustedCert, CERT_AddTrustedRootCert or CERT_VerifyCert created one first, that
     * validator is reused as it is. A call that creates the validator must come before
     * CERT_VerifyCertEX, which refuses to run without one.
     */
    public boolean CERT_AddTrustedCertEX(byte[] aCertificate)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_AddTrustedCertEX", START_ENTRY, DEBUG_TRACE);
        boolean valid=true;
        setVerifyConf();

        try
        {
            if(pathValidator==null)
                pathValidator=new CertPathValidator(confDir+"/DSToolkitV30.conf");

            pathValidator.addTrustedRootCert(new X509Certificate(aCertificate));
            MagicXSign_Exception.logMessage("MagicXSign","CERT_AddTrustedCertEX", END_ENTRY, DEBUG_TRACE);
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CERT_AddTrustedCertEX", END_ENTRY, DEBUG_TRACE);
        return valid;
    }


    /**
     * Adds a trusted root to the validator, creating a default one when none exists; unlike the EX
     * variant it neither copies the configuration nor passes a config path. Parse or add failures
     * give false.
     */
    public boolean CERT_AddTrustedRootCert(byte[] aCertificate)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_AddTrustedCert", START_ENTRY, DEBUG_TRACE);
        boolean valid=true;
        if(pathValidator==null)
            pathValidator=new CertPathValidator();

        try
        {
            pathValidator.addTrustedRootCert(new X509Certificate(aCertificate));
            MagicXSign_Exception.logMessage("MagicXSign","CERT_AddTrustedCert", END_ENTRY, DEBUG_TRACE);
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CERT_AddTrustedCert", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    /**
     * Returns one certificate field as text, chosen by aType 1 to 19. With aInit true aCertificate
     * is parsed into the shared cert field; with aInit false it is ignored and may be null, and
     * the certificate from an earlier call is read, which is how MEDIA_WriteCertAndPriKey asks for
     * several fields after one parse. Unknown types are logged with code 1013 and, like any
     * exception, give null.
     */
    public String CERT_GetAttribute(byte[] aCertificate, int aType, boolean aInit)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_GetAttribute", START_ENTRY, DEBUG_TRACE);
        StringBuilder defaulAlg=null;
        String retStr=null;

        try
        {
            byte[] val=null;
            if(aInit)
            {
                MagicXSign_Exception.logMessage("MagicXSign","First Load Cert : " + aCertificate +" CertLen : " + aCertificate.length, CONTENT_ENTRY, DEBUG_TRACE);
                cert=new X509Certificate(aCertificate);
            }
            MagicXSign_Exception.logMessage("MagicXSign","CERT TYPE["+ aType +"]", CONTENT_ENTRY, DEBUG_TRACE);

            switch(aType)
            {
                // Whatever getVersion returns is appended after "V", so a value of 3 gives "V3".
                case 1:
                    defaulAlg=new StringBuilder();
                    defaulAlg.append("V");
                    defaulAlg.append(cert.getVersion());
                    retStr=defaulAlg.toString();
                    break;

                case 2:
                    // The output of toByteArray is hex encoded here; type 19 returns the same
                    // serial through toString instead.
                    val=cert.getSerialNumber().toByteArray();
                    retStr=ByteUtil2.toHex(val, val.length);
                    break;

                case 3:
                    retStr=cert.getIssuerDN();
                    break;

                case 4:
                    // Cases 4 and 5 format notBefore and notAfter with the same pattern; the empty
                    // append only starts the builder.
                    defaulAlg=new StringBuilder();
                    defaulAlg.append("");
                    defaulAlg.append(DateFormat.format("yyyy-MM-dd hh:mm:ss", cert.getNotBefore()));
                    retStr=defaulAlg.toString();
                    break;

                case 5:
                    defaulAlg=new StringBuilder();
                    defaulAlg.append("");
                    defaulAlg.append(DateFormat.format("yyyy-MM-dd hh:mm:ss", cert.getNotAfter()));
                    retStr=defaulAlg.toString();
                    break;

                case 6:
                    retStr=cert.getSubjectDN();
                    break;

                case 7:
                    defaulAlg=new StringBuilder();
                    // Algorithm and key length are joined as name(length), e.g. algorithm "RSA"
                    // with length 2048 gives "RSA(2048)".
                    defaulAlg.append(cert.getSubjectPublicKeyInfo().getKeyAlg());
                    defaulAlg.append("(");
                    defaulAlg.append(cert.getSubjectPublicKeyInfo().getKeyLen());
                    defaulAlg.append(")");
                    retStr=defaulAlg.toString();
                    break;

                case 8:
                    // The key bytes are reduced by getRsaPubKey before hex encoding; if that
                    // helper returns null, val.length throws and the catch below leaves the result
                    // null.
                    val=getRsaPubKey(cert.getSubjectPublicKeyInfo().getKey());
                    retStr=ByteUtil2.toHex(val, val.length);
                    break;

                case 9:
                    retStr=cert.getAIA();
                    break;

                case 10:
                    retStr=cert.getAuthorityKeyID();
                    break;

                case 11:
                    retStr=cert.getSubjectKeyID();
                    break;

                case 12:
                    retStr=cert.getKeyUsage();
                    break;

                case 13:
                    // Types 13 and 14 differ only in the boolean passed to getCertPolicy.
                    retStr=cert.getCertPolicy(false);
                    break;

                case 14:
                    retStr=cert.getCertPolicy(true);
                    break;

                case 15:
                    retStr=cert.getSubjectAltName();
                    break;

                case 16:
                    retStr=cert.getCRLDP();
                    break;

                case 17:
                    retStr=cert.getRealName();
                    break;

                case 18:
                    retStr=cert.getSigAlgName();
                    break;

                case 19:
                    retStr=cert.getSerialNumber().toString();
                    break;

                default:
                    MagicXSign_Exception.writeLog("PKI",1013,"Not Supported Attribute Type["+aType+"]", CONTENT_ENTRY, DEBUG_ERROR);
                    break;
            }

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CERT_GetAttribute", END_ENTRY, DEBUG_TRACE);
        return retStr;
    }

    /**
     * Computes a key identifier as the SHA1 digest of the bytes getRsaPubKey extracts from the
     * certificate's public key, using a local certificate object so the shared cert field is
     * untouched. Any failure returns null.
     */
    public byte[] CERT_GetKeyID(byte[] aCertificate)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_GeyKeyID", START_ENTRY, DEBUG_TRACE);
        byte[] pub=null;
        byte[] keyId=null;
        try
        {
            X509Certificate cert2=new X509Certificate(aCertificate);
            pub=getRsaPubKey(cert2.getSubjectPublicKeyInfo().getKey());
            MessageDigest md=MessageDigest.getInstance("SHA1");
            keyId=md.digest(pub);

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            keyId=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CERT_GetKeyID", END_ENTRY, DEBUG_TRACE);
        return keyId;
    }

    /**
     * Returns the subject key identifier as the bytes of the string getSubjectKeyID yields,
     * converted with the platform default charset rather than decoded; any exception gives null.
     */
    public byte[] CERT_GetSubjectKeyID(byte[] aCert)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_GetSubjectKeyID", START_ENTRY, DEBUG_TRACE);
        byte[] pub=null;
        try
        {
            // This local variable shadows the field, so the shared certificate is not disturbed.
            X509Certificate cert=new X509Certificate(aCert);
            pub=cert.getSubjectKeyID().getBytes();
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            pub=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CERT_GetSubjectKeyID", END_ENTRY, DEBUG_TRACE);
        return pub;
    }

    /**
     * Validates a certificate with the given range: a new validator is created with that range, or
     * an existing one, holding roots added earlier, has its range changed. The result is false
     * exactly when parsing or validate throws.
     */
    public boolean CERT_VerifyCert(int aVeri_Range, byte[] aCertificate)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_VerifyCert", START_ENTRY, DEBUG_TRACE);
        boolean valid=true;
        if(pathValidator==null)
            pathValidator=new CertPathValidator(aVeri_Range);
        else
            pathValidator.setVerifyRange(aVeri_Range);
        try
        {
            pathValidator.validate(new X509Certificate(aCertificate));
            MagicXSign_Exception.logMessage("MagicXSign","CERT_VerifyCert", END_ENTRY, DEBUG_TRACE);
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CERT_VerifyCert", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    /**
     * Revocation-aware validation: recopies the configuration, initialises the toolkit with that
     * directory, applies the revocation-check case nCase and validates with the range. It needs a
     * validator created by an earlier call such as CERT_AddTrustedCertEX; otherwise it throws code
     * 1544 and returns false.
     */
    public boolean CERT_VerifyCertEX(int aVeri_Range, int nCase, byte[] aCertificate)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CERT_VerifyCertEX", START_ENTRY, DEBUG_TRACE);
        boolean valid=true;

        setVerifyConf();

        try
        {
            if(pathValidator==null)
                throw new MagicXSign_Exception("Did't perform CERT_AddTrustedCertEX()",1544);
            // The toolkit is initialised with confDir on each call, after setVerifyConf has placed
            // the configuration file there.
            DSToolkit.init(confDir);
            pathValidator.setRevokationCheck(nCase);
            pathValidator.validate(aVeri_Range, new X509Certificate(aCertificate));
            MagicXSign_Exception.logMessage("MagicXSign","CERT_VerifyCertEX", END_ENTRY, DEBUG_TRACE);
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CERT_VerifyCertEX", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    //keyManagement

    public byte[] CMP_GetKMCert()
    {
        // Returns whatever the CMP client currently holds; there is no try block, so a null
        // cmpClient throws NullPointerException to the caller.
        MagicXSign_Exception.logMessage("MagicXSign","CMP_getKMCert", START_ENTRY, DEBUG_TRACE);
        byte[] retCert=cmpClient.getKmCert();
        MagicXSign_Exception.logMessage("MagicXSign","CMP_getKMCert", END_ENTRY, DEBUG_TRACE);
        return retCert;
    }

    public byte[] CMP_GetKMPri()
    {
        // Same pass-through as CMP_GetKMCert, returning getKmPri.
        MagicXSign_Exception.logMessage("MagicXSign","CMP_getKMPri", START_ENTRY, DEBUG_TRACE);
        byte[] retPri=cmpClient.getKmPri();
        MagicXSign_Exception.logMessage("MagicXSign","CMP_getKMPri", END_ENTRY, DEBUG_TRACE);
        return retPri;
    }

    public byte[] CMP_GetSignCert()
    {
        // Same pass-through as CMP_GetKMCert, returning getSignCert.
        MagicXSign_Exception.logMessage("MagicXSign","CMP_getSignCert", START_ENTRY, DEBUG_TRACE);
        byte[] retCert=cmpClient.getSignCert();
        MagicXSign_Exception.logMessage("MagicXSign","CMP_getSignCert", END_ENTRY, DEBUG_TRACE);
        return retCert;
    }

    public byte[] CMP_GetSignPri()
    {
        // Same pass-through as CMP_GetKMCert, returning getSignPri.
        MagicXSign_Exception.logMessage("MagicXSign","CMP_getSignPri", START_ENTRY, DEBUG_TRACE);
        byte[] retPri=cmpClient.getSignPri();
        MagicXSign_Exception.logMessage("MagicXSign","CMP_getSignPri", END_ENTRY, DEBUG_TRACE);
        return retPri;
    }

    /**
     * Forwards an issuance request to the CMP client; there is no return value, so a failure is
     * visible only in the log and in what the CMP_Get* methods return afterwards.
     */
    public void CMP_IssueCert(CA aConfig, String aTime, int aUirNum, String aCN, String aPass1, String aPass2)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMP_IssueCert", START_ENTRY, DEBUG_TRACE);
        try
        {
            cmpClient.issueCert(aConfig, aTime, aUirNum, aCN, aPass1, aPass2);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CMP_IssueCert", END_ENTRY, DEBUG_TRACE);
    }

    public void CMP_RevokeAlgorithm(String aAlgor)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMP_RevokeAlgorithm", START_ENTRY, DEBUG_TRACE);

        try
        {
            if(aAlgor==null)
                throw new Exception("INVALID INPUT DATA");
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CMP_RevokeAlgorithm", END_ENTRY, DEBUG_TRACE);
    }

    public void CMP_RevokeCert(CA aConfig, String aTime, int aUirNum, int aReason, String anUIR, byte[] aPubKeyForCRL, byte[] aPriKey, byte[] aCert, byte[] aPri)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMP_RevokeCert", START_ENTRY, DEBUG_TRACE);
        MagicXSign_Exception.logMessage("MagicXSign","CMP_RevokeCert", END_ENTRY, DEBUG_TRACE);
    }

    /**
     * Forwards a certificate update to the CMP client; as with issuance, exceptions are logged and
     * not reported to the caller.
     */
    public void CMP_UpdateCert(CA aConfig, String aTime, int aUirNum, String aCN, byte[] aPriKey, byte[] aCert, byte[] aUpdateCert, byte[] aUpdateKey)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMP_UpdateCert", START_ENTRY, DEBUG_TRACE);
        try
        {
            cmpClient.updateCert(aConfig, aTime, aUirNum, aCN, aPriKey, aCert, aUpdateCert, aUpdateKey);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CMP_UpdateCert", END_ENTRY, DEBUG_TRACE);
    }

    /**
     * Hands the user number and a certificate path to the CMP client. When the name is exactly
     * "cmpcert.der", the bundled asset is copied into the private cmpcert directory and its
     * absolute path is passed instead; any other name is passed unchanged, and a failed copy falls
     * back to the given name. The copy branch also leaves confDir pointing at the cmpcert
     * directory.
     */
    public void CMP_VIDInfo(String aUserNum, String aISRNName)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMP_VIDInfo", START_ENTRY, DEBUG_TRACE);
        String certPath = aISRNName;
        try{
            if ("cmpcert.der".equals(aISRNName)) {
                MagicXSign_Exception.logMessage("MagicXSign","CmpCert : Asset cmpcert.der Find", CONTENT_ENTRY, DEBUG_TRACE);
                confDir=context.getDir("cmpcert",Context.MODE_PRIVATE).getAbsolutePath();
                MagicXSign_Exception.logMessage("MagicXSign","ContextDirPath ["+confDir+"]", CONTENT_ENTRY, DEBUG_TRACE);
                certPath = confDir + "/cmpcert.der";

                MagicXSign_Exception.logMessage("MagicXSign","ConfPath ["+certPath+"]", CONTENT_ENTRY, DEBUG_TRACE);

                // copy the bundled asset into the app directory
                File confFile=null;
                byte[] buf=new byte[1024];

                InputStream msg=null;
                ByteArrayOutputStream bout;
                int len;

                confFile=new File(certPath);

                msg=context.getAssets().open("cmpcert.der");
                bout=new ByteArrayOutputStream();

                while(true)
                {
                    len=msg.read(buf,0,buf.length);
                    if(len == -1) break;
                    bout.write(buf,0,len);
                }
                bout.flush();
                FileOutputStream fout = new FileOutputStream(confFile);
                fout.write(bout.toByteArray());
                fout.close();

            }
        }catch (Exception e){
            // Copy failures are printed rather than logged, and certPath is reset because it may
            // already hold the new path when the write fails.
            e.printStackTrace();
            certPath = aISRNName;
        }
        try{
            MagicXSign_Exception.logMessage("MagicXSign","CmpCert ["+certPath+"]", CONTENT_ENTRY, DEBUG_TRACE);
            cmpClient.setVidInfo(aUserNum, certPath);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }

        MagicXSign_Exception.logMessage("MagicXSign","CMP_VIDInfo", END_ENTRY, DEBUG_TRACE);
    }

    //CMS
    public byte[] CMS_DecryptData(byte[] aSignCert, byte[] aSignPri, String aSignPw, byte[] aSEnvData)
    {
        // String overload: the password is converted with the platform default charset, so only
        // that temporary array is wiped, not the caller's String.
        return CMS_DecryptData(aSignCert,aSignPri,aSignPw.getBytes(),aSEnvData);
    }

    /**
     * Opens CMS enveloped data: parses the recipient certificate, decrypts the password-protected
     * private key and lets EnvelopedData.process recover the content, returning null on any
     * failure. The password array is overwritten with zeros afterwards, so callers cannot reuse
     * it, and cert, privateKey and pkcs5 are cleared.
     */
    public byte[] CMS_DecryptData(byte[] aSignCert, byte[] aSignPri, byte[] aSignPw, byte[] aSEnvData)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMS_DecryptData", START_ENTRY, DEBUG_TRACE);
        byte[] constant=null;
        int wipe=0;
        try
        {
            EnvelopedData ed=new EnvelopedData();
            cert=new X509Certificate(aSignCert);
            pkcs5=new Pkcs5();
            privateKey=pkcs5.decrypt(aSignPri,aSignPw);
            constant=ed.process(aSEnvData, cert, privateKey);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            constant=null;
        } finally {
            for(wipe=0;wipe<aSignPw.length;wipe++) aSignPw[wipe] = 0;
            pkcs5=null;
            privateKey=null;
            cert=null;
        }

        MagicXSign_Exception.logMessage("MagicXSign","CMS_DecryptData", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    /**
     * Builds enveloped data for one recipient with the given content algorithm and mode, then
     * keeps the generated content key in secretKey so CRYPTO_GetKey, CRYPTO_GetIV or
     * CRYPTO_Encrypt can reuse it. If generate throws, secretKey keeps its earlier value; cert is
     * cleared either way.
     */
    public byte[] CMS_EncryptData(int aCAlgor, String aCAlgorMode, byte[] aRecCert, byte[] aMessage)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMS_EncryptData", START_ENTRY, DEBUG_TRACE);
        byte[] constant=null;

        try
        {
            EnvelopedData ed=new EnvelopedData(aCAlgor, aCAlgorMode);
            cert=new X509Certificate(aRecCert);
            ed.addRecipient(cert);
            constant=ed.generate(aMessage);
            secretKey=ed.getSecretKey();
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            constant=null;
        } finally {
            cert=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CMS_EncryptData", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    /**
     * String overload: VID and password are converted with the platform default charset and passed
     * on.
     */
    public byte[] CMS_SF_makeEnvelopedVID(byte[] aSignCERT, String aSignVID, String aSignPri, int nDeviceNum) {
        return CMS_SF_makeEnvelopedVID(aSignCERT, aSignVID.getBytes(), aSignPri.getBytes(), nDeviceNum);
    }

    /**
     * Produces an envelope around a VID. It first checks the VID against the certificate and key
     * stored at nDeviceNum (whereClause 1), using aSignPri as the password for that key, then
     * wraps a fresh 16-byte session key with aSignCERT's public key and encrypts a small DER
     * structure holding the VID and the key's random value under that session key. The output is
     * the wrapped key followed directly by the SEED ciphertext. Failures give null, and both input
     * arrays are zeroed on every exit, including the early returns.
     */
    public byte[] CMS_SF_makeEnvelopedVID(byte[] aSignCERT, byte[] aSignVID, byte[] aSignPri, int nDeviceNum) {

        ByteBuffer vidEnvelopedBuf = ByteBuffer.allocate(64);
        ByteBuffer ivBuf = ByteBuffer.allocate(32);
        byte[] iv = new byte[16];

        byte[] binKm = null;
        byte[] binKmPri = null;

        byte[] envelopedVid = null;

        Random random = null;
        byte[] seedKey = null;

        byte[] vidEnvelopedVidBuf = null;

        byte[] vidEnvelopedData = null;

        int wipe = 0;

        try {
            // The read methods return null instead of throwing on failure, so the result is
            // checked here and ends the method early; the finally block still runs and wipes the
            // inputs.
            binKm = MEDIA_ReadCert(nDeviceNum, 1, null);
            if (binKm == null) {
                MagicXSign_Exception.logMessage("CMS_SF_makeEnvelopedVID", "Get Km Cert is Failed", CONTENT_ENTRY, DEBUG_ERROR);
                return null;
            }

            binKmPri = MEDIA_ReadPriKey(nDeviceNum, 1);
            if (binKmPri == null) {
                MagicXSign_Exception.logMessage("CMS_SF_makeEnvelopedVID", " Get Km PriKey is Failed", CONTENT_ENTRY, DEBUG_ERROR);
                return null;
            }

            pkcs5 = new Pkcs5();
            cert = new X509Certificate(binKm);
            privateKey = pkcs5.decrypt(binKmPri, aSignPri);
            seedKey = privateKey.getRandomForVID();

            // verifyVID returns nothing here, so only an exception from it stops the envelope from
            // being built.
            cert.verifyVID(aSignVID, seedKey);

            random = new Random();

            byte[] sKey = random.generateRandom(16);

            // cert is switched from the stored certificate to the recipient certificate, and the
            // cipher algorithm is taken from the recipient's public key.
            cert = new X509Certificate(aSignCERT);
            Cipher rsaCipher = Cipher.getInstance(cert.getSubjectPublicKeyInfo().getKeyAlg());

            // Mode 1 is the same value CRYPTO_AsymEncrypt and CRYPTO_Encrypt pass when encrypting.
            rsaCipher.init(1, cert.getSubjectPublicKeyInfo());
            envelopedVid = rsaCipher.doFinal(sKey);

            // SEQUENCE { PrintableString vid, BIT STRING random }
            vidEnvelopedBuf.put((byte) 48);
            // Short-form DER length of the sequence: 2 bytes of tag and length for the string, 2
            // for the bit string and 1 unused-bits byte, plus both contents, so a 13-byte VID and
            // a 20-byte random give 13+20+5 = 38. The 64-byte buffer holds at most 62 content
            // bytes after its two header bytes; longer input overflows the buffer, which is caught
            // and returns null.
            vidEnvelopedBuf.put((byte) (aSignVID.length + seedKey.length + 5));

            vidEnvelopedBuf.put((byte) 19);
            vidEnvelopedBuf.put((byte) aSignVID.length);
            vidEnvelopedBuf.put(aSignVID, 0, aSignVID.length);

            vidEnvelopedBuf.put((byte) 3);
            vidEnvelopedBuf.put((byte) (seedKey.length + 1));

            // Zero unused bits, since the random is a whole number of bytes.
            vidEnvelopedBuf.put((byte) 0);
            vidEnvelopedBuf.put(seedKey, 0, seedKey.length);

            // position() is the number of bytes written; flipping sets the limit there and the
            // position back to 0 so get copies exactly the encoded structure.
            vidEnvelopedVidBuf = new byte[vidEnvelopedBuf.position()];
            ((Buffer) vidEnvelopedBuf).flip();
            vidEnvelopedBuf.get(vidEnvelopedVidBuf, 0, vidEnvelopedVidBuf.length);

            ivBuf.get(iv, 0, iv.length);

            // The generated key object only provides the SEED key type; setKeyAndIv replaces its
            // key with the session key wrapped above, so the content is encrypted under those same
            // 16 bytes.
            SecretKey s = KeyGenerator.getInstance("SEED").generateKey();
            s.setKeyAndIv(sKey, iv);

            Cipher seedCipher = Cipher.getInstance("SEED/CBC/PKCS5");
            seedCipher.init(1, s);
            byte[] tmp2 = seedCipher.doFinal(vidEnvelopedVidBuf);

            // Output layout is wrapped key then ciphertext with no length prefix, so a reader has
            // to know the wrapped-key length from the recipient's key size.
            ByteBuffer b1 = ByteBuffer.allocate(envelopedVid.length + tmp2.length);

            b1.put(envelopedVid, 0, envelopedVid.length);
            b1.put(tmp2, 0, tmp2.length);

            vidEnvelopedData = b1.array();
        } catch (Exception e) {
            MagicXSign_Exception.logException("MagicXSign",e);
            vidEnvelopedData = null;
        } finally {
            cert = null;
            privateKey = null;
            pkcs5 = null;
            // Zeroes the arrays passed in; the String overload passes fresh arrays, so only those
            // copies are wiped.
            for(wipe=0;wipe<aSignPri.length;wipe++) aSignPri[wipe] = 0;
            for(wipe=0;wipe<aSignVID.length;wipe++) aSignVID[wipe] = 0;
        }

        return vidEnvelopedData;
    }

    public byte[] CMS_SignData(int aSignType, int aNDeviceNum, String aSignPin, byte[] aInBuf)
    {
        // String overload; the PIN is converted with the platform default charset.
        return CMS_SignData(aSignType,aNDeviceNum,aSignPin.getBytes(),aInBuf);
    }

    /**
     * Signs aInBuf as CMS SignedData of type aSignType with the certificate and private key stored
     * at aNDeviceNum (whereClause 1), decrypting the key with the PIN. A missing certificate or
     * key is turned into an exception, so every failure returns null. The PIN array is zeroed and
     * signedData, cert, privateKey and pkcs5 are cleared, so this call also discards any
     * CMS_Sign_Init state.
     */
    public byte[] CMS_SignData(int aSignType, int aNDeviceNum, byte[] aSignPin, byte[] aInBuf)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMS_SignData", START_ENTRY, DEBUG_TRACE);
        byte[] retSigned=null;
        byte[] binCert=null;
        byte[] binKey=null;
        int wipe=0;

        try
        {
            binCert = MEDIA_ReadCert(aNDeviceNum, 1, null);
            if(binCert == null)
                throw new Exception("Read Cert is Failed");

            MagicXSign_Exception.logMessage("MagicXSign","binCert : " + binCert.length, CONTENT_ENTRY, DEBUG_TRACE);

            binKey = MEDIA_ReadPriKey(aNDeviceNum, 1);
            if(binKey == null)
                throw new Exception("Read Key is Failed");

            MagicXSign_Exception.logMessage("MagicXSign","binKey : " + binKey.length, CONTENT_ENTRY, DEBUG_TRACE);

            MagicXSign_Exception.logMessage("MagicXSign","inBuf : " + (new String(aInBuf)) + " inBuf Len : " + aInBuf.length, CONTENT_ENTRY, DEBUG_TRACE);

            signedData=new SignedData(aSignType);
            pkcs5=new Pkcs5();
            cert=new X509Certificate(binCert);
            privateKey=pkcs5.decrypt(binKey,aSignPin);
            signedData.setMessage(aInBuf);
            retSigned=signedData.generate(cert,privateKey);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            retSigned=null;
        } finally {
            for(wipe=0;wipe<aSignPin.length;wipe++) aSignPin[wipe] = 0;
            pkcs5=null;
            signedData=null;
            cert=null;
            privateKey=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CMS_SignData", END_ENTRY, DEBUG_TRACE);
        return retSigned;
    }

    /**
     * Last step of the split signing sequence: combines an externally produced signature with the
     * signedData prepared by CMS_Sign_Init. If signedData is null, because Init never ran or
     * CMS_SignData or Finish cleared it, the NullPointerException is logged and null returned.
     */
    public byte[] CMS_Sign_Compose(byte[] aSignature)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMS_Sign_Compose", START_ENTRY, DEBUG_TRACE);
        byte[] constant=null;
        try
        {
            constant=signedData.compose(aSignature);

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            constant=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CMS_Sign_Compose", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    /**
     * Chooses the digest for the split signing sequence from the shared certificate's signature
     * algorithm name: SHA256 only when the name contains "sha256" and not "sha1", otherwise SHA1.
     * The test is case-sensitive, so "sha256WithRSAEncryption" yields SHA256 while the same name
     * in upper case stays SHA1. A null cert gives null.
     */
    public String CMS_Sign_GetHashAlgo()
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMS_Sign_GetHashAlgo", START_ENTRY, DEBUG_TRACE);
        String constant="SHA1";
        try
        {
            String data=cert.getSigAlgName();

            if((!data.contains("sha1"))&&(data.contains("sha256")))
                constant="SHA256";

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            constant=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CMS_Sign_GetHashAlgo", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    /**
     * Produces the to-be-signed bytes for an external signer from the signedData and cert set by
     * CMS_Sign_Init. A null algorithm is replaced by the CMS_Sign_GetHashAlgo result, which is
     * itself null when cert is missing.
     */
    public byte[] CMS_Sign_GetTBSData(String aHashAlgo)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMS_Sign_GetTBSData", START_ENTRY, DEBUG_TRACE);
        byte[] retTBS=null;
        try
        {
            if(aHashAlgo==null)
                aHashAlgo=CMS_Sign_GetHashAlgo();
            retTBS=signedData.makeTBSData(cert,aHashAlgo);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            retTBS=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CMS_Sign_GetTBSData", END_ENTRY, DEBUG_TRACE);
        return retTBS;
    }

    /**
     * Starts the split signing sequence (Init, then GetHashAlgo or GetTBSData, external signing,
     * then Compose) by storing the signer certificate and a new SignedData carrying aHash as its
     * message. A parse failure is only logged, leaving whatever cert and signedData held before
     * for the following steps.
     */
    public void CMS_Sign_Init(byte[] aSignCert, int aSignType, byte[] aHash)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMS_Sign_Init", START_ENTRY, DEBUG_TRACE);
        try
        {
            cert=new X509Certificate(aSignCert);
            signedData=new SignedData(aSignType);
            signedData.setMessage(aHash);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CMS_Sign_Init", END_ENTRY, DEBUG_TRACE);
    }

    /**
     * Verifies a SignedData blob and returns the message it carries; any exception from parsing or
     * verify gives null. signedData is replaced by the new object, which also discards any
     * split-signing state.
     */
    public byte[] CMS_VerifyData(int aVeriFlag, byte[] aInBuf)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CMS_VerifyData", START_ENTRY, DEBUG_TRACE);

        byte[] retMsg=null;
        try
        {
            signedData=new SignedData();
            signedData.verify(aInBuf);

            MagicXSign_Exception.logMessage("MagicXSign","inBuf : " + aInBuf + " inBuf Len : " + aInBuf.length, CONTENT_ENTRY, DEBUG_TRACE);

            retMsg=signedData.getMessage();
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            retMsg=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CMS_VerifyData", END_ENTRY, DEBUG_TRACE);
        return retMsg;
    }

    public byte[] CRYPTO_AsymDecrypt(byte[] aKey, boolean isPrivate, String aPasswd, byte[] inBuf)
    {
        // String overload; the password is converted with the platform default charset.
        return CRYPTO_AsymDecrypt(aKey,isPrivate,aPasswd.getBytes(),inBuf);
    }

    /**
     * Decrypts inBuf with either a private key (isPrivate true: aKey is the encrypted key and
     * aPasswd its password) or the public key of the certificate in aKey. Mode 2 is the value
     * every decrypting method here passes. The password array is zeroed in both branches, even
     * when the public-key branch never used it.
     */
    public byte[] CRYPTO_AsymDecrypt(byte[] aKey, boolean isPrivate, byte[] aPasswd, byte[] inBuf)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_AsymDecrypt", START_ENTRY, DEBUG_TRACE);
        byte[] constant=null;
        Cipher rsaCipher=null;
        int wipe=0;
        try
        {
            if(isPrivate)
            {
                pkcs5=new Pkcs5();
                privateKey=pkcs5.decrypt(aKey,aPasswd);
                rsaCipher=Cipher.getInstance(privateKey.getKeyAlg());
                rsaCipher.init(2, privateKey);
            }else
            {
                PublicKey pub=new X509Certificate(aKey).getSubjectPublicKeyInfo();
                rsaCipher=Cipher.getInstance(pub.getKeyAlg());
                rsaCipher.init(2, pub);
            }

            constant=rsaCipher.doFinal(inBuf);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            constant=null;
        } finally {
            for(wipe=0;wipe<aPasswd.length;wipe++) aPasswd[wipe] = 0;
            pkcs5=null;
            privateKey=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_AsymDecrypt", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    public byte[] CRYPTO_AsymEncrypt(byte[] aKey, boolean isPrivate, String aPasswd, byte[] inBuf)
    {
        // A null password is replaced by a single space so getBytes can run; the public-key branch
        // does not use the password.
        if(aPasswd == null) aPasswd = " ";
        return CRYPTO_AsymEncrypt(aKey,isPrivate,aPasswd.getBytes(),inBuf);
    }

    /**
     * Same choice of key as CRYPTO_AsymDecrypt, but in mode 1. Unlike the decrypt variant, the
     * password array is wiped only in the private-key branch, so a null array is accepted when
     * isPrivate is false.
     */
    public byte[] CRYPTO_AsymEncrypt(byte[] aKey, boolean isPrivate, byte[] aPasswd, byte[] inBuf)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_AsymEncrypt", START_ENTRY, DEBUG_TRACE);
        byte[] constant=null;
        Cipher rsaCipher=null;
        try
        {
            if(isPrivate)
            {
                pkcs5=new Pkcs5();
                privateKey=pkcs5.decrypt(aKey,aPasswd);
                rsaCipher=Cipher.getInstance(privateKey.getKeyAlg());
                rsaCipher.init(1, privateKey);
            }else
            {
                PublicKey pub=new X509Certificate(aKey).getSubjectPublicKeyInfo();
                rsaCipher=Cipher.getInstance(pub.getKeyAlg());
                rsaCipher.init(1, pub);
            }

            constant=rsaCipher.doFinal(inBuf);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            constant=null;
        } finally
        {
            if(isPrivate && aPasswd != null) {
                for (int wipe = 0; wipe < aPasswd.length; wipe++) aPasswd[wipe] = 0;
            }
            pkcs5=null;
            privateKey=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_AsymEncrypt", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    /**
     * Decrypts with the shared secretKey in CBC mode, naming the cipher from the key's algorithm
     * and the current padding, e.g. "SEED/CBC/PKCS5" for a SEED key with the default padding.
     * secretKey must have been set by CRYPTO_GenKeyAndIV, CRYPTO_SetKeyAndIV or CMS_EncryptData;
     * otherwise the NullPointerException is logged and null returned.
     */
    public byte[] CRYPTO_Decrypt(byte[] aInBuf)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_Decrypt", START_ENTRY, DEBUG_TRACE);
        byte[] constant=null;
        try
        {
            Cipher sCipher=Cipher.getInstance(secretKey.getKeyAlg()+"/CBC/"+paddingType);
            sCipher.init(2, secretKey);
            constant=sCipher.doFinal(aInBuf);

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            constant=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_Decrypt", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    /**
     * Encrypting counterpart of CRYPTO_Decrypt, with the same key, transformation name and
     * precondition.
     */
    public byte[] CRYPTO_Encrypt(byte[] aInBuf)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_Encrypt", START_ENTRY, DEBUG_TRACE);
        byte[] constant=null;
        try
        {
            Cipher sCipher=Cipher.getInstance(secretKey.getKeyAlg()+"/CBC/"+paddingType);
            sCipher.init(1, secretKey);
            constant=sCipher.doFinal(aInBuf);

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            constant=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_Encrypt", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    /**
     * Replaces secretKey with a freshly generated key for the named algorithm; returns false when
     * getInstance or generateKey throws, leaving the old key in place.
     */
    public boolean CRYPTO_GenKeyAndIV(String aAlgList)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_GenKeyAndIV", START_ENTRY, DEBUG_TRACE);
        boolean valid=true;
        try
        {
            secretKey=KeyGenerator.getInstance(aAlgList).generateKey();
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_GenKeyAndIV", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    /**
     * Returns aLen random bytes from the toolkit generator; null on failure.
     */
    public byte[] CRYPTO_GenRandom(int aLen)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_GenRandom", START_ENTRY, DEBUG_TRACE);
        byte[] constant=null;
        try
        {
            Random random=new Random();
            constant=random.generateRandom(aLen);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            constant=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_GenRandom", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    /**
     * Exposes the IV of secretKey, for example the one left by CMS_EncryptData; null when no key
     * is set.
     */
    public byte[] CRYPTO_GetIV()
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_GetIV", START_ENTRY, DEBUG_TRACE);
        byte[] retIv=null;
        try
        {
            retIv=secretKey.getIv();
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            retIv=null;
        }
        MagicXSign_Exception.logMessage("MagiCXsign","CRYPTO_GetIV", END_ENTRY, DEBUG_TRACE);
        return retIv;
    }

    /**
     * Returns the raw bytes of secretKey; after CMS_EncryptData this is the content key of the
     * envelope just built.
     */
    public byte[] CRYPTO_GetKey()
    {
        MagicXSign_Exception.logMessage("MagiCXSign","CRYPTO_GetKey", START_ENTRY, DEBUG_TRACE);
        byte[] retKey=null;
        try
        {
            retKey=secretKey.getKey();
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            retKey=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_GetKey", END_ENTRY, DEBUG_TRACE);
        return retKey;
    }

    /**
     * Hashes inBuf with the named digest; an unknown name or any other failure leaves the result
     * null.
     */
    public byte[] CRYPTO_Hash(String aAlgName, byte[] inBuf)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_Hash", START_ENTRY, DEBUG_TRACE);
        byte[] constant=null;

        try
        {
            MessageDigest md=MessageDigest.getInstance(aAlgName);
            constant=md.digest(inBuf);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_Hash", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    /**
     * Generates a key object for the algorithm only to obtain the right type, then overwrites its
     * key and IV with the given bytes. The assignment happens first, so the new object becomes
     * secretKey even if setKeyAndIv then throws and false is returned.
     */
    public boolean CRYPTO_SetKeyAndIV(String aAlgName, byte[] aKey, byte[] aIV)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_SetKeyAndIV", START_ENTRY, DEBUG_TRACE);
        boolean valid=true;

        try
        {
            secretKey=KeyGenerator.getInstance(aAlgName).generateKey();
            secretKey.setKeyAndIv(aKey, aIV);
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_SetKeyAndIV", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    /**
     * Padding segment of the transformation built by CRYPTO_Encrypt and CRYPTO_Decrypt; PKCS5
     * until CRYPTO_SetPaddingType changes it.
     */
    private String paddingType="PKCS5";

    /**
     * Stored as given with no check; the value is first used when Cipher.getInstance is next
     * called by CRYPTO_Encrypt or CRYPTO_Decrypt.
     */
    public void CRYPTO_SetPaddingType(String aType)
    {
        paddingType=aType;
    }

    public byte[] CRYPTO_SignData(byte[] aKey, byte[] aKeyPw, String aPasswd, byte[] inBuf)
    {
        // String overload; the password is converted with the platform default charset.
        return CRYPTO_SignData(aKey,aKeyPw,aPasswd.getBytes(),inBuf);
    }

    /**
     * Signs inBuf with the private key decrypted from aKeyPw using aPasswd; aKey is a certificate,
     * used only to pick the algorithm from its signature algorithm name. The password array is
     * zeroed and cert, privateKey and pkcs5 are cleared on every path; any failure returns null.
     */
    public byte[] CRYPTO_SignData(byte[] aKey, byte[] aKeyPw, byte[] aPasswd, byte[] inBuf)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_SignData", START_ENTRY, DEBUG_TRACE);
        byte[] constant=null;
        Signature sig=null;
        int wipe=0;
        try
        {
            cert=new X509Certificate(aKey);
            pkcs5=new Pkcs5();
            privateKey=pkcs5.decrypt(aKeyPw, aPasswd);

            String algName=cert.getSigAlgName();
            MagicXSign_Exception.logMessage("MagicXSign","SignAlgorithm :"+algName, CONTENT_ENTRY, DEBUG_TRACE);
            sig=Signature.getInstance(algName);
            sig.initSign(privateKey);
            constant=sig.sign(inBuf);
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
            constant=null;
        } finally
        {
            for(wipe=0;wipe<aPasswd.length;wipe++) aPasswd[wipe] = 0;
            privateKey=null;
            pkcs5=null;
            cert=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_SignData", END_ENTRY, DEBUG_TRACE);
        return constant;
    }

    public boolean CRYPTO_VerifyData(byte[] aKey, byte[] aKeyPw, String aPasswd, byte[] inBuf, byte[] aSig)
    {
        // String overload; the password is converted with the platform default charset.
        return CRYPTO_VerifyData(aKey,aKeyPw,aPasswd.getBytes(),inBuf,aSig);
    }

    /**
     * Verifies aSig over inBuf with the public key of the certificate in aKey, using the
     * certificate's signature algorithm name. The private key is still decrypted first, so a wrong
     * password or unreadable key makes the result false even for a valid signature. The result is
     * false exactly when some step throws.
     */
    public boolean CRYPTO_VerifyData(byte[] aKey, byte[] aKeyPw, byte[] aPasswd, byte[] inBuf, byte[] aSig)
    {
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_VerifyData", START_ENTRY, DEBUG_TRACE);
        boolean valid=true;
        Signature sig=null;
        int wipe=0;
        try
        {
            cert=new X509Certificate(aKey);
            pkcs5=new Pkcs5();
            privateKey=pkcs5.decrypt(aKeyPw, aPasswd);

            String algName=cert.getSigAlgName();
            MagicXSign_Exception.logMessage("MagicXSign","SignAlgorith :"+algName, CONTENT_ENTRY, DEBUG_TRACE);

            sig=Signature.getInstance(algName);

            sig.initVerify(cert.getSubjectPublicKeyInfo());
            sig.verify(inBuf, aSig);
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        finally
        {
            for(wipe=0;wipe<aPasswd.length;wipe++) aPasswd[wipe] = 0;
            privateKey=null;
            pkcs5=null;
            cert=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","CRYPTO_VerifyData", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    /**
     * Releases the stores and the CMP client and clears the per-operation fields. pathValidator,
     * secretKey and the media settings are kept, but Init and MEDIA_Load must run again before any
     * CMP or MEDIA use, since those fields are now null.
     */
    public void Finish() throws MagicXSign_Exception
    {
        MagicXSign_Exception.logMessage("MagicXSign","Finish", START_ENTRY, DEBUG_TRACE);
        try
        {
            cert=null;
            privateKey=null;

            signedData=null;
            pkcs5=null;
            if(certDb != null)
                certDb.close();
            certDb=null;

            if(diskStore != null) diskStore.release();
            diskStore=null;

            if(cmpClient != null) cmpClient.release();
            cmpClient=null;

            threadCount=0;

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }

        MagicXSign_Exception.logMessage("MagicXSign","Finish", END_ENTRY, DEBUG_TRACE);
    }

    public String GetVersion()
    {
        return "1.0.7.2";
    }

    private boolean ready = false;
    private boolean loaded = false;

    /**
     * Sets the log level before the first trace so the entry message is already filtered by it,
     * initialises the toolkit with the current directory, creates the CMP client and stores the
     * context. It must come before every method that uses context or cmpClient; errors are only
     * logged.
     */
    public void Init(Context aContext, int aLogLevel) throws MagicXSign_Exception
    {
        try
        {
            MagicXSign_Exception.setLogLevel(aLogLevel, 0);
            MagicXSign_Exception.logMessage("MagicXSign","Init", START_ENTRY, DEBUG_TRACE);
            DSToolkit.init(".");

            cmpClient = new CmpClient();
            context = aContext;
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","Init", END_ENTRY, DEBUG_TRACE);
    }

    public boolean MEDIA_ChangePassword(int aNDeviceNum, String aOldPin, String aNewPin)
    {
        // String overload; both PINs are converted with the platform default charset.
        return MEDIA_ChangePassword(aNDeviceNum,aOldPin.getBytes(),aNewPin.getBytes());
    }

    /**
     * Re-encrypts the stored private keys of entry aNDeviceNum under a new PIN, the sign key on
     * the first pass and the KM key on the second. Each key is decrypted with the old PIN,
     * encrypted with SEED under the new one and written back to the database row or, if that store
     * did not take it, to the disk entry at the offset index. A missing sign key or a failed
     * decrypt or encrypt gives false; a missing KM key ends the loop. Both PIN arrays are zeroed.
     */
    public boolean MEDIA_ChangePassword(int aNDeviceNum, byte[] aOldPin, byte[] aNewPin)
    {
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_ChangePassword", START_ENTRY, DEBUG_TRACE);
        boolean valid=false;
        boolean value=false;
        int i;
        int keyType = 1;
        byte[] binKey = null;
        byte[] newBinKey = null;

        int wipe=0;

        try
        {
            // 1: sign key, 2: KM key
            for(i = 0; i < 2 ; i++){
                // A fresh Pkcs5 is created for each pass.
                pkcs5=new Pkcs5();

                if( i == 0 ){
                    keyType = 1;
                }else{
                    keyType = 2;
                    // value is reset so the KM pass does not inherit the store result of the
                    // sign-key pass.
                    value = false;
                }
                try{
                    binKey = MEDIA_ReadPriKey(aNDeviceNum, keyType);
                }catch(Exception e){
                    // An exception while reading the sign key is fatal, while for the KM key it is
                    // treated as an absent key.
                    if( keyType == 1 )
                        throw e;

                    value = true;
                    binKey = null;
                }

                // A null KM key stops the loop, and valid is then taken from value as it stands.
                if(binKey==null)
                    if( keyType == 2 ){
                        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_ChangePassword - kmPri is null.", CONTENT_ENTRY, DEBUG_TRACE);
                        break;
                    } else
                        throw new MagicXSign_Exception("ReadKey is Failed",2504);

                // A null return from decrypt, for example with an old PIN that does not fit, is
                // turned into code 5006 here.
                PrivateKey key=pkcs5.decrypt(binKey,aOldPin);
                if(key==null){
                    throw new MagicXSign_Exception("Decrypt Key is Failed",5006);
                }
                newBinKey=pkcs5.encrypt(key,aNewPin,"SEED");

                if(newBinKey==null){
                    throw new MagicXSign_Exception("Encrypt Key is Failed",2002);
                }

                if( (storageFlags & 1) != 0 ){
                    if(certDb==null || value == true)
                        throw new MagicXSign_Exception("DB is not Ready",13002);

                    // Refreshes threadCount so the index test and the disk offset use the current
                    // row count; with 2 rows, index 1 is updated in the database and index 3 goes
                    // to disk entry 1.
                    threadCount = certDb.getTableCount(mediaId,mediaSlot);
                    if(threadCount > 0 && threadCount >= aNDeviceNum + 1){
                        value = certDb.updateKey(mediaId,mediaSlot,keyType,aNDeviceNum,newBinKey);
                    }
                }

                if( (storageFlags & 2) != 0 ){
                    if(diskStore==null)
                        throw new MagicXSign_Exception("DISK is not Ready",13003);
                    // The disk store is tried only when the database did not report success for
                    // this key.
                    if(value == false)
                        value = diskStore.updateKey(aNDeviceNum - threadCount, keyType, newBinKey);
                }
            }

            valid = value;
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        finally
        {
            // The caller's arrays are overwritten, so the same arrays cannot be used again for a
            // retry.
            for(wipe=0;wipe<aNewPin.length;wipe++) aNewPin[wipe] = 0;
            for(wipe=0;wipe<aOldPin.length;wipe++) aOldPin[wipe] = 0;
        }
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_ChangePassword", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    /**
     * Deletes entry aNDeviceNum with the same routing as the read methods: a database row when the
     * index is below the row count, otherwise the disk entry at index minus that count. The disk
     * is tried only if the database delete did not succeed; any exception gives false.
     */
    public boolean MEDIA_DeleteCertificate(int aNDeviceNum)
    {
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_DeleteCertificate", START_ENTRY, DEBUG_TRACE);
        boolean valid=false;

        try{
            if( (1 & storageFlags) != 0 ){
                if( certDb == null )
                    throw new MagicXSign_Exception("DB is not Ready",13002);

                threadCount = certDb.getTableCount(mediaId,mediaSlot);
                MagicXSign_Exception.logMessage("MagicXSign", "nThreadCount=" + threadCount, CONTENT_ENTRY, DEBUG_TRACE);

                if( threadCount > 0 && threadCount >= aNDeviceNum + 1 ){
                    valid = certDb.deleteCert(mediaId, mediaSlot,aNDeviceNum);
                }
            }

            if( (storageFlags & 2) != 0){
                if(diskStore==null)
                    throw new MagicXSign_Exception("DISK is not Ready",13003);

                if(valid == false)
                    valid = diskStore.deleteCert(aNDeviceNum - threadCount);
            }

        }catch(Exception e){
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_DeleteCertificate", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    /**
     * Total entries across the enabled stores, database rows plus disk certificates; unlike the
     * other MEDIA_ methods it leaves threadCount unchanged. Any error, including a store that is
     * enabled but not loaded, returns 0 rather than a partial count.
     */
    public int MEDIA_GetCertCount()
    {
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_GetCertCount", START_ENTRY, DEBUG_TRACE);
        int value=0,rets = 0;

        try{
            if( (storageFlags & 1) != 0 ){
                if(certDb==null)
                    throw new MagicXSign_Exception("DB is not Ready",13002);
                // Failures while refreshing are ignored, so the count is still taken, possibly
                // from cursors that were not refreshed.
                try {
                    //외부 변경사항 동기화
                    certDb.refreshCursors();
                } catch(Exception e) { }
                value = certDb.getTableCount(mediaId,mediaSlot);
            }

            if( (storageFlags & 2) != 0 ){
                if(diskStore==null)
                    throw new MagicXSign_Exception("DISK is not Ready",13003);
                value += diskStore.getCertCount();
            }
            rets = value;
        }catch(Exception e)
        {
            rets=0;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_GetCertCount", END_ENTRY, DEBUG_TRACE);
        return rets;
    }

    /**
     * Records the media identifiers and storage bits, then opens the database for bit 1 and loads
     * the disk store from aDiskPath for bit 2; the ids and path are kept for MEDIA_ReLoad.
     * Failures are only logged and leave the store null, so later MEDIA_ calls throw 13002 or
     * 13003 internally and return null, false or 0.
     */
    public void MEDIA_Load(int aNSysID, int aNMediaID, int aNMediaType, int aNStorageFlags, String aDiskPath)
    {
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_Load", START_ENTRY, DEBUG_TRACE);
        mediaId=aNSysID;
        mediaSlot=aNMediaID;
        mediaType=aNMediaType;
        storageFlags=aNStorageFlags;

        boolean _db = (aNStorageFlags & 1) != 0;
        try{
            if( _db )
            {
                certDb=new CertDatabase(context);
                certDb.open();
            }

            boolean _disk = (storageFlags & 2) != 0;
            if(_disk){
                diskStore=new DiskStore();
                diskStore.load(mediaId,mediaSlot,aNMediaType,aDiskPath);
                diskPath = aDiskPath;
            }

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }

        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_Load", END_ENTRY, DEBUG_TRACE);
    }

    /**
     * Closes and reopens each enabled store with the settings saved by MEDIA_Load, so the next
     * calls work on freshly opened stores. Errors are logged and can leave a store closed or null.
     */
    public void MEDIA_ReLoad(){
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_Load", START_ENTRY, DEBUG_TRACE);
        try{
            if((storageFlags & 1) != 0){
                if(certDb!=null) certDb.close();
                certDb=new CertDatabase(context);
                certDb.open();
            }
            if((storageFlags & 2) != 0){
                if(diskStore!=null) diskStore.release();
                diskStore=new DiskStore();
                diskStore.load(mediaId,mediaSlot,mediaType,diskPath);
            }
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_ReLoad", END_ENTRY, DEBUG_TRACE);
    }

    /**
     * Reads the certificate of entry aNDeviceNum from a database row when the index is below the
     * current row count, otherwise, or when the row read returned null, from the disk entry at
     * index minus that count. aNWhereClause is passed through to whichever store is read. When
     * aNErrCode is given, its first element records the store last tried, 1 for the database and 2
     * for the disk. Errors give null.
     */
    public byte[] MEDIA_ReadCert(int aNDeviceNum, int aNWhereClause, int[] aNErrCode)
    {
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_ReadCert", START_ENTRY, DEBUG_TRACE);
        byte[] value=null,rets=null;

        try{
            if( (storageFlags & 1) != 0 ){
                if(certDb==null)
                    throw new MagicXSign_Exception("DB is not Ready",13002);

                threadCount = certDb.getTableCount(mediaId,mediaSlot);
                MagicXSign_Exception.logMessage("MagicXSign", "nThreadCount=" + threadCount, CONTENT_ENTRY, DEBUG_TRACE);

                // With 3 rows, indices 0 to 2 are read here and index 3 falls through to disk
                // entry 0.
                if(threadCount > 0 && threadCount >= aNDeviceNum + 1){
                    value = certDb.readCert(mediaId,mediaSlot, aNWhereClause,aNDeviceNum);
                    // Set to 1 even when the row read returns null; the disk branch then
                    // overwrites it with 2.
                    if( aNErrCode != null )	aNErrCode[0] = 1;
                }
            }

            if( (storageFlags & 2) != 0 ){
                if(diskStore==null)
                    throw new MagicXSign_Exception("DISK is not Ready",13003);

                if(value == null){
                    value = diskStore.readCert(aNDeviceNum - threadCount,aNWhereClause);
                    if( aNErrCode != null )	aNErrCode[0] = 2;
                }
            }

            rets = value;
        }catch(Exception e){
            rets=null;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_ReadCert", END_ENTRY, DEBUG_TRACE);
        return rets;
    }

    /**
     * Returns the disk file paths of entry aNDeviceNum; only the disk store is asked, with the
     * index offset by the row count. The count is refreshed only when the database is open,
     * otherwise the value left by earlier calls is used. Errors give null.
     */
    public String[] MEDIA_ReadCertFilePath(int aNDeviceNum)
    {
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_ReadCertFilePath", START_ENTRY, DEBUG_TRACE);
        String[] value=null;

        try{
            if( (storageFlags & 1) != 0 ){
                if(certDb!=null)
                    threadCount = certDb.getTableCount(mediaId,mediaSlot);
            }

            if( (storageFlags & 2) != 0 ){
                if(diskStore==null)
                    throw new MagicXSign_Exception("DISK is not Ready",13003);

                value = diskStore.readCertFilePath(aNDeviceNum - threadCount);
            }

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_ReadCertFilePath", END_ENTRY, DEBUG_TRACE);
        return value;
    }

    /**
     * Reads the encrypted private key of entry aNDeviceNum with the same index routing and
     * fallback as MEDIA_ReadCert, passing aNWhereClause through to the store that is read; errors
     * give null.
     */
    public byte[] MEDIA_ReadPriKey(int aNDeviceNum, int aNWhereClause)
    {
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_ReadPriKey", START_ENTRY, DEBUG_TRACE);
        byte[] value=null,rets=null;

        try{
            if( (storageFlags & 1) != 0 ){
                if(certDb==null)
                    throw new MagicXSign_Exception("DB is not Ready",13002);

                threadCount = certDb.getTableCount(mediaId,mediaSlot);
                MagicXSign_Exception.logMessage("MagicXSign", "nThreadCount=" + threadCount, CONTENT_ENTRY, DEBUG_TRACE);
                if(threadCount > 0 && threadCount >= aNDeviceNum + 1){
                    value = certDb.readPriKey(mediaId,mediaSlot, aNWhereClause,aNDeviceNum);

                }
            }

            if( (storageFlags & 2) != 0 ){
                if(diskStore==null)
                    throw new MagicXSign_Exception("DISK is not Ready",13003);

                if(value == null){
                    value = diskStore.readPriKey(aNDeviceNum - threadCount, aNWhereClause);
                }
            }


            rets = value;
        }catch(Exception e)
        {
            rets=null;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_ReadPriKey", END_ENTRY, DEBUG_TRACE);
        return rets;
    }

    /**
     * Zeroes the media identifiers and the row count and closes the enabled stores, while
     * storageFlags, diskPath and the store objects are kept.
     */
    public void MEDIA_UnLoad() throws MagicXSign_Exception
    {
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_UnLoad", START_ENTRY, DEBUG_TRACE);
        mediaId=0;
        mediaSlot=0;
        mediaType=0;
        threadCount = 0;
        try{
            if( (storageFlags & 1 ) != 0 ){
                if(certDb!=null)
                    certDb.close();
            }

            if( (storageFlags & 2 ) != 0 ){
                if(diskStore!=null)
                    diskStore.unload();
            }

        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_UnLoad", END_ENTRY, DEBUG_TRACE);
    }

    /**
     * Classifies a certificate and stores it with its private key in the stores chosen by
     * aNWhereClause (bit 1 database, bit 2 disk), independent of the bits given to MEDIA_Load. The
     * issuer's organisation selects the PKI family and the key usage selects the certificate and
     * key kind. When both bits are set the result is that of the disk write. Any exception,
     * including usage that fits no class, returns false.
     */
    public boolean MEDIA_WriteCertAndPriKey(byte[] aCert, byte[] aPri, int aNWhereClause)
    {
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_WriteCertAndPriKey", START_ENTRY, DEBUG_TRACE);
        boolean valid=false;
        boolean value=false;
        int pkiType = 0;
        int certType=0;
        int keyType=0;
        String issuerDN=null;
        String subjectDN=null;
        String keyUsage=null;
        try
        {
            // Only this call parses aCert into the shared cert field; the next two read the same
            // certificate, so their null argument is ignored.
            issuerDN=CERT_GetAttribute(aCert, 3, true);
            subjectDN=CERT_GetAttribute(null, 6, false);
            keyUsage=CERT_GetAttribute(null, 12, false);

            // Organisation of the issuer, or the string "null" when the issuer has no "o=" part,
            // in which case it matches none of the names below and pkiType becomes 4.
            String temp=getDataFromDN("o=", issuerDN);
            MagicXSign_Exception.logMessage("MagicXSign","IssuerDN["+issuerDN+"]", CONTENT_ENTRY, DEBUG_TRACE);
            MagicXSign_Exception.logMessage("MagicXSign","SubjectDN["+subjectDN+"]", CONTENT_ENTRY, DEBUG_TRACE);
            MagicXSign_Exception.logMessage("MagicXSign","KeyUsage["+keyUsage+"]", CONTENT_ENTRY, DEBUG_TRACE);
            // 인증서 타입 분류
            if(issuerDN.compareTo(subjectDN)==0) { // CA
                // Identical issuer and subject DNs mean a self-issued certificate; this test comes
                // first, so such a certificate gets key type 0 whatever its key usage.
                certType=1;
                keyType=0;
            }
            else if (keyUsage.contains("digitalSignature") || keyUsage.contains("nonRepudiation")) { // sign
                // The usage tests run in order, so a certificate with both digitalSignature and
                // keyEncipherment is classed as signing with key type 1; usage "digitalSignature,
                // nonRepudiation" also gives certType 3, keyType 1.
                certType=3;
                keyType=1;
            }
            else if (keyUsage.contains("keyEncipherment") || keyUsage.contains("dataEncipherment") || keyUsage.contains("keyAgreement") || keyUsage.contains("encipherOnly")) { // KM
                // Encipherment or agreement usage without any signature usage gives key type 2.
                certType=3;
                keyType=2;
            }
            else if (keyUsage.contains("keyCertSign") || keyUsage.contains("crlSign")) { // ARL
                // Reached only when none of the signature or encipherment names appear; key type 0
                // makes a database write fail below with 1013.
                certType=2;
                keyType=0;
            }
            else {
                throw new MagicXSign_Exception("This Cert's Key Usage is not conisdered in this module",1013);
            }

            // 인증서 발급 기관 분류
            if (temp.compareTo("Government of Korea")==0 && issuerDN.contains("MPKI")) {
                // This organisation combined with an issuer DN containing the marker gives PKI
                // type 8 and forces certType 2, overriding the key-usage class.
                pkiType=8;
                certType=2;
            }
            else if (temp.compareTo("Government of Korea")==0 || temp.compareTo("Public of Korea")==0 ||
                    temp.compareTo("Private of Korea")==0) {
                // These three organisations give PKI type 2, written to disk through
                // writeGpkiCert.
                pkiType=2;
            }
            else if (temp.compareTo("TradeSign")==0 || temp.compareTo("SignKorea")==0 || temp.compareTo("NCASign")==0 ||
                    temp.compareTo("CrossCert")==0 || temp.compareTo("KICA")==0 || temp.compareTo("INIPASS")==0 ||
                    temp.compareTo("yessign")==0 || temp.compareTo("KISA")==0) {
                // The listed organisations give PKI type 1, and their name reaches the disk write
                // through temp.
                pkiType=1;
            }
            else if (temp.compareTo("Ministry of National Defense")==0) {
                // This organisation also gives PKI type 8, but keeps the certType from the key
                // usage.
                pkiType=8;
            }
            else {
                // Any other issuer, including one without an organisation, is type 4 and uses the
                // default disk write.
                pkiType=4;
            }
            MagicXSign_Exception.logMessage("MagicXSign","PKITYPE["+pkiType+"]"+" CERTTYPE["+certType+"]"+" KEYTYPE["+keyType+"]", CONTENT_ENTRY, DEBUG_TRACE);
            MagicXSign_Exception.logMessage("MagicXSign","binCert="+aCert+" binCertLen"+aCert.length+" binKey"+aPri+" binKeyLen"+aPri.length, CONTENT_ENTRY, DEBUG_TRACE);

            if( (aNWhereClause & 1 ) != 0 ){
                MagicXSign_Exception.logMessage("MagicXSign", "Write To DB", CONTENT_ENTRY, DEBUG_TRACE);
                if(certDb==null)
                    throw new MagicXSign_Exception("DB is not Ready",13002);

                // The key type decides which pair of insertCert arguments receives aCert and aPri;
                // key type 0 cannot be stored in the database.
                switch(keyType){
                    case 1:
                        value = certDb.insertCert(pkiType,certType,subjectDN, aCert, aPri, null, null);
                        break;
                    case 2:
                        value = certDb.insertCert(pkiType,certType,subjectDN, null, null, aCert, aPri);
                        break;
                    default:
                        throw new MagicXSign_Exception("Not Supported KEY Type[" +keyType +"] ", 1013);
                }
            }

            if( (aNWhereClause & 2 ) != 0 ){
                MagicXSign_Exception.logMessage("MagicXSign","Wirte To DISK", CONTENT_ENTRY, DEBUG_TRACE);
                if(diskStore==null)
                    throw new MagicXSign_Exception("DISK is not Ready",13003);

                switch(pkiType)
                {
                    case 2:
                        // For type 2 the disk entry is named by the subject's cn; without a cn, or
                        // with one that ByteUtil2.isSpecialCn accepts, certType becomes 2, and
                        // subjectDN keeps the full DN only when there is no cn.
                        String cn = getDataFromDN("cn=", subjectDN);
                        if( !"null".equalsIgnoreCase(cn) ){
                            if( ByteUtil2.isSpecialCn(cn) )
                                certType = 2;
                            subjectDN = cn;
                        } else
                            certType = 2;
                        value = diskStore.writeGpkiCert(subjectDN,certType,keyType,aCert,aPri);
                        break;
                    case 1:
                        // Differs from the default branch only in its last argument, true here.
                        value = diskStore.writeCert(temp, subjectDN, certType, keyType, aCert, aPri, true);
                        break;
                    case 8:
                        // cn is the variable declared in case 2, visible here because all cases
                        // share one scope, and it is reassigned before use; without a cn the ou
                        // value names the entry and certType becomes 2.
                        cn = getDataFromDN("cn=", subjectDN);
                        if( "null".equalsIgnoreCase(cn) ){
                            cn = getDataFromDN("ou=", subjectDN);
                            certType = 2;
                        }
                        value = diskStore.writeMpkiCert(cn, certType, keyType, aCert, aPri);
                        break;
                    default:
                        value = diskStore.writeCert(temp, subjectDN, certType, keyType, aCert, aPri, false);
                }
            }

            // With both bits set, value holds the disk result, so a database success followed by a
            // disk failure returns false.
            valid=value;
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","MEDIA_WriteCertAndPriKey", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    public byte[] PRIKEY_Decrypt(byte[] aPrivateKey, String aPasswd)
    {
        // String overload; the password is converted with the platform default charset.
        return PRIKEY_Decrypt(aPrivateKey,aPasswd.getBytes());
    }

    /**
     * Decrypts a password-protected private key and returns its raw key bytes, zeroing the
     * password array afterwards; null on failure. The privateKey field is not touched.
     */
    public byte[] PRIKEY_Decrypt(byte[] aPrivateKey, byte[] aPasswd)
    {
        MagicXSign_Exception.logMessage("MagicXSign","PRIKEY_Decrypt", START_ENTRY, DEBUG_TRACE);
        byte[] retKey=null;
        int wipe=0;
        try
        {
            pkcs5=new Pkcs5();
            retKey=pkcs5.decrypt(aPrivateKey,aPasswd).getKey();
        }catch(Exception e)
        {
            retKey=null;
            MagicXSign_Exception.logException("MagicXSign",e);
        }finally
        {
            for(wipe=0;wipe<aPasswd.length;wipe++) aPasswd[wipe] = 0;
            pkcs5=null;
        }

        MagicXSign_Exception.logMessage("MagicXSign","PRIKEY_Decrypt", END_ENTRY, DEBUG_TRACE);
        return retKey;
    }

    public byte[] VID_GetRandom(byte[] aPrivateKey, String aPasswd)
    {
        // String overload; the password is converted with the platform default charset.
        return VID_GetRandom(aPrivateKey,aPasswd.getBytes());
    }

    /**
     * Returns the random value kept inside the decrypted private key, the same value
     * CMS_SF_makeEnvelopedVID and VID_Verify pass to verifyVID. The password array is zeroed and
     * the key fields cleared afterwards; null on failure.
     */
    public byte[] VID_GetRandom(byte[] aPrivateKey, byte[] aPasswd)
    {
        MagicXSign_Exception.logMessage("MagicXSign","VID_GetRandom", START_ENTRY, DEBUG_TRACE);
        byte [] retRand=null;
        int wipe=0;
        try
        {
            pkcs5=new Pkcs5();
            privateKey=pkcs5.decrypt(aPrivateKey,aPasswd);
            retRand=privateKey.getRandomForVID();
        }catch(Exception e)
        {
            retRand=null;
            MagicXSign_Exception.logException("MagicXSign",e);
        } finally
        {
            for(wipe=0;wipe<aPasswd.length;wipe++) aPasswd[wipe] = 0;
            pkcs5=null;
            privateKey=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","VID_GenRandom", END_ENTRY, DEBUG_TRACE);
        return retRand;
    }

    public boolean VID_Verify(byte[] aCert, byte[] aPrivateKey, String aPasswd, String aIDN)
    {
        // String overload; password and identity number are converted with the platform default
        // charset.
        return VID_Verify(aCert,aPrivateKey,aPasswd.getBytes(),aIDN.getBytes());
    }

    /**
     * Checks an identity number against the certificate using the random from the decrypted
     * private key; true unless parsing, decryption or verifyVID throws. Both the password and the
     * identity-number arrays are zeroed afterwards.
     */
    public boolean VID_Verify(byte[] aCert, byte[] aPrivateKey, byte[] aPasswd, byte[] aIDN)
    {
        MagicXSign_Exception.logMessage("MagicXSign","VID_Verfiy", START_ENTRY, DEBUG_TRACE);
        boolean valid=true;
        int wipe=0;

        try
        {
            cert=new X509Certificate(aCert);
            pkcs5=new Pkcs5();

            privateKey=pkcs5.decrypt(aPrivateKey,aPasswd);
            byte[] aSeedKey=privateKey.getRandomForVID();

            cert.verifyVID(aIDN, aSeedKey);
        }catch(Exception e)
        {
            valid=false;
            MagicXSign_Exception.logException("MagicXSign",e);
        } finally
        {
            for(wipe=0;wipe<aPasswd.length;wipe++) aPasswd[wipe] = 0;
            for(wipe=0;wipe<aIDN.length;wipe++) aIDN[wipe] = 0;
            cert=null;
            pkcs5=null;
            privateKey=null;
        }
        MagicXSign_Exception.logMessage("MagicXSign","VID_Verify", END_ENTRY, DEBUG_TRACE);
        return valid;
    }

    /**
     * Path-based alternative to Init: sets the log level, initialises the toolkit at aPath and
     * creates the CMP client, but leaves context unset, so methods that copy assets through the
     * context cannot run after this call alone.
     */
    public void init(String aPath, int aLogLevel)
    {
        try
        {
            MagicXSign_Exception.setLogLevel(aLogLevel, 0);
            MagicXSign_Exception.logMessage("MagicXSign","init", START_ENTRY, DEBUG_TRACE);
            DSToolkit.init(aPath);
            cmpClient = new CmpClient();
        }catch(Exception e)
        {
            MagicXSign_Exception.logException("MagicXSign",e);
        }
        MagicXSign_Exception.logMessage("MagicXSign","Init", END_ENTRY, DEBUG_TRACE);
    }
}
