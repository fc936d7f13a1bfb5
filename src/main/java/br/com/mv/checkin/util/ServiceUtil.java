/*
 * Builds request URLs for named services by joining a host chosen by env, the path registered for
 * the service name, the route, and an optional URL-encoded query string. Every name registered in
 * init maps to the same path. env is only ever "prod" in this class, so buildUri takes the gateway
 * host.
 */
package br.com.mv.checkin.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceUtil {

    private static final String PATH_SEPARATOR = "/";
    private static final String DEV_HOST = "http://192.168.5.62";
    private static final String SERVICE_GATEWAY_HOST = "https://api-gateway.example";
    private static final String SERVICE_GATEWAY_PORT = "9000";
    private String serviceName;
    private String context;
    private Map<String, String> servicesMap = new HashMap<>();
    private String env = "prod";

    public ServiceUtil(String serviceName, String context) {
        this.serviceName = serviceName;
        this.context = context;
        init();
    }

    /**
     * Example: service "personalhealth", route "/x/1", param a="b c" gives gateway host +
     * "/checkin/api/x/1?a=b+c", because URLEncoder turns the space into '+'. The two empty strings
     * add nothing. An unregistered service name makes the map return null, which StringBuilder
     * appends as "null".
     */
    public String buildUri(String route, ServiceUtil.QueryParam[] queryParams) {
        String hostname;

        if (env.equals("dev")) {
            hostname = DEV_HOST;
        } else {
            hostname = SERVICE_GATEWAY_HOST;
        }

        String fullServiceName = servicesMap.get(serviceName);

        String[] urlStr = {hostname, "", "", PATH_SEPARATOR, fullServiceName, route};

        String uri = buildString(urlStr);

        // A null or empty array leaves the '?' off entirely.
        if (queryParams != null && queryParams.length > 0) {
            String queryParamsStr = buildQueryParams(queryParams);
            uri += "?" + queryParamsStr;
        }

        return uri;
    }

    /**
     * Converts the list to an array and delegates to the array overload; unlike that overload, a
     * null list throws here.
     */
    public String buildUri(String route, List<ServiceUtil.QueryParam> queryParams) {
        QueryParam[] qParams = new QueryParam[queryParams.size()];
        qParams = queryParams.toArray(qParams);
        return buildUri(route, qParams);
    }

    public String buildUri(String route) {
        return buildUri(route, new ServiceUtil.QueryParam[]{});
    }

    /**
     * Parameters with a null value are dropped. Keys are appended as given, and values are UTF-8
     * encoded. If every value is null the result is empty, and buildUri still appends a bare "?".
     */
    public String buildQueryParams(ServiceUtil.QueryParam[] queryParams) {
        List<String> params = new ArrayList<>();

        try {
            for (ServiceUtil.QueryParam p : queryParams) {
                if (p.value != null) {
                    String value = URLEncoder.encode(p.value, "utf-8");
                    params.add(p.key + "=" + value);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return TextUtils.join("&", params);
    }

    private String buildString(String[] elements) {
        StringBuilder sb = new StringBuilder();
        for (String e : elements) {
            sb.append(e);
        }

        return sb.toString();
    }

    /**
     * Each listed name gets the same path, so the service name only matters for whether it is
     * registered at all.
     */
    private void init() {
        String[] services = {"address", "event", "backoffice", "personalhealth", "controlpanel", "account"};
        for (String s : services) {
            servicesMap.put(s, "checkin/api");
        }
    }

    public static class QueryParam {
        public String key;
        public String value;

        public QueryParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
