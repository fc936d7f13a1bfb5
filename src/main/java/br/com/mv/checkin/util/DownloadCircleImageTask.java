/*
 * Downloads one image on a background thread and shows it in a circular image view. doInBackground
 * opens the first URL, decodes the stream and keeps the URL. onPostExecute can then hand that URL
 * and the bitmap to the listener. If cleanedTask is set before completion, neither the view nor
 * the listener is updated. A failed download still puts a null bitmap on the view.
 */
package br.com.mv.checkin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadCircleImageTask extends AsyncTask<String, Void, Bitmap> {
    private static final int DIMENSION = 100;
    private CircleImageView imageView;
    private IDownloadImageTaskListener listener;
    /**
     * Set by the owner when the view no longer wants this result; read on the UI thread in
     * onPostExecute.
     */
    private boolean cleanedTask;
    private String url;

    public void setCleanedTask(boolean cleanedTask) {
        this.cleanedTask = cleanedTask;
    }

    public DownloadCircleImageTask(CircleImageView bmImage) {
        this.imageView = bmImage;
    }
    public DownloadCircleImageTask(IDownloadImageTaskListener listener, CircleImageView bmImage) {
        this.listener = listener;
        this.imageView = bmImage;
    }


    protected Bitmap doInBackground(String... urls) {
        this.url = urls[0];
        Bitmap image = null;
        try {
            InputStream in = new java.net.URL(url).openStream();
            image = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
            // Called on the worker thread, not the UI thread, so the listener mustn't touch views
            // here.
            if (listener != null) listener.downloadError();
        }
        return image;

    }

    protected void onPostExecute(Bitmap result) {
        if (!cleanedTask) {
            imageView.setImageBitmap(result);
            imageView.setMinimumWidth(DIMENSION);
            imageView.setMinimumHeight(DIMENSION);
            // Success is reported only for a decoded bitmap; null from a failed or undecodable
            // download skips it.
            if (listener != null && result != null)  {
                listener.downloadBitmapSuccess(this.url, result);
            }
        }
    }
}
