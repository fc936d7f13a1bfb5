/*
 * Lets the user take or pick a photo for the front and the back of a health plan card, then
 * returns both bitmaps to the caller. Each tap on a card image or its caption stores the target
 * layout, image and caption in static fields, then shows one dialog, built at start-up, that
 * offers camera or gallery. The camera path writes to a file and then goes through a crop step
 * (request code 1, then 3). The gallery path comes back directly (code 2). Codes 2 and 3 put the
 * bitmap both in the target image and behind it as the layout's background, and the confirm menu
 * item packs both sides into the result intent.
 */
package br.com.mv.checkin.activities.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ImageCapture;
import br.com.mv.checkin.adapter.ArrayAdapterWithIcon;

import java.io.File;

public class HealthPlanCardScreenActivity extends AppCompatActivity {

    private ImageView frontImageOnScreen;
    private ImageView backImageOnScreen;
    private AlertDialog dialog;
    /**
     * Set only in the camera branch of the dialog, and read when request code 1 returns to build
     * the crop request.
     */
    private static Uri mImageCaptureUri;

    /**
     * Static so the target chosen by a tap, like the camera's output above, survives until
     * onActivityResult, even when the screen is recreated meanwhile. They are shared by every
     * instance of this screen, so onActivityResult takes this screen's views with their ids.
     */
    private static LinearLayout currentLinearLayout;
    private static ImageView currentImageView;
    private static TextView currentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_plan_card_screen);

        this.initViews();
    }

    /**
     * Wires four tap targets: a side's photo and its caption label set the same layout and
     * explaining text, so either one opens the dialog for that side. It ends by building the
     * dialog, which askImageOrigin shows, so the dialog exists before any tap.
     */
    private void initViews() {
        final LinearLayout frontImageLayout = (LinearLayout) findViewById(R.id.front_card_image_container);
        final LinearLayout backImageLayout = (LinearLayout) findViewById(R.id.back_card_image_container);

        final ImageView frontImage = (ImageView) findViewById(R.id.front_card_image);
        final TextView frontText = (TextView) findViewById(R.id.take_front_photo);
        final ImageView backImage = (ImageView) findViewById(R.id.back_card_image);
        final TextView backText = (TextView) findViewById(R.id.take_back_photo);

        final TextView frontExplaining = (TextView) findViewById(R.id.front_card_text);
        final TextView backExplaining = (TextView) findViewById(R.id.back_card_text);

        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the static field; askImageOrigin is what stores it.
                ImageView currentImageView = (ImageView) v;
                currentLinearLayout = frontImageLayout;
                currentTextView = frontExplaining;
                askImageOrigin(currentImageView);
            }
        });

        frontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView currentImageView = frontImage;
                currentLinearLayout = frontImageLayout;
                currentTextView = frontExplaining;
                askImageOrigin(currentImageView);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView currentImageView = (ImageView) v;
                currentLinearLayout = backImageLayout;
                currentTextView = backExplaining;
                askImageOrigin(currentImageView);
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView currentImageView = backImage;
                currentLinearLayout = backImageLayout;
                currentTextView = backExplaining;
                askImageOrigin(currentImageView);
            }
        });

        // These are the same views as frontImage and backImage; chooseFinishHandler reads the
        // shown bitmaps through these fields.
        frontImageOnScreen = (ImageView) findViewById(R.id.front_card_image);
        backImageOnScreen = (ImageView) findViewById(R.id.back_card_image);

        this.captureImageInitialization();
    }

    /**
     * Sends both sides back with result code 1, which is RESULT_FIRST_USER rather than RESULT_OK,
     * so the caller must test for 1. A side that never got a photo travels as a null extra.
     */
    private void chooseFinishHandler() {
        Bitmap frontImageData = getBitmapFromImageView(frontImageOnScreen);
        Bitmap backImageData = getBitmapFromImageView(backImageOnScreen);

        Intent intent = new Intent();
        intent.putExtra("cardImageFront", frontImageData);
        intent.putExtra("cardImageBack", backImageData);
        setResult(1, intent);
        finish();
    }

    /**
     * Returns null when the view shows nothing; otherwise the drawable is treated as a
     * BitmapDrawable, which is what ImageView.setImageBitmap in onActivityResult installs.
     */
    private Bitmap getBitmapFromImageView(ImageView image) {
        Bitmap bitmap = null;
        
        Drawable drawable = image.getDrawable();

        if(drawable != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable != null) {
                bitmap = bitmapDrawable.getBitmap();
            }
        }

        return bitmap;
    }

    private void askImageOrigin(ImageView containerImage) {

        // Completes the target chosen by the tap listener; onActivityResult later applies the
        // chosen image to these static fields.
        currentImageView = containerImage;
        dialog.show();
    }

    /**
     * Builds the chooser once. List position 0 is the camera and 1 is the gallery, matching the
     * order of items and icons, and the switch below relies on that order.
     */
    private void captureImageInitialization() {

        final String [] items = new String[]{getString(R.string.choose_camera_image), getString(R.string.choose_gallery_image)};

        final Integer[] icons = new Integer[]{R.drawable.ic_menu_camera, R.drawable.ic_menu_gallery};

        ListAdapter adapter = new ArrayAdapterWithIcon(this, items, icons);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.choose_label_image);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch(item) {
                    case 0:
                        // request code 1: photo taken with the camera into a new file in the app's
                        // external files directory, kept for the crop step
                        mImageCaptureUri = Uri.fromFile(new File(getExternalFilesDir(null), System.currentTimeMillis() + ".jpg"));
                        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePicIntent.putExtra("scale", true);
                        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        startActivityForResult(ImageCapture.configureIntentExtras(takePicIntent), 1);
                        break;
                    case 1:
                        // request code 2: image picked from the gallery and cropped as the extras ask
                        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickImageIntent.setType("image/*");
                        pickImageIntent.putExtra("return-data", true);
                        startActivityForResult(ImageCapture.configureIntentExtras(pickImageIntent), 2);
                        break;
                }
            }
        });

        // Kept in a field so every tap reuses this one dialog.
        dialog = builder.create();
    }

    /**
     * Only successful results are handled, so a cancelled camera, gallery or crop leaves the
     * target untouched, including the caption that still asks for a photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bp = null;

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // crop the camera photo, written to mImageCaptureUri; result comes back with
                    // request code 3
                    Intent pickImageIntent = new Intent("com.android.camera.action.CROP");
                    pickImageIntent.setDataAndType(this.mImageCaptureUri, "image/*");
                    pickImageIntent.putExtra("return-data", true);
                    startActivityForResult(ImageCapture.configureIntentExtras(pickImageIntent),
                            3);
                    break;
                case 2:
                case 3:
                    // Both the gallery (code 2) and the crop (code 3) return the image as a Bitmap
                    // under the "data" extra, which their return-data flag asks for.
                    Bundle extras = data.getExtras();

                    bp = (Bitmap) extras.get("data");
                    // The static targets set by the last tap, as views of this screen.
                    currentImageView = (ImageView) findViewById(currentImageView.getId());
                    currentTextView = (TextView) findViewById(currentTextView.getId());
                    currentLinearLayout = (LinearLayout) findViewById(currentLinearLayout.getId());
                    currentImageView.setImageBitmap(bp);
                    // INVISIBLE rather than GONE, so the caption keeps its space and the card
                    // layout does not shift.
                    currentTextView.setVisibility(View.INVISIBLE);
                    setBackgroundLinearLayout(bp);
                    break;
            }
        }
    }

    /**
     * The same bitmap also fills the container behind the image, on the layout chosen by the last
     * tap.
     */
    private void setBackgroundLinearLayout(Bitmap image) {
        BitmapDrawable myBackground = new BitmapDrawable(image);
        currentLinearLayout.setBackgroundDrawable(myBackground);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maintenance, menu);
        return true;
    }

    /**
     * Home closes without setResult, so the caller gets the default RESULT_CANCELED; only confirm
     * returns the images.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                chooseFinishHandler();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
