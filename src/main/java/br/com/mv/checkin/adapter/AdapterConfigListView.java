/*
 * Binds ConfigItemListView entries to rows of the config_item_list layout. Each row has a bold
 * title, a subtitle and a check box that appears only for items marked as having a switch. The
 * Context given to the constructor must implement IConfigListViewListener. A click on a check box
 * passes the box's parent view to that listener's itemClickHandler. Child views are cached in a
 * holder kept in the view tag.
 */
package br.com.mv.checkin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ConfigItemListView;

import java.util.List;

public class AdapterConfigListView extends BaseAdapter {
    private List<ConfigItemListView> items;
    private LayoutInflater mInflater;
    private IConfigListViewListener listener;

    public AdapterConfigListView(Context context, List<ConfigItemListView> items) {
        // This cast throws ClassCastException at construction if the context does not implement
        // IConfigListViewListener.
        this.listener = (IConfigListViewListener) context;
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ConfigItemListView getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemSuporte itemHolder;

        if (view == null) {
            view = mInflater.inflate(R.layout.config_item_list, null);
            itemHolder = new ItemSuporte();
            itemHolder.item_title = (TextView) view.findViewById(R.id.config_title);
            itemHolder.item_subtitle = (TextView) view.findViewById(R.id.config_subtitle);
            itemHolder.item_option = (CheckBox) view.findViewById(R.id.config_option);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemSuporte) view.getTag();
        }

        ConfigItemListView item = items.get(position);
        // The holder records the position of the item this row is currently showing.
        itemHolder.position = position;
        itemHolder.item_title.setText(item.getTitle());
        // Bold is applied on every bind, so the title style does not depend on the layout's own
        // setting.
        itemHolder.item_title.setTypeface(null, Typeface.BOLD);
        itemHolder.item_subtitle.setText(item.getSubtitle());

        if (item.isHasSwitch()) {
            itemHolder.item_option.setVisibility(View.VISIBLE);

            // A new listener replaces the earlier one on each bind. The handler receives the check
            // box's parent view, not the position.
            itemHolder.item_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View currentClicked = (View) v.getParent();
                    listener.itemClickHandler(currentClicked);
                }

            });

            // The checked state is reset from the item on every bind, so a recycled row does not
            // keep a state toggled for another item.
            itemHolder.item_option.setChecked(item.isInitialChecked());
        } else {
            // INVISIBLE keeps the check box's space in the layout. Its earlier listener and
            // checked state stay on the hidden view.
            itemHolder.item_option.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private class ItemSuporte {
        TextView item_title;
        TextView item_subtitle;
        CheckBox item_option;
        int position;
    }
}
