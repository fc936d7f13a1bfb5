// Stand-in for SwipeMenuListView's SwipeMenuItem: one button of a swipe menu (background, width in pixels, icon).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Unlike the library's item, this has no title, title colour or size: only background, icon and
 * width.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** A colour or drawable resource. */
    public void setBackground(int resId) {
        this.background = ContextCompat.getDrawable(context, resId);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setIcon(int resId) {
        this.icon = ContextCompat.getDrawable(context, resId);
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
