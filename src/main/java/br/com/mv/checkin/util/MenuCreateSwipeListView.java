package br.com.mv.checkin.util;

import android.content.Context;

import br.com.mv.checkin.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

public class MenuCreateSwipeListView {


    //variáveis para a montagem do menu opcoes
    public static SwipeMenuCreator menuDelete(final Context context) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // set item background
                deleteItem.setBackground(R.color.colorRed);
                // set item width
                deleteItem.setWidth(150);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        return creator;
    }


    public static SwipeMenuCreator menuContact(final Context context) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "map" item
                SwipeMenuItem mapItem = new SwipeMenuItem(
                        context);
                // set item background
                mapItem.setBackground(R.color.colorPrimary);
                // set item width
                mapItem.setWidth(150);
                // set a icon
                mapItem.setIcon(R.drawable.ic_pin_map);
                // add to menu
                menu.addMenuItem(mapItem);

                // create "call" item
                SwipeMenuItem callItem = new SwipeMenuItem(context);
                // set item background
                callItem.setBackground(R.color.colorGrey);
                // set item width
                callItem.setWidth(150);
                // set a icon
                callItem.setIcon(R.drawable.ic_call);
                // add to menu
                menu.addMenuItem(callItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // set item background
                deleteItem.setBackground(R.color.colorRed);
                // set item width
                deleteItem.setWidth(150);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        return creator;
    }
}
