package com.soltato.jcaos.x509;

import com.soltato.jcaos.exception.NameConstraintsException;
import com.soltato.jcaos.exception.ParsingException;

import java.io.IOException;

/**
 * Name Constraints Checker
 * 
 */
public class NameConstraintsChecker
{
	public String emailConstraint = null;
	public String dnsConstraint = null;
	public String uriConstraint = null;
	public String ipConstraint = null;
	public X500Principal directoryConstraint = null;
	public boolean directoryEmpty = false;
	
	/**
	 * Creates a NameConstraintsChecker instance.
	 */
	public NameConstraintsChecker()
	{
	}

	/**
	 * Intersects a constraint with a new value.
	 * An empty string stands for an empty name set.
	 * 
	 * @param orgValue Original value
	 * @param newValue New value
	 */
	public String intersect(String orgValue, String newValue)
	{
		if (orgValue == null)
			return newValue;
		
		if (orgValue.length() == 0)
			return orgValue;
		
		if (isWithinDomain(orgValue, newValue))
			return orgValue;
		else if (isWithinDomain(newValue, orgValue))
			return newValue;
		else
			return "";
	}
	
	/**
	 * Tells whether a name equals a base name or lies below it as a domain.
	 */
	private static boolean isWithinDomain(String name, String base)
	{
		String n = name.toLowerCase();
		String b = base.toLowerCase();
		if (n.equals(b))
			return true;
		if (b.startsWith("."))
			return n.endsWith(b);
		return n.endsWith("." + b) || n.endsWith("@" + b);
	}
	
	/**
	 * Intersects the directory name constraint.
	 * 
	 * @param subject Directory name
	 * @exception ParsingException
	 * @exception IOException
	 */
	public void intersectDirectory(X500Principal subject) throws ParsingException, IOException
	{
		if (directoryConstraint == null)
		{
			directoryConstraint = subject;
			return ;
		}
		else if (directoryEmpty == true)
		{
			return ;
		}
		else if (directoryConstraint.isWithin(subject))
		{
			return ;
		}
		// Is the subject's permitted name set included or identical to the current name set?
		else if (subject.isWithin(directoryConstraint))
		{
			directoryConstraint = subject;
			return ;
		}
		
		directoryEmpty = true;
	}
	
	/**
	 * Intersects the e-mail constraint.
	 * 
	 * @param namePart Name element
	 */
	public void intersectEmail(String namePart)
	{
		emailConstraint = intersect(emailConstraint, namePart);
	}
	
	/**
	 * Intersects the DNS constraint.
	 * 
	 * @param namePart Name element
	 */
	public void intersectDns(String namePart)
	{
		dnsConstraint = intersect(dnsConstraint, namePart);
	}
	
	/**
	 * Intersects the URI constraint.
	 * 
	 * @param namePart Name element
	 */
	public void intersectUri(String namePart)
	{
		uriConstraint = intersect(uriConstraint, namePart);
	}
	
	/**
	 * Intersects the IP constraint.
	 * 
	 * @param namePart Name element
	 */
	public void intersectIp(String namePart)
	{
		ipConstraint = intersect(ipConstraint, namePart);
	}
	
	/**
	 * Checks a name element against a constraint.
	 * 
	 * @param constraint Constraint name
	 * @param namePart Name element
	 * @exception NameConstraintsException
	 */
	public void checkConstraint(String constraint, String namePart)
		throws NameConstraintsException
	{
		if (constraint == null)
		{
			return ;
		}
		else if (constraint.length() == 0)
		{
			throw new NameConstraintsException(
				"The name set is empty."
			);
		}
		else
		{
			if (!namePart.startsWith(constraint))
			{
				throw new NameConstraintsException(
					"No name format required by the issuer."
				);
			}
		}
	}
	
	/**
	 * Checks a directory name against the directory constraint.
	 *  
	 * @param subject Directory name
	 * @exception ParsingException
	 * @exception NameConstraintsException
	 * @exception IOException
	 */
	public void checkDirectory(X500Principal subject)
		throws ParsingException, NameConstraintsException, IOException
	{
		if (directoryConstraint == null)
		{
			return ;
		}
		else if (directoryEmpty == true)
		{
			throw new NameConstraintsException(
				"The name set is empty."
			);
		}

		if (!subject.isWithin(directoryConstraint))
		{
			throw new NameConstraintsException(
				"No name format required by the issuer."
			);
		}
	}
	
	/**
	 * Checks a host name against a domain constraint.
	 * A constraint starting with '.' matches any host below that domain;
	 * otherwise the host must equal the constraint, or, if
	 * <code>withSubdomains</code> is set, lie below it.
	 */
	private void checkHost(String constraint, String host, boolean withSubdomains)
		throws NameConstraintsException
	{
		if (constraint == null)
			return ;
		if (constraint.length() == 0)
			throw new NameConstraintsException("The name set is empty.");
		
		String h = host.toLowerCase();
		String c = constraint.toLowerCase();
		boolean ok;
		if (c.startsWith("."))
			ok = h.endsWith(c);
		else
			ok = h.equals(c) || (withSubdomains && h.endsWith("." + c));
		
		if (!ok)
			throw new NameConstraintsException("No name format required by the issuer.");
	}
	
	/**
	 * Retrieves the host part of a URI, or the value itself if it has no scheme.
	 */
	private static String uriHost(String uri)
	{
		int start = uri.indexOf("://");
		if (start == -1)
			return uri;
		String rest = uri.substring(start + 3);
		for (int i = 0; i < rest.length(); i++)
		{
			char ch = rest.charAt(i);
			if (ch == '/' || ch == '?' || ch == '#')
			{
				rest = rest.substring(0, i);
				break;
			}
		}
		int at = rest.lastIndexOf('@');
		if (at != -1)
			rest = rest.substring(at + 1);
		int colon = rest.lastIndexOf(':');
		if (colon != -1 && rest.indexOf(']') < colon)
			rest = rest.substring(0, colon);
		return rest;
	}
	
	/**
	 * Checks an e-mail name element.
	 *  
	 * @param namePart Name element
	 * @exception NameConstraintsException
	 */
	public void checkEmail(String namePart) throws NameConstraintsException
	{
		if (emailConstraint != null && emailConstraint.indexOf('@') != -1)
		{
			if (!namePart.equalsIgnoreCase(emailConstraint))
				throw new NameConstraintsException("No name format required by the issuer.");
			return ;
		}
		checkHost(emailConstraint, namePart.substring(namePart.lastIndexOf('@') + 1), false);
	}
	
	/**
	 * Checks a DNS name element.
	 *  
	 * @param namePart Name element
	 * @exception NameConstraintsException
	 */
	public void checkDns(String namePart) throws NameConstraintsException
	{
		checkHost(dnsConstraint, namePart, true);
	}
	
	/**
	 * Checks a URI name element.
	 *  
	 * @param namePart Name element
	 * @exception NameConstraintsException
	 */
	public void checkUri(String namePart) throws NameConstraintsException
	{
		checkHost(uriConstraint, uriHost(namePart), false);
	}
	
	/**
	 * Checks an IP name element.
	 *  
	 * @param namePart Name element
	 * @exception NameConstraintsException
	 */
	public void checkIp(String namePart) throws NameConstraintsException
	{
		checkConstraint(ipConstraint, namePart);
	}
}
