/*
 * Carries one confirmation as a serializable bean on top of PushServiceInfo's fields. Every field
 * here is a String starting as "", and the accessors only store and return values.
 */
package m.client.push.library.common;

/**
 * A read or receive confirmation of one push message (status "1" manual UPNS receive, "2"
 * receive, "3" read), carried to the ACTION_UPNS/ACTION_GCM receivers as "read_msg_info" or
 * "receive_msg_info".
 */
public class ReadMessageInfo extends PushServiceInfo {
	private String mSeqNo = "";
	private String mSenderCode = "";
	private String mSendDate = "";
	private String mDbIn = "";
	private String mStatus = "";
	/**
	 * The badge number's setter is setCurrentBadgeNo, not setBadgeNo, while its getter is
	 * getBadgeNo.
	 */
	private String mBadgeNo = "";
	private String mMsgUniqueKey = "";
	private String mPushKey = "";

	public String getSeqNo() { return mSeqNo; }
	public void setSeqNo(String seqNo) { mSeqNo = seqNo; }
	public String getSenderCode() { return mSenderCode; }
	public void setSenderCode(String senderCode) { mSenderCode = senderCode; }
	public String getSendDate() { return mSendDate; }
	public void setSendDate(String sendDate) { mSendDate = sendDate; }
	public String getDbIn() { return mDbIn; }
	public void setDbIn(String dbIn) { mDbIn = dbIn; }
	/**
	 * Status is plain text; nothing here limits it to the three codes, or checks it against the
	 * other fields.
	 */
	public String getStatus() { return mStatus; }
	public void setStatus(String status) { mStatus = status; }
	public String getBadgeNo() { return mBadgeNo; }
	public void setCurrentBadgeNo(String badgeNo) { mBadgeNo = badgeNo; }
	public String getMsgUniqueKey() { return mMsgUniqueKey; }
	public void setMsgUniqueKey(String msgUniqueKey) { mMsgUniqueKey = msgUniqueKey; }
	public String getPushKey() { return mPushKey; }
	public void setPushKey(String pushKey) { mPushKey = pushKey; }

	private static final long serialVersionUID = 1L;
}
