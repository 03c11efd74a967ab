/*
 * Builds JSON requests for an ASM (GetInfo discovery, Register, Authenticate, Deregister,
 * GetRegistrations) and launches each through an ASMProcessor. Each request is put into an
 * Intent's "message" extra, and the result callback is registered under a request code from that
 * operation's range. Most codes are a fixed base plus a static per-operation send counter, so
 * successive requests get distinct codes until resetCounters sets them back to zero. Register and
 * authenticate requests read the pending username, final challenge and transactions from
 * UAFProcessor. The static localOptionData is written while extension JSON is parsed and then read
 * when the local-option extension is built.
 */
package com.dream.magic.fido.client;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dream.magic.fido.authenticator.asm.api.ASMProcessor;
import com.dream.magic.fido.client.asm.protocol.ASMRequest;
import com.dream.magic.fido.client.asm.protocol.AuthenticateIn;
import com.dream.magic.fido.client.asm.protocol.DeregisterIn;
import com.dream.magic.fido.client.asm.protocol.RegisterIn;
import com.dream.magic.fido.client.asm.protocol.Request;
import com.dream.magic.fido.client.process.UAFProcessor;
import com.dream.magic.fido.uaf.exception.UAFException;
import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;
import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.uaf.protocol.Transaction;
import com.dream.magic.fido.uaf.protocol.Version;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificate;
import com.dream.magic.fido.uaf.protocol.kfido.KExclusiveData;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.soltato.etc.TimeUtil;

import java.util.Vector;

public class ASMRequestCounter {
    private static final String LOG_TAG = "e";
    /**
     * Count of register requests launched since the last reset; it is added to the base 16384 to
     * form each register request code.
     */
    private static int registerSendCount;
    /**
     * Count of authenticate requests launched since the last reset; it is added to the base 8192.
     */
    private static int authSendCount;
    /**
     * Count of deregister requests launched since the last reset; it is added to the base 4096.
     */
    private static int deregisterSendCount;
    /**
     * When false, sendDiscovery does nothing, including the Activity result path.
     */
    private static boolean discoveryEnabled = true;
    /**
     * Decoded bytes of the most recent reqAuthExt value found by either parse method. They are
     * sent as the ID_KFIDO_REQ_LOCAL_OPTION extension data. The value persists across calls, so a
     * request whose JSON carries no reqAuthExt sends the last stored bytes, or null if none were
     * ever stored.
     */
    private static byte[] localOptionData;

    /**
     * Also the offset the next register request will use, because the counter is incremented only
     * after each launch.
     */
    public static int getRegisterSendCount() {
        return registerSendCount;
    }

