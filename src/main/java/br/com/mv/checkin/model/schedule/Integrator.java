/*
 * Holds only a public id and url, and is separate from Client.Integrador, which also holds token
 * and usuarioIntegradorId.
 */
package br.com.mv.checkin.model.schedule;

public class Integrator {

    public Long id;
    public String url;
}
