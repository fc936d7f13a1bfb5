package br.com.mv.checkin.controllers;

import android.app.Application;
import android.content.Context;

import br.com.mv.checkin.model.IData;

/**
 * Interface dos Controllers de comunicação.
 */
public interface IController {
    /**
     * Lista os dados.
     * @param controller Controller da qual essa ação foi invocada.
     * @param event Nome do evento.
     * @param application Contexto da aplicação.
     */
    void list(IControllerListener controller, String event, Application application);

    /**
     * Adiciona um registro novo.
     * @param controller Controller da qual essa ação foi invocada.
     * @param event Nome do evento.
     * @param data Dados a serem enviados.
     * @param context Contexto.
     */
    void add(IControllerListener controller, String event, IData data, Context context);

    /**
     * Atualiza um registro existente.
     * @param controller Controller da qual essa ação foi invocada.
     * @param event Nome do evento.
     * @param data Dados a serem enviados.
     * @param context Contexto.
     */
    void update(IControllerListener controller, String event, IData data, Context context);

    /**
     * Remove um registro existente.
     * @param controller Controller da qual essa ação foi invocada.
     * @param event Nome do evento.
     * @param id Identificador do registro a ser removido.
     * @param context Contexto.
     */
    void remove(IControllerListener controller, String event, String id, Context context);
}
