package com.soltato.jcaos.x509;

/**
 * X509ReasonFlags
 * 
 * 
 */
public class X509ReasonFlags
{
	public static final int UNUSED = 0x0080;
	public static final int KEY_COMPROMISE = 0x0040;
	public static final int CA_COMPROMISE = 0x0020;
	public static final int AFFILIATION_CHANGED = 0x0010;
	public static final int SUPERSEDED = 0x0008;
	public static final int CESSATION_OF_OPERATION = 0x0004;
	public static final int CERTIFICATE_HOLD = 0x0002;
	public static final int PRIVILEGE_WITHDRAWN = 0x0001;
	public static final int AA_COMPROMISE = 0x8000;
	
	public int bits = 0;
	
	/**
	 * Constructs a X509ReasonFlags Object.
	 * 
	 * @param flags ReasonFlags Value
	 */
	public X509ReasonFlags(int flags)
	{
		this.bits = flags;
	}
	
	/**
	 * Retrieves the ReasonFlags Value.
	 * 
	 * @return ReasonFlags Value
	 */
	public int getBits()
	{
		return bits;
	}
	
	/**
	 * Returns <code>true</code> if the reason flag <code>reason</code> is set.
	 * 
	 * @param reason Reason flag
	 * @return <code>true</code> if the reason flag is set
	 */
	public boolean hasReason(int reason)
	{
		return ((reason & bits) != 0);
	}
	
	/**
	 * Retrieves string type of reason values.
	 * 
	 * @return String type of reason values
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		if (hasReason(UNUSED))
		{
			buffer.append("unused, ");
		}
		if (hasReason(KEY_COMPROMISE))
		{
			buffer.append("keyCompromise, ");
		}
		if (hasReason(CA_COMPROMISE))
		{
			buffer.append("cACompromise, ");
		}
		if (hasReason(AFFILIATION_CHANGED))
		{
			buffer.append("affiliationChanged, ");
		}
		if (hasReason(SUPERSEDED))
		{
			buffer.append("superseded, ");
		}
		if (hasReason(CESSATION_OF_OPERATION))
		{
			buffer.append("cessationOfOperation, ");
		}
		if (hasReason(CERTIFICATE_HOLD))
		{
			buffer.append("certificateHold, ");
		}
		if (hasReason(PRIVILEGE_WITHDRAWN))
		{
			buffer.append("privilegeWithdrawn, ");
		}
		if (hasReason(AA_COMPROMISE))
		{
			buffer.append("aACompromise, ");
		}
		
		return (buffer.length() < 2) ? "" : buffer.substring(0, buffer.length() - 2);
	}
}
