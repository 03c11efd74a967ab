/*
 * Decodes a SubjectPublicKeyInfo into a java.security PublicKey and its key size during
 * construction, so a constructor fails with the same exceptions as parsePublicKey. parsePublicKey
 * gets a KeyFactory for the algorithm name through the configured JCE provider. It then turns the
 * subject public key bits into a KeySpec in the branch for that algorithm, records keySize and, in
 * the curve branch, curvedName. The getters only return those stored fields.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.crypto.KCDSAParameters;
import com.soltato.jcaos.asn1.crypto.RSAPublicKey;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.crypto.math.ec.ECPoint;
import com.soltato.jcaos.crypto.math.ec.NamedCurves;
import com.soltato.jcaos.crypto.spec.ECNamedCurveParameterSpec;
import com.soltato.jcaos.crypto.spec.ECParameterSpec;
import com.soltato.jcaos.crypto.spec.ECPublicKeySpec;
import com.soltato.jcaos.jce.key.ECPublicKeyImpl;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

public class X509SubjectPublicKeyInfo {
	
	/**
	 * Public and mutable; only parsePublicKey sets the derived fields below, so changing this
	 * field afterwards leaves them stale until parsePublicKey is called again.
	 */
	public SubjectPublicKeyInfo subjectPublicKeyInfo;
	public PublicKey publicKey;
	public String curvedName;
	/**
	 * Holds the bit length of the RSA modulus, the bit length of P, or the curve field size,
	 * depending on which branch ran.
	 */
	public int keySize;
	
	public X509SubjectPublicKeyInfo(SubjectPublicKeyInfo pubKeyInfo)
		throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		this.subjectPublicKeyInfo = pubKeyInfo;
		this.parsePublicKey();
	}
	
	public X509SubjectPublicKeyInfo(byte[] pubKeyInfo)
		throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		this(SubjectPublicKeyInfo.getInstance(
				new ASN1InputStream(pubKeyInfo).readObject()));
	}
	
	public static X509SubjectPublicKeyInfo getInstance(Object pubKeyInfo)
		throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		if (pubKeyInfo instanceof byte[])
			return new X509SubjectPublicKeyInfo((byte[])pubKeyInfo);
		if (pubKeyInfo instanceof X509SubjectPublicKeyInfo)
			return (X509SubjectPublicKeyInfo)pubKeyInfo;
		if (pubKeyInfo instanceof SubjectPublicKeyInfo)
			return new X509SubjectPublicKeyInfo(
					(SubjectPublicKeyInfo)pubKeyInfo);
		throw new IllegalArgumentException("unknown object.");
	}
	
	public static X509SubjectPublicKeyInfo getInstance(byte[] pubKeyInfo)
		throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		return new X509SubjectPublicKeyInfo(pubKeyInfo);
	}
	
	public void parsePublicKey()
		throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		KeySpec keySpec = null;
		DERObjectIdentifier algOID = null;
		
		String algName = this.subjectPublicKeyInfo.getAlgorithm().getString();
		// The factory is looked up before branching, so an algorithm name with no provider fails
		// here rather than at the final else.
		KeyFactory factory =
			KeyFactory.getInstance(
					algName, 
					Environment.getJCEProvider(algName));
		// In the RSA and integer branches these BIT STRING contents are themselves DER; in the
		// curve branch they are an encoded curve point.
		byte[] publicKey = this.subjectPublicKeyInfo.getSubjectPublicKey().getBytes();

		if (algName.equals("RSA")) {
			RSAPublicKey rsaKey = RSAPublicKey.getInstance(
					new ASN1InputStream(publicKey).readObject());

			keySpec = new RSAPublicKeySpec(
					rsaKey.getModulus().getValue(),
					rsaKey.getPublicExponent().getValue());
			// For example, a 2048-bit modulus gives a keySize of 2048.
			keySize = rsaKey.getModulus().getValue().bitLength();
		} else if (algName.equals("")) {
			DERInteger y = DERInteger.getInstance(
					new ASN1InputStream(publicKey).readObject());
			KCDSAParameters algParams = KCDSAParameters.getInstance(
					this.subjectPublicKeyInfo.getAlgorithm().getParameters());
			// Builds a standard DSA key spec from y and the P, Q and G values of the KCDSA domain
			// parameters.
			keySpec = new DSAPublicKeySpec(
					y.getPositiveValue(),
					algParams.getP().getPositiveValue(),
					algParams.getQ().getPositiveValue(),
					algParams.getG().getPositiveValue());

			keySize = algParams.getP().getValue().bitLength();
		}  else if (algName.equals("")) {
			// The algorithm parameters here hold a curve OID, which is mapped to a curve name and
			// looked up in NamedCurves for its curve, generator and order.
			algOID = DERObjectIdentifier.getInstance(this.subjectPublicKeyInfo.getAlgorithm().getParameters());
			AlgorithmIdentifier algInfo = new AlgorithmIdentifier(algOID.getId());
			String algorithmName = algInfo.getString();
			curvedName = algorithmName;
			if (algorithmName.equals("")) {
				algorithmName = "";
			}
			ECParameterSpec spec = NamedCurves.getParameterSpec(algorithmName);
			ECParameterSpec params =
				new ECNamedCurveParameterSpec(algorithmName, spec.getCurve(), spec.getG(), spec.getN());

			ECPoint point = params.getCurve().decodePoint(publicKey);
			keySpec = new ECPublicKeySpec(point, params);
			// Generates the key once only to read its curve's field size, and casts it to
			// ECPublicKeyImpl, so the factory must return that class.
			keySize = ((ECPublicKeyImpl)factory.generatePublic(keySpec)).getParameters().getG().getCurve().getFieldSize();
		} else {
			throw new NoSuchAlgorithmException("The " + algName + "is not works.");
		}

		// Every branch that does not throw ends here, and the new key replaces any previous one.
		this.publicKey = factory.generatePublic(keySpec);
	}
	
	public String getCurvedName() {
		return this.curvedName;
	}
	
	public byte[] getEncoded()
		throws IOException {
		return this.subjectPublicKeyInfo.getEncoded();
	}
	
	public int getKeySize() {
		return this.keySize;
	}
	
	public PublicKey getPublicKey() {
		return this.publicKey;
	}

}
