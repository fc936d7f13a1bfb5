/*
 * Downloads one image on a background thread. The result goes either into an ImageView or, when no
 * view was given, straight to the listener as a bitmap. doInBackground decodes the stream from the
 * first URL. onPostExecute, run on the UI thread, picks the path by whether bmImage is null.
 */
package br.com.mv.checkin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Minimum width and height, in pixels, applied to the target view after loading.
     */
    private static final int DIMENSION = 1000;
    private ImageView bmImage;
    private IDownloadImageTaskListener listener;

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    public DownloadImageTask(IDownloadImageTaskListener listener, ImageView bmImage) {
        this.listener = listener;
        this.bmImage = bmImage;
    }

    public DownloadImageTask(IDownloadImageTaskListener listener) {
        this.listener = listener;
        this.bmImage = null;
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap image = null;
        try {
            InputStream in = new java.net.URL(urldisplay).openStream();
            image = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
            // Runs on the worker thread, so the listener mustn't touch views from this callback.
            if (listener != null) listener.downloadError();
        }
        return image;

    }

    protected void onPostExecute(Bitmap result) {
        if (bmImage != null) {
            // A failed download sets a null bitmap, clearing the view; downloadSuccess fires only
            // for a non-null result.
            bmImage.setImageBitmap(result);
            bmImage.setMinimumWidth(DIMENSION);
            bmImage.setMinimumHeight(DIMENSION);

            if (listener != null && result != null) listener.downloadSuccess();
        } else {
            Log.i("Download complete", "----------------");
            // The view-less path reports the bitmap itself through the single-argument overload.
            if (listener != null && result != null) listener.downloadBitmapSuccess(result);
        }
    }
}
