/*
 * Validates a certificate path ordered from the trust point at index 0 to the target at the last
 * index. validate() drives the steps: prepareFirstCertificate on the starting index, then
 * processCertificate on each later certificate, followed by processCaCertificate for intermediates
 * or checkPurpose for the last one. Those calls share the working public key and issuer name, the
 * current policy-tree level, countdown counters for explicit policy, any-policy and mapping
 * inhibition, the remaining path length, and the permitted and excluded name-constraint
 * accumulators. In TARGET_ONLY mode only the last pair of certificates is checked, for signature,
 * validity and issuer name. trustRoot is a separate check that validate does not call.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.ProviderInitializer;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.exception.NameConstraintException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.exception.ValidateCertPathException;
import com.soltato.jcaos.util.ByteUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 'X.509 인증서 패스 검증 알고리즘을 적용하는 클래스' 클래스<br/>
 * 
 * @see X509CertPath
 */
public class X509CertPathValidator {

	/**
	 * Only TARGET_ONLY is ever tested, so any other mode value, including the unset default 0,
	 * runs the full checks.
	 */
	public static int FULL_CHAIN = 1;
	public static int TARGET_ONLY = 2;
	
	public X509ValidatorParameters parameters;
	public X509CertPath certPath;
	
	/**
	 * Left at 0 unless setValidationMode is called, which is treated as a full-chain validation.
	 */
	public int validationMode;
	/**
	 * When set, keyUsage must carry both signing bits instead of either one, keyUsage becomes
	 * mandatory for a purpose, and end certificates may not carry name or policy constraints.
	 */
	public boolean strictMode;
	
	/**
	 * Holds only the newest level of policy nodes; earlier levels stay reachable through each
	 * node's parent link, and null means no valid policy remains.
	 */
	public ArrayList policyTree;
	/**
	 * These three counters start at path size plus one, or 0 when the matching initial flag is
	 * set, and count down for each CA certificate without going below zero.
	 */
	public int inhibitAnyPolicyRemaining;
	public int explicitPolicyRemaining;
	public int inhibitPolicyMappingRemaining;
	
	/**
	 * Both accumulators are created fresh in prepareFirstCertificate, so it must run before any
	 * constraint is applied or checked.
	 */
	public NameConstraintsChecker permittedSubtrees;
	public NameConstraintsExcluded excludedSubtrees;
	
	/**
	 * Starts at the number of certificates in the path and is lowered by each CA certificate's
	 * pathLen constraint.
	 */
	public int maxPathLengthRemaining;
	
	/**
	 * Set from the preceding certificate so that the next processCertificate call can verify its
	 * signature and issuer name against it.
	 */
	public PublicKey workingPublicKey;
	public X500Principal workingIssuerName;
	
	public X509CertPathValidator(X509ValidatorParameters parameters, X509CertPath certPath) {
		this.parameters = parameters;
		this.certPath = certPath;
		this.strictMode = false;
	}
	
	public void enableStrictMode() {
		strictMode = true;
	}
	
	public void setValidationMode(int mode) {
		this.validationMode = mode;
	}

