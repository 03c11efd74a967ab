/*
 * Copies this process's Logcat lines into the push file log. startFileLogging initializes
 * PushFileLog and calls startThread, which starts the logcat process and the background thread.
 * That thread wakes every two seconds and calls getAdbLogCat, which reads the process output and
 * keeps the lines containing this process id. proc, reader and runner are shared statics, so a
 * reader closed after a read error is rebuilt over the same process on the next pass.
 */
package m.client.push.library.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileLogger {
	public static Process proc;
	public static BufferedReader reader;
	public static Thread runner;
	public static Context mContext;

	private static Runnable backgrounSendData = new Runnable() {
		@Override
		public void run() {
			try {
				// Any exception escaping getAdbLogCat ends this loop and with it the thread, for
				// example when proc stayed null because exec failed.
				for (;;) {
					Thread.sleep(2000);
					getAdbLogCat();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public static void getAdbLogCat() {
		String temp = "";
		int mypid = android.os.Process.myPid();

		try {
			if (reader == null) {
				reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			}

			// readLine blocks while logcat keeps running, so one call normally stays in this loop;
			// the sleep only comes into play after the stream ends or fails.
			while ((temp = reader.readLine()) != null) {
				if (temp.indexOf("GC_CONCURRENT") > -1) continue;
				// The process id is matched as text anywhere in the line.
				if (temp.contains(String.valueOf(mypid))) {
					PushFileLog.write("%s \t %s", "Morpheus Log: ",  temp + System.getProperty("line.separator"));
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
    }

	public static void startFileLogging(Context context) {
		mContext = context;
		
		PushFileLog.initialize(mContext, true);
		
		startThread();
	}

	public static synchronized void startThread() {
		try {
			if (proc == null) {
				proc = Runtime.getRuntime().exec("logcat");
			}
		} catch(Exception e) {
			e.printStackTrace();	
		}

		// Only one logcat process and one reader thread are ever created.
		if (runner == null) {
			runner = new Thread(null, backgrounSendData, "send_data");
			runner.start();
		}
	}
}
