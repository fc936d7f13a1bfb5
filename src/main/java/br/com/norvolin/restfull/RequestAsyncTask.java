/*
 * Runs one prepared HttpURLConnection off the main thread while a blocking progress dialog is
 * shown, then reports the response body to an OnTaskExecutionFinished listener. The constructor
 * captures the context and locale. setData supplies the body for POST and PUT, and
 * setOnTaskFinishedEvent must be called before execute for any result to be delivered.
 * doInBackground records resultCode, and onPostExecute picks the callback from it: codes below 300
 * go to the success callback with the caller's requestCode, and any other code goes to
 * OnTaskError. Dialog and error texts are Portuguese when the device country is BR and English
 * otherwise.
 */
package br.com.norvolin.restfull;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.norvolin.restfull.jsonconverter.JsonParse;
import br.com.norvolin.restfull.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Locale;

public class RequestAsyncTask extends AsyncTask<Object, Object, String> {

    private Context context;
    private HttpURLConnection con;
    private int resultCode;
    private OnTaskExecutionFinished listener;
    private ProgressDialog dialog;
    private int requestCode;
    /**
     * Read from the device configuration once, at construction; its country decides the language
     * of every user-facing string here.
     */
    Locale currentLocale;
    private String data;

    public RequestAsyncTask(Context context, HttpURLConnection connection, int requestCode) {
        this.context = context;
        con = connection;
        this.requestCode = requestCode;
        currentLocale = context.getResources().getConfiguration().locale;
    }

    public RequestAsyncTask() { }

    @Override
    protected void onPreExecute() {

        // Shown indeterminate and not cancelable, so the user cannot dismiss it before
        // onPostExecute does.
        if(currentLocale.getCountry().toLowerCase().equals("br")) {
            dialog = ProgressDialog.show(context, "Aguarde!", "Carregando...", true, false);
        }else{
            dialog = ProgressDialog.show(context, "Wait!", "Loading...", true, false);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        if (Util.hasInternetAccess(context)) {
            try {
                String method = con.getRequestMethod();
                // DELETE sends no body, so it needs an explicit connect; for POST and PUT opening
                // the output stream connects, and for GET getResponseCode does.
                if(method.equals("DELETE")){
                    con.connect();
                }else if(method.equals("POST") || method.equals("PUT")){
                    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                    // data comes from setData and is written as is, so it has to be set before
                    // execute for POST and PUT.
                    wr.write(data);
                    wr.flush();
                    wr.close();
                }

                resultCode = con.getResponseCode();

                InputStream inputStream;
                // Statuses of 300 and up are read from the error stream, which holds the server's
                // error body and is null when there is none; that reads as an empty body.
                if (resultCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    inputStream = con.getErrorStream();
                } else {
                    inputStream = con.getInputStream();
                }

                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0])));

                String inputLine;
                StringBuffer response = new StringBuffer();
                // readLine drops line terminators, so a multi-line body comes back joined into a
                // single line.
                while ((inputLine = in.readLine()) != null) {
                    response.append( inputLine );
                }

                in.close();

                return response.toString();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed request goes to OnTaskError with messageProblemCommunicating, not to the
                // success callback.
                resultCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        } else {
            // 406 marks the no-connection case for onPostExecute; no request is sent.
            resultCode = HttpURLConnection.HTTP_NOT_ACCEPTABLE;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {

        try {
            // Checked first, so a no-connection result gets only the localized message with status
            // 500 and never the generic one below; a server reply of 406 also takes this branch.
            if (listener != null && resultCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                Message message = new Message();
                if(currentLocale.getCountry().toLowerCase().equals("br")) {
                    message.message = "Sem conexão com a Internet!";
                } else {
                    message.message = "No Internet connection!";
                }

                message.status = HttpURLConnection.HTTP_INTERNAL_ERROR;
                listener.OnTaskError(JsonParse.toJson(message));
            } else if (listener != null && resultCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                // A server error body is passed on as is; a missing body is replaced by the
                // generic communication message.
                listener.OnTaskError(s != null ? s : JsonParse.toJson(messageProblemCommunicating()));
            }

            if (listener != null && resultCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                listener.OnTaskFihishedEvent(s, requestCode);
            }

            dialog.dismiss();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private Message messageProblemCommunicating() {
        Message message = new Message();
        if(currentLocale.getCountry().toLowerCase().equals("br")) {
            message.message = "Ops! Encontrei um problema de comunicação com o servidor! Tente novamente mais tarde!";
        } else {
            message.message = "Oops! We encountered a problem communicating with the server! Try again later!";
        }

        return message;
    }

    /**
     * Null is ignored, so a listener that is already set cannot be cleared through this method.
     */
    public void setOnTaskFinishedEvent(OnTaskExecutionFinished listener){
        if(listener != null){
            this.listener = listener;
        }
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The requestCode in the success callback is the value given to the constructor, which lets
     * one listener tell its tasks apart.
     */
    public interface OnTaskExecutionFinished {
        void OnTaskFihishedEvent(String result, int requestCode);
        void OnTaskError(String result);
    }

}