	/**
	 * Builds the next tree level: for each policy in the certificate, each current node and each
	 * of that node's expected policies, a child is added when the policy is anyPolicy (only while
	 * inhibitAnyPolicyRemaining is above zero) or matches the expected policy or the expected
	 * policy is anyPolicy. For example, a root expecting anyPolicy and a certificate listing
	 * policy P yields one child P at this depth.
	 */
	public void processPolicies(int depth, X509CertificatePolicies policies) {
		if(policyTree == null)
			return;

		ArrayList tmpTree = new ArrayList();

		for(int i=0 ; i<policies.size() ; i++) {
			String currentPolicy = policies.getPolicyIdentifier(i);

			for(int j=0 ; j<policyTree.size() ; j++) {
				X509PolicyNode node = (X509PolicyNode)policyTree.get(j);

				ArrayList nodePolicies = node.getExpectedPolicies();
				for(int k=0 ; k<nodePolicies.size() ; k++) {
					if(currentPolicy.equals(X509ObjectIdentifiers.anyPolicy.getId())) {
						if( inhibitAnyPolicyRemaining > 0) {
							X509PolicyNode newNode = new X509PolicyNode(depth, currentPolicy);
							newNode.addExpectedPolicy(currentPolicy);
							newNode.setParent(node);

							tmpTree.add(newNode);
						}
					} else {
						if( ((String)nodePolicies.get(k)).equals(currentPolicy) || ((String)nodePolicies.get(k)).equals(X509ObjectIdentifiers.anyPolicy.getId()) ) {
							X509PolicyNode newNode = new X509PolicyNode(depth, currentPolicy);
							newNode.addExpectedPolicy(currentPolicy);
							newNode.setParent(node);

							tmpTree.add(newNode);
						} 
					}
				}

			}
		}

		// An empty result clears the tree, which later makes the explicit-policy checks fail once
		// the counter reaches zero.
		if(tmpTree.size() == 0)
			policyTree = null;
		else
			policyTree = tmpTree;
	}

	/**
	 * Runs the end-certificate checks: final explicit-policy handling, a ban on a CA basic
	 * constraint unless the purpose is "ca", and keyUsage and extKeyUsage rules for the purposes
	 * "sign", "km", "ca", "ocsp" and "tsa".
	 */
	public void checkPurpose(int index, String purpose) throws ValidateCertPathException {
		
		if(validationMode == TARGET_ONLY)
			return;
		
		
		X509Certificate cert = (X509Certificate)certPath.getCertificates().get(index);
		
		if(explicitPolicyRemaining != 0)
			explicitPolicyRemaining--;
		
		int[] policyConstraints = cert.getPolicyConstraints();
		if(policyConstraints != null) {
			// A requireExplicitPolicy value of 0 on the end certificate forces the counter to
			// zero, so an authorized policy must then be found.
			if(policyConstraints[0] == 0)
				explicitPolicyRemaining = 0;
		}
		
		Object validPolicyNodeSet = findAuthorizedPolicy();
		if( (explicitPolicyRemaining == 0) && (validPolicyNodeSet == null) )
			throw new ValidateCertPathException("The explicit_policy is zero and the valid_policy_tree is null.");
		
		// getBasicConstraints returns -1 for a non-CA certificate, so any other value means the cA
		// flag is asserted.
		if(purpose != null && !purpose.equals("ca"))
			if(cert.getBasicConstraints() != -1)
				throw new ValidateCertPathException("The user certificate MUST NOT asserted cA boolean.");
		
		boolean[] keyUsage = cert.getKeyUsage();
		ArrayList extKeyUsage = cert.getExtendedKeyUsage();
		// A null or empty purpose skips all keyUsage checks; indexes 0, 1, 2 and 5 are the
		// digitalSignature, nonRepudiation, keyEncipherment and keyCertSign bits of the KeyUsage
		// bit string.
		if(purpose != null && purpose.length() > 0) {
			String ekuValue = "";
			
			if(keyUsage != null) {
				if(purpose.equals("sign")) {
					if(strictMode) {
						if(!keyUsage[0] || !keyUsage[1])
							throw new ValidateCertPathException("The certificate is not for sign.");
					} else {
						if(!keyUsage[0] && !keyUsage[1])
							throw new ValidateCertPathException("The certificate is not for sign.");
					}
				} else if(purpose.equals("km")) {
					if(!keyUsage[2])
						throw new ValidateCertPathException("The certificate is not for km.");
				} else if(purpose.equals("ca")) {
					if(!keyUsage[5])
						throw new ValidateCertPathException("The keyCertSign bit is not set.");
				} else if(purpose.equals("ocsp") || purpose.equals("tsa")) {
					if(strictMode) {
						if(!keyUsage[0] || !keyUsage[1])
							throw new ValidateCertPathException("The " + purpose + " cert does not have digitalSignature and nonRepudiation bits in keyUsage extension.");
					} else {
						if(!keyUsage[0] && !keyUsage[1])
							throw new ValidateCertPathException("The " + purpose + " cert does not have a digitalSignature or a nonRepudiation bit in keyUsage extension.");
					}
					
					if(extKeyUsage != null) {
						if(purpose.equals("ocsp")) {
							ekuValue = "ocspSigning";
						}
						if(purpose.equals("tsa")) {
							ekuValue = "timeStamping";
						}
						
						boolean isMatch = false;
						for(int i=0 ; i<extKeyUsage.size() ; i++) {
							if( ((String)extKeyUsage.get(i)).equals(ekuValue) ) {
								isMatch = true;
								break;
							}
						}
						
						if(! isMatch)
							throw new ValidateCertPathException(new StringBuffer().append("The ").append(purpose).append(" cert does not have a ").append(ekuValue).append(" usage in extKeyUsage extension.").toString());
					} else {
						throw new ValidateCertPathException("The " + purpose + " cert does not have a extKeyUsage extension.");
					}
				} else {
					// An unknown purpose is rejected only when the certificate has a keyUsage
					// extension; without one it passes silently outside strict mode.
					throw new IllegalArgumentException("The input value (" + purpose + ") is unknown.");
				}
			} else {
				if(strictMode)
					throw new ValidateCertPathException("The " + purpose + " cert does not have a keyUsage extension.");
			}
		}
		
		// A null purpose also counts as "not ca" here, so in strict mode it gets these
		// restrictions.
		if(strictMode && !"ca".equals(purpose)) {
			X509NameConstraints extNC = cert.getNameConstraints();
			if(extNC != null)
				throw new ValidateCertPathException("The name constraints extension, which MUST be used only in a CA certificate.");
			
			if(cert.getPolicyConstraints() != null)
				throw new ValidateCertPathException("The policy constraints extension can be used in certificates issued to CAs.");
		}
	}
	
