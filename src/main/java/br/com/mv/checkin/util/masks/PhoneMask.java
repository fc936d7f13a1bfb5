package br.com.mv.checkin.util.masks;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Mask for a mobile phone field: "(##) #####-####".
 */
public class PhoneMask {

    private static final String MASK = "(##) #####-####";

    /**
     * The returned watcher must also be added to the field, e.g.
     * field.addTextChangedListener(PhoneMask.insert(field)).
     */
    public static TextWatcher insert(EditText editText) {
        return new MaskTextWatcher(editText, new ItemMask(MASK, MASK.length()));
    }
}
