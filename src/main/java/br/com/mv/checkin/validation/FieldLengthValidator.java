/*
 * Passes when the length of the field's text lies between minLength and maxLength, both inclusive;
 * an empty field passes only if minLength is 0 or less.
 */
package br.com.mv.checkin.validation;

import android.widget.EditText;
import android.widget.TextView;

public class FieldLengthValidator implements FieldValidator {
    private final EditText field;
    private final int minLength;
    private final int maxLength;
    private final String message;

    public FieldLengthValidator(EditText field, String message, int minLength, int maxLength) {
        this.field = field;
        this.message = message;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public boolean validate() {
        String val = this.field.getText().toString();
        int l = val.length();

        // The text is not trimmed, so spaces count: with bounds 3..5 the text " ab" is 3
        // characters long and passes.
        if (l < minLength || l > maxLength) {
            return false;
        }

        return true;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public TextView getField() {
        return field;
    }
}