	/**
	 * Both accumulators must accept the name; each check throws NameConstraintException on a
	 * violation.
	 */
	public void applyPrincipalConstraint(X500Principal dn) throws ParsingException, NameConstraintException, IOException {
		permittedSubtrees.checkDirectory(dn);
		excludedSubtrees.checkDirectory(dn);
	}
	
	/**
	 * The case labels are the GeneralName choice tags for rfc822Name, dNSName, directoryName,
	 * uniformResourceIdentifier and iPAddress; other name types are ignored.
	 */
	public void applyPermittedConstraints(ArrayList currentPermittedSubtrees) throws ParsingException, IOException { 
		for(int i=0 ; i<currentPermittedSubtrees.size() ; i++) {
			X509GeneralName constraint = ((GeneralSubtree)currentPermittedSubtrees.get(i)).getBase();
			switch(constraint.getType()) {
			case 1:
				permittedSubtrees.intersectEmail(constraint.getStringName());
				break;
			case 2:
				permittedSubtrees.intersectDns(constraint.getStringName());
				break;
			case 4:
				permittedSubtrees.intersectDirectory(constraint.getDirectoryName());
				break;
			case 6:
				permittedSubtrees.intersectUri(constraint.getStringName());
				break;
			case 7:
				permittedSubtrees.intersectIp(constraint.getStringName());
				break;
			}
		}
	}
	
	/**
	 * Returns the whole node list when no initial policy set is given or its first entry is
	 * anyPolicy; otherwise it returns the first matching node, or null. Callers only test the
	 * result for null.
	 */
	public Object findAuthorizedPolicy() {
		if(policyTree == null)
			return null;
		
		String[] authPolicy = parameters.getInitialPolicySet();
		if(authPolicy == null || authPolicy[0].equals(X509ObjectIdentifiers.anyPolicy.getId())) {
			return policyTree;
		}
		
		for(int i=0 ; i<policyTree.size() ; i++) {
			X509PolicyNode treeItem = (X509PolicyNode)policyTree.get(i);
			
			// Walks up from each leaf to the highest ancestor whose parent is missing or
			// anyPolicy, which is the node whose valid policy is compared with the authorized set.
			X509PolicyNode parent = treeItem.getParent();
			while(true) {
				if(parent == null || parent.getValidPolicy().equals(X509ObjectIdentifiers.anyPolicy.getId())) {
					break;
				}
				
				treeItem = parent;
				parent = parent.getParent();
			}
			
			for(int j=0 ; j<authPolicy.length ; j++)
				if(treeItem.getValidPolicy().equals(authPolicy[j]))
					return treeItem;
			
			// Only the last leaf may also be accepted because its top ancestor is anyPolicy
			// itself.
			if(i == policyTree.size()-1) {
				if(treeItem.getValidPolicy().equals(X509ObjectIdentifiers.anyPolicy.getId()))
					return treeItem;
			}
		}
		
		return null;
	}
	
