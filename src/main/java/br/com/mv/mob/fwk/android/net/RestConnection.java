package br.com.mv.mob.fwk.android.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide configuration and factory for the HTTP backend. The base URL, the read and connect
 * timeouts in milliseconds and the extra request headers are static, so every instance and every
 * request shares them. Subclasses implement get and post.
 */
public abstract class RestConnection {
	private static RestConnection instance;
	private static String urlBase;
	private static int readTimeout = 180000;
	private static int connectTimeout = 30000;
	/**
	 * A plain HashMap: the setters are synchronized, but getRequestHeaders returns this same map
	 * object.
	 */
	private static Map<String, Object> requestHeaders = new HashMap<String, Object>();

	/**
	 * Returns the instance set through setInstance, or otherwise a new RestConnectionSpring on
	 * each call, since the fallback is not stored.
	 */
	public static RestConnection getInstance() {
		return (instance != null) ? instance : new RestConnectionSpring();
	}
	
	public static void setInstance(RestConnection instance) {
		RestConnection.instance = instance;
	}
	
	public static String getUrl() {
		return urlBase;
	}
	
	public static synchronized void setReadTimeout(int readTimeout) {
		RestConnection.readTimeout = readTimeout;
	}

	public static synchronized void setConnectTimeout(int connectTimeout) {
		RestConnection.connectTimeout = connectTimeout;
	}

	public static int getReadTimeout() {
		return readTimeout;
	}

	public static int getConnectTimeout() {
		return connectTimeout;
	}

	public static synchronized void setUrlBase(String urlBase) {
		RestConnection.urlBase = urlBase;
	}

	public static synchronized void setRequestHeader(String key, Object value) {
		requestHeaders.put(key, value);
	}

	public static Map<String, Object> getRequestHeaders() {
		return requestHeaders;
	}

	public abstract <T> T get(String context, Class<T> returnType) throws RestConnectionException;

	public abstract <T> T get(String context, Class<T> returnType, TypeMedia tipoMessageConverter) throws RestConnectionException;

	public abstract <T> T post(String context, Class<T> returnType, Object objectRequest) throws RestConnectionException;

}
