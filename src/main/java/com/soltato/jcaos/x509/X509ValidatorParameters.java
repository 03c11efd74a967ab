/*
 * Holds a validation date, three policy flags, the acceptable policy identifiers and a list of
 * trust anchors. By default both inhibit flags are off and an explicit policy is required; date,
 * policies and trustAnchors start as null until set.
 */
package com.soltato.jcaos.x509;

import java.util.ArrayList;
import java.util.Date;

public class X509ValidatorParameters {
	
	public Date date;
	public boolean anyPolicyInhibited;
	public boolean policyMappingInhibited;
	public boolean explicitPolicyRequired;
	public String[] policies;
	public ArrayList trustAnchors;
	
	public X509ValidatorParameters() {
		anyPolicyInhibited = false;
		policyMappingInhibited = false;
		explicitPolicyRequired = true;
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public void setAnyPolicyInhibited(boolean anyPolicyInhibited) {
		this.anyPolicyInhibited = anyPolicyInhibited;
	}

	/**
	 * Stores the array reference as given, so later changes to the caller's array show through
	 * getPolicies.
	 */
	public void setPolicies(String[] policies) {
		this.policies = policies;
	}
	
	public ArrayList getTrustAnchors() {
		return trustAnchors;
	}
	
	public void setPolicyMappingInhibited(boolean policyMappingInhibited) {
		this.policyMappingInhibited = policyMappingInhibited;
	}

	public String[] getPolicies() {
		return this.policies;
	}
	
	public boolean isAnyPolicyInhibited() {
		return this.anyPolicyInhibited;
	}
	
	public boolean isPolicyMappingInhibited() {
		return this.policyMappingInhibited;
	}
	
	public boolean isExplicitPolicyRequired() {
		return this.explicitPolicyRequired;
	}
	
	public void setExplicitPolicyRequired(boolean isRequired) {
		this.explicitPolicyRequired = isRequired;
	}
	
	/**
	 * The list is a raw ArrayList, and its element type is not checked here.
	 */
	public void setTrustAnchors(ArrayList trustAnchors) {
		this.trustAnchors = trustAnchors;
	}

}
