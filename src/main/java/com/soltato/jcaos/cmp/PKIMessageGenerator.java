/*
 * Builds Certificate Management Protocol request messages (general message, initial, key update,
 * key recovery, revocation and confirmation) from the settings in a CMPInformation object and the
 * sign and key-management key pairs. A message is made of three parts: a header from buildHeader,
 * a body from buildBody, and a protection value from computeProtection. computeProtection either
 * computes a password-based MAC keyed from cmpInfo.authCode or signs with cmpInfo.signKey,
 * whichever the header's protection algorithm names. generate does all of this in one call. For
 * signing done elsewhere, callers use makeTBSDataForPOP and composePOP to get a proof of
 * possession, then makePKIHeaderAndBody, makeTBSDataForProtPart and makePKIMessage. Building a
 * request body clears both key pair fields and writes the new private keys into cmpInfo.
 */
package com.soltato.jcaos.cmp;

import app.quavifen.QuaviFenUtils;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERUTF8String;
import com.soltato.jcaos.asn1.DERNull;
import com.soltato.jcaos.asn1.cmp.GenMsgContent;
import com.soltato.jcaos.asn1.cmp.InfoTypeAndValue;
import com.soltato.jcaos.asn1.cmp.PBMParameter;
import com.soltato.jcaos.asn1.cmp.PKIBody;
import com.soltato.jcaos.asn1.cmp.PKIHeader;
import com.soltato.jcaos.asn1.cmp.PKIMessageSequence;
import com.soltato.jcaos.asn1.cmp.ProtectedPart;
import com.soltato.jcaos.asn1.cmp.RevDetails;
import com.soltato.jcaos.asn1.cmp.RevReqContent;
import com.soltato.jcaos.asn1.crmf.CertId;
import com.soltato.jcaos.asn1.crmf.CertReqMessages;
import com.soltato.jcaos.asn1.crmf.CertReqMsg;
import com.soltato.jcaos.asn1.crmf.CertRequest;
import com.soltato.jcaos.asn1.crmf.CertTemplate;
import com.soltato.jcaos.asn1.crmf.Controls;
import com.soltato.jcaos.asn1.crmf.EncryptedKey;
import com.soltato.jcaos.asn1.crmf.EncryptedValue;
import com.soltato.jcaos.asn1.crmf.OptionalValidity;
import com.soltato.jcaos.asn1.crmf.PKIArchiveOptions;
import com.soltato.jcaos.asn1.crmf.POPOPrivKey;
import com.soltato.jcaos.asn1.crmf.POPOSigningKey;
import com.soltato.jcaos.asn1.crmf.POPOSigningKeyInput;
import com.soltato.jcaos.asn1.crmf.ProofOfPossession;
import com.soltato.jcaos.asn1.crmf.SubsequentMessage;
import com.soltato.jcaos.asn1.freetext.PKIFreeText;
import com.soltato.jcaos.asn1.oid.AlgorithmObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.CMPObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.vid.EncryptedVID;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.GeneralNameEntry;
import com.soltato.jcaos.asn1.x509.Name;
import com.soltato.jcaos.asn1.x509.RDNSequence;
import com.soltato.jcaos.asn1.x509.RevocationReasonFlags;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.asn1.x509.ValidityTime;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.util.encoders.Hex;
import com.soltato.jcaos.vid.VIDGenerator;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * State is shared across calls: the key pair fields feed buildCertReq and are cleared by
 * buildBody, pkiHeader and pkiBody link makePKIHeaderAndBody to the later message calls, and
 * popCertReq links makeTBSDataForPOP to composePOP.
 */
public class PKIMessageGenerator {
    /**
     * Signing key pair for the request. It may be preset with setSignKeyPair or filled by
     * generateKeyPairs, and buildBody sets it to null after an ir, krr or kur body is built.
     */
    public KeyPair signKeyPair;
    /**
     * Key-management key pair. It stays null when the CA generates the key-management key, and
     * buildBody moves its private key into cmpInfo.kmPrivateKeyInfo and then nulls it.
     */
    public KeyPair kmKeyPair;
    /**
     * Held in lower case, so every comparison against the *_TYPE constants is case-insensitive for
     * callers.
     */
    public String messageType;
    public CMPInformation cmpInfo;
    /**
     * Set by makePKIHeaderAndBody and read by makePKIMessage and makeTBSDataForProtPart; both stay
     * null until that method has run.
     */
    public PKIHeader pkiHeader;
    public PKIBody pkiBody;
    /**
     * Set by makeTBSDataForPOP and reused by composePOP, so the signed input and the input placed
     * in the proof of possession are the same object.
     */
    public POPOSigningKeyInput popCertReq;

    public final static String GENM_TYPE = "genm";
    public final static String IR_TYPE = "ir";
    public final static String KUR_TYPE = "kur";
    public final static String KRR_TYPE = "krr";
    public final static String RR_TYPE = "rr";
    public final static String CONF_TYPE = "conf";
    /**
     * The encrypted VID extension entry made while building the sign request; the km request
     * reuses this same entry when cmpInfo.vidInKmReq is set.
     */
    public GeneralNameEntry encryptedVid;
    /**
     * Random value returned by VIDGenerator for the last sign request that carried a VID.
     * buildBody stores it with the sign private key.
     */
    public byte[] evidRandom;

    /**
     * A null messageType throws NullPointerException here because of the toLowerCase call.
     */
    public PKIMessageGenerator(String messageType, CMPInformation cmpInfo) {
        this.messageType = messageType.toLowerCase();
        this.cmpInfo = cmpInfo;
    }

    /**
     * One-shot path: no external proof-of-possession bytes are passed, so any proof of possession
     * is signed locally and the protection is computed locally too. The header is built before the
     * body, so for genm and rr the fresh sender nonce is already in cmpInfo when the body is
     * built.
     */
    public PKIMessage generate()
            throws ParsingException, IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, InvalidKeySpecException, ParseException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PKIHeader header;
        PKIBody body;
        PKIMessageSequence message;
        byte[] protection;
        ASN1EncodableVector generalInfo;

        header = buildHeader();
        body = buildDefaultBody();

