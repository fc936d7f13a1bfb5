/*
 * Builds and starts the HTTP requests for health plans and for a person's linked plans, all
 * through one shared instance that is created on first use. Most methods build a URL with one of
 * two ServiceUtil instances, open a connection with an inherited create*Connection helper and hand
 * it to a JSONArrayAsyncTask. That task shows the loading text, runs the request off the UI thread
 * and returns the JSON array to the listener under the given event name. Card image upload instead
 * sends a multipart POST through OkHttp and reports to the caller's Callback.
 */
package br.com.mv.checkin.controllers;

import android.app.Application;
import android.content.Context;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.HealthPlanData;
import br.com.mv.checkin.model.IData;
import br.com.mv.checkin.util.ServiceUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Controla as requisições para as APIs de planos de saúde.
 */
public class HealthPlanController extends AbstractController {
    private static final String URL_ADD_HEALTH_PLAN = "/person_health_plans/create";
    private static final String URL_UPDATE_HEALTH_PLAN = "/person_health_plans/update";
    /**
     * Ends with a slash because remove appends the plan id as the last path segment.
     */
    private static final String URL_DELETE_HEALTH_PLAN = "/person_health_plans/delete/";
    private static final String URL_LIST_PLANS_BY_LOGIN = "/person_health_plans/byLogin";
    private static final String URL_HEALTH_PLANS_LIST = "/healthplans/byFilter";
    /**
     * Ends at the query key, so getHealthPlanTypes appends the plan id directly as its value.
     */
    private static final String URL_HEALTH_PLAN_TYPES_LIST = "/healthplantype/byHealthPlanId/byId?health_plan_id=";
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static HealthPlanController INSTANCE = null;

    private static final String URL_UPLOAD_CARD_IMAGE = "/person_health_plans/upload/";

    private ServiceUtil personalService;
    private ServiceUtil backofficeService;
    /**
     * Used only by uploadCardImage; every other request here goes through HttpURLConnection and
     * JSONArrayAsyncTask.
     */
    private OkHttpClient client;
    private MediaType MEDIA_TYPE_IMAGE;

    public static HealthPlanController getInstance() {
        if (INSTANCE == null)
            INSTANCE = new HealthPlanController();
        return INSTANCE;
    }

    /**
     * personalService serves the /person_health_plans routes and backofficeService the plan and
     * plan type lists; the OkHttp client and the JPEG media type are used only for card uploads.
     */
    private HealthPlanController() {
        personalService = new ServiceUtil("personalhealth", "personalhealth");
        backofficeService = new ServiceUtil("backoffice", "backoffice");
        client = new OkHttpClient();
        MEDIA_TYPE_IMAGE = MediaType.parse("image/jpeg");
    }

    /**
     * Retorna a lista de convênios.
     * @param controller Controller.
     * @param event Event.
     * @param filter Filtro por nome.
     * @param page Paginação.
     */
    public void getHealthPlans(IControllerListener controller, String event, String filter, Integer page) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        List<ServiceUtil.QueryParam> params = new ArrayList();

        // A missing page means the first page, 0.
        if(page == null) {
            page = 0;
        }

        // Without a filter the name parameter is left out and only page is sent; for example
        // filter "uni" with page null gives the parameters name=uni then page=0, in that order.
        if(filter != null) {
            ServiceUtil.QueryParam param = new ServiceUtil.QueryParam("name", filter);
            params.add(param);
        }

