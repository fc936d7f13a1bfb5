/*
 * Binds a list of CompleteItemListView entries to rows of the complete_item_list layout for a
 * ListView. Each row keeps its child views in a holder stored in the view tag, so reused rows skip
 * the lookups. getView fills the title, subtitle, description, information and observation texts,
 * and shows a tinted check icon only for active items. It also starts a Picasso load of the item's
 * image URL into a circular image view. The adapter receives download callbacks; the one that
 * carries a URL puts the bitmap into the ImageManager singleton's resource map.
 */
package br.com.mv.checkin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.manager.ImageManager;
import br.com.mv.checkin.util.IDownloadImageTaskListener;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AdapterCompleteListView extends BaseAdapter implements IDownloadImageTaskListener {
    /**
     * The list passed to the constructor is kept as is. Every entry must be a
     * CompleteItemListView, or the cast in getView fails.
     */
    private List<ItemListView> items;
    private LayoutInflater mInflater;
    /**
     * When true, getView sets the information text of every row it binds to INVISIBLE.
     */
    private boolean hideInformation;
    /**
     * The singleton is looked up once, when the adapter is created. It is read only by the URL
     * download callback.
     */
    private ImageManager imageManager = ImageManager.getInstance();
    /**
     * Kept for Picasso.with, which needs a Context on every bind.
     */
    private Context context;

    /**
     * This two-argument form leaves the information text visible.
     */
    public AdapterCompleteListView(Context context, List<ItemListView> items) {
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
        this.hideInformation = false;
        this.context = context;
    }

    /**
     * Passing true for hideInformation hides the information line on the rows.
     */
    public AdapterCompleteListView(Context context, List<ItemListView> itens, boolean hideInformation) {
        this.items = itens;
        this.mInflater = LayoutInflater.from(context);
        this.hideInformation = hideInformation;
        this.context = context;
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
        // The row id is the position itself, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemSuport itemHolder;
        // The cast runs before the row is set up, so a non-CompleteItemListView at this position
        // throws ClassCastException.
        CompleteItemListView item = (CompleteItemListView) items.get(position);

        // A new row is inflated with a null root, so the parent's layout params are not applied.
        // Its holder caches all seven child views for later reuse.
        if (view == null) {
            view = mInflater.inflate(R.layout.complete_item_list, null);
            itemHolder = new ItemSuport();
            itemHolder.item_title = (TextView) view.findViewById(R.id.item_title);
            itemHolder.item_subtitle = (TextView) view.findViewById(R.id.item_subtitle);
            itemHolder.item_description = (TextView) view.findViewById(R.id.item_description);
            itemHolder.item_information = (TextView) view.findViewById(R.id.item_information);
            itemHolder.item_image = (CircleImageView) view.findViewById(R.id.img_listview_units);
            itemHolder.item_confirm = (ImageView) view.findViewById(R.id.img_listview_confirm);
            itemHolder.item_observation = (TextView) view.findViewById(R.id.item_observation);
            view.setTag(itemHolder);
        } else {
            // A recycled row carries the holder that was set when it was first inflated.
            itemHolder = (ItemSuport) view.getTag();
        }

        if (hideInformation) {
            itemHolder.item_information.setVisibility(View.INVISIBLE);
        }

        itemHolder.item_title.setText(item.getTitle());
        itemHolder.item_subtitle.setText(item.getSubtitle());
        itemHolder.item_description.setText(item.getDescription());
        // Information equal to "ZERO_RESULTS", in any letter case, is not shown: the view is
        // cleared. getInformation() must not return null, or equalsIgnoreCase throws here.
        if (!item.getInformation().equalsIgnoreCase("ZERO_RESULTS")) itemHolder.item_information.setText(item.getInformation());
        else itemHolder.item_information.setText("");
        // An inactive item hides the check icon but keeps its space in the layout. An active item
        // shows the icon, tinted with the primary color.
        if (!item.isActive()) {
            itemHolder.item_confirm.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.item_confirm.setVisibility(View.VISIBLE);
            // The color is resolved through the row's own context, not the adapter's stored one.
            itemHolder.item_confirm.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        }
        // Image
        if (item.getImage() != null &&  !item.getImage().isEmpty()) {
            // Picasso loads asynchronously into the holder's image view. A null or empty image URL
            // skips the load, cancels one still running into this view and clears the picture.
            Picasso.with(context)
                    .load(item.getImage())
                    .into(itemHolder.item_image);
        } else {
            Picasso.with(context).cancelRequest(itemHolder.item_image);
            itemHolder.item_image.setImageDrawable(null);
        }
        // A null or empty observation clears the text, so a recycled row never shows another
        // item's observation.
        if (item.getObservation() != null && !item.getObservation().isEmpty()) {
            itemHolder.item_observation.setText(item.getObservation());
        } else {
            itemHolder.item_observation.setText("");
        }
        return view;
    }

    /**
     * Per-row cache of the inflated child views, stored as the row's tag.
     */
    private class ItemSuport {
        TextView item_title;
        TextView item_subtitle;
        TextView item_description;
        TextView item_information;
        TextView item_observation;
        ImageView item_confirm;
        CircleImageView item_image;
    }

    @Override
    public void downloadBitmapSuccess(Bitmap bitmap) {

    }

    @Override
    public void downloadBitmapSuccess(String url, Bitmap bitmap) {
        // Stores the downloaded bitmap under its URL in the map held by the shared ImageManager
        // instance.
        this.imageManager.getResourcesMap().put(url,bitmap);
    }

    @Override
    public void downloadSuccess() {

    }

    @Override
    public void downloadError() {

    }
}
