package br.com.mv.checkin.validation;

import android.util.Patterns;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the FieldValidators registered per field and keeps the errors they report, in the order
 * the fields were added. Also holds static checks for e-mail, CPF and dd/MM/yyyy dates.
 */
public class ValidationHelper {

    private static final String DATE_DDMMYYYY = "dd/MM/yyyy";

    private final Map<TextView, FieldValidator[]> validators = new LinkedHashMap<>();
    private final Map<TextView, List<ValidationError>> errors = new LinkedHashMap<>();

    public void addFieldValidators(TextView field, FieldValidator[] fieldValidators) {
        validators.put(field, fieldValidators);
    }

    /**
     * Replaces the field's errors with those of a new run of its validators.
     */
    public void validate(TextView field) {
        errors.remove(field);
        FieldValidator[] fieldValidators = validators.get(field);
        if (fieldValidators == null) {
            return;
        }

        List<ValidationError> fieldErrors = new ArrayList<>();
        for (FieldValidator validator : fieldValidators) {
            if (!validator.validate()) {
                fieldErrors.add(new ValidationError(field, validator.getMessage()));
            }
        }
        if (!fieldErrors.isEmpty()) {
            errors.put(field, fieldErrors);
        }
    }

    public void validateFields() {
        for (TextView field : validators.keySet()) {
            validate(field);
        }
    }

    /**
     * Null when the field has no error.
     */
    public List<ValidationError> getFieldErrors(TextView field) {
        return errors.get(field);
    }

    public boolean hasValidationErrors() {
        return !errors.isEmpty();
    }

    /**
     * Every error of every field, so a field with two failed validators appears twice.
     */
    public List<ValidationError> getErrors() {
        List<ValidationError> all = new ArrayList<>();
        for (List<ValidationError> fieldErrors : errors.values()) {
            all.addAll(fieldErrors);
        }
        return all;
    }

    public void clearErrors() {
        errors.clear();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * cpf is masked as "###.###.###-##"; only its digits count. Eleven equal digits are refused,
     * and both check digits must match.
     */
    public static boolean isCPF(String cpf) {
        if (cpf == null) {
            return false;
        }
        String digits = cpf.replaceAll("\\D", "");
        if (digits.length() != 11 || digits.matches("(\\d)\\1{10}")) {
            return false;
        }
        return checkDigit(digits, 9) == digits.charAt(9) - '0'
                && checkDigit(digits, 10) == digits.charAt(10) - '0';
    }

    /**
     * Check digit for the first length digits, weighted from length + 1 down to 2.
     */
    private static int checkDigit(String digits, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (digits.charAt(i) - '0') * (length + 1 - i);
        }
        int rest = (sum * 10) % 11;
        return rest == 10 ? 0 : rest;
    }

    /**
     * True only for exactly "dd/MM/yyyy" naming a real day: "31/02/2000" and "1/1/2000" fail.
     */
    public static boolean isValidDateByString(String date) {
        if (date == null || date.trim().length() != DATE_DDMMYYYY.length()) {
            return false;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_DDMMYYYY);
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(date.trim());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Age in whole years of a "dd/MM/yyyy" birth date, as AgeValidator counts it (0 when the text
     * can't be read).
     */
    public static int getAgeByString(String date) {
        return new AgeValidator(null, new String[2], 0, 0).getAgeByString(date);
    }
}
