/*
 * Plain data with public fields and no methods; id defaults to 0.
 */
package br.com.mv.checkin.model.schedule;

public class ScheduleUser {
    public int id;
    public String nome;
    public String email;
    public String fone;
    public String idUsuarioPh;
    public String nrCarteira;
}
