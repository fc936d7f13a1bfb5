package br.com.mv.checkin.activities.components;

/**
 * Generic Item to the ListView
 */
public interface ItemListView {

}
