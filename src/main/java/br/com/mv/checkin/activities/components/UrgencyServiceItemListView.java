package br.com.mv.checkin.activities.components;

/**
 * Model for an urgency_service_item_list row. id is the urgency service id as text.
 */
public class UrgencyServiceItemListView implements ItemListView {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
