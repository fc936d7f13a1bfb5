package br.com.mv.checkin.model;

/**
 * One urgency service offered by a unit: {"urgencyService": {...}}.
 */
public class UnitUrgencyService {

    private UrgencyService urgencyService;

    public UrgencyService getUrgencyService() {
        return urgencyService;
    }
}
