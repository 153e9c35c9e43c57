package com.belbedor.utils;

import android.text.TextUtils;

import com.belbedor.context.BelbedorApplication;
import com.belbedor.obandappoem.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input checks, date conversions and small string helpers.
 */
public class StringUtils {

	/** Day format used by the screens, the database and the server. */
	public static final SimpleDateFormat dateFormater2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/** Mobile number: 11 digits, 1 then 3-9. */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	/** Password: 6 to 16 letters or digits. */
	private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	/** Nickname: 2 to 16 Chinese characters, letters, digits or underscores. */
	private static final Pattern NICK = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$");

	public static boolean isPhoneNO(String phone) {
		return PHONE.matcher(phone).matches();
	}

	public static boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	public static boolean isVerifyPwd(String pwd) {
		return PWD.matcher(pwd).matches();
	}

	public static boolean isVerifyNick(String nick) {
		return NICK.matcher(nick).matches();
	}

	/** The server's message, or a general one when it sent none. */
	public static String getMsg(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return BelbedorApplication.getContext().getString(R.string.serverisbusytxt);
		}
		return msg;
	}

	public static String setDefaultValue(String value) {
		return value == null ? "" : value;
	}

	public static String dateToString(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** null for an empty or unreadable string. */
	public static Date stringToDate(String str, String pattern) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The day before a "yyyy-MM-dd" day. */
	public static Date getSpecifiedDayBefore(String day) {
		return addDays(day, -1);
	}

	/** The day after a "yyyy-MM-dd" day. */
	public static Date getSpecifiedDayAfter(String day) {
		return addDays(day, 1);
	}

	private static Date addDays(String day, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(stringToDate(day, "yyyy-MM-dd"));
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	public static String bytesToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
