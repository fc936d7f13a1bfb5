/*
 * Callbacks for image downloads: success, failure, or the decoded bitmap.
 */
package br.com.mv.checkin.util;

import android.graphics.Bitmap;

public interface IDownloadImageTaskListener {
    void downloadSuccess();

    void downloadError();

    void downloadBitmapSuccess(Bitmap result);

    void downloadBitmapSuccess(String url, Bitmap result);
    
}
