/*
 * Builds and starts GET requests for care units, urgency services and unit contacts, through one
 * instance created on first use under a synchronized getInstance. Unit and contact routes are
 * built from panelService and urgency service routes from backofficeService. Each connection goes
 * to a JSONArrayAsyncTask, which shows the loading text taken from the given Application and
 * delivers the JSON array to the listener under the event name. initController stores the token in
 * the inherited accessToken field.
 */
package br.com.mv.checkin.controllers;

import android.app.Application;
import android.location.Location;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.FilterUnit;
import br.com.mv.checkin.util.ServiceUtil;

import java.net.HttpURLConnection;

public class LocalController extends AbstractController {
    private static final String URL_UNITS = "/units";
    private static final String URL_URGENCY_SERVICES = "/urgencyservice/";
    private static final String URL_URGENCY = "/unit-urgency-services/allByUrgencyService?id=";
    private static final String URL_URGENCY_ORDER_LOCATION = "/unit-urgency-services/allByUrgencyServiceOrderByLocation?radius=";
    private static final String URL_URGENCY_SERVICES_BY_KEY = "/urgencyservice/byClientKey?key=";

    private static final String URL_CONTACT_PRINCIPAL = "/unit-contacts/getPrincial?unitId=";
    private static final String URL_CONTACT_PRINCIPAL_BY_CNES = "/unit-contacts/principal/byCnes?cnes=";


    private static LocalController INSTANCE = null;
    /**
     * Builds the backoffice routes, which are the urgency service lists.
     */
    private ServiceUtil backofficeService = new ServiceUtil("backoffice", "backoffice");
    /**
     * Builds the controlpanel routes: units, units per urgency service and unit contacts.
     */
    private ServiceUtil panelService = new ServiceUtil("controlpanel", "controlpanel");

    private LocalController() {}

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized LocalController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LocalController();
        }
        return INSTANCE;
    }

    /**
     * Inicializa o controller com o token de acesso.
     * @param token Token de autenticação.
     * @param login Login cadastrado.
     */
    public void initController(String token, String login) {
        accessToken = token;
    }

    @Override
    public void list(IControllerListener controller, String event, Application application) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        String url = panelService.buildUri(URL_UNITS);
        con = createGetConnection(url);
        task = new JSONArrayAsyncTask(controller, con, event, application.getResources().getString(R.string.loading));
        task.execute();
    }

    public void listUrgencyServices(IControllerListener controller, String event, String id, Application application) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        // The id is appended as is as the value of the key query parameter.
        String url = backofficeService.buildUri(URL_URGENCY_SERVICES_BY_KEY + id);
        con = createGetConnection(url);
        task = new JSONArrayAsyncTask(controller, con, event, application.getResources().getString(R.string.loading));
        task.execute();
    }

    public void listAllUrgencyServices(IControllerListener controller, String event, Application application) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        String url = backofficeService.buildUri(URL_URGENCY_SERVICES);
        con = createGetConnection(url);
        task = new JSONArrayAsyncTask(controller, con, event, application.getResources().getString(R.string.loading));
        task.execute();
    }

    public void listUnitsByUrgencyService(IControllerListener controller, String event, int id, Application application) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        // Unpaged variant; the id is appended directly after id=.
        String url = panelService.buildUri(URL_URGENCY + id );
        con = createGetConnection(url);
        task = new JSONArrayAsyncTask(controller, con, event, application.getResources().getString(R.string.loading));
        task.execute();
    }

    public void listUnitsByUrgencyServicePag(IControllerListener controller, String event, int id, int pag, Application application) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        // Page size is fixed at 200; for id 5 and pag 2 the route is
        // /unit-urgency-services/allByUrgencyService?id=5&page=2&size=200.
        String url = panelService.buildUri(URL_URGENCY + id + "&page=" + pag + "&size=200");
        con = createGetConnection(url);
        task = new JSONArrayAsyncTask(controller, con, event, application.getResources().getString(R.string.loading));
        task.execute();
    }


    public void listUnitsByUrgencyServiceOrderByLocationPag(IControllerListener controller, String event, String clientKey,
            int id, FilterUnit distance, String idsHealthPlan, Location myLocation, int pag, Application application) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        // These defaults are sent when no distance or location is given: radius "0" and
        // coordinates 0.0.
        String radius = "0";
        double latitude = 0d;
        double longitude = 0d;

        if(distance != null) {
            // A null filter, a null distance or the string "0" keeps radius at "0"; any other
            // string is sent unchanged.
            if(distance.getDistance() != null && !distance.getDistance().equals("0")) {
                radius = distance.getDistance();
            }
        }

        if (myLocation != null) {
            latitude = myLocation.getLatitude();
            longitude = myLocation.getLongitude();
        }

        // Doubles are printed in Java form, so with distance "10", id 3, no location and pag 0 the
        // route ends ?radius=10&urgencyServiceId=3&latitude=0.0&longitude=0.0&page=0&size=200.
        String url = panelService.buildUri(URL_URGENCY_ORDER_LOCATION + radius + "&urgencyServiceId=" + id + "&latitude=" + latitude + "&longitude=" + longitude + "&page="
                + pag + "&size=200");

        // clientKey is appended after buildUri and must not be null, since isEmpty on null throws
        // NullPointerException; an empty key leaves the parameter out.
        if (!clientKey.isEmpty()) {
            url += "&clientKey=" + clientKey;
        }

        con = createGetConnection(url);
        task = new JSONArrayAsyncTask(controller, con, event, application.getResources().getString(R.string.loading));
        task.execute();
    }

    /**
     * Retorna o telefone principal da unidade.
     * @param controller Controller.
     * @param event Event.
     * @param unitId Id da unidade.
     * @param application Aplicação.
     */
    public void getPhonePrincipal(IControllerListener controller, String event, String unitId, Application application) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        // unitId goes unchanged into the unitId query value.
        String url = panelService.buildUri(URL_CONTACT_PRINCIPAL + unitId);

        con = createGetConnection(url);
        task = new JSONArrayAsyncTask(controller, con, event, application.getResources().getString(R.string.loading));
        task.execute();
    }

    /**
     * Retorna o telefone da unidade baseado no cnes.
     * @param controller Controller.
     * @param event Event.
     * @param cnes Código CNES da unidade.
     * @param application Aplicação.
     */
    public void getPhonePrincipalByCnes(IControllerListener controller, String event, String cnes, Application application) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        // The CNES code goes unchanged into the cnes query value.
        String url = panelService.buildUri(URL_CONTACT_PRINCIPAL_BY_CNES + cnes);

        con = createGetConnection(url);
        task = new JSONArrayAsyncTask(controller, con, event, application.getResources().getString(R.string.loading));
        task.execute();
    }
}
