/*
 * Runs the device side of a push-registration protocol against a receiver server. pushServiceTask
 * maps a task number to one private request method and runs it on a shared thread pool. Each
 * request method builds a form map, posts it through PushNetworkManager and returns a String map
 * with at least RESULT_CODE and RESULT_MSG, which is copied and handed to the subclass through
 * taskCompleted. Most request methods first obtain an auth key from getAuthKey, which reuses a key
 * cached through PushUtils.setVariable and asks the server only when the cache is empty.
 * Successful registration calls persist PSID, CUID and the UPNS server URL to storage and may
 * start or reconnect the push connection through PushManager or UPNSJobService.
 */
package m.client.push.library.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.network.PushNetworkManager;
import m.client.push.library.utils.DateUtils;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the public abstract operations. This base class supplies task dispatch, the
 * shared auth-key cache handling and one request method per task number, all of which report
 * through taskCompleted.
 */
public abstract class ReceiverService {

  //--------------------------
  private static final String TAG = ReceiverService.class.getSimpleName();
  /**
   * Static, so it is shared by every instance: it points at the latest REGISTER_SERVICE_AND_USER
   * task from the moment it is scheduled until its result is delivered or a retry is queued, and
   * is null otherwise.
   */
  public  static AsyncTask<Void, Void, Void> mPushRegTask;
  /**
   * Executor used by pushServiceTask instead of AsyncTask's default serial executor, so several
   * push tasks can run at the same time.
   */
  public static Executor THREAD_POOL_EXECUTOR;
  //--------------------------

  static {
    // With an unbounded LinkedBlockingQueue, a ThreadPoolExecutor adds threads beyond the core
    // size only when the queue refuses a task, which this queue does not do. So at most 5 tasks
    // run at once, and later ones wait in the queue.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 50, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    // Lets even the 5 core threads end after 60 seconds without work, so an idle pool holds no
    // threads.
    executor.allowCoreThreadTimeOut(true);
    THREAD_POOL_EXECUTOR = executor;
  }

  // GCM retry params
  private final int DEFAULT_MAX_ATTEMPTS = 2;
  /**
   * Base wait between registration attempts. regPushService and regServiceAndUser add
   * random.nextInt(1000), so the first wait lies between 2000 and 2999 ms and doubles after each
   * failed attempt. DEFAULT_MAX_ATTEMPTS (2) bounds regPushService and is the fallback limit in
   * regServiceAndUser.
   */
  private final int BACKOFF_MILLI_SECONDS = 2000;
  /**
   * Upper bound of 120000 ms, applied only by the backoff in regServiceAndUser.
   */
  private final int MAX_BACKOFF_MILLI_SECONDS = 1000 * 60 * 2;

  /**
   * Static retry counter shared by all tasks. doInBackground queues an auth-key retry only while
   * it is below 1. When a task finishes while it is 1 or more, the counter is reset to 0 and that
   * task's result is delivered whatever its code.
   */
  public static int retrycount = 0;

  // --------------------------
  private final Random random = new Random();
  /**
   * Written by each request method just before it copies the key into its own form map. Concurrent
   * tasks of one instance share this field, and getAuthKey() returns whichever key was written
   * last.
   */
  private String mAuthKey = "";
  /**
   * Latest task created by pushServiceTask. It is cleared after that task's result has been handed
   * to taskCompleted, or after it queued a retry.
   */
  private AsyncTask<Void, Void, Void> mPushServiceTask;
  /**
   * 변수 설명
   * TASK_NO
   * int값으로 넘어온 태스크번호로 아래 case문에서 해당 switch처리해서 Push관련 Task반환
   * */
  public final int IS_REGISTERED_SERVICE	= 0; //Push 정보 체크
  /**
   * Being final fields with constant initializers, these are constant expressions, which is what
   * lets the switch in doInBackground use them as case labels. Each value from 0 to 16 selects
   * exactly one case.
   */
  public final int REGISTER_PUSHSERVICE 	= 1; //신규 채널 등록
  public final int UPDATE_PUSHSERVICE  	= 2; //채널 정보 갱신
  public final int UNREG_PUSHSERVICE 	= 3; //채널 해지
  public final int REGISTER_USER 			  = 4; //고객 등록
  public final int UNREGISTER_USER 		  = 5; //고객 해지
  public final int SENT_MSG_ACK 			  = 6; //수신 확인 전송
  public final int READ_MSG_ACK 			  = 7; //읽음 확인 전송
  public final int SEND_MESSAGE 			  = 8; //PUSH Message 전송
  public final int GET_SERVER_CONFIG 	  = 9;  //PUSH Reconnect 값 가져오기
  public final int REG_GROUP 	  		    = 10;  //그룹등록
  public final int UNREG_GROUP 	  		  = 11;  //그룹해제
  /**
   * Needs no server call: the dispatcher answers this task number with a fixed 200 / SUCCESS map.
   */
  public final int REGISTERED_PUSHSERVICE = 12; //이미 등록된 푸시서비스
  /**
   * Handled by regServiceAndUser, which registers the channel and the customer in one request. It
   * is also the only task number tracked in mPushRegTask.
   */
  public final int REGISTER_SERVICE_AND_USER = 13; //채널+고객등록 합병
  public final int INITBADGENO = 14; //뱃지 번호 초기화
  public final int REQ_APPALIVE = 15; //앱 켜져 있는지 여부 확인
  /**
   * Handled by reAllocateUpns, which asks the server for a new UPNS address and stores it.
   */
  public final int GET_RECONNECT_INFO = 16;//실패시 주소 재할당 받기

  public abstract void checkOnService(Context context, PushServiceInfo pushServiceInfo);

  public abstract void registService(Context context, PushServiceInfo pushServiceInfo);

  public abstract void updatePushServiceDate(Context context, PushServiceInfo pushServiceInfo);

  public abstract void unRegistService(Context context);

  public abstract void registPushUser(Context context, PushServiceInfo pushServiceInfo);

  public abstract void registServiceAndUser(Context context, PushServiceInfo pushServiceInfo);

  public abstract void unregistPushUser(Context context, PushServiceInfo pushServiceInfo);

  public abstract void sendSentAck(Context context, ReadMessageInfo readMessageInfo);

  public abstract void initBadgeNo(Context context,JSONObject jsonObject);

  public abstract void sendReadAck(Context context, ReadMessageInfo readMessageInfo);

  public abstract void sendMessage(Context context, SendMessageInfo sendMessageInfo);

  public abstract void getServerConfig(Context context);

  public abstract void regGroup(Context context,String useGroup);

  public abstract void unregGroup(Context context,String unuseGroup);

  /**
   * Receives a private copy of the result map of each task that did not queue a retry. It is
   * called on a newly started plain thread, not on the main thread. The map may be empty when the
   * request method returned null or threw.
   */
  public abstract void taskCompleted(Map<String, String> resultMap);

  /**
   * Named as declared; it is unrelated by signature to the private reqAppAlive request method,
   * which the REQ_APPALIVE task number uses.
   */
  public abstract void reqAppAvlie(Context applicationContext,JSONObject jsonObject);

  public abstract void getReconnectInfo(Context applicationContext);

