/*
 * Static helpers that turn dates and amounts into text, shift dates by days or clamp them to a
 * day's start or end, and hash text with SHA-1. Each date formatter goes through format, which
 * returns an empty string for a null date. format builds a new SimpleDateFormat on every call, so
 * no formatter instance is shared between calls.
 */
package draritor.va.core.common.util;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatterUtil {

	public static String dateFormat(Date date) {
		return format("dd/MM/yyyy", date);
	}

	public static String datetimeFormat(Date date) {
		return format("dd/MM/yyyy HH:mm:ss", date);
	}

	public static String dateFullFormat(Date date) {
		return format("dd MMMM yyyy", date);
	}

	/** The form the services take their date range in. */
	public static String dateTimestampFormat(Date date) {
		return format("yyyy-MM-dd HH:mm:ss.SSS", date);
	}

	public static String dateTimestampFullFormat(Date date) {
		return format("dd MMMM yyyy HH:mm:ss", date);
	}

	/** The date form of a ZK Datebox constraint such as "after 20240131". */
	public static String dateboxConstraintFormat(Date date) {
		return format("yyyyMMdd", date);
	}

	private static String format(String pattern, Date date) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Two decimals with grouping, rounded HALF_EVEN by DecimalFormat's default. With comma and dot
	 * symbols, 1234.5 gives "1,234.50" and 0.125 gives "0.12".
	 */
	public static String bigDecimalFormat(BigDecimal value) {
		return value == null ? "" : new DecimalFormat("#,##0.00").format(value);
	}

	/**
	 * No decimals; 1234567 gives "1,234,567", with separators taken from the default locale.
	 */
	public static String parseToString(long value) {
		return new DecimalFormat("#,##0").format(value);
	}

	/**
	 * Adds calendar days in the default time zone, and negative days go back. A null date throws
	 * NullPointerException.
	 */
	public static Date addDate(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/** The day at 00:00:00.000, or null for null. */
	public static Date discardTimeDetail(Date date) {
		return date == null ? null : dayAt(date, 0, 0, 0, 0);
	}

	/** The day at 23:59:59.999, or null for null. */
	public static Date setOneMilisecondBeforeMidnight(Date date) {
		return date == null ? null : dayAt(date, 23, 59, 59, 999);
	}

	/**
	 * Keeps the year, month and day in the default time zone and replaces only the four time
	 * fields.
	 */
	private static Date dayAt(Date date, int hour, int minute, int second, int milli) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, milli);
		return cal.getTime();
	}

	/** Lower-case hex of the SHA-1 digest of the UTF-8 text. */
	public static String stringToSHA1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two hex digits through %02x, so the result is always 40
			// characters; a null text throws NullPointerException.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
