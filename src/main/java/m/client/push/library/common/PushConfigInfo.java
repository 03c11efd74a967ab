/*
 * Holds the push settings as a serializable bean whose fields all start at a default, so a setting
 * the parser never sets keeps its default, and the whole object can travel in an Intent extra.
 * Strings start as "" rather than null. Only the UPNS service type setter maps null back to its
 * default, and every other setter stores what it is given, null included. Numeric settings such as
 * the timeout and the restart interval are kept as text.
 */
package m.client.push.library.common;

import java.io.Serializable;

/**
 * The push configuration that PushHandler parses from the asset res/Manifest.xml; it travels
 * with START_PUSHSERVICE as "push_config_info".
 */
public class PushConfigInfo implements Serializable {
	/**
	 * The push type and the property push type are separate fields, both defaulting to "UPNS";
	 * setting one leaves the other unchanged.
	 */
	private String mPushType = "UPNS";
	private String mPropertyPushType = "UPNS";
	/**
	 * The index text and its flag are independent: setting the indexes does not set
	 * mIsSecurityIndexes.
	 */
	private String mSecurityIndexes = "";
	private boolean mIsSecurityIndexes = false;
	private boolean mFileLog = false;
	/**
	 * Guest use is the only boolean that defaults to true; file log, data encryption and
	 * permission use start as false.
	 */
	private boolean mAllowGuest = true;
	private boolean mDataEnc = false;
	private String mPushPage = "";
	private String mReceiverServerUrl = "";
	private String mLogServerUrl = "";
	/**
	 * Text, empty by default; this class does no number parsing or range check on it.
	 */
	private String mTimeout = "";
	private String mDeviceType = "mobile";
	private String mVersion = "4.0";
	private String mCustomerCode = "";
	private String mServerPolicy = "user";
	private String mGcmSenderId = "";
	private boolean mUsePermission = false;
	private String mUpnsServiceType = "inapp";
	private String mAgentApkName = "";
	private String mAgentPackageName = "";
	private String mUpnsClassPath = "";
	private String mUpnsRestartInterval = "";
	private String mReceiveConfirmType = "auto";
	private String mUpnsServerUrl = "";

	public String getPushType() { return mPushType; }
	public void setPushType(String pushType) { mPushType = pushType; }
	public String getPropertyPushType() { return mPropertyPushType; }
	public void setPropertyPushType(String propertyPushType) { mPropertyPushType = propertyPushType; }
	public String getSecurityIndexes() { return mSecurityIndexes; }
	public void setSecurityIndexes(String securityIndexes) { mSecurityIndexes = securityIndexes; }
	/**
	 * Boolean accessors are not named in pairs: setFileLog goes with getIsFileLog and setDataEnc
	 * with getIsDataEnc, while the others keep the same stem.
	 */
	public boolean getIsSecurityIndexes() { return mIsSecurityIndexes; }
	public void setIsSecurityIndexes(boolean isSecurityIndexes) { mIsSecurityIndexes = isSecurityIndexes; }
	public boolean getIsFileLog() { return mFileLog; }
	public void setFileLog(boolean fileLog) { mFileLog = fileLog; }
	public boolean getAllowGuest() { return mAllowGuest; }
	public void setAllowGuest(boolean allowGuest) { mAllowGuest = allowGuest; }
	public boolean getIsDataEnc() { return mDataEnc; }
	public void setDataEnc(boolean dataEnc) { mDataEnc = dataEnc; }
	public String getPushPage() { return mPushPage; }
	public void setPushPage(String pushPage) { mPushPage = pushPage; }
	public String getReceiverServerUrl() { return mReceiverServerUrl; }
	public void setReceiverServerUrl(String receiverServerUrl) { mReceiverServerUrl = receiverServerUrl; }
	public String getLogServerUrl() { return mLogServerUrl; }
	public void setLogServerUrl(String logServerUrl) { mLogServerUrl = logServerUrl; }
	public String getTimeout() { return mTimeout; }
	public void setTimeout(String timeout) { mTimeout = timeout; }
	public String getDeviceType() { return mDeviceType; }
	public void setDeviceType(String deviceType) { mDeviceType = deviceType; }
	public String getVersion() { return mVersion; }
	public void setVersion(String version) { mVersion = version; }
	public String getCustomerCode() { return mCustomerCode; }
	public void setCustomerCode(String customerCode) { mCustomerCode = customerCode; }
	public String getServerPolicy() { return mServerPolicy; }
	public void setServerPolicy(String serverPolicy) { mServerPolicy = serverPolicy; }
	public String getGcmSenderId() { return mGcmSenderId; }
	public void setGcmSenderId(String gcmSenderId) { mGcmSenderId = gcmSenderId; }
	public boolean getUsePermission() { return mUsePermission; }
	public void setUsePermission(boolean usePermission) { mUsePermission = usePermission; }
	public String getUpnsServiceType() { return mUpnsServiceType; }
	/**
	 * The only setter with a null guard, so getUpnsServiceType never returns null and falls back
	 * to "inapp".
	 */
	public void setUpnsServiceType(String upnsServiceType) { mUpnsServiceType = upnsServiceType == null ? "inapp" : upnsServiceType; }
	public String getAgentApkName() { return mAgentApkName; }
	public void setAgentApkName(String agentApkName) { mAgentApkName = agentApkName; }
	public String getAgentPackageName() { return mAgentPackageName; }
	public void setAgentPackageName(String agentPackageName) { mAgentPackageName = agentPackageName; }
	public String getUpnsClassPath() { return mUpnsClassPath; }
	public void setUpnsClassPath(String upnsClassPath) { mUpnsClassPath = upnsClassPath; }
	public String getUpnsRestartInterval() { return mUpnsRestartInterval; }
	public void setUpnsRestartInterval(String upnsRestartInterval) { mUpnsRestartInterval = upnsRestartInterval; }
	public String getReceiveConfirmType() { return mReceiveConfirmType; }
	public void setReceiveConfirmType(String receiveConfirmType) { mReceiveConfirmType = receiveConfirmType; }
	public String getUpnsServerUrl() { return mUpnsServerUrl; }
	public void setUpnsServerUrl(String upnsServerUrl) { mUpnsServerUrl = upnsServerUrl; }

	/**
	 * Declared explicitly, so adding or removing fields does not by itself change the version that
	 * deserialization checks.
	 */
	private static final long serialVersionUID = 1L;
}
