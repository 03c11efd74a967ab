package m.client.push.library.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the receiver services compare and store them.
 */
public class DateUtils {

	/** Today moved by dayOffset days, as yyyy{sep}MM{sep}dd. */
	public String getDate(int dayOffset, String sep) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return new SimpleDateFormat("yyyy" + sep + "MM" + sep + "dd", Locale.US).format(calendar.getTime());
	}

	/** Now as yyyyMMddHHmmssSSS. */
	public String getCurrentTime2() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Calendar.getInstance().getTime());
	}
}