  /**
   * taskNo에 해당하는 작업을 백그라운드에서 수행하고 결과를 taskCompleted로 전달
   * @param context 컨텍스트
   * @param obj 태스크별 obj (객체일수도 있으므로...)
   * @param taskNo 작업번호
   */
  public void pushServiceTask(final Context context, final Object obj, final int taskNo) {
    // Only logs failures while building or submitting the task. If this path fails, no result ever
    // reaches taskCompleted.
    try {

      // The fields of the anonymous task carry the outcome from doInBackground to onPostExecute.
      // resultCode starts as "200", so a task that produced no map is treated as a success and is
      // never retried.
      final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        public Map<String, String> resultMap = null;
        public String resultCode = "200"; //성공
        public String resultMsg = "";
        // Set when doInBackground has scheduled a fresh copy of this task. It tells onPostExecute
        // to skip delivery, because the copy will report its own result.
        public boolean retryQueued = false;


        @Override
        public Void doInBackground(Void... params) {

          try {

            // Each case stores the map returned by one request method. The default case leaves
            // resultMap null, so an unknown task number ends with an empty map delivered to
            // taskCompleted.
            switch (taskNo) {
              case IS_REGISTERED_SERVICE: // Push 서비스 등록 체크
                resultMap = checkOnPushService(context, obj);
                // Accepts either success form of the code. ISREGISTER is always present here,
                // because checkOnPushService puts "Y" into its map before any step that can
                // return.
                if (((String) resultMap.get("RESULT_CODE")).equals("200") || resultMap.get("RESULT_CODE").equals("0000")) {
                  if (resultMap.get("ISREGISTER").equals("N")) {
                    Logger.e( "is register : N ==> re register push service");
                    // Clears the CUID on the caller's own PushServiceInfo before re-registering.
                    // regPushService then substitutes "GUEST" for the empty CUID, and the changed
                    // object is what a later retry of this task would reuse.
                    PushServiceInfo item = (PushServiceInfo) obj;
                    item.setCuid("");
                    resultMap = regPushService(context, item);        //채널 자동 재등록
                  } else if(resultMap.get("ISREGISTER").equals("C")){
                    Logger.w( "사용자 재등록 필요 ");
                    // Code 500 is neither 400 nor 40100, so this state is reported to
                    // taskCompleted without any auth-key retry.
                    resultMap.put("RESULT_CODE", "500");
                  }
                }

                break;
              case REGISTER_PUSHSERVICE: // 서비스등록
                Logger.i( "REGISTER_PUSHSERVICE");
                resultMap = regPushService(context, obj);

                break;
              case UPDATE_PUSHSERVICE: // 상태값 업데이트
                // Sends the same request as REGISTER_PUSHSERVICE; only the PushServiceInfo passed
                // in differs.
                PushServiceInfo param = (PushServiceInfo) obj;
                param.setPsid(param.getPsid());
                resultMap = regPushService(context, param);
                break;
              case UNREG_PUSHSERVICE: // 서비스해지
                resultMap = unregPushService(context, obj);
                break;
              case REGISTER_USER: // 회원등록
                resultMap = regPushUser(context, obj);
                break;
              case UNREGISTER_USER: // 회원등록해지
                resultMap = unregPushUser(context, obj);
                break;
              case SENT_MSG_ACK: // 발송된 Message ACK
                resultMap = sentMsgAck(context, obj);
                break;
              case READ_MSG_ACK: // 수신한 Message ACK
                resultMap = readMsgAck(context, obj);
                break;
              case SEND_MESSAGE: // Message 발송
                resultMap = sendMsg(context, obj);
                break;
              case GET_SERVER_CONFIG: // 서버설정값받기(재접속시간,keepalive_period)
                resultMap = getConfigFromServer(context);
                break;
              case REG_GROUP:
                resultMap = regGroup(context,obj);
                break;
              case UNREG_GROUP:
                resultMap = unregGroup(context,obj);
                break;
              case REGISTERED_PUSHSERVICE: // 이미등록된 푸쉬서비스
                // resultMap was just set to null by the field initializer, so this always builds a
                // new map.
                if (resultMap == null) {
                  resultMap = new HashMap<String, String>();
                }
                resultMap.put("RESULT_CODE", "200");
                resultMap.put("RESULT_MSG", "SUCCESS");
                break;
              case REGISTER_SERVICE_AND_USER:
                resultMap = regServiceAndUser(context, obj);
                break;
              case INITBADGENO:
                resultMap = initBadgeNo(context, obj);
                break;
              case REQ_APPALIVE:
                resultMap = reqAppAlive(context, obj);
                break;
              case GET_RECONNECT_INFO:
                resultMap = reAllocateUpns(context);
                break;
              default:
                Logger.e( ":::::::::::::" + taskNo);
                break;
            }
          } catch (Exception exception) {
            Logger.e( "error : network fail");
            if (PushUtils.mIsSendLog) {
              LogNetworkManager.getInstance(context).sendErrorLog(Logger.getTraceLog(exception));
            }
          }

          if (resultMap != null) {
            resultCode = resultMap.get("RESULT_CODE");
            resultMsg = resultMap.get("RESULT_MSG");
          }

          // One auth-key retry per chain. For example, a first task gets 400 while the counter is
          // 0: it clears the cached key, queues a copy of itself and raises the counter to 1. When
          // the copy finishes, the counter is 1, so it is reset to 0 and the copy's result is
          // delivered even if it is 400 again.
          if (ReceiverService.retrycount < 1) {
            if (resultCode != null) {
              // 400 is what the request methods write when getAuthKey fails. 40100 is passed
              // through unchanged from a server HEADER by checkHeader.
              if (resultCode.equals("400") || (resultCode.equals("40100"))) {
                // 인증키 초기화 후 1회 재시도
                try {
                  // This cast only succeeds for tasks whose obj is a PushServiceInfo. A String
                  // group number, a ReadMessageInfo or a JSONObject throws here, and a null obj
                  // throws on getPnsid. The catch below then clears both cached keys.
                  PushServiceInfo param = (PushServiceInfo) obj;
                  if (param.getPnsid() != null) {
                    // Mirrors the cache-name choice in getAuthKey: only "GCM" maps to GCM_AUTHKEY,
                    // and every other pnsid maps to UPNS_AUTHKEY.
                    String authkeyName = param.getPnsid().equals("GCM") ? "GCM_AUTHKEY" : "UPNS_AUTHKEY";
                    PushUtils.setVariable(context, authkeyName, "");

                  } else {
                    PushUtils.setVariable(context, "GCM_AUTHKEY", "");
                    PushUtils.setVariable(context, "UPNS_AUTHKEY", "");
                  }
                  // Clearing the cached key first makes the queued copy's getAuthKey ask the
                  // server for a new key instead of reusing the rejected one.
                  pushServiceTask(context, obj, taskNo);
                  retrycount++;
                } catch (Exception e) {
                  PushUtils.setVariable(context, "GCM_AUTHKEY", "");
                  PushUtils.setVariable(context, "UPNS_AUTHKEY", "");
                  pushServiceTask(context, obj, taskNo);
                  retrycount++;
                }
                retryQueued = true;

                return null;
              }
            }
            // Reached with the counter still 0 and a code that needs no retry, so the counter is
            // left as it is and the result is delivered.
            return null;
          }
          // Reached only when an earlier task raised the counter, so whichever task finishes next
          // re-arms the single retry.
          retrycount = 0;  //try횟수 0 초기화
          return null;
        }

        // AsyncTask runs onPostExecute on the main thread, so the callback is moved to its own
        // thread below.
        @Override
        public void onPostExecute(Void result) {
          // A 400 or 40100 result that queued a retry does not reach taskCompleted. Only the
          // task references are dropped here, and the queued retry delivers its own result.
          if (retryQueued) {
            mPushServiceTask = null;
            if (taskNo == REGISTER_SERVICE_AND_USER) {
              mPushRegTask = null;
            }
            return;
          }

          // A task that produced no map still reports, with an empty map that contains no
          // RESULT_CODE.
          if (resultMap == null) {
            resultMap = new HashMap<String, String>();
          }

          // Copies the result so the subclass gets a map that this task no longer touches.
          final Map<String, String> map = new HashMap<String, String>();
          map.putAll(resultMap);
          Thread thread = new Thread() {
            @Override
            public void run() {
              // The task references are cleared only after taskCompleted returns. Until then,
              // mPushServiceTask and mPushRegTask still point at this task.
              taskCompleted(map);
              mPushServiceTask = null;

              if (taskNo == REGISTER_SERVICE_AND_USER) {
                mPushRegTask = null;
              }
            }
          };
          thread.start();

        }
      };

      // Both references are set before execution starts, so the task is visible as pending for its
      // whole run.
      mPushServiceTask = task;

      if (taskNo == REGISTER_SERVICE_AND_USER) {
        mPushRegTask = task;
      }

      // Uses the shared pool so push tasks can run in parallel (up to 5 at once) instead of
      // queuing behind every other AsyncTask in the app.
      task.executeOnExecutor(THREAD_POOL_EXECUTOR);

    } catch (Exception exception) {
      Logger.getTraceLog(exception);
    }

  }

  /**
   * Normalises the server HEADER into resultMap: RESULT_CODE "0000" becomes "200", and any other
   * code is stored trimmed as is. A body that is not JSON leaves resultMap untouched; callers that
   * then parse the body with Gson fail there and record their own code.
   */
  private void checkHeader(String responseBody, Map<String, String> resultMap) {
    JSONObject json;
    try {
      json = new JSONObject(responseBody);

      // A missing HEADER makes optJSONObject return null, and the call below then throws a
      // NullPointerException. That is not a JSONException, so it reaches the caller's generic
      // catch, which records 600.
      JSONObject header = json.optJSONObject("HEADER");
      String resultCode = (header.optString("RESULT_CODE")).trim();
      resultMap.put("RESULT_CODE", resultCode);
      if (resultCode.equals("0000")) {
        resultMap.put("RESULT_CODE", "200");
      }

      // BODY is copied only when it is a JSON object. The registration responses carry BODY as an
      // array, for which optJSONObject returns null, so no BODY entry is added for them.
      JSONObject body = json.optJSONObject("BODY");

      if (body != null) {
        resultMap.put("BODY", body.toString());
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 이미 등록된 채널인지 서버에 확인하여<br>
   * 등록 상태(ISREGISTER: Y, C, N)를 결과값에 담는다
   */
  private Map<String, String> checkOnPushService(Context context, Object obj) {
    // Posts to rcv_get_service.ctl at the URL taken from serviceinfo, not from storage. It reports
    // the server's ISREGISTERED value as ISREGISTER: "Y", "C" or "N".
    PushServiceInfo serviceinfo = (PushServiceInfo) obj;
    String url = serviceinfo.getReceivertServerUrl() + "rcv_get_service.ctl";
    Map<String, String> resultMap = new HashMap<String, String>();


    // Starting with success and ISREGISTER "Y" guarantees that both keys exist on every return
    // path, including the early auth-failure return. The dispatcher relies on this.
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");
    resultMap.put("ISREGISTER", "Y");
    try {
      mAuthKey = getAuthKey(context, serviceinfo.getCuid(), serviceinfo.getPsid(), serviceinfo.getReceivertServerUrl(), serviceinfo.getPnsid());
    } catch (Exception exception) {
      // Code 400 makes doInBackground clear the cached auth key and try the whole task once more.
      resultMap.put("RESULT_CODE", "400");
      resultMap.put("RESULT_MSG", "인증키 오류: " + exception.getMessage());
      return resultMap;
    }

    Map<String, String> map = new HashMap<String, String>();
    map.put("AUTHKEY", mAuthKey);


    map.put("PSID", serviceinfo.getPsid());
    map.put("APP_ID", serviceinfo.getAppId());
    map.put("CUID", serviceinfo.getCuid());
    map.put("DEVICE_ID", serviceinfo.getDeviceId());
    map.put("DEVICE_TYPE", serviceinfo.getDeviceType());
    map.put("PNSID", serviceinfo.getPnsid());


    // APNS_MODE is always sent as "UNKNOWN". If reading the device or app version throws, the
    // version fields fall back to "UNKNOWN" instead of aborting the request.
    try {
      map.put("DEVICE_MD", Build.MODEL);
      map.put("OS_VER", Integer.toString(Build.VERSION.SDK_INT));
      map.put("APP_VER", PushUtils.getApplictionVersion(context));
      map.put("APNS_MODE", "UNKNOWN");
    } catch (Exception e) {
      map.put("DEVICE_MD", "UNKNOWN");
      map.put("OS_VER", "UNKNOWN");
      map.put("APP_VER", "UNKNOWN");
    }


    String body = "";

    try {
      PushNetworkManager httpManager = new PushNetworkManager();
      // The timeout comes from storage under KEY_RECEIVER_SERVER_TIMEOUT, defaulting to 10000. The
      // same pattern is repeated in most request methods.
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      body = httpManager.post(url, map, context);
      checkHeader(body, resultMap);
      // The body is parsed a second time with Gson because the per-channel details are read from
      // the first element of the BODY array.
      JsonObject json = new JsonParser().parse(body).getAsJsonObject();
      JsonObject header = json.getAsJsonObject("HEADER");
      JsonArray jsonArray = json.getAsJsonArray("BODY");
      DateUtils mDateUtils = new DateUtils();

      if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
        JsonObject object = jsonArray.get(0).getAsJsonObject();
        if (object.get("ISREGISTERED").getAsString().equals("Y")) {
          String psid = serviceinfo.getPsid();
          // An empty psid in the request falls back to the stored channel id: UPNS_PSID, or
          // GCM_PSID when pnsid is "GCM".
          if (TextUtils.isEmpty(psid)) {
            psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
            if (serviceinfo.getPnsid().equals("GCM")) {
              psid = PushUtils.getStringFromStorage("GCM_PSID", context);
            }
          }
          // For "Y", the first 8 characters of getCurrentTime2 go under storage key "0", and the
          // confirmed psid is stored for its channel so later requests can find it.
          if (serviceinfo.getPnsid().equals("GCM")) {
            PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
            PushUtils.setStringToStorage("GCM_PSID", psid, context);
          } else {
            PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
            PushUtils.setStringToStorage("UPNS_PSID", psid, context);

          }
        } else if (object.get("ISREGISTERED").getAsString().equals("C")) {
          String psid = serviceinfo.getPsid();
          if (TextUtils.isEmpty(psid)) {
            psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
            if (serviceinfo.getPnsid().equals("GCM")) {
              psid = PushUtils.getStringFromStorage("GCM_PSID", context);
            }
          }
          // This branch compares pnsid with "FCM": only "FCM" writes GCM_PSID, and every other
          // value, "GCM" included, writes UPNS_PSID.
          if (serviceinfo.getPnsid().equals("FCM")) {
            PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
            PushUtils.setStringToStorage("GCM_PSID", psid, context);
          } else {
            PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
            PushUtils.setStringToStorage("UPNS_PSID", psid, context);

          }
          resultMap.put("ISREGISTER", "C");
        } else {
          // For any other ISREGISTERED value, key "0" is set to "0" and the stored channel id is
          // emptied. ISREGISTER "N" then makes doInBackground run regPushService.
          if (serviceinfo.getPnsid().equals("FCM")) {
            PushUtils.setStringToStorage("0", "0", context);
            PushUtils.setStringToStorage("GCM_PSID", "", context);

          } else {
            PushUtils.setStringToStorage("0", "0", context);
            PushUtils.setStringToStorage("UPNS_PSID", "", context);

          }
          resultMap.put("ISREGISTER", "N");  // 재등록
        }
      } else {
        // Any code other than "0000" overwrites the "200" default. JsonElement.toString keeps JSON
        // quoting, so a string RESULT_BODY reaches RESULT_MSG wrapped in double quotes, the same
        // form as the quoted messages written elsewhere.
        resultMap.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
        resultMap.put("RESULT_MSG", header.get("RESULT_BODY").toString());
      }
    } catch (IOException exception) {
      // Transport failures from the post report 300. Any other failure reports 600, for example a
      // missing BODY element or a missing RESULT_BODY.
      resultMap.put("RESULT_CODE", "300");
      resultMap.put("RESULT_MSG", exception.getMessage());
    } catch (Exception exception) {
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", exception.getMessage());
    }

    return resultMap;
  }

  /**
   * 사용자 그룹 등록
   */
  private Map<String, String> regGroup(Context context,Object obj) {
    // obj must be the group sequence as a String. The channel, psid and CUID are all read from
    // storage rather than passed in.
    String groupSeq = (String) obj;

    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, "");
    String url = baseServerUrl + "rcv_register_usergroup_user.ctl";
    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    // API_TYPE decides which stored psid and which cached auth key are used. Any value other than
    // "GCM" selects the UPNS ones.
    String pnsid = PushUtils.getStringFromStorage("API_TYPE", context);
    String psid = PushUtils.getStringFromStorage(pnsid.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context);
    String cuid = PushUtils.getCUID(context, "", pnsid);

    try {
      mAuthKey = getAuthKey(context, cuid, psid, baseServerUrl, pnsid);
    } catch (Exception exception) {
      // A 400 here triggers the dispatcher's auth retry. Because obj is a String, that retry path
      // clears both cached keys.
      resultMap.put("RESULT_CODE", "400");
      resultMap.put("RESULT_MSG", "인증키 요청 오류: " + exception.getMessage());
      return resultMap;
    }

    Map<String, String> map = new HashMap<String, String>();

    map.put("AUTHKEY", mAuthKey);
    map.put("CUID", cuid);
    map.put("PSID", psid);
    map.put("GROUPSEQ", groupSeq);

    String body = "";

    try {
      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      body = httpManager.post(url, map, context);
      // Only the server HEADER decides the outcome, and nothing is written to local storage.
      checkHeader(body, resultMap);
    } catch (IOException exception) {
      resultMap.put("RESULT_CODE", "300");
      resultMap.put("RESULT_MSG", exception.getMessage());
    } catch (Exception exception) {
      exception.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"그룹 등록 오류가 발생\"");
    }

    return resultMap;
  }

  /**
   * 사용자 그룹 해제
   */
  private Map<String, String> unregGroup(Context context,Object obj) {
    // Same request shape as regGroup, but posted to rcv_delete_usergroup_user.ctl to remove the
    // user from the group.
    String groupSeq = (String) obj;

    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, "");
    String url = baseServerUrl + "rcv_delete_usergroup_user.ctl";
    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    String pnsid = PushUtils.getStringFromStorage("API_TYPE", context);
    String psid = PushUtils.getStringFromStorage(pnsid.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context);
    String cuid = PushUtils.getCUID(context, "", pnsid);

    try {
      mAuthKey = getAuthKey(context, cuid, psid, baseServerUrl, pnsid);
    } catch (Exception exception) {
      resultMap.put("RESULT_CODE", "400");
      resultMap.put("RESULT_MSG", "인증키 요청 오류: " + exception.getMessage());
      return resultMap;
    }

    Map<String, String> map = new HashMap<String, String>();

    map.put("AUTHKEY", mAuthKey);
    map.put("CUID", cuid);
    map.put("PSID", psid);
    map.put("GROUPSEQ", groupSeq);

    String body = "";

    try {
      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      body = httpManager.post(url, map, context);
      checkHeader(body, resultMap);
    } catch (IOException exception) {
      resultMap.put("RESULT_CODE", "300");
      resultMap.put("RESULT_MSG", exception.getMessage());
    } catch (Exception exception) {
      exception.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"사용자 그룹 해제 오류 발생\"");
    }

    return resultMap;
  }

  /**
   * 푸시채널 등록<br>
   * 서버통신을 통해 채널 ID와 인증키를 가져옴
   */
  private Map<String, String> regPushService(Context context, Object obj) {
    // Registers the channel with rcv_register_service.ctl, retrying only on exceptions. On success
    // it stores the channel id, CUID and UPNS address, then starts the push service or asks it to
    // reconnect.
    PushServiceInfo serviceinfo = (PushServiceInfo) obj;
    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    // A "GCM" registration needs the device token carried in psid. Without it, the method fails
    // with 600 before any network call, and 600 is never retried.
    if(TextUtils.isEmpty(serviceinfo.getPsid()) && serviceinfo.getPnsid().equals("GCM")){
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG","\"token is empty\"");
      return resultMap;
    }

    PushLog.i(TAG, "registering device (regId = " + serviceinfo.getPsid() + ")");

    // A receiver URL saved in storage takes precedence over the one carried in serviceinfo.
    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, serviceinfo.getReceivertServerUrl());
    String url = baseServerUrl + "rcv_register_service.ctl";
    String cuid = serviceinfo.getCuid();

    // Registration without a CUID or without a psid is done as "GUEST".
    if (TextUtils.isEmpty(cuid) || TextUtils.isEmpty(serviceinfo.getPsid())) { // also need to check psid
      cuid = "GUEST";
    }

    try {
      mAuthKey = getAuthKey(context, cuid, serviceinfo.getPsid(), baseServerUrl, serviceinfo.getPnsid());
    } catch (Exception exception) {
      resultMap.put("RESULT_CODE", "400");
      resultMap.put("RESULT_MSG", "인증키 오류: " + exception.getMessage());
      return resultMap;
    }

    //정상등록이면 토큰 아닌값이 들어 가도 정상처리
    if (!serviceinfo.getPnsid().equals("GCM") && serviceinfo.getPsid() != null && !serviceinfo.getPsid().equals("")) {
      resultMap.put("RESULT_CODE", "200");
      resultMap.put("RESULT_MSG", "SUCCESS");
      resultMap.put("AUTHKEY", mAuthKey);

      PushManager.getInstance().startPushService(context);

      return resultMap;
    }


    Map<String, String> map = new HashMap<String, String>();
    map.put("AUTHKEY", mAuthKey);
    map.put("APP_ID", serviceinfo.getAppId());
    map.put("CUID", cuid);
    map.put("DEVICE_ID", serviceinfo.getDeviceId());
    map.put("DEVICE_TYPE", serviceinfo.getDeviceType());
    map.put("PNSID", serviceinfo.getPnsid());
    map.put("PSID", serviceinfo.getPsid());
    map.put("CNAME", serviceinfo.getCname());

    try {
      map.put("DEVICE_MD", Build.MODEL);
      map.put("OS_VER", Integer.toString(Build.VERSION.SDK_INT));
      map.put("APP_VER", PushUtils.getApplictionVersion(context));
    } catch (Exception e) {
      map.put("DEVICE_MD", "UNKNOWN");
      map.put("OS_VER", "UNKNOWN");
      map.put("APP_VER", "UNKNOWN");
    }

    // Example: if nextInt returns 500, the first wait is 2500 ms, and a later wait would be 5000
    // ms.
    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

    // Only an exception leads to another attempt. Both a "0000" header and any other server code
    // end the loop after one request.
    for (int retryCnt = 1; retryCnt <= DEFAULT_MAX_ATTEMPTS; retryCnt++) {

      try {

        PushLog.d(TAG, "Attempt #" + retryCnt + " to register");

        PushNetworkManager httpManager = new PushNetworkManager();
        httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
        String body = httpManager.post(url, map, context);

        PushLog.d(TAG, "#### 푸쉬서비스 등록 요청 응답값:" + body);

        checkHeader(body, resultMap);
        JsonObject json = new JsonParser().parse(body).getAsJsonObject();

        JsonObject header = json.getAsJsonObject("HEADER");
        JsonArray jsonArray = json.getAsJsonArray("BODY");

        // On success, AUTHKEY and PSID are read from the first element of the BODY array. A
        // missing field throws and counts as a failed attempt.
        if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
          JsonObject object = jsonArray.get(0).getAsJsonObject();
          String authKey = object.get("AUTHKEY").getAsString();
          String psid = object.get("PSID").getAsString();
          DateUtils mDateUtils = new DateUtils();
          if (serviceinfo.getPnsid().equals("GCM")) {
            // For "GCM", the caller's own token is stored, not the PSID returned by the server.
            PushUtils.setStringToStorage("GCM_PSID", serviceinfo.getPsid(), context);
            PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
          } else if (PushUtils.isUpns(serviceinfo.getPnsid())) {
            // The previous UPNS channel id must be read before the next line overwrites it, or a
            // changed psid could not be detected below.
            String mPrePsid = PushUtils.getStringFromStorage("UPNS_PSID", context.getApplicationContext(), null);	// 이전 채널 정보
            PushUtils.setStringToStorage("UPNS_PSID", psid, context.getApplicationContext());
            PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
            String upnServerUrl = null;
            String preUpnServerUrl = null;
            String upnIP = null;
            String upnPort = null;
            String preUpnPort = null;
            if (object.has("UPNSIP")) {
              upnServerUrl = object.get("UPNSIP").getAsString();
            }
            if (object.has("PORT")) {
              upnPort = object.get("PORT").getAsString();
            }
            if (object.has("PRE_UPNSIP")) {
              preUpnServerUrl = object.get("PRE_UPNSIP").getAsString();
            }
            if (object.has("PRE_PORT")) {
              preUpnPort = object.get("PRE_PORT").getAsString();
            }
            PushLog.i("UPNS IP", "upnServerUrl tcp://" + upnServerUrl + ":" + upnPort);
            PushLog.i("UPNS IP", "preUpnServerUrl tcp://" + preUpnServerUrl + ":" + preUpnPort);
            // The address is updated only when the server sent both UPNSIP and PORT.
            if (upnServerUrl != null && upnPort != null) {

                // 1. update new upns url
                upnIP = upnServerUrl.replaceAll("tcp://", "").replaceAll("tcp//", ""); // doesn't need the prefix
                // The stored URL is read before it is replaced, so the comparison below sees the
                // old value.
                String curUpnsUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);
                upnServerUrl = "tcp://" + upnIP + ":" + upnPort;
                PushUtils.setStringToStorage("UPNS_SERVER_URL", upnServerUrl, context);
                // 2. check need to reconnect
                preUpnServerUrl = "tcp://" + preUpnServerUrl + ":" + preUpnPort;
                // Checks run in order: with no stored URL, the push service is started; a channel
                // id different from a non-empty previous one gives CHANGED_PSID; a different URL
                // gives CHANGED_UPNS_URL; otherwise the cause is RECONNECT_IF_NECESSARY.
                if (TextUtils.isEmpty(curUpnsUrl)) { // 현재 등록된 URL이 없으면 - 처음 등록하는 경우
                  PushLog.e("UPNS IP", "#### call startPushService");
                  PushManager.getInstance().startPushService(context);
                } else if (!TextUtils.isEmpty(mPrePsid) && !mPrePsid.equals(psid)) { // 채널ID가 바뀜
                  PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
                  UPNSJobService.getInstance().actionReconnect(context, "CHANGED_PSID", preUpnServerUrl);
                } else if (!curUpnsUrl.equals(upnServerUrl)) { // UPNS URL이 바뀜
                  PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
                  UPNSJobService.getInstance().actionReconnect(context, "CHANGED_UPNS_URL", preUpnServerUrl);
                } else {
                  PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
                  UPNSJobService.getInstance().actionReconnect(context, "RECONNECT_IF_NECESSARY", preUpnServerUrl);

                }

            }
          }

          // CUID 저장
          if (PushManager.getInstance().getPushConfigInfo(context).getPropertyPushType().equals("ALL")) {
            if (!serviceinfo.getPnsid().equals("GCM")) {
              PushUtils.setStringToStorage("CUID", serviceinfo.getCuid(), context.getApplicationContext());
            }
          } else {
            PushUtils.setStringToStorage("CUID", serviceinfo.getCuid(), context.getApplicationContext());
          }

          resultMap.put("RESULT_CODE", "200");
          resultMap.put("RESULT_MSG", "SUCCESS");
          resultMap.put("AUTHKEY", authKey);

          break; // success
        } else {
          resultMap.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
          resultMap.put("RESULT_MSG", header.get("RESULT_BODY").toString());
          break;  // fail
        }
      } catch (Exception exception) {
        // After the last attempt fails, the error is reported as 600 with the exception text.
        if (retryCnt == DEFAULT_MAX_ATTEMPTS) {
          resultMap.put("RESULT_CODE", "600");
          resultMap.put("RESULT_MSG", "\"푸시 등록 오류가 발생: " + exception.getMessage() + "\"");
          break;  // fail
        }

        // If the wait is interrupted, the interrupt flag is restored and 600 is recorded, but the
        // loop still makes its next attempt, whose outcome overwrites these values.
        try {
          Thread.sleep(backoff);
        } catch (InterruptedException e1) {
          Thread.currentThread().interrupt();
          resultMap.put("RESULT_CODE", "600");
          resultMap.put("RESULT_MSG", "\"푸시 등록 오류가 발생\"");
        }

        // increase backoff exponentially
        backoff *= 2;
      }
    }

    // Clears the cached key for this channel, so the next getAuthKey call fetches a fresh key
    // instead of reusing the one obtained before registration.
    if (serviceinfo.getPnsid().equals("GCM")) {
      // reset
      PushUtils.setVariable(context, "GCM_AUTHKEY", "");
    } else {
      PushUtils.setVariable(context, "UPNS_AUTHKEY", "");
    }

    return resultMap;
  }

  /**
   * 푸시채널 해지<br>
   * 서버통신으로 해지처리함
   */
  private Map<String, String> unregPushService(Context context, Object obj) {
    // Removes the channel through rcv_delete_service.ctl. On success it clears that channel's
    // stored psid, and clears the CUID once both channels have no psid.
    PushServiceInfo serviceinfo = (PushServiceInfo) obj;

    String psid = serviceinfo.getPsid();

    if (TextUtils.isEmpty(psid)) { // also need to check psid
      psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
      if (serviceinfo.getPnsid().equals("GCM")) {
        psid = PushUtils.getStringFromStorage("GCM_PSID", context);
      }
    }

    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, serviceinfo.getReceivertServerUrl());
    String url = baseServerUrl + "rcv_delete_service.ctl";
    Map<String, String> resultMap = new HashMap<String, String>();

    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    // With no channel id given or stored, nothing is sent and success is reported.
    if (TextUtils.isEmpty(psid)) { // 해지할 채널 정보 없음
      return resultMap;
    }

    try {
      mAuthKey = getAuthKey(context, serviceinfo.getCuid(), psid, baseServerUrl, serviceinfo.getPnsid());
    } catch (Exception exception) {
      resultMap.put("RESULT_CODE", "400");
      resultMap.put("RESULT_MSG", "인증키 요청 오류: " + exception.getMessage());
      return resultMap;
    }

    Map<String, String> map = new HashMap<String, String>();
    map.put("AUTHKEY", mAuthKey);
    map.put("PSID", psid);
    map.put("APP_ID", serviceinfo.getAppId());
    map.put("CUID", serviceinfo.getCuid());
    map.put("DEVICE_ID", serviceinfo.getDeviceId());
    // DEVICE_TYPE is fixed to "A" here, unlike the other requests, which take it from serviceinfo.
    map.put("DEVICE_TYPE", "A");
    map.put("PNSID", serviceinfo.getPnsid());

    String body = "";

    try {
      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      body = httpManager.post(url, map, context);
      checkHeader(body, resultMap);
      JsonObject json = new JsonParser().parse(body).getAsJsonObject();
      JsonObject header = json.getAsJsonObject("HEADER");
      if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
        // The CUID is kept while the other channel still has a stored psid. It is cleared only
        // when that psid is empty as well.
        if (serviceinfo.getPnsid().equals("GCM")) {
          PushUtils.setStringToStorage("0", "0", context);
          PushUtils.setStringToStorage("GCM_PSID", "", context);
          if (PushUtils.getStringFromStorage("UPNS_PSID", context).equals(""))
            PushUtils.setStringToStorage("CUID", "", context);
        } else {
          PushUtils.setStringToStorage("0", "0", context);
          PushUtils.setStringToStorage("UPNS_PSID", "", context);
          if (PushUtils.getStringFromStorage("GCM_PSID", context).equals(""))
            PushUtils.setStringToStorage("CUID", "", context);
        }
      } else {
        resultMap.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
        resultMap.put("RESULT_MSG", header.get("RESULT_BODY").toString());
      }
    } catch (IOException exception) {
      resultMap.put("RESULT_CODE", "300");
      resultMap.put("RESULT_MSG", "\"" + exception.getMessage() + "\"");
    } catch (Exception exception) {
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"" + exception.getMessage() + "\"");
    }

    return resultMap;
  }

  /**
   * 사용자 회원 등록
   */
  private Map<String, String> regPushUser(Context context, Object obj) {
    // Registers the customer through rcv_register_user.ctl. Under push type "ALL" or "MULTI", a
    // non-"GCM" success also applies the UPNS address returned in the response.
    PushServiceInfo serviceinfo = (PushServiceInfo) obj;
    String psid = serviceinfo.getPsid();
    if (TextUtils.isEmpty(psid)) {
      psid = PushUtils.getStringFromStorage("UPNS_PSID", context.getApplicationContext());
      if (serviceinfo.getPnsid().equals("GCM")) {
        psid = PushUtils.getStringFromStorage("GCM_PSID", context.getApplicationContext());
      }
    }

    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, serviceinfo.getReceivertServerUrl());
    String url = baseServerUrl + "rcv_register_user.ctl";
    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    // A failed key fetch is only printed. The request still goes out with whatever mAuthKey held
    // from the last request method that set it.
    try {
      mAuthKey = getAuthKey(context, serviceinfo.getCuid(), psid, baseServerUrl, serviceinfo.getPnsid());
    } catch (Exception e) {
      e.printStackTrace();
    }

    Map<String, String> map = new HashMap<String, String>();
    map.put("AUTHKEY", mAuthKey);
    map.put("PSID", psid);
    map.put("APP_ID", serviceinfo.getAppId());
    map.put("DEVICE_ID", serviceinfo.getDeviceId());
    map.put("DEVICE_TYPE", serviceinfo.getDeviceType());
    map.put("PNSID", serviceinfo.getPnsid());

    try {
      // CNAME and CUID are URL-encoded as UTF-8. If encoding throws, for example on a null name,
      // the raw values are sent instead.
      map.put("CNAME", URLEncoder.encode(serviceinfo.getCname(), "utf-8"));
      map.put("CUID", URLEncoder.encode(serviceinfo.getCuid(), "utf-8"));
    } catch (Exception e) {
      map.put("CNAME", serviceinfo.getCname());
      map.put("CUID", serviceinfo.getCuid());
    }

    String body = "";

    try {
      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      body = httpManager.post(url, map, context);
      checkHeader(body, resultMap);

      PushLog.d(TAG, "#### 사용자 등록:" + body);

      JsonObject json = new JsonParser().parse(body).getAsJsonObject();
      JsonObject header = json.getAsJsonObject("HEADER");
      JsonArray jsonArray = json.getAsJsonArray("BODY");

      if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
        DateUtils mDateUtils = new DateUtils();
        String propertyPushType = PushManager.getInstance().getPushConfigInfo(context).getPropertyPushType();

        // If push type is neither "ALL" nor "MULTI", only the CUID is stored. Under those two
        // types, a "GCM" success stores no CUID here at all.
        if (!propertyPushType.equals("ALL") && !propertyPushType.equals("MULTI")) {
          PushUtils.setStringToStorage("CUID", serviceinfo.getCuid(), context);
        } else if (!serviceinfo.getPnsid().equals("GCM")) {
          PushUtils.setStringToStorage("CUID", serviceinfo.getCuid(), context);

          // BODY is read only on this path, so other push types accept a response without a BODY
          // array.
          JsonObject object = jsonArray.get(0).getAsJsonObject();
          // 고객 등록 후 변경된 푸시 IP 처리
          if (PushUtils.isUpns(serviceinfo.getPnsid())) {
            String mPrePsid = PushUtils.getStringFromStorage("UPNS_PSID", context.getApplicationContext(), null);	// 이전 채널 정보
            // Stores the psid this request used, not one returned by the server, after saving the
            // previous value for the change check below.
            PushUtils.setStringToStorage("UPNS_PSID", psid, context.getApplicationContext());
            PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
            String upnServerUrl = object.has("UPNSIP") ? object.get("UPNSIP").getAsString() : null;
            String upnPort = object.has("PORT") ? object.get("PORT").getAsString() : null;
            String preUpnIP = object.has("PRE_UPNSIP") ? object.get("PRE_UPNSIP").getAsString() : null;
            String preUpnPort = object.has("PRE_PORT") ? object.get("PRE_PORT").getAsString() : null;
            PushLog.i("UPNS IP", "upnServerUrl tcp://" + upnServerUrl + ":" + upnPort);
            if (upnServerUrl != null && upnPort != null) {
              String curUpnsUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);
              // 1. update new upns url
              upnServerUrl = upnServerUrl.replaceAll("tcp://", "").replaceAll("tcp//", ""); // doesn't need the prefix
              upnServerUrl = "tcp://" + upnServerUrl + ":" + upnPort;
              PushUtils.setStringToStorage("UPNS_SERVER_URL", upnServerUrl, context);
              // 2. check need to reconnect
              final String prevUpnsUrl =  "tcp://"+ preUpnIP + ":" + preUpnPort;
              // Same reconnect decision as in regPushService, except that the
              // RECONNECT_IF_NECESSARY case is posted to the main looper with a 100 ms delay
              // instead of being called directly.
              if (TextUtils.isEmpty(curUpnsUrl)) { // 현재 등록된 URL이 없으면 - 처음 등록하는 경우
                PushLog.e("UPNS IP", "#### call startPushService");
                PushManager.getInstance().startPushService(context);
              } else if (!TextUtils.isEmpty(mPrePsid) && !mPrePsid.equals(psid)) { // 채널ID가 바뀜
                PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
                UPNSJobService.getInstance().actionReconnect(context, "CHANGED_PSID", prevUpnsUrl);
              } else if (!curUpnsUrl.equals(upnServerUrl)) { // UPNS URL이 바뀜
                PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
                UPNSJobService.getInstance().actionReconnect(context, "CHANGED_UPNS_URL", prevUpnsUrl);
              } else {
                PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
                // 100ms 지연 후 재접속 요청
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    UPNSJobService.getInstance().actionReconnect(context, "RECONNECT_IF_NECESSARY", prevUpnsUrl);
                  }
                }, 100);
              }
            }
          }
        }

        // On success, storage key "0" receives the first 8 characters of getCurrentTime2. On a
        // rejected request it is set to "0".
        PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
        PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
      } else {
        resultMap.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
        resultMap.put("RESULT_MSG", header.get("RESULT_BODY").toString());

        PushUtils.setStringToStorage("0", "0", context);
        PushUtils.setStringToStorage("0", "0", context);
      }
    } catch (IOException exception) {
      resultMap.put("RESULT_CODE", "300");
      resultMap.put("RESULT_MSG", "\"" + exception.getMessage() + "\"");
    } catch (Exception exception) {
      exception.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"" + exception.getMessage() + "\"");
    }

    return resultMap;
  }

  /**
   * Registers channel and customer in one call to new_rcv_register_service_and_user.ctl. The auth
   * key is requested inside the retry loop, so a key failure is retried together with the request.
   */
  private Map<String, String> regServiceAndUser(Context context, Object obj) {
    PushServiceInfo pushServiceInfo = (PushServiceInfo) obj;
    Map<String, String> resultMap = new HashMap<>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    // As in regPushService, a "GCM" registration without a token fails at once with 600.
    if(TextUtils.isEmpty(pushServiceInfo.getPsid()) && pushServiceInfo.getPnsid().equals("GCM")){
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG","\"token is empty\"");
      return resultMap;
    }

    Exception error = null;
    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, pushServiceInfo.getReceivertServerUrl());

    String registServiceAndUserUrl = baseServerUrl + "new_rcv_register_service_and_user.ctl";

    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
    int maxRetryCnt = 0;
    try {
      // PushConstants.MAX_ATTEMPTS set to "auto" allows up to Integer.MAX_VALUE attempts. A
      // numeric string sets the limit. Anything else falls back to 2.
      maxRetryCnt = "auto".equals(PushConstants.MAX_ATTEMPTS) ? Integer.MAX_VALUE : Integer.parseInt(PushConstants.MAX_ATTEMPTS);
    } catch (NumberFormatException e) {
      PushLog.d(TAG, "retry-regist-count check!!");

      maxRetryCnt = DEFAULT_MAX_ATTEMPTS;
    }

    for (int retryCnt = 1; retryCnt <= maxRetryCnt; retryCnt++) {
      try {

        PushLog.d(TAG, "Attempt registerServiceAndUser#" + retryCnt + " to register");

        // getAuthKey2 is used here instead of getAuthKey. Its failure throws, which the generic
        // catch below treats as a failed attempt, and the key cache is already cleared by then.
        mAuthKey = getAuthKey2(context, pushServiceInfo.getCuid(), pushServiceInfo.getPsid(), baseServerUrl, pushServiceInfo.getPnsid());

        Map<String, String> map = new HashMap<String, String>();
        map.put("AUTHKEY", mAuthKey);
        map.put("APP_ID", pushServiceInfo.getAppId());
        map.put("DEVICE_ID", pushServiceInfo.getDeviceId());
        map.put("DEVICE_TYPE", pushServiceInfo.getDeviceType());
        map.put("PNSID", pushServiceInfo.getPnsid());
        map.put("PSID", pushServiceInfo.getPsid());

        map.put("DEVICE_MD", Build.MODEL);
        map.put("OS_VER", Integer.toString(Build.VERSION.SDK_INT));
        map.put("APP_VER", PushUtils.getApplictionVersion(context));
        // Only push type "MULTI" adds PUB_TOKEN, taken from getFcmToken.
        if (PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType().equals("MULTI"))
            map.put("PUB_TOKEN", pushServiceInfo.getFcmToken());

        try {
          map.put("CNAME", URLEncoder.encode(pushServiceInfo.getCname(), "utf-8"));
          map.put("CUID", URLEncoder.encode(pushServiceInfo.getCuid(), "utf-8"));
        } catch (Exception e) {
          map.put("CNAME", pushServiceInfo.getCname());
          map.put("CUID", pushServiceInfo.getCuid());
        }

        PushNetworkManager httpManager = new PushNetworkManager();
        httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
        String body = httpManager.post(registServiceAndUserUrl, map, context);
        checkHeader(body, resultMap);

        PushLog.d(TAG, "#### regServiceAndUser: 푸쉬서비스 등록 and 사용자 등록 요청 응답값:" + body);

        JsonObject json = new JsonParser().parse(body).getAsJsonObject();

        JsonObject header = json.getAsJsonObject("HEADER");
        JsonArray jsonArray = json.getAsJsonArray("BODY");

        // A "0000" header or any other server code returns immediately. Only exceptions lead to
        // another attempt.
        if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
          JsonObject object = jsonArray.get(0).getAsJsonObject();
          String authKey = object.get("AUTHKEY").getAsString();
          String psid = object.get("PSID").getAsString();
          DateUtils mDateUtils = new DateUtils();
          if (pushServiceInfo.getPnsid().equals("GCM")) {
            PushUtils.setStringToStorage("GCM_PSID", pushServiceInfo.getPsid(), context);
            PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
          } else if (PushUtils.isUpns(pushServiceInfo.getPnsid())) {
            String mPrePsid = PushUtils.getStringFromStorage("UPNS_PSID", context.getApplicationContext(), null);    // 이전 채널 정보
            PushUtils.setStringToStorage("UPNS_PSID", psid, context.getApplicationContext());
            PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
            String upnServerUrl = object.has("UPNSIP") ? object.get("UPNSIP").getAsString() : null;
            String upnPort = object.has("PORT") ? object.get("PORT").getAsString() : null;
            String preUpnIP = object.has("PRE_UPNSIP") ? object.get("PRE_UPNSIP").getAsString() : null;
            String preUpnPort = object.has("PRE_PORT") ? object.get("PRE_PORT").getAsString() : null;
            PushLog.i("UPNS IP", "upnServerUrl tcp://" + upnServerUrl + ":" + upnPort);
            if (upnServerUrl != null && upnPort != null) {
              String curUpnsUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);
              // 1. update new upns url
              upnServerUrl = upnServerUrl.replaceAll("tcp://", "").replaceAll("tcp//", ""); // doesn't need the prefix
              upnServerUrl = "tcp://" + upnServerUrl + ":" + upnPort;
              PushUtils.setStringToStorage("UPNS_SERVER_URL", upnServerUrl, context);
              // 2. check need to reconnect
              final String prevUpnsUrl =  "tcp://"+ preUpnIP + ":" + preUpnPort;
              if (TextUtils.isEmpty(curUpnsUrl)) { // 현재 등록된 URL이 없으면 - 처음 등록하는 경우
                PushLog.e("UPNS IP", "#### call startPushService");
                PushManager.getInstance().startPushService(context);
              } else if (!TextUtils.isEmpty(mPrePsid) && !mPrePsid.equals(psid)) { // 채널ID가 바뀜
                PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
                UPNSJobService.getInstance().actionReconnect(context, "CHANGED_PSID", prevUpnsUrl);
              } else if (!curUpnsUrl.equals(upnServerUrl)) { // UPNS URL이 바뀜
                PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
                UPNSJobService.getInstance().actionReconnect(context, "CHANGED_UPNS_URL", prevUpnsUrl);
              } else {
                PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
                // 100ms 지연 후 재접속 요청
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    UPNSJobService.getInstance().actionReconnect(context, "RECONNECT_IF_NECESSARY", prevUpnsUrl);
                  }
                }, 100);
              }
            }
          }


          if (PushManager.getInstance().getPushConfigInfo(context).getPropertyPushType().equals("ALL")) {
            if (!pushServiceInfo.getPnsid().equals("GCM")) {
              PushUtils.setStringToStorage("CUID", pushServiceInfo.getCuid(), context.getApplicationContext());
            }
          } else {
            PushUtils.setStringToStorage("CUID", pushServiceInfo.getCuid(), context.getApplicationContext());
          }

          PushLog.d(TAG, "#### regServiceAndUser: 정상등록 등록아이디:" + pushServiceInfo.getCuid());
          resultMap.put("RESULT_CODE", "200");
          resultMap.put("RESULT_MSG", "SUCCESS");
          // AUTHKEY is added to the result only when the server returned a non-empty key.
          if (!TextUtils.isEmpty(authKey))
            resultMap.put("AUTHKEY", authKey);

          return resultMap;
        } else {
          PushLog.d(TAG, "#### regServiceAndUser: 등록 실패 등록아이디:" + pushServiceInfo.getCuid());
          resultMap.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
          resultMap.put("RESULT_MSG", header.get("RESULT_BODY").toString());
          return resultMap;
        }
      } catch (IllegalArgumentException exception) {
        exception.printStackTrace();
        error = exception;
        break;
      } catch (Exception exception) {
        exception.printStackTrace();
        // The last allowed attempt returns 600 instead of waiting again.
        if (retryCnt == maxRetryCnt) {
          resultMap.put("RESULT_CODE", "600");
          resultMap.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생: " + exception.getMessage() + "\"");
          return resultMap;
        }

        try {
          Thread.sleep(backoff);
        } catch (InterruptedException e1) {
          Thread.currentThread().interrupt();
          resultMap.put("RESULT_CODE", "600");
          resultMap.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생\"");
        }

        // increase backoff exponentially
        backoff *= 2;
        // Example starting from 2500 ms: waits of 2500, 5000, 10000, 20000, 40000 and 80000 ms,
        // then 160000 is capped to 120000. Under "auto", every later wait stays at 120000 ms for
        // as long as failures continue.
        if (backoff >= MAX_BACKOFF_MILLI_SECONDS)
          backoff = MAX_BACKOFF_MILLI_SECONDS;
      }
    }
    // Reached only after the IllegalArgumentException break, since every other outcome returns
    // from inside the loop.
    if (error != null) {
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생: " + error.getMessage() + "\"");
    }
    return resultMap;
  }

  /**
   * 사용자 해지<br>
   * 회원 해지처리
   */
  private Map<String, String> unregPushUser(Context context, Object obj) {
    // Unregisters the customer by re-posting to rcv_register_user.ctl with CUID "GUEST" and an
    // empty GROUPSEQ, at the URL taken from serviceinfo. On success, "GUEST" becomes the stored
    // CUID.
    PushServiceInfo serviceinfo = (PushServiceInfo) obj;
    String psid = serviceinfo.getPsid();
    if (TextUtils.isEmpty(psid)) { // also need to check psid
      psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
      if (serviceinfo.getPnsid().equals("GCM")) {
        psid = PushUtils.getStringFromStorage("GCM_PSID", context);
      }
    }
    String url = serviceinfo.getReceivertServerUrl() + "rcv_register_user.ctl";

    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");
    // As in regPushUser, a failed key fetch is only printed, and the request uses the last value
    // held in mAuthKey.
    try {
      mAuthKey = getAuthKey(context, serviceinfo.getCuid(), psid, serviceinfo.getReceivertServerUrl(), serviceinfo.getPnsid());
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      Map<String, String> map = new HashMap<String, String>();
      map.put("AUTHKEY", mAuthKey);
      map.put("PSID", psid);
      map.put("APP_ID", serviceinfo.getAppId());
      map.put("CUID", "GUEST"); //등록해지시 guest로 고정
      map.put("DEVICE_ID", serviceinfo.getDeviceId());
      map.put("DEVICE_TYPE", serviceinfo.getDeviceType());
      map.put("PNSID", serviceinfo.getPnsid());
      map.put("GROUPSEQ", "");

      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      String body = httpManager.post(url, map, context);
      checkHeader(body, resultMap);
      JsonObject json = new JsonParser().parse(body).getAsJsonObject();
      JsonObject header = json.getAsJsonObject("HEADER");

      // Unlike most request methods, the code copied from a rejected header is trimmed here.
      if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
        DateUtils mDateUtils = new DateUtils();
        PushUtils.setStringToStorage("CUID", "GUEST", context);
        PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
        PushUtils.setStringToStorage("0", mDateUtils.getCurrentTime2().substring(0, 8), context);
      } else {
        resultMap.put("RESULT_CODE", header.get("RESULT_CODE").getAsString().trim());
        resultMap.put("RESULT_MSG", header.get("RESULT_BODY").toString());
      }

      PushLog.d(TAG, "########## unreg user success.");

    } catch (IOException exception) {
      resultMap.put("RESULT_CODE", "300");
      resultMap.put("RESULT_MSG", "\"" + exception.getMessage() + "\"");
    } catch (Exception exception) {
      exception.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"" + exception.getMessage() + "\"");
    }

    return resultMap;
  }

  /**
   * 서버에서 받은 인증키 반환
   *
   * @return 인증키
   */
  public String getAuthKey() {
    // Returns the key most recently set by any request method or by setAuthKey, not necessarily
    // the one for a given channel.
    return this.mAuthKey;
  }

  public void setAuthKey(String authKey) {
    this.mAuthKey = authKey;
  }

  /**
   * Returns the cached key for the channel, or asks asking_authorization.ctl for one and caches
   * it. Every failure clears the cache and is rethrown as a plain Exception that carries only the
   * message.
   */
  private String getAuthKey(Context context, String cuid, String psid, String receiverServerUrl, String pnsid) throws Exception {
    String authKeyUrl = receiverServerUrl + "asking_authorization.ctl";

    // With no psid, the CUID sent is "TMP0GUEST" whatever the caller passed. Otherwise a null or
    // blank CUID becomes "GUEST".
    if (TextUtils.isEmpty(psid)) {
      cuid = "TMP0" + "GUEST";
    } else {
      if (cuid == null || cuid.trim().equals("")) {
        cuid = "GUEST";
      }
    }
    Map<String, String> map = new HashMap<String, String>();
    map.put("CUID", !TextUtils.isEmpty(cuid) ? cuid : "GUEST");
    map.put("PSID", psid);
    map.put("APP_ID", PushUtils.getAppId(context));
    String authKey = "";

    // Only pnsid "GCM" uses GCM_AUTHKEY, and all other values share UPNS_AUTHKEY. A null pnsid
    // throws here, before the try block, and reaches the caller unchanged.
    String variableName = pnsid.equals("GCM") ? "GCM_AUTHKEY" : "UPNS_AUTHKEY";
    authKey = PushUtils.getVariable(context, variableName, "");

    try {
      // A non-empty cached key is returned with no network call. The dispatcher clears this cache
      // on 400 or 40100 to force a new fetch.
      if (authKey == null || authKey.equals("")) {
        PushNetworkManager httpManager = new PushNetworkManager();
        httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
        String body = httpManager.post(authKeyUrl, map, context);

        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
        JsonObject header = json.getAsJsonObject("HEADER");
        JsonArray bodyArray = json.getAsJsonArray("BODY");

        // The first BODY element is read before the code is checked, so a failure response with an
        // empty BODY throws here. The catch below still clears the cache.
        JsonObject object = bodyArray.get(0).getAsJsonObject();

        if (header.get("RESULT_CODE").getAsString().equals("0000")) {
          PushUtils.setVariable(context, variableName, object.get("AUTHKEY").getAsString());
        } else {
          PushUtils.setVariable(context, variableName, "");
          throw new Exception(header.get("RESULT_BODY").toString());
        }

        // The cache keeps the key as received, while the returned value is trimmed.
        authKey = object.get("AUTHKEY").getAsString().trim();
      }
    } catch (Exception exception) {
      PushUtils.setVariable(context, variableName, "");
      throw new Exception(exception.getMessage());
    }

    return authKey;
  }

  /**
   * Same as getAuthKey except for requests with no psid, which send the caller's CUID with a
   * "TMP0" prefix. Example: CUID "abc" becomes "TMP0abc", where getAuthKey would send "TMP0GUEST".
   * A null CUID becomes "TMP0null".
   */
  private String getAuthKey2(Context context, String cuid, String psid, String receiverServerUrl, String pnsid) throws Exception {
    String authKeyUrl = receiverServerUrl + "asking_authorization.ctl";

    if (TextUtils.isEmpty(psid)) {
      cuid = "TMP0" + cuid;
    } else {
      if (cuid == null || cuid.trim().equals("")) {
        cuid = "GUEST";
      }
    }
    Map<String, String> map = new HashMap<String, String>();
    map.put("CUID", !TextUtils.isEmpty(cuid) ? cuid : "GUEST");
    map.put("PSID", psid);
    map.put("APP_ID", PushUtils.getAppId(context));
    String authKey = "";

    String variableName = pnsid.equals("GCM") ? "GCM_AUTHKEY" : "UPNS_AUTHKEY";
    authKey = PushUtils.getVariable(context, variableName, "");

    try {
      if (authKey == null || authKey.equals("")) {
        PushNetworkManager httpManager = new PushNetworkManager();
        httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
        String body = httpManager.post(authKeyUrl, map, context);

        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
        JsonObject header = json.getAsJsonObject("HEADER");
        JsonArray bodyArray = json.getAsJsonArray("BODY");

        JsonObject object = bodyArray.get(0).getAsJsonObject();

        if (header.get("RESULT_CODE").getAsString().equals("0000")) {
          PushUtils.setVariable(context, variableName, object.get("AUTHKEY").getAsString());
        } else {
          PushUtils.setVariable(context, variableName, "");
          throw new Exception(header.get("RESULT_BODY").toString());
        }

        authKey = object.get("AUTHKEY").getAsString().trim();
      }
    } catch (Exception exception) {
      PushUtils.setVariable(context, variableName, "");
      throw new Exception(exception.getMessage());
    }

    return authKey;
  }

  /**
   * Sends the receipt acknowledgement for one message to rcv_register_sent_ack.ctl. This request
   * carries no auth key and sets no timeout, so PushNetworkManager's own default applies.
   */
  private Map<String, String> sentMsgAck(Context context, Object obj) {
    ReadMessageInfo readMessageInfo = (ReadMessageInfo) obj;
    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, readMessageInfo.getReceivertServerUrl());
    String url = baseServerUrl + "rcv_register_sent_ack.ctl";
    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    Map<String, String> map = new HashMap<>();
    map.put("SEQNO", readMessageInfo.getSeqNo());
    map.put("CUID", readMessageInfo.getCuid());
    map.put("APP_ID", readMessageInfo.getAppId());
    map.put("PSID", readMessageInfo.getPsid());
    map.put("PNSID", readMessageInfo.getPnsid());
    map.put("SENDDATE", readMessageInfo.getSendDate());
    map.put("SENDERCODE", readMessageInfo.getSenderCode());
    map.put("STATUS_KIND", readMessageInfo.getStatus());
    map.put("DB_IN", readMessageInfo.getDbIn());
    map.put("DEVICE_ID", PushUtils.getDeviceId(context));

    try {
      PushNetworkManager httpManager = new PushNetworkManager();
      String body = httpManager.post(url, map, context);
      checkHeader(body, resultMap);

      PushLog.d(TAG, "###수신확인 응답: " + body);
    } catch (IOException e) {
      e.printStackTrace();
      resultMap.put("RESULT_CODE", "300");
      resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
    } catch (Exception e) {
      e.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"수신 확인 오류 발생\"");
    }

    return resultMap;
  }

  /**
   * Sends the read acknowledgement to rcv_register_send_result.ctl, including badge number and
   * push key. Like sentMsgAck, it carries no auth key.
   */
  private Map<String, String> readMsgAck(Context context, Object obj) {
    ReadMessageInfo readMessageInfo = (ReadMessageInfo) obj;
    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, readMessageInfo.getReceivertServerUrl());
    String url = baseServerUrl + "rcv_register_send_result.ctl";
    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");
    Map<String, String> map = new HashMap<String, String>();
    map.put("SEQNO", readMessageInfo.getSeqNo());
    map.put("CUID", readMessageInfo.getCuid());
    map.put("APP_ID", readMessageInfo.getAppId());
    map.put("PSID", readMessageInfo.getPsid());
    map.put("PNSID", readMessageInfo.getPnsid());
    map.put("SENDDATE", readMessageInfo.getSendDate());
    map.put("SENDERCODE", readMessageInfo.getSenderCode());
    map.put("MESSAGEUNIQUEKEY", readMessageInfo.getMsgUniqueKey());
    map.put("STATUS_KIND", readMessageInfo.getStatus());
    map.put("DB_IN", readMessageInfo.getDbIn());
    map.put("DEVICE_ID", PushUtils.getDeviceId(context));
    map.put("BADGENO", readMessageInfo.getBadgeNo());
    map.put("KEY_PUSH_KEY", readMessageInfo.getPushKey());

    try {
      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      String body = httpManager.post(url, map, context);

      checkHeader(body, resultMap);
    } catch (IOException e) {
      e.printStackTrace();
      resultMap.put("RESULT_CODE", "300");
      resultMap.put("RESULT_MSG", e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"읽음 확인 오류 발생\"");
    }

    return resultMap;
  }

  /**
   * Posts a message for delivery to rcv_register_message.ctl at the URL carried by messageInfo.
   * The resolved psid is used only to obtain the auth key, while the PSID field sent is the
   * caller's own value.
   */
  private Map<String, String> sendMsg(Context context, Object obj) {  // 전송하고 전송 결과 받는 작업
    SendMessageInfo messageInfo = (SendMessageInfo) obj;
    String url = messageInfo.getReceivertServerUrl() + "rcv_register_message.ctl";
    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");
    String psid = messageInfo.getPsid();

    if (TextUtils.isEmpty(psid)) {
      psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
      // Here "FCM", not "GCM", selects GCM_PSID; every other pnsid reads UPNS_PSID.
      if (messageInfo.getPnsid().equals("FCM")) {
        psid = PushUtils.getStringFromStorage("GCM_PSID", context);
      }
    }

    try {
      mAuthKey = getAuthKey(context, messageInfo.getCuid(), psid, messageInfo.getReceivertServerUrl(), messageInfo.getPnsid());
    } catch (Exception exception) {
      exception.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"" + exception.getMessage() + "\"");
      return resultMap;
    }
    try {
      Map<String, String> map = new HashMap<String, String>();
      map.put("AUTHKEY", mAuthKey);
      map.put("CUID", messageInfo.getCuid());
      map.put("PSID", messageInfo.getPsid());
      map.put("APP_ID", messageInfo.getAppId());

      // The message text is URL-encoded as UTF-8. A null message throws and ends as 600.
      map.put("MESSAGE", URLEncoder.encode(messageInfo.getMessage(), "UTF-8"));
      map.put("SOUNDFILE", messageInfo.getSound());
      map.put("BADGENO", messageInfo.getUseBadgeNo());
      map.put("PRIORITY", messageInfo.getPriority());
      map.put("RESERVEDATE", messageInfo.getSendDate());
      map.put("TYPE", messageInfo.getType());
      map.put("EXT", messageInfo.getExt());
      map.put("SENDERCODE", messageInfo.getSender());

      map.put("ISPUBLICPUSH", messageInfo.getIsPublicPush());
      map.put("SERVICECODE", messageInfo.getServiceCode());

      // Every message is stored on the server (DB_IN "Y") and addressed by CUID.
      map.put("DB_IN", "Y");
      map.put("TARGET", "CUID");

      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      String body = httpManager.post(url, map, context);        // 전송
      JSONObject jsonObject = new JSONObject(body);
      // RESULT_BODY holds the raw BODY text, or "" when BODY is absent, before checkHeader sets
      // the code.
      resultMap.put("RESULT_BODY", jsonObject.optString("BODY"));

      checkHeader(body, resultMap);

    } catch (IOException e) {

      resultMap.put("RESULT_CODE", "300");
      resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");

    } catch (Exception e) {

      e.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
    }

    return resultMap;
  }

  /**
   * 푸시서버정보 가져오기<br>
   * 서비스 등록이 완료되지 않았으면 null 반환
   */
  private Map<String, String> getConfigFromServer(Context context) {
    // Fetches connection settings from rcv_comm_configuration.ctl and applies them to storage and
    // to the UPNS connection. A null return makes the dispatcher deliver an empty map.
    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context);
    String url = baseServerUrl + "rcv_comm_configuration.ctl";
    String apiType = PushUtils.getStringFromStorage("API_TYPE", context);

    if (!PushUtils.isDoneRegisterService(context, apiType)) {
      return null;
    }

    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    String cuid = PushUtils.getStringFromStorage("CUID", context);
    if (TextUtils.isEmpty(cuid)) {
      cuid = "GUEST";
    }
    try {
      // A failed key fetch is only printed, and the request uses the previous mAuthKey.
      mAuthKey = getAuthKey(context, cuid, PushUtils.getStringFromStorage(apiType.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context), PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context), apiType);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    Map<String, String> map = new HashMap<String, String>();

    // An empty API_TYPE is treated as "UPNS" for the PNSID field. The psid lookup above had
    // already used the raw value.
    if (TextUtils.isEmpty(apiType)) {
      apiType = "UPNS";
    }

    map.put("AUTHKEY", mAuthKey);
    map.put("PNSID", apiType);
    // PSID is always taken from UPNS_PSID, whatever the channel.
    map.put("PSID", PushUtils.getStringFromStorage("UPNS_PSID", context));
    map.put("DEVICE_ID", PushUtils.getDeviceId(context));
    map.put("APP_ID", PushUtils.getAppId(context));

    String body = "";
    try {
      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      body = httpManager.post(url, map, context);
      checkHeader(body, resultMap);
      JsonObject json = new JsonParser().parse(body).getAsJsonObject();
      JsonObject header = json.getAsJsonObject("HEADER");
      JsonObject objectBody = json.getAsJsonObject("BODY");

      if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
        String compVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // RECONNECT_PERIOD is multiplied by 60 * 1000 before storage: a value of 5 is stored as
        // 300000.
        long reconnectTime = objectBody.get("RECONNECT_PERIOD").getAsLong();
        long mqttKeepAliveTime = objectBody.get("KEEPALIVE_PERIOD").getAsLong();
        // KEEPALIVE_PERIOD is capped at 3: 10 becomes 3, and 2 stays 2. It is then multiplied by
        // 60, so 3 is stored as 180.
        mqttKeepAliveTime = mqttKeepAliveTime >= 3 ? 3 : mqttKeepAliveTime; // 3분 보다 크면 3분
        String upnsStop = objectBody.get("SERVICE_STOP").getAsString();
        // Without VERSION in the response, the installed app's versionName is stored.
        String version = objectBody.has("VERSION") ? objectBody.get("VERSION").getAsString() : compVer;
        String connectIp = objectBody.has("CONNECT_IP") ? objectBody.get("CONNECT_IP").getAsString() : null;
        String connectPort = objectBody.has("CONNECT_PORT") ? objectBody.get("CONNECT_PORT").getAsString() : null;

        PushLog.i("UPNS IP", "tcp://" + connectIp + ":" + connectPort);
        // CONNECT_IP and CONNECT_PORT replace the stored UPNS address only when both are present.
        if (connectIp != null && connectPort != null) {
          String upnsUrl = "tcp://" + connectIp + ":" + connectPort;
          PushUtils.setStringToStorage("UPNS_SERVER_URL", upnsUrl, context);
        }

        // 1. KeepAlive 값 환산(최대 60000) 및 재접속 주기 저장
        long keepAliveTime = mqttKeepAliveTime * 60;
        long prevKeepAliveTime = PushUtils.getMqttKeepAliveTime(context);
        PushUtils.setLastConnInterval(reconnectTime * 60 * 1000, context);
        if (keepAliveTime > 60000) {
          keepAliveTime = 60000;
        }
        PushUtils.setMqttKeepAliveTime(keepAliveTime, context);

        // 2. KeepAlive 값이 바뀐 경우 재접속
        boolean isKeepAliveChanged = false;
        // A changed keep-alive triggers a reconnect unless a connect task is already running. The
        // flag is set either way, which skips the first-config reconnect below.
        if (keepAliveTime != prevKeepAliveTime) {
          if (UPNSJobService.getInstance().mConnectTask == null || UPNSJobService.getInstance().mConnectTask.getStatus() != AsyncTask.Status.RUNNING) {
            PushLog.d(TAG, "########## 이곳이 실행됨 다시 Reconnect");
            UPNSJobService.getInstance().actionReconnect(context);
          }
          isKeepAliveChanged = true;
        }
        PushUtils.setStringToStorage("VERSION", version, context);

        // SERVICE_STOP "Y" records UPNS_STOP and stops the connection unless a connect task is
        // running. Any other value clears the flag.
        if (TextUtils.equals(upnsStop, "Y")) {
          Logger.e("UPNS STOP : TRUE");
          PushUtils.setBoolToStorage("UPNS_STOP", true, context);
          if (UPNSJobService.getInstance().mConnectTask == null || UPNSJobService.getInstance().mConnectTask.getStatus() != AsyncTask.Status.RUNNING) {
            PushLog.d(TAG, "########## 이곳이 실행됨 다시 STOP");
            UPNSJobService.connectionStop();
          }
        } else {
          PushUtils.setBoolToStorage("UPNS_STOP", false, context);
        }

        // With the keep-alive unchanged, one reconnect still happens the first time a config
        // arrives. UPNS_CONFIG is then set, so later calls skip it until something clears that
        // flag.
        if(false == isKeepAliveChanged) {
          // 3. KeepAlive 값이 그대로이고 UPNS_CONFIG를 아직 받지 않은 경우 재접속
          if (!PushUtils.getBoolFromStorage("UPNS_CONFIG", context)) {
            if (UPNSJobService.getInstance().mConnectTask == null || UPNSJobService.getInstance().mConnectTask.getStatus() != AsyncTask.Status.RUNNING) {
              PushLog.d(TAG, "########## 이곳이 실행됨 다시 Reconnect");
              UPNSJobService.getInstance().actionReconnect(context);
            }
          }
        }
        PushUtils.setBoolToStorage("UPNS_CONFIG", true, context);

      } else {
        resultMap.put("RESULT_CODE", header.get("RESULT_CODE").getAsString().trim());
        resultMap.put("RESULT_MSG", header.get("RESULT_BODY").toString());
      }

      PushLog.d(TAG, "########## get server config!");

    } catch (IOException exception) {
      resultMap.put("RESULT_CODE", "300");
      resultMap.put("RESULT_MSG", "\"" + exception.getMessage() + "\"");
    } catch (Exception exception) {
      exception.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"" + exception.getMessage() + "\"");
    }

    return resultMap;
  }

  /**
   * Resets the server-side badge count through rcv_init_badgeNo.ctl. PNSID and BADGENO come from
   * the JSONObject passed in, defaulting to "" and "0".
   */
  private Map<String, String> initBadgeNo(Context context, Object obj) {
    // 뱃지 번호 초기화
    JSONObject reqJson = (JSONObject) obj;

    String deviceId = PushUtils.getDeviceId(context);
    String pnsid = "";
    String badgeNo = "";
    try {
      pnsid = reqJson.has("PNSID") ? reqJson.getString("PNSID") : "";
      badgeNo = reqJson.has("BADGENO") ? reqJson.getString("BADGENO") : "0";
    } catch (
      JSONException e
      ) {
      e.printStackTrace();
    }
    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, "");
    // An empty or missing PNSID selects UPNS_PSID here and UPNS_AUTHKEY in getAuthKey.
    String psid = PushUtils.getStringFromStorage(pnsid.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context);

    String cuid = PushUtils.getCUID(context, "", pnsid);
    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    try {
      // Key failure is reported as 600, so no auth retry is queued for this task.
      mAuthKey = getAuthKey(context, cuid, psid, baseServerUrl, pnsid);
    } catch (Exception e) {
      e.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
      return resultMap;
    }

    try {
      String initBadgeNoUrl = baseServerUrl + "rcv_init_badgeNo.ctl";


      Map<String, String> map = new HashMap<String, String>();
      map.put("AUTHKEY", mAuthKey);
      map.put("DEVICE_ID", deviceId);
      map.put("PNSID", pnsid);
      map.put("APP_ID", PushUtils.getAppId(context));
      map.put("BADGENO", badgeNo);
      map.put("PSID", psid);
      map.put("CUID", cuid);
      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      String body = httpManager.post(initBadgeNoUrl, map, context);

      checkHeader(body, resultMap);
      PushLog.d(TAG, "###badge count 초기화 : " + body);
    } catch (Exception e) {
      e.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
      return resultMap;
    }
    return resultMap;
  }

  /**
   * Reports to rcv_appAlive.ctl that the app is running. Channel selection and error handling are
   * the same as in initBadgeNo.
   */
  private Map<String, String> reqAppAlive(Context context, Object obj) {
    // 앱 활성 상태 전송
    JSONObject reqJson = (JSONObject) obj;

    String deviceId = PushUtils.getDeviceId(context);
    String pnsid = "";
    try {
      pnsid = reqJson.has("PNSID") ? reqJson.getString("PNSID") : "";
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, "");
    String pnsId = pnsid.equals("GCM") ? "GCM_PSID" : "UPNS_PSID";
    String psid = PushUtils.getStringFromStorage(pnsId, context);

    String cuid = PushUtils.getCUID(context, "", pnsid);
    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    try {
      mAuthKey = getAuthKey(context, cuid, psid, baseServerUrl, pnsid);
    } catch (Exception e) {
      e.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
      return resultMap;
    }

    try {
      String initBadgeNoUrl = baseServerUrl + "rcv_appAlive.ctl";


      Map<String, String> map = new HashMap<String, String>();
      map.put("AUTHKEY", mAuthKey);

      map.put("APP_ID", PushUtils.getAppId(context));
      map.put("PSID", psid);

      map.put("CUID", cuid);
      map.put("DEVICE_ID", deviceId);
      map.put("PNSID", pnsid);
      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      String body = httpManager.post(initBadgeNoUrl, map, context);

      checkHeader(body, resultMap);
      PushLog.d(TAG, "### appalive result : " + body);
    } catch (Exception e) {
      e.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
      return resultMap;
    }
    return resultMap;
  }

  /**
   * Asks reAllocateUpns.ctl for a new UPNS address, sending the one currently stored. A new
   * address is saved only when the server returns both IP and port, and no reconnect is started
   * here.
   */
  private Map<String, String> reAllocateUpns(Context context) {
    String baseServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context);

    String url = baseServerUrl + "reAllocateUpns.ctl";

    String apiType = PushUtils.getStringFromStorage("API_TYPE", context);

    Map<String, String> resultMap = new HashMap<String, String>();
    resultMap.put("RESULT_CODE", "200");
    resultMap.put("RESULT_MSG", "SUCCESS");

    String cuid = PushUtils.getStringFromStorage("CUID", context);
    if (TextUtils.isEmpty(cuid)) {
      cuid = "GUEST";
    }

    if (TextUtils.isEmpty(apiType)) { // default = UPNS
      apiType = "UPNS";
    }
    try {
      mAuthKey = getAuthKey(context, cuid, PushUtils.getStringFromStorage(apiType.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context),
        PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context), apiType);
    } catch (Exception exception) {
      exception.printStackTrace();
      // The request is still sent after a key failure, using the previous mAuthKey. This 400
      // survives only if nothing later writes RESULT_CODE, and checkHeader or the catch normally
      // does.
      resultMap.put("RESULT_CODE", "400");
      resultMap.put("RESULT_MSG", "인증키 요청 오류: " + exception.getMessage());
    }
    Map<String, String> map = new HashMap<String, String>();

    map.put("AUTHKEY", mAuthKey);
    map.put("APP_ID", PushUtils.getAppId(context));
    map.put("DEVICE_ID", PushUtils.getDeviceId(context));
    map.put("PNSID", apiType);

    map.put("UPNSIP", "");
    map.put("PORT", "");
    try {
      String upnsUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context);
      if (!TextUtils.isEmpty(upnsUrl)) {
        String[] upnsHostNameAndPort = upnsUrl.replaceAll("tcp://", "").replaceAll("tcp//", "").split(":");
        map.put("UPNSIP", upnsHostNameAndPort[0]);
        if (upnsHostNameAndPort.length > 1) {
          map.put("PORT", upnsHostNameAndPort[1]);
        }
      }
    } catch (Exception e) {
      PushLog.e(TAG, e.getMessage());

      map.put("UPNSIP", "");
      map.put("PORT", "");
    }

    try {
      PushNetworkManager httpManager = new PushNetworkManager();
      httpManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
      String body = httpManager.post(url, map, context);
      checkHeader(body, resultMap);
      JsonObject json = new JsonParser().parse(body).getAsJsonObject();
      JsonObject header = json.getAsJsonObject("HEADER");
      JsonObject jsonBody = json.getAsJsonObject("BODY");
      if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
        String upnsIp = jsonBody.has("UPNSIP") ? jsonBody.get("UPNSIP").getAsString() : null;
        String port = jsonBody.has("PORT") ? jsonBody.get("PORT").getAsString() : null;

        PushLog.i("UPNS IP", "tcp://" + upnsIp + ":" + port);
        // An empty or missing UPNSIP or PORT leaves the stored address unchanged while still
        // reporting success.
        if (!TextUtils.isEmpty(upnsIp) && !TextUtils.isEmpty(port)) {
          String upnsUrl = "tcp://" + upnsIp + ":" + port;
          PushUtils.setStringToStorage("UPNS_SERVER_URL", upnsUrl, context);
        }
      } else {
        resultMap.put("RESULT_CODE", header.get("RESULT_CODE").getAsString().trim());
        resultMap.put("RESULT_MSG", header.get("RESULT_BODY").toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
      resultMap.put("RESULT_CODE", "600");
      resultMap.put("RESULT_MSG", "\"서버 재할당 요청 오류\"");
    }

    return resultMap;
  }
}
