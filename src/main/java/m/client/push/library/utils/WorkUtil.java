package m.client.push.library.utils;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import m.client.push.library.common.PushConstants;
import m.client.push.library.service.UPNSListenableWork;

/**
 * Schedules the keep-alive worker (UPNSListenableWork): one pending run, the keep-alive time
 * (KEY_KEEP_ALIVE_TIME, default PushConstants.KEEP_ALIVE_INTERVAL) after the last start; a new
 * start replaces the pending run.
 */
public class WorkUtil {

	public static synchronized void startWorker(Context context) {
		long delay = PushUtils.getLongFromStorage("KEY_KEEP_ALIVE_TIME", context, PushConstants.KEEP_ALIVE_INTERVAL);
		WorkManager workManager = WorkManager.getInstance(context);
		workManager.cancelAllWork();
		workManager.enqueue(new OneTimeWorkRequest.Builder(UPNSListenableWork.class).setInitialDelay(delay, TimeUnit.MILLISECONDS).build());
	}

	public static synchronized void stopWorker(Context context) {
		WorkManager.getInstance(context).cancelAllWork();
	}
}
