package br.com.mv.checkin.model;

/**
 * Plain holder. All three fields stay null until the caller sets them.
 */
public class ChangePassword {
    public String  login;
    public String  currentPassword;
    public String  newPassword;

}
