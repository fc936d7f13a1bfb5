/*
 * Status code and text, turned into JSON for RequestAsyncTask error callbacks.
 */
package br.com.norvolin.restfull;

public class Message {
    public int status;
    public String message;
}