        ServiceUtil.QueryParam paginateParams = new ServiceUtil.QueryParam("page", String.valueOf(page));
        params.add(paginateParams);
        String url = backofficeService.buildUri(URL_HEALTH_PLANS_LIST, params);
        con = createGetConnection(url, accessToken);
        // The listener is cast to Context to read the loading text, so it must also be a Context
        // or this throws ClassCastException.
        task = new JSONArrayAsyncTask(controller, con, event, ((Context) controller).getResources().getString(R.string.loading));
        task.execute();
    }

    /**
     * Retorna a lista de tipos de planos baseado no convênio.
     * @param controller Controller.
     * @param event Event.
     * @param filter Id do convênio.
     */
    public void getHealthPlanTypes(IControllerListener controller, String event, String filter){
        JSONArrayAsyncTask task;
        HttpURLConnection con;
        Context context = (Context)controller;
        // The plan id is concatenated as is onto the query string, and this call uses the
        // one-argument createGetConnection overload, unlike getHealthPlans, which passes
        // accessToken.
        String url = backofficeService.buildUri(URL_HEALTH_PLAN_TYPES_LIST + filter);
        con = createGetConnection(url);

        task = new JSONArrayAsyncTask(controller, con, event, context.getResources().getString(R.string.loading));
        task.execute();
    }

    @Override
    public void add(IControllerListener controller, String event, IData data, Context context) {
        HealthPlanData healthPlanData;
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        // The cast requires a HealthPlanData; any other IData throws ClassCastException before a
        // request is made.
        healthPlanData = (HealthPlanData)data;

        String url = personalService.buildUri(URL_ADD_HEALTH_PLAN);
        con = createPostConnection(url, accessToken);

        task = new JSONArrayAsyncTask(controller, con, event, context.getResources().getString(R.string.sending));
        // The body is the plan's JSON from getJSON, which the task writes to the connection
        // because the method is not GET.
        task.setData(healthPlanData.getJSON());
        task.execute();
    }

    @Override
    public void update(IControllerListener controller, String event, IData data, Context context) {
        HealthPlanData healthPlanData;
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        healthPlanData = (HealthPlanData)data;

        String url = personalService.buildUri(URL_UPDATE_HEALTH_PLAN);
        // Uses the one-argument PUT overload, while add passes accessToken explicitly.
        con = createPutConnection(url);

        task = new JSONArrayAsyncTask(controller, con, event, context.getResources().getString(R.string.sending));
        task.setData(healthPlanData.getJSON());
        task.execute();
    }

    /**
     * Takes its Context from the listener instead of as a parameter, so this three-argument form
     * differs from the IController remove signature; the task only connects for DELETE and sends
     * no body.
     */
    public void remove(IControllerListener controller, String event, String healthId) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;
        Context context;

        context = (Context)controller;
        String url = personalService.buildUri(URL_DELETE_HEALTH_PLAN + healthId);
        con = createDeleteConnection(url);

        task = new JSONArrayAsyncTask(controller, con, event, context.getResources().getString(R.string.removing));
        task.execute();
    }

    public void listByLogin(IControllerListener controller, String event, Application application) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        // Lists plans for the inherited userLogin: the literal "{login}" is encoded and placed as
        // a path segment, while the actual login goes in the login query parameter.
        String encodedLogin = getEncodedLogin(userLogin);
        String encodedKey = encodeString("{login}");

        String url = personalService.buildUri(URL_LIST_PLANS_BY_LOGIN + "/" + encodedKey + "?login=" + encodedLogin);
        con = createGetConnection(url);
        task = new JSONArrayAsyncTask(controller, con, event, application.getResources().getString(R.string.loading));
        task.execute();
    }

    /**
     * Upload de imagem do cartão do plano de saúde.
     * @param healthPlanId Id do plano.
     * @param file Arquivo da imagem do cartão.
     * @param callback Callback.
     */
    public void uploadCardImage(String healthPlanId, File file, Callback callback) {
        // The plan id becomes the last path segment of the upload route.
        String url = personalService.buildUri(URL_UPLOAD_CARD_IMAGE + healthPlanId);

        // The single form part is named file, carries the file's own name and is typed image/jpeg
        // whatever the file holds.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MEDIA_TYPE_IMAGE, file))
                .build();

        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + accessToken)
                .url(url)
                .post(requestBody)
                .build();

        // enqueue returns at once and OkHttp calls the callback on a background thread, so this
        // upload gets no loading indicator, no internet check and none of JSONArrayAsyncTask's
        // error handling.
        client.newCall(request).enqueue(callback);
    }

    /**
     * Same request as listByLogin, but the login and token come from the caller instead of the
     * inherited userLogin and accessToken; the token is passed to createGetConnection.
     */
    public void listHealthPlanByLogin(IControllerListener controller, String event, String userLoginListPlan, String deviceToken, Application application) {
        JSONArrayAsyncTask task;
        HttpURLConnection con;

        String encodedKey = encodeString("{login}");

        String url = personalService.buildUri(URL_LIST_PLANS_BY_LOGIN + "/" + encodedKey + "?login=" + getEncodedLogin(userLoginListPlan));
        con = createGetConnection(url, deviceToken);
        task = new JSONArrayAsyncTask(controller, con, event, application.getResources().getString(R.string.loading));
        task.execute();
    }
}
