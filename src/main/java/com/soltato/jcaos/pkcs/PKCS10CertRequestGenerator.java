/*
 * Builds and signs PKCS#10 requests from state that callers set up first. The key algorithm comes
 * with either a parameter name or a key size, plus an optional ready key pair, a subject, a
 * challenge password, an encrypted VID (setCaEncCert before setIDN) and extensions. generate
 * creates a key pair if none is set and turns queued OIDs into extensions. It wraps all extensions
 * in one extensionRequest attribute, signs the DER request info with hash+"with"+keyAlgorithm, and
 * returns a PKCS10CertRequest. The attributes and extensions vectors accumulate across calls, and
 * generate appends into them too.
 */
package com.soltato.jcaos.pkcs;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.crypto.ec.math.ConfirmFailListener;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.attribute.Attributes;
import com.soltato.jcaos.asn1.cms.Logger3;
import com.soltato.jcaos.asn1.oid.PKCS9ObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.pkcs10.CertificationRequest;
import com.soltato.jcaos.asn1.pkcs10.CertificationRequestInfo;
import com.soltato.jcaos.asn1.pkcs9.ChallengePassword;
import com.soltato.jcaos.asn1.vid.EncryptedVIDInfo;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Name;
import com.soltato.jcaos.asn1.x509.RDNSequence;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.asn1.x509.KeyUsage;
import com.soltato.jcaos.asn1.x509.CipherUtil;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.vid.EncryptedVIDGenerator;
import com.soltato.jcaos.x509.X500Principal;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509KeyUsage;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.quavifen.QuaviFenUtils;

public class PKCS10CertRequestGenerator 
{
	/**
	 * Names both the KeyPairGenerator and the second half of the signature algorithm name.
	 */
	public String keyAlgorithm;
	/**
	 * Set only by the parameter-name constructor; used when the key pair is generated.
	 */
	public String keyParameters;
	/**
	 * Set only by the key-size constructor; otherwise it stays 0.
	 */
	public int keySize;
	/**
	 * Defaults to SHA1; used by generate() and passed to the VID generator in setIDN.
	 */
	public String hashAlgorithm;
	public KeyPair keyPair;
	public X500Principal subject;
	public ASN1EncodableVector attributes;
	public ASN1EncodableVector extensions;
	public X509Certificate caEncCert;
	/**
	 * Filled by setIDN and handed to the private-key info in getPriKey.
	 */
	public byte[] vidInfo;
	/**
	 * Queued OIDs whose values generate computes; created on the first queued entry.
	 */
	public ArrayList pendingExtensions;
	
	public PKCS10CertRequestGenerator(String _keyAlgorithm, String _keyParameters)
	{
		this.keyAlgorithm = _keyAlgorithm;
		this.keyParameters = _keyParameters;
		this.hashAlgorithm = "SHA1";
		this.attributes = new ASN1EncodableVector();
		this.extensions = new ASN1EncodableVector();
	}
	
	public PKCS10CertRequestGenerator(String _keyAlgorithm, int _keySize)
	{
		this.keyAlgorithm = _keyAlgorithm;
		this.keySize = _keySize;
		this.hashAlgorithm = "SHA1";
		this.attributes = new ASN1EncodableVector();
		this.extensions = new ASN1EncodableVector();
	}
	
	/**
	 * Does nothing once a pair exists, so a pair from setKeyPair or an earlier call is kept.
	 */
	public void ensureKeyPair() 
			throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
		if(keyPair != null) return;
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(keyAlgorithm, Environment.getJCEProvider(keyAlgorithm));
		
