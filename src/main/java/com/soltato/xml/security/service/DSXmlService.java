/*
 * Drives DSXMLSignature for a single XML document: setters gather the XML, key material and
 * password, and each sign or verify builds a fresh DSXMLSignature. Signing uses one whole-document
 * reference with inclusive C14N plus an XPath filter, and places the Signature inside ROOT_NODE
 * before INSERT_NODE. verify returns the document with its Signature removed.
 */
package com.soltato.xml.security.service;

import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.util.FileUtil;
import com.soltato.jcaos.x509.X509Certificate;

import java.security.Security;
import java.util.Properties;

public class DSXmlService
{
	private String xml = "";
	private String NTS_XPATH_QUERY = "";
	private String ROOT_NODE = "";
	private String INSERT_NODE = "";
	private String pwd = "";
	private String certPath = null;
	private String prikeyPath = null;
	private byte[] baPrikey = null;
	private byte[] baCert = null;

	public DSXmlService()
	{
		// Security.addProvider leaves the list unchanged when a provider of the same name is
		// already installed, so repeated construction is harmless.
		Security.addProvider(new JCAOSProvider());

		// The filter keeps nodes that are neither the TaxInvoice element itself, nor
		// ExchangedDocument or anything inside it, nor the ds:Signature or anything inside it.
		NTS_XPATH_QUERY = "not(self::*[name()='TaxInvoice'] | ancestor-or-self::*[name()='ExchangedDocument'] | ancestor-or-self::ds:Signature)";
		ROOT_NODE = "TaxInvoice";
		INSERT_NODE = "TaxInvoiceDocument";
	}

	public DSXmlService(Properties config)
	{
		Security.addProvider(new JCAOSProvider());

		// Reads the keys XPATH, ROOT_NODE and INSERT_NODE; a missing key leaves null.
		NTS_XPATH_QUERY = (String)config.get("XPATH");
		ROOT_NODE = (String)config.get("ROOT_NODE");
		INSERT_NODE = (String)config.get("INSERT_NODE");
	}

	public void setCertificate(String certPath)
	{
		this.certPath = certPath;
	}
	
	public void setCertificate(byte[] cert)
	{
		this.baCert = cert;
	}

	public void setPassword(String pwd)
	{
		this.pwd = pwd;
	}

	public void setPrivateKey(String prikeyPath)
	{
		this.prikeyPath = prikeyPath;
	}
	
	public void setPrivateKey(byte[] prikey)
	{
		this.baPrikey = prikey;
	}
	
	public void setXmlDoc(String xmlStr)
	{
		this.xml = xmlStr;
	}
	
	public String sign() throws Exception
	{
		DSXMLSignature signature = new DSXMLSignature(xml, DSXMLSignature.CANON_C14N_NOC);
		
		signature.addReference("", DSXMLSignature.CANON_C14N_NOC, NTS_XPATH_QUERY);
		signature.setSignatureLocation(ROOT_NODE, INSERT_NODE);
		
		// File paths take precedence over byte arrays, and each source needs both its certificate
		// and its key.
		if((certPath != null) && (prikeyPath != null))
		{
			X509Certificate cert = X509Certificate.getInstance(FileUtil.read(certPath));
			byte[] baPrikey = FileUtil.read(prikeyPath);
			PKCS8 pkcs8 = new PKCS8(pwd);
			PKCS8PrivateKeyInfo pkcs8PrivateKey = pkcs8.decrypt(baPrikey);
			
			signature.setSigner(cert, pkcs8PrivateKey);
		}
		else if((this.baCert != null) && (this.baPrikey != null))
		{
			signature.setSigner(this.baCert, this.baPrikey, this.pwd);
		}
		else
		{
			throw new Exception("Certificate or PrivateKey is null");
		}
		
		return signature.sign();
	}
	
	public String verify() throws Exception
	{
		DSXMLSignature signature = new DSXMLSignature(xml);
		
		if(signature.verify())
		{
			return signature.getVerifyDoc();
		}
		else
		{
			throw new Exception("검증 실패");
		}
	}
}
