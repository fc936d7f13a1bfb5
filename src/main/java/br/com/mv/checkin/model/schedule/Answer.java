/*
 * Holds an answer as idPergunta with resposta, and only pergunta has accessors, since the other
 * fields are package-private.
 */
package br.com.mv.checkin.model.schedule;

import java.io.Serializable;

public class Answer implements Serializable {
    String mensagem;
    int idPergunta;
    String resposta;
    String pergunta;

    public Answer(int id, String resposta) {
        idPergunta = id;
        this.resposta = resposta;

        // pergunta starts as an empty string, not null, until setPergunta is called.
        pergunta = "";
        mensagem = null;
    }

    public String getPergunta() {
        return pergunta;
    }
    public void setPergunta(String pergunta) {
        this.pergunta = pergunta;
    }
}
