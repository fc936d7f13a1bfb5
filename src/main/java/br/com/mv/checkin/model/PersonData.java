/*
 * Plain holder for a person's data. The address fields and user have getters and setters; cns, the
 * parents' names and healthData have getters only, so code can change just the former after
 * parsing.
 */
package br.com.mv.checkin.model;

import br.com.mv.checkin.model.schedule.HealthData;

/**
 * A person read by login: the flat address fields of br.com.norvolin.restfull.model.Person, the
 * user account as UserData, and the health data.
 */
public class PersonData {

    private String cns;
    private String motherName;
    private String fatherName;
    /**
     * Kept as text, so a zip code with leading zeros keeps them.
     */
    private String zipCode;
    private String address;
    private String addressNumber;
    private String addressComplement;
    private String district;
    private String city;
    private String state;
    /**
     * A nested object; setUser replaces the whole account record, not single fields of it.
     */
    private UserData user;
    /**
     * Unlike user, healthData has no setter here.
     */
    private HealthData healthData;

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public HealthData getHealthData() {
        return healthData;
    }

    public String getCns() {
        return cns;
    }

    public String getMotherName() {
        return motherName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public String getAddressComplement() {
        return addressComplement;
    }

    public void setAddressComplement(String addressComplement) {
        this.addressComplement = addressComplement;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