	/**
	 * Mirrors applyPermittedConstraints with the same tag numbers, but feeds the excluded
	 * accumulator.
	 */
	public void applyExcludedConstraints(ArrayList currentExcludedSubtrees) throws ParsingException, IOException {
		for(int i=0 ; i<currentExcludedSubtrees.size() ; i++) {
			X509GeneralName constraint = ((GeneralSubtree)currentExcludedSubtrees.get(i)).getBase();
			switch(constraint.getType()) {
			case 1:
				excludedSubtrees.intersectEmail(constraint.getStringName());
				break;
			case 2:
				excludedSubtrees.intersectDns(constraint.getStringName());
				break;
			case 4:
				excludedSubtrees.intersectDirectory(constraint.getDirectoryName());
				break;
			case 6:
				excludedSubtrees.intersectUri(constraint.getStringName());
				break;
			case 7:
				excludedSubtrees.intersectIp(constraint.getStringName());
				break;
			}
		}
	}
	
	/**
	 * Must run first, because it creates the policy tree, the name-constraint accumulators and all
	 * counters that the later steps read and change.
	 */
	public void prepareFirstCertificate(int index)
		throws ParsingException, IOException, NoSuchAlgorithmException, NoSuchProviderException, 
		CertificateExpiredException, CertificateNotYetValidException, InvalidKeySpecException, ParseException {
		
		X509Certificate cert = (X509Certificate)certPath.getCertificates().get(index);
		
		this.workingPublicKey = cert.getPublicKey();
		this.workingIssuerName = cert.getSubjectDN();
		
		// In TARGET_ONLY mode only the working key and issuer name are needed to check the next
		// certificate, so the rest is skipped.
		if(validationMode == TARGET_ONLY)
			return;

		Date validDate = parameters.getValidationDate();
		if(validDate == null)
			cert.checkValidity();
		else
			cert.checkValidityAt(validDate);
		
		// The tree starts as a single anyPolicy node at depth 0 that expects anyPolicy, so the
		// first certificate's policies can match it.
		X509PolicyNode vrNode = new X509PolicyNode(0, X509ObjectIdentifiers.anyPolicy.getId());
		vrNode.addExpectedPolicy(X509ObjectIdentifiers.anyPolicy.getId());

		policyTree = new ArrayList();
		policyTree.add(vrNode);

		permittedSubtrees = new NameConstraintsChecker();
		excludedSubtrees = new NameConstraintsExcluded();
		
		if(parameters.isInitialExplicitPolicy()) {
			explicitPolicyRemaining = 0;
		} else {
			// For a path of 3 certificates the counter starts at 4, so it only reaches zero when
			// policy constraints lower it.
			explicitPolicyRemaining = certPath.getCertificates().size() + 1;
		}
		
		if(parameters.isInitialAnyPolicyInhibit()) {
			inhibitAnyPolicyRemaining = 0;
		} else {
			inhibitAnyPolicyRemaining = certPath.getCertificates().size() + 1;
		}
		
		if(parameters.isInitialPolicyMappingInhibit()) {
			inhibitPolicyMappingRemaining = 0;
		} else {
			inhibitPolicyMappingRemaining = certPath.getCertificates().size() + 1;
		}
		
		maxPathLengthRemaining = certPath.getCertificates().size();
	}

