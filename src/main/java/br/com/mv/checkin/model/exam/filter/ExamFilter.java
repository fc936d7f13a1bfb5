/*
 * Criteria holder that mirrors the identifying fields of Exam and, unlike the exam models, does
 * not implement Serializable.
 */
package br.com.mv.checkin.model.exam.filter;

public class ExamFilter {

    public String examCode;
    public String examDescription;
    public String login;
    public String cnes;
    public String examDate;
    public String reportDoctor;
    public String solicitationDoctor;
    public String examMethod;

}
