/*
 * MenuActivity is the app's main screen, holding the navigation drawer, the toolbar menu, the home
 * fragment and the profile photo. onCreate reads the saved login and access token from shared
 * preferences, initialises the person controller with them, builds the drawer, shows HomeFragment,
 * loads client settings and registers the device when a login exists. Results of controller
 * requests come back through callbackControllerListener, keyed by event tag; EVENT_LOAD_USER fills
 * the drawer header, starts the AgendaPrivado lookup and refreshes the home fragment. Tapping the
 * header photo runs permission requests, the camera, cropping and then an upload whose response
 * reloads the header image. Drawer entries and header sections are re-evaluated from isLogged on
 * resume and on logout.
 */
package br.com.mv.checkin.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.fragments.HomeFragment;
import br.com.mv.checkin.activities.screens.AttendanceActivity;
import br.com.mv.checkin.activities.screens.CheckinWithPaginationScreenActivity;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;
import br.com.mv.checkin.activities.screens.ListPersonHealthPlanActivity;
import br.com.mv.checkin.activities.screens.LocalAreaListActivity;
import br.com.mv.checkin.activities.screens.NotificationActivity;
import br.com.mv.checkin.activities.screens.PersonalDataScreenActivity;
import br.com.mv.checkin.activities.screens.ScheduledEventsUnitOptionActivity;
import br.com.mv.checkin.activities.screens.UnitListScreenActivity;
import br.com.mv.checkin.controllers.IControllerListener;
import br.com.mv.checkin.controllers.PersonController;
import br.com.mv.checkin.controllers.ScheduleController;
import br.com.mv.checkin.controllers.UserController;
import br.com.mv.checkin.manager.PersonManager;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.model.UserData;
import br.com.mv.checkin.util.DownloadCircleImageTask;
import br.com.mv.checkin.util.IDownloadImageTaskListener;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.LocationUtil;
import br.com.mv.checkin.util.Util;

