/*
 * Builds an enveloped XML signature into a held XML document, or checks one, using the Apache XML
 * Security library. A caller constructs it with the document bytes and an optional
 * canonicalization URI, then registers references with addReference. The caller must set the
 * insert position with setSignatureLocation and supply key material through setSigner or setKey
 * before calling signature or sign. Key bytes live in the shared prikey field, and whether keyName
 * is empty picks the asymmetric or the HMAC path, both when signing and when verifying. verify
 * parses docByte, checks the signature and, on success, replaces docByte with the document minus
 * its Signature element.
 */
package com.soltato.xml.security.service;

import androidx.activity.SharedHelpers;

import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;
import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DSXMLSignature
{
	public static final String SIGNATURE_NONE 	= "";

	public static final String CANON_NONE 		= "";
	public static final String CANON_C14N_COM 	= "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
	public static final String CANON_C14N_NOC 	= "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	public static final String CANON_EXC_C14N_COM = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";
	public static final String CANON_EXC_C14N_NOC = "http://www.w3.org/2001/10/xml-exc-c14n#";

	public static final String HASH_NONE = "";
	public static final String HASH_HAS160 = "http://www.tta.or.kr/2002/11/xmldsig#has160";
	public static final String HASH_SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";
	public static final String HASH_SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";

	public static final String RSA_SHA1 = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	public static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	public static final String HMAC_SHA1 = "http://www.w3.org/2000/09/xmldsig#hmac-sha1";

	public static final String KCDSA_HAS160 = "http://www.tta.or.kr/2002/11/xmldsig#KCDSA-HAS160";
	public static final String KCDSA_SHA1 	= "http://www.tta.or.kr/2002/11/xmldsig#kcdsa-sha1";

	/**
	 * docByte is the working document: signature() reads it but leaves it unchanged, while
	 * verify() overwrites it with the signature-stripped result. doc is only filled by
	 * getVerifyDoc.
	 */
	public String doc = "";
	public byte[] docByte = new byte[0];

	/**
	 * Canonicalization URI for SignedInfo, passed to the XMLSignature constructor; it stays empty
	 * when the constructor receives null.
	 */
	private String canonical = "";
	/**
	 * DER certificate bytes from setSigner; while null, signature() chooses hmac-sha256 instead of
	 * reading a certificate.
	 */
	private byte[] cert = null;
	/**
	 * Holds either PKCS#8-encoded private key bytes (setSigner) or raw HMAC key bytes (setKey);
	 * keyName decides which reading applies.
	 */
	private byte[] prikey = null;

	private byte[] signed_xml = null;

	/**
	 * Lower-cased signature algorithm name of the signer certificate, consulted only to choose
	 * RSA-SHA256 over RSA-SHA1.
	 */
	private String signatureAlgo = "";
	/**
	 * A non-empty value selects HMAC signing, and in verify() it also serves as the algorithm name
	 * of the SecretKeySpec.
	 */
	private String keyName = "";

	/**
	 * One map per reference with keys REF_ID, CANON and XPATH, kept in addReference call order;
	 * each becomes one Reference when signing.
	 */
	private ArrayList<HashMap<String, String>> arlRef = null;

	/**
	 * Tag names of the element that receives the Signature and of its child that the Signature is
	 * inserted before; both must be non-empty before signature().
	 */
	private String rootNode = "";
	private String insertNode = "";

	/**
	 * getBytes uses the platform charset, the same one that later decodes docByte, so the text
	 * round-trips.
	 */
	public DSXMLSignature(String p_doc_str) throws Exception
	{
		this(p_doc_str.getBytes());
	}

	public DSXMLSignature(String p_doc_str, String p_canonical) throws Exception
	{
		this(p_doc_str.getBytes(), p_canonical);
	}

	public DSXMLSignature(byte[] p_doc_byte) throws Exception
	{
		this(p_doc_byte, null);
	}

	public DSXMLSignature(byte[] p_doc_byte, String p_canonical) throws Exception
	{
		if((p_doc_byte == null) || (p_doc_byte.equals("")))
		{
			throw new Exception("올바르지 않은 XML 인자 값.");
		}

		// Init.init() prepares the library before any XMLSignature object is built by this class.
		Init.init();
		
		this.docByte = p_doc_byte;
		
		if(p_canonical != null)
		{
			this.canonical = p_canonical;
		}
		arlRef = new ArrayList<HashMap<String, String>>();
	}

	/**
	 * Serializes the whole DOM through an identity Transformer into a string; transformer errors
	 * are printed, not rethrown.
	 */
	private String DomToString(Document doc)
	{
		DOMSource xmlSource = new DOMSource(doc);
		StringWriter sw = new StringWriter();
		StreamResult outputTarget = new StreamResult(sw);
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		
		try
		{
			transformer = transFactory.newTransformer();
		}
		catch (TransformerConfigurationException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			transformer.transform(xmlSource, outputTarget);
		}
		catch (TransformerException e)
		{
			e.printStackTrace();
		}
		
		return sw.getBuffer().toString();
	}

	/**
	 * Parses namespace-aware so that getElementsByTagNameNS and the signature classes see
	 * namespaced elements. The input is trimmed because parsers reject whitespace before an XML
	 * declaration. A parse error is printed and null is returned.
	 */
	private Document docbuilder(String xml)
	{
		DocumentBuilderFactory docBuilderFact = DocumentBuilderFactory.newInstance();
		docBuilderFact.setNamespaceAware(true);

		// Do not resolve external entities of the parsed document
		try
		{
			docBuilderFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// The parser does not support these features; it is used as configured
		}

		DocumentBuilder docBuilder = null;
		
		try
		{
			docBuilder = docBuilderFact.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}

		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(xml.trim()));
		
		Document doc = null;
		
		try
		{
			doc = docBuilder.parse(is);
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return doc;
	}

	public void addReference(String p_ReferenceID, String p_canon) throws Exception
	{
		this.addReference(p_ReferenceID, p_canon, "");
	}

	/**
	 * p_canon and p_xpath must be non-null because signing calls equals on them. An empty
	 * ReferenceID is accepted and is used by DSXmlService as the whole-document URI.
	 */
	public void addReference(String p_ReferenceID, String p_canon, String p_xpath) throws Exception
	{
		if(p_ReferenceID == null)
		{
			throw new Exception("ReferenceID가 올바르지 않습니다.");
		}
		
		HashMap<String, String> map = SharedHelpers.mapOf("REF_ID", p_ReferenceID, "CANON", p_canon);
		map.put("XPATH", p_xpath);
		
		arlRef.add(map);
	}

	/**
	 * Returns the array itself: the input before verify(), the stripped document after it.
	 */
	public byte[] getVerify()
	{
		return docByte;
	}

	/**
	 * Decodes docByte with the platform charset and caches the text in doc.
	 */
	public String getVerifyDoc()
	{
		doc = new String(docByte);

		return doc;
	}

	/**
	 * Switches this object to HMAC. The trimmed name is stored and the raw key bytes go into
	 * prikey.
	 */
	public void setKey(byte[] p_key_bytes, String p_key_name) throws Exception
	{
		if((p_key_bytes == null) || (p_key_bytes.toString().equals("")))
		{
			throw new Exception("XML 전자서명 생성시 HMAC 전자서명 키값 또는 알고리즘이 올바르지 않습니다.");
		}

		if((p_key_name == null) || (p_key_name.trim().equals("")))
		{
			throw new Exception("XML 전자서명 생성시 KeyName 값이 올바르지 않습니다.");
		}

		prikey = p_key_bytes;
		keyName = p_key_name.trim();
	}

	public void setSignatureLocation(String p_rootNode, String p_insertNode)
	{
		rootNode 	= p_rootNode;
		insertNode 	= p_insertNode;
	}

	/**
	 * Stores the DER certificate, the PKCS#8 encoding of the key and the certificate's lower-cased
	 * signature algorithm name.
	 */
	public void setSigner(X509Certificate p_x509cert, PKCS8PrivateKeyInfo p_prikey) throws Exception
	{
		byte[] _cert 	= null;
		byte[] _prikey 	= null;

		if(p_x509cert == null)
		{
			throw new Exception("올바르지 않은 인증서입니다.");
		}

		if(p_prikey == null)
		{
			throw new Exception("XML 전자서명 키 입력값이 올바르지 않습니다.");
		}

		_cert 	= p_x509cert.getEncoded();
		signatureAlgo = p_x509cert.getSigAlgName().toLowerCase();

		cert 	= _cert;

		_prikey = p_prikey.getEncoded();
		prikey 	= _prikey;
	}

	/**
	 * Parses the certificate and decrypts the PKCS#8 key with the password, then delegates. Any
	 * failure is rethrown as a plain Exception carrying only the message.
	 */
	public void setSigner(byte[] cert, byte[] prikey, String password) throws Exception
	{
		if(cert == null)
		{
			throw new Exception("올바르지 않은 인증서 경로입니다.");
		}

		if(prikey == null)
		{
			throw new Exception("XML 전자서명 키 경로가 올바르지 않습니다.");
		}
		
		try
		{
			X509Certificate x509cert = X509Certificate.getInstance(cert);
			PKCS8 pkcs8 = new PKCS8(password);
			PKCS8PrivateKeyInfo pkcs8PrivateKey = pkcs8.decrypt(prikey);
			setSigner(x509cert, pkcs8PrivateKey);
		}
		catch (Exception e)
		{
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Decodes the signed document bytes with the platform charset.
	 */
	public String sign() throws Exception
	{
		byte[] sig = signature();

		String stringSig = new String(sig);

		return stringSig;
	}

	public byte[] signature() throws Exception
	{
		// JCEMapper's provider id is a static setting, so it affects every instance until verify()
		// resets it to null.
		JCEMapper.setProviderId("JCAOS");

		if(rootNode.equals("") || insertNode.equals(""))
		{
			throw new Exception("Signature 태그 삽입 위치를 설정하세요.");
		}

		byte[] sig = null;

		try
		{
			// Defaults of RSA-SHA1 with SHA-1 reference digests remain for an RSA key whose
			// certificate algorithm is not SHA-256.
			String signatureAlgorithm = RSA_SHA1;
			java.security.cert.X509Certificate xcert = null;
			String keyType = "RSA";
			String digestAlgorithm = HASH_SHA1;
			// The certificate's public-key algorithm picks the pair. For example, an RSA key with
			// signatureAlgo "sha256withrsa" gives RSA_SHA256 with SHA-256 digests, while any other
			// RSA key gives RSA_SHA1 with SHA-1 digests.
			if(cert != null)
			{
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				xcert = (java.security.cert.X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(cert));
				keyType = xcert.getPublicKey().getAlgorithm();
		
				if(keyType.equalsIgnoreCase("DSA"))
				{
					signatureAlgorithm = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
					digestAlgorithm = HASH_SHA256;
				}
				else if(keyType.equalsIgnoreCase("RSA"))
				{
					if(this.signatureAlgo.startsWith("sha256withrsa") || this.signatureAlgo.equals("1.2.840.113549.1.1.11"))
					{	
						signatureAlgorithm = RSA_SHA256;
						digestAlgorithm = HASH_SHA256;
					}
					else
					{
						signatureAlgorithm = RSA_SHA1;
					}
				}
				else if(keyType.equalsIgnoreCase("1.2.410.200004.1.21"))
				{
					signatureAlgorithm = "http://www.tta.or.kr/2002/11/xmldsig#kcdsa-sha1";
				}
				else if(keyType.equalsIgnoreCase("1.2.410.200004.1.38"))
				{
					signatureAlgorithm = "http://www.tta.or.kr/2002/11/xmldsig#kcdsa-sha256";
					digestAlgorithm = HASH_SHA256;
				}
				else
				{
					throw new Exception("unknownSignatureAlgorithm");
				}
			}
			else
			{
				signatureAlgorithm = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256";
				digestAlgorithm = HASH_SHA256;
			}
			
			// A fresh DOM is parsed on each call, so docByte itself is not modified.
			Document parseDoc = docbuilder(new String(docByte));
			
			// getElementsByTagName matches the qualified tag name, so rootNode must include any
			// prefix the document uses.
			NodeList n = parseDoc.getElementsByTagName(rootNode);
			Element rootChild = (Element)n.item(0);
			
			XMLSignature sigObj = new XMLSignature(parseDoc, "http://www.w3.org/2000/xmlns/", signatureAlgorithm, canonical);
			
			NodeList taxInvoinceDocument = parseDoc.getElementsByTagName(insertNode);
			Element element1 = (Element)taxInvoinceDocument.item(0);

			// insertNode's first match must be a direct child of rootChild, or insertBefore
			// throws. A null reference node appends the Signature at the end.
			rootChild.insertBefore(sigObj.getElement(), element1);

			// Each reference gets its own Transforms: an optional canonicalization, then an
			// optional XPath filter. DSXmlService, for example, adds one reference with inclusive
			// C14N and its XPath query.
			if(arlRef.size() > 0)
			{
				for(int i=0; i < arlRef.size(); i++)
				{
					Transforms transforms = new Transforms(parseDoc);
					
					String canon = (String)arlRef.get(i).get("CANON");
					if(!canon.equals(""))
					{
						transforms.addTransform(canon);
					}
					
					String xpath = (String)arlRef.get(i).get("XPATH");
					if(!xpath.equals(""))
					{
						// The XPath element is in the XMLDSig namespace with the ds prefix, the
						// same prefix the query text from DSXmlService uses for Signature.
						Element xpathElement = parseDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "XPath");
				        Text text = parseDoc.createTextNode(xpath);
				        xpathElement.appendChild(text);
				        xpathElement.setPrefix("ds");
				        transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpathElement);
					}
					// An empty REF_ID becomes URI="", which in XMLDSig denotes the whole
					// containing document.
					sigObj.addDocument((String)arlRef.get(i).get("REF_ID"), transforms, digestAlgorithm);
				}
			}
			
			// Asymmetric path: prikey is read as PKCS#8, and the key factory algorithm is taken
			// from the key info. The certificate is embedded in KeyInfo, where verify() later
			// finds it.
			if(keyName.equals(""))
			{
				PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(prikey);
				PKCS8PrivateKeyInfo pkcs8PrivateKey = PKCS8PrivateKeyInfo.getInstance(prikey);
				KeyFactory keyFactory = KeyFactory.getInstance(pkcs8PrivateKey.getPrivateKey().getAlgorithm());
				PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

				sigObj.addKeyInfo(xcert);
				sigObj.sign(privateKey);
			}
			else
			{
				// HMAC path: the raw bytes are wrapped as an HmacSHA256 key and no KeyInfo is
				// added, so verifying needs setKey again.
				KeySpec keySpec = new SecretKeySpec(prikey, "HmacSHA256");
				SecretKey hmacKey = (SecretKeySpec)keySpec;
				
				sigObj.sign(hmacKey);
			}

			// The whole document, Signature included, is serialized; signed_xml keeps a copy.
			sig = this.DomToString(parseDoc).getBytes();
			signed_xml = sig;
		}
		catch (Exception e)
		{
			// Every failure above is rewrapped with a prefix and the original message; the cause
			// is not attached.
			throw new Exception("XML 전자서명 실패: " + e.getMessage());
		}
		if((sig == null) || (sig.equals("")))
		{
			throw new Exception("XML 전자서명 실패");
		}
		else
		{
			return signed_xml;
		}
	}

	/**
	 * Parses docByte, loads each Signature element and checks the last one loaded, either against
	 * a certificate from KeyInfo or against the key from setKey. It returns true or throws.
	 */
	public boolean verify() throws Exception
	{
		java.security.cert.X509Certificate certificate = null;

		// A null provider id sends algorithm lookups back to the default providers, undoing the
		// setting made in signature().
		JCEMapper.setProviderId(null);
		
		Document parseDoc = docbuilder(new String(docByte));
		// The namespace-qualified lookup finds Signature elements under any prefix.
		NodeList nl = parseDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
		if (nl.getLength() == 0)
		{
			throw new Exception("Cannot find Signature element");
		}

		XMLSignature signature = null;
		
		// After the loop, signature refers to the last Signature element and certificate to the
		// last certificate any KeyInfo supplied.
		for(int i=0; i<nl.getLength(); i++)
		{
			Node nd = nl.item(i);
			if(nd != null)
			{
				signature = new XMLSignature((Element)nd, "");
				KeyInfo keyInfo = signature.getKeyInfo();
				if(keyInfo != null)
				{
					certificate = keyInfo.getX509Certificate();
				}
			}
		}

		boolean result = false;
		// With no certificate, the key from setKey is used with keyName as its algorithm name, for
		// example "HmacSHA256".
		if(certificate != null)
		{
			result = signature.checkSignatureValue(certificate);
		}
		else 
		{
			if(this.keyName.equals(""))
			{
				throw new Exception("서명 검증에 필요한 키를 찾을 수 없음");
			}
			Key key = new SecretKeySpec(this.prikey, this.keyName);
			
			result = signature.checkSignatureValue(key);
		}

		if (!result)
		{
			throw new Exception("검증 실패");
		}
		
		// Strip the Signature element so the verified document is returned without it
		Element taxInvoice = (Element)parseDoc.getElementsByTagName("TaxInvoice").item(0);
		// Removes the first Signature in document order; it must be a direct child of the first
		// TaxInvoice element, otherwise removeChild throws.
		taxInvoice.removeChild((Element)parseDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0));
		
		// Replacing docByte makes getVerify and getVerifyDoc return the stripped document.
		docByte = this.DomToString(parseDoc).getBytes();

		return result;
	}
}
