package br.com.mv.checkin.activities.components;

/**
 * Model for an item_list row of SelectOptionActivity. An item is active unless setActive(false)
 * is called, because SelectOptionActivity sets it only when an active key is configured.
 */
public class SimpleItemListView implements ItemListView {

    private String id;
    private String title;
    private String subtitle;
    private boolean active = true;
    private String inactiveMessage;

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

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getInactiveMessage() {
        return inactiveMessage;
    }

    public void setInactiveMessage(String inactiveMessage) {
        this.inactiveMessage = inactiveMessage;
    }
}
