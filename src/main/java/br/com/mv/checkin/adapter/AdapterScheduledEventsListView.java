/*
 * Binds ScheduledItemListView entries to rows built from one of two layouts, chosen by each item's
 * isInputType flag. getViewTypeCount and getItemViewType tell the ListView about the two types, so
 * a recycled row always comes from the matching layout. getView then reuses the cached holder and
 * sets the title, subtitle and image resource. In the input layout the subtitle is an EditText,
 * held as its TextView supertype so both row kinds share one holder.
 */
package br.com.mv.checkin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.activities.components.ScheduledItemListView;

import java.util.List;

public class AdapterScheduledEventsListView extends BaseAdapter {
    private List<ItemListView> items;
    private LayoutInflater mInflater;

    public AdapterScheduledEventsListView(Context context, List<ItemListView> itens) {
        this.items = itens;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemListView getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This count must match the number of distinct values getItemViewType returns, which are 0
        // and 1.
        return 2;
    }

    /**
     * Input and plain items have their own layouts, so the list recycles a row only for an item
     * of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return ((ScheduledItemListView) items.get(position)).isInputType() ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemSuport itemHolder;
        // Every entry must be a ScheduledItemListView, or this cast throws.
        ScheduledItemListView item = (ScheduledItemListView) items.get(position);

        if (view == null) {
            // Input Type, Precisa do seu própio elemento layout
            if (item.isInputType()) {
                view = mInflater.inflate(R.layout.scheduled_events_input_item_list, null);
                itemHolder = new ItemSuport();
                itemHolder.title = (TextView) view.findViewById(R.id.title_scheduled_event);
                // EditText extends TextView, so the holder's TextView field can hold it, and
                // setText works for both layouts.
                itemHolder.subtitle = (EditText) view.findViewById(R.id.subtitle_scheduled_event);
                itemHolder.image = (ImageView) view.findViewById(R.id.image_scheduled_option);
            } else {
                view = mInflater.inflate(R.layout.scheduled_events_item_list, null);
                itemHolder = new ItemSuport();
                itemHolder.title = (TextView) view.findViewById(R.id.title_scheduled_event);
                itemHolder.subtitle = (TextView) view.findViewById(R.id.subtitle_scheduled_event);
                itemHolder.image = (ImageView) view.findViewById(R.id.image_scheduled_option);
            }

            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemSuport) view.getTag();
        }

        itemHolder.title.setText(item.getTitle());
        itemHolder.subtitle.setText(item.getSubtitle());
        // The item supplies a drawable resource id. It is set on every bind, so reused rows show
        // the right icon.
        itemHolder.image.setImageResource(item.getImageResource());

        return view;
    }

    /**
     * Shared holder for both layouts. The title, subtitle and image ids are the same in each.
     */
    private class ItemSuport {
        TextView title;
        TextView subtitle;
        ImageView image;
    }
}
