/*
 * Maps each ReceiverService operation to the inherited pushServiceTask, passing the request object
 * and a numeric task code. Registration compares the PSID stored under "GCM_PSID" with the
 * incoming one to choose between code 1 and code 2. The date checks compare a stored integer date
 * against a cutoff from DateUtils.getDate, shifted back by a stored period, to choose code 0.
 * getServerConfig and getReconnectInfo do nothing.
 */
package m.client.push.library.service;

import android.content.Context;

import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.utils.DateUtils;
import m.client.push.library.utils.PushUtils;

import org.json.JSONObject;

public abstract class GCMReceiverService extends ReceiverService {
    private static final String TAG = GCMReceiverService.class.getSimpleName();

    public GCMReceiverService() {
    }

    @Override
    public void getServerConfig(Context context) {
    }

    @Override
    public void registService(Context context, PushServiceInfo pushServiceTaskInfo) {
        // The stored value is compared with equals, so this lookup must return a non-null string.
        String oldPsid = PushUtils.getStringFromStorage("GCM_PSID", context);

        // An empty stored PSID selects task code 1 with no oldPsid set.
        if (oldPsid.equals("")) {
            this.pushServiceTask(context, pushServiceTaskInfo, 1);
            PushLog.d(TAG, "[registService] REGISTER_PUSHSERVICE 1");
        } else if (oldPsid.equals(pushServiceTaskInfo.getPsid())) {
            DateUtils dateUtils = new DateUtils();
            int chkPeriod = PushUtils.getIntFromStorage("1", context, 1);
            String oldDate = PushUtils.getStringFromStorage("0", context, "0");
            // Integer.parseInt throws NumberFormatException if the stored date is not purely
            // numeric.
            int old = Integer.parseInt(oldDate);
            int newDate = Integer.parseInt(dateUtils.getDate(-1 * chkPeriod, ""));
            PushLog.d(TAG, "[registService] localUpdateDate:" + oldDate + ", chkDate:" + newDate);
            pushServiceTaskInfo.setOldPsid(oldPsid);
            pushServiceTaskInfo.setPsid(pushServiceTaskInfo.getPsid());
            this.pushServiceTask(context, pushServiceTaskInfo, 1);
            PushLog.d(TAG, "[registService] REGISTER_PUSHSERVICE 6");
        } else {
            pushServiceTaskInfo.setOldPsid(oldPsid);
            pushServiceTaskInfo.setPsid(pushServiceTaskInfo.getPsid());
            this.pushServiceTask(context, pushServiceTaskInfo, 2);
            PushLog.d(TAG, "[registService] UPDATE_PUSHSERVICE 2");
        }

    }

    @Override
    public void checkOnService(Context context, PushServiceInfo pushServiceTaskInfo) {
        // The period read under key "2" defaults to 2, unlike the key "1" period used by the other
        // checks.
        int chkPeriod = PushUtils.getIntFromStorage("2", context, 2);
        String oldDate = PushUtils.getStringFromStorage("0", context, "0");
        DateUtils dateUtils = new DateUtils();
        int old = Integer.parseInt(oldDate);
        int newDate = Integer.parseInt(dateUtils.getDate(-1 * chkPeriod, ""));
        // Code 0 is sent only when no date was stored ("0") or the stored date is older than the
        // cutoff. Example: stored 100 and cutoff 105 gives 100 < 105, so the task is sent. Stored
        // 105 sends nothing.
        if (oldDate.equals("0") || old < newDate) {
            this.pushServiceTask(context, pushServiceTaskInfo, 0);
            PushLog.d(TAG, "#### registService ~~! CHECK_ON_PUSHSERVICE");
        }
    }

    @Override
    public void updatePushServiceDate(Context context, PushServiceInfo pushServiceTaskInfo) {
        PushLog.d(TAG, "##### upPushServiceDate call");
        DateUtils dateUtils = new DateUtils();
        int chkPeriod = PushUtils.getIntFromStorage("1", context, 1);
        String oldDate = PushUtils.getStringFromStorage("0", context, "0");
        int old = Integer.parseInt(oldDate);
        int newDate = Integer.parseInt(dateUtils.getDate(-1 * chkPeriod, ""));
        PushLog.d(TAG, "######### checkLocalUpdateDate:" + oldDate + " ::: checkDate:" + newDate);
        // A stale or missing date sends code 0; a recent date falls through to code 1.
        if (oldDate.equals("0") || old < newDate) {
            this.pushServiceTask(context, pushServiceTaskInfo, 0);
        } else {
            this.pushServiceTask(context, pushServiceTaskInfo, 1);
        }

    }

    /**
     * Builds the request from stored values instead of from caller data, then sends task code 3.
     */
    @Override
    public void unRegistService(Context context) {
        PushServiceInfo pushServiceTaskInfo = new PushServiceInfo();
        pushServiceTaskInfo.setAppId(PushUtils.getAppId(context));
        pushServiceTaskInfo.setDeviceId(PushUtils.getStringFromStorage("DEVICE_ID", context));
        pushServiceTaskInfo.setPnsid("GCM");
        // The literals "GUEST" and "GCM" are passed to getCUID as they stand.
        pushServiceTaskInfo.setCuid(PushUtils.getCUID(context, "GUEST", "GCM"));
        pushServiceTaskInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));

        this.pushServiceTask(context, pushServiceTaskInfo, 3);
    }

    @Override
    public void getReconnectInfo(Context context) {
    }

    @Override
    public void registServiceAndUser(Context context, PushServiceInfo paramPushServiceInfo) {
        // The remaining operations are direct code mappings: 4/5 for user registration, 6/7 for
        // acknowledgements, 8 for sending, 10/11 for groups, and 13, 14 and 15 here and below.
        pushServiceTask(context, paramPushServiceInfo, 13);
    }

    @Override
    public void sendSentAck(Context context, ReadMessageInfo paramReadMessageInfo) {
        pushServiceTask(context, paramReadMessageInfo, 6);
    }

    @Override
    public void sendReadAck(Context context, ReadMessageInfo paramReadMessageInfo) {
        pushServiceTask(context, paramReadMessageInfo, 7);
    }

    @Override
    public void sendMessage(Context context, SendMessageInfo paramSendMessageInfo) {
        pushServiceTask(context, paramSendMessageInfo, 8);
    }

    @Override
    public void initBadgeNo(Context context, JSONObject paramJSONObject) {
        pushServiceTask(context, paramJSONObject, 14);
    }

    @Override
    public void reqAppAvlie(Context context, JSONObject paramJSONObject) {
        pushServiceTask(context, paramJSONObject, 15);
    }

    @Override
    public void registPushUser(Context context, PushServiceInfo paramPushServiceInfo) {
        pushServiceTask(context, paramPushServiceInfo, 4);
    }

    @Override
    public void unregistPushUser(Context context, PushServiceInfo parampushServiceInfo) {
        pushServiceTask(context, parampushServiceInfo, 5);
    }

    @Override
    public void regGroup(Context context, String groupIdsString) {
        pushServiceTask(context, groupIdsString, 10);
    }

    @Override
    public void unregGroup(Context context, String groupIdsString) {
        pushServiceTask(context, groupIdsString, 11);
    }

}
