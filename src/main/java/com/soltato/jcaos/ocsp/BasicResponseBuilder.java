/*
 * Assembles and signs a basic OCSP response. Callers add single responses with addResponse, may
 * set a production time and a nonce, then call sign. sign builds the response data with a
 * responder ID, signs its DER encoding, and wraps the data, algorithm, signature and signer
 * certificate into a BasicOCSPResponse. All state lives in public fields, so a second sign reuses
 * the same responses and production time.
 */
package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.f.ASN1BasicOCSPResponse;
import com.soltato.jcaos.asn1.f.ASN1ResponderID;
import com.soltato.jcaos.asn1.f.ASN1ResponseData;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.Name;
import com.soltato.jcaos.asn1.x509.RDNSequence;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;
import app.quavifen.QuaviFenUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Calendar;
import java.util.Date;

public class BasicResponseBuilder 
{

	public static final int BY_NAME = 0;
	public static final int BY_KEY = 1;
	
	public ASN1EncodableVector responses;
	public Date producedAt;
	public byte[] nonce;
	public int idType;
	
	public BasicResponseBuilder()
	{
		super();
		
		idType = BY_NAME;
	}
	
	public BasicResponseBuilder(int responderIDType)
	{
		super();
		
		idType = responderIDType;
	}
	
	public BasicOCSPResponse sign(X509Certificate signCert, 
			   PKCS8PrivateKeyInfo signKey, String signAlgorithm) 
			   throws ParsingException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException
	{
		boolean traceEnabled = SingleResponse.traceEnabled;
		ASN1ResponderID responderID;
		
		if(idType == BY_NAME)
		{
			// Rebuilds the signer's subject DN as this library's Name type by parsing its
			// encoding.
			RDNSequence rs = RDNSequence.getInstance(new ASN1InputStream(signCert.getSubjectDN()
					.getEncoded()).readObject());
			
			responderID = new ASN1ResponderID(new Name(rs));
		}
		else
		{
			responderID = new ASN1ResponderID(signCert.getSubjectKeyIdentifier());
		}
		
		// A missing production time is filled with the current time and written back to the field,
		// so later sign calls keep that same time.
		if(producedAt == null)
		{
			producedAt = Calendar.getInstance().getTime();
		}
		
		ASN1EncodableVector exts = new ASN1EncodableVector();
		
		Extensions extensions = null;
		
		// The nonce extension is added as non-critical only when a nonce has been set.
		if(nonce != null)
		{
			exts.add(new Extension(X509ObjectIdentifiers.id_pkix_ocsp_nonce, false, nonce));
			extensions = new Extensions(exts);
		}
		
		ASN1ResponseData tbsData = new ASN1ResponseData(
				responderID, 
				producedAt, 
				responses, 
				extensions
				);
		
		// The JCA algorithm name joins the digest part with the key's algorithm: for example,
		// signAlgorithm "SHA256" with an RSA key gives "SHA256withRSA". The same name also selects
		// the AlgorithmIdentifier below.
		String sigAlg = signAlgorithm + "with" + signKey.getPrivateKey().getAlgorithm();
		PrivateKey signatureKey = signKey.getPrivateKey();
		
		Signature sig;
		// hardware-backed keys use the default provider lookup
		if((QuaviFenUtils.indexOfInKey(signatureKey, "pkcs11") != -1) || (QuaviFenUtils.indexOfInKey(signatureKey, "lunakey") != -1))
		{
			// Keys matching either of the first two markers let the JCA choose whichever installed
			// provider accepts them.
			sig = Signature.getInstance(sigAlg);
		}
		else
		{
			// Other keys use a fixed named provider when the third marker matches, otherwise the
			// provider Environment assigns to this algorithm name.
			sig = Signature.getInstance(sigAlg, 
					QuaviFenUtils.indexOfInKey(signatureKey, "magictoken") != -1?"MagicToken":Environment.getJCEProvider(sigAlg));
		}

		sig.initSign(signatureKey);
		sig.update(tbsData.getDEREncoded());
		byte[] signature = sig.sign();
		
		AlgorithmIdentifier algID = AlgorithmIdentifier.getInstance(sigAlg);
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(Certificate.getInstance(new ASN1InputStream(signCert.getEncoded()).readObject()));
		
		ASN1BasicOCSPResponse reqBasic = new ASN1BasicOCSPResponse(tbsData, algID, signature, vec);
		
		BasicOCSPResponse responseBasic = BasicOCSPResponse.getInstance(reqBasic);
		
		// sets the shared encoding flag when the static switch is set
		if(traceEnabled)
		{
			// When the static SingleResponse switch is on, the shared ASN1Encodable flag is set
			// after building; it is not cleared here.
			ASN1Encodable.toggleFlag = true;
		}

		return responseBasic;
	}
	
	/**
	 * Appends the ASN.1 form of one single response, creating the vector on first use so that
	 * responses from several calls accumulate in order.
	 */
	public void addResponse(SingleResponse sResponse)
	{
		if(responses == null)
		{
			responses = new ASN1EncodableVector();
		}
		
		responses.add(sResponse.getAsn1());
	}
	
	public void setProducedAt(Date producedAt)
	{
		this.producedAt = producedAt;
	}
	
	public void setNonce(byte[] nonce)
	{
		this.nonce = nonce;
	}
		
}
