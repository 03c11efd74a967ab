/*
 * Answers an ASM GetInfo request as a state machine run by the handler's own messages. Message 1
 * parses the request and reads the select-sign-cert extension, 2 and 3 run the authenticator
 * GetInfo command and check its status, and 4 builds the authenticator list from the ASM database.
 * In modes 2 and 3, messages 5 to 8 load the stored signing certificates. In mode 2 the user picks
 * one through the processor's selection screen, which must come back as message 7. The chosen
 * certificates are then summarised as KCertificateInfo entries. Message 9 builds the JSON
 * response, adds the certificate summary as an extension on success and returns it through the
 * processor. No field is ever reset, so an instance serves one request.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.auth.api.AuthGetInfo;
import com.dream.magic.fido.authenticator.common.asm.command.AuthenticatorInfo;
import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.authenticator.common.asm.command.GetInfoOut;
import com.dream.magic.fido.authenticator.common.asm.command.GetInfoRequest;
import com.dream.magic.fido.authenticator.common.asm.command.GetInfoResponse;
import com.dream.magic.fido.uaf.protocol.Version;
import com.dream.magic.fido.authenticator.common.asm.db.ASMAuthenticator;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificateInfo;
import com.dream.magic.fido.uaf.protocol.kfido.KExclusiveData;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.soltato.jcaos.x509.X509Certificate;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GetInfoHandler extends Handler {

    private static final String logTag = "d";

    /**
     * Input Parameter 정보
     */
    private Context context;

    private String requestJson;

    private ASMDBHelper asmDb;

    private ASMProcessor processor;

    /**
     * Handler 진행을 위한 변수 정보
     */
    private byte[] signedData;
    private byte[] nonce;
    private com.dream.magic.fido.authenticator.common.auth.command.GetInfoCmdResp authResponse;

    /*
     * K-FIDO 인증모듈 인증서 선택 처리
     */
    private String[] signCerts = null;
    private String[] selectedSignCerts = null;
    private KCertificateInfo[] certInfos = null;

    /**
     * 0 by default. Case 1 sets it to 2 when the user should pick one certificate, or to 3 when
     * every stored certificate is described. Any other extension value leaves it unchanged.
     */
    private int selectSignCertMode = 0;

    /**
     * Handler 반환을 위한 변수
     */
    private short statusCode;

    /*
     * Protocol Message Input/Output
     */
    private GetInfoRequest request;
    private GetInfoOut infoOut;

    /**
     * Only stores the inputs; processing starts when message 1 arrives.
     */
    public GetInfoHandler(Context context, String requestJson, ASMDBHelper asmDb,
                          ASMProcessor processor) {
        this.context = context;
        this.requestJson = requestJson;
        this.asmDb = asmDb;
        this.processor = processor;
    }

    /**
     * Any parse failure yields null, which case 1 reports as status 1.
     */
    private GetInfoRequest parseRequest() {
        GetInfoRequest request;
        try {
            request = GetInfoRequest.fromJSON(this.requestJson);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return request;
    }

    /**
     * Output is year, month and day with Korean unit words, and the time of day is dropped; only
     * formatter shapes the result.
     */
    private static String formatDate(Date date) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy년 MM월 dd일");
        return formatter.format(date);
    }

    /**
     * Returns null when the database returns null. Otherwise it returns one AuthenticatorInfo per
     * stored authenticator, in database order. Columns stored as JSON text (ASM versions,
     * attestation types, extension IDs, PNG characteristics) are turned into arrays with Gson; the
     * others are copied as they are.
     */
    private AuthenticatorInfo[] loadAuthenticatorInfos() {

        ASMAuthenticator[] authenticators = this.asmDb.getAllAuthenticators();
        if (authenticators == null) {
            return null;
        }
        int numOfAuthenticators = authenticators.length;
        AuthenticatorInfo[] authenticatorInfos = new AuthenticatorInfo[numOfAuthenticators];

        Gson gson = new Gson();
        for (int i = 0; i < numOfAuthenticators; ++i) {
            authenticatorInfos[i] = new AuthenticatorInfo();
            authenticatorInfos[i].setAAID(authenticators[i].getAAID());
            // Gson returns null for a null JSON string, so a missing column gives a null array
            // rather than an error.
            Version[] asmVersions = gson.fromJson(authenticators[i].getAsmVersions(), Version[].class);
            authenticatorInfos[i].setASMVersions(asmVersions);
            authenticatorInfos[i].setAssertionScheme(authenticators[i].getAssertionscheme());
            authenticatorInfos[i].setAttachmentHint(authenticators[i].getAttachmentHint());
            Short[] attestationTypes = gson.fromJson(authenticators[i].getAttestationTypes(), Short[].class);
            authenticatorInfos[i].setAttestationTypes(attestationTypes);
            authenticatorInfos[i].setAuthenticationAlgorithm(authenticators[i].getAuthenticationAlg());
            authenticatorInfos[i].setAuthenticatorIndex(authenticators[i].getAuthenticatorIndex());
            authenticatorInfos[i].setDescription(authenticators[i].getDescription());
            authenticatorInfos[i].setHasSettings(authenticators[i].isHasSettings());
            authenticatorInfos[i].setIcon(authenticators[i].getIcon());
            authenticatorInfos[i].setKeyProtection(authenticators[i].getKeyProtection());
            authenticatorInfos[i].setMatcherProtection(authenticators[i].getMatcherProtection());
            authenticatorInfos[i].setRoamingAuthenticator(authenticators[i].isRoamingAuthenticator());
            authenticatorInfos[i].setSecondFactorOnly(authenticators[i].isSecondFactorOnly());
            String[] extensionIDs = gson.fromJson(authenticators[i].getSupportedExtensionIds(), String[].class);
            authenticatorInfos[i].setSupportedExtensionIDs(extensionIDs);
            authenticatorInfos[i].setTcDisplay(authenticators[i].getTCDisplay());
            authenticatorInfos[i].setTcDisplayContentType(authenticators[i].getTCContentType());
            DisplayPNGCharacteristicsDescriptor[] tcPNGs = gson.fromJson(authenticators[i].getTCPNGs(), DisplayPNGCharacteristicsDescriptor[].class);
            authenticatorInfos[i].setTcDisplayPNGCharacteristics(tcPNGs);
            authenticatorInfos[i].setTitle(authenticators[i].getTitle());
            authenticatorInfos[i].setUserEnrolled(authenticators[i].isUserEnrolled());
            authenticatorInfos[i].setUserVerification(authenticators[i].getUserVerification());
        }
        return authenticatorInfos;

    }

    @Override
    public void handleMessage( Message msg ) {
        switch ( msg.what ) {
            case 1 :
                request = parseRequest();
                if (request == null) {
                    this.statusCode = 1;
                    sendEmptyMessage(9);
                    return;
                }

                Extension[] exts = request.getExts();
                if( exts != null ) {
                    for(Extension ext : exts) {
                        // The ID is matched ignoring case, and the payload is Base64URL text
                        // compared with "2" or "3". When several such extensions appear, a later
                        // one holding 2 or 3 overrides an earlier one.
                        if ( ext.getId().equalsIgnoreCase("ID_KFIDO_SELECT_SIGNCERT") ) {
                            byte[] decodedExt = Base64URLHelper.decode(ext.getData());
                            String Ext_SelectSignCert_Value = new String(decodedExt);
                            FidoLog.debug(logTag, "The value of SelectSignCert : " + Ext_SelectSignCert_Value);

                            if ( Ext_SelectSignCert_Value.equalsIgnoreCase(Integer.toString(2)) ) {
                                this.selectSignCertMode = 2;
                            } else if ( Ext_SelectSignCert_Value.equalsIgnoreCase(Integer.toString(3)) ) {
                                this.selectSignCertMode = 3;
                            }
                        }
                    }
                }
                try {
                    // An encoding failure ends the request with status 1 before the authenticator
                    // is called.
                    nonce = com.dream.magic.fido.authenticator.common.auth.command.GetInfoCmd.encode();
                } catch (AuthException e) {
                    e.printStackTrace();
                    this.statusCode = 1;
                    sendEmptyMessage(9);
                    return;
                }
                sendEmptyMessage(2);
                break;
            case 2 :
                new AuthGetInfo();
                // The reply is not checked here. Case 3's parse decides whether it is usable.
                signedData = AuthGetInfo.process(this.context, nonce);
                sendEmptyMessage(3);
                break;
            case 3 :
                try {
                    authResponse = com.dream.magic.fido.authenticator.common.auth.command.GetInfoCmdResp.parse(signedData);
                } catch (AuthException e) {
                    this.statusCode = 1;
                    sendEmptyMessage(9);
                    return;
                }
                // Every non-zero authenticator status is reported to the caller as 1.
                if (authResponse.getStatusCode().shortValue() != 0) {
                    int errorStatusCode = authResponse.getStatusCode();
                    this.statusCode = 1;
                    sendEmptyMessage(9);
                    return;
                }
                sendEmptyMessage(4);
                break;
            case 4 :
                infoOut = new GetInfoOut();
                AuthenticatorInfo[] authenticatorInfos = loadAuthenticatorInfos();
                // No stored authenticators still counts as success, with an empty list.
                if(authenticatorInfos == null) {
                    authenticatorInfos = new AuthenticatorInfo[0];
                }
                this.infoOut.setAuthenticators(authenticatorInfos);
                // Success is fixed here. The later certificate steps that jump to 9 without
                // touching statusCode still return status 0 with this list.
                statusCode = 0;

                /*
                 * SelectSignCert Value가 2 또는 3 인 경우
                 *    -> UserID 선택과 전자서명인증서 선택을 함께 처리한다.
                 * 그 외에는 GetInfo 결과값만 넘겨준다.
                 */
                if( (this.selectSignCertMode == 2)
                        || (this.selectSignCertMode == 3) ) {
                    FidoLog.debug(logTag, "Discover로 UserID 선택");
                    sendEmptyMessage(5);
                } else {
                    FidoLog.debug(logTag, "일반 GetInfo");
                    sendEmptyMessage(9);
                    return;
                }
                break;
            case 5 :

                String AAID = (this.infoOut.getAuthenticators().length > 0)
                        ? this.infoOut.getAuthenticators()[0].getAAID() : null;

                /*
                 * SignCert List를 Get한다.
                 */
                this.signCerts = this.asmDb.getSignCertListAll();

                if((this.signCerts == null) || (this.signCerts.length <= 0)) {
                    // K-FIDO Style은 아님, 이 경우 SelectSignCert 기능을 수행하지 않고 응답 메시지를 보낸다.
                    FidoLog.debug(logTag, "It is not K-FIDO Style");
                    sendEmptyMessage(9);
                }
                else {
                    FidoLog.debug(logTag, "K-FIDO Registered SignCert Count : " + this.signCerts.length);
                    // Mode 2 allocates a single slot for case 7 to fill from the user's choice.
                    // Mode 3 describes every stored certificate without asking.
                    if(this.selectSignCertMode == 2) {
                        // 인증서 선택창을 통해서 SignCert를 선택 ( By User Interface )
                        this.selectedSignCerts = new String[1];
                        sendEmptyMessage(6);
                    }
                    else {
                        this.selectedSignCerts = signCerts;
                        sendEmptyMessage(8);
                    }
                }

                break;
            case 6 :
                /*
                 * K-FIDO Multi SignCert
                 */
                FidoLog.debug(logTag, "K-FIDO Multi SignCert");
                ArrayList<String> signCertsList = new ArrayList<String>();
                for(String s : this.signCerts) {
                    signCertsList.add(s);
                }
                // The handler does nothing more until the selection result is posted as message 7.
                // Its Bundle must carry "usercancel", "internalerror" and "SelectedSignCert".
                this.processor.startCertSelection(signCertsList, 2);
                break;
            case 7 :
                Bundle params = msg.getData();

                // Cancel is checked first and gives status 3; an internal error gives status 1.
                if(params.getBoolean("usercancel")) {
                    this.statusCode = 3;
                    sendEmptyMessage(9);
                    return;
                }
                if(params.getBoolean("internalerror")) {
                    this.statusCode = 1;
                    sendEmptyMessage(9);
                    return;
                }

                // A missing "SelectedSignCert" leaves this slot null. The array itself was
                // allocated in case 5, so the request continues, and case 8 skips the null slot.
                this.selectedSignCerts[0] = params.getString("SelectedSignCert");

                if(this.selectedSignCerts == null) {
                    this.statusCode = 1;
                    sendEmptyMessage(9);
                    return;
                }
                sendEmptyMessage(8);
                break;
            case 8 :
                if(this.selectedSignCerts == null) {
                    FidoLog.debug(logTag, "Does not select SignCert");
                    sendEmptyMessage(9);
                    return;
                }

                // One slot per selected certificate in the same order. Slots for null or
                // unreadable certificates stay null in the extension.
                this.certInfos = new KCertificateInfo[this.selectedSignCerts.length];
                X509Certificate userCert;
                for(int i = 0; i < this.selectedSignCerts.length; i++) {
                    if(this.selectedSignCerts[i] == null) {
                        continue;
                    }
                    byte[] userBinaryCert = Base64URLHelper.decode(this.selectedSignCerts[i]);
                    // A decode failure stops the loop and sends the response with status still 0.
                    // The array is already allocated, so only the certificates before this one are
                    // filled in.
                    if(userBinaryCert == null) {
                        FidoLog.debug(logTag, "Base64URL Decode Error");
                        sendEmptyMessage(9);
                        return;
                    }
                    try {
                        userCert = X509Certificate.getInstance(userBinaryCert);

                        /* SubjectDN */
                        String subjectDN = userCert.getSubjectDN().getName();

                        /* IssuerDN */
                        String issuerDN = userCert.getIssuerDN().getName();
                        String validityNotBefore = formatDate(userCert.getNotBefore());
                        String validityNotAfter = formatDate(userCert.getNotAfter());
                        // policy holds only the first policy identifier, while policyID is the
                        // text form of the whole policy set.
                        String policy = (userCert.getCertificatePolicies().getPolicyIdentifier(0)).toString();
                        String policyID = userCert.getCertificatePolicies().toString();

                        KCertificateInfo certInfo_BS = new KCertificateInfo();
                        certInfo_BS.setSubjectDN(subjectDN);
                        certInfo_BS.setIssuer(issuerDN);
                        certInfo_BS.setValidityNotBefore(validityNotBefore);
                        certInfo_BS.setValidityNotAfter(validityNotAfter);
                        certInfo_BS.setPolicy(policy);
                        if(policyID != null) {
                            certInfo_BS.setPolicyID(policyID);
                        }

                        certInfos[i] = certInfo_BS;

                    } catch(Exception ce) {
                        // a certificate that cannot be read is left empty
                    }
                }
                sendEmptyMessage(9);
                break;
            case 9 :
                GetInfoResponse response = new GetInfoResponse();
                response.setStatusCode(statusCode);
                // Authenticator data and the certificate extension are attached only on success.
                // Error responses carry only the status code.
                if (statusCode == 0) {
                    response.setResponseData(this.infoOut);
                    try {
                        /*
                         * KCertificateInfo Setting
                         */
                        if(certInfos != null) {

                            FidoLog.debug(logTag, "Input KCertificateInfo");

                            KExclusiveData KCertInfoData = new KExclusiveData();
                            com.dream.magic.fido.uaf.protocol.Version version = new com.dream.magic.fido.uaf.protocol.Version();
                            version.setMajor((short)1);
                            version.setMinor((short)0);
                            KCertInfoData.setVersion(version);
                            if(certInfos != null) {
                                KCertInfoData.setKCertificateInfo(certInfos);
                            }

                            Extension ext_KCertInfoData = new Extension();
                            ext_KCertInfoData.setId("ID_KFIDO_CERTIFICATE_INFO");
                            ext_KCertInfoData.setData(Base64URLHelper.encodeToString(KCertInfoData.toJSON().getBytes()));
                            // In FIDO UAF a false fail_if_unknown lets a receiver ignore an
                            // extension it does not recognise.
                            ext_KCertInfoData.setFail_if_unknown(false);

                            Extension[] ExtList = new Extension[1];
                            ExtList[0] = ext_KCertInfoData;
                            response.setExts(ExtList);
                        }
                    } catch(Exception ke) {
                        // If the certificate data cannot be serialised, the response still goes
                        // out with status 0 but without the extension.
                        FidoLog.debug(logTag, "KCertificateInfo Json 오류");
                    }
                }

                String responseJson = response.toJSON();
                FidoLog.debug(logTag, "ASM GetInfo 응답 메시지: " + responseJson);

                // The same shared static value is set here as in DeregisterHandler before the
                // result is returned.
                ASMProcessor.ACCESS_AUTH_STATE = 164;
                Intent intent = new Intent();
                intent.putExtra("message", responseJson);
                // RESULT_OK is sent whatever the status, so the outcome is read from the JSON in
                // the "message" extra.
                this.processor.sendResultCallback(Activity.RESULT_OK, intent);
                break;
        }
    }
}
