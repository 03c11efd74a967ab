/*
 * Wraps a parsed PKCS#10 certification request and reads its parts back out. These parts are the
 * challenge password, encrypted VID and extension-request attributes, plus the subject, version,
 * signature and public key. Instances come either from DER bytes or from an existing
 * CertificationRequest, and every getter reads through that one field. Attribute getters share
 * getAttribute and return null when the attribute is absent. verify ties the pieces together: it
 * re-encodes the request info, builds a Signature from the stored algorithm name, and checks it
 * against the key rebuilt by getPublicKey.
 */
package com.soltato.jcaos.pkcs;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.crypto.ec.math.ConfirmFailListener;
import com.soltato.jcaos.crypto.ec.math.CertManager;
import com.soltato.jcaos.crypto.spec.ASMConnection;
import com.soltato.jcaos.crypto.spec.ASMRequestCounter;
import com.soltato.jcaos.crypto.spec.ASMSessionRegistry;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.attribute.Attributes;
import com.soltato.jcaos.asn1.cms.Logger3;
import com.soltato.jcaos.asn1.crypto.KCDSAParameters;
import com.soltato.jcaos.asn1.crypto.RSAPublicKey;
import com.soltato.jcaos.asn1.oid.PKCS9ObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.pkcs10.CertificationRequest;
import com.soltato.jcaos.asn1.pkcs9.ChallengePassword;
import com.soltato.jcaos.asn1.vid.EncryptedVIDInfo;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.RDNSequence;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.vid.EncryptedVID;
import com.soltato.jcaos.x509.X500Principal;
import com.soltato.jcaos.x509.X509GeneralName;
import com.soltato.jcaos.x509.X509KeyUsage;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;

public class PKCS10CertRequest
{
	/**
	 * Every getter reads through this field, so assigning a new request changes all later results.
	 */
	public CertificationRequest certificationRequest;
	
	public PKCS10CertRequest(CertificationRequest _certificationRequest)
	{
		this.certificationRequest =  _certificationRequest;
	}
	
	public PKCS10CertRequest(byte[] encoded) {
		// The whole array is read as one ASN.1 object and handed to
		// CertificationRequest.getInstance.
		this(CertificationRequest.getInstance(new ASN1InputStream(encoded).readObject()));
	}
	
	/**
	 * Returns null when the request info carries no attribute set at all, so callers need only one
	 * null check for "absent".
	 */
	private Logger3 getAttribute(DERObjectIdentifier attrType) {
		Attributes attrs = certificationRequest.getCertificationRequestInfo().getAttributes();
		if(attrs == null)
			return null;
		return attrs.getAttribute(attrType);
	}
	
	public static PKCS10CertRequest getInstance(Object obj) {
		// Only byte[] and CertificationRequest are accepted; any other type, null included
		// (instanceof is false), throws IllegalArgumentException.
		if(obj instanceof byte[])
			return new PKCS10CertRequest((byte[])obj);
		else if(obj instanceof CertificationRequest)
			return new PKCS10CertRequest((CertificationRequest)obj);
		else
			throw new IllegalArgumentException("unknown object.");
	}
	
	public static PKCS10CertRequest getInstance(byte[] encoded) {
		return new PKCS10CertRequest(encoded);
	}
	
	/**
	 * Returns the password as text, or null when the attribute is missing; the printable-string
	 * form wins, otherwise the typed-string form is used.
	 */
	public String getChallengePassword() {
		Logger3 attr = getAttribute(PKCS9ObjectIdentifiers.pkcs_9_at_challengePassword);
		if(attr == null)
			return null;
		
		// Only the first attribute value is read; further values are ignored.
		ChallengePassword asn1Data = ChallengePassword.getInstance(attr.getAttrValues().get(0));
		if(asn1Data.getPrintableString() != null){
			return asn1Data.getPrintableString().getString();
		} else {
			return asn1Data.getTypedString().getString();
		}
	}
	
	public byte[] getEncoded() {
		// This is the form that getInstance(byte[]) accepts back.
		return certificationRequest.getDEREncoded();		
	}
	
	public EncryptedVID getEncryptedVID() {
		Logger3 attr = getAttribute(VIDObjectIdentifiers.id_EncryptedVID);
		if(attr == null)
			return null;
	
		// The first attribute value is DER-encoded again and re-parsed as an EncryptedVID.
		return EncryptedVID.getInstance(EncryptedVIDInfo.getInstance(attr.getAttrValues().get(0)).getDEREncoded());
	}
	
	/**
	 * Result type depends on the OID: byte[] for subject key identifier, X509KeyUsage for key
	 * usage, ArrayList<X509GeneralName> for subject alt name. It is null when the request has no
	 * extension request, lacks this extension, or the OID is none of these.
	 */
	public Object getExtensionReq(String _extensionID) {
		int controlFlag = PKCS8PrivateKeyInfo.controlFlag;
		Logger3 attr = getAttribute(PKCS9ObjectIdentifiers.pkcs_9_at_extensionRequest);
		if(attr == null)
			return null;
		// All extensions sit in the first value of the single extension-request attribute,
		// matching how the generator writes them.
		Extensions extensionReq = Extensions.getInstance(attr.getAttrValues().get(0));
		Extension extension = extensionReq.getExtension(new DERObjectIdentifier(_extensionID)); 
		if(extension == null)
			return null;
		
		// SKI
		if(_extensionID.matches(X509ObjectIdentifiers.id_ce_subjectKeyIdentifier.getId())) {		
			// The extension value is an octet string wrapping DER; for SKI the inner octet
			// string's bytes are the identifier itself.
			return ASN1OctetString.getInstance(new ASN1InputStream(extension.getValue().getOctets()).readObject()).getOctets();
		} else if(_extensionID.matches(X509ObjectIdentifiers.id_ce_keyUsage.getId())) {
			DERBitString bits = DERBitString.getInstance((Object) new ASN1InputStream(extension.getValue().getOctets()).readObject());
			// intValue packs the DER bit string into an int that X509KeyUsage takes.
			return new X509KeyUsage(bits.intValue());
		} else if(_extensionID.matches(X509ObjectIdentifiers.id_ce_subjectAltName.getId())) {			
			ArrayList<X509GeneralName> genNames = new ArrayList<X509GeneralName>();
			GeneralNames san = GeneralNames.getInstance(new ASN1InputStream(extension.getValue().getOctets()).readObject());
			for(int i=0;i<san.size();i++) {
				genNames.add((X509GeneralName)X509GeneralName.getInstance(san.getGeneralName(i)));
				// With a nonzero controlFlag the loop stops after the first name, so the list
				// holds at most one entry.
				if(controlFlag != 0)
					break;
			}
			return genNames;	
		}
		
		return null;
	}
	
