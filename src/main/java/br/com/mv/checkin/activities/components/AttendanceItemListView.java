/*
 * Holds one attendance entry for list display and can be passed around as a Serializable. Apart
 * from getDateToCompare, every member is a plain getter or setter over its own field.
 * getDateToCompare implements IPresentedCheckin by parsing the text in date into a Date, which
 * lets callers order entries by time. Nothing here validates or links fields; each is set
 * independently.
 */
package br.com.mv.checkin.activities.components;

import br.com.mv.checkin.enumerations.StatusAttendanceEnum;
import br.com.mv.checkin.model.IPresentedCheckin;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttendanceItemListView implements ItemListView, Serializable, IPresentedCheckin {
    private String id;
    private String title;
    private String doctor;
    /**
     * Stored as text. getDateToCompare expects "dd/MM/yyyy HH:mm", for example
     * "05/03/2020 14:30".
     */
    private String date;
    private String information;

    /**
     * The boxed ids may stay null until set, while idCliente and idIntegrator default to 0.
     */
    private Long idHorario;
    private Long idAgendamento;
    private Long idMultiEmpresa;

    private int idCliente;
    private String nomePaciente;
    private String emailPaciente;
    private String nrCelular;
    private int idIntegrator;

    private String attendanceCentral;
    private String unitName;
    private String image;

    /**
     * Stays null until setStatus is called.
     */
    private StatusAttendanceEnum status;
    private String statusMessage;

    private String specialty;
    private String service;
    private boolean urgency;

    private String qrCode;
    /**
     * Kept as raw text; unlike date, it is never parsed here.
     */
    private String dtOperacao;
    private String autorOperacao;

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

    public String getAttendanceCentral() {
        return attendanceCentral;
    }

    public void setAttendanceCentral(String attendanceCentral) {
        this.attendanceCentral = attendanceCentral;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public Long getIdHorario() {
        return idHorario;
    }

    public void setIdHorario(Long idHorario) {
        this.idHorario = idHorario;
    }

    public Long getIdAgendamento() {
        return idAgendamento;
    }

    public void setIdAgendamento(Long idAgendamento) {
        this.idAgendamento = idAgendamento;
    }

    public Long getIdMultiEmpresa() {
        return idMultiEmpresa;
    }

    public void setIdMultiEmpresa(Long idMultiEmpresa) {
        this.idMultiEmpresa = idMultiEmpresa;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
    }

    public String getEmailPaciente() {
        return emailPaciente;
    }

    public void setEmailPaciente(String emailPaciente) {
        this.emailPaciente = emailPaciente;
    }

    public String getNrCelular() {
        return nrCelular;
    }

    public void setNrCelular(String nrCelular) {
        this.nrCelular = nrCelular;
    }

    public int getIdIntegrator() {
        return idIntegrator;
    }

    public void setIdIntegrator(int idIntegrator) {
        this.idIntegrator = idIntegrator;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public boolean isUrgency() {
        return urgency;
    }

    public void setUrgency(boolean urgency) {
        this.urgency = urgency;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getDtOperacao() {
        return dtOperacao;
    }

    public void setDtOperacao(String dtOperacao) {
        this.dtOperacao = dtOperacao;
    }

    public String getAutorOperacao() {
        return autorOperacao;
    }

    public void setAutorOperacao(String autorOperacao) {
        this.autorOperacao = autorOperacao;
    }

    @Override
    public Date getDateToCompare() {
        // A new formatter is made per call, since SimpleDateFormat holds mutable parse state. The
        // pattern is the one the date is stored in, with a 24-hour field. The default locale and
        // time zone apply.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Null is the result for any failure, so callers comparing dates must handle it.
        Date parsedDate = null;
        try {
            // Parsing is lenient and stops after the pattern. "32/01/2020 10:00" rolls over to 1
            // February, "05/03/2020 14:30:59" parses with the seconds ignored, and "2020-03-05"
            // throws ParseException.
            parsedDate = formatter.parse(getDate());
        } catch (ParseException ex) {
            // The stack trace is printed and parsedDate stays null.
            ex.printStackTrace();
        } catch (Throwable ex) {
            // any other failure (e.g. no date set) yields null
        }
        return parsedDate;
    }
}
