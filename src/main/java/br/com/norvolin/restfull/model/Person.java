/*
 * Serializable person record with name, login, cns, parents' names and a flat, all-string address,
 * plus the linked account as a UserResponse.
 */
package br.com.norvolin.restfull.model;

import java.io.Serializable;

public class Person implements Serializable {

    public Long            id;
    public String          fullName;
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
