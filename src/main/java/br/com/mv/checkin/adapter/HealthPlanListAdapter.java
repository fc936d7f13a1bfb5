/*
 * Binds a list of health plan entries to rows of the item_health_plan layout, and reuses recycled
 * rows through a view holder kept in each row's tag. getView sets the name, type and card number
 * directly. It shows the card name only when it holds a real value. It formats the expiration date
 * and shows it next to a calendar icon, or hides the icon when there is no date.
 */
package br.com.mv.checkin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.util.Util;
import br.com.mv.checkin.view.HealthPlanListView;

import java.util.ArrayList;
import java.util.List;

public class HealthPlanListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list itself, so a null argument
     * makes getCount throw.
     */
    private List<HealthPlanListView> items = new ArrayList<>();

    private LayoutInflater mInflater;

    public HealthPlanListAdapter(Context context, List<HealthPlanListView> objects) {
        this.items = objects;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each plan's own id, not from its position.
        return items.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemSupport itemHolder = new ItemSupport();

        // A new row is inflated and its views are looked up once; a recycled row gives them back
        // from its tag.
        if (view == null) {
            view = this.mInflater.inflate(R.layout.item_health_plan, null);

            itemHolder.name = (TextView) view.findViewById(R.id.title);
            itemHolder.type = (TextView) view.findViewById(R.id.plan_type);
            itemHolder.cardNumber = (TextView) view.findViewById(R.id.card_number);
            itemHolder.cardName = (TextView) view.findViewById(R.id.card_name);
            itemHolder.expiration = (TextView) view.findViewById(R.id.expiration_date);

            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemSupport) view.getTag();
        }

        HealthPlanListView item = items.get(i);

        String expirationDate = null;
        // Dashes become slashes before parsing, so "a-b-c" becomes "a/b/c". A null or empty value
        // leaves expirationDate null.
        if(item.getExpiration() != null && !item.getExpiration().isEmpty()) {
            expirationDate = item.getExpiration().replace("-", "/");
        }

        itemHolder.name.setText(item.getName());
        itemHolder.type.setText(item.getType());

        itemHolder.cardNumber.setText(item.getCardNumber());

        // The literal text "null" counts as missing, just like null or empty, and the label is
        // then removed from the layout with GONE.
        if(item.getCardName() != null && !item.getCardName().isEmpty()
                && !item.getCardName().equals("null")) {
            itemHolder.cardName.setText(item.getCardName());
            itemHolder.cardName.setVisibility(View.VISIBLE);
        } else {
            itemHolder.cardName.setVisibility(View.GONE);
        }

        // This icon is looked up on every bind, because the holder does not keep it.
        ImageView calendar = (ImageView) view.findViewById(R.id.date_icon);

        // With no date the text is cleared, so a recycled row does not keep the date of the plan
        // it showed before.
        if(expirationDate != null && !expirationDate.equals("null")) {
            expirationDate = Util.parseDate(expirationDate);
            itemHolder.expiration.setText(expirationDate);
            calendar.setVisibility(View.VISIBLE);
        } else {
            itemHolder.expiration.setText("");
            calendar.setVisibility(View.GONE);
        }

        return view;
    }

    private class ItemSupport {

        TextView name;
        TextView type;
        TextView cardNumber;
        TextView cardName;
        TextView expiration;
    }
}
