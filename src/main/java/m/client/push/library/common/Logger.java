/*
 * Static logging helpers that tag messages with the calling file, line and method and send them to
 * Android Logcat and, optionally, to PushFileLog. The level methods v, d, i, w and e compare
 * PushLog.setLevel with their own level, write to Logcat only in debug builds, and write to the
 * file log when PushLog.useFileLog is set. The print and printHex families return early when
 * PushLog.setLevel is PushLog.NONE, and printHex also needs HEX_LOG. Caller details come from
 * fixed indexes into the current thread's stack trace, so each index depends on how many Logger
 * frames lie between the caller and the lookup.
 */
package m.client.push.library.common;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;

import m.client.push.library.BuildConfig;

public class Logger {
	/**
	 * The values match those of android.util.Log, e.g. DEBUG is 3 like Log.DEBUG; print switches
	 * on them to pick the Log method.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;

	public static boolean USE_LOG = false;
	/**
	 * Must be true for any printHex overload to produce output.
	 */
	public static boolean HEX_LOG = false;
	public static int setLevel = 999;

	/**
	 * Milliseconds recorded by setStartTime; it stays 0 until that runs, so setEndTime would then
	 * report the time since the epoch.
	 */
	private static long start;

	/**
	 * Turns a frame's file name into a short Log tag: null becomes empty and anything over five
	 * characters keeps its first five, e.g. "Logger.java" becomes "Logge".
	 */
	private static String checkFileName(String fileName) {

		if (fileName == null) {
			fileName = "";
		} else if (fileName.length() > 5) {
			fileName = fileName.substring(0, 5);
		}

		return fileName;
	}

	public static void d(String value) {
		Logger.d(false, value);
	}

	/**
	 * Returns at once when PushLog.setLevel is above DEBUG; hide drops the line and method prefix
	 * from the Logcat text, and the file log never carries them.
	 */
	public static void d(boolean hide, String value) {
		if (PushLog.setLevel > PushLog.DEBUG) {
			return;
		}

		// A NullPointerException anywhere in this block drops the message silently.
		try {
			// Index 4 assumes the call came through the one-argument d wrapper; calling this
			// overload directly reports the frame one level further up.
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();	
			String methodName = traces[4].getMethodName();	
			String fileName = checkFileName(traces[4].getFileName());

			// Logcat output is limited to debug builds, but the file log below is written whenever
			// PushLog.useFileLog is set.
			if (BuildConfig.DEBUG) {
				if (hide) {
					Log.d(fileName, value);
				} else {
					int line = traces[4].getLineNumber();	
					Log.d(fileName, "(" + line + ")[" + methodName + "] " + value);	
				}
			}

			if (PushLog.useFileLog) {
				PushFileLog.write("%s \t %s", fileName, value);
			}	
		} catch (NullPointerException e) {
		
		}

	}

	public static void e(String value) {
		Logger.e(false, value);
	}

