/*
 * User's fields without name, confirmEmail, confirmPassword and token; a plain holder that is not
 * Serializable.
 */
package br.com.norvolin.restfull.model;

public class UserResponse {

    public Long id;
    public String firstName;
    public String lastName;
    public String email;
    public String cpf;
    public String phoneMobile;
    public String birthDate;
    public String gender;
    public String login;
    public String password;
    public String picture;
}