	public void processCertificate(int index)
		throws ParsingException, ValidateCertPathException, NameConstraintException, IOException, InvalidKeyException,
		NoSuchAlgorithmException, NoSuchProviderException, SignatureException, CertificateExpiredException,
		CertificateNotYetValidException, ParseException {
		
		// Checks the certificate against the state left by the previous step: signature under the
		// working key, validity at the configured date or now, and an issuer name equal to the
		// previous subject.
		X509Certificate cert = (X509Certificate)certPath.getCertificates().get(index);
		
		if(! cert.verify(workingPublicKey))
			throw new ValidateCertPathException("The certificate was not signed with the working_public_key.");
		
		Date validDate = parameters.getValidationDate();
		if(validDate == null)
			cert.checkValidity();
		else
			cert.checkValidityAt(validDate);
		
		if(! workingIssuerName.equals(cert.getIssuerDN()))
			throw new ValidateCertPathException("The certificate issuer(" + cert.getIssuerDN().getName() + ") is not working_issuer_name (" + workingIssuerName.getName() + ")");
		
		if(validationMode == TARGET_ONLY)
			return;
		
		//	Name constraints are not applied to the first certificate of the path
		if(index != 0) {
			applyPrincipalConstraint(cert.getSubjectDN());
			
			ArrayList subjectAltNames = cert.getSubjectAlternativeName();
			if(subjectAltNames != null)
				checkSubjectAltNames(subjectAltNames);
		}
		
		// The certificate index serves as the depth of the new policy nodes.
		if(policyTree != null && cert.getCertificatePolicies() != null)
			processPolicies(index, cert.getCertificatePolicies());
		
		// A certificate without a policies extension always ends the tree, whatever its state
		// before.
		if(cert.getCertificatePolicies() == null)
			policyTree = null;
		
		if(explicitPolicyRemaining == 0 && policyTree == null)
			throw new ValidateCertPathException("explicit_policy is equal to 0 and valid_policy_tree is equal to null.");
	}

	/**
	 * Every subject alternative name must pass both the permitted and the excluded check; the type
	 * numbers follow the same GeneralName tags as the constraint methods.
	 */
	public void checkSubjectAltNames(ArrayList subjectAltNames)  throws ParsingException, NameConstraintException, IOException {
		
		for(int i=0 ; i<subjectAltNames.size() ; i++) {
			X509GeneralName name = (X509GeneralName)subjectAltNames.get(i);
			
			switch(name.getType()) {
			case 1:
				permittedSubtrees.checkEmail(name.getStringName());
				excludedSubtrees.checkEmail(name.getStringName());
				break;
			case 2:
				permittedSubtrees.checkDns(name.getStringName());
				excludedSubtrees.checkDns(name.getStringName());
				break;
			case 4:
				permittedSubtrees.checkDirectory(name.getDirectoryName());
				excludedSubtrees.checkDirectory(name.getDirectoryName());
				break;
			case 6:
				permittedSubtrees.checkUri(name.getStringName());
				excludedSubtrees.checkUri(name.getStringName());
				break;
			case 7:
				permittedSubtrees.checkIp(name.getStringName());
				excludedSubtrees.checkIp(name.getStringName());
				break;
			}
		}
	}
	
	/**
	 * Prepares state for the next certificate: its subject and key become the working values, its
	 * name constraints are merged, and the counters are reduced.
	 */
	public void processCaCertificate(int index) throws ParsingException, ValidateCertPathException, IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		X509Certificate cert = (X509Certificate)certPath.getCertificates().get(index);
		
		this.workingIssuerName = cert.getSubjectDN();
		this.workingPublicKey = cert.getPublicKey();
		
		X509NameConstraints extNC = cert.getNameConstraints();
		if(extNC != null) {
			ArrayList permittedSubtrees = extNC.getPermittedSubtrees();
			if(permittedSubtrees != null)
				applyPermittedConstraints(permittedSubtrees);
			
			ArrayList excludedSubtrees = extNC.getExcludedSubtrees();
			if(excludedSubtrees != null)
				applyExcludedConstraints(excludedSubtrees);
		}
		
		if(explicitPolicyRemaining != 0)
			explicitPolicyRemaining--;
		
