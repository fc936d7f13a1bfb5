package br.com.mv.checkin.controllers;

import android.content.Context;

import org.json.JSONArray;

/**
 * Interface de comunicação entre os Controllers e as Views
 */
public interface IControllerListener {
    /**
     * Recebe através do parâmetro "data" o retorno de uma determinada requisição.
     * @param event Nome do evento.
     * @param data Dados vindos do servidor.
     */
    void callbackControllerListener(String event, JSONArray data);

    /**
     * Método utilizado para indicar que a ação está sendo processada no servidor.
     * @param messageLoad Mensagem a ser exibida ao usuário.
     */
    void showLoading(String messageLoad);

    /**
     * Método utilizado para esconder informação indicando que a ação está sendo processada no servidor.
     */
    void hideLoading();

    /**
     * Used by tasks for the connectivity check and to load the no-connection message.
     */
    Context getListenerContext();

    /**
     * JSONArrayAsyncTask passes 406 with a local no-connection message, and 401 with an empty
     * message.
     */
    void showRequestError(int statusCode, String message);
}
