/*
 * Static helpers that parse and format dates in several pattern styles, build API request URLs,
 * render a QR code bitmap, hide the soft keyboard, locate a shared pictures folder and format
 * amounts as currency. The date helpers work in one of two styles: a DateFormat style constant
 * (MEDIUM by default) in the device locale, or an explicit SimpleDateFormat pattern. getLoginUrl
 * builds its parameter map and passes it to generateApiUrl. Failures are handled per method: the
 * getDate overloads log and return null, and the string-shifting helpers fall back to the current
 * time.
 */
package com.jaldavex.hidok.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaldavex.hidok.entity.User;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    /**
     * Delegates to the style overload with DateFormat.MEDIUM, so the text must match the device
     * locale's medium date pattern.
     */
    public static Date getDate(String dateString) {
        return getDate(dateString, DateFormat.MEDIUM);
    }

    /**
     * Every exception is caught, including the one from a null dateString, so a bad input yields
     * null rather than a throw; callers must check for null.
     */
    public static Date getDate(String dateString, int format) {
        try {
            return DateFormat.getDateInstance(format, Locale.getDefault()).parse(dateString);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * An invalid pattern string is caught here as well, so it also produces null instead of an
     * exception.
     */
    public static Date getDate(String dateString, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(dateString);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Puts a space before each uppercase ASCII letter and then trims the leading one, so
     * "DoctorName" becomes "Doctor Name". Consecutive capitals are split one by one: "ID" becomes
     * "I D".
     */
    public static String CamelCaseToSpacedWord(String word) {
        return word.replaceAll("([A-Z])", " $1").trim();
    }

    /**
     * Adding one day and testing for today is true exactly when the date falls on the previous
     * calendar day in the device time zone.
     */
    private static boolean isYesterday(Date date) {
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    public static String format(Date date) {
        return format(date, DateFormat.MEDIUM);
    }

    public static String format(Date date, int format) {
        return DateFormat.getDateInstance(format, Locale.getDefault()).format(date);
    }

    public static String format(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * For today or yesterday it returns a span relative to now, such as "5 minutes ago". Any other
     * day, including tomorrow, gets the locale date in the given style.
     */
    public static String humanize(Date date, int format) {
        if (DateUtils.isToday(date.getTime()) || isYesterday(date)) {
            return DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
        } else {
            return DateFormat.getDateInstance(format, Locale.getDefault()).format(date);
        }
    }

    public static String humanize(Date date, String format) {
        if (DateUtils.isToday(date.getTime()) || isYesterday(date)) {
            return DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
        } else {
            return new SimpleDateFormat(format, Locale.getDefault()).format(date);
        }
    }

    /**
     * The matrix size is read back rather than assumed to be 1024. Each of the width × height
     * modules is written with its own setPixel call, black for set and white for clear. RGB_565
     * drops alpha, which a two-colour code does not need. A WriterException from encode reaches
     * the caller.
     */
    public static Bitmap GenerateQrCode(String myCodeText) throws WriterException {
        Bitmap qrCodeBitmap;
        int size = 1024;
        BitMatrix bitMatrix = new QRCodeWriter().encode(myCodeText, BarcodeFormat.QR_CODE, size, size);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        qrCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                qrCodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return qrCodeBitmap;
    }

    public static void hideKeyboard(Activity activity) {
        // Nothing happens when the service is unavailable or no view has focus, because the window
        // token can only come from the focused view.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if(imm != null) {
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The endpoint is appended pre-encoded, so a slash in "Dokter/GetByID" stays a path separator.
     * Each query value is percent-encoded, and the parameters appear in the map's iteration order.
     */
    public static String generateApiUrl(String endpoint, Map<String, String> params) {
        Uri.Builder builder = Uri.parse("https://service.example/app/Api").buildUpon();
        builder.appendEncodedPath(endpoint);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.toString();
    }

    public static String getLoginUrl(User user, String deviceToken) {
        Map<String, String> params = new HashMap<>();
        params.put("userrID", user.getEmail());
        params.put("userrName", String.format("%s %s", user.getFirstName(), user.getLastName()));
        params.put("deviceInstanceToken", deviceToken);
        params.put("AppID", "com.jaldavex.hidok");

        return generateApiUrl("Userr/Register", params);
    }

    /*
     * Checks if external storage is available for read and write
     * */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    /**
     * Returns the named folder under the shared Pictures directory. The result is null only when
     * the folder did not exist and mkdirs failed.
     */
    public static File getScreenshotDirectory(String dirName) {
        File picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File screenshotDirectory = new File(picturesFolder, dirName);

        // Create the directory if it doesn't exist
        if (!screenshotDirectory.exists()) {
            if (!screenshotDirectory.mkdirs()) {
                screenshotDirectory = null;
            }
        }
        return screenshotDirectory;
    }

    /**
     * Shifts a "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" string by dayOnDemand days and always returns
     * the longer form.
     */
    public static String getRangeDate(String date, int dayOnDemand){

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A 10-character value is taken as a date alone and given midnight, so the pattern with a
        // time part can parse it.
        if (date.length()==10){
            date = date + " 00:00";
        }
        try {
            // When parsing fails, the calendar keeps the current time, so the result becomes now
            // shifted by dayOnDemand.
            calendar.setTime(formattedDate.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Adding to DAY_OF_YEAR carries into month and year. Day 31 plus 1 rolls over to day 1 of
        // the next month, and a negative count moves backward.
        calendar.add(Calendar.DAY_OF_YEAR, dayOnDemand);

        return formattedDate.format(calendar.getTime());

    }

    /**
     * Returns epoch milliseconds in the default time zone, or the current time if the text does
     * not parse.
     */
    public static Long getTimeInMillis(String date){
        SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        if (date.length()==10){
            date = date + " 00:00";
        }
        try {
            calendar.setTime(formattedDate.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Reads fixed positions, day 0–2, month 3–5 and year 6–10, without checking the separators.
     * Month is reduced by one because Calendar months start at zero. A shorter string throws
     * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
     */
    public static String formatTglDMY(String dateString) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(
                Integer.parseInt(dateString.substring(6, 10)),
                Integer.parseInt(dateString.substring(3, 5))-1,
                Integer.parseInt(dateString.substring(0, 2)));
        return format(calendar.getTime());
    }

    public static String formatTglYMD(String dateString) {
        Calendar calendar = Calendar.getInstance();
        // Same approach with year at 0–4, month at 5–7 and day at 8–10. The time of day stays at
        // now, which the date-only format ignores.
        calendar.set(
                Integer.parseInt(dateString.substring(0, 4)),
                Integer.parseInt(dateString.substring(5, 7))-1,
                Integer.parseInt(dateString.substring(8, 10)));
        return format(calendar.getTime());
    }

    /**
     * Accepts "dd-MM-yyyy" with or without " HH:mm" and returns the day, the locale's abbreviated
     * month and the year. The time part is dropped.
     */
    public static String getLongDate(String date){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formattedDate = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        if (date.length()==10){
            date = date + " 00:00";
        }
        try {
            calendar.setTime(formattedDate.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            // Not today's date in its place: the unparsed text is returned.
            return date;
        }

        SimpleDateFormat longFormat = new SimpleDateFormat("dd MMM yyyy");
        return longFormat.format(calendar.getTime());
    }

    public static String currency(String amount) {
        // The pattern gives grouping and exactly two decimals using the default locale's symbols,
        // so "1500" becomes "Rp. 1,500.00" where comma groups and dot separates. Non-numeric text
        // throws NumberFormatException.
        DecimalFormat formatter = new DecimalFormat("###,###,##0.00");
        return "Rp. "+  formatter.format(Double.parseDouble(amount));
    }
}
