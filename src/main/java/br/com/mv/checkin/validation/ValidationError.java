package br.com.mv.checkin.validation;

import android.widget.TextView;

/**
 * A failed check: the field and the message of the validator that failed on it.
 */
public class ValidationError {

    private final TextView field;
    private final String message;

    public ValidationError(TextView field, String message) {
        this.field = field;
        this.message = message;
    }

    public TextView getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
