/*
 * Holds a check-in's fields as read from JSON, nearly all kept as text and exposed through
 * getters. getDateToCompare turns the millisecond text into a Date, so check-ins can be ordered
 * through IPresentedCheckin.
 */
package br.com.mv.checkin.model;

import java.util.Date;

/**
 * A check-in as the event service sends it. Unlike Attendance, status stays as the server's text.
 */
public class Checkin implements IPresentedCheckin {

    private Long id;
    private String qrCode;
    private String status;
    private String statusMessage;
    private String locator;
    private String healthPlanName;
    private String healthPlanTypeName;
    private String healthPlanCardName;
    private String payment;
    private String creationDate;
    /**
     * Kept as text beside creationDate; only this field feeds getDateToCompare.
     */
    private String creationDateMillis;
    /**
     * Coordinates are text here, as in Unit, so a caller must parse them before any math.
     */
    private String latitude;
    private String longitude;
    private Unit unit;
    private UrgencyService urgencyService;

    public Long getId() {
        return id;
    }

    public String getQrCode() {
        return qrCode;
    }

    /**
     * qrCode is the only field with a setter, so it is the only one code can change after parsing.
     */
    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getLocator() {
        return locator;
    }

    public String getHealthPlanName() {
        return healthPlanName;
    }

    public String getHealthPlanTypeName() {
        return healthPlanTypeName;
    }

    public String getHealthPlanCardName() {
        return healthPlanCardName;
    }

    public String getPayment() {
        return payment;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getCreationDateMillis() {
        return creationDateMillis;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Unit getUnit() {
        return unit;
    }

    public UrgencyService getUrgencyService() {
        return urgencyService;
    }

    /**
     * The creation time in milliseconds, or null when the server sent none.
     */
    @Override
    public Date getDateToCompare() {
        if (creationDateMillis == null || creationDateMillis.isEmpty()) {
            return null;
        }
        // Long.parseLong accepts only whole-number text: "1000" gives a Date one second past the
        // epoch, while text such as "1000.5" throws NumberFormatException.
        return new Date(Long.parseLong(creationDateMillis));
    }
}
