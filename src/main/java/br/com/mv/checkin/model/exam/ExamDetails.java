/*
 * Flat exam result with the same String fields as Exam but no details list, so it cannot hold
 * child results, and every field starts null.
 */
package br.com.mv.checkin.model.exam;

import java.io.Serializable;

public class ExamDetails implements Serializable {

    public String examCode;
    public String examDescription;
    public String examResultUnit;
    public String referenceText;
    public String resultValue;
    public String examDate;
    public String initialReferenceValue;
    public String reportDoctor;
    public String result;
    public String solicitationDoctor;
    public String login;
    public String cnes;
    public String unitName;
    public String finalReferenceValue;
    public String examMethod;
    public String collectDate;

}
