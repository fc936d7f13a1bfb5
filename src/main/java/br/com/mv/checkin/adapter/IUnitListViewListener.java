/*
 * Callbacks a unit row uses to dial a phone or open a map position.
 */
package br.com.mv.checkin.adapter;

public interface IUnitListViewListener {
    void callNumber(String phone);
    void mapPosition(String name, float lat, float lon);
}
