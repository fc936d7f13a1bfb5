/*
 * Declares an empty class with no fields, methods or implemented interfaces.
 */
package br.com.mv.checkin.activities.components;

public class ClientItemListView {
}
