package br.com.norvolin.restfull.util;

import android.content.Context;

import br.com.mv.checkin.validation.ValidationHelper;

import java.util.Date;
import java.util.Locale;

/**
 * The helpers of the norvolin tasks, handed on to br.com.mv.checkin.util.Util. Alerts are shown
 * with the warning title.
 */
public class Util {

    private static final int WARNING = 500;

    public static boolean hasInternetAccess(Context context) {
        return br.com.mv.checkin.util.Util.hasInternetAccess(context);
    }

    public static boolean isValidEmail(String email) {
        return ValidationHelper.isValidEmail(email);
    }

    public static void alertMessage(String message, Context context) {
        br.com.mv.checkin.util.Util.alertMessage(WARNING, message, context);
    }

    /**
     * Portuguese text for a "br" locale, English otherwise, as the callers' own messages.
     */
    public static void fieldsRequired(Context context, Locale locale) {
        if (locale.getCountry().toLowerCase().equals("br")) {
            alertMessage("Preencha os campos obrigatórios!", context);
        } else {
            alertMessage("Fill in the required fields!", context);
        }
    }

    public static Date parseStringToDate(String date) {
        return br.com.mv.checkin.util.Util.parseStringToDate(date);
    }

    public static String parseDateUSAToString(Date date) {
        return br.com.mv.checkin.util.Util.parseDateUSAToString(date);
    }

    public static String encoderStringUtf8(String text) {
        return br.com.mv.checkin.util.Util.encoderString(text);
    }
}
