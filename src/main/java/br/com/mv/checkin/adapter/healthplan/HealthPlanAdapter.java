/*
 * Supplies health plans to a filterable text view and narrows them by name or ANS code. The filter
 * scans tempItems in performFiltering, builds a fresh suggestions list, and publishResults
 * replaces the adapter contents with it. ArrayAdapter keeps the constructor's list as its backing
 * store, so clear and add change items itself, which getView reads. tempItems is the only copy
 * that keeps every plan. convertResultToString turns a chosen plan back into its name.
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
import br.com.mv.checkin.model.healthplan.HealthPlan;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class HealthPlanAdapter extends ArrayAdapter<HealthPlan> {

    Context context;
    int resource, textViewResourceId;
    List<HealthPlan> items, tempItems, suggestions;

    public HealthPlanAdapter(Context context, int resource, int textViewResourceId, List<HealthPlan> items) {
        super(context, resource, textViewResourceId, items);

        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = items;

        // separate copy so filtering always searches the full original list
        tempItems = new ArrayList<>(items);
        // Each filter run fills a new list, so the one handed to the results is never changed
        // while the UI thread publishes it.
        suggestions = new ArrayList<HealthPlan>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_simple, parent, false);
        }

        // items is the adapter's backing list, so after a filter run position indexes the current
        // suggestions, not the full list.
        HealthPlan healthPlan = items.get(position);

        if (healthPlan != null) {
            TextView lblName = (TextView) view.findViewById(R.id.txt_item_simple);
            if (lblName != null) {
                // Name and ANS code go on two lines, e.g. "Plano Ouro", a line break, then "ANS:
                // 123456".
                String ansCodeString = "\nANS: " + healthPlan.getAnsCode();
                lblName.setText(healthPlan.getName() + ansCodeString);
            }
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
            // A null result value makes getName throw; that is caught, so the text becomes empty
            // instead of failing.
            String str = "";
            try {
                HealthPlan healthPlan = (HealthPlan) resultValue;
                str = healthPlan.getName();
            } catch (NullPointerException ex) {
            }
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result;
            // A null constraint returns empty results with count 0, which publishResults treats as
            // nothing to show, leaving the list as it was.
            if(constraint != null) {
                suggestions = new ArrayList<HealthPlan>();
                for (HealthPlan healthPlan : tempItems) {
                    // The name match ignores case, but the ANS code match is a plain substring
                    // test; e.g. "ouro" matches "Plano Ouro" and "345" matches code "123456".
                    if (healthPlan.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || healthPlan.getAnsCode().contains(constraint.toString())) {
                        suggestions.add(healthPlan);
                    }
                }

                result = new FilterResults();
                result.values = suggestions;
                result.count = suggestions.size();
            } else {
                result = new FilterResults();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                List<HealthPlan> filterList = (ArrayList<HealthPlan>) results.values;
                // Only a non-empty result replaces the contents; a run with no matches keeps the
                // rows from the previous run.
                if (results != null && results.count > 0) {
                    clear();
                    for (HealthPlan healthPlan : filterList) {
                        add(healthPlan);
                        notifyDataSetChanged();
                    }
                }
            } catch (ConcurrentModificationException e) {}
        }
    };
}
