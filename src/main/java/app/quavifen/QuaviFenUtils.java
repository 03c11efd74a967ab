/*
 * Static helpers for the queue client and other callers: name and number tables for integer codes,
 * plus small string, map, logging and Unsafe wrappers. errorName and toHttpCode cover the result
 * codes 1 to 62 that PollingTask and QuaviFenException use; the other name tables map their own
 * small code ranges. Several string helpers write into a StringBuilder the caller passes in and
 * return that builder's entire contents.
 */
package app.quavifen;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.EnumCodes;

import app.logging.AppLogger;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.quarira.transkey.logging.LogStrings;
import com.quarira.transkey.pattern.zhanghai.PatternConverter;
import com.quarira.transkey.security.TranskeyProvider;
import com.quarira.transkey.text.ProviderStrings;

import java.lang.reflect.Type;
import java.security.PrivateKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kr.go.galredor.model.RxResultData;

import org.apache.commons.logging.Log;

import sun.misc.Unsafe;

public final class QuaviFenUtils {

	/**
	 * Maps a result code from 1 to 62 to its name, which QuaviFenException uses as its message.
	 * Any other value reaches throw null, which raises NullPointerException, so callers must pass
	 * only known codes.
	 */
	public static String errorName(final int errorcode) {
		switch(errorcode) {
        case 1:
            return "None";
        case 2:
            return "Quitend";
        case 3:
            return "Quit";
        case 4:
            return "Wait";
        case 5:
            return "SystemBusy";
        case 6:
            return "NetworkBusy";
        case 7:
            return "DataFound";
        case 8:
            return "AlreadyData";
        case 9:
            return "DataNotFound";
        case 10:
            return "Running";
        case 11:
            return "Stopping";
        case 12:
            return "Stop";
        case 13:
            return "Braek";
        case 14:
            return "Success";
        case 15:
            return "Continue";
        case 16:
            return "ContinueDebug";
        case 17:
            return "TsBypass";
        case 18:
            return "TsBlock";
        case 19:
            return "TsIpBlock";
        case 20:
            return "TsExpressNumber";
        case 21:
            return "TsErrorNoUservice";
        case 22:
            return "TsErrorNoAction";
        case 23:
            return "TsErrorAComplete";
        case 24:
            return "TsErrorWrongServer";
        case 25:
            return "TsErrorTooRecreate";
        case 26:
            return "TsErrorNoKey";
        case 27:
            return "TsErrorInvalidID";
        case 28:
            return "TsErrorInvalidKey";
        case 29:
            return "TsErrorInvalidIdStr";
        case 30:
            return "TsErrorDuplicate";
        case 31:
            return "TsErrorDelAction";
        case 32:
            return "TsErrorUserviceExist";
        case 33:
            return "TsErrorActionExist";
        case 34:
            return "TsErrorLicenseOver";
        case 35:
            return "TsErrorSize";
        case 36:
            return "TsErrorNoUserAction";
        case 37:
            return "ErrorAuth";
        case 38:
            return "ErrorNotFound";
        case 39:
            return "ErrorNoinit";
        case 40:
            return "ErrorCode";
        case 41:
            return "ErrorParam";
        case 42:
            return "ErrorData";
        case 43:
            return "ErrorUnknownType";
        case 44:
            return "ErrorAlready";
        case 45:
            return "ErrorService";
        case 46:
            return "ErrorExecution";
        case 47:
            return "ErrorSock";
        case 48:
            return "ErrorSockSend";
        case 49:
            return "ErrorSockRecv";
        case 50:
            return "ErrorNotFoundLocalIP";
        case 51:
            return "ErrorSockConnect";
        case 52:
            return "ErrorNoConnect";
        case 53:
            return "ErrorSockData";
        case 54:
            return "ErrorIO";
        case 55:
            return "ErrorArunning";
        case 56:
            return "ErrorPermission";
        case 57:
            return "ErrorExpiredTime";
        case 58:
            return "ErrorOverCounter";
        case 59:
            return "ErrorSecurity";
        case 60:
            return "ErrorSystemStopping";
        case 61:
            return "ErrorNotSupport";
        case 62:
            return "ErrorSystem";
		default:
			throw null;
		}
	}

	/**
	 * Codes other than 1 and 2 reach throw null and raise NullPointerException, unlike the name
	 * tables that follow.
	 */
	public static String pushTypeName(int pushType) {
		switch(pushType) {
        case 1:
            return "NORMAL_PUSH";
        case 2:
            return "AUTH_PUSH";
		default:
			throw null;
		}
	}

	/**
	 * Unknown values return the four-letter string "null", not a null reference, so the result can
	 * always be printed. backoffName, registrationStateName, configStatusName and xmlEventName do
	 * the same.
	 */
	public static String stateName(int state) {
		switch(state) {
        case 1:
            return "IDLE";
        case 2:
            return "QUEUING";
        case 3:
            return "QUEUED";
        case 4:
            return "RUNNING";
		 default:
            return "null";
		}
	}

