package com.dream.magic.lib_authwrapper.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fido 인증의 시간을 체크하는 Class<br/>
 * 
 * 1. 실행시간이 소요되는 작업에 대한 시작과 종료를 나타 냄.
 * 2. Fido시간에 걸리지 않는 사용자 이벤트에 취등한 시간 산출 제거 
 * 
 */
public class CheckAuthTime {
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private static long endTime = 0, endTime_u =0;
    private static long strTime = 0, strTime_u = 0;
    private static long userEventTime = 0;
    private static long networkTime = 0;
    private static long fidoStartTime = 0; //fido가 시작된 시간 => 시작시 ms 단위
    private static long fidoEndTime = 0; //fido가 종료된 시간 => 종료시 ms 단위
    private static String timeTag = "FidoTime";
    private static boolean checkFidoTime = false;  //true: fido의 처리시간을 로그로 출력함, false: fido의 처리시간을 로그 출력하지 않음

    private static void printLog(String tag, String msg) {
        if (checkFidoTime) {
            Log.d(tag, msg);
        }
    }

    private static void resetValue() {
        userEventTime = 0;
        networkTime = 0;
        fidoStartTime = 0;
        fidoEndTime = 0;
    }

    /**
     * Fido 종료 시간
     */
    public static void setFidoEndTime(String operation){
        fidoEndTime = System.currentTimeMillis();
        Date endData = new Date(fidoEndTime);
        String strEnd = sdf.format(endData);
        long totalTime = fidoEndTime - fidoStartTime;

        printLog(timeTag,"=================== FIDO 종료 ====================");
        printLog(timeTag,operation);
        printLog(timeTag, "" + strEnd);
        printLog(timeTag, "현재 까지 소요시간(전체) : " + (double) totalTime / 1000 + "");
        printLog(timeTag, "총 네트워크 시간 : " + (double) networkTime / 1000 + "");
        printLog(timeTag, "총 사용자이벤트 시간 : " + (double) userEventTime / 1000 + "");
        printLog(timeTag, (double) (totalTime - networkTime) / 1000 + "");
        printLog(timeTag, "전체 - 사용자이벤트 : " + (double) (totalTime - userEventTime) / 1000 + "");
        printLog(timeTag, "전체 - 네트워크 - 사용자이벤트: " + (double) (totalTime - userEventTime - networkTime) / 1000 + "");
        printLog(timeTag,"=====================================================");
        resetValue();   //Fido 작업 시간 값 초기화
    }

    /**
     * Fido 시작 시간
     * @param operation 어떤 작업을 진행하는지 표시
     */
    public static void setFidoStartTime(String operation){
        resetValue();   //Fido 작업 시간 값 초기화
        fidoStartTime = System.currentTimeMillis();
        printLog(timeTag,"========================= FIDO 시작 ====================");
        Date startData = new Date(fidoStartTime);
        printLog(timeTag,sdf.format(startData)+"");
        printLog(timeTag,"" + operation);
        printLog(timeTag,"=====================================================");
    }

    public static void timeStart()
    {
        timeStart(false);
    }
    
    /**
     * 시작시간.
     * @param isUserEvent 사용자 이벤트 : true, 일반적인 경우 : false.
     */
    public static void timeStart(boolean isUserEvent)
    {
        final long now = System.currentTimeMillis();

        if(isUserEvent)
        {
            strTime_u = now;
        	printLog(timeTag, "사용자이벤트 start :  "+ sdf.format(new Date(strTime_u))+" ( "+ (double)(strTime_u)/1000+"");
        }
        else
        {
        	strTime = now;
            printLog(timeTag, sdf.format(new Date(strTime)) + " ( " + now / 1000.0+"");
        }
    }

    /**
     * 종료시간.
     * @param isUserEvent 사용자 이벤트 : true, 일반적인 경우 : false.
     */
    public static void timeEnd(boolean isUserEvent) {
        final long now = System.currentTimeMillis();
        if (isUserEvent) {
            endTime_u = now;
            printLog(timeTag,
                    "" + sdf.format(new Date(endTime_u)) + "(" + (double) ((endTime_u - strTime_u) / 1000.0) + "");
            userEventTime += (endTime_u - strTime_u);
            endTime_u = strTime_u = 0;
        }
        else {
            endTime = now;
            printLog(timeTag,
                    "" + sdf.format(new Date(endTime)) + "(" + (double) ((endTime - strTime) / 1000.0) + "");
            networkTime += (endTime - strTime);
            endTime = strTime = 0;
        }
    }       
}
