/*
 * Lets the user add a health plan card, as holder or dependent, or edit one passed in through the
 * intent, and attach a cropped photo of the card. onCreate either fills the form from the passed
 * PersonHealthPlan and locks plan, type and the dependent switch, or fetches the plan list;
 * picking a plan then fetches its types and its params. Every server request returns through
 * callback, which dispatches on a numeric request code. The is* checks set one error flag per
 * field and show or collapse its error row by height; save runs them, sends a create or an update,
 * and on success uploads the photo with OkHttp before closing. personHealthPlan is the shared
 * working record: it holds the chosen plan and type, and its id decides between create and update.
 */
package br.com.mv.checkin.activities.screens;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.norvolin.restfull.Message;
import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.norvolin.restfull.model.User;
import br.com.norvolin.restfull.util.DateMask;
import br.com.mv.checkin.R;
import br.com.mv.checkin.adapter.healthplan.HealthPlanAdapter;
import br.com.mv.checkin.adapter.healthplan.HealthPlanTypeAdapter;
import br.com.mv.checkin.adapter.healthplan.SpinnerKinshipCustomAdapter;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.model.healthplan.CardHealthPlanPerson;
import br.com.mv.checkin.model.healthplan.HealthPlan;
import br.com.mv.checkin.model.healthplan.HealthPlanParams;
import br.com.mv.checkin.model.healthplan.HealthPlanType;
import br.com.mv.checkin.model.healthplan.Kinship;
import br.com.mv.checkin.model.healthplan.PersonHealthPlan;
import br.com.mv.checkin.model.healthplan.SaveHealthPlan;
import br.com.mv.checkin.model.healthplan.UpdateHealthPlan;
import br.com.mv.checkin.util.DownloadImage;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Request codes given to RequestAsyncTask and matched in callback: 0 plan list, 1 type list for a
 * plan, 2 create, 3 update, 4 kinship list, 5 plan params. The camera uses 9162 and the permission
 * requests use 1 and 123.
 */
public class DependentHealthPlanActivity extends AppCompatActivity {

    private static int REQUEST_SERVICE_CODE;

    /**
     * Both lists are filled from server replies. Only picking an item from a list sets the plan or
     * type on personHealthPlan; typing text alone sets nothing.
     */
    private AutoCompleteTextView autoTxtHealthPlan, autoTxtHealthPlanType;
    private EditText edtCardNumber, edtExpirationDate, edtHealthPlanCardName, edtBirthDate, edtHealthPlanCardCode;
    private HealthPlan healthPlan;
    private List<HealthPlan> healthPlans;
    private List<HealthPlanType> healthPlanTypes;
    private String userLogin;
    private User user;
    private HealthPlanParams params;

    private String accessToken;
    private ProgressDialog dialog;

    /**
     * Each error TextView is shown or hidden by setting its height to 20dp or 0dp, not by changing
     * its visibility.
     */
    private TextView txtErrorHealthPlan, txtErrorHealthPlanType, txtErrorCardNumber, txtErrorExpirationDate,
            txtErrorCardName, txtErrorKinship, txtErrorGender, txtErrorBirthDate, txtHelthPlanCardCode;
    /**
     * The *Error flags are true while the matching field is in error. isInitKinship lets the first
     * kinship selection event pass without validating. isDependent mirrors the dependent switch.
     */
    private boolean healthPlanNameError, healthPlanTypeNameError, cardNumberError, expirationDateError, cardNameError, kinshipError,
            genderError, birthDateError, isInitKinship, isDependent;

    /**
     * Null until the intent supplies a record or the user picks a plan from the list. The record
     * is never replaced after that, so the id set on it by a create survives for later saves.
     */
    private PersonHealthPlan personHealthPlan;

    private EditText edtObservation;

    /**
     * Used only for the multipart photo upload; every other request goes through RequestAsyncTask.
     */
    private OkHttpClient httpClient  = new OkHttpClient();

    private ImageView imgCardHealthPlan;
    private RelativeLayout relativePhotoCardHealthPlan;

    /**
     * source is the file Uri handed to the camera and then to the cropper. pathImgFile is the
     * cropped image path, and a non-null value makes callback upload the photo after a create or
     * update.
     */
    private Uri source;
    private String pathPhoto, pathImgFile;
    private File imgFile;

    private Switch swDependent;
    private Spinner spKinship, spnGender;
    /**
     * Holds the last real kinship picked; choosing the placeholder entry leaves the previous value
     * in place.
     */
    private Kinship degreeKinship;
    private List<Kinship> kinships;
    private TextView txtImgPhotoPerfil;

    /**
     * Read from a string resource in onCreate. When it is non-empty the plan list is filtered by
     * this key; when empty the unfiltered list is requested.
     */
    private String CLIENT_KEY;

    /**
     * This row holds the product code field. It is collapsed to 0dp, or expanded to 80dp when the
     * plan has a product-code param.
     */
    private LinearLayout linearHealthPlanCardCode;

