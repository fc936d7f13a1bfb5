/*
 * Callback for a click on a configuration list item's view.
 */
package br.com.mv.checkin.adapter;

import android.view.View;

public interface IConfigListViewListener {
    void itemClickHandler(View v);
}
