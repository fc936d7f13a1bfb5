/*
 * Implements the connection with Spring's RestTemplate. Each call builds a fresh template with the
 * current static timeouts and one extra message converter chosen by TypeMedia, copies the shared
 * headers into the request entity, and sends the request to the base URL joined with the context
 * path. The public overloads default to JSON and delegate to private methods, whose reordered
 * parameters keep them distinct from the public signatures. Any exception, including an HTTP error
 * status, is wrapped in RestConnectionException with the original as its cause, which is what lets
 * getBody read the response.
 */
package br.com.mv.mob.fwk.android.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

class RestConnectionSpring extends RestConnection {
	
	@Override
	public <T> T get(String context, Class<T> returnType) throws RestConnectionException {
		return get(context, TypeMedia.JSON, returnType);
	}
	
	@Override
	public <T> T get(String context, Class<T> returnType, TypeMedia tipoMessageConverter) throws RestConnectionException {
		return get(context, tipoMessageConverter, returnType);
	}
	
	@Override
	public <T> T post(String context, Class<T> returnType, Object objectRequest) throws RestConnectionException {
		return post(context, TypeMedia.JSON, returnType, objectRequest);
	}
	
	private <T> T get(String context, TypeMedia tipoMessageConverter, Class<T> returnType) throws RestConnectionException {
		try {
			RestTemplate restTemplate = getRestTemplate(tipoMessageConverter);
			HttpEntity<String> requestEntity = getHttpEntity(null);
			ResponseEntity<T> responseEntity = restTemplate.exchange(getUrl() + context, HttpMethod.GET, requestEntity, returnType);
			return responseEntity.getBody();
		} catch (Exception e) {
			throw new RestConnectionException(e);
		}
	}

	private <T> T post(String context, TypeMedia tipoMessageConverter, Class<T> returnType, Object objectRequest) throws RestConnectionException {
		try {
			RestTemplate restTemplate = getRestTemplate(tipoMessageConverter);
			HttpEntity<Object> requestEntity = getHttpEntity(objectRequest);
			ResponseEntity<T> responseEntity = restTemplate.exchange(getUrl() + context, HttpMethod.POST, requestEntity, returnType);
			return responseEntity.getBody();
		} catch (Exception e) {
			throw new RestConnectionException(e);
		}
	}
	
	private RestTemplate getRestTemplate(TypeMedia typeMedia) {
		// Timeouts are read on every call, so values changed through RestConnection's setters take
		// effect from the next request.
		HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();  
		requestFactory.setReadTimeout(RestConnection.getReadTimeout());  
		requestFactory.setConnectTimeout(RestConnection.getConnectTimeout());
		
		RestTemplate restTemplate = new RestTemplate(requestFactory);

		if (typeMedia == TypeMedia.JSON) {
	        GsonBuilder gsonBuilder = new GsonBuilder();
	        
			// The JSON Gson sends and reads java.util.Date as epoch milliseconds: a Date whose
			// getTime() is 1000 is written as the number 1000 and read back the same way.
			gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>(){
				@Override
				public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
						throws JsonParseException {
					// A value that is not a primitive, or a string that is not numeric, throws
					// here, and the failure is wrapped by the catch in get or post.
					return new Date(json.getAsJsonPrimitive().getAsLong());
				}
			});
			gsonBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
			  	@Override
				public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
					return new JsonPrimitive(date.getTime());
				}
			});
			Gson gson = gsonBuilder.create();
			
			restTemplate.getMessageConverters().add(new GsonHttpMessageConverter(gson));
	
		} else if(typeMedia == TypeMedia.XML) {
			restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
		} else if(typeMedia == TypeMedia.PLAIN) {
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		}
		
		return restTemplate;
	}

	private <T> HttpEntity<T> getHttpEntity(T objectRequest) {
		HttpHeaders requestHeader = new HttpHeaders();

		// Each configured header is sent as a single string made by toString(); for example, an
		// Integer 5 becomes "5".
		for (String k : getRequestHeaders().keySet()){
			requestHeader.add(k, getRequestHeaders().get(k).toString());
		}
	
		// A null request object gives an entity with headers only, which is how get sends a
		// request with no body.
		return (objectRequest != null) ? new HttpEntity<T>(objectRequest, requestHeader) : new HttpEntity<T>(requestHeader);
	}
	
}
