/*
 * Person's fields minus fullName, as a plain holder that is not Serializable, with the linked
 * account in a UserResponse.
 */
package br.com.norvolin.restfull.model;

public class PersonResponse {

    public Long            id;
    public String          login;
    public String          cns;
    public String          fatherName;
    public String          motherName;
    public String          zipCode;
    public String          address;
    public String          addressNumber;
    public String          addressComplement;
    public String          district;
    public String          city;
    public String          state;
    public UserResponse    user;

}
