package br.com.norvolin.restfull.util;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * The dd/MM/yyyy mask of br.com.mv.checkin.util.masks.DateMask, for the norvolin screens.
 */
public class DateMask {

    public static TextWatcher insert(EditText editText) {
        return br.com.mv.checkin.util.masks.DateMask.insert(editText);
    }
}
