package br.com.mv.checkin.activities.components;

/**
 * Model for a row of AdapterScheduledEventsListView. An input row uses the layout with an
 * EditText subtitle.
 */
public class ScheduledItemListView implements ItemListView {

    private String title;
    private String subtitle;
    private int imageResource;
    private boolean inputType;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getImageResource() {
        return imageResource;
    }

    public boolean isInputType() {
        return inputType;
    }
}
