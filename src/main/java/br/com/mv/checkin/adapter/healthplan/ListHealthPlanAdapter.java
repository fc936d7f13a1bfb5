/*
 * Shows a person's health plans as rows, one per PersonHealthPlan, with plan name, plan type, card
 * number, cardholder name, an optional expiration date and a dependent marker. Views are looked up
 * once per inflated row and kept in an ItemHealthPlan tag. Recycled rows therefore skip
 * findViewById and only rebind text, visibility and colours. getItemId returns the plan's own id,
 * so selection callbacks receive that id instead of the position.
 */
package br.com.mv.checkin.adapter.healthplan;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.healthplan.PersonHealthPlan;

import java.util.List;

public class ListHealthPlanAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount reads its size on each call, so caller changes appear once the
     * list view refreshes.
     */
    private final List<PersonHealthPlan> personHealthPlans;
    private final Context context;
    private String userName;
    int color = 0;


    public ListHealthPlanAdapter(List<PersonHealthPlan> personHealthPlans, String userName, Context context) {
        this.personHealthPlans = personHealthPlans;
        this.context = context;
        this.userName = userName;
    }

    @Override
    public int getCount() {
        return personHealthPlans.size();
    }

    @Override
    public Object getItem(int i) {
        return this.personHealthPlans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return this.personHealthPlans.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PersonHealthPlan personHealthPlan = this.personHealthPlans.get(i);
        LayoutInflater inflater = LayoutInflater.from(this.context);

        // The fresh holder is filled only when inflating; for a recycled view it is replaced by
        // the one stored in the tag.
        ItemHealthPlan itemHealthPlan = new ItemHealthPlan();

        if (view == null) {
            view = inflater.inflate(R.layout.health_plan_list, viewGroup, false);
            itemHealthPlan.txtHealthPlan = (TextView) view.findViewById(R.id.txt_health_plan_list_title);
            itemHealthPlan.txtHealthPlanType = (TextView) view.findViewById(R.id.txt_health_plan_list_plan);
            itemHealthPlan.txtHealthPlanCard = (TextView) view.findViewById(R.id.txt_health_plan_list_card_number);
            itemHealthPlan.txtExpirationDate = (TextView) view.findViewById(R.id.txt_health_plan_list_expiration_date);
            itemHealthPlan.txtName = (TextView) view.findViewById(R.id.txt_health_plan_list_name);
            itemHealthPlan.imgCard = (ImageView) view.findViewById(R.id.card_icon);
            itemHealthPlan.imgExpirationDate = (ImageView) view.findViewById(R.id.date_icon);
            itemHealthPlan.imgDependent = (ImageView) view.findViewById(R.id.card_icon_dependent);
            view.setTag(itemHealthPlan);
        } else {
            itemHealthPlan = (ItemHealthPlan) view.getTag();
        }

        itemHealthPlan.txtHealthPlan.setText(personHealthPlan.getHealthPlan().getName());
        itemHealthPlan.txtHealthPlanType.setText(personHealthPlan.getHealthPlanType().getName());
        itemHealthPlan.txtHealthPlanCard.setText(personHealthPlan.getCardNumber());
        // A null or empty expiration date blanks the text, so a recycled row does not keep the
        // previous plan's date.
        if(personHealthPlan.getExpirationDate() != null && !personHealthPlan.getExpirationDate().isEmpty()) {
            itemHealthPlan.txtExpirationDate.setText(personHealthPlan.getExpirationDate());
            itemHealthPlan.imgExpirationDate.setVisibility(View.VISIBLE);
        } else {
            itemHealthPlan.txtExpirationDate.setText("");
        }

        itemHealthPlan.txtName.setText(personHealthPlan.getHealthPlanCardName());
        itemHealthPlan.imgCard.setVisibility(View.GONE);
        itemHealthPlan.imgExpirationDate.setVisibility(View.GONE);

        // The colour is resolved from the row's own context and applied on every bind, so recycled
        // rows always get the primary colour.
        int colorPrimary = ContextCompat.getColor(view.getContext(), R.color.colorPrimary);
        itemHealthPlan.txtHealthPlan.setTextColor(colorPrimary);
        itemHealthPlan.txtHealthPlanType.setTextColor(colorPrimary);
        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a dependent
        // line up the same.
        if (personHealthPlan.isDependent())
            itemHealthPlan.imgDependent.setVisibility(View.VISIBLE);
        else
            itemHealthPlan.imgDependent.setVisibility(View.INVISIBLE);
        

        return view;
    }

    /**
     * Holder stored with setTag; its fields are set once when the row layout is inflated and
     * reused for every later bind of that view.
     */
    private class ItemHealthPlan {
        TextView txtName;
        TextView txtHealthPlan;
        TextView txtHealthPlanType;
        TextView txtHealthPlanCard;
        TextView txtExpirationDate;
        ImageView imgCard;
        ImageView imgExpirationDate;
        ImageView imgDependent;
    }
}
