/*
 * Contract for any type that can report a name through getNome.
 */
package br.com.mv.checkin.model.schedule;

public interface ScheduleComponent {
    public String getNome();
}
