package com.soltato.jcaos.x509;

/**
 * X509 KeyUsage Value
 * 
 * 
 */
public class X509KeyUsage
{
	public static final int DIGITAL_SIGNATURE = 0x0080;
	public static final int NON_REPUDIATION = 0x0040;
	public static final int KEY_ENCIPHERMENT = 0x0020;
	public static final int DATA_ENCIPHERMENT = 0x0010;
	public static final int KEY_AGREEMENT = 0x0008;
	public static final int KEY_CERT_SIGN = 0x0004;
	public static final int CRL_SIGN = 0x0002;
	public static final int ENCIPHER_ONLY = 0x0001;
	public static final int DECIPHER_ONLY = 0x8000;
	
	public int bits = 0;
	
	/**
	 * Constructs a X509KeyUsage Object.
	 * 
	 * @param usage KeyUsage Value
	 */
	public X509KeyUsage(int usage)
	{
		this.bits = usage;
	}
	
	/**
	 * Retrieves the KeyUsage bits.
	 * 
	 * @return KeyUsage bits
	 */
	public int getBits()
	{
		return bits;
	}
	
	/**
	 * Returns <code>true</code> if the certificate can be used for Key Usage
	 * <code>keyUsage</code>.
	 * 
	 * @param keyUsage Key Usage
	 * @return <code>true</code> if the certificate can be used for Key Usage
	 */
	public boolean hasUsage(int keyUsage)
	{
		return ((keyUsage & bits) != 0);
	}
	
	/**
	 * Retrieves string type of usage values.
	 * 
	 * @return String type of usage values
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		if (hasUsage(DIGITAL_SIGNATURE))
		{
			buffer.append("digitalSignature, ");
		}
		if (hasUsage(NON_REPUDIATION))
		{
			buffer.append("nonRepudiation, ");
		}
		if (hasUsage(KEY_ENCIPHERMENT))
		{
			buffer.append("keyEncipherment, ");
		}
		if (hasUsage(DATA_ENCIPHERMENT))
		{
			buffer.append("dataEncipherment, ");
		}
		if (hasUsage(KEY_AGREEMENT))
		{
			buffer.append("keyAgreement, ");
		}
		if (hasUsage(KEY_CERT_SIGN))
		{
			buffer.append("keyCertSign, ");
		}
		if (hasUsage(CRL_SIGN))
		{
			buffer.append("cRLSign, ");
		}
		if (hasUsage(ENCIPHER_ONLY))
		{
			buffer.append("encipherOnly, ");
		}
		if (hasUsage(DECIPHER_ONLY))
		{
			buffer.append("decipherOnly, ");
		}
		
		return buffer.length() == 0 ? "" : buffer.substring(0, buffer.length() - 2);
	}
}
