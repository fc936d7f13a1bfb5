package br.com.mv.checkin.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * DownloadImageTask under the name the screens use: execute(url) shows the picture in the view.
 * The context is not needed.
 */
public class DownloadImage extends DownloadImageTask {

    public DownloadImage(ImageView imageView, Context context) {
        super(imageView);
    }
}
