/*
 * Passes when the trimmed text fully matches runs of word characters paired by single spaces,
 * which needs at least two words.
 */
package br.com.mv.checkin.validation;

import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FullNameValidator implements FieldValidator {
    /**
     * \w covers only ASCII letters, digits and underscore by default, so "Ana Silva" matches but a
     * name with an accented letter, or a single word such as "Ana", does not.
     */
    private static final String pattern = "(\\w{1,} \\w{1,})+";
    private TextView field;
    private String message;

    public FullNameValidator(TextView field, String message) {
        this.field = field;
        this.message = message;
    }

    @Override
    public boolean validate() {
        String val = this.field.getText().toString().trim();
        Pattern pat = Pattern.compile(pattern);
        Matcher matcher = pat.matcher(val);
        return matcher.matches();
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
