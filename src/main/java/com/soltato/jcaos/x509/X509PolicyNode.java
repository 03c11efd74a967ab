/*
 * Node of a policy tree holding its depth, valid policy, expected policy identifiers and links to
 * its parent and children.
 */
package com.soltato.jcaos.x509;

import java.util.ArrayList;

/**
 * X509PolicyNode
 * 
 */
public class X509PolicyNode
{
	public int depth = 0;
	public String validPolicy = "";
	public ArrayList expectedPolicies;
	public X509PolicyNode parent;
	public ArrayList children;
	
	public X509PolicyNode(int depth, String validPolicy)
	{
		this.depth = depth;
		this.validPolicy = validPolicy;
		expectedPolicies = new ArrayList();
		children = new ArrayList();
	}
	
	public int getDepth()
	{
		return depth;
	}
	
	/**
	 * Parent and child links are set independently, so both setParent and addChild are needed to
	 * keep the tree consistent.
	 */
	public void setParent(X509PolicyNode parent)
	{
		this.parent = parent;
	}
	
	public void addExpectedPolicy(String oid)
	{
		expectedPolicies.add(oid);
	}
	
	public String getValidPolicy()
	{
		return validPolicy;
	}
	
	public void addChild(X509PolicyNode child)
	{
		children.add(child);
	}
	
	/**
	 * Returns the live list, so changes made by the caller change this node.
	 */
	public ArrayList getExpectedPolicies()
	{
		return expectedPolicies;
	}
	
	public X509PolicyNode getParent()
	{
		return parent;
	}
	
	public ArrayList getChildren()
	{
		return children;
	}
}
