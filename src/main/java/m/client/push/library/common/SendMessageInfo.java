/*
 * Describes one outgoing push message as a serializable bean extending PushServiceInfo. Every
 * field is a String defaulting to "", so an unset field reads back as empty rather than null
 * unless a setter was given null. The class only stores values, with no validation or encoding.
 */
package m.client.push.library.common;

/**
 * A push message to send through the receiver server (rcv_register_message.ctl), carried to
 * the ACTION_UPNS/ACTION_GCM receivers as "send_msg_info".
 */
public class SendMessageInfo extends PushServiceInfo {
	private String mMessage = "";
	private String mSound = "";
	private String mSendDate = "";
	private String mType = "";
	private String mSender = "";
	private String mExt = "";
	private String mPriority = "";
	/**
	 * Public push and badge use are held as text, not as booleans, and the class does not check
	 * their values.
	 */
	private String mIsPublicPush = "";
	private String mServiceCode = "";
	private String mUseBadgeNo = "";

	public String getMessage() { return mMessage; }
	public void setMessage(String message) { mMessage = message; }
	public String getSound() { return mSound; }
	public void setSound(String sound) { mSound = sound; }
	public String getSendDate() { return mSendDate; }
	public void setSendDate(String sendDate) { mSendDate = sendDate; }
	public String getType() { return mType; }
	public void setType(String type) { mType = type; }
	public String getSender() { return mSender; }
	public void setSender(String sender) { mSender = sender; }
	public String getExt() { return mExt; }
	public void setExt(String ext) { mExt = ext; }
	public String getPriority() { return mPriority; }
	public void setPriority(String priority) { mPriority = priority; }
	public String getIsPublicPush() { return mIsPublicPush; }
	public void setIsPublicPush(String isPublicPush) { mIsPublicPush = isPublicPush; }
	public String getServiceCode() { return mServiceCode; }
	public void setServiceCode(String serviceCode) { mServiceCode = serviceCode; }
	public String getUseBadgeNo() { return mUseBadgeNo; }
	public void setUseBadgeNo(String useBadgeNo) { mUseBadgeNo = useBadgeNo; }

	/**
	 * Declared explicitly, so field changes alone do not alter the serialized class version.
	 */
	private static final long serialVersionUID = 1L;
}
