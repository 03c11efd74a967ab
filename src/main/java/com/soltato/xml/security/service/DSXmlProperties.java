/*
 * Reads a properties file once, at construction, and exposes the certificate path, private key
 * path and password stored under CERTIFICATE_PATH, PRIVATEKEY_PATH and PASSWORD; a missing key
 * yields null.
 */
package com.soltato.xml.security.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class DSXmlProperties
{
	private Properties prop = null;
	private String certPath = "";
	private String prikeyPath = "";
	private String pwd = "";
	
	public DSXmlProperties(String path) throws IOException
	{
		File propFile = new File(path);
		// A missing file throws here, and the finally block closes the stream even when load
		// fails.
		FileInputStream fis = new FileInputStream(propFile);
		try
		{
			prop = new Properties();
			prop.load(fis);
		}
		finally
		{
			fis.close();
		}
		
		certPath = (String)this.prop.get("CERTIFICATE_PATH");
		prikeyPath = (String)this.prop.get("PRIVATEKEY_PATH");
		pwd = (String)this.prop.get("PASSWORD");
	}
	
	public String getCertPath()
	{
		return certPath;
	}
	
	public Properties getConfig()
	{
		return prop;
	}
	
	public String getPassword()
	{
		return pwd;
	}
	
	public String getPrikeyPath()
	{
		return prikeyPath;
	}
}
