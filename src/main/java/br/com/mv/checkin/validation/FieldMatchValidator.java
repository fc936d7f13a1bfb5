/*
 * Compares the text of two fields for exact, case-sensitive equality, as when a value is typed a
 * second time to confirm it; two empty fields match.
 */
package br.com.mv.checkin.validation;

import android.widget.EditText;
import android.widget.TextView;

public class FieldMatchValidator implements FieldValidator {

    private EditText firstField;
    private EditText secondField;
    private String message;

    public FieldMatchValidator(EditText firstField, EditText secondField, String message) {
        this.firstField = firstField;
        this.secondField = secondField;
        this.message = message;
    }

    @Override
    public boolean validate() {
        String firstVal = this.firstField.getText().toString();
        String secondVal = this.secondField.getText().toString();
        return firstVal.equals(secondVal);
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * The error is always attached to the first field, even when the second one holds the
     * differing text.
     */
    @Override
    public TextView getField() {
        return firstField;
    }
}
