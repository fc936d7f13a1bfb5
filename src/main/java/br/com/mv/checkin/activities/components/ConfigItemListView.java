/*
 * Holds one settings row: title, subtitle, whether the row has a switch, and that switch's
 * starting state. Unlike the other list items here, it implements neither ItemListView nor
 * Serializable.
 */
package br.com.mv.checkin.activities.components;

public class ConfigItemListView {

    private String title;
    private String subtitle;
    private boolean hasSwitch;
    private boolean initialChecked;

    /**
     * Starts with both texts empty, no switch, and unchecked.
     */
    public ConfigItemListView() {
        this("", "", false, false);
    }

    public ConfigItemListView(String title,
                              String subtitle,
                              boolean hasSwitch,
                              boolean initialChecked) {
        this.title = title;
        this.subtitle = subtitle;
        this.hasSwitch = hasSwitch;
        this.initialChecked = initialChecked;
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

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isHasSwitch() {
        return hasSwitch;
    }

    public void setHasSwitch(boolean hasSwitch) {
        this.hasSwitch = hasSwitch;
    }

    public boolean isInitialChecked() {
        return initialChecked;
    }

    public void setInitialChecked(boolean initialChecked) {
        this.initialChecked = initialChecked;
    }
}
