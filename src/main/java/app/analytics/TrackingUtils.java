/*
 * Static helpers shared by the analytics code: calendar-day comparison in Settings' time zone, an
 * MD5 hex digest and a random 16-character id. It also holds a shared Random seeded at class load
 * and a lenient Gson.
 */
package app.analytics;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public abstract class TrackingUtils {

    public static String sessionId;
    public static String sessionToken;
    public static final Random random = new Random(System.currentTimeMillis());
    public static final Gson gson = (new GsonBuilder()).setLenient().create();

    /**
     * Packs the date as Y*10000 + (M+1)*100 + D, with M the zero-based Calendar month; year 7,
     * month index 0 and day 5 give 70105.
     */
    public static int dayKey(Calendar calendar, long time) {
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int yearKey = 10000 * year;
        int month = calendar.get(Calendar.MONTH);
        int monthKey = yearKey + (100 * (month + 1));
        return monthKey + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(long timestamp1, long timestamp2) {
        Calendar calendar = Calendar.getInstance();
        Settings settings = Settings.getInstance();
        TimeZone tz = settings.timeZone;
        // A null zone is replaced by GMT-5 and written back to settings before use.
        if (null == tz) {

            tz = null;
            if (!TextUtils.isEmpty("GMT-5")) {
                try {
                    tz = TimeZone.getTimeZone("GMT-5");
                } catch (Throwable ignored) {
                }
            }


            settings = Settings.getInstance();
            settings.timeZone = tz;
        }
        calendar.setTimeZone(settings.timeZone);
        // Both timestamps go through the same calendar and zone, so only the local day is
        // compared.
        int day1 = TrackingUtils.dayKey(calendar, timestamp1);
        int day2 = TrackingUtils.dayKey(calendar, timestamp2);
        return day1 == day2;
    }

    /**
     * Returns "" if hashing fails; otherwise two lowercase hex characters per byte, 32 for an MD5
     * digest.
     */
    public static String md5Hex(byte[] data) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] hash = digest.digest(data);
            if (null != hash) {
                if (hash.length > 0) {
                    StringBuilder sb = new StringBuilder();

                    for (byte b : hash) {

                        // Masking with 15 after the shift undoes sign extension, so byte -1 gives
                        // "ff" rather than an index out of range.
                        char char1 = "0123456789abcdef".charAt((b >> 4) & 15);
                        sb.append(char1);
                        char1 = "0123456789abcdef".charAt(b & 15);
                        sb.append(char1);
                    }
                    result = sb.toString();
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return result;
    }

    /**
     * Draws 16 characters uniformly from the 62 digits and letters using the shared Random, giving
     * about 95 bits.
     */
    public static String randomId() {
        StringBuilder sb = new StringBuilder();
        int i = 0;

        while (i < 16) {

            int index = random.nextInt(62);
            char c = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(index);
            sb.append(c);
            ++i;
        }

        return sb.toString();
    }
}
