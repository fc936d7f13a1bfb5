/*
 * Keeps a single lazily created instance with two ServiceUtil URL builders, an OkHttpClient, and
 * the token and login stored by initController. uploadPicture reads that token and login, so
 * initController must run before it. The two update overloads share send, which PUTs JSON through
 * a JSONArrayAsyncTask and reports to the listener. The picture instead goes through OkHttp and
 * reports to the caller's Callback.
 */
package br.com.mv.checkin.controllers;

import android.content.Context;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.PersonData;
import br.com.mv.checkin.model.PersonUpdate;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.ServiceUtil;

import java.io.File;
import java.net.HttpURLConnection;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the person's profile updates and the profile picture.
 */
public class PersonController extends AbstractController {
    private static final String URL_UPDATE_PERSON = "/person/update";
    private static final String URL_UPLOAD_PICTURE = "/users/upload-picture";

    /**
     * Created on the first getInstance call and reused afterwards, so the token set by
     * initController is shared by every caller.
     */
    private static PersonController INSTANCE = null;

    private ServiceUtil personalService;
    private ServiceUtil accountService;
    private OkHttpClient client;

    private PersonController() {
        // Profile updates go to the personalhealth service and the picture to the account service,
        // so the two URLs are built on different bases.
        personalService = new ServiceUtil("personalhealth", "personalhealth");
        accountService = new ServiceUtil("account", "account");
        client = new OkHttpClient();
    }

    public static PersonController getInstance() {
        if (INSTANCE == null)
            INSTANCE = new PersonController();
        return INSTANCE;
    }

    public void initController(String token, String login) {
        accessToken = token;
        userLogin = login;
    }

    /**
     * Both overloads serialize their argument the same way in send; they differ only in the type
     * they accept.
     */
    public void update(IControllerListener controller, String event, PersonData data, Context context) {
        send(controller, event, data, context);
    }

    public void update(IControllerListener controller, String event, PersonUpdate data, Context context) {
        send(controller, event, data, context);
    }

    /**
     * PUT of the object as JSON; the reply reaches the listener under event.
     */
    private void send(IControllerListener controller, String event, Object data, Context context) {
        try {
            HttpURLConnection con = createPutConnection(personalService.buildUri(URL_UPDATE_PERSON));
            // The R.string.sending text is given to the task, which is why a Context is needed
            // here.
            JSONArrayAsyncTask task = new JSONArrayAsyncTask(controller, con, event, context.getResources().getString(R.string.sending));
            task.setData(JsonParse.toJson(data));
            task.execute();
        } catch (IllegalAccessException e) {
            // If serialization fails, the error is only logged: no task starts and the listener
            // gets no callback for this event.
            e.printStackTrace();
        }
    }

    /**
     * Multipart form with the picture as "file" (image/jpeg) and the login as "login", as
     * RegisterUser.uploadPhoto sends it. OkHttp calls callback on its own background thread.
     */
    public void uploadPicture(File file, Context context, Callback callback) {
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .addFormDataPart("login", userLogin)
                .build();

        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + accessToken)
                .url(accountService.buildUri(URL_UPLOAD_PICTURE))
                .post(requestBody)
                .build();

        // enqueue returns at once. Since the callback runs off the main thread, any view update in
        // it must be posted back to the UI thread.
        client.newCall(request).enqueue(callback);
    }
}