    private int starty = 0;
    private boolean refresh = false;
    private boolean allowRefresh = false;
    private float REFRESH_THRESHOLD = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dependent_health_plan);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        CLIENT_KEY = getString(R.string.gh_client_key);

        // Must run before any request is built, because every request carries the access token.
        loadAccessToken();
        // The views must exist before the intent data is copied into them below.
        initViews();

        // A record in this extra puts the screen in edit mode; without one the screen creates a
        // new plan.
        personHealthPlan = (PersonHealthPlan) getIntent().getSerializableExtra("personHealthPlan");

        if(personHealthPlan != null){
            getSupportActionBar().setTitle(getResources().getString(R.string.update_health_plan));
            // Plan and type are locked in edit mode; updateHealthPlan sends neither of them, so a
            // change here would not reach the server.
            autoTxtHealthPlan.setEnabled(false);
            autoTxtHealthPlanType.setEnabled(false);

            autoTxtHealthPlan.setText(personHealthPlan.getHealthPlan().getName());
            autoTxtHealthPlanType.setText(personHealthPlan.getHealthPlanType().getName());
            autoTxtHealthPlan.setTextColor(getResources().getColor(R.color.colorLightGray));
            autoTxtHealthPlanType.setTextColor(getResources().getColor(R.color.colorLightGray));
            edtCardNumber.setText(personHealthPlan.getCardNumber());
            edtHealthPlanCardName.setText(personHealthPlan.getHealthPlanCardName());
            edtExpirationDate.setText(personHealthPlan.getExpirationDate());

            edtObservation.setText(personHealthPlan.getObservation());

            // Birth date and gender are only filled for dependents. Gender "M" selects spinner
            // position 0 and "F" position 1; any other value leaves the default selection.
            if(personHealthPlan.isDependent()){
                edtBirthDate.setText(Util.formatDate(personHealthPlan.getBirthDate()));
                if(personHealthPlan.getGender() != null){
                    switch (personHealthPlan.getGender()){
                        case "M":
                            spnGender.setSelection(0);
                            break;
                        case "F":
                            spnGender.setSelection(1);
                            break;
                        default:
                            break;
                    }
                }
            }

            // isDependent is also set directly, since the switch listener only fires when the
            // checked state actually changes. Disabling the switch stops an edit from turning a
            // holder into a dependent or back.
            swDependent.setChecked(personHealthPlan.isDependent());
            isDependent = personHealthPlan.isDependent();
            swDependent.setEnabled(false);

            // Looks for the param with code HEALTH_PLAN_PRODUCT_CODE; when found, its value fills
            // the card code field, its name becomes the label, and the row is opened to 80dp.
            if(personHealthPlan.getParams() != null) {
                for(int i = 0; i < personHealthPlan.getParams().size(); i++) {
                    if(personHealthPlan.getParams().get(i).code.equalsIgnoreCase("HEALTH_PLAN_PRODUCT_CODE")) {
                        edtHealthPlanCardCode.setText(personHealthPlan.getParams().get(i).value);
                        txtHelthPlanCardCode.setText(personHealthPlan.getParams().get(i).name);

                        linearHealthPlanCardCode.setLayoutParams(
                                new LinearLayout.LayoutParams(linearHealthPlanCardCode.getLayoutParams().width, Util.dpToPx(80)));
                    }
                }
            }

            // An existing front picture is downloaded into the card image; padding is removed and
            // the placeholder text hidden, the same way carregaImagem does for a new photo.
            if(personHealthPlan.getCardPictureFront() != null){
                imgCardHealthPlan.setPadding(0, 0, 0, 0);
                txtImgPhotoPerfil.setVisibility(View.INVISIBLE);
                new DownloadImage(imgCardHealthPlan, this).execute(personHealthPlan.getCardPictureFront());
            }
        }else{
            // New record: the plan list is requested with request code 0, either by client key or
            // by filter, asking for the first page with up to 3000 entries.
            RequestMethodConnection request = new RequestMethodConnection();
            HttpURLConnection con;
            if(!CLIENT_KEY.isEmpty()) {
                 con = request.requestConnection("https://checkin-api.example/checkin/api/unit-healthplans/allHealthPlanByClientKey?clientKey=" + CLIENT_KEY
                        + "&page=0&size=3000", "GET", accessToken);
            } else {
                con = request.requestConnection("https://checkin-api.example/checkin/api/healthplans/byFilter?page=0&size=3000", "GET", accessToken);
            }
            callback(new RequestAsyncTask(this, con, 0));
        }

        // For a new record isDependent is still false here, so the birth date, kinship and gender
        // inputs start disabled.
        checkDependent(isDependent);
    }

    /**
     * Token and login come from two separate preference files, both opened in private mode.
     */
    private void loadAccessToken() {
        SharedPreferences pref = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(pref);
        SharedPreferences prefApplication = getSharedPreferences("LoginData", MODE_PRIVATE);
        LoginData loginData = LoginData.getSaved(prefApplication);

        userLogin = loginData.getLogin();
        accessToken = applicationData.accessToken;
    }

    private void initViews() {
        linearHealthPlanCardCode = (LinearLayout) findViewById(R.id.linear_health_plan_card_code);
        txtImgPhotoPerfil = (TextView) findViewById(R.id.txt_img_card_health_plan);
        txtErrorHealthPlan = (TextView) findViewById(R.id.txt_error_health_plan_name);
        txtErrorHealthPlanType = (TextView) findViewById(R.id.txt_error_health_plan_type_name);
        txtErrorCardNumber = (TextView) findViewById(R.id.txt_error_health_plan_card_number);
        txtErrorExpirationDate = (TextView) findViewById(R.id.txt_error_health_plan_expiration_date);
        txtErrorCardName = (TextView) findViewById(R.id.txt_error_health_plan_card_name);
        txtErrorKinship = (TextView) findViewById(R.id.txt_error_family_history_kinship);
        txtErrorGender = (TextView) findViewById(R.id.txt_error_health_plan_gender);
        txtErrorBirthDate = (TextView) findViewById(R.id.txt_error_health_plan_birth_date);
        txtHelthPlanCardCode = (TextView) findViewById(R.id.txt_health_plan_card_code);

        autoTxtHealthPlan = (AutoCompleteTextView) findViewById(R.id.auto_txt_health_plan);
        // Each field is checked when it loses focus, so its error row updates while the user moves
        // through the form, not only when saving.
        autoTxtHealthPlan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    isHealthPlan();
                }
            }
        });

        autoTxtHealthPlanType = (AutoCompleteTextView) findViewById(R.id.auto_txt_health_plan_type);
        autoTxtHealthPlanType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    isHealthPlanType();
                }
            }
        });

        edtHealthPlanCardCode = (EditText) findViewById(R.id.edt_health_plan_card_code);

        edtCardNumber = (EditText) findViewById(R.id.edt_health_plan_card_number);
        edtCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    isCardNumber();
                }
            }
        });

        edtBirthDate = (EditText) findViewById(R.id.edt_health_plan_birth_date);
        // DateMask formats the digits as a date while typing; the same mask is put on the
        // expiration date field.
        edtBirthDate.addTextChangedListener(DateMask.insert(edtBirthDate));
        edtBirthDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    isBirthDate();
                }
            }
        });

        edtHealthPlanCardName = (EditText) findViewById(R.id.edt_health_plan_card_name);
        edtHealthPlanCardName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    isCardName();
                }
            }
        });

        edtExpirationDate = (EditText) findViewById(R.id.edt_health_plan_expiration_date);
        edtExpirationDate.addTextChangedListener(DateMask.insert(edtExpirationDate));
        edtExpirationDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    isExpirationDate();
                }
            }
        });

        edtObservation = (EditText) findViewById(R.id.edt_health_plan_observation);

        imgCardHealthPlan = (ImageView) findViewById(R.id.img_health_plan);

        relativePhotoCardHealthPlan = (RelativeLayout) findViewById(R.id.relative_photo_card_health_plan);
        // From API 23 on, permissions are granted at run time, so Util.loadStoragerPermission is
        // called first; on older versions they are granted at install and the camera opens at
        // once.
        relativePhotoCardHealthPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Build.VERSION.SDK_INT > 22){
                    Util.loadStoragerPermission(DependentHealthPlanActivity.this);
                }else{
                    openCameraIntent();
                }
            }
        });

        swDependent = (Switch) findViewById(R.id.sw_health_plan_dependent);
        // Keeps isDependent in step with the switch and enables or disables the dependent inputs;
        // each switch to checked requests the kinship list again.
        swDependent.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isDependent = isChecked;
                checkDependent(isChecked);
            }
        });

        spKinship = (Spinner) findViewById(R.id.sp_family_history_degree_kinship);
        spKinship.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    isDegreeKinship();
                }
            }
        });
        // The placeholder at position 0 has id 0 (see mountKinship), so choosing it does not
        // overwrite degreeKinship. The first selection event only sets isInitKinship, so no error
        // shows before the user has acted; every later event validates.
        spKinship.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Kinship itemSelected = (Kinship)parent.getItemAtPosition(position);
                if(itemSelected.id != 0) {
                    degreeKinship = itemSelected;
                }
                if(isInitKinship) {
                    isDegreeKinship();
                } else {
                    isInitKinship = true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // The gender spinner gets its selection listener only in onOptionsItemSelected, on the
        // first save tap.
        spnGender = (Spinner) findViewById(R.id.sp_health_plan_gender);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the camera request made by testCameraPermission; when granted,
        // testCameraPermission checks again and now opens the camera.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                testCameraPermission();
            } else {
                Toast.makeText(getApplicationContext(), R.string.denied_camera_permission, Toast.LENGTH_SHORT).show();
            }
        }
        // Code 123 is answered the same way when granted. When denied, a dialog explains that
        // camera and storage access are needed, and its OK button only closes it.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                testCameraPermission();
            } else {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.access_denid);
                builder.setMessage(R.string.info_permission_cam_storage);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private void testCameraPermission() {
        // Check permission
        if (ContextCompat.checkSelfPermission(DependentHealthPlanActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Open Intent
            openCameraIntent();
        } else {
            // The answer comes back to onRequestPermissionsResult with code 1.
            ActivityCompat.requestPermissions(DependentHealthPlanActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    private void openCameraIntent() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds, inside the app's external files
        // folder, so each shot gets a new file. The camera writes the full-size photo to that Uri
        // through EXTRA_OUTPUT.
        pathPhoto = getExternalFilesDir(null) + "/" + System.currentTimeMillis() + ".jpg";

        File filePhoto = new File(pathPhoto);

        source = Uri.fromFile(filePhoto);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, source);
        // 9162 is matched in onActivityResult, which then hands the same source Uri to the
        // cropper.
        startActivityForResult(intent, 9162);
    }

    private void checkDependent(boolean isChecked) {
        if(isChecked){
            edtBirthDate.setEnabled(true);
            spKinship.setEnabled(true);
            spnGender.setEnabled(true);

            // Request code 4 routes the reply to mountKinship, which rebuilds the kinship spinner.
            RequestMethodConnection request = new RequestMethodConnection();
            HttpURLConnection con = request.requestConnection("https://checkin-api.example/checkin/api/kinship/listAll", "GET", accessToken);
            callback(new RequestAsyncTask(this, con, 4));
        } else {
            edtBirthDate.setEnabled(false);
            spKinship.setEnabled(false);
            spnGender.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9162 && resultCode == Activity.RESULT_OK) {
            // The photo taken is opened in the cropper with guidelines and a fixed 400:275
            // rectangle; the crop result comes back here with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(source)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(400,275)
                    .start(this);
        }

        // A successful crop passes the cropped file path to carregaImagem, which records it for
        // the upload.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode == RESULT_OK) {
                carregaImagem(result.getUri().getPath());
            } else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Shows the cropped photo and stores its path in pathImgFile. callback reads that field after
     * a create or update to decide whether to upload before closing.
     */
    public void carregaImagem(String pathNewFoto) {
        pathImgFile = pathNewFoto;
        if(pathNewFoto != null) {
            //altera imagem no imageView/pathFotoPerfil
            Bitmap bitmap = BitmapFactory.decodeFile(pathNewFoto);
            // The bitmap is scaled to its own width and height, with filtering on.
            Bitmap bitmapReduzido = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

            imgCardHealthPlan.setImageBitmap(bitmapReduzido);
            // The view's tag keeps the path of the file being shown.
            imgCardHealthPlan.setTag(pathNewFoto);
            imgCardHealthPlan.setPadding(0, 0, 0, 0);
            txtImgPhotoPerfil.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only tests whether a working record exists, that is, whether a plan was picked from the list
     * or supplied by the intent. Example: with no record, valParent is 1 and the row becomes 20dp
     * tall; otherwise it is 1 × 0 = 0dp and collapses.
     */
    private void isHealthPlan(){
        int valParent = 0;

        if(personHealthPlan == null){
            valParent = 1;
            txtErrorHealthPlan.setText(getResources().getString(R.string.alert_selected_health_plan));
            healthPlanNameError = true;
        }else{
            healthPlanNameError = false;
        }

        txtErrorHealthPlan.setLayoutParams(
                new LinearLayout.LayoutParams(txtErrorHealthPlan.getLayoutParams().width, Util.dpToPx(valParent*20)));

    }

    private void isHealthPlanType(){
        int valParent = 0;

        // With a record, the error depends only on the chosen type; a type is cleared whenever a
        // new plan is picked. Without a record, the plan error is shown as well and the type is
        // always in error.
        if(personHealthPlan != null) {
            if(personHealthPlan.getHealthPlanType() == null){
                valParent = 1;
                txtErrorHealthPlanType.setText(getResources().getString(R.string.alert_selected_health_plan_type));
                healthPlanTypeNameError = true;
            }else{
                healthPlanTypeNameError = false;
            }
        }else{
            isHealthPlan();
            valParent = 1;
            txtErrorHealthPlanType.setText(getResources().getString(R.string.alert_selected_health_plan_type));
            healthPlanTypeNameError = true;
        }

        txtErrorHealthPlanType.setLayoutParams(
                new LinearLayout.LayoutParams(txtErrorHealthPlanType.getLayoutParams().width, Util.dpToPx(valParent*20)));

    }

    /**
     * Position 0 is the placeholder entry, so it counts as no choice. For holders the flag is
     * cleared and the row height left untouched.
     */
    private void isDegreeKinship(){
        if(isDependent) {
            switch (spKinship.getSelectedItemPosition()) {
                case 0:
                    kinshipError = requiredField(txtErrorKinship);
                    txtErrorKinship.setLayoutParams(
                            new LinearLayout.LayoutParams(txtErrorKinship.getLayoutParams().width, Util.dpToPx(20)));
                    break;
                default:
                    txtErrorKinship.setLayoutParams(
                            new LinearLayout.LayoutParams(txtErrorKinship.getLayoutParams().width, Util.dpToPx(0)));
                    kinshipError = false;
                    break;
            }
        }else{
            kinshipError = false;
        }
    }

    /**
     * Compares the selected label with the literal "Selecione", so the spinner's placeholder entry
     * must have exactly that text. For holders only the flag is cleared.
     */
    private void isGender(){
        if(isDependent) {
            switch (spnGender.getSelectedItem().toString()) {
                case "Selecione":
                    genderError = requiredField(txtErrorGender);
                    txtErrorGender.setLayoutParams(
                            new LinearLayout.LayoutParams(txtErrorGender.getLayoutParams().width, Util.dpToPx(20)));
                    break;
                default:
                    txtErrorGender.setLayoutParams(
                            new LinearLayout.LayoutParams(txtErrorGender.getLayoutParams().width, Util.dpToPx(0)));
                    genderError = false;
                    break;
            }
        }else{
            genderError = false;
        }
    }

    /**
     * Only emptiness is checked, so a number made of spaces counts as filled.
     */
    private void isCardNumber(){
        int valParent = 0;

        if(edtCardNumber.getText().toString().isEmpty()) {
            valParent = 1;
            txtErrorCardNumber.setText(getResources().getString(R.string.error_required_field));
            cardNumberError = true;
        }else{
            cardNumberError = false;
        }

        txtErrorCardNumber.setLayoutParams(
                new LinearLayout.LayoutParams(txtErrorCardNumber.getLayoutParams().width, Util.dpToPx(valParent*20)));
    }

    private void isCardName() {
        int valParent = 0;

        // An empty name sets the required-field message and opens the row to 20dp; a filled one
        // collapses it.
        if (edtHealthPlanCardName.getText().toString().isEmpty()) {
            cardNameError = requiredField(txtErrorCardName);
            valParent = 1;
        } else {
            if (edtHealthPlanCardName.getText().toString().isEmpty()) {
                valParent = 1;
                txtErrorCardName.setText(getResources().getString(R.string.error_required_field));
                cardNameError = true;
            } else {
                cardNameError = false;
            }
        }

        txtErrorCardName.setLayoutParams(
                new LinearLayout.LayoutParams(txtErrorCardName.getLayoutParams().width, Util.dpToPx(valParent*20)));
    }

    private void isExpirationDate(){
        int valParent = 0;

        // The expiration date is optional. An empty field collapses the error row and clears the
        // flag, and only non-empty text is checked with Util.validDate.
        if(!edtExpirationDate.getText().toString().isEmpty()){
            boolean validDate = Util.validDate(edtExpirationDate.getText().toString());

            if(!validDate){
                valParent = 1;
                expirationDateError = true;
                txtErrorExpirationDate.setText(getResources().getString(R.string.invalid_date));
            }else{
                expirationDateError = false;
            }
        }else{
            expirationDateError = false;
        }

        txtErrorExpirationDate.setLayoutParams(
                new LinearLayout.LayoutParams(txtErrorExpirationDate.getLayoutParams().width, Util.dpToPx(valParent*20)));
    }

    private void isBirthDate(){
        int valParent = 0;
        // Birth date is only checked for dependents. For holders the error row is always
        // collapsed and the flag cleared.
        if(isDependent) {
            if (edtBirthDate.getText().toString().isEmpty()) {
                birthDateError = requiredField(txtErrorBirthDate);
                valParent = 1;
            } else {
                if (!edtBirthDate.getText().toString().isEmpty()) {
                    boolean validDate = Util.validDate(edtBirthDate.getText().toString());

                    if (!validDate) {
                        valParent = 1;
                        birthDateError = true;
                        txtErrorBirthDate.setText(getResources().getString(R.string.invalid_date));
                    } else {
                        birthDateError = false;
                    }
                }
            }
        }else{
            birthDateError = false;
        }

        txtErrorBirthDate.setLayoutParams(
                new LinearLayout.LayoutParams(txtErrorBirthDate.getLayoutParams().width, Util.dpToPx(valParent*20)));
    }

    /**
     * Sets only the message text and returns true so callers can assign it to an error flag; the
     * row height is left to the caller.
     */
    private boolean requiredField(TextView textView){
        textView.setText(getResources().getString(R.string.error_required_field));

        return true;
    }

    /**
     * Runs the field checks so every error flag and row matches the current input. isGender is not
     * among them; genderError only changes through the gender spinner listener.
     */
    private void validForm(){
        isHealthPlan();
        isHealthPlanType();
        isCardNumber();
        isExpirationDate();
        isCardName();
        isDegreeKinship();
        isBirthDate();
    }

    private void saveHealthPlan(){
        try {
            SaveHealthPlan saveHealthPlan = new SaveHealthPlan();

            // The create payload is built from the current field text; empty optional fields such
            // as the observation are sent as empty strings.
            saveHealthPlan.cardNumber = edtCardNumber.getText().toString();
            saveHealthPlan.login = userLogin;
            saveHealthPlan.observation = edtObservation.getText().toString();

            saveHealthPlan.healthPlanCardName = edtHealthPlanCardName.getText().toString();

            // Converts the screen date with Util.parseStringToDate and back into the format
            // Util.parseDateUSAToString produces. An empty field leaves expirationDate unset.
            if(!edtExpirationDate.getText().toString().isEmpty()){

                DateTime dateTime = new DateTime(Util.parseStringToDate(edtExpirationDate.getText().toString()));
                saveHealthPlan.expirationDate = Util.parseDateUSAToString(dateTime.toDate());
            }

            // The plan type is set only by picking from the type list. The form check on
            // healthPlanTypeNameError guarantees it is non-null here.
            saveHealthPlan.healthPlanTypeAnsCode = personHealthPlan.getHealthPlanType().getAnsCode();

            // params comes from the params lookup (code 5). The list is attached only when it
            // holds the HEALTH_PLAN_PRODUCT_CODE entry, and that entry's value is replaced by the
            // card code text. The list is shared, not copied, so the edit also lands in params.
            if(params != null) {
                for(int i = 0; i < params.params.size(); i++) {
                    if(params.params.get(i).code.equalsIgnoreCase("HEALTH_PLAN_PRODUCT_CODE")){
                        saveHealthPlan.params = params.params;
                        saveHealthPlan.params.get(i).value = edtHealthPlanCardCode.getText().toString();
                    }
                }
            }

            RequestMethodConnection request = new RequestMethodConnection();

            // A dependent also sends kinship, gender and birth date and uses the dependent create
            // endpoint; both paths reply with request code 2. "Masculino" maps to "M" and
            // "Feminino" to "F"; any other label leaves gender unset.
            if(isDependent) {
                saveHealthPlan.kinshipName = degreeKinship.name;
                saveHealthPlan.kinshipKey = degreeKinship.key;

                switch (spnGender.getSelectedItem().toString()){
                    case "Masculino": saveHealthPlan.gender = "M";
                        break;
                    case "Feminino": saveHealthPlan.gender = "F";
                        break;
                    default: break;
                }
                if(!edtBirthDate.getText().toString().isEmpty()) {
                    DateTime dateTime = new DateTime(Util.parseStringToDate(edtBirthDate.getText().toString()));
                    saveHealthPlan.birthDate = Util.parseDateUSAToString(dateTime.toDate());
                }

                HttpURLConnection con = request.requestConnection("https://checkin-api.example/checkin/api/person_health_plans/createDependent", "POST", accessToken);
                RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 2);
                requestAsyncTask.setData(JsonParse.toJson(saveHealthPlan));
                callback(requestAsyncTask);
            } else {
                HttpURLConnection con = request.requestConnection("https://checkin-api.example/checkin/api/person_health_plans/create", "POST", accessToken);
                RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 2);
                requestAsyncTask.setData(JsonParse.toJson(saveHealthPlan));
                callback(requestAsyncTask);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void updateHealthPlan(){
        try {
            UpdateHealthPlan updateHealthPlan = new UpdateHealthPlan();
            updateHealthPlan.cardNumber = edtCardNumber.getText().toString();
            // The id tells the server which record to change; it came in with the intent or was
            // set by a previous create.
            updateHealthPlan.id = personHealthPlan.getId();
            updateHealthPlan.observation = edtObservation.getText().toString();
            updateHealthPlan.healthPlanCardName = edtHealthPlanCardName.getText().toString();

            if(!edtExpirationDate.getText().toString().isEmpty()){
                DateTime dateTime = new DateTime(Util.parseStringToDate(edtExpirationDate.getText().toString()));
                updateHealthPlan.expirationDate = Util.parseDateUSAToString(dateTime.toDate());
            }

            // Uses the params on the record itself rather than the looked-up params field; the
            // product code value is replaced with the field text the same way as on create.
            if(personHealthPlan.getParams() != null) {
                for(int i = 0; i < personHealthPlan.getParams().size(); i++) {
                    if(personHealthPlan.getParams().get(i).code.equalsIgnoreCase("HEALTH_PLAN_PRODUCT_CODE")) {
                        updateHealthPlan.params = personHealthPlan.getParams();
                        updateHealthPlan.params.get(i).value = edtHealthPlanCardCode.getText().toString();
                    }
                }
            }

            // Dependents again add kinship, gender and birth date and use the dependent endpoint;
            // both paths reply with request code 3.
            if(isDependent) {
                updateHealthPlan.kinshipName = degreeKinship.name;
                updateHealthPlan.kinshipKey = degreeKinship.key;

                switch (spnGender.getSelectedItem().toString()){
                    case "Masculino": updateHealthPlan.gender = "M";
                        break;
                    case "Feminino": updateHealthPlan.gender = "F";
                        break;
                    default: break;
                }
                if(!edtBirthDate.getText().toString().isEmpty()) {
                    DateTime dateTime = new DateTime(Util.parseStringToDate(edtBirthDate.getText().toString()));
                    updateHealthPlan.birthDate = Util.parseDateUSAToString(dateTime.toDate());
                }

                RequestMethodConnection request = new RequestMethodConnection();
                HttpURLConnection con = request.requestConnection("https://checkin-api.example/checkin/api/person_health_plans/updateDependent", "PUT", accessToken);
                RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 3);
                requestAsyncTask.setData(JsonParse.toJson(updateHealthPlan));
                callback(requestAsyncTask);
            } else {
                RequestMethodConnection request = new RequestMethodConnection();
                HttpURLConnection con = request.requestConnection("https://checkin-api.example/checkin/api/person_health_plans/update", "PUT", accessToken);
                RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 3);
                requestAsyncTask.setData(JsonParse.toJson(updateHealthPlan));
                callback(requestAsyncTask);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every request of this screen flows through here: the listener is attached, then the task is
     * started. A non-null result is dispatched by the request code given when the task was built.
     */
    private void callback(RequestAsyncTask requestAsyncTask) {
        requestAsyncTask.setOnTaskFinishedEvent(new RequestAsyncTask.OnTaskExecutionFinished() {
            @Override
            public void OnTaskFihishedEvent(String result, int requestCode) {
                if(result != null) {
                    switch (requestCode) {
                        case 0:
                            mountListHealtPlan(result);
                            break;
                        case 1:
                            mountListHealthPlanType(result);
                            break;
                        // Create returns the new record, and its id is needed as the upload path.
                        // The id is kept, so saving again after a failed upload updates this record.
                        // Without a cropped photo the screen closes at once; otherwise
                        // uploadPhotoCard closes it once the upload succeeds.
                        case 2:
                            try {
                                CardHealthPlanPerson cardHealthPlanPerson = JsonParse.fromJson(result, CardHealthPlanPerson.class);
                                personHealthPlan.setId(cardHealthPlanPerson.id);

                                if (pathImgFile != null) {
                                    uploadPhotoCard(cardHealthPlanPerson.id);
                                } else {
                                    finish();
                                }

                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            break;
                        // An update creates no new record, so the id already on personHealthPlan
                        // is used for the photo upload path.
                        case 3:
                            if (pathImgFile != null) {
                                uploadPhotoCard(personHealthPlan.getId());
                            } else {
                                finish();
                            }
                            break;
                        case 4:
                            mountKinship(result);
                            break;
                        case 5:
                            checkParams(result);
                            break;
                        default:
                            break;
                    }
                } else {
                    // A null result is only acted on for the params lookup: the card code row is
                    // collapsed to 0dp, since the plan has no params to show.
                    if(requestCode == 5){
                        linearHealthPlanCardCode.setLayoutParams(
                                new LinearLayout.LayoutParams(linearHealthPlanCardCode.getLayoutParams().width, Util.dpToPx(0)));
                    }
                }
            }

            @Override
            public void OnTaskError(String result) {
                try {
                    // Errors are shown to the user, with runs of whitespace in the server message
                    // collapsed to single spaces. Only status 404 is dropped: it is the params
                    // lookup's answer for a plan without params, which the card code row handles.
                    if(!result.contains("\"status\":404")) {
                        Util.alertMessage(500, JsonParse.fromJson(result, Message.class).message.replaceAll("\\s+", " "), DependentHealthPlanActivity.this);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
        requestAsyncTask.execute();
    }

    /**
     * Each array element is parsed on its own into a HealthPlan, and the list is replaced before
     * the adapter is rebuilt. On a parse error the exception is logged and loadListHealthPlan is
     * not reached, so the field keeps its previous adapter.
     */
    private void mountListHealtPlan(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            healthPlans = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++){
                HealthPlan healthPlan = JsonParse.fromJson(jsonArray.get(i).toString(), HealthPlan.class);
                healthPlans.add(healthPlan);
            }
            loadListHealthPlan();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for the types of the chosen plan; a successful parse replaces the list and
     * rebuilds the type adapter.
     */
    private void mountListHealthPlanType(String result){
        try {
            JSONArray jsonArray = new JSONArray(result);
            healthPlanTypes = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++){
                HealthPlanType healthPlanType = JsonParse.fromJson(jsonArray.get(i).toString(), HealthPlanType.class);
                healthPlanTypes.add(healthPlanType);
            }
            loadListHealthPlanType();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * A placeholder entry with id 0 and the info_selected text is put at index 0, so the server
     * entries start at index 1.
     */
    private void mountKinship(String result){
        try {
            JSONArray jsonArray = new JSONArray(result);
            kinships = new ArrayList<>();
            Kinship kinship = new Kinship();
            kinship.id = 0L;
            kinship.name = getResources().getString(R.string.info_selected);
            kinship.key = getResources().getString(R.string.info_selected);
            kinships.add(kinship);

            // Stays -1 when no stored kinship matches, so the spinner keeps the placeholder.
            // Example: if the stored name matches the third server entry (i = 2), position becomes
            // 3, counting the placeholder. The match ignores case, and the last matching entry
            // wins.
            int position = -1;
            for(int i = 0; i < jsonArray.length(); i++){
                Kinship kin = JsonParse.fromJson(jsonArray.get(i).toString(), Kinship.class);
                kinships.add(kin);
                if(personHealthPlan != null) {
                    if (personHealthPlan.getKinshipName() != null && !personHealthPlan.getKinshipName().isEmpty() && personHealthPlan.getKinshipName().toLowerCase().equalsIgnoreCase(kin.name)) {
                        position = i + 1;
                    }
                }
            }
            SpinnerKinshipCustomAdapter adapter = new SpinnerKinshipCustomAdapter(this, kinships);
            spKinship.setAdapter(adapter);
            if(position > -1) {
                spKinship.setSelection(position);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a reply whose first param has a name sets that name as the label and gives val 2,
     * so the row becomes 2 × 40 = 80dp; a null result gives val 0 and a 0dp row. Only the first
     * param's name is used for the label.
     */
    private void checkParams(String result) {
        int val = 0;
        try {
            if(result != null) {
                params = JsonParse.fromJson(result, HealthPlanParams.class);
                if(params != null && params.params.get(0) != null) {
                    txtHelthPlanCardCode.setText(params.params.get(0).name);
                    val = 2;
                }
            }

            linearHealthPlanCardCode.setLayoutParams(
                    new LinearLayout.LayoutParams(linearHealthPlanCardCode.getLayoutParams().width, Util.dpToPx(val*40)));

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * OkHttp runs these callbacks off the main thread, which is why the error dialog is posted
     * with runOnUiThread.
     */
    private okhttp3.Callback uploadCallback() {
        return new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog closes and the screen stays open with no message
                // shown.
                Log.e("UPLOAD UNSUCCESSFUL", e.getMessage());
                dialog.dismiss();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the dialog is closed. A successful status finishes the
                // screen; an error status shows the server's message and the screen stays open.
                final String res = response.body().string();
                Log.i("UPLOAD SUCCESS!", res);
                dialog.dismiss();
                if (!response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Util.alertMessage(500, JsonParse.fromJson(res, Message.class).message.replaceAll("\\s+", " "), DependentHealthPlanActivity.this);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
                finish();
            }
        };
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a new file named by the current time. A write
     * error is logged, and the File is returned all the same.
     */
    private File persistImage(Bitmap bitmap, String name) {
        String pathPhotoMenor = getExternalFilesDir(null) + "/" + System.currentTimeMillis() + ".jpg";
        File imageFile = new File(pathPhotoMenor);
        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        }
        catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

        return imageFile;
    }

    /**
     * Compresses to JPEG at quality 60 in memory, then writes the bytes to a new timestamped file
     * in the app's external files folder. An IOException goes up to uploadPhotoCard, which closes
     * the dialog.
     */
    public File savebitmap(Bitmap bmp) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        File f = new File(getExternalFilesDir(null) + "/" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        fo = new FileOutputStream(f);
        fo.write(bytes.toByteArray());
        fo.close();
        return f;
    }

    /**
     * The dialog is not cancelable and is dismissed in both upload callbacks, or at once when the
     * photo cannot be written. On failure the screen stays open, so saving can be tried again.
     */
    private void uploadPhotoCard(Long id){
        dialog = ProgressDialog.show(this, getResources().getString(R.string.dialog_wait), getResources().getString(R.string.dialog_loading), true, false);

        // Decodes the cropped file whose path carregaImagem stored.
        Bitmap bitmap = BitmapFactory.decodeFile(pathImgFile);

        try {
            File imageFile = savebitmap(bitmap);

            // The record id from the create or update reply is part of the upload path.
            String url = "https://checkin-api.example/checkin/api/person_health_plans/upload/" + id;

            // A multipart form with one part named "file", holding the recompressed JPEG under its
            // own file name.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", imageFile.getName(), RequestBody.create(MediaType.parse("image/jpeg"), imageFile))
                    .build();

            // The same bearer token as the other requests goes into the Authorization header.
            Request request = new Request.Builder()
                    .addHeader("Authorization", "Bearer " + accessToken)
                    .url(url)
                    .post(requestBody)
                    .build();

            // Sent asynchronously; uploadCallback closes the dialog and decides whether the screen
            // finishes.
            httpClient.newCall(request).enqueue(uploadCallback());

        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    private void loadListHealthPlan(){
        // The adapter shows the fetched plans as suggestions in the plan field; a plan only counts
        // once it is picked from them.
        final HealthPlanAdapter adapter = new HealthPlanAdapter(this, R.layout.activity_dependent_health_plan,R.id.txt_item_simple, healthPlans);

        autoTxtHealthPlan.setAdapter(adapter);
        autoTxtHealthPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HealthPlan healthPlan = (HealthPlan) parent.getItemAtPosition(position);
                // For a new plan the working record is first created here, so isHealthPlan passes
                // from this point on.
                if(personHealthPlan == null){
                    personHealthPlan = new PersonHealthPlan();
                }
                personHealthPlan.setHealthPlan(healthPlan);
                // Choosing another plan clears the type and the params, because both belong to a
                // plan. The type list and the plan's params are then fetched again for the new plan.
                personHealthPlan.setHealthPlanType(null);
                params = null;
                RequestMethodConnection request = new RequestMethodConnection();
                HttpURLConnection con = request.requestConnection("https://checkin-api.example/checkin/api/healthplantype/byHealthPlanId/byId?health_plan_id=" + healthPlan.getId()
                        + "&page=0&size=3000", "GET", accessToken);
                // Request code 1 routes the type list to mountListHealthPlanType, which rebuilds
                // the type suggestions.
                callback(new RequestAsyncTask(DependentHealthPlanActivity.this, con, 1));

                // The type field can be used once a plan has been picked.
                autoTxtHealthPlanType.setEnabled(true);

                RequestMethodConnection requestHealthPlanCode = new RequestMethodConnection();
                HttpURLConnection conHealthPlanCode = requestHealthPlanCode.requestConnection(
                        "https://checkin-api.example/checkin/api/health_plan-params/byHealthPlanAnsCode?healthPlanAnsCode=" + personHealthPlan.getHealthPlan().getAnsCode(),
                        "GET", accessToken);
                // Request code 5 looks up the plan's params by its ANS code; checkParams opens the
                // card code row when there are any, and a null reply collapses it.
                callback(new RequestAsyncTask(DependentHealthPlanActivity.this, conHealthPlanCode, 5));
            }
        });
    }

    private void loadListHealthPlanType(){
        // The type list only loads after a plan pick, which has already created personHealthPlan,
        // so the click handler below can set the type on it.
        final HealthPlanTypeAdapter adapter = new HealthPlanTypeAdapter(this, R.layout.activity_dependent_health_plan, R.id.txt_item_simple, healthPlanTypes);

        autoTxtHealthPlanType.setAdapter(adapter);
        autoTxtHealthPlanType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HealthPlanType healthPlanType = (HealthPlanType) parent.getItemAtPosition(position);
                // Picking a type is the only way a type gets onto a new record; isHealthPlanType
                // checks for it.
                personHealthPlan.setHealthPlanType(healthPlanType);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save button that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.button_save, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_save:
                // From the first save tap on, each gender change runs isGender, so the gender flag
                // and row only start being updated here.
                spnGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        isGender();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
                // Fills the error flags so the kinship check below sees the current state; save
                // runs validForm again before sending.
                validForm();
                // A dependent needs a named kinship before save is reached; otherwise only the
                // error text is set, and the row height comes from isDegreeKinship inside
                // validForm.
                if(isDependent){
                    if(degreeKinship == null){
                        requiredField(txtErrorKinship);
                    }else{
                        if(degreeKinship.name == null){
                            requiredField(txtErrorKinship);
                        }else {
                            save();
                        }
                    }
                }else {
                    save();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        // Runs the checks again so every flag reflects the field values at this moment, not those
        // from the last focus change.
        validForm();

        // Each *Error flag is true when its field is in error. All of them must be false to send. A
        // flag is only rewritten by its own check, so one that was never evaluated keeps its
        // default of false.
        if(!healthPlanNameError && !healthPlanTypeNameError && !cardNumberError && !expirationDateError && !cardNameError && !genderError && !kinshipError && !birthDateError){
            // An id means the plan came in through the intent, or was already created here, and
            // is updated. A plan built by picking from the list has no id until it is created.
            if(personHealthPlan.getId() != null){
                updateHealthPlan();
            }else{
                saveHealthPlan();
            }
        }
    }
}
