/*
 * Supplies health plan types to a filterable text view and narrows them by name or ANS code as the
 * user types. performFiltering scans the untouched tempItems copy on the filter's background
 * thread and returns a new suggestions list. publishResults then clears the adapter and adds each
 * match on the UI thread. ArrayAdapter uses the list passed to its constructor as its storage, so
 * those calls rewrite items, which getView indexes.
 */
package br.com.mv.checkin.adapter.healthplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.healthplan.HealthPlanType;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class HealthPlanTypeAdapter extends ArrayAdapter<HealthPlanType> {

    Context context;
    int resource, textViewResourceId;
    List<HealthPlanType> items, tempItems, suggestions;

    public HealthPlanTypeAdapter(Context context, int resource, int textViewResourceId, List<HealthPlanType> items) {
        super(context, resource, textViewResourceId, items);

        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = items;

        // separate copy so filtering always searches the full original list
        tempItems = new ArrayList<>(items);
        // Handed directly to FilterResults; each filter run fills a new list, so the one the UI
        // may be reading is never cleared.
        suggestions = new ArrayList<HealthPlanType>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_simple, parent, false);
        }

        // position refers to the current, possibly filtered, contents of items.
        HealthPlanType healthPlanType = items.get(position);

        if (healthPlanType != null) {
            TextView lblName = (TextView) view.findViewById(R.id.txt_item_simple);
            // The row shows name, dash, then code on one line, e.g. "Enfermaria - ANS: 123456".
            if (lblName != null)
                lblName.setText(healthPlanType.getName() + " - ANS: " + healthPlanType.getAnsCode());
        }

        return view;
    }


    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The plan type's name is the text that stands for a chosen result.
            return ((HealthPlanType) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;
            // With no constraint the results stay empty (count 0), so publishResults changes
            // nothing.
            if(constraint != null) {
                suggestions = new ArrayList<HealthPlanType>();
                // Case is ignored for the name but not for the ANS code; "ENF" matches name
                // "Enfermaria", and "123" matches code "981234".
                for (HealthPlanType healthPlanType : tempItems)
                    if (healthPlanType.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || healthPlanType.getAnsCode().contains(constraint.toString()))
                        suggestions.add(healthPlanType);

                results = new FilterResults();
                results.values = suggestions;
                results.count = suggestions.size();
            } else {
                results = new FilterResults();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                List<HealthPlanType> filterList = (ArrayList<HealthPlanType>) results.values;
                // Zero matches leave the rows from the last non-empty filter run in place instead
                // of emptying the list.
                if (results != null && results.count > 0) {
                    clear();
                    for (HealthPlanType healthPlanType : filterList) {
                        add(healthPlanType);
                        notifyDataSetChanged();
                    }
                }
            } catch (ConcurrentModificationException e) {}
        }
    };
}