		if(inhibitPolicyMappingRemaining != 0)
			inhibitPolicyMappingRemaining--;
		
		if(inhibitAnyPolicyRemaining != 0)
			inhibitAnyPolicyRemaining--;
		
		// A policy constraint value of -1 means the field is absent; a present value can only
		// lower the matching counter.
		int[] policyConstraints = cert.getPolicyConstraints();
		if(policyConstraints != null) {
			if(policyConstraints[0] != -1 && policyConstraints[0] < explicitPolicyRemaining)
				explicitPolicyRemaining = policyConstraints[0];
			if(policyConstraints[1] != -1 && policyConstraints[1] < inhibitPolicyMappingRemaining)
				inhibitPolicyMappingRemaining = policyConstraints[1];
		}
		
		// -1 marks a non-CA certificate, and Integer.MAX_VALUE marks a CA without a pathLen limit.
		int pathLenConstraint = cert.getBasicConstraints();
		if(pathLenConstraint == -1)
			throw new ValidateCertPathException("The certificate is not a CA certificate.");

		// Example: a 3-certificate path starts at 3; the CA at index 1 passes, drops it to 2, and
		// a pathLen of 0 then lowers it to 0.
		if(maxPathLengthRemaining <= 0)
			throw new ValidateCertPathException("The max_path_length is not greater than 0.");
		maxPathLengthRemaining--;

		if(pathLenConstraint != Integer.MAX_VALUE) {
			if(pathLenConstraint < maxPathLengthRemaining)
				maxPathLengthRemaining = pathLenConstraint;
		}
	
		boolean[] keyUsage = cert.getKeyUsage();
		if(keyUsage == null)
			throw new ValidateCertPathException("The CA certificate MUST have a keyUsage extension.");
		if( !keyUsage[5] )
			throw new ValidateCertPathException("The keyCertSign bit is not set.");
	}
	
	/**
	 * Compares the SHA-1 digest of the encoded certificate at index 0 with that of each trust
	 * anchor and returns false when none match or the list is empty; digest() resets the
	 * MessageDigest, so one instance serves every comparison.
	 */
	public boolean trustRoot() throws UseOrderException, NoSuchAlgorithmException, NoSuchProviderException {

		//	Is trustpoint setted?
		if(parameters.getTrustAnchors() == null)
			throw new UseOrderException("The trust anchors does not setted.");

		//	Root certificate of the path
		X509Certificate root = (X509Certificate)certPath.getCertificates().get(0);

		//	Hash of root
		MessageDigest dig = MessageDigest.getInstance("SHA1", Environment.getJCEProvider("SHA1"));
		byte[] digRoot = dig.digest(root.getEncoded());

		for(int i=0 ; i<parameters.getTrustAnchors().size() ; i++) {
			byte[] digTrust = dig.digest(((X509Certificate)parameters.getTrustAnchors().get(i)).getEncoded());
			boolean isEqual = ByteUtil.equals(digRoot, digTrust);

			if(isEqual)
				return true;
		}

		return false;
	}

	public void validate(String purpose) throws ParsingException, ValidateCertPathException, NameConstraintException, IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, SignatureException, CertificateExpiredException,
			CertificateNotYetValidException, InvalidKeySpecException, ParseException {
		
		// Runs before any certificate work, ahead of the key and digest operations the steps
		// perform.
		ProviderInitializer.init();
		
		// In TARGET_ONLY mode the work starts at the next-to-last certificate; for 4 certificates
		// index 2 is prepared and only index 3 is processed.
		int lastIndex = 0;
		if(validationMode == TARGET_ONLY)
			lastIndex = certPath.getCertificates().size()-2;
		
		// The post-increment prepares the starting certificate and moves the loop on to the one
		// after it, so the starting certificate is never verified against a key.
		prepareFirstCertificate(lastIndex++);
		for(int i=lastIndex ; i<certPath.getCertificates().size() ; i++) {
			processCertificate(i);
			
			if(i != certPath.getCertificates().size()-1) {
				processCaCertificate(i);
			} else {
				checkPurpose(i, purpose);
			}
		}
	}

}
