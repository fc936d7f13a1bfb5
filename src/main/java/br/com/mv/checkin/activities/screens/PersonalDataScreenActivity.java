/*
 * Shows and edits the signed-in user's personal data form, with an optional cropped profile photo.
 * onCreate reads the saved token and login, and only with a connection does it set up the
 * controller and views, mask and validate fields, and fetch the person record. Saving first
 * validates, then may look up the zip code; fillAddressDetails calls save again to finish, and
 * callbackControllerListener reacts to the update. The flags isZipCodeValid, finishAction and
 * isAfterUpdate carry that sequence between callbacks. A new photo goes camera, then cropper, then
 * carregaImagem, and is uploaded only after the update succeeds.
 */
package br.com.mv.checkin.activities.screens;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.mv.checkin.R;
import br.com.mv.checkin.controllers.AddressController;
import br.com.mv.checkin.controllers.PersonController;
import br.com.mv.checkin.controllers.UserController;
import br.com.mv.checkin.manager.PersonManager;
import br.com.mv.checkin.model.Address;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.model.PersonData;
import br.com.mv.checkin.model.PersonUpdate;
import br.com.mv.checkin.model.UserData;
import br.com.mv.checkin.util.DownloadImageCircle;
import br.com.mv.checkin.util.DownloadImageUnfocused;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;
import br.com.mv.checkin.util.UtilConnection;
import br.com.mv.checkin.util.masks.CodeMask;
import br.com.mv.checkin.util.masks.DateMask;
import br.com.mv.checkin.util.masks.PhoneMask;
import br.com.mv.checkin.validation.AgeValidator;
import br.com.mv.checkin.validation.DateValidator;
import br.com.mv.checkin.validation.EmptyValidator;
import br.com.mv.checkin.validation.FieldLengthValidator;
import br.com.mv.checkin.validation.FieldValidator;
import br.com.mv.checkin.validation.FullNameValidator;
import br.com.mv.checkin.validation.ValidationError;
import br.com.mv.checkin.validation.ValidationHelper;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalDataScreenActivity extends GeneralScreenActivity {

    /**
     * Each key is both a layout resource name, turned into a view id by setupFields, and the key
     * into textFields, so a key that matches no view leaves that field unregistered.
     */
    private static final String NAME                    = "register_name_field";
    private static final String BIRTHDAY                = "register_born_field";
    private static final String CNS                     = "register_cns";
    private static final String PHONE                   = "register_phone_field";
    private static final String CPF                     = "register_code_field";
    private static final String EMAIL                   = "email_data_screen";
    private static final String MOTHERS                 = "mothers_name";
    private static final String FATHERS                 = "fathers_name";
    private static final String ADDR_TEXT               = "address_text";
    private static final String ADDR_NUM                = "address_number";
    private static final String ADDR_COMP               = "address_complement";
    private static final String CITY                    = "address_city";
    private static final String DISTRICT                = "address_district";
    private static final String ADDR_STATE              = "address_state";
    private static final String ADDR_ZIP                = "address_zip";
    /**
     * Event names passed to the controllers and matched again in callbackControllerListener to
     * tell the replies apart.
     */
    private static final String EVENT_SEARCH_ADDRESS    = "EVENT_SEARCH_ADDRESS";
    private static final String EVENT_VALIDATE_ZIP      = "EVENT_VALIDATE_ZIP";
    private static final String EVENT_UPDATE            = "EVENT_UPDATE";
    private static final String EVENT_UPDATE_ACCOUNT    = "EVENT_UPDATE_ACCOUNT";
    /**
     * Shown as the birthday subtitle when that field passes validation on losing focus.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String DATE_MASK               = "dd/mm/aaaa";
    private static final String EMPTY_STR               = "";
    private static final int    REQUEST_CODE_TAKE_PICTURE      = 3;

    /**
     * Camera output URI, set by openCameraIntent and later passed to the cropper.
     */
    private Uri source;
    private File imgFile;
    private String emailUser;

    private LinearLayout    linearPerson;
    private ImageView       imgPerson;
    private CircleImageView imgPersonCircle;
    private TextView        txtCamPerfil;
    private Spinner gender;

    /**
     * Full path of the photo file the camera writes to.
     */
    private String pathPhoto;
    /**
     * Path of the cropped image, set by carregaImagem; non-null tells EVENT_UPDATE that a photo
     * upload must follow the profile update.
     */
    private String pathImgFile;
    /**
     * Links an input to the label under it that shows hints and errors; initViews fills it for
     * only the name, birthday and phone fields.
     */
    private Map<TextView, TextView> subtitlesMap = new HashMap<>();

    /**
     * When true, showRequestError shows no alert but still resets the zip state;
     * searchAddressByZipCode sets it back to false.
     */
    boolean silent;

    /**
     * True once the zip is known to be good or empty; save sends the update only while it is true.
     */
    private boolean isZipCodeValid = false;
    /**
     * Set by save when it starts a zip lookup, so fillAddressDetails knows to call save again and
     * that second call skips the lookup.
     */
    private boolean finishAction   = false;
    /**
     * Set just before the photo upload that follows an update, so the upload callback shows the
     * confirmation.
     */
    private boolean isAfterUpdate  = false;
    private boolean loadingData;

    @SuppressWarnings("FieldCanBeLocal")
    private PersonData personData;
    /**
     * Payload built by updatePersonData from the form and sent by save.
     */
    private PersonUpdate person;

    private AddressController addressController = AddressController.getInstance();
    private UserController userController = UserController.getInstance();
    private PersonController personController = PersonController.getInstance();
    private PersonManager personManager = PersonManager.getInstance();

    /**
     * Fields found by setupFields, keyed by resource name; getFieldText, setFieldText and
     * setFieldEnabled assume the key is present.
     */
    private Map<String, EditText> textFields = new HashMap<>();
    /**
     * Holds the validators added in addValidationListeners and collects their errors.
     */
    ValidationHelper validation = new ValidationHelper();

    /**
     * The token and login are read before the connection check because loadController and
     * loadPerson both need them; without a connection no views are set up and nothing is fetched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_screen);

        linearPerson    = (LinearLayout) findViewById(R.id.linear_person);
        needLogin       = true;
        silent          = false;

        loadAccessToken();

        if (UtilConnection.checkInternetConnection(PersonalDataScreenActivity.this, false)) {
            loadController();
            initViews();
        }

    }

    /**
     * Gives the person controller the token and login from loadAccessToken, so it must run after
     * that method.
     */
    @Override
    protected void loadController() {
        personController.initController(accessToken, userLogin);
    }

    /**
     * Two steps: 9162 is the request code openCameraIntent uses, and a successful capture opens
     * the cropper on the same file with an oval shape and a 400 by 400 (square) aspect ratio. The
     * crop result then loads the cropped file into the avatar; an error or cancel changes nothing
     * on screen.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if (request == 9162 && result == RESULT_OK) {
            CropImage.activity(source)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setAspectRatio(400, 400)
                    .start(this);
        }
        if (request == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);

            if (result == RESULT_OK) {
                carregaImagem(cropResult.getUri().getPath());
            } else if (result == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                cropResult.getError();
            }
        }
    }

    /**
     * Success replies from the controllers arrive here by event name: a zip lookup fills the
     * address, EVENT_UPDATE_ACCOUNT sends an update of personData, and EVENT_UPDATE ends the save
     * flow.
     */
    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        switch (event) {
            case EVENT_SEARCH_ADDRESS:
                fillAddressDetails(result);
                break;
            case EVENT_VALIDATE_ZIP:
                isZipCodeValid = true;
                break;
            case EVENT_UPDATE_ACCOUNT:
                personController.update(PersonalDataScreenActivity.this, EVENT_UPDATE, personData, PersonalDataScreenActivity.this);
                showLoading(getString(R.string.sending));
                break;
            case EVENT_UPDATE:
                // A cropped photo means the confirmation waits for the upload callback.
                // isAfterUpdate is set first so that callback shows the alert.
                if(pathImgFile != null){
                    isAfterUpdate = true;
                    showLoading(getString(R.string.sending));
                    uploadPicture(source, imgFile);
                }else {
                    showAlert(true, getString(R.string.update_performed),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                }
                break;
        }
    }

    /**
     * Função executado após a imagem ter sido realmente enviada.
     */
    private Callback uploadCallback() {
        // The activity is captured so the callback can post to the UI thread; OkHttp calls these
        // methods off the main thread.
        final PersonalDataScreenActivity activity = this;
        // Either branch hides the loading that EVENT_UPDATE showed before starting the upload.
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("UPLOAD UNSUCCESSFUL", e.getMessage());
                runOnUiThread(activity::hideLoading);
                runOnUiThread(() -> Util.alertMessage(500, getString(R.string.unexpected_error), activity));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in res for the log.
                String res = response.body().string();
                Log.i("UPLOAD SUCCESS!", res);
                runOnUiThread(activity::hideLoading);
                // An error status is reported as a failed upload. Otherwise the alert appears only
                // when the upload followed a profile update.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> Util.alertMessage(response.code(), getString(R.string.unexpected_error), activity));
                } else if (isAfterUpdate) {
                    activity.showAlert(true, getString(R.string.update_performed),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                }
            }
        };
    }

    /**
     * Error replies from the controllers land here; the alert is skipped only when silent is set.
     */
    @Override
    public void showRequestError(int statusCode, String description) {
        if (!silent) {
            Util.alertMessage(statusCode, description, this);
        }
        // Every request error reported here marks the zip invalid, but only one that comes while
        // the zip is not yet valid (a zip lookup) empties the address fields; a failed update
        // keeps what the user typed. The zip field itself is kept.
        if (!isZipCodeValid) {
            clearAddressFields();
        }
        isZipCodeValid = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maintenance, menu);
        return true;
    }

    /**
     * Home closes the screen; confirm clears finishAction so each save starts with its own zip
     * lookup.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                finishAction = false;
                save();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Obtém cada componente de TextView pelo seu id atribuindo TextViews úteis em um mapa.
     */
    private void setupFields(String[] listId) {
        // Looks each name up as a view id; names with no matching view are skipped and so never
        // enter textFields.
        for (String resourceName : listId) {
            EditText tv = (EditText)findViewById(getResourceId(resourceName));
            if (tv != null) {
                textFields.put(resourceName, tv);
            }
        }
    }

    /**
     * Aplica Mascaras de texto dentro de um TextView.
     */
    private void applyMask(String resourceId, Class<?> maskClass) {
        // The mask class must have a static insert(EditText) that returns a TextWatcher; it is
        // called by reflection with null as target. Any failure, such as a missing method, is
        // printed and the field simply stays unmasked.
        EditText field = textFields.get(resourceId);
        try {
            Method method = maskClass.getMethod("insert", EditText.class);
            field.addTextChangedListener((TextWatcher)method.invoke(null, field));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading shown here stays until fillPersonDetails or the request error handler hides it.
     */
    private void initViews() {
        showLoading(getString(R.string.loading));

        initScreen();

        imgPerson       = (ImageView)findViewById(R.id.front_card_image);
        imgPersonCircle = (CircleImageView)findViewById(R.id.img_perfil_circle);
        txtCamPerfil    = (TextView)findViewById(R.id.take_picture_label);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setupFields(new String[] {
            NAME, BIRTHDAY, CNS, PHONE, CPF, EMAIL, DISTRICT, CITY,
            ADDR_TEXT, ADDR_NUM, ADDR_COMP, ADDR_ZIP, ADDR_STATE, MOTHERS, FATHERS });

        // The keys are the same EditText objects found by setupFields, so lookups by field in
        // setSubtitleMessage match by identity.
        subtitlesMap = new HashMap<TextView, TextView>() {{
                put(textFields.get(NAME),   view(R.id.register_name_field_subtitle));
                put(textFields.get(BIRTHDAY), view(R.id.register_born_field_subtitle));
                put(textFields.get(PHONE),  view(R.id.register_phone_field_subtitle));
        }};

        // Masks are added before personal data is loaded, so the loaded values also pass through
        // them.
        applyMask(BIRTHDAY, DateMask.class);
        applyMask(PHONE, PhoneMask.class);
        applyMask(CPF, CodeMask.class);

        gender = (Spinner) findViewById(R.id.register_gender_choice);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.gender_choice, R.layout.item_option);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gender.setAdapter(spinnerAdapter);

        // personData starts empty so setAddressFields has an object to write to even before the
        // server reply arrives.
        loadingData = true;
        personData = new PersonData();
        loadPersonData();
        loadPerson();
        addValidationListeners();
    }

    /**
     * Reads the access token and the login from two separate preference files; both are stored in
     * base-class fields used by the controller and by loadPerson.
     */
    private void loadAccessToken(){
        SharedPreferences pref = getSharedPreferences("ApplicationData", Context.MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(pref);

        SharedPreferences prefApplication = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        LoginData loginData = LoginData.getSaved(prefApplication);
        userLogin = loginData.getLogin();
        accessToken = applicationData.accessToken;
    }

    /**
     * Carrega dados do usuário informado como Parâmetro.
     */
    private void loadPerson(){
        // Builds a GET by login, with the login URL-encoded both in the path and as a query
        // parameter, and runs it through the async task.
        RequestMethodConnection request = new RequestMethodConnection();
        HttpURLConnection con = request.requestConnection("https://checkin-api.example/checkin/api/person/byLogin/" + Util.encoderString(userLogin)+"?login="+ Util.encoderString(userLogin), "GET", accessToken);
        RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 1);
        callback(requestAsyncTask);
    }

    /**
     * Função de callback quando o método loadPerson terminar de ser executado
     */
    private void callback(RequestAsyncTask requestAsyncTask){
        // The listener is set before execute so no reply can arrive without it.
        requestAsyncTask.setOnTaskFinishedEvent(new RequestAsyncTask.OnTaskExecutionFinished() {
            @Override
            public void OnTaskFihishedEvent(String result, int i) {
                // Only a non-null result reaches fillPersonDetails, which shows the form and hides
                // loading. A failed connection gives null and is reported like an error status.
                if (result != null){
                    fillPersonDetails(result);
                } else {
                    OnTaskError(null);
                }
            }
            @Override
            public void OnTaskError(String error) {
                hideLoading();
                Util.alertMessage(500, getString(R.string.unexpected_error), PersonalDataScreenActivity.this);
            }
        });
        requestAsyncTask.execute();
    }

    /**
     * Configura evento de click pra mudar foto de perfil
     */
    private void loadPersonData() {
        // The click handler is added only when a login was loaded.
        if (userLogin != null) {
            ImageView profilePicView = (ImageView) findViewById(R.id.front_card_image);
            if (profilePicView != null) {
                profilePicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runtime permissions exist from API 23, so newer devices go through the
                        // storage permission helper, while older ones go straight to the camera
                        // check.
                        if (Build.VERSION.SDK_INT > 22) {
                            Util.loadStoragerPermission(PersonalDataScreenActivity.this);
                        } else {
                            testCameraPermission();
                        }
                    }
                });
            }
        }
    }

    /**
     * Testa permissão de camera.
     * */
    private void testCameraPermission() {
        // Opens the camera at once when allowed, otherwise asks for it with request code 1, which
        // onRequestPermissionsResult answers by opening the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCameraIntent();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * Abrir camera do dispositivo para configurar imagem.
     */
    private void openCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo file is named by the current time. source is kept so onActivityResult can crop
        // it; EVENT_UPDATE looks for the cropped path, pathImgFile.
        pathPhoto = getExternalFilesDir(null) + "/" + System.currentTimeMillis() + ".jpg";
        // The same file is the camera output and, through source, the input to the cropper.
        File filePhoto = new File(pathPhoto);
        source = Uri.fromFile(filePhoto);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, source);
        // The result returns to onActivityResult under this same code.
        startActivityForResult(intent, 9162);
    }

    /**
     * Remembers the cropped path for the later upload and shows the image twice: reduced in the
     * circle avatar and blurred in the header. Below API 18 the header gets the primary color
     * instead of a blur. Both views are tagged with the path. A null path changes nothing.
     */
    public void carregaImagem(String pathNewFoto) {
        pathImgFile = pathNewFoto;
        Bitmap bitmapReduzido;

        if (pathNewFoto != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(pathNewFoto);
            bitmapReduzido = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            bitmapReduzido = Util.reduceBitmap(bitmapReduzido);
            imgPersonCircle.setImageBitmap(bitmapReduzido);
            imgPersonCircle.setTag(pathNewFoto);
            imgPerson.setPadding(0,0,0,0);
            if(android.os.Build.VERSION.SDK_INT > 17) {
                imgPerson.setImageBitmap(Util.blur(bitmap, PersonalDataScreenActivity.this));
            }else{
                imgPerson.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            imgPerson.setScaleType(ImageView.ScaleType.FIT_XY);
            imgPerson.setTag(pathNewFoto);
            txtCamPerfil.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Code 1 comes from testCameraPermission; for code 123 a grant leads on to the camera check
     * and a denial shows an explanation dialog whose button only closes it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {

            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) openCameraIntent();
                break;
            case 123:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    testCameraPermission();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.access_denid);
                    builder.setMessage(R.string.info_permission_cam_storage);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @SuppressWarnings("EmptyMethod")
                        @Override
                        public void onClick(DialogInterface dialog, int id) { }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
                break;
        }
    }

    /**
     * Mostra, para cada campo inválido, a mensagem do seu primeiro erro.
     */
    private void showValidationErrors() {
        // A field with several errors appears several times in getErrors, but each pass writes the
        // same first message, so the result is one message per field.
        for (ValidationError e : validation.getErrors()) {

            TextView field = (TextView)e.getField();
            List<ValidationError> errors = validation.getFieldErrors(field);
            String message = errors.get(0).getMessage();

            setSubtitleMessage(field, message, true);
        }

        showAlert(false, getString(R.string.message_fields_errors), null);
    }

    /**
     * Trims the name and collapses inner whitespace before validation, so "  Ana   Maria " is
     * checked and shown as "Ana Maria".
     */
    private void clearLastEmptyCharacterOfName() {
        EditText nameField = textFields.get(NAME);
        String nameString = nameField.getText().toString().trim().replaceAll("\\s+", " ");
        nameField.setText(nameString);
    }

    /**
     * Salva todos os dados do usuário no servidor.
     */
    private void save() {
        // Old errors are cleared before validating again, so only the current text decides whether
        // saving goes on.
        clearLastEmptyCharacterOfName();

        validation.clearErrors();
        validation.validateFields();

        if (validation.hasValidationErrors()) {
            showValidationErrors();
        } else {
            // An empty zip needs no lookup: it counts as valid and the address fields are emptied.
            String zipContent = getFieldText(ADDR_ZIP);

            if (zipContent.isEmpty()) {
                isZipCodeValid = true;
                clearAddressFields();
            } else if (!finishAction) {
                isZipCodeValid = false;
                finishAction = true;
                searchAddressByZipCode(zipContent);
            }

            // Worked flow: with zip filled, the first call sets finishAction and starts the lookup
            // while isZipCodeValid is false, so nothing is sent. fillAddressDetails then sets the
            // flag and calls save again; finishAction now skips the lookup and the update goes
            // out.
            if (isZipCodeValid) {
                updatePersonData();
                personController.update(PersonalDataScreenActivity.this, EVENT_UPDATE, person, PersonalDataScreenActivity.this);
            }
        }
    }

    /**
     * Builds a fresh PersonUpdate from the form; health data is carried over from the loaded
     * record, and login and email both take the signed-in login.
     */
    private void updatePersonData() {
        person = new PersonUpdate();
        person.healthData = personData.getHealthData();
        person.email = userLogin;
        person.firstName = getFieldText(NAME).trim();
        person.firstName = person.firstName.replaceAll("\\s+", " ");
        person.birthDate = Util.parseDateBRToUSA(getFieldText(BIRTHDAY));
        person.cpf = getFieldText(CPF);

        // Example: "(81) 99999-0000" loses every non-digit to become "81999990000", then the
        // prefix gives "5581999990000"; fillPersonDetails removes those two leading characters
        // when loading.
        String phoneWithSymbols = getFieldText(PHONE);
        String phone = phoneWithSymbols.replaceAll("\\D+","");
        person.phoneMobile = "55" + phone;

        // The spinner text is mapped to a one-letter code; any other text is sent as shown.
        person.gender = gender.getSelectedItem().toString();
        switch (person.gender) {
            case "Masculino":
                person.gender = "M";
                break;
            case "Feminino":
                person.gender = "F";
                break;
        }

        // An empty CNS is sent as null; otherwise runs of whitespace are collapsed to one space.
        if (!getFieldText(CNS).isEmpty()) {
            person.cns = getFieldText(CNS).replaceAll("\\s+", " ");
        } else {
            person.cns = null;
        }

        person.login            = userLogin;
        person.fatherName       = getFieldText(FATHERS).replaceAll("\\s+", " ");
        person.motherName       = getFieldText(MOTHERS).replaceAll("\\s+", " ");
        person.address          = getFieldText(ADDR_TEXT);
        person.addressNumber    = getFieldText(ADDR_NUM);
        person.addressComplement = getFieldText(ADDR_COMP);
        person.city             = getFieldText(CITY);
        person.district         = getFieldText(DISTRICT);
        person.state            = getFieldText(ADDR_STATE);
        person.zipCode          = getFieldText(ADDR_ZIP);
    }

    /**
     * Re-encodes the cropped file through savebitmap and uploads the smaller copy, with
     * uploadCallback giving the user the result. Nothing happens when no crop was made; an
     * IOException is only printed and leaves the loading shown by EVENT_UPDATE in place.
     */
    private void uploadPicture(Uri picUri, File file) {
        try {
            if (pathImgFile!= null) {
                String filePath = pathImgFile;
                Log.i("FILE_PATH", filePath);
                Bitmap bitmap = BitmapFactory.decodeFile(pathImgFile);
                File foto = savebitmap(bitmap);
                personController.uploadPicture(foto, PersonalDataScreenActivity.this, uploadCallback());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reduz o tamanho em disco do arquivo previamente escolhido pelo usuário.
     * */
    public File savebitmap(Bitmap bmp) throws IOException {
        // The bitmap is compressed to JPEG at quality 40 in memory, then written to a new file in
        // the app's external files directory named by the current time in milliseconds.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
        File f = new File(getExternalFilesDir(null) + "/" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fo = new FileOutputStream(f);
        fo.write(bytes.toByteArray());
        fo.close();
        return f;
    }

    /**
     * Preenche os campos com as informações do usuário
     */
    private void fillPersonDetails(final String result) {
        try {
            // Fields are filled only when the reply parses and its user has a first name;
            // otherwise the form is still shown, empty.
            personData  = JsonParse.fromJson(result, PersonData.class);

            if (personData != null && personData.getUser().firstName != null) {
                UserData user = personData.getUser();

                // The birth date arrives as epoch milliseconds in a string and is shown through
                // the app's date format.
                Long l = Long.parseLong(user.birthDate);
                Date date = new Date(l);

                setFieldText(NAME, user.firstName);
                setFieldText(BIRTHDAY, Util.parseDateToString(date));

                setFieldText(CNS, personData.getCns());

                // Deletes the two leading characters that updatePersonData adds, so
                // "5581999990000" shows as "81999990000" before the phone mask applies.
                StringBuilder phone = new StringBuilder(user.phoneMobile);
                phone.deleteCharAt(1);
                phone.deleteCharAt(0);
                setFieldText(PHONE, phone.toString());
                setFieldText(CPF, user.cpf);
                setFieldText(EMAIL, user.email);
                setFieldText(MOTHERS, personData.getMotherName());
                setFieldText(FATHERS, personData.getFatherName());

                // "M" selects spinner position 0 and "F" position 1; any other value leaves the
                // spinner where it was.
                if (user.gender != null) {
                    switch (user.gender) {
                        case "M":
                            //noinspection ConstantConditions
                            gender.setSelection(0);
                            break;
                        case "F":
                            //noinspection ConstantConditions
                            gender.setSelection(1);
                            break;
                    }
                }

                setFieldText(ADDR_TEXT, personData.getAddress());
                setFieldText(ADDR_COMP, personData.getAddressComplement());
                setFieldText(ADDR_NUM, personData.getAddressNumber());
                setFieldText(DISTRICT, personData.getDistrict());
                setFieldText(CITY, personData.getCity());
                setFieldText(ADDR_ZIP, personData.getZipCode());
                setFieldText(ADDR_STATE, personData.getState());
                // Must run after the zip is filled, since it enables number and complement based
                // on the zip text.
                setAddressComplementEnabled();

                if (user.picture != null) {
                    loadProfilePicture(user);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so the loading indicator never stays up once a reply
        // arrives.
        linearPerson.setVisibility(View.VISIBLE);
        hideLoading();
    }

    private void addValidationListeners() {
        final EditText nameField    = textFields.get(NAME);
        final EditText birthdayField     = textFields.get(BIRTHDAY);
        final EditText phoneField   = textFields.get(PHONE);
        final EditText zipField  = textFields.get(ADDR_ZIP);

        EditText text  = textFields.get(ADDR_COMP);

        // Validators are checked together by save, and one field at a time when that field loses
        // focus.
        validation.addFieldValidators(nameField, new FieldValidator[] {
                new EmptyValidator(nameField, getString(R.string.error_field_required)),
                new FullNameValidator(nameField, getString(R.string.message_error_subtitle_fullname))});

        // The age check receives two messages and the bounds 5 and 150.
        validation.addFieldValidators(birthdayField, new FieldValidator[] {
                new EmptyValidator(birthdayField, getString(R.string.error_field_required)),
                new DateValidator(birthdayField, getString(R.string.message_error_subtitle_born_day)),
                new AgeValidator(birthdayField, new String[]{
                        getString(R.string.message_error_subtitle_born_min),
                        getString(R.string.message_error_subtitle_born_max)}, 5, 150)
        });

        // The length bounds apply to the masked text, symbols included.
        validation.addFieldValidators(phoneField, new FieldValidator[] {
                new EmptyValidator(phoneField, getString(R.string.error_field_required)),
                new FieldLengthValidator(phoneField, getString(R.string.message_error_subtitle_phone), 15, 18)
        });

        // Name, birthday and phone are validated when they lose focus; the birthday passes
        // DATE_MASK so its hint comes back once the input is valid.
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateField(nameField, null);
                }
            }
        });

        birthdayField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateField(birthdayField, PersonalDataScreenActivity.DATE_MASK);
                }
            }
        });

        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateField(phoneField, null);
                }
            }
        });

        // Leaving the zip field starts an address lookup.
        zipField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchAddressByZipCode(((TextView)v).getText().toString());
                }
            }
        });
    }

    /**
     * Has the public void(View) signature used by Android click handlers; it runs the same lookup
     * as leaving the zip field.
     */
    public void getCEPPerson(View v){
        EditText cep = textFields.get(ADDR_ZIP);
        searchAddressByZipCode(cep.getText().toString());
    }

    /**
     * Validação dos campos
     */
    void validateField(TextView field, String defaultMessage) {
        // On success the subtitle is reset to the given hint, or emptied when none was passed.
        boolean hasMessage = defaultMessage != null;
        String message     = hasMessage ? defaultMessage : "";

        // Runs only this field's validators, leaving other fields' errors as they are.
        validation.validate(field);

        List<ValidationError> errors = validation.getFieldErrors(field);

        // The code treats null from getFieldErrors as "no errors"; otherwise the first message is
        // shown in red.
        if (errors != null) {
            setSubtitleMessage(field, errors.get(0).getMessage(), true);
        } else {
            setSubtitleMessage(field, message, false);
        }
    }

    /**
     * Consome API de CEP
     */
    private void searchAddressByZipCode(String zipCode) {
        // Lookup errors are always shown, since silent is cleared on each call.
        silent = false;
        // An empty zip counts as valid and empties the address fields without a request.
        if (zipCode.length() > 0) {
            addressController.loadAddressByZipCode(PersonalDataScreenActivity.this, EVENT_SEARCH_ADDRESS, zipCode, false);
        } else if (zipCode.length() == 0) {
            isZipCodeValid = true;
            clearAddressFields();
        }
    }

    /**
     * Preenche os campos de endereço com o primeiro resultado da busca por CEP.
     * */
    private void fillAddressDetails(JSONArray result) {
        try {
            // Only the first match is used; an empty array or a parse failure is printed and
            // leaves the form as it was.
            JSONObject jsonObject = result.getJSONObject(0);
            Address addressData = JsonParse.fromJson(jsonObject.toString(), Address.class);
            setFieldText(ADDR_TEXT, addressData.getAddress());
            setFieldText(ADDR_STATE, addressData.getStateInitial());
            setFieldText(CITY, addressData.getCityName());
            setFieldText(DISTRICT, addressData.getDistrictName());
            setAddressComplementEnabled();
            setAddressFields();

            // Resumes a save that was waiting on this lookup; a lookup started by leaving the zip
            // field only fills the form.
            if (finishAction) {
                isZipCodeValid = true;
                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Number and complement can be edited only while a zip is filled in.
     */
    private void setAddressComplementEnabled() {
        boolean isEnabled = !getFieldText("address_zip").isEmpty();
        setFieldEnabled(ADDR_NUM, isEnabled);
        setFieldEnabled(ADDR_COMP, isEnabled);
    }

    /**
     * Copies the address in the form into personData, which the EVENT_UPDATE_ACCOUNT branch sends.
     */
    private void setAddressFields() {
        personData.setAddress(getFieldText(ADDR_TEXT));
        personData.setAddressNumber(getFieldText(ADDR_NUM));
        personData.setAddressComplement(getFieldText(ADDR_COMP));
        personData.setCity(getFieldText(CITY));
        personData.setDistrict(getFieldText(DISTRICT));
        personData.setState(getFieldText(ADDR_STATE));
        personData.setZipCode(getFieldText(ADDR_ZIP));
    }

    /**
     * Clears the six address fields but keeps the zip.
     */
    private void clearAddressFields() {
        String[] addrFields = { ADDR_TEXT, ADDR_NUM, ADDR_COMP, ADDR_STATE, CITY, DISTRICT };

        for (String field : addrFields) {
            setFieldText(field, "");
        }
    }

    /**
     * Red for an error, dark gray for a hint; only fields with an entry in subtitlesMap can be
     * passed here.
     */
    private void setSubtitleMessage(TextView textView, String message, boolean hasError) {
        TextView subtitle = subtitlesMap.get(textView);
        if(hasError) subtitle.setTextColor(Color.RED);
        else subtitle.setTextColor(Color.DKGRAY);
        subtitle.setText(message);
    }

    /**
     * Starts two downloads of the same picture, one into the header view with center crop and one
     * into the circle avatar, and hides the camera label so it does not cover them.
     */
    private void loadProfilePicture(UserData userData) {
        imgPerson.setWillNotCacheDrawing(false);
        if (userData.picture != null) {
            imgPerson.setImageBitmap(null);
            imgPerson.setPadding(0,0,0,0);
            txtCamPerfil.setVisibility(View.INVISIBLE);
            new DownloadImageUnfocused(imgPerson, PersonalDataScreenActivity.this).execute(userData.picture.toString());
            imgPerson.setScaleType(ImageView.ScaleType.CENTER_CROP);
            new DownloadImageCircle(imgPersonCircle, PersonalDataScreenActivity.this).execute(userData.picture.toString());
        }
    }

    /**
     * The key must be one registered by setupFields, since the lookup result is used directly.
     */
    private String getFieldText(String fieldId) {
        return textFields.get(fieldId).getText().toString();
    }

    /**
     * Setting text also runs the field's mask, since masks are text change listeners.
     */
    private void setFieldText(String fieldId, String value) {
        textFields.get(fieldId).setText(value);
    }

    /**
     * Used to lock or unlock the number and complement fields according to the zip.
     */
    private void setFieldEnabled(String fieldId, boolean value) {
        textFields.get(fieldId).setEnabled(value);
    }
}
