/*
 * Groups one exam's code, description, unit and reference text with a list of ValuesExam entries
 * for its results.
 */
package br.com.mv.checkin.model.exam;

import java.io.Serializable;
import java.util.List;

public class ExamSummary implements Serializable {

    public String examCode;
    public String examDescription;
    public String examResultUnit;
    public String referenceText;
    public List<ValuesExam> values;
}
