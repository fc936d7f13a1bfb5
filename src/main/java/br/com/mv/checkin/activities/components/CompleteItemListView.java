/*
 * Holds one list row's data as plain fields behind getters and setters. The only logic is in
 * setInformation, which keeps information from ever becoming null. Every field is a String, double
 * or boolean, so default Java serialization can write the whole object into an Intent extra with
 * no extra code.
 */
package br.com.mv.checkin.activities.components;

import java.io.Serializable;

/**
 * Serializable model for a complete_item_list row (units, clients, notifications). It travels in
 * the "item", "items" and "unit" extras. la and lo stay 0 when there is no position.
 */
public class CompleteItemListView implements ItemListView, Serializable {

    private String id;
    private String title;
    private String subtitle;
    private String description;
    /**
     * Starts as "" and a null is stored as "", because AdapterCompleteListView calls
     * equalsIgnoreCase on it.
     */
    private String information = "";
    private String observation;
    private String image;
    private String contact;
    /**
     * As primitive doubles, la and lo default to 0 rather than null. A reader can therefore tell
     * an unset position from a real one only by the 0 convention.
     */
    private double la;
    private double lo;
    /**
     * A primitive boolean, so a row is inactive until setActive(true) is called, the opposite
     * default of SimpleItemListView.
     */
    private boolean active;
    private boolean shouldToShowQuestions;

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

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        // Null becomes "" here, and the field starts as "". For example, setInformation(null)
        // followed by getInformation().equalsIgnoreCase("x") returns false instead of throwing.
        this.information = information != null ? information : "";
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public double getLa() {
        return la;
    }

    public void setLa(double la) {
        this.la = la;
    }

    public double getLo() {
        return lo;
    }

    public void setLo(double lo) {
        this.lo = lo;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setShouldToShowQuestions(boolean shouldToShowQuestions) {
        this.shouldToShowQuestions = shouldToShowQuestions;
    }
}
