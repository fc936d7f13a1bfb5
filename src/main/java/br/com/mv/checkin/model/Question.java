package br.com.mv.checkin.model;

/**
 * A question a unit asks before a check-in: {"id": number, "title": text}.
 */
public class Question {

    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
