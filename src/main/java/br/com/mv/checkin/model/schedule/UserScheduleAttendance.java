/*
 * Plain data with public fields; id is a boxed Long and stays null until assigned.
 */
package br.com.mv.checkin.model.schedule;

public class UserScheduleAttendance {

    public Long id;

    public String nome;

    public String fone;

    public String email;
}
