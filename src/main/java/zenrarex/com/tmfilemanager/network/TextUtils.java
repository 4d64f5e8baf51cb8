/*
 * Static text and input helpers with no shared state. They turn byte counts into KB/MB/GB strings
 * and timestamps into a Korean relative-age phrase or a plain date. They also show and hide the
 * soft keyboard, test host strings for a dot, and pick a three-letter tag from the device country.
 */
package zenrarex.com.tmfilemanager.network;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextUtils {

    /**
     * Each field caps one step of formatTimeString, and a step is taken only while the remaining
     * count is under its cap. With MONTH = 2, anything from two 30-day periods on falls through to
     * the plain date.
     */
    private static class TIME_MAXIMUM
    {
        public static final int SEC = 60;
        public static final int MIN = 60;
        public static final int HOUR = 24;
        public static final int DAY = 30;
        public static final int MONTH = 2;
    }

    /**
     * s is a byte count, and a non-number throws NumberFormatException. Example: "1536" is under 1
     * MiB, and 1.5 KB rounds with %.0f to "2KB"; "3145728" gives "3.00MB".
     */
    public static String sizeConverter(String s){
        Float num = Float.parseFloat(s);
        if(num < (1024 * 1024)){
           return String.format("%.0fKB",(num / 1024));
        }else if(num < (1024 * 1024 * 1024)){
            return String.format("%.2fMB",(num / 1024f / 1024f));
        }else{
            return String.format("%.2fGB",(num / 1024f / 1024f / 1024f));
        }
    }

    public static String formatTimeString(String time) {
        SimpleDateFormat formatType = new SimpleDateFormat("yyyy. MM. dd. HH:mm");
        try {
            // The text must match "yyyy. MM. dd. HH:mm". If it can't be parsed, the trace is
            // printed and an empty string is returned.
            return formatTimeString(formatType.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String formatTimeString(Date tranTime) {
        long curTime = System.currentTimeMillis();
        long regTime = tranTime.getTime();
        long diffTime = (curTime - regTime) / 1000;

        String msg = null;
        // diffTime is in seconds, and each later test divides it in place into the next unit.
        // Example: 7200 s fails this test, becomes 120 minutes, then 2 hours, which is under 24
        // and gives the hours phrase with 2. A time in the future gives a negative difference and
        // takes this first branch.
        if (diffTime < TIME_MAXIMUM.SEC) {
            // sec
            msg = "방금 전";
        } else if ((diffTime /= TIME_MAXIMUM.SEC) < TIME_MAXIMUM.MIN) {
            // min
            msg = diffTime + "분 전";
        } else if ((diffTime /= TIME_MAXIMUM.MIN) < TIME_MAXIMUM.HOUR) {
            // hour
            msg = (diffTime) + "시간 전";
        } else if ((diffTime /= TIME_MAXIMUM.HOUR) < TIME_MAXIMUM.DAY) {
            // day  
            msg = (diffTime) + "일 전";
        } else if ((diffTime /= TIME_MAXIMUM.DAY) < TIME_MAXIMUM.MONTH) {
            // month
            msg = (diffTime) + "달 전";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            msg = sdf.format(tranTime);
        }

        return msg;
    }

    public static void HideKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void ShowKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    public static boolean isIPType(String host){
        boolean b = false;
        if(host.contains(".")){
            b = true;
        }
        return b;
    }

    public static String getLanguage(Context context){
        String check = "eng";
        // Uses the locale's country, not its language; any other country gives "eng".
        if(context.getResources().getConfiguration().locale.getCountry().equals("KR")){
            check = "kor";
        }else if(context.getResources().getConfiguration().locale.getCountry().equals("JP")){
            check = "jpn";
        }else if(context.getResources().getConfiguration().locale.getCountry().equals("CN")){
            check = "chi";
        }
        return check;
    }
}
