/*
 * Callback contract for passing a named application event, as a string, to an observer.
 */
package br.com.mv.checkin.observer;

public interface IObserverEvent {
    void dispatchApplicationEvent(String event);
}