        // The protection covers exactly this header and body; changing either afterwards would
        // invalidate the MAC or signature.
        protection = computeProtection(header, body);
        generalInfo = buildGeneralInfo();

        message = new PKIMessageSequence(header, body, protection, generalInfo);

        return new PKIMessage(message);
    }

    /**
     * First step of the split path. signPop and kmPop are DER-encoded ProofOfPossession values
     * (for example the output of composePOP) or null to sign locally. The result lands in
     * pkiHeader and pkiBody for the later calls.
     */
    public void makePKIHeaderAndBody(byte[] signPop, byte[] kmPop)
            throws ParsingException, IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, InvalidKeySpecException, ParseException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        pkiHeader = buildHeader();
        pkiBody = buildBody(signPop, kmPop);
    }

    /**
     * Second step of the split path. Pass the MAC or signature computed over
     * makeTBSDataForProtPart, or null to have computeProtection produce it from cmpInfo. It must
     * follow makePKIHeaderAndBody, because otherwise pkiHeader and pkiBody are null.
     */
    public PKIMessage makePKIMessage(byte[] protection)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException {
        PKIMessageSequence message;
        ASN1EncodableVector generalInfo;

        // A caller-supplied protection is used as is, without checking it against the header and
        // body.
        if (protection == null) {
            protection = computeProtection(pkiHeader, pkiBody);
        }
        generalInfo = buildGeneralInfo();

        message = new PKIMessageSequence(pkiHeader, pkiBody, protection, generalInfo);

        return new PKIMessage(message);
    }

    /**
     * Sender, recipient, senderKID, nonces and free text all depend on whether cmpInfo.refNum is
     * set. With a reference number, the request is identified by that number and protected by a
     * password MAC. Without it, the request is identified by an existing certificate and signed.
     */
    public PKIHeader buildHeader()
            throws ParsingException, IOException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeySpecException {
        GeneralName sender;
        GeneralName recipient;
        Date messageTime;
        AlgorithmIdentifier protectionAlg;
        byte[] senderKID;
        byte[] senderNonce;
        byte[] recipNonce;
        PKIFreeText freeText = null;

        // With a reference number there is no certificate to name the parties, so the sender is a
        // fixed placeholder name and the recipient is an empty directory name.
        if (cmpInfo.refNum != null && cmpInfo.refNum.length > 0) {
            if (cmpInfo.caType == CMPInformation.CA_KOSCOM) {
                sender = new GeneralName(1, "DR_NEW");
            } else {
                sender = new GeneralName(1, " ");
            }
            recipient = new GeneralName(new Name(new RDNSequence()));
        } else {
            X509Certificate cert;
            byte[] subjectDN;

            // The sign certificate wins over the km certificate. The sender is its subject and the
            // recipient is its issuer, both re-parsed from their DER encodings into Name objects.
            if (cmpInfo.signCert != null) {
                subjectDN = cmpInfo.signCert.getSubjectDN().getEncoded();
                cert = cmpInfo.signCert;
            } else if (cmpInfo.kmCert != null) {
                subjectDN = cmpInfo.kmCert.getSubjectDN().getEncoded();
                cert = cmpInfo.kmCert;
            } else {
                // Reached only when there is no reference number and neither certificate is set.
                throw new IllegalArgumentException("The SignCert or KmCert is not setted.");
            }
            byte[] issuerDN = cert.getIssuerDN().getEncoded();

            sender = new GeneralName(new Name(RDNSequence.getInstance(
                    (new ASN1InputStream(subjectDN)).readObject())));
            recipient = new GeneralName(new Name(RDNSequence.getInstance(
                    (new ASN1InputStream(issuerDN)).readObject())));
        }

        messageTime = Calendar.getInstance().getTime();
        protectionAlg = buildProtectionAlgorithm();

        // The reference number, when present, is used as the senderKID bytes unchanged.
        senderKID = cmpInfo.refNum;
        if (senderKID == null || senderKID.length <= 0) {
            // without a reference number the certificate serial number identifies the sender
            if (cmpInfo.signCert != null) {
                senderKID = cmpInfo.signCert.getSerialNumber().toByteArray();
            } else if (cmpInfo.kmCert != null) {
                senderKID = cmpInfo.kmCert.getSerialNumber().toByteArray();
            } else {
                senderKID = null;
            }

            // BigInteger.toByteArray adds a leading zero sign byte when the top bit is set, and
            // this drops it. For example, serial 0x80 encodes as 00 80 and becomes 80.
            if (senderKID[0] == 0) {
                senderKID = ByteUtil.subBytes(senderKID, 1);
            }

            // The serial is then re-rendered per CA type. CA_CROSS_CERT gets hex text (bytes 80
            // give "80"). CA_SIGN_GATE, CA_YES_SIGN and CA_KOSCOM get unsigned decimal text (80
            // gives "128"). Every other type keeps the raw bytes.
            if (cmpInfo.caType == CMPInformation.CA_CROSS_CERT) {
                senderKID = Hex.encode(senderKID);
            } else if (cmpInfo.caType == CMPInformation.CA_SIGN_GATE) {
                senderKID = new BigInteger(1, senderKID).toString().getBytes();
            } else if (cmpInfo.caType == CMPInformation.CA_YES_SIGN ||
                    cmpInfo.caType == CMPInformation.CA_KOSCOM) {
                senderKID = new BigInteger(1, senderKID).toString().getBytes();
            }
        }

        // Other message types continue a transaction, so they reuse the nonces already held in
        // cmpInfo. genm and rr open one with a new nonce and no recipient nonce.
        if (!messageType.equals(GENM_TYPE) && !messageType.equals(RR_TYPE)) {
            senderNonce = cmpInfo.senderNonce;
            recipNonce = cmpInfo.recipNonce;
        } else {
            // A 128-byte sender nonce from SHA1PRNG. It is written back into cmpInfo, so later
            // message types built on the same cmpInfo pick it up through the branch above.
            senderNonce = new byte[128];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(senderNonce);
            cmpInfo.senderNonce = senderNonce;
            recipNonce = null;
        }

        // Free text is added only to a genm sent without a reference number, and only for
        // CA_KOSCOM or for caType 0 with keepValidity. In every other case freeText stays null.
        if (messageType.equals(GENM_TYPE) &&
                (cmpInfo.refNum == null || cmpInfo.refNum.length == 0)) {
            if (cmpInfo.caType == CMPInformation.CA_KOSCOM) {
                DEREncodableVector vector = new ASN1EncodableVector();
                vector.add(new DERUTF8String("DR_RENEW"));
                freeText = PKIFreeText.getInstance(new DERSequence(vector));
            } else if (cmpInfo.caType == 0 && cmpInfo.keepValidity) {
                DEREncodableVector vector = new ASN1EncodableVector();
                vector.add(new DERUTF8String("keep_validity=true$"));
                freeText = PKIFreeText.getInstance(new DERSequence(vector));
            }
        }

        // Fields not set here (passed as null) are left out of the header; the protection
        // algorithm from buildProtectionAlgorithm decides how computeProtection works later.
        return new PKIHeader(1, sender, recipient, messageTime, protectionAlg, senderKID, null, null,
                senderNonce, recipNonce, freeText, null);
    }

    /**
     * Chooses the body from messageType. ir, krr and kur carry certificate requests built from the
     * key pairs; rr lists the certificates to revoke; conf is empty; genm asks for the CA protocol
     * encryption certificate. Any other type throws IllegalArgumentException.
     */
    public PKIBody buildBody(byte[] signPop, byte[] kmPop)
            throws ParsingException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, InvalidKeySpecException, ParseException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PKIBody body;
        ASN1EncodableVector vector;

        if (messageType.equals(GENM_TYPE)) {
            vector = new ASN1EncodableVector();
            // The genm body holds a single InfoTypeAndValue with the id_it_caProtEncCert type and
            // no value.
            vector.add(new InfoTypeAndValue(CMPObjectIdentifiers.id_it_caProtEncCert));

            GenMsgContent genMsgContent = new GenMsgContent(vector);

            body = new PKIBody(genMsgContent);
        } else if (messageType.equals(IR_TYPE) ||
                messageType.equals(KRR_TYPE)) {
            // Keys are generated only when no sign pair was preset through setSignKeyPair, so an
            // externally held key can be used instead.
            if (signKeyPair == null) {
                generateKeyPairs();
            }

            CertReqMessages req;
            vector = new ASN1EncodableVector();

            // The sign request has to be built before the km request. Building it runs
            // buildExtensions, which sets evidRandom for the private key wrapping just below and
            // encryptedVid for reuse in the km request.
            if (cmpInfo.certType.equals("both") ||
                    cmpInfo.certType.equals("sign")) {
                vector.add(buildCertReq("sign", signPop));

                // With an HSM the sign private key is not exported into cmpInfo. When a VID was
                // generated, its random value is stored together with the key.
                if (!cmpInfo.useHSM) {
                    if (evidRandom != null) {
                        cmpInfo.signPrivateKeyInfo = new PKCS8PrivateKeyInfo(signKeyPair.getPrivate(), evidRandom);
                    } else {
                        cmpInfo.signPrivateKeyInfo = new PKCS8PrivateKeyInfo(signKeyPair.getPrivate());
                    }
                }

            }
            if (cmpInfo.certType.equals("both") ||
                    cmpInfo.certType.equals("km")) {
                vector.add(buildCertReq("km", kmPop));

                // kmKeyPair is null when the CA generates the key-management key, so in that case
                // nothing is stored locally.
                if (kmKeyPair != null) {
                    cmpInfo.kmPrivateKeyInfo = new PKCS8PrivateKeyInfo(kmKeyPair.getPrivate());
                    kmKeyPair = null;
                }
            }
            // Clearing the sign pair means the next ir or krr body on this instance gets a new
            // key, and makeTBSDataForPOP or composePOP can no longer be called afterwards.
            signKeyPair = null;

            req = new CertReqMessages(vector);

            // The integer is the CMP PKIBody choice: 9 for a key recovery request and 0 for an
            // initial request.
            if (messageType.equals(KRR_TYPE)) {
                body = new PKIBody(9, req);
            } else {
                body = new PKIBody(0, req);
            }
        } else if (messageType.equals(KUR_TYPE)) {
            // Unlike ir and krr, kur always calls generateKeyPairs. That method either generates
            // new keys or takes the existing certificate keys, depending on
            // cmpInfo.generateNewKey.
            generateKeyPairs();

            CertReqMessages req;
            vector = new ASN1EncodableVector();

            if (cmpInfo.certType.equals("both") ||
                    cmpInfo.certType.equals("sign")) {
                vector.add(buildCertReq("sign", signPop));

                if (!cmpInfo.useHSM) {
                    if (evidRandom != null) {
                        cmpInfo.signPrivateKeyInfo = new PKCS8PrivateKeyInfo(signKeyPair.getPrivate(), evidRandom);
                    } else {
                        cmpInfo.signPrivateKeyInfo = new PKCS8PrivateKeyInfo(signKeyPair.getPrivate());
                    }
                }

            }
            if (cmpInfo.certType.equals("both") ||
                    cmpInfo.certType.equals("km")) {
                vector.add(buildCertReq("km", kmPop));
                if (kmKeyPair != null) {
                    cmpInfo.kmPrivateKeyInfo = new PKCS8PrivateKeyInfo(kmKeyPair.getPrivate());
                    kmKeyPair = null;
                }
            }
            signKeyPair = null;

            req = new CertReqMessages(vector);
            // PKIBody choice 7, the key update request.
            body = new PKIBody(7, req);
        } else if (messageType.equals(RR_TYPE)) {
            RevReqContent revReqContent;
            vector = new ASN1EncodableVector();
            // One RevDetails entry per certificate present: sign first, then km. With neither
            // certificate set, the revocation body is empty.
            if (cmpInfo.signCert != null) {
                vector.add(buildRevDetails(cmpInfo.signCert));
            }
            if (cmpInfo.kmCert != null) {
                vector.add(buildRevDetails(cmpInfo.kmCert));
            }
            revReqContent = new RevReqContent(vector);
            body = new PKIBody(revReqContent);
        } else if (messageType.equals(CONF_TYPE)) {
            // conf uses the body built by the no-argument PKIBody constructor.
            body = new PKIBody();
        } else {
            throw new IllegalArgumentException("The " + messageType + " is not supported.");
        }

        return body;
    }

    /**
     * Revokes by serial number only, and every entry carries the reason in cmpInfo.revokeReason.
     */
    public RevDetails buildRevDetails(X509Certificate cert) {
        RevDetails revDetails;
        CertTemplate certTemplate;
        RevocationReasonFlags crlEntryDetails;
        int revReason;
        int reasonFlags;

        revReason = this.cmpInfo.revokeReason;
        // map the revocation reason to its ReasonFlags bit
        if (revReason == CMPInformation.ReasonFlags_keyCompromise) {
            // Each reason sets a single bit. keyCompromise gives 64 (0x40) and privilegeWithdrawn
            // gives 1, while aACompromise uses 32768 (0x8000), which is beyond the first eight
            // bits.
            reasonFlags = 64;
        } else if (revReason == CMPInformation.ReasonFlags_cACompromise) {
            reasonFlags = 32;
        } else if (revReason == CMPInformation.ReasonFlags_affiliationChanged) {
            reasonFlags = 16;
        } else if (revReason == CMPInformation.ReasonFlags_superseded) {
            reasonFlags = 8;
        } else if (revReason == CMPInformation.ReasonFlags_cessationOfOperation) {
            reasonFlags = 4;
        } else if (revReason == CMPInformation.ReasonFlags_certificateHold) {
            reasonFlags = 2;
        } else if (revReason == CMPInformation.ReasonFlags_privilegeWithdrawn) {
            reasonFlags = 1;
        } else if (revReason == CMPInformation.ReasonFlags_aACompromise) {
            reasonFlags = 32768;
        } else {
            // An unrecognised reason, including one not set, gives 0, so no reason bit is set.
            reasonFlags = 0;
        }

        // The template has only the serial number filled in; its first argument is -1, as in the
        // non-CA-generated template in buildCertReq.
        certTemplate = new CertTemplate(-1, cert.getSerialNumber(),
                null, null, null, null, null, null);
        crlEntryDetails = new RevocationReasonFlags(reasonFlags);

        revDetails = new RevDetails(certTemplate, crlEntryDetails, null,
                null);

        return revDetails;
    }

    /**
     * Same as the two-argument form with no external proof of possession, so the proof is signed
     * locally when one is needed.
     */
    public CertReqMsg buildCertReq(String type) throws ParsingException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, InvalidKeySpecException, ParseException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return buildCertReq(type, null);
    }

    /**
     * Builds one CRMF request. certReqId is 0 for "sign" and 1 for anything else, which is handled
     * as "km". The public key goes in the template, the controls carry the old certificate ID and
     * any CA key-generation data, and buildExtensions supplies the extensions. A non-null pop must
     * be a DER ProofOfPossession and replaces local signing.
     */
    public CertReqMsg buildCertReq(String type, byte[] pop) throws ParsingException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, InvalidKeySpecException,
            ParseException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        ASN1EncodableVector oldCertIdVect = null;
        ProofOfPossession popo;
        Controls controls = null;
        CertReqMsg certReqMsg;
        CertRequest certReq;
        CertTemplate certTemplate;
        int certReqId = 0;
        X509Certificate oldCert = null;
        OptionalValidity validity = null;

        SubjectPublicKeyInfo subject_pkey_info = null;
        PrivateKey subject_pkey = null;

        // Needs signKeyPair to be set. For any type value other than "sign", the km branch below
        // is taken.
        if (type.equals("sign")) {
            certReqId = 0;
            subject_pkey_info = SubjectPublicKeyInfo.getInstance(
                    (new ASN1InputStream(signKeyPair.getPublic().getEncoded())).readObject());
            subject_pkey = signKeyPair.getPrivate();
            if (this.messageType.equals(KUR_TYPE)) {
                oldCert = this.cmpInfo.signCert;
            }
        } else {
            certReqId = 1;
            // When the CA generates the km key there is no local pair, so the public key info and
            // private key stay null.
            if (kmKeyPair != null) {
                subject_pkey_info = SubjectPublicKeyInfo.getInstance(
                        (new ASN1InputStream(kmKeyPair.getPublic().getEncoded())).readObject());
                subject_pkey = kmKeyPair.getPrivate();
            }
            if (this.messageType.equals(KUR_TYPE)) {
                oldCert = this.cmpInfo.kmCert;
            }
        }

        // For kur, the oldCertID control names the certificate being replaced by its issuer and
        // serial. It needs cmpInfo.signCert or cmpInfo.kmCert for the matching type.
        if (this.messageType.equals(KUR_TYPE)) {
            oldCertIdVect = new ASN1EncodableVector();
            Name issuer = Name.fromObject(
                    (new ASN1InputStream(oldCert.getIssuerDN().getEncoded())).readObject());
            GeneralName certIssuer = new GeneralName(issuer);
            CertId certId = new CertId(certIssuer, oldCert.getSerialNumber());
            oldCertIdVect.add(new GeneralNameEntry(
                    CMPObjectIdentifiers.id_regCtrl_oldCertID, certId));
        }

        // CA-generated km key: the template has no public key, so the CA is sent the sign public
        // key under id_regCtrl_protocolEncrKey to protect the key it returns.
        if (type.equals("km") && this.cmpInfo.caGeneratesKmKey == true) {
            certTemplate = new CertTemplate(
                    2, null, null, null, null, null, null, null);

            if (oldCertIdVect == null) {
                oldCertIdVect = new ASN1EncodableVector();
            }
            SubjectPublicKeyInfo signPublicKeyInfo =
                    SubjectPublicKeyInfo.getInstance(
                            (new ASN1InputStream(signKeyPair.getPublic().getEncoded())).readObject());

            oldCertIdVect.add(new GeneralNameEntry(CMPObjectIdentifiers.id_regCtrl_protocolEncrKey, signPublicKeyInfo));

            // A kur that keeps the existing km key sends that private key to the CA through
            // PKIArchiveOptions, encrypted for the CA certificate's public key. It also attaches a
            // proof of possession, signed locally with subject_pkey or taken from pop.
            if (this.messageType.equals(KUR_TYPE) && !this.cmpInfo.generateNewKey) {
                EncryptedValue encryptedKey =
                        buildEncryptedKey(this.cmpInfo.caCert.getPublicKey(), this.cmpInfo.kmKey.getEncoded());
                EncryptedKey encKeyWithID =
                        new EncryptedKey(encryptedKey);
                PKIArchiveOptions pkiArchiveOptions =
                        new PKIArchiveOptions(encKeyWithID);
                GeneralNameEntry controlVID =
                        new GeneralNameEntry(CMPObjectIdentifiers.id_regCtrl_pkiArchiveOptions, pkiArchiveOptions);
                oldCertIdVect.add(controlVID);

                if (pop == null) {
                    popo = buildPopSignature(subject_pkey, subject_pkey_info);
                } else {
                    popo = ProofOfPossession.getInstance((new ASN1InputStream(pop)).readObject());

                }
            } else {
                // For ir, krr, or kur with new keys, the CA-generated km request carries no proof
                // of possession.
                popo = null;
            }
        } else {
            // With keepValidity, the requested validity is copied from the existing certificate of
            // the same type, so that certificate must be set.
            if (this.cmpInfo.keepValidity) {
                validity = buildValidity(type);
            }
            certTemplate = new CertTemplate(-1,
                    null, null, null, validity, null,
                    subject_pkey_info, null
            );

            // A CA_YES_SIGN km request proves possession through a later message instead of a
            // signature (see buildCertReqNoPop).
            if ((this.cmpInfo.caType == CMPInformation.CA_YES_SIGN) && type.equals("km")) {
                popo = buildCertReqNoPop();

            } else {
                // Otherwise the new private key signs its own public key info, unless the caller
                // already supplied the encoded proof.
                if (pop == null) {
                    popo = buildPopSignature(subject_pkey, subject_pkey_info);
                } else {
                    popo = ProofOfPossession.getInstance((new ASN1InputStream(pop)).readObject());
                }
            }
        }

        // Controls are omitted entirely when there is neither an old certificate ID nor CA
        // key-generation data.
        if (oldCertIdVect != null) {
            controls = new Controls(oldCertIdVect);
        }

        certReq = new CertRequest(certReqId, certTemplate, controls);
        ASN1EncodableVector extensions = buildExtensions(type);

        certReqMsg = new CertReqMsg(certReq, popo, extensions);

        return certReqMsg;
    }

    /**
     * Returns null when nothing applies, so the request then has no extensions. The VID extension
     * is added only when cmpInfo.idn is non-empty, and the HSM marker only for a sign request with
     * useHSM.
     */
    public ASN1EncodableVector buildExtensions(String type) throws ParsingException, IOException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        ASN1EncodableVector vector = null;

        // VID
        if (cmpInfo.idn != null && cmpInfo.idn.length() > 0) {
            // The VID is generated only for the sign request, using the km certificate, idn and
            // hash algorithm from cmpInfo. Its encoded result is re-parsed into EncryptedVID.
            if (type.equals("sign")) {
                VIDGenerator g = new VIDGenerator(cmpInfo.getKmCert());
                g.setIdn(cmpInfo.idn);
                g.setHashAlg(cmpInfo.getHashAlg());

                EncryptedVID vid =
                        EncryptedVID.getInstance((new ASN1InputStream(g.generate().getBytes())).readObject());

                encryptedVid =
                        new GeneralNameEntry(VIDObjectIdentifiers.id_EncryptedVID, vid);
                vector = new ASN1EncodableVector();
                vector.add(encryptedVid);

                // Stored so buildBody can keep it with the sign private key.
                evidRandom = g.getRandom();
            }

            // This replaces the vector built just above with a new one holding the same entry. A
            // km request gets the entry only with vidInKmReq, and then relies on encryptedVid from
            // an earlier sign request on this instance.
            if (type.equals("sign") || (type.equals("km") && cmpInfo.vidInKmReq)) {
                vector = new ASN1EncodableVector();
                vector.add(encryptedVid);
            }
        }

        // HSM
        if (type.equals("sign") && cmpInfo.useHSM) {
            // The HSM marker is an entry with the id_kisa_HSM identifier and a NULL value,
            // appended after any VID entry.
            GeneralNameEntry hsmEntry = new GeneralNameEntry(X509ObjectIdentifiers.id_kisa_HSM, new DERNull());

            if (vector == null) {
                vector = new ASN1EncodableVector();
            }
            vector.add(hsmEntry);
        }
        return vector;
    }


    /**
     * Always returns null, so every message built here has no generalInfo.
     */
    public ASN1EncodableVector buildGeneralInfo() {
        return null;
    }

    /**
     * Any type other than "sign" reads the km certificate, so the matching certificate must be set
     * in cmpInfo.
     */
    public OptionalValidity buildValidity(String type) throws ParseException {
        OptionalValidity validity;
        if (type.equals("sign")) {
            validity = new OptionalValidity(
                    new ValidityTime(cmpInfo.signCert.getNotBefore()),
                    new ValidityTime(cmpInfo.signCert.getNotAfter())
            );
        } else {
            validity = new OptionalValidity(
                    new ValidityTime(cmpInfo.kmCert.getNotBefore()),
                    new ValidityTime(cmpInfo.kmCert.getNotAfter())
            );
        }

        return validity;
    }

    /**
     * Body with no external proofs of possession; generate uses this.
     */
    public PKIBody buildDefaultBody()
            throws ParsingException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, InvalidKeySpecException, ParseException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        return buildBody(null, null);
    }

    /**
     * Presetting a pair keeps ir and krr from generating one. For kur without generateNewKey,
     * generateKeyPairs replaces it with the certificate keys.
     */
    public void setSignKeyPair(PublicKey publicKey, PrivateKey privateKey) {
        signKeyPair = new KeyPair(publicKey, privateKey);
    }

    public void setKMKeyPair(PublicKey publicKey, PrivateKey privateKey) {
        kmKeyPair = new KeyPair(publicKey, privateKey);
    }

    /**
     * Fills signKeyPair and kmKeyPair as messageType, certType and cmpInfo flags require.
     * Generated pairs never replace a pair already set. The kur path without generateNewKey
     * instead builds the pairs from the existing certificates and stored private keys.
     */
    public void generateKeyPairs()
            throws IOException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        KeyPairGenerator signGen, kmGen;

        if (messageType.equals(IR_TYPE) || messageType.equals(KRR_TYPE)) {
            // The provider is looked up by cmpInfo.keyAlg, and the km generator below uses that
            // same lookup even when kmKeyAlg differs.
            signGen = KeyPairGenerator.getInstance(cmpInfo.keyAlg, Environment.getJCEProvider(cmpInfo.keyAlg));

            if (cmpInfo.certType.equals("both") ||
                    cmpInfo.certType.equals("sign")) {
                // KCDSA is initialised with the fixed domain parameters from getDsaParameterSpec.
                // Every other algorithm is initialised by key length only.
                if (cmpInfo.keyAlg.equals("KCDSA")) {
                    signGen.initialize(this.getDsaParameterSpec());
                } else {
                    signGen.initialize(cmpInfo.keyLength);
                }

                if (signKeyPair == null) {
                    signKeyPair = signGen.generateKeyPair();
                }
            }

            if (!cmpInfo.caGeneratesKmKey &&
                    (cmpInfo.certType.equals("both") ||
                            cmpInfo.certType.equals("km"))) {
                // An empty kmKeyAlg shares the sign generator, which is then re-initialised by key
                // length below.
                if (cmpInfo.kmKeyAlg.length() > 0) {
                    kmGen = KeyPairGenerator.getInstance(cmpInfo.kmKeyAlg,
                            Environment.getJCEProvider(cmpInfo.keyAlg));
                } else {
                    kmGen = signGen;
                }
                kmGen.initialize(cmpInfo.keyLength);

                if (kmKeyPair == null) {
                    kmKeyPair = kmGen.generateKeyPair();
                }
            }
        } else {
            // This branch covers every message type other than ir and krr; buildBody calls it for
            // kur.
            if (cmpInfo.generateNewKey) {
                signGen = KeyPairGenerator.getInstance(cmpInfo.keyAlg, Environment.getJCEProvider(cmpInfo.keyAlg));
                signGen.initialize(cmpInfo.keyLength);

                if (cmpInfo.certType.equals("both") ||
                        cmpInfo.certType.equals("sign")) {
                    if (cmpInfo.keyAlg.equals("KCDSA")) {
                        signGen.initialize(this.getDsaParameterSpec());
                    } else {
                        signGen.initialize(cmpInfo.keyLength);
                    }

                    if (signKeyPair == null) {
                        signKeyPair = signGen.generateKeyPair();
                    }
                }

                if (!cmpInfo.caGeneratesKmKey &&
                        (cmpInfo.certType.equals("both") ||
                                cmpInfo.certType.equals("km"))) {
                    if (cmpInfo.kmKeyAlg.length() > 0) {
                        kmGen = KeyPairGenerator.getInstance(cmpInfo.kmKeyAlg,
                                Environment.getJCEProvider(cmpInfo.keyAlg));
                        kmGen.initialize(cmpInfo.keyLength);
                    } else {
                        kmGen = signGen;
                    }

                    if (kmKeyPair == null) {
                        kmKeyPair = kmGen.generateKeyPair();
                    }
                }
            } else {
                if (cmpInfo.certType.equals("both") ||
                        cmpInfo.certType.equals("sign")) {
                    // Reuses the current certificate's public key with its stored private key, so
                    // a kur without generateNewKey needs signCert and signKey (or kmCert and
                    // kmKey) in cmpInfo.
                    signKeyPair = new KeyPair(
                            cmpInfo.signCert.getPublicKey(),
                            cmpInfo.signKey.getPrivateKey()
                    );
                }

                if (cmpInfo.certType.equals("both") ||
                        cmpInfo.certType.equals("km")) {
                    kmKeyPair = new KeyPair(
                            cmpInfo.kmCert.getPublicKey(),
                            cmpInfo.kmKey.getPrivateKey()
                    );
                }
            }
        }


    }

    /**
     * Only key lengths 1024 and 2048 are accepted; each has its own fixed p, q and g. Any other
     * length throws IOException with the length in the message.
     */
    public AlgorithmParameterSpec getDsaParameterSpec() throws IOException {
        BigInteger p;
        BigInteger q;
        BigInteger g;

        if (cmpInfo.keyLength == 1024) {
            p = new BigInteger(
                    "103970714542459137959847831942926004188639732075837711514996359889832816652309997829925313390064308636305662730819562188680300877840686952120312075806796367243960334651196219021890471066219533739109690021373228420745405819751745362853582540403914529699603218860242312319858178311195491017286951546705743498659");
            q = new BigInteger("1378341140379372288883906073095196746778748433483");
            g = new BigInteger(
                    "98652219491870353450974069253227324076411134366859471408445312283215381124852928501946407891251693243051120368257518874092040892689909633093744725189908074795998042500328605773222925783665649102711769676534499568109338568220238924055767187677546069099733896248490762942771825955012431194843243092589730259754");
        } else if (cmpInfo.keyLength == 2048) {
            p = new BigInteger("23380051630277680208021640397538828198906092638103279490878174592882247290322440569069599065110147566546763239696977184136012921844832375313060962326152444617405614371427571048884233056373223211843123689955801724210414328970422548593248740921908604748193313606067049490853990836921515266048718029337797985793585247593164962526232666594921707495064796232365282393851135357702024265066967306150489921409905264090075696014263310495071836669042333710774401557031916743350465665949825605256076517887407542353037307157261427334110337935144413400826287141855905652369370332581661763902089569491823452718247064438734468857563");
            q = new BigInteger("80496390275984617257875536657227409528250053961835002216429095370447959283579");
            g = new BigInteger(
                    "16625203563049917315655945679803843300810155416104110577577294949200409418615343883779294223640317312828494596013572336156472037356634333272508634687789541892303246640573107733854799677663905603907287979055530777866530871683843757220354456262640357437624273579913482400334325068544123839882725970842276270524987144501568914970275740107393515641802703678922495111582221629409904298839395440756532906585674186617554141854933288069892103970229047612728291585692286384687867866726334809260562493825947232753318392814301394512443206118987791097459906746312367355699724362959195922783541778995153267813513136583130968384418");
        } else {
            throw new IOException(
                    "unsupported key length (" + cmpInfo.keyLength + ")");
        }

        return new DSAParameterSpec(p, q, g);
    }

    /**
     * Chooses the protection the header announces. With a reference number it is a password-based
     * MAC with a 10-byte salt, two hash iterations and a MAC algorithm picked by CA type.
     * Otherwise it is a signature named from the hash algorithm and the certificate key's
     * algorithm.
     */
    public AlgorithmIdentifier buildProtectionAlgorithm()
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        AlgorithmIdentifier algId;

        if (cmpInfo.refNum != null && cmpInfo.refNum.length > 0) {
            byte[] random;

            // caType values greater than CA_KTNET get a fixed salt with SHA1 and DES MAC. Lower
            // values get a fresh random salt.
            if (cmpInfo.caType > CMPInformation.CA_KTNET) {
                random = "aaaaabbbbb".getBytes();
                AlgorithmIdentifier pbfAlgId = AlgorithmIdentifier.getInstance("SHA1");
                AlgorithmIdentifier macAlgId = new AlgorithmIdentifier(
                        AlgorithmObjectIdentifiers.id_desMAC);

                PBMParameter pbm =
                        new PBMParameter(random, pbfAlgId, 2, macAlgId);
                algId = new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_PasswordBasedMac, pbm);

            } else {
                random = new byte[10];
                SecureRandom.getInstance("SHA1PRNG").nextBytes(random);

                AlgorithmIdentifier pbfAlgId;
                AlgorithmIdentifier macAlgId;

                // CA_KTNET always uses SHA1 with HMAC-SHA1. Other types follow
                // cmpInfo.getHashAlg(), and only SHA1 and SHA256 have an HMAC mapping, so any
                // other hash throws NoSuchAlgorithmException.
                if (cmpInfo.caType == CMPInformation.CA_KTNET) {
                    pbfAlgId = AlgorithmIdentifier.getInstance("SHA1");
                    macAlgId = new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_HMAC_SHA1);
                } else {
                    pbfAlgId = AlgorithmIdentifier.getInstance(cmpInfo.getHashAlg());

                    if (cmpInfo.getHashAlg().equals("SHA1")) {
                        macAlgId = new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_HMAC_SHA1);
                    } else if (cmpInfo.getHashAlg().equals("SHA256")) {
                        macAlgId = new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_hmacWithSHA256);
                    } else {
                        throw new NoSuchAlgorithmException("HmacWith" + cmpInfo.getHashAlg() + " is not supported.");
                    }

                }


                PBMParameter pbm =
                        new PBMParameter(random, pbfAlgId, 2, macAlgId);
                algId = new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_PasswordBasedMac, pbm);
            }

        } else {
            PublicKey certKey = null;
            if (cmpInfo.signCert != null) {
                certKey = cmpInfo.signCert.getPublicKey();
            } else if (cmpInfo.kmCert != null) {
                certKey = cmpInfo.kmCert.getPublicKey();
            }

            // For example, hash "SHA256" with an RSA certificate key gives "SHA256withRSA". The
            // sign certificate's key is preferred over the km certificate's.
            algId = AlgorithmIdentifier.getInstance(cmpInfo.getHashAlg() + "with" + certKey.getAlgorithm());
        }

        return algId;
    }

    /**
     * Protects the DER encoding of the header and body together. A password-based MAC header uses
     * the salt, iteration count, one-way function and MAC from its PBMParameter. Any other
     * algorithm is treated as a signature made with cmpInfo.signKey.
     */
    public byte[] computeProtection(PKIHeader header, PKIBody body)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException {
        ProtectedPart protectedPart;
        byte[] protection;

        protectedPart = new ProtectedPart(header, body);

        AlgorithmIdentifier algId = header.getProtectionAlg();

        if (algId.getAlgorithm().equals(AlgorithmObjectIdentifiers.id_PasswordBasedMac)) {
            PBMParameter pbm =
                    (PBMParameter) header.getProtectionAlg().getParameters();
            byte[] salt = pbm.getSalt().getOctets();
            // The iteration count is taken from the header parameter, so it matches what the
            // recipient reads.
            int iterationCount = pbm.getIterationCount().getValue().intValue();
            AlgorithmIdentifier macAlg = pbm.getMac();

            MessageDigest md;
            md = MessageDigest.getInstance(pbm.getOwf().getString(), "JCAOS");

            // the MAC key is the repeatedly hashed salt and shared secret
            byte[] k = ByteUtil.concat(salt, cmpInfo.authCode);
            byte[] digest = null;

            // With the count of 2 set by buildProtectionAlgorithm, the key is H(H(salt ||
            // authCode)).
            for (int i = 0; i < iterationCount; i++) {
                digest = md.digest(k);
                k = digest;
            }

            byte[] pbmKey;

            // Only the first 8 digest bytes form the MAC key, for both DES MAC and HMAC.
            pbmKey = new byte[8];
            System.arraycopy(digest, 0, pbmKey, 0, 8);

            SecretKeySpec keySpec;
            Mac mac;


            keySpec = new SecretKeySpec(pbmKey, macAlg.getString());

            // For DES MAC, input whose length is a multiple of 8 gets eight zero bytes appended;
            // for example, 64 bytes become 72. Other lengths are passed as is, and the MAC
            // algorithm name gets "64" appended.
            if (macAlg.getString().toLowerCase().equals("desmac")) {
                if (protectedPart.getDEREncoded().length % 8 == 0) {
                    byte[] kkt = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                    byte[] l = ByteUtil.concat(protectedPart.getDEREncoded(), kkt);
                    protection = l;
                } else {
                    protection = protectedPart.getDEREncoded();
                }

                mac = Mac.getInstance(macAlg.getString() + "64", "JCAOS");
            } else {
                protection = protectedPart.getDEREncoded();
                mac = Mac.getInstance(macAlg.getString(), "JCAOS");
            }

            mac.init(keySpec);
            protection = mac.doFinal(protection);
        } else {
            Signature signature;
            PrivateKey privKey = null;

            // The signature path always uses the sign key, even when the header's algorithm was
            // derived from the km certificate.
            privKey = cmpInfo.signKey.getPrivateKey();

            // The provider depends on markers found in the key through QuaviFenUtils.indexOfInKey.
            // PKCS#11-style keys use the default provider lookup, one marker selects a dedicated
            // provider, and all other keys use the JCAOS provider.
            if (QuaviFenUtils.indexOfInKey(privKey, "pkcs11") != -1 ||
                    QuaviFenUtils.indexOfInKey(privKey, "lunakey") != -1) {
                signature = Signature.getInstance(algId.getString());
            } else if (QuaviFenUtils.indexOfInKey(privKey, "magictoken") != -1) {
                signature = Signature.getInstance(algId.getString(), "MagicToken");
            } else {
                signature = Signature.getInstance(algId.getString(), "JCAOS");
            }

            signature.initSign(privKey);
            signature.update(protectedPart.getDEREncoded());
            protection = signature.sign();
        }

        return protection;
    }

    /**
     * Builds a signature-type proof of possession. The private key signs the DER of a
     * POPOSigningKeyInput that holds a placeholder sender name and the public key info. The
     * algorithm name combines the hash and key algorithm, for example "SHA256withRSA", and the
     * provider follows the same key markers as computeProtection.
     */
    public ProofOfPossession buildPopSignature(PrivateKey privKey, SubjectPublicKeyInfo pub)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException {
        POPOSigningKeyInput certReqInfo;
        AlgorithmIdentifier algId;
        Signature signature;
        byte[] sig;

        // The placeholder sender name matches the one makeTBSDataForPOP uses, so proofs built
        // either way sign the same structure.
        GeneralName genName = new GeneralName(1, " ");
        certReqInfo = new POPOSigningKeyInput(genName, pub);

        String sigAlg = cmpInfo.getHashAlg() + "with" + privKey.getAlgorithm();
        algId = AlgorithmIdentifier.getInstance(sigAlg);

        if (QuaviFenUtils.indexOfInKey(privKey, "pkcs11") != -1 ||
                QuaviFenUtils.indexOfInKey(privKey, "lunakey") != -1) {
            signature = Signature.getInstance(sigAlg);
        } else if (QuaviFenUtils.indexOfInKey(privKey, "magictoken") != -1) {
            signature = Signature.getInstance(sigAlg, "MagicToken");
        } else {
            signature = Signature.getInstance(sigAlg, "JCAOS");
        }
        signature.initSign(privKey);
        signature.update(certReqInfo.getDEREncoded());
        sig = signature.sign();

        POPOSigningKey poposign;
        poposign = new POPOSigningKey(certReqInfo, algId, sig);

        return new ProofOfPossession(poposign);
    }

    /**
     * Two layers: a new DES key encrypts the private key content, then the recipient public key
     * encrypts the DES key, for example with "RSA/ECB/PKCSV1_5Padding". Both ciphertexts go into
     * the EncryptedValue and the other fields are null.
     */
    public EncryptedValue buildEncryptedKey(PublicKey recipPublicKey, byte[] newPrivKeyContent)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKey secretKey = KeyGenerator.getInstance("DES", "JCAOS").generateKey();
        byte[] ivBytes = new String("01234567").getBytes();
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("DES", "JCAOS");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        newPrivKeyContent = cipher.doFinal(newPrivKeyContent);

        // The transformation name is built from the key's algorithm, so the provider must support
        // that algorithm with this mode and padding.
        cipher = Cipher.getInstance(
                recipPublicKey.getAlgorithm() + "/ECB/PKCSV1_5Padding", "JCAOS");
        cipher.init(Cipher.ENCRYPT_MODE, recipPublicKey);
        byte[] envelopedDataPrivKeyContent =
                cipher.doFinal(((SecretKeySpec) secretKey).getEncoded());

        return new EncryptedValue(
                null, null,
                envelopedDataPrivKeyContent, null, null,
                newPrivKeyContent);
    }

    public byte[] getEVIDRandom() {
        return evidRandom;
    }

    public ProofOfPossession buildCertReqNoPop() {
        // CRMF proof choice 2 (keyEncipherment) holding a subsequentMessage of 0 (encrCert):
        // possession is proven in a later message rather than by a signature here.
        SubsequentMessage nullPrivKey = new SubsequentMessage(0);
        POPOPrivKey popoPrivKey = new POPOPrivKey(nullPrivKey);
        ProofOfPossession popo = new ProofOfPossession(2, popoPrivKey);

        return popo;
    }

    /**
     * Turns a signature computed elsewhere over the output of makeTBSDataForPOP into an encoded
     * ProofOfPossession, suitable as signPop for makePKIHeaderAndBody. It needs makeTBSDataForPOP
     * to have run first, and signKeyPair must still be set because it names the algorithm.
     */
    public byte[] composePOP(byte[] signature)
            throws IOException {
        AlgorithmIdentifier algId =
                AlgorithmIdentifier.getInstance(cmpInfo.getHashAlg() + "with" + signKeyPair.getPublic().getAlgorithm());
        POPOSigningKey po = new POPOSigningKey(popCertReq, algId, signature);
        ProofOfPossession popo = new ProofOfPossession(po);

        return popo.getEncoded();
    }

    /**
     * Returns the bytes that computeProtection would protect, so an external signer or MAC can
     * produce the value passed to makePKIMessage. It must follow makePKIHeaderAndBody.
     */
    public byte[] makeTBSDataForProtPart() {
        ProtectedPart protectedPart;

        protectedPart = new ProtectedPart(pkiHeader, pkiBody);

        return protectedPart.getDEREncoded();
    }

    /**
     * Needs signKeyPair, so it must run before makePKIHeaderAndBody clears the pair. It stores the
     * signing input in popCertReq for composePOP and returns its encoding for the external signer.
     */
    public byte[] makeTBSDataForPOP()
            throws IOException {
        GeneralName genName = new GeneralName(1, " ");
        popCertReq = new POPOSigningKeyInput(genName, SubjectPublicKeyInfo.getInstance(
                (new ASN1InputStream(signKeyPair.getPublic().getEncoded())).readObject()));

        return popCertReq.getEncoded();
    }
}
