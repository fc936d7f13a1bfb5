/*
 * Public-field data holder for one address; the city, country and district each come as an id plus
 * a name, and the state as an initial plus a name.
 */
package br.com.norvolin.restfull.model;

public class Address {

    /**
     * A boxed Long, so the id may be null.
     */
    public Long            id;
    public String          address;
    public String          addressType        ;
    public String          zipCode            ;
    public String          complement         ;
    public String          cityId             ;
    public String          cityName           ;
    public String          stateInitial       ;
    public String          stateName          ;
    public String          countryId          ;
    public String          countryName        ;
    public String          districtId         ;
    public String          districtName       ;
    public String          typeAddressId      ;

}
