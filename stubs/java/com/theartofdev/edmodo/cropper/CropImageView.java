// Stand-in for Android Image Cropper's CropImageView: only its option enums, which the app passes to CropImage's builder.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
