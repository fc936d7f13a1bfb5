/*
 * Shows UrgencyServiceItemListView entries as one-line rows of the urgency_service_item_list
 * layout and filters them by title. getView casts each item and sets only its title through a
 * cached holder. getFilter creates one ValueFilter on first use. Its performFiltering scans
 * allItems, and its publishResults replaces the items list that getCount, getItem and getView
 * read, then refreshes the list.
 */
package br.com.mv.checkin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.activities.components.UrgencyServiceItemListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Filterable adapter over UrgencyServiceItemListView. items is the list currently shown;
 * allItems keeps the full list from the constructor, and filtering always runs against it.
 */
public class AdapterUrgencyServiceListView extends BaseAdapter implements Filterable {
    private List<ItemListView> items;
    private List<ItemListView> allItems;
    private LayoutInflater mInflater;
    private ValueFilter valueFilter;
    private boolean onlyTitle;

    public AdapterUrgencyServiceListView(Context context, List<ItemListView> items) {
        this.items = items;
        // Both fields start as the same list. publishResults later reassigns only items, so
        // allItems keeps the full list.
        this.allItems = items;
        this.mInflater = LayoutInflater.from(context);
        this.onlyTitle = false;
    }

    @Override
    public int getCount() {
        // Reflects the latest filter result rather than the full list once a filter has been
        // published.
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
            // A null root means the parent's layout params are not applied to the inflated row.
            view = mInflater.inflate(R.layout.urgency_service_item_list, null);
            itemHolder = new ItemSupport();
            itemHolder.item_title = (TextView) view.findViewById(R.id.item_title_name);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemSupport) view.getTag();
        }

        // Every entry must be an UrgencyServiceItemListView, or this cast throws.
        UrgencyServiceItemListView item = (UrgencyServiceItemListView) items.get(position);

        itemHolder.item_title.setText(item.getTitle());

        return view;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and reused on every later call.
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
                    UrgencyServiceItemListView currentItem = (UrgencyServiceItemListView) allItems.get(i);

                    // Only the title is matched, with both sides uppercased so case is ignored.
                    // For example, "card" matches "Cardiology".
                    String completedText = currentItem.getTitle();

                    if (completedText.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(currentItem);
                    }
                }

                // Count and values come from the same new list, built fresh on each pass.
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
            // Runs on the UI thread after performFiltering. When the constraint is empty,
            // results.values is allItems, which must then be an ArrayList or this cast fails.
            items = (ArrayList<ItemListView>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Holder for the single title view that each row shows.
     */
    private class ItemSupport {
        TextView item_title;
    }
}
