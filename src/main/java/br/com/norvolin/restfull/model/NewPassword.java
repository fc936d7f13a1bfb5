/*
 * Request body for a password change: login, current password and new password.
 */
package br.com.norvolin.restfull.model;

public class NewPassword {

    public String login;
    public String currentPassword;
    public String newPassword;
}
