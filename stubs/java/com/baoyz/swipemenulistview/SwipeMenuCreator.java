// Stand-in for SwipeMenuListView's SwipeMenuCreator: fills the menu of an item when it is opened.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
