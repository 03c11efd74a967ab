/*
 * Stand-in for the relying party's FIDO UAF server, which is not part of the app. A small HTTPS
 * server on 127.0.0.1 (ephemeral port, self-signed certificate for 127.0.0.1/localhost) that
 * issues UAF Reg/Auth/Dereg requests, checks the responses (final challenge, assertion signature
 * against the attestation or registered key, counters), hands out the attestation part key on the
 * appID URL and counts a user's devices on userDeviceCheck.jspx.
 */
package fidoserver;

import com.dream.magic.fido.uaf.application.GetUAFRequest;
import com.dream.magic.fido.uaf.application.SendUAFResponse;
import com.dream.magic.fido.uaf.auth.assertion.AuthAssertion;
import com.dream.magic.fido.uaf.auth.assertion.AuthAssertionDecoder;
import com.dream.magic.fido.uaf.auth.assertion.RegAssertion;
import com.dream.magic.fido.uaf.auth.assertion.RegAssertionDecoder;
import com.dream.magic.fido.uaf.metadata.Registry;
import com.dream.magic.fido.uaf.protocol.kfido.RequestAttestationKey;
import com.dream.magic.fido.uaf.protocol.kfido.ResponseAttestationKey;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FidoServer {

    /** One registered key. */
    static class Registration {
        String userName;
        String aaid;
        String keyID;
        byte[] publicKey;
        short publicKeyAlg;
        int signCounter;
    }

    private static final String[] AAIDS = {"0020#A101", "0020#A201", "0020#A701"};

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> challenges = new HashMap<String, String>();
    private final List<Registration> registrations = new ArrayList<Registration>();
    private final Map<String, byte[]> partKeys = new HashMap<String, byte[]>();
    private final byte[] tokenKey = new byte[32];
    private HttpsServer server;
    private X509Certificate certificate;
    private String base;

    /** Starts on 127.0.0.1 with an ephemeral port; the JVM's default trust store is pointed at its certificate. */
    public void start() throws Exception {
        random.nextBytes(tokenKey);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        Date now = new Date();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()),
                new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L), name, kp.getPublic());
        b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        certificate = new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));

        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("server", kp.getPrivate(), pw, new java.security.cert.Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("fidoserver", certificate);
        File trustFile = File.createTempFile("fidoserver", ".p12");
        trustFile.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, pw);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        base = "https://localhost:" + server.getAddress().getPort() + "/fido/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL: request = base + "request", response = base + "response", appID = base + "appID". */
    public String getBaseUrl() {
        return base;
    }

    public synchronized int countRegistrations(String userName) {
        int n = 0;
        for (Registration r : registrations) {
            n += r.userName.equals(userName) ? 1 : 0;
        }
        return n;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            String reply;
            if (path.endsWith("/request")) {
                reply = request(body);
            } else if (path.endsWith("/response")) {
                reply = response(body);
            } else if (path.endsWith("/appID")) {
                reply = attestationKey(ex.getRequestHeaders().getFirst("ReqAttestation"));
            } else if (path.endsWith("userDeviceCheck.jspx")) {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("STATUS", "Succeded");
                out.addProperty("CNT", countRegistrations(in.get("userId").getAsString()));
                reply = out.toString();
            } else {
                send(ex, 404, "not found");
                return;
            }
            send(ex, reply == null ? 400 : 200, reply == null ? "bad request" : reply);
        } catch (Exception e) {
            try {
                send(ex, 500, String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws Exception {
        byte[] data = text.getBytes("UTF-8");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> rpContext(String context) {
        Map<String, String> map = new HashMap<String, String>();
        if (context == null) {
            return map;
        }
        JsonObject outer = JsonParser.parseString(context).getAsJsonObject();
        JsonObject inner = JsonParser.parseString(outer.get("rpContext").getAsString()).getAsJsonObject();
        for (String k : inner.keySet()) {
            map.put(k, inner.get(k).getAsString());
        }
        return map;
    }

    private JsonObject header(String op) {
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        JsonObject h = new JsonObject();
        h.add("upv", upv);
        h.addProperty("op", op);
        h.addProperty("appID", base + "appID");
        return h;
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /** GetUAFRequest → ReturnUAFRequest whose uafRequest is a UAFMessage. */
    synchronized String request(String body) throws Exception {
        GetUAFRequest get = GetUAFRequest.fromJSON(body);
        Map<String, String> ctx = rpContext(get.getContext());
        String user = ctx.get("userName");
        String op = get.getOp();
        JsonObject req = new JsonObject();
        req.add("header", header(op));
        if ("Reg".equals(op) || "Auth".equals(op)) {
            byte[] c = new byte[32];
            random.nextBytes(c);
            String challenge = Base64URLHelper.encodeToString(c);
            challenges.put(challenge, user);
            req.addProperty("challenge", challenge);
            JsonArray accepted = new JsonArray();
            if ("Reg".equals(op)) {
                req.addProperty("username", user);
                for (String aaid : ctx.containsKey("aaid") ? new String[]{ctx.get("aaid")} : AAIDS) {
                    JsonObject mc = new JsonObject();
                    mc.add("aaid", strings(aaid));
                    JsonArray set = new JsonArray();
                    set.add(mc);
                    accepted.add(set);
                }
            } else {
                for (Registration r : registrations) {
                    if (user == null || user.isEmpty() || r.userName.equals(user)) {
                        JsonObject mc = new JsonObject();
                        mc.add("aaid", strings(r.aaid));
                        mc.add("keyIDs", strings(r.keyID));
                        JsonArray set = new JsonArray();
                        set.add(mc);
                        accepted.add(set);
                    }
                }
            }
            JsonObject policy = new JsonObject();
            policy.add("accepted", accepted);
            req.add("policy", policy);
        } else if ("Dereg".equals(op)) {
            JsonArray auths = new JsonArray();
            for (Registration r : new ArrayList<Registration>(registrations)) {
                if (r.userName.equals(user) && (!ctx.containsKey("aaid") || r.aaid.equals(ctx.get("aaid")))) {
                    JsonObject a = new JsonObject();
                    a.addProperty("aaid", r.aaid);
                    a.addProperty("keyID", r.keyID);
                    auths.add(a);
                    registrations.remove(r);
                }
            }
            req.add("authenticators", auths);
        } else {
            return null;
        }
        JsonArray array = new JsonArray();
        array.add(req);
        JsonObject message = new JsonObject();
        message.addProperty("uafProtocolMessage", array.toString());
        JsonObject ret = new JsonObject();
        ret.addProperty("statusCode", 1200);
        ret.addProperty("op", op);
        ret.addProperty("uafRequest", message.toString());
        return ret.toString();
    }

    private static String serverResponse(int code, String description, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("description", description);
        if (token != null) {
            JsonObject t = new JsonObject();
            t.addProperty("type", "JWT");
            t.addProperty("value", token);
            JsonArray tokens = new JsonArray();
            tokens.add(t);
            o.add("additionalTokens", tokens);
        }
        return o.toString();
    }

    /** SendUAFResponse → ServerResponse, after checking the assertion. */
    synchronized String response(String body) throws Exception {
        String uafResponse = SendUAFResponse.fromJSON(body).getUafResponse();
        JsonObject resp = JsonParser.parseString(uafResponse).getAsJsonArray().get(0).getAsJsonObject();
        String op = resp.getAsJsonObject("header").get("op").getAsString();
        String fcParams = resp.get("fcParams").getAsString();
        String challenge = JsonParser.parseString(new String(Base64URLHelper.decode(fcParams), "UTF-8"))
                .getAsJsonObject().get("challenge").getAsString();
        // The stub looks up only the challenge and leaves the appID and facetID inside fcParams
        // unchecked. A UAF server also matches those against its own appID and its trusted facets.
        if (!challenges.containsKey(challenge)) {
            return serverResponse(1491, "unknown challenge", null);
        }
        String user = challenges.remove(challenge);
        byte[] fcHash = MessageDigest.getInstance("SHA-256").digest(fcParams.getBytes("UTF-8"));
        // Only the first assertion of the first response is processed, while a UAF server handles
        // every assertion that a registration response carries.
        JsonObject assertion = resp.getAsJsonArray("assertions").get(0).getAsJsonObject();
        byte[] tlv = Base64URLHelper.decode(assertion.get("assertion").getAsString());
        if ("Reg".equals(op)) {
            RegAssertion a = new RegAssertionDecoder().decode(tlv);
            if (!Arrays.equals(a.getFinalChallenge(), fcHash)) {
                return serverResponse(1498, "final challenge mismatch", null);
            }
            // With basic-full attestation, the signature is checked with the first certificate's
            // key, but that certificate is not validated against metadata trust anchors as a UAF
            // server does. With any other attestation, the signature is checked with the newly
            // registered key itself.
            PublicKey signer = a.isAttestationBasicFull()
                    ? CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(a.getCertificates()[0])).getPublicKey()
                    : publicKey(a.getPublicKey(), a.getPublicKeyAlgAndEncoding());
            if (!verify(signer, a.getSignatureAlgAndEncoding(), a.encode_KRD(), a.getSignature())) {
                return serverResponse(1496, "attestation signature invalid", null);
            }
            Registration r = new Registration();
            r.userName = user;
            r.aaid = new String(a.getAAID(), "UTF-8");
            r.keyID = Base64URLHelper.encodeToString(a.getKeyId());
            r.publicKey = a.getPublicKey();
            r.publicKeyAlg = a.getPublicKeyAlgAndEncoding();
            registrations.add(r);
            return serverResponse(1200, "OK", token(user));
        } else if ("Auth".equals(op)) {
            AuthAssertion a = new AuthAssertionDecoder().decode(tlv);
            String keyID = Base64URLHelper.encodeToString(a.getKeyId());
            Registration r = null;
            for (Registration x : registrations) {
                // Registrations are matched by KeyID alone, and the last match wins. A UAF server
                // looks a registration up by AAID and KeyID together.
                if (x.keyID.equals(keyID)) {
                    r = x;
                }
            }
            if (r == null) {
                return serverResponse(1481, "unknown KeyID", null);
            }
            if (!Arrays.equals(a.getFinalChallenge(), fcHash)) {
                return serverResponse(1498, "final challenge mismatch", null);
            }
            if (!verify(publicKey(r.publicKey, r.publicKeyAlg), a.getSignatureAlgAndEncoding(), a.encode_SignedData(), a.getSignature())) {
                return serverResponse(1401, "signature invalid", null);
            }
            // The stored counter is the last accepted value plus one, so a repeated counter is
            // refused: after an assertion with counter 5, the next must be at least 6. A counter
            // of 0 is refused once any authentication has passed, since the stored value is then
            // 1. A UAF server lets a zero counter through for authenticators that keep none. The
            // counter from registration is not stored here.
            if (a.getSignCounter() < r.signCounter) {
                return serverResponse(1401, "sign counter went back", null);
            }
            r.signCounter = a.getSignCounter() + 1;
            return serverResponse(1200, "OK", token(r.userName));
        }
        return null;
    }

    /** UAF_ALG_KEY_ECC_X962_RAW (uncompressed P-256 point) or an X.509 SubjectPublicKeyInfo. */
    private static PublicKey publicKey(byte[] encoded, short alg) throws Exception {
        if (alg == Registry.UAF_Alg_Key_ECC_X962_Raw) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            kpg.initialize(256);
            ECPublicKey ref = (ECPublicKey) kpg.generateKeyPair().getPublic();
            ECPoint p = new ECPoint(new BigInteger(1, Arrays.copyOfRange(encoded, 1, 33)), new BigInteger(1, Arrays.copyOfRange(encoded, 33, 65)));
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(p, ref.getParams()));
        }
        return KeyFactory.getInstance(alg == Registry.UAF_Alg_Key_ECC_X962_DER ? "EC" : "RSA")
                .generatePublic(new java.security.spec.X509EncodedKeySpec(encoded));
    }

    private static boolean verify(PublicKey key, short alg, byte[] data, byte[] sig) throws Exception {
        if (alg == Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw) {
            sig = new org.bouncycastle.asn1.DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{
                    new org.bouncycastle.asn1.ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sig, 0, 32))),
                    new org.bouncycastle.asn1.ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sig, 32, 64)))}).getEncoded();
        }
        Signature s;
        if (alg == Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw || alg == Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_DER) {
            s = Signature.getInstance("RSASSA-PSS");
            s.setParameter(new java.security.spec.PSSParameterSpec("SHA-256", "MGF1", java.security.spec.MGF1ParameterSpec.SHA256, 32, 1));
        } else {
            s = Signature.getInstance("SHA256withECDSA");
        }
        s.initVerify(key);
        s.update(data);
        return s.verify(sig);
    }

    /** JWT (HS256) whose payload holds the user as "id". */
    private String token(String user) throws Exception {
        String header = Base64URLHelper.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes("UTF-8"));
        JsonObject claims = new JsonObject();
        claims.addProperty("id", user);
        String payload = Base64URLHelper.encodeToString(claims.toString().getBytes("UTF-8"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
        byte[] sig = mac.doFinal((header + "." + payload).getBytes("UTF-8"));
        return header + "." + payload + "." + Base64URLHelper.encodeToString(sig);
    }

    /**
     * The appID request: the HMAC is checked with the password derived from the request's own
     * fields, then the AAID's part key goes back under a fresh AES-128-CBC key, itself encrypted
     * to the request's RSA public key.
     */
    synchronized String attestationKey(String reqJson) throws Exception {
        RequestAttestationKey req = RequestAttestationKey.fromJSON(reqJson);
        String aaid = req.getAAID();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        for (int a = 0; a < 3; a++) {
            MessageDigest outer = MessageDigest.getInstance("SHA1");
            outer.update(aaid.getBytes());
            MessageDigest inner = MessageDigest.getInstance("SHA1");
            byte[] marker = new byte[a + 1];
            Arrays.fill(marker, (byte) ('A' + a));
            inner.update(marker);
            inner.update(aaid.getBytes());
            inner.update(req.getSKI().getBytes());
            inner.update(req.getNonce());
            inner.update(req.getPubKey());
            outer.update(inner.digest());
            sha256.update(outer.digest());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(sha256.digest(), "HmacSHA256"));
        mac.update(aaid.getBytes());
        mac.update(req.getSKI().getBytes());
        mac.update(req.getNonce());
        mac.update(req.getPubKey());
        if (!MessageDigest.isEqual(mac.doFinal(), req.getHMAC())) {
            return null;
        }
        byte[] partKey = partKeys.get(aaid);
        if (partKey == null) {
            partKey = new byte[32];
            random.nextBytes(partKey);
            partKeys.put(aaid, partKey);
        }
        byte[] sym = new byte[32];
        random.nextBytes(sym);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sym, 0, 16, "AES"), new IvParameterSpec(sym, 16, 16));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(req.getPubKey())));
        ResponseAttestationKey resp = new ResponseAttestationKey();
        resp.setEncAttestationKey(aes.doFinal(partKey));
        resp.setEncSymmetryKey(rsa.doFinal(sym));
        return resp.toJSON();
    }
}
