/*
 * Appends timestamped lines to pushlog.log in a "log" folder, keeping at most one older file,
 * pushlog_old.log. All state is static and shared: initialize(Context, boolean) works out the
 * folder from a context, stores the application context and creates the folder, and write() reads
 * that folder on every call. write() calls the no-argument initialize() when nothing is set up
 * yet, which only works once a context has been stored. If no folder can be resolved, PushLog file
 * logging is turned off.
 */
package m.client.push.library.common;

import app.quavifen.QuaviFenUtils;


import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PushFileLog {

	private static Context mContext;
	
	private static String mLogFileFolderPath = "";
	
	private static String mLogFileName1 = "pushlog.log";
	
	private static String mLogFileName2 = "pushlog_old.log";
	/**
	 * Size limit in bytes (1024 * 1024 = 1 MiB); a log larger than this is moved to the old file
	 * before the next write.
	 */
	private static int FILE_SIZE = 1024 * 1024;
	
	private static boolean isInitialized = false;
	/**
	 * Make a directory
	 * @param dir 폴더명
	 */
	public static void createDir(String dir) {
		// Rebuilds the path one level at a time, putting a separator before each segment, and
		// makes each level that is missing; for "/a/b/log" the levels are a, a/b and a/b/log.
		String[] folder_list = dir.split("/");
		String file_name = "";
		for (int i = 0; i < folder_list.length; i++)
		{
			file_name = QuaviFenUtils.concatStrings(file_name, File.separator+folder_list[i]);
			File tempFile = new File(file_name);
			if(!tempFile.exists()) {
				tempFile.mkdir();
			}
		}
	}

	/**
	 * 현재 시간 반환
	 * 
	 * @return 현재 시간
	 */
	private static String getCurrentTime() {
		long time = System.currentTimeMillis();
		return DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString();
	}

	private static boolean useExternalStorage = true;
	
	public static void initialize() {
		initialize(mContext, useExternalStorage);
	}

	
	/**
	 * 로그 파일 이름과 위치를 초기화 해 준다
	 *
	 * @param context
	 * @param useExternalStorage premission 없을때 사용할 수 없음.
	 */
	public static void initialize(Context context, boolean useExternalStorage) {

		// Without a context nothing is set, so a later write still uses the empty folder path.
		if(context == null)
			return;


		try{
			mContext = context.getApplicationContext();

			// External mode uses the parent of the external files directory when storage is
			// mounted, otherwise the canonical parent of the internal files directory; internal
			// mode uses the internal parent directly.
			if(useExternalStorage) {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mLogFileFolderPath = context.getExternalFilesDir(null).getParent() + "/log";
				}else {
					mLogFileFolderPath = context.getFilesDir().getParentFile().getCanonicalPath() + "/log";
				}
			}else {
				mLogFileFolderPath = context.getFilesDir().getParent() +"/log";
			}
			isInitialized = true;

		}catch(IOException e) {
			// Only the IOException from getCanonicalPath reaches this point; it falls back to the
			// internal path, and only if that also fails is file logging disabled.
			try{
				mLogFileFolderPath = context.getFilesDir().getParent() +"/log";
				isInitialized = true;
			}catch (Exception e2) {
				isInitialized = false;
				PushLog.setUseFileLogDisable();
			}
		}

		if(!TextUtils.isEmpty(mLogFileFolderPath))
			PushFileLog.createDir(mLogFileFolderPath);
	}

	/**
	 * 문자열을 파일에 append 해 주는 역할
	 * 
	 * @param outputString
	 *            출력할 문자
	 * @param arg
	 *            String.format의 인자로 사용됨
	 */
		public static void write(String outputString, Object... arg) {
			// Lazy setup reuses the stored context and the external-storage flag.
			if (!isInitialized)
				initialize();


			if (TextUtils.isEmpty(outputString))
				return;


			FileOutputStream is = null;


			try {


				String time = null;

				String st = null;

				// The text goes through String.format only when arguments are given, so a message
				// passed without arguments is written exactly as it is, '%' included.
				if (arg.length != 0) {

					st = String.format(outputString, arg);

				} else {

					st = outputString;

				}

				time = getCurrentTime();

				st = time + " " + st + "\n";

				String logfilepath1 = mLogFileFolderPath + "/" + mLogFileName1;

				String logfilepath2 = mLogFileFolderPath + "/" + mLogFileName2;

				File file_1 = new File(logfilepath1);

				File file_2 = new File(logfilepath2);


				if (!file_1.exists()) {

					file_1.createNewFile();

				} else {

					// Rotation example: a 1.2 MB pushlog.log deletes the old file, is renamed to
					// pushlog_old.log, and this line starts a new pushlog.log.
					if (file_1.length() > FILE_SIZE) {

						if (!file_2.exists()) {

							file_2.createNewFile();

						} else {

							file_2.delete();

						}

						file_1.renameTo(file_2);

						is = new FileOutputStream(file_1, true);

						is.write(st.getBytes());

						return;

					}

				}

				is = new FileOutputStream(file_1, true);

				is.write(st.getBytes());

			} catch (IOException e) {

				e.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();

			} finally {

				// Closes the stream on every path, including the early return after rotation.
				if (is != null) {

					try {


						is.close();

					} catch (Exception e) {

						e.printStackTrace();

					}

				}

			}

		}
	}
