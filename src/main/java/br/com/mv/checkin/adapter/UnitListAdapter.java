/*
 * Binds unit entries to item_unit rows through a view holder. Each bind sets the row's texts and
 * picture, tints its call and map icons, and wires both icons to the IUnitListViewListener that
 * the hosting context must implement. A click on either icon reads the row position back from the
 * icon's tag and fetches the entry through getItem. It then passes that entry's phone, or its
 * service name and coordinates, to the listener.
 */
package br.com.mv.checkin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.util.Util;
import br.com.mv.checkin.view.UnitItemListView;

import java.util.ArrayList;
import java.util.List;

public class UnitListAdapter extends BaseAdapter {

    private List<UnitItemListView> items = new ArrayList<>();

    private LayoutInflater mInflater;
    private IUnitListViewListener listener;


    public UnitListAdapter(Context context, List<UnitItemListView> objects) {
        // Throws ClassCastException unless the context implements IUnitListViewListener; that
        // listener serves every row for the adapter's whole life.
        this.listener = (IUnitListViewListener) context;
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
        return items.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemSupport itemHolder = new ItemSupport();

        // A new row is inflated and its views are found once; a recycled row returns them from its
        // tag.
        if (view == null) {
            view = this.mInflater.inflate(R.layout.item_unit, null);

            itemHolder.title = (TextView) view.findViewById(R.id.title);
            itemHolder.image = (ImageView) view.findViewById(R.id.image_unit);
            itemHolder.service = (TextView) view.findViewById(R.id.service_label);
            itemHolder.description = (TextView) view.findViewById(R.id.description_label);
            itemHolder.address = (TextView) view.findViewById(R.id.address_label);
            itemHolder.phone = (TextView) view.findViewById(R.id.phone_label);
            itemHolder.callImage = (ImageView) view.findViewById(R.id.call_button);
            itemHolder.mapImage = (ImageView) view.findViewById(R.id.map_button);

            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemSupport) view.getTag();
        }

        final UnitItemListView item = items.get(i);
        itemHolder.title.setText(item.getTitle());

        // Odd positions keep this drawable; even positions, such as 0 and 2, replace it just
        // below.
        Drawable unitImg = view.getContext().getResources().getDrawable(R.drawable.leforte_unit);

        if(i % 2 == 0) {
            unitImg = view.getContext().getResources().getDrawable(R.drawable.bandeirantes);
        }

        itemHolder.image.setImageDrawable(unitImg);
        itemHolder.service.setText(item.getService());
        itemHolder.description.setText(item.getDescription());
        itemHolder.address.setText(item.getAddress());
        itemHolder.phone.setText(item.getPhone());


        // Both icons are tinted with the primary color on every bind through Util.setImageColor.
        ImageView [] images = {itemHolder.callImage, itemHolder.mapImage};
        Util.setImageColor(view.getContext(), images, R.color.colorPrimary);

        // The tag is reset on each bind, so on a recycled row the click acts on the entry the row
        // shows now.
        itemHolder.callImage.setTag(i);
        itemHolder.callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = (int) view.getTag();
                final UnitItemListView item = (UnitItemListView) getItem(i);
                // Passes getCompletedPhone to the listener rather than the getPhone text shown in
                // the row.
                listener.callNumber(item.getCompletedPhone());
            }
        });

        itemHolder.mapImage.setTag(i);
        itemHolder.mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (int) v.getTag();
                final UnitItemListView item = (UnitItemListView) getItem(i);
                // The service text is passed as the map label, together with the entry's latitude
                // and longitude.
                listener.mapPosition(item.getService(), item.getLatPosition(), item.getLonPosition());
            }
        });

        return view;
    }

    private class ItemSupport {

        TextView title;
        ImageView image;
        TextView service;
        TextView description;
        TextView address;
        TextView phone;
        ImageView callImage;
        ImageView mapImage;
    }
}
