package br.com.mv.checkin.model.schedule;

/**
 * The exam type of a schedule item; only its id is read.
 */
public class ExamType {

    private int id;

    public int getId() {
        return id;
    }
}
