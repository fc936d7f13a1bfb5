/*
 * One result entry for an ExamSummary, holding the value, unit, reference bounds, method,
 * solicitationDoctor and dates, all kept as unparsed strings.
 */
package br.com.mv.checkin.model.exam;

import java.io.Serializable;

public class ValuesExam implements Serializable {

    public String solicitationDoctor;
    public String examMethod;
    public String referenceText;
    public String collectDate;
    public String initialReferenceValue;
    public String finalReferenceValue;
    public String value;
    public String examDate;
    public String examResultUnit;
}
