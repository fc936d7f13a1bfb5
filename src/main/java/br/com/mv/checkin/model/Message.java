/*
 * Shape of an error reply: status, message, error, exeption and path, plus a list of Mensagem
 * items that each hold one text.
 */
package br.com.mv.checkin.model;

import java.util.List;

public class Message {

    public List<Mensagem> mensagens;
    public int status;
    public String message;
    public String error;
    public String exeption;
    public String path;

    public class Mensagem {
        public String mensagem;
    }

}
