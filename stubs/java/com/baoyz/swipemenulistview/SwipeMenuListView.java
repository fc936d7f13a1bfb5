// Stand-in for SwipeMenuListView's SwipeMenuListView: a ListView whose rows open a menu of buttons on a horizontal swipe; a button's click reaches the OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    /** Swipe towards the left: the menu shows at the right of the row. */
    public static final int DIRECTION_LEFT = 1;
    /** Swipe towards the right: the menu shows at the left of the row. */
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int direction = DIRECTION_LEFT;

    private MenuAdapter menuAdapter;
    private int openPosition = INVALID_POSITION;
    private LinearLayout openMenuView;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        smoothCloseMenu();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        openMenuView = null;
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    /** Opens the menu of the item at this position (closing any other); a swipe calls it too. */
    public void smoothOpenMenu(final int position) {
        // Unlike the library, which opens only a visible row and slides it aside, this accepts any
        // adapter position and shows the menu at once. The creator runs only here, once per
        // opening, not for every row the adapter shows.
        if (menuCreator == null || menuAdapter == null || position < 0 || position >= menuAdapter.getCount()) {
            return;
        }
        final SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        LinearLayout menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(getContext());
            Drawable background = item.getBackground();
            if (background != null && background.getConstantState() != null) {
                background = background.getConstantState().newDrawable();
            }
            button.setBackground(background);
            button.setImageDrawable(item.getIcon());
            button.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        smoothCloseMenu();
                    }
                }
            });
            button.setFocusable(false);
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        openPosition = position;
        openMenuView = menuView;
        menuAdapter.notifyDataSetChanged();
    }

    public void smoothCloseMenu() {
        if (openPosition == INVALID_POSITION) {
            return;
        }
        openPosition = INVALID_POSITION;
        openMenuView = null;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /** The buttons of the open menu, in the creator's order (null when none is open). */
    public ViewGroup getOpenMenuView() {
        // The library's SwipeMenuListView has no getOpenMenuView; only this stub offers it, as a
        // way to reach the open menu's buttons.
        return openMenuView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Unlike the library, the row does not follow the finger: the first move past
                // twice the touch slop opens or closes the whole menu at once.
                if (downPosition != INVALID_POSITION && Math.abs(dx) > 2 * slop && Math.abs(dx) > Math.abs(dy)) {
                    // A swipe in the menu's direction opens it; the other way closes it.
                    if (dx * direction < 0) {
                        smoothOpenMenu(downPosition);
                    } else {
                        smoothCloseMenu();
                    }
                    downPosition = INVALID_POSITION;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Wraps the app's adapter: each row is the app's view, with the menu beside it when open. */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter wrapped;

        MenuAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return wrapped.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View oldContent = null;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                oldContent = row.getTag() instanceof View ? (View) row.getTag() : null;
            }
            View content = wrapped.getView(position, oldContent, parent);
            row.removeAllViews();
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            row.setTag(content);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
            row.addView(content, new LinearLayout.LayoutParams(0, height, 1));
            if (position == openPosition && openMenuView != null) {
                if (openMenuView.getParent() != null) {
                    ((ViewGroup) openMenuView.getParent()).removeView(openMenuView);
                }
                LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (direction == DIRECTION_RIGHT) {
                    row.addView(openMenuView, 0, menuParams);
                } else {
                    row.addView(openMenuView, menuParams);
                }
            }
            return row;
        }
    }
}
