/*
 * Models an attendance record: a unit, urgency service, user, status, QR code and creation date.
 * Callers fill it through setters, and it exposes plain getters. The exception is the creation
 * date, which is passed through Convert.treatmentStringDate on read. getDateToCompare turns that
 * converted text into a Date so IPresentedCheckin implementations can be ordered or compared by
 * time.
 */
package br.com.mv.checkin.model;

import br.com.mv.checkin.enumerations.StatusAttendanceEnum;
import br.com.mv.checkin.model.schedule.UserScheduleAttendance;
import br.com.mv.checkin.util.Convert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Attendance implements IPresentedCheckin {

    private Long id;
    private UrgencyService urgencyService;
    private Unit unit;
    private UserScheduleAttendance user;
    private StatusAttendanceEnum status;
    private String statusMessage;
    private String qrCode;
    private String creationDate;
    private String specialty;
    private String attendanceCentral;
    private String creationDateMillis;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UrgencyService getUrgencyService() {
        return urgencyService;
    }

    public void setUrgencyService(UrgencyService urgencyService) {
        this.urgencyService = urgencyService;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public StatusAttendanceEnum getStatus() {
        return status;
    }

    public void setStatus(StatusAttendanceEnum status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * Returns the converted form, not the raw string given to setCreationDate, and
     * getDateToCompare parses this converted value.
     */
    public String getCreationDate() { return Convert.treatmentStringDate(creationDate); }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public UserScheduleAttendance getUser() {
        return user;
    }

    public void setUser(UserScheduleAttendance user) {
        this.user = user;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getAttendanceCentral() {
        return attendanceCentral;
    }

    public void setAttendanceCentral(String attendanceCentral) {
        this.attendanceCentral = attendanceCentral;
    }

    public String getCreationDateMillis() {
        return creationDateMillis;
    }

    public void setCreationDateMillis(String creationDateMillis) {
        this.creationDateMillis = creationDateMillis;
    }

    /**
     * Parses the converted creation date with the pattern dd/MM/yyyy/HH:mm:ss in the default
     * locale and time zone, and returns null when parsing fails.
     */
    @Override
    public Date getDateToCompare() {

        // Stays null unless parsing succeeds, which is what the caller receives on failure.
        Date hourDate = null;
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        // It is lenient by default, so "32/06/2016/10:00:00" rolls over to 02/07/2016 instead of
        // failing.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy/HH:mm:ss");

        try {
            hourDate = formatter.parse(this.getCreationDate());
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally also discards any unchecked exception raised in the try, so
            // callers only ever see a Date or null. For example, "25/06/2016/14:30:00" parses,
            // while "25/06/2016" throws ParseException and yields null.
            return hourDate;
        }
    }
}