    /**
     * Sends a Register request for the chosen authenticator. It needs UAFProcessor to already hold
     * a registration request with a username and a final challenge, and throws UAFException(255)
     * if either is missing. A non-null str2 is parsed as extension JSON and also triggers the
     * local-option extension.
     */
    public static void sendRegisterIn(Activity activity, String str, AuthenticatorInfo authenticatorInfo, String str2, ASMProcessor.ASMProcessorResultCallback aSMProcessorResultCallback) throws UAFException {
        FidoLog.debug(LOG_TAG, "sendRegisterInToASM===================================");
        String username = UAFProcessor.getRegReq().getUsername();
        String finalChallenge = UAFProcessor.getFinalChallenge();
        if (username == null || finalChallenge == null) {
            throw new UAFException(255);
        }
        ASMConnection aSMConnection = ASMSessionRegistry.getConnection(authenticatorInfo);
        // Selects the authenticator on its connection before the connection's Intent is filled and
        // launched below.
        aSMConnection.selectAuthenticator(authenticatorInfo);
        // This default attestation type is kept unless the authenticator lists exactly one type.
        // With zero or several types, the default is sent.
        Short s = (short) 15879;
        if (authenticatorInfo.getAttestationTypes().length == 1) {
            s = authenticatorInfo.getAttestationTypes()[0];
        }
        RegisterIn registerIn = new RegisterIn();
        registerIn.setAppID(str);
        registerIn.setUsername(username);
        registerIn.setFinalChallenge(finalChallenge);
        registerIn.setAttestationType(s);
        ASMRequest aSMRequest = new ASMRequest("RegisterIn");
        aSMRequest.setRequestType(Request.Register);
        aSMRequest.setAsmVersion(new Version(1, 0));
        aSMRequest.setAuthenticatorIndex(authenticatorInfo.getAuthenticatorIndex());
        aSMRequest.setArgs(registerIn);
        if (str2 != null) {
            try {
                // Parsing runs before the local-option extension is built, so any reqAuthExt in
                // str2 has already updated localOptionData when it is read on the next lines.
                Extension[] parseRegisterExtensions = parseRegisterExtensions(str2);
                Extension extension = new Extension();
                extension.setId("ID_KFIDO_REQ_LOCAL_OPTION");
                extension.setData(localOptionData);
                extension.setFail_if_unknown(false);
                Extension[] extensionArr;
                if (parseRegisterExtensions != null) {
                    // The local-option extension goes at index 0 and the parsed extensions shift
                    // up by one. For example, two parsed extensions produce [localOption, parsed0,
                    // parsed1].
                    extensionArr = new Extension[(parseRegisterExtensions.length + 1)];
                    extensionArr[0] = extension;
                    for (int i = 1; i < extensionArr.length; i++) {
                        extensionArr[i] = parseRegisterExtensions[i - 1];
                    }
                } else {
                    extensionArr = new Extension[1];
                    extensionArr[0] = extension;
                }
                aSMRequest.setExts(extensionArr);
            } catch (Exception unused) {
                throw new UAFException(255);
            }
        }
        str = aSMRequest.toJSON();
        aSMConnection.getIntent().putExtra("message", str);
        FidoLog.debug(LOG_TAG, "sendReg : " + str);
        FidoLog.debug(LOG_TAG, "selected intent is " + aSMConnection.getIntent());
        ASMProcessor aSMProcessor = new ASMProcessor(activity);
        // Uses the current counter before incrementing it. For example, the first register after a
        // reset uses code 16384 and the third uses 16386.
        aSMProcessor.setASMProcessorCallback(16384 + registerSendCount, aSMProcessorResultCallback);
        aSMProcessor.startASMProcessor(aSMConnection.getIntent());
        registerSendCount++;
        FidoLog.debug(LOG_TAG, "reqSendCount is " + registerSendCount);
    }

    /**
     * Sends a GetInfo request to the app's own ASMProcessorActivity. Mode 1 sends nothing and only
     * sets an OK Activity result carrying MagicDiscoverKey. That path casts context, so context
     * must then be an Activity. Modes 2 and 3 add an ID_KFIDO_SELECT_SIGNCERT extension whose data
     * is the mode as a string. Any other mode sends a plain GetInfo.
     */
    public static void sendDiscovery(Context context, ASMProcessor.ASMProcessorResultCallback aSMProcessorResultCallback, int i) {
        if (discoveryEnabled) {
            FidoLog.debug(LOG_TAG, "sendDiscoveryToASM===================================");
            Version version = new Version();
            version.setMajor((short) 1);
            version.setMinor((short) 0);
            ASMRequest aSMRequest = new ASMRequest(null);
            aSMRequest.setRequestType(Request.GetInfo);
            aSMRequest.setAsmVersion(version);
            if (i != 1) {
                if (i == 2 || i == 3) {
                    Extension extension = new Extension();
                    extension.setId("ID_KFIDO_SELECT_SIGNCERT");
                    extension.setData(Integer.toString(i));
                    extension.setFail_if_unknown(false);
                    aSMRequest.setExts(new Extension[]{extension});
                }
                String toJSON = aSMRequest.toJSON();
                // Resetting both registry counters starts a new discovery round. Because
                // availableASMCount is zeroed here, this request is registered under 134217728 +
                // 0, and availableASMCount ends the call at 1.
                ASMSessionRegistry.availableASMCount = 0;
                ASMSessionRegistry.discoveryResultCount = 0;
                Intent intent = new Intent();
                String packageName = context.getPackageName();
                TimeUtil.timeEnd(" parseUAF and reqOperation ");
                intent.putExtra("message", toJSON);
                intent.setComponent(new ComponentName(packageName, "com.dream.magic.fido.authenticator.asm.api.ASMProcessorActivity"));
                intent.putExtra("message", toJSON);
                FidoLog.debug(LOG_TAG, "reqCount : " + (ASMSessionRegistry.availableASMCount + 134217728) + "/134217728," + ASMSessionRegistry.availableASMCount);
                // The Intent is stored under the same code the callback is registered with, so a
                // result for that code can be matched to this Intent.
                ASMSessionRegistry.registerIntent(134217728 + ASMSessionRegistry.availableASMCount, intent);
                ASMProcessor aSMProcessor = new ASMProcessor(context);
                aSMProcessor.setASMProcessorCallback(ASMSessionRegistry.availableASMCount + 134217728, aSMProcessorResultCallback);
                aSMProcessor.startASMProcessor(intent);
                ASMSessionRegistry.availableASMCount++;
                FidoLog.debug(LOG_TAG, "availableASMCount = " + ASMSessionRegistry.availableASMCount);
            } else {
                Intent intent2 = new Intent();
                intent2.putExtra("MagicDiscoverKey", 1);
                ((Activity) context).setResult(Activity.RESULT_OK, intent2);
            }
        }
    }

