package br.com.mv.checkin.model;

/**
 * An urgency service as the server sends it: {"id": number, "name": text}.
 */
public class UrgencyService {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
