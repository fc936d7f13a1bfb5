/*
 * Lets the user pick an image from the camera or the gallery through a dialog inside this
 * Fragment. captureImageInitialization builds the dialog and must run, while the fragment is
 * attached, before showDialog. Each option starts an activity for a result with crop extras added
 * by configureIntentExtras. The result returns to this fragment under the matching request code.
 */
package br.com.mv.checkin.activities.components;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListAdapter;

import br.com.mv.checkin.R;
import br.com.mv.checkin.adapter.ArrayAdapterWithIcon;

public class ImageCapture extends Fragment {

    /**
     * Null until captureImageInitialization runs, so calling showDialog before it fails.
     */
    private AlertDialog dialog;

    public static final int MENU_CAMERA     = 0;
    public static final int MENU_GALLERY    = 1;

    /**
     * These request codes are passed to startActivityForResult and come back with the result.
     */
    public static final int PICK_FROM_CAMERA    = 1;
    public static final int PICK_FROM_GALLERY   = 2;
    public static final int PICK_FROM_CROP      = 3;

    public void showDialog() {
        dialog.show();
    }

    public void captureImageInitialization() {

        // The row index picked in the dialog follows this array order, so camera is row 0 and
        // gallery is row 1, matching MENU_CAMERA and MENU_GALLERY.
        final String [] items			= new String [] {getString(R.string.choose_camera_image), getString(R.string.choose_gallery_image)};
        final Integer [] icons			= new Integer []{R.drawable.ic_menu_camera, R.drawable.ic_menu_gallery};
        ListAdapter adapter				= new ArrayAdapterWithIcon(getActivity(), items, icons);

        AlertDialog.Builder builder         = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_label_image);
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {

            public void onClick( DialogInterface dialog, int item ) {

                switch(item){

                    case MENU_CAMERA:
                        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // These extras are only key-value pairs; whether any take effect depends
                        // on the activity that handles the intent.
                        takePicIntent.putExtra("scale", true);
                        startActivityForResult(configureIntentExtras(takePicIntent), PICK_FROM_CAMERA);
                        break;

                    case MENU_GALLERY:
                        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickImageIntent.setType("image/*");
                        pickImageIntent.putExtra("return-data", true);
                        startActivityForResult(configureIntentExtras(pickImageIntent), PICK_FROM_GALLERY);
                        break;

                }

            }

        } );

        dialog = builder.create();

    }

    public static Intent configureIntentExtras(Intent actionCapureIntent) {
        // A null intent is returned as is. Otherwise the same intent is changed in place and
        // returned, which lets calls be nested.
        if(actionCapureIntent != null) {
            actionCapureIntent.putExtra("crop",         "true");
            // 180:129 and 720:516 are the same ratio, since each output side is four times its
            // aspect value.
            actionCapureIntent.putExtra("aspectX",      180);
            actionCapureIntent.putExtra("aspectY",      129);
            actionCapureIntent.putExtra("outputX",      720);
            actionCapureIntent.putExtra("outputY",      516);
            actionCapureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        }
        return actionCapureIntent;
    }
}