    /**
     * Sends one GetRegistrations request through the connection's own Intent, overwriting its
     * "message" extra on each call. Parameter i is the connection's position in the registry's
     * connection list.
     */
    private static void sendGetRegistrationsToAuthenticator(Context context, AuthenticatorInfo authenticatorInfo, Version version, ASMConnection aSMConnection, int i, ASMProcessor.ASMProcessorResultCallback aSMProcessorResultCallback) {
        FidoLog.debug(LOG_TAG, "authenticator info : " + authenticatorInfo.getAuthenticatorIndex());
        ASMRequest aSMRequest = new ASMRequest(null);
        aSMRequest.setRequestType(Request.GetRegistrations);
        aSMRequest.setAsmVersion(version);
        aSMRequest.setAuthenticatorIndex(authenticatorInfo.getAuthenticatorIndex());
        aSMConnection.getIntent().putExtra("message", aSMRequest.toJSON());
        // Request code encodes the ASM position in the upper bits and the authenticator index in the lower bits
        ASMProcessor aSMProcessor = new ASMProcessor(context);
        // For example, the connection at position 1 with authenticator index 3 gives (1 << 16) +
        // 32768 + 3 - 1 = 98306.
        aSMProcessor.setASMProcessorCallback((((i << 16) + 32768) + authenticatorInfo.getAuthenticatorIndex().shortValue()) - 1, aSMProcessorResultCallback);
        aSMProcessor.startASMProcessor(aSMConnection.getIntent());
    }

    /**
     * Sends a Deregister request to the connection that owns the AAID in str2, for app ID str and
     * key ID str3. If no connection matches, it returns without invoking the callback.
     */
    public static void sendDeregisterIn(Context context, String str, String str2, String str3, ASMProcessor.ASMProcessorResultCallback aSMProcessorResultCallback) {
        FidoLog.debug(LOG_TAG, "sendDeregisterInToASM===================================");
        ASMConnection connection = ASMSessionRegistry.getConnectionByAAID(str2);
        if (connection == null) {
            return;
        }
        Short authenticatorIndex = connection.getAuthenticatorIndexByAAID(str2);
        FidoLog.debug(LOG_TAG, "dregasm.getAuthenticatorIndexByAAID(" + str2 + ") = " + authenticatorIndex);
        // An index of -1 means the connection has no authenticator for this AAID. The callback is
        // then invoked synchronously with code 4096, result code -1 (the value of
        // Activity.RESULT_OK) and a statusCode 0 message. Nothing is sent and the counter does not
        // advance.
        if (authenticatorIndex.shortValue() == (short) -1) {
            Intent intent = new Intent();
            intent.putExtra("message", "{\"statusCode\":0}");
            aSMProcessorResultCallback.onASMProcessorResult(4096, -1, intent);
            return;
        }
        DeregisterIn deregisterIn = new DeregisterIn();
        deregisterIn.setAppID(str);
        deregisterIn.setKeyID(str3);
        FidoLog.debug(LOG_TAG, "appID : " + str + " keyID : " + str3);
        ASMRequest aSMRequest = new ASMRequest("DeregisterIn");
        aSMRequest.setRequestType(Request.Deregister);
        aSMRequest.setAsmVersion(new Version(1, 0));
        aSMRequest.setAuthenticatorIndex(authenticatorIndex);
        aSMRequest.setArgs(deregisterIn);
        str = aSMRequest.toJSON();
        FidoLog.debug(LOG_TAG, "sendDeg : " + str);
        connection.getIntent().putExtra("message", str);
        ASMProcessor aSMProcessor = new ASMProcessor(context);
        // Codes start at 4096 and rise with each launched deregister. The synchronous -1-index
        // reply also uses 4096.
        aSMProcessor.setASMProcessorCallback(4096 + deregisterSendCount, aSMProcessorResultCallback);
        aSMProcessor.startASMProcessor(connection.getIntent());
        deregisterSendCount++;
        FidoLog.debug(LOG_TAG, "deRegSendCount is " + deregisterSendCount);
    }

