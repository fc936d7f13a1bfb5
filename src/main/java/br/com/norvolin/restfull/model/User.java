/*
 * Serializable account record with profile data, login and password, confirmEmail and
 * confirmPassword, a token and a picture; every value except id is a String.
 */
package br.com.norvolin.restfull.model;

import java.io.Serializable;

public class User implements Serializable {

    public Long id;
    public String name;
    public String firstName;
    public String lastName;
    public String email;
    public String confirmEmail;
    public String cpf;
    public String phoneMobile;
    public String birthDate;
    public String gender;
    public String login;
    public String password;
    public String confirmPassword;
    public String token;
    public String picture;
}