		if(keyAlgorithm.equals("")) {
			String paramName = keyParameters.equals("") ? "" : keyParameters;
			// The generator is initialised with domain parameters looked up by name.
			kpg.initialize(ConfirmFailListener.getByName(paramName));	
			// With a nonzero controlFlag it is initialised again by key size, replacing the named
			// parameters.
			if(PKCS8PrivateKeyInfo.controlFlag != 0) kpg.initialize(keySize);			
		} else
			kpg.initialize(keySize);
		keyPair = kpg.generateKeyPair();
	}
	
	public void addExtensionReq(Extension ext) {
		if (ext != null)
			this.extensions.add(ext);
	}
	
	/**
	 * For key usage the extension is added at once from the X509KeyUsage bits; value must be that
	 * type, or a ClassCastException follows. Other OIDs are only queued, with value ignored, and a
	 * nonzero controlFlag queues key usage too.
	 */
	public void addExtensionReq(String oid, boolean isCritical, Object value) {		
		if(oid.matches(X509ObjectIdentifiers.id_ce_keyUsage.getId())) {
			extensions.add(new Extension(X509ObjectIdentifiers.id_ce_keyUsage, isCritical, new KeyUsage(((X509KeyUsage)value).getBits())));
			if(PKCS8PrivateKeyInfo.controlFlag == 0)
				return;
		}
		if(pendingExtensions == null)
			pendingExtensions = new ArrayList();
		pendingExtensions.add(oid);
	}
	
	public PKCS10CertRequest generate()
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
						NoSuchProviderException, SignatureException
	{
		return generate(hashAlgorithm);
	}
	
	public PKCS10CertRequest generate(String _hashAlg)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
						NoSuchProviderException, SignatureException
	{
		// controlFlag is read once, so the whole call sees one value.
		int controlFlag = PKCS8PrivateKeyInfo.controlFlag;
		ensureKeyPair();
		
		// The subject is re-parsed from its DER into an RDNSequence; a subject never set makes
		// getEncoded throw NullPointerException.
		Name name = new Name(RDNSequence.getInstance(new ASN1InputStream(subject.getEncoded()).readObject()));
		// The SubjectPublicKeyInfo is parsed straight from the public key's standard X.509
		// encoding.
		SubjectPublicKeyInfo pubKeyInfo =  SubjectPublicKeyInfo.getInstance(new ASN1InputStream(keyPair.getPublic().getEncoded()).readObject());
		
		// ext ski
		if(pendingExtensions != null) {
			for(int i=0;i<pendingExtensions.size();i++) {
				String oid = (String)pendingExtensions.get(i);
				// Only the subject key identifier OID produces an extension; other queued OIDs add
				// nothing.
				if(oid.matches(X509ObjectIdentifiers.id_ce_subjectKeyIdentifier.getId())) {
					// generate ski value = SHA-1 of Public Key Bit String
					byte[] pubKeyBytes = pubKeyInfo.getSubjectPublicKey().getBytes();
					MessageDigest md = MessageDigest.getInstance("SHA1");
					// SHA-1 over the bit string contents only, not the whole SubjectPublicKeyInfo,
					// giving a 20-byte identifier.
					byte[] skiValue = md.digest(pubKeyBytes);
					extensions.add(new Extension(X509ObjectIdentifiers.id_ce_subjectKeyIdentifier, false, new DEROctetString(skiValue)));
				}
				// With a nonzero controlFlag only the first queued OID is examined.
				if(controlFlag != 0)
					break;
			}
		}
		
		// With no extensions, the request carries no extensionRequest attribute at all.
		if(extensions.size() > 0) {
			// add extensionRequest
			ASN1EncodableVector extReqseType = new ASN1EncodableVector();
			// All extensions go into one SEQUENCE as the attribute's single value, which
			// getExtensionReq reads back as its first value.
			extReqseType.add(new DERSequence(extensions));
			Logger3 extReq = new Logger3(PKCS9ObjectIdentifiers.pkcs_9_at_extensionRequest, extReqseType);
			attributes.add(extReq); 
		}
			
		
		CertificationRequestInfo certRequestInfo = new CertificationRequestInfo(name, pubKeyInfo, new Attributes(attributes));
	
		// For example "SHA1" + "with" + "RSA" gives "SHA1withRSA"; the same string names the
		// AlgorithmIdentifier and the Signature.
		String signAlg = new StringBuffer().append(_hashAlg).append("with").append(keyAlgorithm).toString();
		AlgorithmIdentifier sigAlgInfo = AlgorithmIdentifier.getInstance(signAlg);
		
		Signature sig;    
		// The provider is chosen by markers found in the private key: "pkcs11" or "lunakey" use
		// default provider lookup, "magictoken" uses the provider named MagicToken.
		if(QuaviFenUtils.indexOfInKey(keyPair.getPrivate(), "pkcs11") != -1 ||
				QuaviFenUtils.indexOfInKey(keyPair.getPrivate(), "lunakey") != -1) {
			sig = Signature.getInstance(signAlg);
		}else if(QuaviFenUtils.indexOfInKey(keyPair.getPrivate(), "magictoken") != -1) {
			sig = Signature.getInstance(signAlg, "MagicToken");
		} else {
			try {
				sig = Signature.getInstance(signAlg, Environment.getJCEProvider(signAlg));
			} catch (NoSuchAlgorithmException ex) {
				// Only NoSuchAlgorithmException from the configured provider falls back to default
				// lookup; other exceptions propagate.
				sig = Signature.getInstance(signAlg);
			}  
		}
	    sig.initSign(keyPair.getPrivate());
	    // The DER of the request info is signed, the same bytes verify re-encodes.
	    sig.update(certRequestInfo.getDEREncoded());
	    byte[] signature = sig.sign();
	    
	    CertificationRequest certReq = new CertificationRequest(certRequestInfo, sigAlgInfo, signature);
	    
	    return PKCS10CertRequest.getInstance(certReq);
	}
	
	/**
	 * Get private key info holding the VID value
	 */
	public PKCS8PrivateKeyInfo getPriKey() {
		// keyPair is null until generate or setKeyPair runs, and vidInfo stays null unless setIDN
		// ran.
		return new PKCS8PrivateKeyInfo(keyPair.getPrivate(), vidInfo);
	}
	
	public void setCaEncCert(X509Certificate _caEncCert) {
		caEncCert = _caEncCert; 
	}
	
	/**
	 * encType and password are wrapped in CipherUtil; each call appends another attribute rather
	 * than replacing one.
	 */
	public void setChallengePassword(int encType, String challengePwd) {
		ASN1EncodableVector challengePwdType = new ASN1EncodableVector();
		challengePwdType.add(new ChallengePassword(new CipherUtil(encType, challengePwd)));
		Logger3 challengePwdAttr = new Logger3(PKCS9ObjectIdentifiers.pkcs_9_at_challengePassword, challengePwdType);
		attributes.add(challengePwdAttr);
	}
	
	public void setChallengePassword(String challengePwd) {
		ASN1EncodableVector challengePwdType = new ASN1EncodableVector();
		challengePwdType.add(new ChallengePassword(challengePwd));
		Logger3 challengePwdAttr = new Logger3(PKCS9ObjectIdentifiers.pkcs_9_at_challengePassword, challengePwdType);
		attributes.add(challengePwdAttr);
	}
	
	/**
	 * Set this before setIDN, which reads it, and before the no-argument generate.
	 */
	public void setHashAlg(String _hashAlg) {
		hashAlgorithm = _hashAlg;
	}
	
	/**
	 * Set user identification number
	 */
	public void setIDN(String _idn) 
											throws ParsingException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
													InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// String.getBytes uses the platform default charset.
		setIDN(_idn.getBytes());
	}
	
	/**
	 * Set user identification number
	 */
	public void setIDN(byte[] _idn) 
									throws ParsingException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
											InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// setCaEncCert must come first, since the VID is encrypted for that certificate.
		if(caEncCert == null) 
			throw new IllegalArgumentException("Ca certificate for enryption is required.");
		
		EncryptedVIDGenerator vidGen = new EncryptedVIDGenerator(caEncCert);
		vidGen.setHashAlg(hashAlgorithm);
		vidGen.setIDN(_idn);
		
		// The encrypted VID is re-encoded and parsed as EncryptedVIDInfo so it can be carried as
		// an attribute value.
		EncryptedVIDInfo idFileInfo = EncryptedVIDInfo.getInstance(new ASN1InputStream(vidGen.getEncryptedVID().getEncoded()).readObject());
		
		ASN1EncodableVector vidType = new ASN1EncodableVector(); 
		vidType.add(idFileInfo);
		Logger3 vidAttr = new Logger3(VIDObjectIdentifiers.id_EncryptedVID, vidType);
		attributes.add(vidAttr);
		// Kept so getPriKey can bundle it with the private key.
		vidInfo = vidGen.getVIDInfo();
	}
	
	public void setKeyPair(KeyPair pair) {
		this.keyPair = pair;
	}
	
	public void setSubject(X500Principal _subject) {
		this.subject = _subject;
	}
}
