/*
 * Callbacks for an OAuth request: granted with a token, or failed.
 */
package br.com.mv.checkin.util;

public interface IHttpOAuthRequestListener {
    void accessOAuthAuthorized(String accessToken);

    void loginUnsuccess();
}