    /**
     * Sends GetRegistrations to every authenticator on every registered connection, or only to
     * those whose AAID matches an entry in strArr, compared case-insensitively. A null strArr
     * selects all authenticators.
     */
    public static void sendGetRegistrations(Context context, String[] strArr, ASMProcessor.ASMProcessorResultCallback aSMProcessorResultCallback) {
        // Both counters are zeroed, and availableAppRegisterCount is then rebuilt as the number of
        // requests launched by this call.
        ASMSessionRegistry.availableAppRegisterCount = 0;
        ASMSessionRegistry.appRegisterResultCount = 0;
        Version version = new Version(1, 0);
        int i = 0;
        for (ASMConnection aSMConnection : ASMSessionRegistry.getConnections()) {
            FidoLog.debug(LOG_TAG, "sendGetRegistrationsToASM===================================");
            FidoLog.debug(LOG_TAG, ">>> ASMManager.availableAppRegisterCount : " + ASMSessionRegistry.availableAppRegisterCount);
            // Authenticator infos are reloaded from the connection before iterating, so the loop
            // sees the connection's current list.
            aSMConnection.loadAuthenticatorInfos();
            Vector authenticatorInfos = aSMConnection.getAuthenticatorInfos();
            FidoLog.debug(LOG_TAG, "authinfos.length" + authenticatorInfos.size());
            int i2 = 0;
            for (AuthenticatorInfo authenticatorInfo : (Vector<AuthenticatorInfo>) authenticatorInfos) {
                if (strArr == null) {
                    sendGetRegistrationsToAuthenticator(context, authenticatorInfo, version, aSMConnection, i, aSMProcessorResultCallback);
                    i2++;
                } else {
                    // An AAID listed twice in strArr sends the same authenticator two requests and
                    // counts both.
                    for (String aaid : strArr) {
                        if (aaid.equalsIgnoreCase(authenticatorInfo.getAAID())) {
                            sendGetRegistrationsToAuthenticator(context, authenticatorInfo, version, aSMConnection, i, aSMProcessorResultCallback);
                            i2++;
                        }
                    }
                }
            }
            ASMSessionRegistry.availableAppRegisterCount += i2;
            // Advances the connection position used in the request code, whether or not this
            // connection sent anything.
            i++;
        }
        FidoLog.debug(LOG_TAG, "***ASMManager.availableAppRegisterCount = " + ASMSessionRegistry.availableAppRegisterCount);
    }

