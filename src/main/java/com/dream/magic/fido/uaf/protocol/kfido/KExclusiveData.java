/*
 * Bundles the extra data sent with a K-FIDO message: a protocol version, an optional certificate
 * description, certificate attribute records, data to be signed, extensions and an auth extension
 * string. Setters store byte inputs as Base64URL strings, and getters return those encoded strings
 * unchanged. toJSON and toJSONPrettyFormat run validate first. Validation requires a 1.0 version
 * and checks the certificate description when one is present.
 */
package com.dream.magic.fido.uaf.protocol.kfido;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.uaf.protocol.Version;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.dream.magic.fido.uaf.util.ObjectCheck;
import com.dream.magic.fido.uaf.util.UAFArray;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class KExclusiveData {

    private Version kuafSendVersion;
    private KCertificate kCertificate;
    private KCertificateInfo[] kCertificateInfos;
    private String[] kTobeSignData;
    private Extension[] exts;
    private String kReqAuthExt;

    public KExclusiveData() {
        this.kuafSendVersion = null;
        this.kCertificate = null;
        this.kCertificateInfos = null;
        this.kTobeSignData = null;
        this.exts = null;
        this.kReqAuthExt = null;

        // The empty Version has null parts, so validate fails until setVersion or fromJSON
        // supplies a 1.0 version.
        this.kuafSendVersion = new Version();
    }

    public void addExtension(Extension ext) {
        // The first addition creates a one-element array. Later additions go through
        // UAFArray.addObject, and the result replaces the field.
        if (this.exts == null) {
            this.exts = new Extension[1];
            exts[0] = ext;
        } else {
            this.exts = (Extension[]) UAFArray.addObject(ext, this.exts);
        }
    }

    public void addKCertificateInfo(KCertificateInfo kCertificateInfo) {
        if (this.kCertificateInfos == null) {
            this.kCertificateInfos = new KCertificateInfo[1];
            kCertificateInfos[0] = kCertificateInfo;
        } else {
            this.kCertificateInfos = (KCertificateInfo[]) UAFArray.addObject(kCertificateInfo, this.kCertificateInfos);
        }
    }

    /**
     * Creates an instance of KExclusiveData based on the provided JSON string format.
     *
     * @param json
     */
    public void fromJSON(String json) {
        // Copies five fields from the parsed instance. exts is not among them and keeps whatever
        // this object already held.
        KExclusiveData other = GJson.gson.fromJson(json, this.getClass());

        // assign the parsed frame/messages objects
        kuafSendVersion = other.getVersion();
        kCertificate = other.getKCertificate();
        kCertificateInfos = other.getKCertificateInfo();
        kTobeSignData = other.getTobeSignData();
        kReqAuthExt = other.getReqAuthExt();
    }

    public Extension[] getExtensions() {
        return exts;
    }

    public KCertificate getKCertificate() {
        return kCertificate;
    }

    public KCertificateInfo[] getKCertificateInfo() {
        return kCertificateInfos;
    }


    public String getReqAuthExt() {
        return kReqAuthExt;
    }

    public String[] getTobeSignData() {
        return kTobeSignData;
    }

    public Version getVersion() {
        return kuafSendVersion;
    }

    public void setExtensions(Extension[] exts) {
        this.exts = exts;
    }

    public void setKCertificate(KCertificate kCertificate) {
        this.kCertificate = kCertificate;
    }

    public void setKCertificateInfo(KCertificateInfo[] kCertificateInfos) {
        this.kCertificateInfos = kCertificateInfos;
    }

    /**
     * Stores the bytes Base64URL-encoded; getReqAuthExt returns that encoded string, not the
     * bytes.
     */
    public void setReqAuthExt(byte[] kReqAuthExt) {
        this.kReqAuthExt = Base64URLHelper.encodeToString(kReqAuthExt);
    }

    public void setTobeSignData(ArrayList<byte[]> kTobeSignData) {
        // Encodes each element in list order, so index i of the array matches index i of the list.
        // An empty list yields an empty array.
        this.kTobeSignData = new String[kTobeSignData.size()];
        for (int i = 0; i < kTobeSignData.size(); i++) {
            String s = Base64URLHelper.encodeToString(kTobeSignData.get(i));
            this.kTobeSignData[i] = s;
        }
    }

    public void setVersion(Version uafSendVersion) {
        this.kuafSendVersion = uafSendVersion;
    }

    public String toJSON() throws Exception {
        /**
         * Run the validation for this object first...
         *
         */
        validate();

        // Uses the shared GJson instance, while the pretty variant builds its own Gson.
        return GJson.gson.toJson(this);
    }

    public String toJSONPrettyFormat() throws Exception {
        /**
         * Run the validation for this object first...
         *
         */
        validate();

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        return gson.toJson(this);
    }

    public void validate() throws Exception {

        ObjectCheck objectCheck = new ObjectCheck((this.getClass().getName()));

        // Check 'Version' field
        objectCheck.setObject(kuafSendVersion);
        objectCheck.nullCheck();
        // Version.validate throws for missing parts or for any version other than 1.0.
        kuafSendVersion.validate();

        // Check 'CertInfo' field. this field is optional
        objectCheck.setObject(kCertificate);
        // The certificate is optional: null passes, but one that is present must satisfy its
        // delivery-type rules.
        if (kCertificate != null) {
            kCertificate.validCheckData();
        }
    }

}
