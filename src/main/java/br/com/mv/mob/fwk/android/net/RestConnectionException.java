/*
 * Checked exception for failed REST calls. It can carry a translation key, and it reads the HTTP
 * response body lazily when its cause is an HttpStatusCodeException.
 */
package br.com.mv.mob.fwk.android.net;

import java.io.UnsupportedEncodingException;

import org.springframework.web.client.HttpStatusCodeException;

public class RestConnectionException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one setting applies to every exception; null leaves decoding of the body to
	 * Spring's own string conversion.
	 */
	public static String charset = null;
	private String body = null;
	private String i18n;

	public RestConnectionException() {
		super();
	}

	public RestConnectionException(String i18n, String message) {
		super(message);
		this.i18n = i18n;
	}

	public RestConnectionException(String i18n, String message, Throwable cause) {
		super(message, cause);
		this.i18n = i18n;
	}

	public RestConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public RestConnectionException(Throwable throwable) {
		super(throwable);
	}
	
	public String getKey() {
		return this.i18n;
	}

	/**
	 * Caches the body after the first successful read. Returns null when the cause is not an HTTP
	 * status error; an unsupported charset name becomes a RuntimeException.
	 */
	public String getBody() {
		if(this.body != null) {
			return this.body;
		}

		if(this.getCause() instanceof HttpStatusCodeException) {
			HttpStatusCodeException cause = (HttpStatusCodeException) this.getCause();

			if(charset == null) {
				this.body = cause.getResponseBodyAsString();
			} else {
				try {
					this.body = new String(cause.getResponseBodyAsByteArray(), charset);
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("Charset " + charset + " não suportado");
				}
			}
			return this.body;

		}

		return null;
	}

}