	/**
	 * Rebuilds a JCE PublicKey from the request's SubjectPublicKeyInfo, choosing the decoding by
	 * algorithm name. Names with no branch end in NoSuchAlgorithmException.
	 */
	public PublicKey getPublicKey() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		PublicKey pubKey = null;
		SubjectPublicKeyInfo pubKeyInfo = certificationRequest.getCertificationRequestInfo().getSubjectPublicKeyInfo();
		String algName = pubKeyInfo.getAlgorithm().getString();
		
		// The factory is looked up before branching, so a name with no factory fails here even
		// before the final else.
		KeyFactory kf = KeyFactory.getInstance(algName, Environment.getJCEProvider(algName));
		
		if(algName.equals("RSA")) {
			// For RSA the key bit string holds a DER RSAPublicKey, giving modulus and public
			// exponent.
			RSAPublicKey pubKeyData = RSAPublicKey.getInstance(new ASN1InputStream(pubKeyInfo.getSubjectPublicKey().getBytes()).readObject());
			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(pubKeyData.getModulus().getValue(), pubKeyData.getPublicExponent().getValue());
			pubKey = kf.generatePublic(pubKeySpec);
		} else if(algName.equals("")) {
			// Here the key bits hold a single integer y, while p, q and g come from the algorithm
			// parameters as KCDSAParameters.
			DERInteger y = DERInteger.getInstance(new ASN1InputStream(pubKeyInfo.getSubjectPublicKey().getBytes()).readObject());
			KCDSAParameters params = KCDSAParameters.getInstance(pubKeyInfo.getAlgorithm().getParameters());

			DSAPublicKeySpec pubKeySpec = new DSAPublicKeySpec(y.getValue(), params.getP().getValue(), params.getQ().getValue(), params.getG().getValue());
			pubKey = kf.generatePublic(pubKeySpec);
		} else if(algName.equals("")) {
			// Here the algorithm parameters are an OID naming the domain, turned into a name
			// through AlgorithmIdentifier.
			DERObjectIdentifier dsaOID = DERObjectIdentifier.getInstance(pubKeyInfo.getAlgorithm().getParameters());
			String dsaAlgName = new AlgorithmIdentifier(dsaOID.getId()).getString();
			
			// domain parameters looked up by name, then the encoded point decoded on their curve
			ASMSessionRegistry asmData = ConfirmFailListener.getByName(dsaAlgName);	
			ASMSessionRegistry asmRequestCounter = new ASMRequestCounter(dsaAlgName, asmData.getCurve(), asmData.getGenerator(), asmData.getOrder());

			// The key bit string is read as an encoded point on the looked-up curve.
			CertManager certManager = asmRequestCounter.getCurve().decodePoint(pubKeyInfo.getSubjectPublicKey().getBytes());			
			ASMConnection pubKeySpec = new ASMConnection(certManager, asmRequestCounter);
			
			pubKey = kf.generatePublic(pubKeySpec);
		} else
			throw new NoSuchAlgorithmException("The "+algName+" is not works.");
		
		return pubKey;
	}
	
	public byte[] getSignature() {
		return certificationRequest.getSignature().getBytes();
	}
	
	public String getSignatureAlgorithm() {
		return certificationRequest.getSignatureAlgorithm().getString();
	}
	
	/**
	 * Return X500Principal
	 */
	public X500Principal getSubject() throws ParsingException {
		// The cast requires the subject Name to hold an RDNSequence; any other form throws
		// ClassCastException.
		byte[] subjectEnc = ((RDNSequence) certificationRequest.getCertificationRequestInfo().getSubject().getName()).getDEREncoded();
		return new X500Principal(subjectEnc);  
	}
	
	public int getVersion() {
		return certificationRequest.getCertificationRequestInfo().getVersion().getValue().intValue();
	}
	
	public void verify()  throws VerifyException, InvalidKeyException, NoSuchAlgorithmException,
    									NoSuchProviderException, SignatureException, InvalidKeySpecException 
	{
		// The signature is checked over a fresh DER encoding of the request info, so it must match
		// the bytes the signer encoded.
		byte[] tbs = certificationRequest.getCertificationRequestInfo().getDEREncoded();
		byte[] signBytes = getSignature();
		Signature sig;
		
		// The same algorithm name both picks the provider and names the Signature.
		sig = Signature.getInstance(getSignatureAlgorithm(), Environment.getJCEProvider(getSignatureAlgorithm()));
		sig.initVerify(getPublicKey());
		sig.update(tbs);
		// Only a false result becomes VerifyException; other failures surface as the JCE
		// exceptions declared above.
		if(sig.verify(signBytes) != true) {
			throw new VerifyException("The signature verification failed.");
		}
	}
}