	public static String backoffName(int backoff) {
		switch(backoff) {
        case 1:
            return "EXPONENTIAL";
        case 2:
            return "LINEAR";
		default:
			return "null";
		}
	}

	public static String registrationStateName(int state) {
		switch(state) {
        case 1:
            return "ATTEMPT_MIGRATION";
        case 2:
            return "NOT_GENERATED";
        case 3:
            return "UNREGISTERED";
        case 4:
            return "REGISTERED";
        case 5:
            return "REGISTER_ERROR";
		default:
			return "null";
		}
	}

	public static String configStatusName(int status) {
		switch(status) {
        case 1:
            return "OK";
        case 2:
            return "BAD_CONFIG";
		default:
			return "null";
		}
	}

	public static String xmlEventName(int event) {
		switch(event){
        case 1:
            return "ELEMENT_BEGIN";
        case 2:
            return "ELEMENT_NAME";
        case 3:
            return "ELEMENT_END";
        case 4:
            return "ATTRIBUTE_NAME";
        case 5:
            return "ATTRIBUTE_VALUE";
        case 6:
            return "ELEMENT_TEXT_CONTENT";
        case 7:
            return "END_OF_DOCUMENT";
		default:
			return "null";
		}
	}

	/**
	 * Both delegate to EnumCodes.values with a count; 62 equals the number of result codes that
	 * errorName and toHttpCode cover.
	 */
	public static int[] newResultArray() { return EnumCodes.values(62);}
	public static int[] newPhaseArray() { return EnumCodes.values(5);}


	/**
	 * Maps result codes 1 to 62 onto grouped three-digit numbers. 1 gives 0, 2 to 13 go to the
	 * 100s, 14 to 16 to 200 to 202, 17 to 20 to the 300s, 21 to 36 to the 500s, 37 to 46 to 900 to
	 * 909, 47 to 53 to the 920s, and 54 to 62 to 991 to 999. The numbers skip some values: 5 gives
	 * 104 and 50 gives 925. Listing default first does not change matching, and any unlisted code
	 * throws NullPointerException.
	 */
	public static int toHttpCode(int errorcode) {
		switch(errorcode) {
		 default:
             throw null;
        case 1:
            return 0;
        case 2:
            return 100;
        case 3:
            return 101;
        case 4:
            return 102;
        case 5:
            return 104;
        case 6:
            return 105;
        case 7:
            return 106;
        case 8:
            return 107;
        case 9:
            return 108;
        case 10:
            return 110;
        case 11:
            return 111;
        case 12:
            return 112;
        case 13:
            return 113;
        case 14:
            return 200;
        case 15:
            return 201;
        case 16:
            return 202;
        case 17:
            return 300;
        case 18:
            return 301;
        case 19:
            return 302;
        case 20:
            return 303;
        case 21:
            return 500;
        case 22:
            return 501;
        case 23:
            return 502;
        case 24:
            return 503;
        case 25:
            return 504;
        case 26:
            return 505;
        case 27:
            return 506;
        case 28:
            return 507;
        case 29:
            return 508;
        case 30:
            return 509;
        case 31:
            return 510;
        case 32:
            return 511;
        case 33:
            return 512;
        case 34:
            return 513;
        case 35:
            return 514;
        case 36:
            return 515;
        case 37:
            return 900;
        case 38:
            return 901;
        case 39:
            return 902;
        case 40:
            return 903;
        case 41:
            return 904;
        case 42:
            return 905;
        case 43:
            return 906;
        case 44:
            return 907;
        case 45:
            return 908;
        case 46:
            return 909;
        case 47:
            return 920;
        case 48:
            return 921;
        case 49:
            return 922;
        case 50:
            return 925;
        case 51:
            return 926;
        case 52:
            return 927;
        case 53:
            return 928;
        case 54:
            return 991;
        case 55:
            return 992;
        case 56:
            return 993;
        case 57:
            return 994;
        case 58:
            return 995;
        case 59:
            return 996;
        case 60:
            return 997;
        case 61:
            return 998;
        case 62:
            return 999;
		}
	}

    /**
     * Plain int addition, so a total past Integer.MAX_VALUE wraps to a negative number.
     */
    public static int sum(int a, int b, int c, int d) {
        return a + b + c + d;
    }

	/**
	 * Searches the key's lowercased toString but leaves keyword as given, so only a lowercase
	 * keyword can match; returns -1 when it is absent.
	 */
	public static int indexOfInKey(PrivateKey privateKey, String keyword) {
		return privateKey.toString().toLowerCase().indexOf(keyword);
	}
	
	/**
	 * Logs through FidoLog, then returns the exception without throwing it, so the caller must
	 * throw it.
	 */
	public static AuthException newAuthException(String tag, String logMsg, String exMsg) {
		FidoLog.error(tag, logMsg);
		return new AuthException(exMsg);
	}

