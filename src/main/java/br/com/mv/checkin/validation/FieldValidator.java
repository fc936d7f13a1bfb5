/*
 * Common contract: validate passes or fails, while getMessage and getField give the error and the
 * view it belongs to.
 */
package br.com.mv.checkin.validation;

import android.widget.TextView;

public interface FieldValidator {
    boolean validate();
    String getMessage();
    TextView getField();
}
