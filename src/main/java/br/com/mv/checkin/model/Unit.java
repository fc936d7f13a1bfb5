/*
 * Read-only holder: every field is private with a getter and no setter, so a Unit keeps whatever
 * parsing put in it. Callers must parse the coordinate text themselves, for example with
 * Double.parseDouble(getLatitude()).
 */
package br.com.mv.checkin.model;

/**
 * A unit as the server sends it. Latitude and longitude are numeric text.
 */
public class Unit {

    private String name;
    private String description;
    private String logo;
    private String latitude;
    private String longitude;
    private String address;
    private String addressNumber;
    private String district;
    private String city;
    private String state;
    private String zipCode;
    /**
     * contact is an object, not a phone string; the number is reached through
     * getContact().getPhone().
     */
    private ContactUnitPrincipalDTO contact;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public ContactUnitPrincipalDTO getContact() {
        return contact;
    }
}
