/*
 * Checks that the age computed from a dd/MM/yyyy date typed in a field lies within inclusive min
 * and max bounds, and keeps the message for whichever bound failed so getMessage can return it.
 * Malformed or unparsable input gives an age of 0, so it passes only when min is 0 or less.
 */
package br.com.mv.checkin.validation;

import android.widget.EditText;
import android.widget.TextView;

import br.com.mv.checkin.util.Util;

import java.text.SimpleDateFormat;

public class AgeValidator implements FieldValidator {
    private static final String DATE_DDMMYYYY = "dd/MM/yyyy";
    private final EditText field;
    private final int min;
    private final int max;
    private final String minMessage;
    private final String maxMessage;
    /**
     * Stays null until a check fails, and keeps the last failure message even after a later
     * successful check.
     */
    private String message;

    /**
     * messages needs at least two entries: index 0 is used when the age is below min, index 1 when
     * it is above max.
     */
    public AgeValidator(EditText field, String[] messages, int min, int max) {
        this.field = field;
        this.min = min;
        this.max = max;
        this.minMessage = messages[0];
        this.maxMessage = messages[1];
    }

    @Override
    public boolean validate() {
        String dataNasc = this.field.getText().toString();
        int idade = getAgeByString(dataNasc);
        if (idade < min) {
            message = minMessage;
            return false;
        } else if (idade > max) {
            message = maxMessage;
            return false;
        } else {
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

    /**
     * Returns 0 for null, for a trimmed length other than the 10 characters of the pattern, or for
     * any split or parse failure. Otherwise it splits on '/' and passes year, month and day to
     * Util.getAge; for example "05/03/1990" gives dia 5, mes 3 and ano 1990.
     */
    int getAgeByString(String inDate) {
        if (inDate == null)
            return 0;

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_DDMMYYYY);

        // verifica tamanho da string
        if (inDate.trim().length() != dateFormat.toPattern().length())
            return 0;

        // faz a revisão
        dateFormat.setLenient(false);

        try {
            String[] values = inDate.split("/");
            int dia = Integer.parseInt(values[0]);
            int mes = Integer.parseInt(values[1]);
            int ano = Integer.parseInt(values[2]);

            return Util.getAge(ano, mes, dia);
        } catch (Exception e) {
            return 0;
        }
    }

}
