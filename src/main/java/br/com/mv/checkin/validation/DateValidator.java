/*
 * Accepts an empty field, or text that is exactly 10 characters once trimmed and parses strictly
 * as dd/MM/yyyy. Any other input fails and is reported with the fixed message.
 */
package br.com.mv.checkin.validation;

import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateValidator implements FieldValidator {
    private static final String DATE_DDMMYYYY = "dd/MM/yyyy";
    private static final String DATE_PATTERN = "(0?[1-9]|1[012]) [/.-] (0?[1-9]|[12][0-9]|3[01]) [/.-] ((19|20)\\d\\d)";
    private final EditText field;
    private final String message;

    public DateValidator(EditText field, String message) {
        this.field = field;
        this.message = message;
    }

    @Override
    public boolean validate() {
        String val = this.field.getText().toString();

        // Empty text counts as valid, so this check alone does not make the field required.
        if (val.isEmpty()) {
            return true;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_DDMMYYYY);

            // verifica tamanho da string
            if (val.trim().length() != dateFormat.toPattern().length()) {
                return false;
            }
            // faz a revisão
            dateFormat.setLenient(false);

            // Non-lenient parsing rejects impossible dates such as 31/02/2020 instead of rolling
            // them into March. The length check above rejects short forms like 1/2/2020, which the
            // parser would otherwise accept.
            try {
                dateFormat.parse(val.trim());
            } catch (ParseException pe) {
                return false;
            }
            return true;
        }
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
