/*
 * Receives a failed password login or each new access token.
 */
package br.com.norvolin.restfull.oauth;

public interface IHttpOAuthRequestListener {
    void loginUnsuccess();
    void accessOAuthAuthorized(String accessToken);
}