	/**
	 * Inserting into an empty builder accepts only pos 0; any other pos throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String insertThenAppend(int pos, String str, String suffix) {
		return new StringBuilder().insert(pos, str).append(suffix).toString();
	}

	/**
	 * Appends to the caller's builder, so the returned string includes any text sb already held,
	 * and sb stays changed.
	 */
	public static String appendPackageName(Context context, StringBuilder sb, String suffix) {
		sb.append(context.getPackageName());
		sb.append(suffix);
		return sb.toString();
	}

	public static String getResourceString(BackgroundScanActivity activity, Resources res, String name, String type) {
		// getIdentifier returns 0 when no resource has that name and type, and getString(0) then
		// throws Resources.NotFoundException.
		return activity.getString(res.getIdentifier(name, type, activity.getPackageName()));
	}

	/**
	 * String concatenation prints value in decimal and prints a null prefix or suffix as the text
	 * null.
	 */
	public static String concatWithInt(String prefix, int value, String suffix) {
		return prefix + value + suffix;
	}

	public static String concatWithLong(String prefix, long value) {
		return prefix + value;
	}

	/**
	 * Stores the converted pattern p under key in provider, then translates s; the returned text
	 * does not depend on p.
	 */
	public static String storeAndTranslate(String p, TranskeyProvider provider, String key, String s) {
		provider.put(key, PatternConverter.convert(p));
		return ProviderStrings.translate(s);
	}


	public static String concatStrings(String serverName, String prefix) {
		return serverName + prefix;
	}

	/**
	 * Like appendPackageName, this writes into the caller's builder and returns all of its
	 * contents.
	 */
	public static String appendTransformed(String p, StringBuilder sb) {
		sb.append(LogStrings.transform(p));
		return sb.toString();
	}

	/**
	 * type becomes text through its toString; a null type yields the text null.
	 */
	public static String concatWithType(String s, Type type) {
		return s + type;
	}

	/**
	 * Changes the caller's builder in place; pos must lie between 0 and the builder's current
	 * length.
	 */
	public static String insertAndAppendInt(StringBuilder sb, int pos, String str, int value) {
		return sb.insert(pos, str).append(value).toString();
	}

	// --- StringBuffer/StringBuilder 헬퍼 ---

	/** StringBuffer.append(String) */
	public static StringBuffer newStringBuffer(String s) {
		return new StringBuffer().append(s);
	}

	/** StringBuilder.insert(int, String) */
	public static StringBuilder newInsertedBuilder(int pos, String ptName) {
		// As with insertThenAppend, pos must be 0 for the empty builder.
		return new StringBuilder().insert(pos, ptName);
	}

	/** StringBuilder.append(String)... */
	public static StringBuilder buildMixed(String s1, int num, String s2) {
		return new StringBuilder().append(s1).append(num).append(s2);
	}

	/** 세 문자열을 이어 붙인 StringBuilder */
	public static StringBuilder buildJoined(String s1, String s2, String s3) {
		return new StringBuilder().append(s1).append(s2).append(s3);
	}


	// --- Collections ---

	/** HashMap → unmodifiableMap */
	public static Map unmodifiableCopy(HashMap map) {
		// Copies first and wraps the copy, so later changes to the passed map do not show through
		// the returned view, and the view rejects changes.
		return Collections.unmodifiableMap(new HashMap<>(map));
	}

	// --- AppLogger / 로깅 헬퍼 ---

	/** AppLogger.log(methodId) */
	public static RxResultData newRxResult(String methodId, boolean success) {
		// Logs methodId before building the result, so the log entry exists even if the
		// RxResultData constructor fails.
		AppLogger.log(methodId);
		return new RxResultData(success);
	}

	/** logger.debug(prefix + msg) */
	public static void logDebug(String prefix, String msg, Log logger) {
		// The message is built even when the logger has debug output turned off.
		logger.debug(new StringBuilder(prefix).append(msg).toString());
	}

	// --- Unsafe 헬퍼 ---
	// offset 위치의 값이 expected인 동안 null로 바꾸기를 시도한다
	public static boolean clearReference(Unsafe unsafe, Object obj, long offset, Object expected, Object newVal) {
		// Retries only while the field still holds expected, compared by identity. It returns true
		// once the swap to null succeeds and false as soon as another value is seen, so a
		// concurrent change stops the loop instead of being overwritten.
		do {
			if (unsafe.compareAndSwapObject(obj, offset, expected, null)) return true;
		} while (unsafe.getObject(obj, offset) == expected);
		return false;
	}

	public static String concatenate(String base, String suffix) {
		// A null base makes the StringBuilder constructor throw NullPointerException.
		return new StringBuilder(base).append(suffix).toString();
	}

	public static String appendMapped(String p, StringBuilder sb) {
		// Writes into the caller's builder, like appendTransformed but through
		// ProviderStrings.translate.
		sb.append(ProviderStrings.translate(p));
		return sb.toString();
	}

}
