/*
 * Binds health plan cards to list rows, choosing the icon from the entry's id and greying out
 * inactive plan cards while an appointment is being scheduled. getView reuses rows through an
 * ItemSuport holder kept in the view tag, so each bind resets visibility, colors and the icon
 * before applying item-specific changes. The icon choice and the disabled state also depend on the
 * static isAppointmentState and the ANS codes of LocalHealthPlanActivity. The disabled message
 * takes its name from the current client in ScheduleManager.
 */
package br.com.mv.checkin.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.CardHealthPlanItemListView;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.activities.screens.LocalHealthPlanActivity;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.util.Util;

import java.util.List;

public class AdapterCardHealthPlanListView extends BaseAdapter {

    /**
     * Held as ItemListView, but getView casts each entry to CardHealthPlanItemListView, so any
     * other subtype throws ClassCastException on bind.
     */
    private List<ItemListView> items;
    private Context context;

    public AdapterCardHealthPlanListView(Context context, List<ItemListView> items) {
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    public ItemListView getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ItemSuport itemHolder = new ItemSuport();

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = convertView;

        if (view == null) {
            // Passing the parent with false applies its layout params without attaching the row;
            // the list attaches the returned view itself.
            view = inflater.inflate(R.layout.card_health_plan_item_list, parent, false);
            itemHolder.item_title = (TextView) view.findViewById(R.id.title_card);
            itemHolder.item_active_ans =(TextView) view.findViewById(R.id.ans_active);
            itemHolder.item_subtitle = (TextView) view.findViewById(R.id.description_card);
            itemHolder.item_expiration_date = (TextView) view.findViewById(R.id.expiration_date);
            itemHolder.image_card_health_plan = (ImageView) view.findViewById(R.id.image_card_health_plan);
            itemHolder.card_name = (TextView) view.findViewById(R.id.card_name);
            itemHolder.img_dependent = (ImageView)view.findViewById(R.id.card_icon_dependent);
            itemHolder.item_health_plan= (TextView) view.findViewById(R.id.health_plan);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemSuport) view.getTag();
        }

        CardHealthPlanItemListView item = (CardHealthPlanItemListView) items.get(position);

        itemHolder.item_title.setText(item.getTitle());

        setTextOnTextView(itemHolder.item_subtitle, item.getSubtitle());

        setTextOnTextView(itemHolder.card_name, item.getCardName());

        // A null or empty date clears the text but leaves the view's visibility as it was.
        // Otherwise the Util.parseDate result is shown, or the field is hidden when that result is
        // empty.
        if(item.getExpirationDate() != null && !item.getExpirationDate().isEmpty()){

            String date = Util.parseDate(item.getExpirationDate());

            setTextOnTextView(itemHolder.item_expiration_date, date);
        }else{
            itemHolder.item_expiration_date.setText("");
        }

        // Reset of a recycled row that disableItem may have greyed out: the inactive message is
        // hidden and title, subtitle and icon go back to the primary color. card_name is also
        // hidden, undoing what setTextOnTextView did above, and only the last branch below shows
        // it again.
        itemHolder.item_active_ans.setVisibility(View.GONE);
        itemHolder.card_name.setVisibility(View.GONE);
        int enabled = ContextCompat.getColor(view.getContext(), R.color.colorPrimary);
        itemHolder.item_title.setTextColor(enabled);
        itemHolder.item_subtitle.setTextColor(enabled);
        itemHolder.image_card_health_plan.setColorFilter(enabled);

        // Ids matching the private code, the public code or the literal "ANS" keep the plain look.
        // Every other id is treated as a plan card: generic icon, visible card name, and greyed
        // out when inactive during an appointment.
        if(item.getId().equals(LocalHealthPlanActivity.getPrivateANSCode())){
            itemHolder.image_card_health_plan.setImageResource(R.drawable.ic_private_blue);
        }else if(item.getId().equals(LocalHealthPlanActivity.getPublicANSCode())){
            itemHolder.image_card_health_plan.setImageResource(R.drawable.ic_sus_blue);
        }else if(item.getId().equals("ANS")){
            itemHolder.image_card_health_plan.setImageResource(R.drawable.ic_card_blue);
        }else{

            itemHolder.image_card_health_plan.setImageResource(R.drawable.ic_card_blue);

            itemHolder.card_name.setVisibility(View.VISIBLE);

            if(!item.isActive() && LocalHealthPlanActivity.isAppointmentState){
                disableItem(view,itemHolder);
            }
        }

        setTextOnTextView(itemHolder.item_health_plan, item.getHealthPlanName());

        // During an appointment, a card titled "Particular" gets the private icon whatever the id
        // branch chose.
        if (LocalHealthPlanActivity.isAppointmentState && item.getTitle().equals("Particular") ){
            itemHolder.image_card_health_plan.setImageResource(R.drawable.ic_private_blue);
        }

        if (item.isDependent()) {
            itemHolder.img_dependent.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned with or
            // without a dependent.
            itemHolder.img_dependent.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * An empty string hides the view without clearing its old text; any other value is set and
     * shown.
     */
    private void setTextOnTextView(TextView textView, String string) {
        if(string.isEmpty()){
            textView.setVisibility(View.GONE);
        }else{
            textView.setText(string);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the current client's name followed by the disabled-plan text, and greys title,
     * subtitle, card name and icon. getCurrentClient must return a client here, or getNome throws.
     */
    private void disableItem(View convertView,ItemSuport itemHolder){

        Client client = ScheduleManager.getInstance().getCurrentClient();

        String messageCard = client.getNome() +" "+convertView.getResources().getString(R.string.disabled_healthplan);

        itemHolder.item_active_ans.setText(messageCard);
        itemHolder.item_active_ans.setVisibility(View.VISIBLE);
        int disabled = ContextCompat.getColor(convertView.getContext(), R.color.colorFontGray);
        itemHolder.item_title.setTextColor(disabled);
        itemHolder.item_subtitle.setTextColor(disabled);
        itemHolder.card_name.setTextColor(disabled);
        itemHolder.image_card_health_plan.setColorFilter(disabled);
    }

    private class ItemSuport {
        ImageView image_card_health_plan;
        TextView item_title;
        TextView item_subtitle;
        TextView item_expiration_date;
        TextView card_name;
        TextView item_active_ans;
        TextView item_health_plan;
        ImageView img_dependent;
    }
}
