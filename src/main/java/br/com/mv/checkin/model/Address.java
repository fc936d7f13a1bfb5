package br.com.mv.checkin.model;

/**
 * An address looked up by zip code, with the fields of br.com.norvolin.restfull.model.Address.
 */
public class Address extends br.com.norvolin.restfull.model.Address {

    public String getAddress() {
        return address;
    }

    public String getStateInitial() {
        return stateInitial;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }
}
