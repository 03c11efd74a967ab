package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.cms.CMSVersion;
import com.soltato.jcaos.asn1.cms.ContentInfo;
import com.soltato.jcaos.asn1.cms.EncryptedContentInfo;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.resources.Resource;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Usage order: setContent must come before generate. Key and IV are generated on the first
 * generate unless setSecretKey supplied them.
 */
public class EncryptedDataGenerator {
    public Key secretKey;
    public String transformation;
    public AlgorithmParameterSpec parameterSpec;
    public DERObjectIdentifier contentType;
    public byte[] content;
    public boolean contentInfoFlag;
    private boolean ivUsed;
    /**
     * By default the result is wrapped in a ContentInfo.
     */
    public int option = ENCRYPTED_WITH_CONTENTINFO;
    
    public final static int ENCRYPTED_WITH_CONTENTINFO = 0;
    public final static int ENCRYPTED_NO_CONTENTINFO = 1;
    
    /**
     * 암호화 시 SEED 알고리즘을 사용하여 EncryptedDataGenerator 객체를 생성한다.<br>
     * content type은 id-data로 설정한다.
     */
    public EncryptedDataGenerator() {
    	transformation = "SEED/CBC/PKCS5Padding";
        contentType = CMSObjectIdentifiers.id_data;
    }
    
    /**
     * 암호화 시 지정된 알고리즘을 사용하여 EncryptedDataGenerator 객체를 생성한다.<br>
     * content type은 id-data로 설정한다.
     * @param encAlgo 사용할 암호화 알고리즘의 이름
     */
    public EncryptedDataGenerator(String encAlgo) {
        // With controlFlag 0, "3DES" becomes the JCE name DESede; otherwise the given name is used
        // literally.
        if(encAlgo.equals("3DES")) {
            transformation = "DESede/CBC/PKCS5Padding";
        	if(SignedData.controlFlag != 0) {
                transformation = encAlgo+"/CBC/PKCS5Padding";
        	}
        } else {
            transformation = encAlgo+"/CBC/PKCS5Padding";
        }
        contentType = CMSObjectIdentifiers.id_data;
    }
    
    /**
     * Loaded once and cached for the class; a missing class surfaces as NoClassDefFoundError.
     */
    public static Class ivSpecClass;    
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    private void initKeyAndParams() throws
             NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException {
         String algorithm;
         KeyGenerator keyGen;
         AlgorithmParameterGenerator algoParamGen;
         AlgorithmParameters params;
         // With controlFlag 0 the loop stops at the first '/': "SEED/CBC/PKCS5Padding" gives i = 4
         // and algorithm "SEED". With a non-zero flag only index 0 is examined.
         int mode = SignedData.controlFlag, i=transformation.length()-1,j=0;

        // A key from setSecretKey or an earlier generate is reused together with its
        // parameterSpec, so repeated generate calls share the same key; generate replaces a used IV.
        if(secretKey != null)
            return;

        // position of the first '/' ends the algorithm name
        while(j<transformation.length()) {
            if(transformation.charAt(j) == '/') {
                i = j;
                if(mode == 0)
                	break;
            }
            j++;
            if(mode != 0)
            	break;
        }
        algorithm = transformation.substring(0, i);
        // Key and parameters both come from the "JCAOS" provider, which must be registered or
        // NoSuchProviderException is thrown.
        keyGen = KeyGenerator.getInstance(algorithm, "JCAOS");
        secretKey = keyGen.generateKey();
        algoParamGen = AlgorithmParameterGenerator.getInstance(algorithm, "JCAOS");
        params = algoParamGen.generateParameters();
        if(ivSpecClass == null) ivSpecClass = loadClass("javax.crypto.spec.IvParameterSpec");
        // generate later casts parameterSpec to IvParameterSpec, so the parameters must convert to
        // one.
        parameterSpec = params.getParameterSpec(ivSpecClass); 
      }

