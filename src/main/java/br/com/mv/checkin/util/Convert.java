/*
 * Converts dates between the screen form dd/MM/yyyy, the string form yyyy-MM-dd, epoch
 * milliseconds and Date objects. The string converters share convert, which parses with one
 * pattern and formats with another. On a parse failure it returns an empty string instead of
 * throwing. Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package br.com.mv.checkin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Convert {
    private static final String DATE_SCREEN_FORMAT = "dd/MM/yyyy";
    private static final String DATE_STRING_FORMAT = "yyyy-MM-dd";
    private static final String SEPARATOR = "/";

    public static String dateScreenToDateString(String dateStr) {
        return convert(dateStr, DATE_SCREEN_FORMAT, DATE_STRING_FORMAT);
    }

    public static String dateStringToDateScreen(String dateStr) {
        return convert(dateStr, DATE_STRING_FORMAT, DATE_SCREEN_FORMAT);
    }

    public static String dateStringToOldDateScreen(String dateStr) {
        String date = convert(dateStr, DATE_STRING_FORMAT, DATE_SCREEN_FORMAT);
        // An empty result from convert marks a failed parse and is returned before splitting.
        if (date.isEmpty()) {
            return date;
        }
        String [] bornDate = date.split(SEPARATOR);
        int day = Integer.parseInt(bornDate[0]);
        int month = Integer.parseInt(bornDate[1]);
        int year = Integer.parseInt(bornDate[2]);
        return date;
    }


    /**
     * Accepts either a yyyy-MM-dd string, returned unchanged, or a count of epoch milliseconds
     * formatted as yyyy-MM-dd. Any other text makes Long.parseLong throw NumberFormatException.
     */
    public static String milisecondsStringToDateString(String miliseconds) {
        if (!isDateString(miliseconds)) {
            SimpleDateFormat dateOutputFormat = new SimpleDateFormat(DATE_STRING_FORMAT);
            long miliLong = Long.parseLong(miliseconds);
            Calendar calendar = Calendar.getInstance();
            // The output formatter uses the device's default time zone, so the zone set on this
            // Calendar doesn't change the printed day.
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(miliLong);
            miliseconds = dateOutputFormat.format(calendar.getTime());
        }
        return miliseconds;
    }

    private static boolean isDateString(String dateStr) {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat(DATE_STRING_FORMAT);
        boolean result = false;
        try {
            dateInputFormat.parse(dateStr);
            result = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over: "31/02/2020" with
     * dd/MM/yyyy parses as 2 March 2020.
     */
    private static String convert(String dateStr, String inputFormat, String outputFormat) {
        String newDate = "";
        SimpleDateFormat dateInputFormat = new SimpleDateFormat(inputFormat);
        SimpleDateFormat dateOutputFormat = new SimpleDateFormat(outputFormat);
        try {
            Date date = dateInputFormat.parse(dateStr);
            newDate = dateOutputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Builds yyyy/MM/dd by hand, zero-padding day and month to two digits. Calendar.MONTH is
     * zero-based, hence the +1. For example, 5 March 2021 at midnight UTC gives "2021/03/05". A
     * null date gives "".
     */
    public static String parseDateToString(Date date){
        String dateReturn = "";
        if(date != null){
            // The server's dates are midnight UTC, so the day is read in UTC.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(date);
            String day = ""+cal.get(Calendar.DAY_OF_MONTH);

            if (day.length() == 1) {day = "0"+day; }
            String month = ""+cal.get(Calendar.MONTH);
            month = ""+(Integer.parseInt(month) + 1);

            if (month.length() == 1) {
                month = ""+ Integer.parseInt(month);
                if (month.length() == 1) {month = "0"+month; }
            }
            String year = ""+cal.get(Calendar.YEAR);
            if (year.length() == 1) {year = "0"+year; }
            dateReturn = year + "/" +  month + "/" + day;
        }
        return dateReturn;
    }

    /**
     * replaceAll takes a regex, but "-" has no special meaning there, so "2021-03-05" becomes
     * "2021/03/05".
     */
    public static String treatmentStringDate(String dateString){
        return dateString.replaceAll("-", "/");
    }

    /**
     * Expects day, month, year in that order, split on '/' or '-'; the class [//-] holds only
     * those two characters. For example, "05/03/2021" gives 5 March 2021. Only the date fields are
     * set on a Calendar made from the present moment, so the time of day is the current one. Null
     * or empty input gives null, and fewer than three parts throws.
     */
    public static Date parseStringToDate(String data){
        Date date = null;
        if(data != null && data.length() > 0){
            String[] partes = data.split("[//-]");
            Calendar instance = GregorianCalendar.getInstance();
            instance.set(Calendar.YEAR, Integer.parseInt(partes[2]));
            instance.set(Calendar.MONTH, Integer.parseInt(partes[1])-1);
            instance.set(Calendar.DAY_OF_MONTH, Integer.parseInt(partes[0]));
            date = instance.getTime();
        }
        return date;
    }

}
