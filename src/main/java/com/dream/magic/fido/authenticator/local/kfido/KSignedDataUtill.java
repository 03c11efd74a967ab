/*
 * Creates the CMS material sent with the user certificate. getSignedData signs the data and embeds
 * the signer certificate. getSymetricKey and getCryptoRandom encrypt a random value under a fresh
 * symmetric key, and getCryptoSymKey wraps that key for the server. makeUnsignedAttr and
 * addUnSignedAttributes then attach the results to the signer without changing the signature.
 */
package com.dream.magic.fido.authenticator.local.kfido;

import com.dream.magic.fido.authenticator.AuthenticatorHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 사용자 인증서로 만든 CMS SignedData 와 서버에 보낼 사용자 난수(unsigned attribute) 암호화
 */
public class KSignedDataUtill {

	private static final String TAG = "KSignedDataUtill";

	/** data 를 담은 CMS SignedData (서명자 인증서 포함). 실패하면 null. */
	public byte[] getSignedData(com.soltato.jcaos.x509.X509Certificate signCert, PKCS8PrivateKeyInfo priKey, byte[] data) {
		try {
			PrivateKey key = priKey.getPrivateKey();
			X509CertificateHolder holder = new X509CertificateHolder(signCert.getEncoded());
			// Keys reporting the algorithm "EC" use SHA256withECDSA; every other algorithm name
			// selects SHA256withRSA.
			String alg = "EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder(alg).build(key), holder));
			// The signer's own certificate is embedded, so a verifier needs no separate copy.
			gen.addCertificates(new JcaCertStore(Collections.singletonList(holder)));
			// The true flag encapsulates data inside the SignedData instead of producing a
			// detached signature.
			return gen.generate(new CMSProcessableByteArray(data), true).getEncoded();
		} catch (Exception e) {
			FidoLog.error(TAG, "SignedData 생성 실패 : " + e);
			return null;
		}
	}

	public SecretKey getSymetricKey(String algorithm) throws Exception {
		// A fresh key at the provider's default size for the algorithm name, for example "AES".
		KeyGenerator kg = KeyGenerator.getInstance(algorithm);
		return kg.generateKey();
	}

	public byte[] getCryptoRandom(SecretKey key, byte[] random) throws Exception {
		// Passing only the key's algorithm name leaves mode and padding to the provider default.
		Cipher c = Cipher.getInstance(key.getAlgorithm());
		c.init(Cipher.ENCRYPT_MODE, key);
		return c.doFinal(random);
	}

	public byte[] getCryptoSymKey(X509Certificate serverCert, SecretKey key) throws Exception {
		// Wraps the raw key bytes under the server certificate's RSA public key with PKCS#1 v1.5
		// padding, so only the holder of the matching private key can recover the key used in
		// getCryptoRandom.
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, serverCert.getPublicKey());
		return c.doFinal(key.getEncoded());
	}

	/**
	 * Each helper's serialize output must be a DER Attribute, an OID plus a SET of values as
	 * KFidoCodec builds it. The result is typed Object but is an AttributeTable, and
	 * addUnSignedAttributes casts it back.
	 */
	public Object makeUnsignedAttr(ArrayList<AuthenticatorHelper> attrs) throws Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (AuthenticatorHelper a : attrs) {
			v.add(Attribute.getInstance(a.serialize()));
		}
		return new AttributeTable(v);
	}

	/** SignedData 의 서명자 정보에 unsigned attribute 를 붙인다 (서명은 그대로). */
	public byte[] addUnSignedAttributes(byte[] signedData, Object attributeTable) throws Exception {
		CMSSignedData sd = new CMSSignedData(signedData);
		ArrayList<SignerInformation> signers = new ArrayList<SignerInformation>();
		// Unsigned attributes lie outside the signed content, so each signature stays valid; the
		// existing unsigned attributes of every signer are replaced, not merged.
		for (SignerInformation si : sd.getSignerInfos().getSigners()) {
			signers.add(SignerInformation.replaceUnsignedAttributes(si, (AttributeTable) attributeTable));
		}
		return CMSSignedData.replaceSigners(sd, new SignerInformationStore(signers)).getEncoded();
	}
}
