package br.com.mv.checkin.util;

import android.content.Context;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * DownloadCircleImageTask under the name the screens use: execute(url) shows the picture in the
 * circle view. The context is not needed.
 */
public class DownloadImageCircle extends DownloadCircleImageTask {

    public DownloadImageCircle(CircleImageView imageView, Context context) {
        super(imageView);
    }
}
