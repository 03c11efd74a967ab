/*
 * Holds the settings of one push-service client as strings that can be serialized: app id, user id
 * and name, device id and type, push ids, server URLs, the restart interval, the policy, the
 * version and the FCM token. Every field starts with a default value (empty, "GUEST", "A", "UPNS",
 * "user" or "3.6"), so a getter returns null only after null has been stored through a setter. The
 * accessors read or write the field directly and check nothing.
 */
package m.client.push.library.common;

import java.io.Serializable;

public class PushServiceInfo implements Serializable{
	// Common Info
	private String mAppId = "";			                    // Application 고유 값
	/**
	 * Both user id and user name default to "GUEST" until set.
	 */
	private String mCuid = "GUEST";
	private String mDeviceId = "";
	private String mDeviceType = "A";
	private String mPnsid = "UPNS";
	private String mPsid = "";
	private String mCname = "GUEST";
	private String mOldPsid = "";
	private String mReceivertServerUrl = "";		        // Receiver Server URL
	private String mUpnsServerUrl = "";		                // Upns Server URL
    private String mUpnsRestartInterval = "";
    private String mServerPolicy = "user";
    private String mVersion = "3.6";
    private String mFcmToken = "";
    /**
     * Leaves every field at its default value.
     */
    public PushServiceInfo() {

    }

    public String getFcmToken() { return mFcmToken; }

    public void setFcmToken(String fcmToken) { this.mFcmToken = fcmToken; }

    public String getAppId() {
		return mAppId;
	}

	public String getCname() {
		return mCname;
	}

	public String getCuid() {
		return mCuid;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getDeviceType() {
		return mDeviceType;
	}

	public String getOldPsid() {
		return mOldPsid;
	}

	public String getPnsid() {
		return mPnsid;
	}

	public String getPsid() {
		return mPsid;
	}

	public String getReceivertServerUrl() {
		return mReceivertServerUrl;
	}

    public String getServerPolicy() {
        return mServerPolicy;
    }

    public String getUpnsRestartInterval() {
        return mUpnsRestartInterval;
    }

    public String getUpnsServerUrl() {
		return mUpnsServerUrl;
	}

    public String getVersion() {
        return mVersion;
    }


    public void setAppId(String mAppId) {
		this.mAppId = mAppId;
	}
	public void setCname(String cname) {
		mCname = cname;
	}
	public void setCuid(String cuid) {
		mCuid = cuid;
	}
	public void setDeviceId(String mDeviceId) {
		this.mDeviceId = mDeviceId;
	}
	public void setDeviceType(String mDeviceType) {
		this.mDeviceType = mDeviceType;
	}
	public void setOldPsid(String mOldPsid) {
		this.mOldPsid = mOldPsid;
	}
	public void setPnsid(String mPnsid) {
		this.mPnsid = mPnsid;
	}
	public void setPsid(String mPsid) {
		this.mPsid = mPsid;
	}
	public void setReceivertServerUrl(String mReceivertServerUrl) {
		this.mReceivertServerUrl = mReceivertServerUrl;
	}
    public void setServerPolicy(String mServerPolicy) {
        this.mServerPolicy  = mServerPolicy;
    }


    public void setUpnsRestartInterval(String restartInterval) {
        this.mUpnsRestartInterval = restartInterval;
    }

    public void setUpnsServerUrl(String mUpnsServerUrl) {
		this.mUpnsServerUrl = mUpnsServerUrl;
	}

    public void setVersion(String version) {
        this.mVersion = version;
    }

    /**
     * Fixed so that data serialized earlier can still be read after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = -4595834181947128082L;
}
