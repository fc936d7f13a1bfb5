package br.com.mv.checkin.activities.components;

import br.com.mv.checkin.model.schedule.ScheduleTime;

import java.util.List;

/**
 * Model for an event_item_list row: one unit and doctor (or resource) with its free times. No
 * caller sets an image, so getImage stays null and the row keeps its default picture.
 */
public class EventItemListView implements ItemListView {

    private String id;
    private String unitName;
    private String doctor;
    private String resource;
    private String service;
    private String image;
    private List<ScheduleTime> scheduleTimeList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getImage() {
        return image;
    }

    public List<ScheduleTime> getScheduleTimeList() {
        return scheduleTimeList;
    }

    public void setScheduleTimeList(List<ScheduleTime> scheduleTimeList) {
        this.scheduleTimeList = scheduleTimeList;
    }
}
