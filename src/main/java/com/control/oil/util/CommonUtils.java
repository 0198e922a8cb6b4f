/*
 * Static helpers shared across the app. They cover date formats and pickers that report through
 * DateCallback, decoding of hex-encoded GPS messages into CarGPSPojo values, conversions between
 * text, hex strings and bytes, a repeated-click guard, and package version lookup. The formatters,
 * the Time instance and the dialog references are shared static state. On the GPS path,
 * parseGpsData calls parseCoordinate for each axis and calculateOil for the fuel reading. When a
 * coordinate is rejected, it falls back to the position already stored on the car.
 */
package com.control.oil.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.control.oil.data.OilApplication;
import com.control.oil.pojo.CarGPSPojo;
import com.control.oil.pojo.CarPojo;
import com.control.oil.view.YearMonthDatePicker;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

    /**
     * Epoch milliseconds of the last click that isFastClick let through; it starts at 0.
     */
    private static long lastClickTime;
    /**
     * fullDateFormat parses dash-separated times and formats every outgoing time, while
     * slashDateFormat parses slash-separated times. Both use the default time zone.
     */
    public static DateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            slashDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Used by shiftMonth to read year-month strings of the form yyyy-MM.
     */
    public static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Reused by both pickers so they open on today's date.
     */
    static Time currentTime = new Time();
    static DatePickerDialog datePickerDialog = null;
    static YearMonthDatePicker monthPickerDialog;

    /**
     * Both methods are empty hooks, so a caller overrides only the one its picker reports through.
     * onMonthSelected receives either a from/end time pair or a year and a month, depending on the
     * dialog.
     */
    public static abstract class DateCallback {
        public void onDateSelected(String date) {

        }

        public void onMonthSelected(String fromDate, String endDate) {

        }
    }

    /**
     * Moves a yyyy-MM month by one step: shift "+" goes forward and any other value goes back. The
     * result is the first day of that month at midnight. A forward shift from the current calendar
     * month returns that month unchanged, while "-" from the current month gives the previous
     * month.
     */
    public static Date shiftMonth(String formatMonth, String shift) {
        Calendar currentNow = Calendar.getInstance();
        int currentYear = currentNow.get(Calendar.YEAR);
        int currentMonth = currentNow.get(Calendar.MONTH);

        Date date = null;
        try {
            date = monthFormat.parse(formatMonth);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar nextCalendar = Calendar.getInstance();
        nextCalendar.setTime(date);
        if (nextCalendar.get(Calendar.YEAR) == currentYear
                && nextCalendar.get(Calendar.MONTH) == currentMonth && shift.equals("+")) {
            return nextCalendar.getTime();
        }
        nextCalendar.add(Calendar.MONTH, shift.equals("+") ? 1 : -1);
        return nextCalendar.getTime();
    }


    /**
     * Rounds a numeric string to two decimals, so "3.456" gives "3.46". Zero, including "-0",
     * returns "0.00" directly, and non-numeric text throws NumberFormatException.
     */
    public static String formatDecimal(String decimal) {
        DecimalFormat df;

        float f = Float.parseFloat(decimal);
        if (f == 0) {
            return "0.00";
        }
        df = new DecimalFormat("0.00");
        return df.format(f);

    }

    /**
     * The view must already have layout params, because they are edited in place and then
     * reapplied to request a new layout.
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 判断时间与当前时间相差是否不足两小时
     *
     * @param utc 日期字符串或毫秒时间戳
     */
    public static boolean isRecent(String utc) {
        if (utc == null) {
            return false;
        }
        try {
            long oldTime;
            // The separator decides the format: a dash means fullDateFormat, a slash means
            // slashDateFormat, and anything else is read as epoch milliseconds. Milliseconds are
            // formatted and parsed back, which drops the sub-second part.
            if (utc.contains("-")) {
                oldTime = fullDateFormat.parse(utc).getTime();
            } else if (utc.contains("/")) {
                oldTime = slashDateFormat.parse(utc).getTime();
            } else {
                String formatStamp = fullDateFormat.format(new Date(Long.parseLong(utc)));
                oldTime = fullDateFormat.parse(formatStamp).getTime();
            }

            Date now = new Date();
            long nowTime = now.getTime();
            long recentTime;
            // Taking the absolute gap lets a time slightly in the future also count as recent.
            if (oldTime < nowTime) {
                recentTime = nowTime - oldTime;
            } else {
                recentTime = oldTime - nowTime;
            }
            // Whole days and the remaining whole hours are truncated, so any gap under two hours
            // passes. A gap of 1 h 59 min gives days 0 and hours 1 and returns true, while exactly
            // 2 h gives hours 2 and returns false.
            long days = recentTime / (1000 * 60 * 60 * 24);
            long hours = (recentTime / (1000 * 60 * 60) - days * 24);
            return days == 0 && hours <= 1;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes a fixed-layout hex message by character position. Positions 4 to 10 hold the
     * terminal id and 10 to 22 are copied as the time text. Positions 22 to 30 and 30 to 38 hold
     * latitude and longitude, 38 to 40 speed and 40 to 44 angle as unsigned hex, and 54 to 58 the
     * two fuel bytes. A message shorter than 58 characters throws StringIndexOutOfBoundsException.
     */
    public static CarGPSPojo parseGpsData(String msg, CarPojo car) {
        CarGPSPojo gps = new CarGPSPojo();
        gps.setTerminalId(msg.substring(4, 10));
        gps.setUTime(msg.substring(10, 22));

        String latitude = parseCoordinate(msg.substring(22, 30), 1);
        if (latitude != null) {
            gps.setLatiTude(latitude);
        } else {
            gps.setLatiTude(car.getGpsLatiTude());
        }

        String longitude = parseCoordinate(msg.substring(30, 38), 2);
        if (longitude != null) {
            gps.setLongiTude(longitude);
        } else {
            gps.setLongiTude(car.getGpsLongiTude());
        }

        // Speed and angle are plain hex integers, so "3C" gives 60.
        gps.setSpeed("" + Integer.parseInt(msg.substring(38, 40), 16));
        gps.setAngle("" + Integer.parseInt(msg.substring(40, 44), 16));
        gps.setOil("" + CommonUtils.calculateOil(Integer.parseInt(msg.substring(54, 56), 16),
                Integer.parseInt(msg.substring(56, 58), 16),
                car.getRevise(), car.getOffset()));
        return gps;
    }

    /**
     * 将浮点编码的度分值转换为十进制度数，超出范围或解析失败时返回null
     */
    public static String parseCoordinate(String coordinateHex, int dataType) {
        String coordinate;
        try {
            // The eight hex digits are the bit pattern of a float holding degrees times 100 plus
            // minutes. The integer part of value/100 gives the degrees, and the remainder divided
            // by 60 gives the fraction, so 3112.5 becomes 31 + 12.5/60, about 31.2083. Patterns
            // with the top bit set exceed int range, so parseInt throws and the method returns
            // null.
            float degreeMinutes = Float.intBitsToFloat(Integer.parseInt(coordinateHex, 16));
            double gpsValue = (degreeMinutes - (int) (degreeMinutes / 100) * 100) / 60 + (int) (degreeMinutes / 100);
            // Type 1 is checked as latitude and type 2 as longitude, each accepted only strictly
            // inside its bounds. Any other type yields null.
            switch (dataType) {
                case 1:
                    coordinate = gpsValue > 0.8293 && gpsValue < 55.8271 ? gpsValue + "" : null;
                    break;
                case 2:
                    coordinate = gpsValue < 137.8347 && gpsValue > 72.004 ? gpsValue + "" : null;
                    break;
                default:
                    coordinate = null;
                    break;
            }
        } catch (Exception exception) {
            coordinate = null;
        }
        return coordinate;
    }

    /**
     * Combines the two bytes high byte first and applies the car's linear calibration, truncating
     * toward zero. For example, 0x01 and 0x2C give 300, and revise 0.5 with offset 10 gives 160. A
     * revise or offset that is null or not a number makes the method return 0.
     */
    public static int calculateOil(int highByte, int lowByte, String revise, String offset) {
        int rawValue = highByte * 256 + lowByte;
        try {
            return (int) (rawValue * Float.parseFloat(revise) + Float.parseFloat(offset));
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Encodes the string's bytes, in the platform default charset, as two uppercase hex digits
     * each, so "A" gives "41".
     */
    public static String stringToHex(String s) {
        char[] hexChars = "0123456789ABCDEF".toCharArray();
        byte[] bytes = s.getBytes();
        StringBuilder sb = new StringBuilder();
        int bit;
        for (byte aByte : bytes) {
            // Masking before the shift keeps the sign extension of negative bytes out of the high
            // nibble.
            bit = (aByte & 0x0f0) >> 4;
            sb.append(hexChars[bit]);
            bit = aByte & 0x0f;
            sb.append(hexChars[bit]);
        }
        return sb.toString();
    }

    /**
     * Decodes pairs of uppercase hex digits into bytes and ignores an odd final digit. Lowercase
     * digits are not recognised: hexCharToInt returns -1 for them and no exception is thrown.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        char[] achar = hexString.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (hexCharToInt(achar[pos]) << 4 | hexCharToInt(achar[pos + 1]));
        }
        return result;
    }

    private static int hexCharToInt(char c) {
        return "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Two zero-padded uppercase digits per byte, the same output as bytesToUpperHex; byte 0x0A
     * gives "0A".
     */
    public final static String bytesToHex(byte[] bytes) {
        StringBuffer hexBuilder = new StringBuffer(bytes.length);
        String tempHex = "";

        for (int i = 0; i < bytes.length; i++) {
            tempHex = Integer.toHexString(bytes[i] & 0xFF);

            if (tempHex.length() < 2)
                hexBuilder.append(0);
            hexBuilder.append(tempHex.toUpperCase());
        }
        return hexBuilder.toString();
    }


    /**
     * Lowercase counterpart of bytesToHex, built by calling byteToHex for each byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            hexString.append(byteToHex(bytes[i]));
        }
        return hexString.toString();
    }


    /**
     * The 0xFF mask lifts negative bytes into 0 to 255 before conversion, so (byte) -1 gives "ff".
     */
    public static String byteToHex(byte b) {
        String temp = Integer.toHexString(b & 0xFF);
        if (temp.length() == 1) {
            temp = "0" + temp;
        }
        return temp;
    }

    /**
     * Reverses stringToHex for uppercase input, decoding the bytes with the platform default
     * charset.
     */
    public static String hexToString(String content) {
        String digital = "0123456789ABCDEF";
        char[] hex2char = content.toCharArray();
        byte[] bytes = new byte[content.length() / 2];
        int temp;
        for (int i = 0; i < bytes.length; i++) {
            temp = digital.indexOf(hex2char[2 * i]) * 16;
            temp += digital.indexOf(hex2char[2 * i + 1]);
            bytes[i] = (byte) (temp & 0xff);
        }
        return new String(bytes);
    }

    /**
     * Decodes hex pairs of either case as UTF-8. A pair that fails to parse leaves a zero byte in
     * its place, and the input comes back unchanged only when the UTF-8 decoding step throws.
     */
    public static String hexToUtf8(String hex) {
        byte[] bts = new byte[hex.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            try {
                bts[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) & 0xFF);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            return new String(bts, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return hex;
        }
    }

    /**
     * @return 每个十六进制位转为4位二进制；输入为null或长度为奇数时返回null
     */
    public static String hexToBinary(String hexString) {
        String binaryString = "";
        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }
        try {
            for (int i = 0; i < hexString.length(); i++) {
                // Prefixing "0000" and keeping the last four characters pads each digit to four
                // bits, so "A5" gives "10100101".
                String tmp = "0000"
                        + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
                binaryString += tmp.substring(tmp.length() - 4);
            }
        } catch (Exception e) {
            Log.e("", "");
        }
        return binaryString;
    }

    /**
     * 把bytes装换成十六进制
     */
    public static String bytesToUpperHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex.toUpperCase();
        }
        return result;
    }

    /**
     * Opens a date picker on today's date with future days disabled. monthOfYear is zero-based, so
     * one is added, and the month and day are not zero-padded.
     */
    public static void showDatePicker(Context ctx, final DateCallback callback) {
        currentTime.setToNow();
        datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                callback.onDateSelected(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, currentTime.year, currentTime.month, currentTime.monthDay);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Offers windows of one, three or seven days back from now and reports them through
     * onMonthSelected as from and end times in fullDateFormat. The cancel item returns without
     * calling back.
     */
    public static void showTimeRangeDialog(Context context, final DateCallback dateCallback) {
        final String[] options = {"一天内", "三天内", "一周内", "取消"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("选择时间");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int days;
                switch (which) {
                    case 0:
                        days = 1;
                        break;
                    case 1:
                        days = 3;
                        break;
                    case 2:
                        days = 7;
                        break;
                    case 3:
                        builder.create().dismiss();
                        return;
                    default:
                        days = 1;
                }
                Calendar calendar = Calendar.getInstance();
                    String endDate = CommonUtils.fullDateFormat.format(calendar.getTime());
                    // The lenient Calendar normalises a day below 1 into the previous month. Day 2
                    // minus 3 days becomes the second-to-last day of the prior month.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DATE) - days);
                    String fromDate = CommonUtils.fullDateFormat.format(calendar.getTime());
                    dateCallback.onMonthSelected(fromDate, endDate);
            }
        });
        builder.create().show();
    }

    /**
     * Works like showDatePicker but uses YearMonthDatePicker. The callback gets the year and the
     * one-based month as its two strings, not a date range.
     */
    public static void showMonthPicker(Context ctx, final DateCallback callback) {
        currentTime.setToNow();
        monthPickerDialog = new YearMonthDatePicker(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                callback.onMonthSelected(year + "", (monthOfYear + 1) + "");
            }
        }, currentTime.year, currentTime.month, currentTime.monthDay);
        monthPickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        monthPickerDialog.show();
    }

    /**
     * Returns true for a call within 500 ms of the last accepted one. Rejected calls do not move
     * lastClickTime, so the block ends 500 ms after the accepted tap. A zero or negative gap, such
     * as after a clock change, counts as a normal click.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long elapsed = time - lastClickTime;
        if (0 < elapsed && elapsed < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Reads this package's versionCode and returns 0 if the lookup fails. OilApplication.onCreate
     * must already have run, so that getInstance is not null.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = OilApplication.getInstance()
                    .getPackageManager()
                    .getPackageInfo(OilApplication.getInstance().getPackageName(),
                            0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i("lei", "获取版本号出错");
        }
        return versionCode;
    }

    /**
     * Performs the same lookup for versionName and returns an empty string if it fails.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            versionName = OilApplication.getInstance()
                    .getPackageManager()
                    .getPackageInfo(OilApplication.getInstance().getPackageName(),
                            0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i("lei", "获取版本号出错");
        }
        return versionName;
    }

}
