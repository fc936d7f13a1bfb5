/*
 * Abstract base for list screens. It extends initScreen to bind a SwipeMenuListView with id
 * listView, set it to swipe left, and start a fresh item list after the parent screen is set up.
 * It also offers three factories for swipe menus that subclasses can attach: a single delete
 * button, a single cancel button, or a call and map pair. Subclass layouts must contain a
 * SwipeMenuListView under R.id.listView.
 */
package br.com.mv.checkin.activities.screens;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ItemListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public abstract class GeneralListScreenActivity extends GeneralScreenActivity {

	/**
	 * Width given to every swipe button built here.
	 */
	private static final int WIDTH_BEHIND_LISTVIEW = 150;
	/**
	 * Static drawables shared by every menu item and every screen of this type.
	 */
	private static final Drawable COLOR_BEHIND_LISTVIEW = new ColorDrawable(Color.rgb(0xc7, 0xc7, 0xc7));
	private static final Drawable COLOR_BLUE_LISTVIEW = new ColorDrawable(Color.rgb(0x65, 0xA0, 0xBE));
	private static final Drawable COLOR_RED_LISTVIEW = new ColorDrawable(Color.rgb(0xD0, 0x3C, 0x3C));

	/**
	 * Event keys kept for subclasses; nothing here reads them.
	 */
	protected static final String EVENT_LIST = "EVENT_LIST";
	protected static final String EVENT_REMOVE = "EVENT_REMOVE";

	protected SwipeMenuListView lv;
	protected List<ItemListView> items;

	@Override
	public void initScreen() {

		// The parent setup runs first, before the list is looked up.
		super.initScreen();

		initListView();

	}

	protected void initListView() {

		// If the view with this id is not a SwipeMenuListView, the cast throws ClassCastException.
		lv = (SwipeMenuListView) this.findViewById(R.id.listView);

		lv.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

		// Resets the list on each call; it is not attached to lv here, so subclasses connect it to
		// an adapter themselves.
		items = new ArrayList<ItemListView>() {
		};
	}

	/**
	 * Returns a new creator on each call; each menu it fills gets one red delete button.
	 */
	protected SwipeMenuCreator getDeleteMenuCreator() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Buttons are built with the application context rather than the activity.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(COLOR_RED_LISTVIEW);
				deleteItem.setWidth(WIDTH_BEHIND_LISTVIEW);
				deleteItem.setIcon(R.drawable.ic_delete);
				deleteItem.setWidth(WIDTH_BEHIND_LISTVIEW);
				menu.addMenuItem(deleteItem);

			}
		};

		return creator;
	}

	/**
	 * Same shape as the delete menu, but with the cancel icon.
	 */
	protected SwipeMenuCreator getCancelMenuCreator() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem cancelItem = new SwipeMenuItem(getApplicationContext());
				cancelItem.setBackground(COLOR_RED_LISTVIEW);
				cancelItem.setWidth(WIDTH_BEHIND_LISTVIEW);
				cancelItem.setIcon(R.drawable.ic_cancel);
				cancelItem.setWidth(WIDTH_BEHIND_LISTVIEW);
				menu.addMenuItem(cancelItem);

			}
		};

		return creator;
	}

	/**
	 * Fills each menu with two buttons; the order of the addMenuItem calls fixes call first and
	 * map second.
	 */
	protected SwipeMenuCreator getLocalMenuCreator() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "call" item
				SwipeMenuItem callItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				callItem.setBackground(COLOR_BEHIND_LISTVIEW);
				// set item width
				callItem.setWidth(WIDTH_BEHIND_LISTVIEW);
				// set item icon
				callItem.setIcon(R.drawable.ic_call);
				callItem.setWidth(WIDTH_BEHIND_LISTVIEW);
				// add to menu
				menu.addMenuItem(callItem);

				// create "map" item
				SwipeMenuItem mapItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				mapItem.setBackground(COLOR_BLUE_LISTVIEW);
				// set item width
				mapItem.setWidth(WIDTH_BEHIND_LISTVIEW);
				// set item icon
				mapItem.setIcon(R.drawable.ic_pin_map);
				mapItem.setWidth(WIDTH_BEHIND_LISTVIEW);
				// add to menu
				menu.addMenuItem(mapItem);

			}
		};

		return creator;
	}

}
