/*
 * Shows SimpleItemListView entries as rows of the item_list layout and filters them by text.
 * getView sets the title, then calls toggleActiveItem. For an inactive item this shows a gray
 * title and the inactive message. For an active item, toggleSubtitle shows a dark title and either
 * the subtitle or nothing when onlyTitle is set. getFilter creates one ValueFilter on first use.
 * Its performFiltering matches against allItems, and publishResults swaps the items list that
 * getCount, getItem and getView read, then refreshes the list.
 */
package br.com.mv.checkin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.activities.components.SimpleItemListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Filterable adapter over SimpleItemListView. items is the list currently shown; allItems
 * keeps the full list from the constructor, and every filter pass runs against it.
 */
public class AdapterListView extends BaseAdapter implements Filterable {
    private List<ItemListView> items;
    private List<ItemListView> allItems;
    private LayoutInflater mInflater;
    private ValueFilter valueFilter;
    /**
     * When true, an active item's subtitle is GONE. An inactive item still shows its message.
     */
    private boolean onlyTitle;
    private Context context;

    public AdapterListView(Context context, List<ItemListView> items, boolean onlyTitle) {
        this.context = context;
        this.items = items;
        // Both fields start as the same list. After the first publishResults, items is replaced
        // while allItems keeps the full list.
        this.allItems = items;
        this.mInflater = LayoutInflater.from(context);
        this.onlyTitle = onlyTitle;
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
    public View getView(int position, View view, ViewGroup parent) {
        ItemSupport itemHolder;

        if (view == null) {
            view = mInflater.inflate(R.layout.item_list, null);
            itemHolder = new ItemSupport();
            itemHolder.item_title = (TextView) view.findViewById(R.id.item_title);
            itemHolder.item_subtitle = (TextView) view.findViewById(R.id.item_subtitle);
            itemHolder.item_image = (ImageView) view.findViewById(R.id.item_image);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemSupport) view.getTag();
        }

        // Every entry must be a SimpleItemListView, or this cast throws.
        SimpleItemListView item = (SimpleItemListView) items.get(position);

        itemHolder.item_title.setText(item.getTitle());

        // The title color and the subtitle depend on whether the item is active
        toggleActiveItem(view, item);

        return view;
    }

    private void toggleActiveItem(View view, SimpleItemListView item) {
        // Reads back the holder that getView stored in the tag, so this works only on rows built
        // by this adapter.
        ItemSupport itemHolder = (ItemSupport) view.getTag();

        if (!item.isActive()) {
            // Set the text font color
            itemHolder.item_title.setTextColor(context.getResources().getColor(R.color.colorFontGray));

            // VISIBLE is set again because a recycled row may have hidden the subtitle for an
            // active item while onlyTitle was set.
            itemHolder.item_subtitle.setVisibility(View.VISIBLE);
            itemHolder.item_subtitle.setText(item.getInactiveMessage());
        } else {
            toggleSubtitle(itemHolder, item);
        }
    }

    private void toggleSubtitle(ItemSupport itemHolder, SimpleItemListView item) {
        if (this.onlyTitle) {
            itemHolder.item_subtitle.setVisibility(View.GONE);
        } else {
            itemHolder.item_subtitle.setVisibility(View.VISIBLE);
            itemHolder.item_subtitle.setText(item.getSubtitle());
        }

        // Both branches set the title color, so a recycled row never keeps the gray of an inactive
        // item.
        itemHolder.item_title.setTextColor(context.getResources().getColor(R.color.text_dark));
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and returned on every later call.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty constraint returns allItems itself, which restores the full list.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<ItemListView> filterList = new ArrayList<ItemListView>();

                for (int i = 0; i < allItems.size(); i++) {
                    SimpleItemListView currentItem = (SimpleItemListView) allItems.get(i);

                    // Title and subtitle are joined with a space and both sides are uppercased, so
                    // the match ignores case and can span both parts. For example, "lab c" matches
                    // the title "Lab" with the subtitle "Central".
                    String completedText = currentItem.getTitle() + " " + currentItem.getSubtitle();

                    if (completedText.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(currentItem);
                    }
                }

                // Count and values come from the same new list, which is never allItems.
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = allItems.size();
                results.values = allItems;
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread.
            // When the constraint is empty, results.values is allItems, which must then be an
            // ArrayList or this cast fails.
            items = (ArrayList<ItemListView>) results.values;
            notifyDataSetChanged();
        }

    }

    private class ItemSupport {
        TextView item_title;
        TextView item_subtitle;
        ImageView item_image;
    }
}