import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends GeneralScreenActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        IControllerListener,
        IDownloadImageTaskListener {

    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Event tags handed to controller calls and compared with equals in callbackControllerListener
     * to tell which request a result belongs to; tags with no matching branch there have their
     * results ignored.
     */
    private static final String EVENT_LOAD_USER = "EVENT_LOAD_USER";
    private static final String EVENT_LOAD_USER_FROM_AGENDA_PRIVADO = "EVENT_LOAD_USER_FROM_AGENDA_PRIVADO";
    private static final String EVENT_LOAD_PATIENT = "EVENT_LOAD_PATIENT";
    private static final String EVENT_HAS_HEALTHPLAN = "EVENT_HAS_HEALTHPLAN";
    private static final String EVENT_LOGOUT = "EVENT_LOGOUT";
    private static final String EVENT_REGISTER_DEVICE = "EVENT_REGISTER_DEVICE";
    /**
     * Singletons obtained through getInstance, so user data and controller state are shared with
     * other screens; personController is initialised by loadController before any upload uses it.
     */
    private PersonManager personManager = PersonManager.getInstance();
    private PersonController personController = PersonController.getInstance();
    /**
     * File URI the camera writes the photo into; set in openCameraIntent and read back in
     * onActivityResult to start cropping, because the capture result is written to this file
     * rather than returned in the intent.
     */
    private Uri source;
    private File imgFile;
    /**
     * Progress dialog shown for the photo upload; it is dismissed either in the catch of
     * uploadPhotoPerfil or by the upload callback.
     */
    private ProgressDialog dialog;
    private String pathPhoto;
    /**
     * Path of the cropped image, set by carregaImagem and read again by uploadPhotoPerfil.
     */
    private String pathImgFile;
    /**
     * Request code for the camera permission; the storage permission uses 123 and the camera
     * capture uses 9162 as literals.
     */
    private static final int MY_PERMISSION_CAMERA = 1;

    private CircleImageView imageProfile;
    private TextView nameMymenu;
    private NavigationView navigationView;
    private TextView emailMyMenu;

    private String emailUser;
    private Button entryBtn;
    private Button registerBtn;
    private LinearLayout linearBtnMenu;
    private LinearLayout linearProfile;

    /**
     * Filled from a string resource in onCreate; when it is non-empty the schedule screens are
     * opened with FLAG_ACTIVITY_NO_HISTORY in loadPage.
     */
    private static String CLIENT_KEY;
    /**
     * Public statics filled by loadConfigurationClient from properties; if reading fails they keep
     * their previous values, which start as empty strings.
     */
    public static String URGENCY_SERVICE_CLIENT_KEY = "";
    public static String URGENCY_SERVICE_CLIENT_NAME = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Initialize CLIENT_KEY with value from the strings.xml
        CLIENT_KEY = getString(R.string.client_key);

        // A "login" extra, when present, triggers loading that user right away, before the saved
        // login below is read.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String currentLogin = extras.getString("login");
            loadUserData(currentLogin,this);
        }

        // MODE_PRIVATE means these preferences can be read only by this app.
        SharedPreferences pref = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(pref);

        SharedPreferences prefApplication = getSharedPreferences("LoginData", MODE_PRIVATE);
        LoginData loginData = LoginData.getSaved(prefApplication);
        // userLogin and accessToken are inherited fields; later code calls isEmpty on userLogin,
        // so getLogin is expected to return a non-null value.
        userLogin = loginData.getLogin();

        accessToken = applicationData.accessToken;

        // Order matters: loadController needs the token and login set just above, and createMenu
        // must run before onResume, which uses navigationView, and before any user-data callback
        // writes into the header views.
        loadController();
        createMenu();

        loadHomeScreen();

        loadConfigurationClient();

        // Requests the Firebase instance token; the returned value is not kept here.
        FirebaseInstanceId.getInstance().getToken();

        // Device registration runs only with a saved login; its result comes back under
        // EVENT_REGISTER_DEVICE, which callbackControllerListener has no branch for.
        if(!userLogin.isEmpty())
            UserController.getInstance().registerDeviceByLogin(this,EVENT_REGISTER_DEVICE, accessToken, userLogin);

        // The device id is the ANDROID_ID hashed with md5 and upper-cased; here it is only written
        // to the log.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = md5(android_id).toUpperCase();

        Log.i("device id=", deviceId);
    }

    /**
     * Hashes the bytes of s in the platform default charset and returns the digest as lowercase
     * hex, or "" if the MD5 algorithm is unavailable. Each byte is masked with 0xFF before
     * conversion because Java bytes are signed: a byte of -1 becomes 255 and yields "ff" instead
     * of "ffffffff".
     */
    public String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void loadController() {
        // Re-run after a successful login in onActivityResult so the controller uses the new
        // login.
        personController.initController(accessToken, userLogin);
    }

    /**
     * Reads both urgency-service settings through Util.getProperty; an IOException is only
     * printed.
     */
    private void loadConfigurationClient() {

        try {
            URGENCY_SERVICE_CLIENT_KEY = Util.getProperty("urgency_service_client_key",getApplicationContext());
            URGENCY_SERVICE_CLIENT_NAME = Util.getProperty("urgency_service_client_name",getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the toolbar as action bar, ties a drawer toggle to it and wires the header views. The
     * header is inflated here in code, so its views must be looked up through headerLayout rather
     * than through the activity.
     */
    private void createMenu() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle must listen to the drawer to animate the toolbar icon, and syncState aligns
        // the icon with the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // inflateHeaderView adds a new header on each call; createMenu is called once, from
        // onCreate.
        View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_menu);
        nameMymenu = (TextView) headerLayout.findViewById(R.id.name_mymenu);
        // Both the name and the email in the header open the personal data screen.
        nameMymenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPersonalDataScreen();
            }
        });
        emailMyMenu = (TextView) headerLayout.findViewById(R.id.email_mymenu);
        emailMyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPersonalDataScreen();
            }
        });
        entryBtn = (Button) headerLayout.findViewById(R.id.nav_menu_entry_btn);
        registerBtn = (Button) headerLayout.findViewById(R.id.nav_menu_register_btn);
        imageProfile = (CircleImageView) headerLayout.findViewById(R.id.profile_image);

        imageProfile.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Above API 22 permissions are granted at run time, so the storage
                        // permission is requested first and the camera follows from
                        // onRequestPermissionsResult; on API 22 and below the camera opens
                        // directly.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            loadStoragerPermission();
                        } else
                            openCameraIntent();
                    }
                });

        // These two header sections are swapped by hideOptionsMenuDrawer: buttons when logged out,
        // profile when logged in.
        linearBtnMenu = (LinearLayout)headerLayout.findViewById(R.id.linear_buttons_menu);
        linearProfile = (LinearLayout)headerLayout.findViewById(R.id.linear_profile);

        entryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLoginScreen();
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegisterScreen();
            }
        });
    }

    /**
     * Builds a new file path from the current time in milliseconds inside the app's external files
     * directory, so each capture gets its own file. EXTRA_OUTPUT tells the camera app to write the
     * full image there, and source keeps the URI for the crop step.
     */
    private void openCameraIntent() {
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pathPhoto = getExternalFilesDir(null) + "/" + System.currentTimeMillis() + ".jpg";
        File filePhoto = new File(pathPhoto);
        source = Uri.fromFile(filePhoto);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, source);
        // 9162 is the request code matched in onActivityResult to start cropping.
        startActivityForResult(cameraIntent, 9162);
    }

    /**
     * Opens the camera when the permission is already granted; otherwise the answer arrives in
     * onRequestPermissionsResult under MY_PERMISSION_CAMERA.
     */
    private void testCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCameraIntent();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_CAMERA);
        }
    }

    /**
     * Either branch issues the same request under code 123, so the photo flow always continues in
     * onRequestPermissionsResult, where the system returns the current grant state.
     */
    public void loadStoragerPermission() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(MenuActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    123);
        } else {
            ActivityCompat.requestPermissions(MenuActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // grantResults is empty when the request was interrupted, so the length check comes first;
        // only the first entry is examined.
        if (requestCode == MY_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraIntent();
            } else {
                Toast.makeText(getApplicationContext(), R.string.denied_camera_permission, Toast.LENGTH_SHORT).show();
            }
        }

        // A granted storage permission chains into the camera permission check; a denial shows a
        // dialog whose OK button only closes it.
        if (requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                testCameraPermission();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.access_denid);
                builder.setMessage(R.string.info_permission_cam_storage);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The captured file is opened in the cropper with an oval shape and a 400:400, that is
        // 1:1, aspect ratio; the cropper reports back to this activity under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == 9162 && resultCode == RESULT_OK) {

            //recorta a foto
            CropImage.activity(source)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setAspectRatio(400, 400)
                    .start(this);
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped file's path goes to carregaImagem, which shows it and starts the
                // upload.
                carregaImagem(result.getUri().getPath());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
        // This request carries the login result. USER_ID_VARIABLE is read only when LOGIN_RESULT is true,
        // and the controller is then re-initialised with the new login.
        if (requestCode == REQUEST_CODE_TO_LOGIN_SCREEN) {
            if (resultCode == RESULT_OK) {
                boolean loginOk = data.getBooleanExtra(LoginActivity.LOGIN_RESULT, false);
                if (loginOk) {
                    userLogin = data.getStringExtra(LoginActivity.USER_ID_VARIABLE);
                    loadController();
                }
            }
        }
    }

    /**
     * Stores the path for uploadPhotoPerfil, shows a reduced bitmap in the header, tags the view
     * with the path and starts the upload. A null path does nothing, not even the upload.
     */
    public void carregaImagem(String pathNewFoto) {
        pathImgFile = pathNewFoto;
        if (pathNewFoto != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(pathNewFoto);
                // Scaling to the bitmap's own width and height keeps its size; the actual
                // shrinking is done by Util.reduceBitmap.
                Bitmap bitmapReduzido = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                bitmapReduzido = Util.reduceBitmap(bitmapReduzido);
                imageProfile.setImageBitmap(bitmapReduzido);
                imageProfile.setTag(pathNewFoto);
                uploadPhotoPerfil();
        }
    }

    /**
     * Compresses bmp as JPEG at quality 40 into memory, writes the bytes to a new timestamp-named
     * file in the app's external files directory and returns that file; IOExceptions propagate to
     * the caller.
     */
    public File savebitmap(Bitmap bmp) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
        File f = new File(getExternalFilesDir(null) + "/"
                + System.currentTimeMillis() + ".jpg");
        FileOutputStream fo = new FileOutputStream(f);
        fo.write(bytes.toByteArray());
        fo.close();
        return f;
    }


    //imagem
    private void uploadPhotoPerfil() {
        try {
            dialog = ProgressDialog.show(MenuActivity.this, getResources().getString(R.string.dialog_wait),
                    getResources().getString(R.string.dialog_loading), true, false);
            Bitmap bitmap = BitmapFactory.decodeFile(pathImgFile);
            imgFile = savebitmap(bitmap);
            personController.uploadPicture(imgFile, MenuActivity.this, uploadCallback());
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * On failure the error is logged and the dialog closed. On a response the body is parsed into
     * UserData and, when it carries a picture URL, that image is downloaded into the header view;
     * the finally block closes the dialog whatever the parse outcome.
     */
    private okhttp3.Callback uploadCallback() {
        return new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("UPLOAD UNSUCCESSFUL", e.getMessage());
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                try {

                    // OkHttp's string() consumes the response body, so it can be read only once;
                    // the same text is logged and parsed.
                    String res = response.body().string();
                    Log.i("UPLOAD SUCCESS!", res);
                    UserData user = JsonParse.fromJson(res, UserData.class);

                    if (user != null && user.picture != null) {
                        new DownloadCircleImageTask(MenuActivity.this,
                                imageProfile).execute(user.picture);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        };
    }

    private void goToPersonalDataScreen() {
        Intent intent = new Intent(this, PersonalDataScreenActivity.class);
        startActivity(intent);
    }

    @Override
    protected void clearUserLogin() {

        super.clearUserLogin();
        hideOptionsMenuDrawer();
        loadHomeScreen();
    }

    private void closeMenu(){
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onResume() {
        super.onResume();

        closeMenu();

        if (!userLogin.isEmpty())
            loadUserData(userLogin,this);

       hideOptionsMenuDrawer();
       navigationView.getMenu().getItem(0).setChecked(true);
    }

    /**
     * Public access to the inherited isLogged check.
     */
    public boolean userIsLogged(){
       return isLogged();
    }

    /**
     * Eight drawer entries are always hidden; Units depends on a string resource, Health plan and
     * Profile on the login state, and the header shows either the entry and register buttons or
     * the profile.
     */
    private void hideOptionsMenuDrawer() {

        Menu menuDrawer = navigationView.getMenu();

        boolean isLogged = isLogged();

        menuDrawer.findItem(R.id.menu_login).setVisible(false);
        menuDrawer.findItem(R.id.menu_notification).setVisible(false);
        menuDrawer.findItem(R.id.menu_checkin).setVisible(false);
        menuDrawer.findItem(R.id.menu_find_local).setVisible(false);
        menuDrawer.findItem(R.id.menu_consultation_schedule).setVisible(false);
        menuDrawer.findItem(R.id.menu_exam_schedule).setVisible(false);
        menuDrawer.findItem(R.id.menu_attendance).setVisible(false);
        menuDrawer.findItem(R.id.menu_exam).setVisible(false);
        String showUnits = getString(R.string.gh_show_units);
        // An empty gh_show_units resource hides the Units entry; any non-empty value shows it.
        menuDrawer.findItem(R.id.menu_units).setVisible(!showUnits.isEmpty());
        menuDrawer.findItem(R.id.menu_health_plan).setVisible(isLogged);
        menuDrawer.findItem(R.id.menu_profile).setVisible(isLogged);

        if(isLogged) {//Caso esteja logado, mostra a area do usuario logado e esconde a de registro e login
            linearBtnMenu.setVisibility(View.GONE);
            linearProfile.setVisibility(View.VISIBLE);
        }else{
            linearBtnMenu.setVisibility(View.VISIBLE);
            linearProfile.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void logout() {
        // The result comes back under EVENT_LOGOUT, which callbackControllerListener does not
        // handle.
        UserController.getInstance().logout(this, EVENT_LOGOUT, accessToken, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isLogged = isLogged();
        menu.findItem(R.id.action_login).setVisible(!isLogged);
        menu.findItem(R.id.action_change_password).setVisible(isLogged);
        menu.findItem(R.id.action_exit).setVisible(isLogged);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_login:
                gotoLoginScreen();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Drawer taps are routed through loadPage, the same switch used by the header buttons and
        // the public goto methods; returning true marks the item as selected.
        loadPage(id);
        return true;
    }

    /**
     * Creates a new HomeFragment on each call and replaces whatever is in the content frame;
     * commit schedules the transaction rather than running it at once.
     */
    private void loadHomeScreen() {

        Fragment currentFragment = new HomeFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_content_fragment, currentFragment);
        fragmentTransaction.commit();
    }

    private void gotoRegisterScreen() {
        // The header register button's view id doubles as the page key in loadPage.
        loadPage(R.id.nav_menu_register_btn);
    }

    private void gotoLoginScreen() {
        loadPage(R.id.menu_login);
    }

    public void gotoCheckinScreen() {
        loadPage(R.id.menu_checkin);
    }

    public void gotoFindScreen() {
        loadPage(R.id.menu_find_local );
    }

    public void gotoConsultScheduleScreen() {
        loadPage(R.id.menu_consultation_schedule );
    }

    public void gotoExamScheduleScreen() {
        loadPage(R.id.menu_exam_schedule );
    }

    public void gotoAttendanceScreen() {
        loadPage(R.id.menu_attendance );
    }

    /**
     * Maps a menu or button id to the screen to open. Home, Login and Units act directly and leave
     * intent null, as does any unknown id, so only the cases that build an intent start an
     * activity.
     */
    private void loadPage(int id) {
       Intent intent = null;
        switch (id) {
            case R.id.menu_exam:
                intent = new Intent(this, ExamsActivity.class);
                break;
            case R.id.menu_checkin:
                   intent = new Intent(this, CheckinWithPaginationScreenActivity.class);
                   break;
            case R.id.menu_attendance:
                   intent = new Intent(this, AttendanceActivity.class);
                   break;
            case R.id.nav_menu_register_btn:
                intent = new Intent(this, RegisterActivity.class);
                break;
            case R.id.menu_home:
                closeMenu();
                break;
             case R.id.menu_login:
                 showLoginScreen();
                break;
            case R.id.menu_units:
                loadLocation();
                break;
            case R.id.menu_notification:
                intent = new Intent(this, NotificationActivity.class);
                break;
            case R.id.menu_find_local:
                intent = new Intent(this, LocalAreaListActivity.class);
                break;
            case R.id.menu_consultation_schedule:
                intent = new Intent(this, ScheduledEventsUnitOptionActivity.class);
                // With a non-empty CLIENT_KEY the schedule screen is not kept in the back stack
                // once the user leaves it.
                if(!CLIENT_KEY.isEmpty()){
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                }
                // OPTION_VARIABLE 1 selects consultations and 2 selects exams on the same
                // activity, each with its own title.
                intent.putExtra("OPTION_VARIABLE", 1);
                intent.putExtra("Title", getResources().getString(R.string.home_schedule_title));
                break;
            case R.id.menu_exam_schedule:
                intent = new Intent(this, ScheduledEventsUnitOptionActivity.class);
                if(!CLIENT_KEY.isEmpty()){
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                }
                intent.putExtra("OPTION_VARIABLE", 2);
                intent.putExtra("Title", getResources().getString(R.string.home_exam_title));
                break;
            case R.id.menu_health_plan:
                intent = new Intent(this, ListPersonHealthPlanActivity.class);
                break;
            case R.id.menu_profile:
                intent = new Intent(this, PersonalDataScreenActivity.class);
                break;
            default:
                break;
        }
        if(intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Casts the fragment in the content frame to HomeFragment, so it relies on loadHomeScreen
     * having placed one there and that transaction having run.
     */
    private void updateHomeScreen() {

        HomeFragment homeScreen = (HomeFragment)getFragmentManager().findFragmentById(R.id.frame_content_fragment);
        homeScreen.updateScreen();

    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {

        if (event.equals(EVENT_LOAD_USER)) {
            if (result != null) {
                try {
                    JSONObject jsonUser = (JSONObject) result.get(0);
                    personManager.storeUser(jsonUser);
                    // The AgendaPrivado lookup is chained only after the user is stored; its
                    // answer returns here as EVENT_LOAD_USER_FROM_AGENDA_PRIVADO.
                    ScheduleController.getInstance().getUserFromAgendaPrivado(this, EVENT_LOAD_USER_FROM_AGENDA_PRIVADO, userLogin, this);
                    String userName = jsonUser.getString("firstName");
                    nameMymenu.setText(userName);
                    emailMyMenu.setText(jsonUser.getString("email"));

                    emailUser = jsonUser.getString("email");

                    // A JSON null comes back from getString as the text "null", hence the string
                    // comparison; a missing key throws JSONException instead.
                    if (jsonUser.getString("picture") != null && !jsonUser.getString("picture").equals("null")) {
                        new DownloadCircleImageTask(MenuActivity.this,
                                imageProfile).execute(jsonUser.getString("picture"));
                    } else {
                        // Without a picture, gender "M" or "F" picks a default icon; any other
                        // value leaves the current image in place.
                        if (jsonUser.getString("gender").equals("M")) {
                            imageProfile.setImageResource(R.drawable.ic_user_male_white);
                        } else if (jsonUser.getString("gender").equals("F")) {
                            imageProfile.setImageResource(R.drawable.ic_user_female_white);
                        }
                    }

                    // The home fragment is refreshed only after the header has been filled from
                    // the user data.
                    updateHomeScreen();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (event.equals(EVENT_LOAD_PATIENT)) {
            if (result != null) {
                try {
                    JSONObject object = (JSONObject) result.get(0);

                   loadHomeScreen();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (event.equals(EVENT_HAS_HEALTHPLAN)) {
            // The home screen is rebuilt on this event whatever the result holds, even when it is
            // null.
            loadHomeScreen();
        } else if (event.equals(EVENT_LOAD_USER_FROM_AGENDA_PRIVADO)) {
            if (result != null) {
                try {
                    JSONObject jsonFromAgendaPrivado = (JSONObject) result.get(0);
                    // Util stores the AgendaPrivado user id taken from the first element of the
                    // response.
                    Util.persistAgendaPrivadoUserIdFromResponse(jsonFromAgendaPrivado);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    @Override
    public void downloadBitmapSuccess(String url, Bitmap bitmap) {

    }

    @Override
    public void downloadBitmapSuccess(Bitmap bitmap) {

    }

    @Override
    public void downloadSuccess() {

    }

    @Override
    public void downloadError() {

    }


    boolean canShowLocationUnit;
    boolean canProceed = false;
    LocationUtil locationUtil;

    /**
     * Opens the units list directly without any location check.
     */
    void loadLocation() {
        gotoUnits();
    }

    private void gotoUnits(){
        Intent intent = new Intent(this, UnitListScreenActivity.class);
        startActivity(intent);
    }

    private void testLocation() {
        if (locationUtil.hasLocationPermissions(this)) {
            locationUtil.startListeningLocation(this);
            locationUtil.onChangedLocation(new Runnable() {
                @Override
                public void run() {
                    canProceed = true;
                    locationUtil.stopListeningLocation();
                    if (canShowLocationUnit) {
                        hideLoading();
                        gotoUnits();
                    }
                }
            });
        }
    }
}
