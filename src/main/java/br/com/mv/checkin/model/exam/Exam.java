/*
 * Exam result record whose public String fields hold codes, values, reference bounds, doctors and
 * dates, with details holding child Exam objects of the same type.
 */
package br.com.mv.checkin.model.exam;

import java.io.Serializable;
import java.util.List;

public class Exam implements Serializable {

    public String examCode;
    public String examDescription;
    public String examResultUnit;
    public String referenceText;
    /**
     * Same type as the enclosing class, so results can nest to any depth, and the list may be
     * null.
     */
    public List<Exam> details;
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
