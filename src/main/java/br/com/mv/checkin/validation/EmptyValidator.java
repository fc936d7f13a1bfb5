/*
 * Fails only when the view's text has zero length, so text made only of spaces counts as filled;
 * the message is returned as given.
 */
package br.com.mv.checkin.validation;

import android.widget.TextView;

public class EmptyValidator implements FieldValidator {
    private TextView field;
    private String message;

    public EmptyValidator(TextView field, String message) {
        this.field = field;
        this.message = message;
    }

    @Override
    public boolean validate() {
        return field.getText().length() > 0;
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
