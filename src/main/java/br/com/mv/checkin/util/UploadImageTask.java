/*
 * Uploads the file at filePath as a JPEG POST body to the personal health upload route for idRel,
 * using OkHttp inside an AsyncTask. The background step returns an empty string on success and
 * null on an unsuccessful response or an I/O error. onPostExecute runs on the UI thread, passes
 * success to the listener and only logs failure.
 */
package br.com.mv.checkin.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadImageTask {

    /**
     * idRel is appended directly, so idRel "42" gives the route "/person_health_plans/upload/42".
     */
    private static final String URL_UPLOAD_CARD_IMAGE = "/person_health_plans/upload/";
    private static final int TIMEOUT = 60000;
    private ServiceUtil serviceUtil;
    private OkHttpClient client;
    private AsyncTask<Void, Void, String> asyncTask;
    private IUploadImageTaskListener listener;
    private Bitmap bitmapImage;
    private String idRel;
    private String event;
    private String filePath;
    private MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/jpeg");

    public UploadImageTask(Bitmap bitmapImage, String idRel, String filePath, IUploadImageTaskListener listener) {
        serviceUtil = new ServiceUtil("personalhealth", "personalhealth");
        client  = new OkHttpClient();
        this.listener = listener;
        this.bitmapImage = bitmapImage;
        this.idRel = idRel;
        this.filePath = filePath;
        initAsyncTask();
    }

    private void initAsyncTask() {
        asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                try {
                    // A missing or unreadable file surfaces as the IOException caught below, when
                    // the request body is sent.
                    File file = new File(filePath);

                    String url = serviceUtil.buildUri(URL_UPLOAD_CARD_IMAGE + idRel);

                    Request request = new Request.Builder()
                            .url(url)
                            .post(RequestBody.create(MEDIA_TYPE_IMAGE, file))
                            .build();

                    // execute() blocks until the response arrives, which is acceptable here
                    // because doInBackground runs off the main thread.
                    Response response = client.newCall(request).execute();

                    // Any non-success status returns null without reading the response body.
                    if (!response.isSuccessful()) {
                        Log.e("UPLOAD UNSUCCESSFUL", response.message());
                        return null;
                    }
                } catch (IOException ex) {
                    Log.e("IOException", ex.getMessage());
                    return null;
                }

                // An empty string rather than null marks success, and that empty string is what
                // the listener receives as the url.
                return "";
            }

            @Override
            protected void onPostExecute(String url) {
                // Null means failure, and only success reaches the listener, so errors appear
                // solely in the log.
                if (url != null) {
                    listener.uploadTaskFinish(event, url);
                    Log.i("UploadComplete : ", url);
                } else {
                    Log.e("Exception : ", "Upload error");
                }
            }
        };
    }

}
