package br.com.mv.checkin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Like DownloadImage, but the view gets the picture blurred by Util.blur, as the profile
 * background does after a new photo.
 */
public class DownloadImageUnfocused extends DownloadImageTask {

    private final Context context;

    public DownloadImageUnfocused(ImageView imageView, Context context) {
        super(imageView);
        this.context = context;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result != null ? Util.blur(result, context) : null);
    }
}
