package br.com.mv.checkin.model;

/**
 * A unit parameter: the fields of the health plan Params plus the product it belongs to, e.g.
 * {"productIdentification": "CHECKIN", "type": "BOOLEAN", "code": "IS_ACTIVATED", "value": "true"}.
 */
public class Params extends br.com.mv.checkin.model.healthplan.Params {

    private String productIdentification;

    public String getProductIdentification() {
        return productIdentification;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