    /**
     * Turns extension JSON into registration extensions and stores any reqAuthExt bytes in
     * localOptionData as a side effect. The result holds the ID_KFIDO_CERTIFICATE extension first,
     * if a certificate is present, followed by one ID_KFIDO_RP_TOBE_SIGNDATA extension per
     * Base64URL-decoded entry. It returns null when neither is present.
     */
    private static Extension[] parseRegisterExtensions(String str) throws Exception {
        KExclusiveData kExclusiveData = new KExclusiveData();
        kExclusiveData.fromJSON(str);
        str = kExclusiveData.getReqAuthExt();
        if (str != null) {
            localOptionData = Base64URLHelper.decode(str);
        }
        Extension extension = null;
        KCertificate kCertificate = kExclusiveData.getKCertificate();
        int i = 0;
        // i2 counts the total number of extensions to return: 1 for a certificate, plus one for
        // each to-be-signed entry counted in the loop below.
        int i2 = kCertificate != null ? 1 : 0;
        if (kCertificate != null) {
            extension = new Extension();
            extension.setId("ID_KFIDO_CERTIFICATE");
            extension.setData(kCertificate.toJSON());
            extension.setFail_if_unknown(false);
        }
        String[] tobeSignData = kExclusiveData.getTobeSignData();
        Extension[] extensionArr = null;
        if (tobeSignData != null) {
            extensionArr = new Extension[tobeSignData.length];
            while (i < tobeSignData.length) {
                i2++;
                byte[] decode = Base64URLHelper.decode(tobeSignData[i]);
                extensionArr[i] = new Extension();
                extensionArr[i].setId("ID_KFIDO_RP_TOBE_SIGNDATA");
                extensionArr[i].setData(decode);
                extensionArr[i].setFail_if_unknown(false);
                i++;
            }
        }
        if (i2 == 0) {
            return null;
        }
        // For example, a certificate plus two to-be-signed entries give i2 = 3 and the array
        // [certificate, sign0, sign1]. The loop copies extensionArr[k] to index k + 1.
        Extension[] extensionArr2 = new Extension[i2];
        if (extension != null) {
            extensionArr2[0] = extension;
            if (extensionArr != null) {
                i2 = 0;
                while (i2 < extensionArr.length) {
                    int i3 = i2 + 1;
                    extensionArr2[i3] = extensionArr[i2];
                    i2 = i3;
                }
            }
        } else if (extensionArr != null) {
            // With no certificate, the to-be-signed array is already the complete result and is
            // returned directly.
            return extensionArr;
        }
        return extensionArr2;
    }

    /**
     * Also the offset the next authenticate request will use, since the counter advances only
     * after each launch.
     */
    public static int getAuthSendCount() {
        return authSendCount;
    }

