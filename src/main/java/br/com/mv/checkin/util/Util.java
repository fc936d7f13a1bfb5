/*
 * Static helpers used across the app for date and age arithmetic, date string reformatting between
 * day-first and year-first layouts, bitmap shaping (circle crop, resize, blur), distance between
 * coordinates, dialogs, permission requests and connectivity checks. The methods are independent
 * of each other and keep no state, except that parseDateBRToUSA runs validDate first and
 * roundImage delegates to getRoundedShape. Several date helpers split strings positionally, so
 * they depend on the caller passing the exact layout each one expects; a string with fewer parts
 * than expected throws rather than returning a fallback.
 */
package br.com.mv.checkin.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ItemSpinner;
import br.com.mv.checkin.controllers.ScheduleController;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * Status codes above this value get the warning title in alertMessage; this value and anything
	 * below it get the success title.
	 */
	private static final int AUTHENTICATION_OK = 200;
    /**
     * Delay in milliseconds before a view disabled by treatmentMultipleClicks is enabled again.
     */
    private static final int TIME_CLICK_MULTIPLE = 800;

    /**
     * Opens and parses the asset config.properties on every call, so a missing asset surfaces as
     * IOException; a key absent from the file yields an empty string rather than null.
     */
    public static String getProperty(String key, Context context) throws IOException {
        Properties properties = new Properties();
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open("config.properties");
        properties.load(inputStream);
        String value = properties.getProperty(key);
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Month is 1-based, matching the +1 applied to Calendar.MONTH below. Subtracts years, then
     * takes one off if this year's birthday is still ahead: with a difference of 30, the same
     * month as today and a birth day later than today's day, the result is 29.
     */
    public static int getAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();

        int ano_atual = today.get(Calendar.YEAR);
        int mes_atual = today.get(Calendar.MONTH) + 1;
        int dia_atual = today.get(Calendar.DATE);

        int age = (ano_atual - year);

        if (month > mes_atual) {
            --age;
        } else if (month == mes_atual) {
            if (day > dia_atual) {
                --age;
            }
        }

        return age;
    }

    /**
     * Same calculation as getAge, returned as its decimal string.
     */
    public static String getAgeDetail(int year, int month, int day) {

        Calendar today = Calendar.getInstance();

        int ano_atual = today.get(Calendar.YEAR);
        int mes_atual = today.get(Calendar.MONTH) + 1;
        int dia_atual = today.get(Calendar.DATE);

        int age = (ano_atual - year);

        if (month > mes_atual) {
            --age;
        } else if (month == mes_atual) {
            if (day > dia_atual) {
                --age;
            }
        }

        return age + "";
    }

    /**
     * Items at every position must be ItemSpinner or the cast throws. The first item whose id
     * equals the given one is selected; an empty id or no match leaves the current selection
     * unchanged.
     */
    public static void setSelectedItemFromSpinnerById(Spinner mSpinner, String id) {

        if (!id.isEmpty()) {

            int qtdItens = mSpinner.getCount();

            for (int i = 0; i < qtdItens; i++) {
                ItemSpinner itemSpinner = (ItemSpinner) mSpinner.getItemAtPosition(i);
                if (id.equals(itemSpinner.getId())) {
                    mSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Splits on single spaces, and Java drops trailing empty pieces, so "a " counts as one word
     * while " a" counts as two because of the leading empty piece. Null returns false.
     */
    public static boolean hasMoreThanOneWord(String string) {

        boolean hasOneWordOnly = true;

        if (string != null) {
            String arr[] = string.split(" ");

            if (arr.length < 2) {
                hasOneWordOnly = true;
            } else {
                hasOneWordOnly = false;
            }
        }

        return !hasOneWordOnly;
    }

    public static void setMessageOnSubtitleTextView(TextView mTextView, String message, boolean hasError) {

        if (hasError) {
            mTextView.setTextColor(Color.RED);
        } else {
            mTextView.setTextColor(Color.DKGRAY);
        }
        mTextView.setText(message);
    }

    /**
     * targetWidth is both the side of the square output and the circle's diameter. The whole
     * source is stretched into that square, so a non-square source is distorted, and the clip
     * keeps only the inscribed circle.
     */
    public static Bitmap getRoundedShape(Bitmap sourceBitmap, int targetWidth) {

        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2, ((float) targetWidth - 1) / 2, ((float) targetWidth / 2), Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawBitmap(sourceBitmap, new Rect(0,
                        0,
                        sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()), new Rect(0,
                        0,
                        targetWidth,
                        targetWidth), null);
        return targetBitmap;

    }

    /**
     * The view must hold a BitmapDrawable or the cast throws. The radius argument is passed on as
     * the output's side length, not as a radius.
     */
    public static void roundImage(ImageView image, int radius) {
        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        image.setImageBitmap(getRoundedShape(bitmap, radius));

    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371, so the result is in kilometres.
     * Contrast distanceMap, which returns metres.
     */
    public static double calculateDistance(double lat1, double lng1, double lat2,
                                           double lng2) {
        double earthRadius = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;

        return ((dist * 1000) / 1000);
    }

    /**
     * Adds the year difference to the birth date and compares it with now; if that anniversary is
     * still in the future, the birthday has not happened yet this year. A null date returns 0.
     */
    public static int calculateAge(Date date) {
        int age = 0;

        if (date != null) {
            Calendar born = new GregorianCalendar();
            born.setTime(date);

            Calendar now = Calendar.getInstance();
            age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            born.add(Calendar.YEAR, age);
            if (now.before(born)) {
                age -= 1;
            }
        }

        return age;
    }

    /**
     * Uses the system Resources rather than the app's, so density scaling follows the system
     * display metrics.
     */
    public static Drawable convertBitmapToDrawable(Bitmap image) {

        return new BitmapDrawable(Resources.getSystem(), image);
    }

    /**
     * Builds yyyy-MM-dd in the device time zone, padding day and month to two digits. The year is
     * only padded when it is a single digit.
     */
    public static String parseDataToString(Date data) {

        String retorno = "";

        if (data != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(data);


            String dia = cal.get(Calendar.DATE) + "";

            if (dia.length() == 1) {
                dia = "0" + dia;
            }

            String mes = cal.get(Calendar.MONTH) + "";
            mes = (Integer.parseInt(mes) + 1) + "";
            if (mes.length() == 1) {
                mes = Integer.parseInt(mes) + "";
                if (mes.length() == 1) {
                    mes = "0" + mes;
                }
            }

            String ano = cal.get(Calendar.YEAR) + "";
            if (ano.length() == 1) {
                ano = "0" + ano;
            }

            retorno = ano + "-" + mes + "-" + dia;

        }

        return retorno;

    }

    /**
     * Expects yyyy-MM-dd and reorders it to dd/MM/yyyy. Input with fewer than three dash-separated
     * parts throws.
     */
    public static String formatDate(String strDate) {
        String[] data = strDate.split("-");
        strDate = data[2] + "/" + data[1] + "/" + data[0];
        return strDate;
    }

    /**
     * Parses dd/MM/yyyy HH:mm into a Calendar that starts at the current instant. Fields not set
     * here (seconds, and everything else for null or empty input) keep their current values. Null
     * or empty input therefore formats the current time.
     */
    public static String formatDateHour(String data) {

        String formattedDate;
        Calendar calendar = GregorianCalendar.getInstance();

        if (data != null && data.length() > 0) {
            // The character class holds only the slash, so this splits on "/" and leaves the time
            // glued to the year part.
            String partes[] = data.split("[\\/\\/]");

            calendar.set(Calendar.YEAR, Integer.parseInt(partes[2].split(" ")[0]));

            calendar.set(Calendar.MONTH, (Integer.parseInt(partes[1]) - 1));

            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(partes[0]));

            // Index 1 is the text after the space; input with no space throws before this check
            // runs.
            if (partes[2].split(" ")[1] != null) {

                String[] partsHour = partes[2].split(" ")[1].split("[\\/\\/:]");

                // A time without a colon yields a single piece, and the method then returns only
                // the date part.
                if (partsHour.length > 1) {

                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(partsHour[0]));

                    calendar.set(Calendar.MINUTE, Integer.parseInt(partsHour[1]));

                } else {

                    SimpleDateFormat dt1 = new SimpleDateFormat("dd-MM-yyyy");

                    formattedDate = dt1.format(calendar.getTime()).replace("-", "/");

                    return formattedDate;
                }

            }
        }

        SimpleDateFormat dt2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        formattedDate = dt2.format(calendar.getTime()).replace("-", "/");

        return formattedDate;
    }


    public static float distanceMap(double lat_one, double lon_one, double lat_two, double lon_two) {

        Location locationA = new Location("One");
        locationA.setLatitude(lat_one);
        locationA.setLongitude(lon_one);

        Location locationB = new Location("Two");
        locationB.setLatitude(lat_two);
        locationB.setLongitude(lon_two);

        return locationA.distanceTo(locationB);

    }

    /**
     * The pattern has no zone field, so the +0000 that replaces a trailing Z is ignored and the
     * text is read in the device zone. On ParseException the date stays null, which Joda's
     * DateTime treats as the current instant.
     */
    public static String parseDateWithTime(String dateLocale) {

        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateLocale.replaceAll("Z$", "+0000"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new DateTime(date).toString("dd/MM/yyyy HH:mm");
    }

    /**
     * Expects yyyy/MM/dd. As in parseDateWithTime, a failed parse leaves date null, so the result
     * becomes today's date.
     */
    public static String parseDate(String dateLocale) {

        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy/MM/dd").parse(dateLocale.replaceAll("Z$", "+0000"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new DateTime(date).toString("dd/MM/yyyy");
    }

    /**
     * The OK button's listener is empty; the dialog closes through the button's default dismissal.
     */
    public static void alertMessage(int statusCode, String msg,
                                    Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (statusCode > AUTHENTICATION_OK) {
            builder.setTitle(R.string.alert_warning_title);
        } else {
            builder.setTitle(R.string.alert_success_title);
        }

        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public static String formatTime(long milliSeconds) {
        return formatTime(milliSeconds, "HH:mm");
    }

    /**
     * Formats in the default locale and the device time zone.
     */
    public static String formatTime(long milliSeconds, String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return simpleDateFormat.format(new Date(milliSeconds));
    }

    /**
     * Replaces placeholders %0%, %1% and so on with params at the same index. replaceAll treats
     * each param as a regex replacement, so a "$" or "\" inside a param is interpreted rather than
     * copied literally.
     */
    public static String getDynamicString(String text, String[] params) {

        for (int i = 0; i < params.length; i++) {
            String key = "%" + i + "%";
            text = text.replaceAll(key, params[i]);
        }

        return text;
    }

    /**
     * Only acts when the response contains the "usuario" key. A non-string value is converted by
     * getString, and a JSONException is only printed.
     */
    public static void persistAgendaPrivadoUserIdFromResponse(JSONObject responseObject) {

        final String USER_VARIABLE = "usuario";
        try {
            if (responseObject.has(USER_VARIABLE)) {
                ScheduleController.getInstance().persistUserFromAgendaPrivado(responseObject.getString(USER_VARIABLE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes at most one trailing space. The string must be non-empty, since charAt(-1) throws on
     * an empty one.
     */
    public static String removeSpaceLastChar(String str) {

        if (str.charAt(str.length() - 1) == ' ') {
            str = str.substring(0, str.length() - 1);
        }

        return str;
    }

    /**
     * Scales to a fixed 200x200 without keeping the aspect ratio and with filtering off.
     */
    public static Bitmap reduceBitmap(Bitmap image) {
        int width = 200;
        int height = 200;

        Bitmap reducedImage = Bitmap.createScaledBitmap(image, width, height, false);


        Bitmap output = Bitmap.createBitmap(reducedImage);

        return output;
    }


    /**
     * Form-URL-encodes with UTF-8, so spaces become "+". If the charset is not supported, an empty
     * string is returned.
     */
    public static String encoderString(String stringEncode) {
        String str = "";
        try {
            str = URLEncoder.encode(stringEncode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * colorId is a color resource id, resolved once and then applied as a tint filter to every
     * image.
     */
    public static void setImageColor(Context context, ImageView[] images, int colorId) {
        int mColor = ContextCompat.getColor(context, colorId);

        for (ImageView image : images) {
            image.setColorFilter(mColor);
        }
    }

    /**
     * Prefixes "+" to the given number and opens a view intent on a tel: URI. This shows the
     * dialer and does not place the call.
     */
    public static void callHandler(Context context, String telephone) {

        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.fromParts(
                        "tel",
                        "+" + telephone,
                        null
                )
        );

        context.startActivity(intent);

    }

    /**
     * Splits on "/" or "-" and reverses the three parts, so yyyy-MM-dd becomes dd/MM/yyyy. Null or
     * empty input returns null.
     */
    public static String formatDateExam(String data) {

        String dateFormat = null;

        if (data != null && data.length() > 0) {

            String partes[] = data.split("[\\/\\-]");

            dateFormat = partes[2] + "/" + partes[1] + "/" + partes[0];

        }

        return dateFormat;
    }

    /**
     * Like formatDateExam, but deletes the first two characters of the year part, so a four-digit
     * year keeps its last two digits. A year shorter than two characters throws.
     */
    public static String formatDateTwoCharYear(String data) {

        String dateFormat = null;

        if (data != null && data.length() > 0) {

            String partes[] = data.split("[\\/\\-]");

            StringBuffer year = new StringBuffer(partes[0]);
            year.deleteCharAt(1);
            year.deleteCharAt(0);

            dateFormat = partes[2] + "/" + partes[1] + "/" + year;

        }

        return dateFormat;
    }

    /**
     * Truncates after scaling by the system density: 16dp at density 2.0 gives 32px, and 15dp at
     * density 1.5 gives 22px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // Disables the view briefly to swallow repeated taps
    public static void treatmentMultipleClicks(final View button) {

        button.setEnabled(false);
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, TIME_CLICK_MULTIPLE);

    }

    /**
     * context must be an Activity for the cast. Both branches issue the same request, with the
     * permission listed twice under request code 123.
     */
    public static void loadStoragerPermission(Context context) {

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 123);

        } else {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 123);

        }

    }

    /**
     * context must be an Activity. Both branches request coarse and fine location together.
     */
    public static void loadLocationPermission(Context context) {

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED  && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 101520);

        } else {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 101520);

        }

    }

    /**
     * Halves each dimension with rounding, so a 401x300 image becomes 201x150, and the result
     * stays at that reduced size. output starts as a copy of the reduced image and is overwritten
     * by the blur through copyTo.
     */
    @TargetApi(17)
    public static Bitmap blur(Bitmap image, Context context) {

        final float scale = 0.50f;

        int width = Math.round(image.getWidth() * scale);
        int height = Math.round(image.getHeight() * scale);

        Bitmap reducedImage = Bitmap.createScaledBitmap(image, width, height, false);


        Bitmap output = Bitmap.createBitmap(reducedImage);

        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, reducedImage);
        Allocation tmpOut = Allocation.createFromBitmap(rs, output);

        // ScriptIntrinsicBlur only accepts radii up to 25.
        theIntrinsic.setRadius(19.5f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(output);

        return output;
    }

    /**
     * Builds dd/MM/yyyy with day and month padded to two digits.
     */
    public static String parseDateToString(Date data) {

        String retorno = "";

        if (data != null) {
            // The server's dates are midnight UTC, so the day is read in UTC.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(data);

            String dia = cal.get(Calendar.DATE) + "";
            if (dia.length() == 1) {
                dia = "0" + dia;
            }

            String mes = cal.get(Calendar.MONTH) + "";
            mes = (Integer.parseInt(mes) + 1) + "";
            if (mes.length() == 1) {
                mes = Integer.parseInt(mes) + "";
                if (mes.length() == 1) {
                    mes = "0" + mes;
                }
            }

            String ano = cal.get(Calendar.YEAR) + "";
            if (ano.length() == 1) {
                ano = "0" + ano;
            }

            retorno = dia + "/" + mes + "/" + ano;

        }

        return retorno;

    }

    /**
     * Non-lenient parsing rejects impossible dates such as day 31 in month 02, which a lenient
     * format would roll into the next month. The parsed value is also printed to standard output.
     */
    public static boolean validDate(String date) {

        boolean validDate = false;

        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        df.setLenient(false);
        try {
            System.out.println(df.parse(date));

            validDate = true;

        } catch (ParseException e) {

            validDate = false;
        }

        return validDate;
    }


    /**
     * Expects day, month and year separated by "/" or "-". The time of day stays at the current
     * time, and the default lenient Calendar rolls out-of-range values over, so month 13 becomes
     * January of the next year.
     */
    public static java.util.Date parseStringToDate(String data) {

        Date objectData = null;

        if (data != null && data.length() > 0) {

            String partes[] = data.split("[\\/\\-]");

            Calendar cal = GregorianCalendar.getInstance();
            cal.set(Calendar.YEAR, Integer.parseInt(partes[2]));

            cal.set(Calendar.MONTH, (Integer.parseInt(partes[1]) - 1));

            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(partes[0]));

            objectData = cal.getTime();

        }

        return objectData;
    }

    /**
     * Produces yyyy-MM-dd in the device time zone, the same output as parseDataToString.
     */
    public static String parseDateUSAToString(Date data) {

        String retorno = "";

        if (data != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(data);


            String dia = cal.get(Calendar.DATE) + "";
            dia = Integer.parseInt(dia) + "";
            if (dia.length() == 1) {
                dia = "0" + dia;
            }

            String mes = cal.get(Calendar.MONTH) + "";
            mes = (Integer.parseInt(mes) + 1) + "";
            if (mes.length() == 1) {
                mes = Integer.parseInt(mes) + "";
                if (mes.length() == 1) {
                    mes = "0" + mes;
                }
            }

            String ano = cal.get(Calendar.YEAR) + "";
            if (ano.length() == 1) {
                ano = "0" + ano;
            }

            retorno = ano + "-" + mes + "-" + dia;

        }

        return retorno;

    }

    /**
     * Only checks that an active network exists, not that it is connected.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Performs a blocking HTTP request, so Android requires it off the main thread. Returns true
     * only for a 204 response with an empty body. Only the connect timeout of 1500 ms is set; the
     * read has no timeout here.
     */
    public static boolean hasInternetAccess(Context context) {
        if (isNetworkAvailable(context)) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204").openConnection());
                urlc.setRequestProperty("User-Agent", "Android");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT &&
                        urlc.getContentLength() == 0);
            } catch (IOException e) {
                Log.e("TAG", "Error checking internet connection", e);
            }
        } else {
            Log.d("TAG", "No network available!");
        }
        return false;
    }

    /**
     * Turns dd/MM/yyyy into yyyy-MM-dd. Returns null when validDate rejects the input.
     */
    public static String parseDateBRToUSA(String date) {

        String dateUSA = null;

        if (validDate(date)) {

            String[] values = date.split("/");

            if (!(values.length < 3)) {

                dateUSA = values[2] + "-" + values[1] + "-" + values[0];
            }
        }

        return dateUSA;
    }
}
