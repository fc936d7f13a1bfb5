/*
 * Row model for one unit of a list, built empty and then filled field by field: every value except
 * id has a setter.
 */
package br.com.mv.checkin.view;

/**
 * Model for an item_unit row of the fixed unit list. completedPhone is the number to dial, phone
 * the text shown.
 */
public class UnitItemListView {

    /**
     * The only field with no setter, and no constructor sets it, so it keeps its default 0 unless
     * reflection, such as JSON mapping, writes it.
     */
    private long id;
    private String title;
    private String service;
    private String description;
    private String address;
    /**
     * Two phone fields are needed because the shown text may carry formatting that the dialled
     * number must not.
     */
    private String phone;
    private String completedPhone;
    /**
     * Coordinates are float, which keeps about seven significant digits, so a value such as
     * -23.55052 keeps roughly five decimals, near one metre.
     */
    private float latPosition;
    private float lonPosition;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompletedPhone() {
        return completedPhone;
    }

    public void setCompletedPhone(String completedPhone) {
        this.completedPhone = completedPhone;
    }

    public float getLatPosition() {
        return latPosition;
    }

    public void setLatPosition(float latPosition) {
        this.latPosition = latPosition;
    }

    public float getLonPosition() {
        return lonPosition;
    }

    public void setLonPosition(float lonPosition) {
        this.lonPosition = lonPosition;
    }
}
