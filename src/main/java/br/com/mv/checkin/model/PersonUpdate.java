/*
 * Groups the fields of a person's profile as plain public fields, with no checks or conversion. It
 * is Serializable, so a non-null healthData must itself be serializable, or Java serialization
 * fails with NotSerializableException.
 */
package br.com.mv.checkin.model;

import br.com.mv.checkin.model.schedule.HealthData;

import java.io.Serializable;

public class PersonUpdate implements Serializable {
    public String id;
    public String login;
    public String password;
    public String firstName;
    public String lastName;
    public String cpf;
    public String cns;
    public HealthData healthData;
    public String email;
    public String gender;
    public String birthDate;
    public String phoneMobile;
    public String picture;
    public String mother;
    public String father;
    public String state;
    public String city;
    public String fatherName;
    public String motherName;
    public String address;
    public String addressNumber;
    public String addressComplement;
    public String district;
    public String zipCode;
}
