package br.com.mv.checkin.model;

/**
 * The principal contact of a unit: {"phone": "5511..."}, also the "contact" of a Unit.
 */
public class ContactUnitPrincipalDTO {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
