/*
 * Question holding Choice answers, where setCurrentAnswer also decides blocking by matching the
 * text against each choice's descricao. currentAnswer and errorMessage start empty, and
 * blockedAnswer starts false.
 */
package br.com.mv.checkin.model.schedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleQuestion {


    private int id;
    private String descricao;
    private boolean blockedAnswer = false;
    private String currentAnswer = "";
    private String errorMessage = "";
    private List<Choice> alternativas = new ArrayList<Choice>();

    public boolean hasChoices() {
        return !alternativas.isEmpty();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public boolean isEmptyAnswer() {
        return this.currentAnswer.isEmpty();
    }

    public boolean isBlockedAnswer() {
        return blockedAnswer;
    }

    public String getCurrentAnswer() {
        return currentAnswer;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The match is exact and case-sensitive, and the loop checks every choice, so if several share
     * the same text the last one wins. For example, matching a choice whose impedeRealizacao is
     * "S" sets blockedAnswer true and copies its mensagem. A non-match leaves both fields
     * unchanged, and a null answer throws whenever any choice exists.
     */
    public void setCurrentAnswer(String currentAnswer) {
        this.currentAnswer = currentAnswer;
        String answerText;
        for (Choice choice : alternativas) {
            answerText = choice.descricao;
            if (currentAnswer.equals(answerText)) {
                this.blockedAnswer = choice.impedeRealizacao.equals("S");
                if (this.blockedAnswer) this.errorMessage = choice.mensagem;
            }
        }
    }

    public List<Choice> getAlternativas() {
        return alternativas;
    }

    public void setAlternativas(List<Choice> alternativas) {
        this.alternativas = alternativas;
    }

    public class Choice {
        public int id;
        public String descricao;
        public String impedeRealizacao;
        public String mensagem;
    }

}