	/**
	 * Same flow as d, gated at ERROR.
	 */
	public static void e(boolean hide, String value) {
		if (PushLog.setLevel > PushLog.ERROR) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();
			String methodName = traces[4].getMethodName();	
			String fileName = checkFileName(traces[4].getFileName());

			if (BuildConfig.DEBUG) {
				if (hide) {
					Log.e(fileName, value);
				} else {
					int line = traces[4].getLineNumber();	
					Log.e(fileName, "(" + line + ")[" + methodName + "] " + value);
				}
			}

			if (PushLog.useFileLog) {
				PushFileLog.write("%s \t %s", fileName, value);
			}	
		} catch (NullPointerException e) {
		
		}
	}

	/**
	 * Left-pads input with '0' to num characters; longer input comes back unchanged. E.g. ("10 ",
	 * 5) gives diff 2 and returns "0010 ".
	 */
	public static String fillZerosAhead( String input, int num ){
		if(input.length() > num) return input;

		char[] chars = input.toCharArray();
		char[] newChars = new char[num];

		int diff = num - input.length();
		int index = 0;

		for (index = 0; index < diff; index++) {
			newChars[index] = '0';
		}

		for (int charIndex = 0; charIndex < input.length();) {
			newChars[index++] = chars[charIndex++];
		}

		input = new String( newChars );
		return input;
	}

	/**
	 * Maps a digit to its lowercase character, returning '\0' when digit is outside 0..radix-1 or
	 * radix is outside 2..36; e.g. (11, 16) gives 'a' - 10 + 11 = 'b'.
	 */
	public static char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '\0';
		}
		if ((radix < 2) || (radix > 36)) {
			return '\0';
		}
		if (digit < 10) {
			return (char)('0' + digit);
		}
		return (char)('a' - 10 + digit);
	}

	/**
	 * Builds "file,(line),[method] ,value" for the direct caller, frame 3 here since only one
	 * Logger frame sits above the lookup; on a NullPointerException the partly built text is
	 * returned.
	 */
	public static String getLog(String value) {
		StringBuilder sb = new StringBuilder();
		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();
			String methodName = traces[3].getMethodName();
			sb.append(checkFileName(traces[3].getFileName())).append(",");
			int line = traces[3].getLineNumber();	
			sb.append("(" + line + ")").append(",");
			sb.append("[" + methodName + "] ").append(",");
			sb.append(value);
		} catch (NullPointerException e) {
		
		}

		return sb.toString();
	}

	/**
	 * Same prefix as getLog followed by the full stack trace of e, which the first printStackTrace
	 * call also sends to standard error.
	 */
	public static String getTraceLog(Exception e) {
		StringBuilder sb = new StringBuilder();

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();	
			String methodName = traces[3].getMethodName();
			String fileName = checkFileName(traces[3].getFileName());
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String trace = sw.toString();

			sb.append(fileName).append(",");
			int line = traces[3].getLineNumber();	
			sb.append("(" + line + ")").append(",");
			sb.append("[" + methodName + "] ").append(",");
			sb.append("" + trace);
		} catch (NullPointerException ex) {
		
		}

		return sb.toString();
	}

	public static void i(String value) {
		Logger.i(false, value);
	}

	/**
	 * Same flow as d at INFO, with the hide branches in the opposite order.
	 */
	public static void i(boolean hide, String value) {
		if (PushLog.setLevel > PushLog.INFO) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();
			String methodName = traces[4].getMethodName();	
			String fileName = checkFileName(traces[4].getFileName());

			if (BuildConfig.DEBUG) {
				if (!hide) {
					int line = traces[4].getLineNumber();
					Log.i(fileName, "(" + line + ")[" + methodName + "] " + value);	
				} else {
					Log.i(fileName, value);
				}
			}

			if (PushLog.useFileLog) {
				PushFileLog.write("%s \t %s", fileName, value);
			}
		} catch (NullPointerException e) {
		
		}
	}

	/**
	 * True for any character outside space (0x20) through '}' (0x7D); bytes above 0x7F turn
	 * negative and sign-extend when cast to char, so printHex always shows them as '.'.
	 */
	public static boolean isInvalidCharacter(char c) {
		return !((c >= 0x20) && (c <= 0x7D));
	}

	public static void print(int lvl, String tag, String value) {
		// The condition reduces to returning when PushLog.setLevel equals PushLog.NONE; frame 3 is
		// the direct caller, whose method name is passed on.
		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();	
			String methodName = traces[3].getMethodName(); 
			print(lvl, tag, methodName, value);
		} catch (NullPointerException e) {
		
		}
	}

	/**
	 * Sends "[method] " plus the text to the Log call matching lvl; ASSERT or any other value
	 * matches no case and logs nothing.
	 */
	public static void print(int lvl, String tag, String method, String value) {
		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		switch (lvl) {
		case VERBOSE:
			Log.v(tag, "[" + method + "] " + value);
			break;

		case DEBUG:
			Log.d(tag, "[" + method + "] " + value);	
			break;

		case INFO:
			Log.i(tag, "[" + method + "] " + value);	
			break;

		case WARN:
			Log.w(tag, "[" + method + "] " + value);	
			break;

		case ERROR:
			Log.e(tag, "[" + method + "] " + value);	
			break;
		}
	}

	/**
	 * Logs at verbose with the caller's file as tag and its line and method before value.
	 */
	public static void print(String value) {
		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();	
			String methodName = traces[3].getMethodName(); 
			int line = traces[3].getLineNumber();
			Log.v(checkFileName(traces[3].getFileName()), "(" + line + ") [" + methodName + "] " + value); 
		} catch (NullPointerException e) {
		
		}
	}

	/**
	 * Repeats the same verbose line count times; zero or a negative count logs nothing.
	 */
	public static void print(String value, int count) {
		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();	
			String methodName = traces[3].getMethodName(); 
			String fileName = checkFileName(traces[3].getFileName());

			for (int i = 0; i < count; i++) {
				Log.v(fileName, "[" + methodName + "] " + value); 
			}
		} catch (NullPointerException e) {
		
		}
	}

	/**
	 * Here the Log tag is the caller's shortened file name, and tag fills the bracket where other
	 * overloads put the method name.
	 */
	public static void print(String tag, String value) {
		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();	
			Log.v(checkFileName(traces[3].getFileName()), "[" + tag + "] " + value); 
		} catch (NullPointerException e) {
		
		}
	}

	public static void print(String tag, String method, String value) {
		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		print(VERBOSE, tag, method, value);
	}

	/**
	 * The buffer's limit must be at least offset + length, because get reads that many bytes from
	 * position 0 and otherwise throws BufferUnderflowException.
	 */
	public static void printHex(int lvl, String tag, String method, String value, final ByteBuffer byteBuffer, int offset, int length) {
		if (!HEX_LOG) {
			return;
		}

		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		// Copies the first offset + length bytes from position 0, then restores the position so the
		// caller's reads are undisturbed.
		int pos = byteBuffer.position();
		byteBuffer.rewind();

		byte[] bytes = new byte[offset + length];
		byteBuffer.get(bytes);

		byteBuffer.position(pos);

		printHex(lvl, tag, method, value, bytes, offset, length);
	}

	/**
	 * Logs a header with value and length, then copies bytes[offset, offset + length) into a fresh
	 * array for the row dump; a range past the array end makes arraycopy throw.
	 */
	public static void printHex(int lvl, String tag, String method, String value, final byte[] bytes, int offset, int length) {
		if (!HEX_LOG) {
			return;
		}

		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		print(lvl, tag, method, "[" + value + "] " + length +  "bytes");

		byte[] bytes_ = new byte[length];
		System.arraycopy(bytes, offset, bytes_, 0, length);

		printHex(lvl, tag, method, bytes_);	
	}

	/**
	 * Dumps bytes in rows of 16: a hex offset column, uppercase hex pairs each followed by ':',
	 * space padding, then an ASCII column.
	 */
	public static void printHex(int lvl, String tag, String method, final byte[] bytes) {
		if (!HEX_LOG) {
			return;
		}

		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		int length = bytes.length;
		int cnt = length / 16;	

		print(lvl, tag, method, "     00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15    0123456789abcdef");
		print(lvl, tag, method, "     ===============================================    ================");

		// cnt + 1 rows are printed: 20 bytes give rows of 16 and 4 bytes, while 32 bytes give two
		// full rows and a third with no bytes.
		for (int i = 0; i <= cnt; ++i) {
			StringBuffer buffer = new StringBuffer();
			// Row offset in hex padded to five characters, e.g. row 2 gives "20 " and then "0020
			// ".
			String hex = Integer.toHexString(i * 16) + " ";
			buffer.append(fillZerosAhead(hex, 5));
			int max = Math.min(16, length - (i * 16));

			for (int j = 0; j < max;  j++) {
				// Masking with 0xF after the shift removes sign extension, so byte -1 prints as
				// "FF:".
				char h = forDigit((int)((bytes[i * 16 + j] >> 4) &0xF), 16);
				char l = forDigit((int)(bytes[i * 16 + j] & 0xF), 16);
				buffer.append(Character.toUpperCase(h));
				buffer.append(Character.toUpperCase(l));
				buffer.append(':');
			}

			// Appends 17 - max groups of three spaces, e.g. 13 for a 4-byte row and 1 for a full
			// row.
			for (int j = 16; j >= max; j--) {
				buffer.append("   ");
			}

			for (int j = 0; j < max; j++) {
				buffer.append(isInvalidCharacter((char)bytes[i * 16 + j]) ? '.' : (char)bytes[(i * 16) + j]);
			}

			print(lvl, tag, method, buffer.append("\n").toString());
		}
	}

	/**
	 * Uses the direct caller (frame 3) for tag and method and dumps at VERBOSE; the NONE check
	 * happens in the overload it calls.
	 */
	public static void printHex(String value, final ByteBuffer byteBuffer, int offset, int length) {
		if (!HEX_LOG) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();	
			String methodName = traces[3].getMethodName(); 
			printHex(VERBOSE, checkFileName(traces[3].getFileName()), methodName, value, byteBuffer, offset, length);
		} catch (NullPointerException e) {
		
		}
	}

	public static void printHex(String value, final byte[] bytes, int offset, int length) {
		if (!HEX_LOG) {
			return;
		}

		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();	
			String methodName = traces[3].getMethodName(); 
			printHex(VERBOSE, checkFileName(traces[3].getFileName()), methodName, value, bytes, offset, length);
		} catch (NullPointerException e) {
		
		}
	}

	/**
	 * Dumps the whole array at VERBOSE under the caller's file and method, without the value
	 * header line.
	 */
	public static void printHex(final byte[] bytes) {
		if (!HEX_LOG) {
			return;
		}

		if (!(PushLog.setLevel == PushLog.NONE ? false : true)) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();	
			String methodName = traces[3].getMethodName(); 
			printHex(VERBOSE, checkFileName(traces[3].getFileName()), methodName, bytes);
		} catch (NullPointerException e) {
		
		}
	}

	/**
	 * Logs seconds since setStartTime, e.g. 1500 ms gives "reload end time [1.5]"; because v's
	 * frame 4 is this method, the entry names setEndTime rather than its caller.
	 */
	public static void setEndTime() {
		long end = System.currentTimeMillis();
		long t = (end - start);
		v("reload end time [" + ((double)t / 1000d) + "]");
    }

	public static void setStartTime() {
		start = System.currentTimeMillis();
	}

	public static void v(String value) {
		Logger.v(false, value);
	}	

	/**
	 * Same flow as d at VERBOSE, the lowest level, so it logs only when the threshold is at or
	 * below VERBOSE.
	 */
	public static void v(boolean hide, String value) {
		if (PushLog.setLevel > PushLog.VERBOSE) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();
			String methodName = traces[4].getMethodName();
			String fileName = checkFileName(traces[4].getFileName());

			if (BuildConfig.DEBUG) {
				if (hide) {
					Log.v(fileName, value);
				} else {
					int line = traces[4].getLineNumber();
					Log.v(fileName, "(" + line + ")[" + methodName + "] " + value);

				}
			}

			if (PushLog.useFileLog) {
				PushFileLog.write("%s \t %s", fileName, value);
			}
		} catch (NullPointerException e) {
		
		}
	}

	public static void w(String value) {
		Logger.w(false, value);
	}

	/**
	 * Same flow as d, gated at WARN.
	 */
	public static void w(boolean hide, String value) {
		if (PushLog.setLevel > PushLog.WARN) {
			return;
		}

		try {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();	
			String methodName = traces[4].getMethodName(); 
			String fileName = checkFileName(traces[4].getFileName());

			if (BuildConfig.DEBUG) {
				if (hide) {
					Log.w(fileName, value);
				} else {
					int line = traces[4].getLineNumber();
					Log.w(fileName, "(" + line + ")[" + methodName + "] " + value);	
				}
			}

			if (PushLog.useFileLog) {
				PushFileLog.write("%s \t %s", fileName, value);
			}
		} catch (NullPointerException e) {
		
		}
	}
}