    /**
     * EncryptedData 구조 중 EncryptedContentInfo 구조만을 생성하고자 할 때 설정하는 값이다.
     * @param option <code>ENCRYPTED_NO_CONTENTINFO</code>
     */
    public void addOption(int option) {
        this.option = option;
    }
    
    public EncryptedData generate() throws UseOrderException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c;
        AlgorithmIdentifier algoId;
        Object obj;
        byte[] encryptedData;
        int i=0,j=transformation.length()-1, mode = SignedData.controlFlag;
        
        if(content == null)
            throw new UseOrderException(Resource.getErrMsg("err.must.set.content"));
        
        // position of the last '/' ends the algorithm name and mode
        while(j>=0) {
            if(transformation.charAt(j) == '/') {
                i = j;
                if(mode == 0)
                	break;
            }
            j--;
            if(mode != 0)
            	break;
        }
        // Runs after the content check, so no key is generated when content is missing, and before
        // the cast below, which needs parameterSpec set.
        initKeyAndParams();
        if(ivUsed) {
            byte[] iv = new byte[((IvParameterSpec) parameterSpec).getIV().length];
            new SecureRandom().nextBytes(iv);
            parameterSpec = new IvParameterSpec(iv);
        }
        ivUsed = true;
        // The IV goes into the algorithm parameters as an OCTET STRING, where decrypt reads it. A
        // spec given to setSecretKey that is not an IvParameterSpec fails this cast.
        algoId = AlgorithmIdentifier.getInstance(
            transformation.substring(0, i), 
            new DEROctetString(((IvParameterSpec) parameterSpec).getIV())
        );
        
        c = Cipher.getInstance(transformation, "JCAOS");
        c.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);
        encryptedData = c.doFinal(content);
        
        obj = new EncryptedContentInfo(contentType, algoId, encryptedData);
        obj = new com.soltato.jcaos.asn1.cms.EncryptedData(
            new CMSVersion(0),(EncryptedContentInfo)obj
        );
        
        // Any option other than ENCRYPTED_WITH_CONTENTINFO returns the bare EncryptedData.
        if(option == ENCRYPTED_WITH_CONTENTINFO)
            obj = new ContentInfo(CMSObjectIdentifiers.id_encryptedData, (com.soltato.jcaos.asn1.cms.EncryptedData)obj);
        
        return EncryptedData.getInstance(obj);
    }
    
    /** 
     * 생성된 비밀키를 반환한다.
     * @return 생성된 비밀키
     */
    public Key getKey() {
    	// null until generate or setSecretKey has run.
    	return secretKey;
    }
    
    /** 
     * 암호화에 사용된 IV(Initial Vector)를 반환한다.
     * @return 지정된 초기 벡터(IV)
     */
    public AlgorithmParameterSpec getParameter() {
    	return (AlgorithmParameterSpec) parameterSpec;
    }
    
    /** 
     * 암호화할 데이터를 설정한다. 
     * @param encContent 암호화 대상 평문 데이터
     */
    public void setContent(byte[] encContent) {
    	this.content = encContent;
    }
    
    /** 
     * 암호화할 데이터와 그 데이터의 타입을 설정한다. 
     * @param c 암호화 대상 평문 데이터
     * @param content_type c의 타입을 표현하는 OID dotted 스트링 
     */
    public void setContent(byte[] c, String content_type) {
    	// Recorded as the inner content type of the EncryptedContentInfo; must be a dotted OID
    	// string.
    	this.contentType = new DERObjectIdentifier(content_type);
    	this.content = c;
    }
    
    /** 
     * 사용자가 키를 직접 생성하여 생성기에 지정한다.
     * @param key 암호화 시 사용될 비밀키 객체
     * @param ps 암호화 시 사용할 초기 벡터(IV)
     */
    public void setSecretKey(Key key, AlgorithmParameterSpec ps) {
        // Replaces any transformation chosen in the constructor, using the key's algorithm name
        // with CBC and PKCS5 padding.
        transformation = key.getAlgorithm()+"/CBC/PKCS5Padding";
    	this.secretKey = key;
    	this.parameterSpec = ps;
    	this.ivUsed = false;
    }
}
