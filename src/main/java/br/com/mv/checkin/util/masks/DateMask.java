package br.com.mv.checkin.util.masks;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Mask for a date field: "##/##/####".
 */
public class DateMask {

    private static final String MASK = "##/##/####";

    /**
     * The returned watcher must also be added to the field, e.g.
     * field.addTextChangedListener(DateMask.insert(field)).
     */
    public static TextWatcher insert(EditText editText) {
        return new MaskTextWatcher(editText, new ItemMask(MASK, MASK.length()));
    }
}
