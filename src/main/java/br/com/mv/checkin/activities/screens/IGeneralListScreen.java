/*
 * Declares a single callback, itemClickHandler, for list screens.
 */
package br.com.mv.checkin.activities.screens;

public interface IGeneralListScreen {
    public void itemClickHandler();
}