    /**
     * Sends an Authenticate request for the chosen authenticator, using that authenticator's key
     * IDs. It needs UAFProcessor to hold an authentication request and a final challenge, and
     * throws UAFException(255) if the challenge is null. The extensions list is the request
     * header's extensions, then the extensions parsed from str2, and always ends with the
     * local-option extension.
     */
    public static void sendAuthenticateIn(Activity activity, String str, AuthenticatorInfo authenticatorInfo, String str2, ASMProcessor.ASMProcessorResultCallback aSMProcessorResultCallback) throws UAFException {
        FidoLog.debug(LOG_TAG, "sendAuthenticatorInToASM===================================");
        String finalChallenge = UAFProcessor.getFinalChallenge();
        if (finalChallenge == null) {
            throw new UAFException(255);
        }
        ASMConnection aSMConnection = ASMSessionRegistry.getConnection(authenticatorInfo);
        aSMConnection.selectAuthenticator(authenticatorInfo);
        Transaction[] transaction = UAFProcessor.getAuthReq().getTransaction();
        AuthenticateIn authenticateIn = new AuthenticateIn();
        authenticateIn.setAppID(str);
        authenticateIn.setTransaction(transaction);
        authenticateIn.setFinalChallenge(finalChallenge);
        authenticateIn.setKeyIDs(authenticatorInfo.getKeyID());
        ASMRequest aSMRequest = new ASMRequest("AuthenticateIn");
        aSMRequest.setRequestType(Request.Authenticate);
        aSMRequest.setAsmVersion(new Version(1, 0));
        aSMRequest.setAuthenticatorIndex(authenticatorInfo.getAuthenticatorIndex());
        aSMRequest.setArgs(authenticateIn);
        // An empty header extension array counts as zero and behaves the same as null.
        Extension[] extensions = UAFProcessor.getAuthReq().getHeader().getExtensions();
        int length = (extensions == null || extensions.length <= 0) ? 0 : extensions.length;
        Extension[] extensionArr = null;
        if (str2 != null) {
            try {
                extensionArr = parseAuthExtensions(str2);
                if (extensionArr != null) {
                    length = extensionArr.length + length;
                }
            } catch (Exception unused) {
                throw new UAFException(255);
            }
        }
        // Built after parseAuthExtensions has run, so it carries any reqAuthExt from this call's
        // str2. Otherwise it carries the previously stored bytes.
        Extension localOptionExtension = new Extension();
        localOptionExtension.setId("ID_KFIDO_REQ_LOCAL_OPTION");
        localOptionExtension.setData(localOptionData);
        localOptionExtension.setFail_if_unknown(false);
        Extension[] extensionArr2;
        if (length != 0) {
            // The extra slot is reserved for the local-option extension. For example, one header
            // extension and two parsed extensions give length 3 and an array of 4, with local
            // option at index 3.
            extensionArr2 = new Extension[(length + 1)];
            length = 0;
            if (extensions != null) {
                FidoLog.debug(LOG_TAG, "[Auth_Extesion] Request VID Random");
                for (int i = 0; i < extensions.length; i++) {
                    extensionArr2[length] = extensions[i];
                    length++;
                }
            }
            if (extensionArr != null) {
                FidoLog.debug(LOG_TAG, "[Auth_Extesion] Request To Be Sign Data from RP Client");
                for (Extension extension : extensionArr) {
                    extensionArr2[length] = extension;
                    length++;
                }
            }
            FidoLog.debug(LOG_TAG, "[Auth_Extesion] Req Auth Option ");
            extensionArr2[extensionArr2.length - 1] = localOptionExtension;
            aSMRequest.setExts(extensionArr2);
        } else {
            extensionArr2 = new Extension[1];
            extensionArr2[0] = localOptionExtension;
            aSMRequest.setExts(extensionArr2);
        }
        str = aSMRequest.toJSON();
        FidoLog.debug(LOG_TAG, "sendAuth : " + str);
        aSMConnection.getIntent().putExtra("message", str);
        ASMProcessor aSMProcessor = new ASMProcessor(activity);
        // Codes start at 8192. The same counter scheme as register applies, so the first
        // authenticate after a reset uses 8192.
        aSMProcessor.setASMProcessorCallback(8192 + authSendCount, aSMProcessorResultCallback);
        aSMProcessor.startASMProcessor(aSMConnection.getIntent());
        authSendCount++;
        FidoLog.debug(LOG_TAG, "authSendCount is " + authSendCount);
    }

    /**
     * The authentication counterpart of parseRegisterExtensions, without certificate handling. It
     * stores any reqAuthExt bytes in localOptionData and returns one ID_KFIDO_RP_TOBE_SIGNDATA
     * extension per decoded entry, or null when there are no entries.
     */
    private static Extension[] parseAuthExtensions(String str) {
        KExclusiveData kExclusiveData = new KExclusiveData();
        kExclusiveData.fromJSON(str);
        str = kExclusiveData.getReqAuthExt();
        if (str != null) {
            localOptionData = Base64URLHelper.decode(str);
        }
        String[] tobeSignData = kExclusiveData.getTobeSignData();
        if (tobeSignData != null) {
            Extension[] extensionArr = new Extension[tobeSignData.length];
            for (int i = 0; i < tobeSignData.length; i++) {
                byte[] decode = Base64URLHelper.decode(tobeSignData[i]);
                extensionArr[i] = new Extension();
                extensionArr[i].setId("ID_KFIDO_RP_TOBE_SIGNDATA");
                extensionArr[i].setData(decode);
                extensionArr[i].setFail_if_unknown(false);
            }
            return extensionArr;
        }
        return null;
    }

    /**
     * Restarts the register, authenticate and deregister codes at their bases. It leaves
     * localOptionData and the registry's discovery and registration counters unchanged.
     */
    public static void resetCounters() {
        registerSendCount = 0;
        authSendCount = 0;
        deregisterSendCount = 0;
    }
}
