package br.com.mv.checkin.view;

import android.widget.EditText;

/**
 * Pairs a question id with the field that holds its answer.
 */
public class QuestionView {

    private long id;
    private EditText field;

    public QuestionView(long id, EditText field) {
        this.id = id;
        this.field = field;
    }

    public long getId() {
        return id;
    }

    public EditText getField() {
        return field;
    }
}
