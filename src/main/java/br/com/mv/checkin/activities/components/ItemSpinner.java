package br.com.mv.checkin.activities.components;

/**
 * An option of a Spinner. ArrayAdapter shows toString, which is the text.
 */
public class ItemSpinner implements ItemListView {

    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
