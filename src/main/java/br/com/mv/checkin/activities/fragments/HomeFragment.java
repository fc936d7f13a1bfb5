/*
 * Drives the home screen shown inside MenuActivity. onCreateView inflates the layout and caches
 * the host activity, and onStart binds the views, wiring each menu row to a navigation method on
 * that activity. On each onResume, a logged-in user gets the check-in count reset, a request for
 * open events, and a registration for the schedule controller's user-id event, which later
 * triggers a one-time attendance request. Both asynchronous results arrive in
 * callbackControllerListener and are summed into the numberCheckins badge. The camera icon opens a
 * camera/gallery chooser, and onActivityResult receives the picture, sending camera shots through
 * a crop step first.
 */
package br.com.mv.checkin.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.RegisterActivity;
import br.com.mv.checkin.activities.components.ImageCapture;
import br.com.mv.checkin.adapter.ArrayAdapterWithIcon;
import br.com.mv.checkin.controllers.CheckinController;
import br.com.mv.checkin.controllers.IControllerListener;
import br.com.mv.checkin.controllers.ScheduleController;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.observer.IObserverEvent;
import br.com.mv.checkin.util.IDownloadImageTaskListener;
import br.com.mv.checkin.util.Util;

import java.util.Timer;
import java.util.logging.Handler;

import org.json.JSONArray;

public class HomeFragment extends Fragment implements IControllerListener, IDownloadImageTaskListener, IObserverEvent {
	/**
	 * Event ids are passed with controller requests and compared in callbackControllerListener to
	 * tell which result arrived.
	 */
	public static final String EVENT_ATTENDANCE_SCHEDULE = "EVENT_ATTENDANCE_SCHEDULE";
	private static final String EVENT_CHECKIN_REALIZED = "EVENT_CHECKIN_REALIZED";    
	private static final String EVENT_GET_HEALTHPLANS = "EVENT_GET_HEALTHPLANS";
	public static final String EVENT_NUMBER_CHECKINS = "EVENT_NUMBER_CHECKINS";
    private static final int DIMENSION_IMAGE = 200;

	private ImageView checkinImage;
	private ImageView findImage;
	private ImageView scheduleImage;
	private ImageView examImage;
	private ImageView attendanceImage;
	private ImageView cameraButton;
	private OnFragmentInteractionListener mListener;

	/**
	 * Assigned from the camera result and used as the crop source. It is also passed as
	 * EXTRA_OUTPUT to the camera intent, holding null until a first camera result has been
	 * received.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Built by captureImageInitialization on every camera-icon click, just before it is shown.
	 */
	private AlertDialog dialog;
	private String patientId;
    private String patientName;
    private String patientBirthDate;
    private TextView patientNameTextView;
    private TextView patientOldTextView;
    private LinearLayout logonComponent;
    private String accessToken;
    private Timer timer;
    private boolean firstTimeAfterLogin;

    /**
     * Ensures at most one attendance request per resume. onResume resets it, and
     * loadAttendanceSchedule sets it once the request is sent.
     */
    private boolean isLoadedAttendanceSchedule;

    private LinearLayout menuCheckin;
    private LinearLayout menuFind;
    private LinearLayout menuSchedule;
    private LinearLayout menuExam;
    private LinearLayout menuAttendance;
    private TextView numberCheckins;
    /**
     * Running sum of the item counts from the open-events and attendance results. It is reset to 0
     * in onResume, so counts from earlier resumes do not pile up.
     */
    private int totalCheckins;

	private TextView logoffComponent;
    private MenuActivity parentActivity;

	public HomeFragment() {
	}

    /**
     * Shared singleton whose scheduleUser decides whether the attendance request can be sent. It
     * also decides whether the open-events count alone shows the badge.
     */
    private ScheduleManager scheduleManager = ScheduleManager.getInstance();
	private Handler handler;
	private boolean canTestCheckin;

	@Override
	public void onResume() {
		super.onResume();
		// parentActivity comes from onCreateView, and the views come from onStart, which runs
		// before onResume, so both are set here.
		if (parentActivity.userIsLogged()) {
			logoffComponent.setVisibility(View.GONE);
			logonComponent.setVisibility(View.VISIBLE);

            // The total, flag and badge are reset before the new request, so the badge stays
            // hidden until a callback produces a positive total.
            totalCheckins = 0;
            isLoadedAttendanceSchedule = false;
            numberCheckins.setVisibility(View.INVISIBLE);
			CheckinController.getInstance().listOpenedEvents(this, EVENT_NUMBER_CHECKINS, getActivity().getApplicationContext());

            addObserverEvents();
		} else {
			logoffComponent.setVisibility(View.VISIBLE);
			logonComponent.setVisibility(View.GONE);
		}
	}

    private void addObserverEvents() {
        // Removing all listeners first keeps repeated resumes from registering this fragment
        // twice. It also drops any other listener registered on the controller.
        ScheduleController.getInstance().removeAllListener();
        ScheduleController.getInstance().addListener(this, ScheduleController.EVENT_LOADED_USER_ID);
    }

	/**
	 * Public entry into the same guarded attendance load, so calling it repeatedly sends at most
	 * one request per resume.
	 */
	public void updateScreen() {
        loadAttendanceSchedule();
	}

    @Override
    public void dispatchApplicationEvent(String eventId) {
        // Covers the case where scheduleUser was still null at resume and the controller announces
        // it later.
        if (eventId.equals(ScheduleController.EVENT_LOADED_USER_ID)) {
            loadAttendanceSchedule();
        }
    }

    private void loadAttendanceSchedule() {
        // Sends the request only when it has not been sent this resume and the schedule user is
        // known. Otherwise nothing happens, and a later user-id event retries.
        if (isLoadedAttendanceSchedule == false && scheduleManager.scheduleUser != null) {
            ScheduleController.getInstance().getAttendanceActive(this, EVENT_ATTENDANCE_SCHEDULE, scheduleManager.scheduleUser.id, getActivity().getApplicationContext());
            // After the request is out, the listener is dropped so further user-id events no
            // longer reach this fragment.
            ScheduleController.getInstance().removeAllListener();
            isLoadedAttendanceSchedule = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are looked up on every start, after onCreateView has inflated the layout.
        patientNameTextView = (TextView) getView().findViewById(R.id.user_home);
        patientOldTextView = (TextView) getView().findViewById(R.id.user_old);
        logoffComponent = (TextView) getView().findViewById(R.id.logoff_message);
        // When the user is logged out, this message is visible and tapping it opens
        // RegisterActivity.
        logoffComponent.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getApplicationContext(), RegisterActivity.class);
                startActivity(i);
            }
        });
        logonComponent = (LinearLayout) getView().findViewById(R.id.logon_component);
        numberCheckins = (TextView) getView().findViewById(R.id.number_checkins);
        initButtons();
        addEvents();
    }
	
	private void initButtons() {
        checkinImage = (ImageView) getView().findViewById(R.id.menu_checkin_btn);
        findImage = (ImageView) getView().findViewById(R.id.menu_find_btn);
        scheduleImage = (ImageView) getView().findViewById(R.id.menu_schedule_btn);
        examImage = (ImageView) getView().findViewById(R.id.menu_exam_btn);
        attendanceImage = (ImageView) getView().findViewById(R.id.menu_attendance_btn);
		cameraButton = (ImageView) getView().findViewById(R.id.icon_camera);
		// captureImageInitialization must run first because it assigns the dialog that is then
		// shown.
		cameraButton.setOnClickListener(v -> { captureImageInitialization(); dialog.show(); });

        // Tints the five menu icons with the primary color, while the camera icon keeps its own
        // color.
        ImageView[] buttons = { checkinImage, findImage, scheduleImage, examImage, attendanceImage };
        Util.setImageColor(parentActivity, buttons, R.color.colorPrimary);
	}

	/**
	 * Resolves the primary color once and applies it as a color filter to each icon in the array.
	 */
	void setMenuIconColors(ImageView[] icons) {
		int color = ContextCompat.getColor(parentActivity, R.color.colorPrimary);

		for (ImageView icon : icons) {
		    icon.setColorFilter(color);
        }
	}
	
	/**
	 * Each menu row's click calls one navigation method on the host activity. menuSchedule is
	 * bound to R.id.menu_clinic and opens the consult schedule, and menuExam is bound to
	 * R.id.menu_agenda and opens the exam schedule.
	 */
	private void addEvents() {

        menuCheckin = (LinearLayout) getView().findViewById(R.id.menu_checkin);
        menuCheckin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.gotoCheckinScreen();
			}
		});
        menuFind = (LinearLayout) getView().findViewById(R.id.menu_find);
        menuFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.gotoFindScreen();
			}
		});

		menuSchedule = (LinearLayout) getView().findViewById(R.id.menu_clinic);
        menuSchedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                parentActivity.gotoConsultScheduleScreen();
			}
		});
        menuExam = (LinearLayout) getView().findViewById(R.id.menu_agenda);
        menuExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.gotoExamScheduleScreen();
            }
        });
        menuAttendance = (LinearLayout) getView().findViewById(R.id.menu_attendance);
        menuAttendance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.gotoAttendanceScreen();
			}
		});

	}


	@Override
	public void onPause() {
		super.onPause();
        // Any pending timer is cancelled when the screen leaves the foreground.
        removeTaskWaiting();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bm = null;
            Intent intent;
            switch (requestCode) {
                // cropped gallery image or cropped camera image
                case ImageCapture.PICK_FROM_CROP:
                case ImageCapture.PICK_FROM_GALLERY:
                    // Reads the bitmap from the "data" extra, which the pick and crop intents
                    // request through "return-data".
                    bm = (Bitmap) data.getExtras().get("data");
                    break;
                // camera picture, sent on to crop
                case ImageCapture.PICK_FROM_CAMERA:
                    mImageCaptureUri = data.getData();
                    // The camera result goes on to the crop screen with PICK_FROM_CROP, so it
                    // comes back through the cropped-image case above.
                    intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(mImageCaptureUri, "image/*");
                    intent.putExtra("return-data", true);
                    startActivityForResult(ImageCapture.configureIntentExtras(intent), ImageCapture.PICK_FROM_CROP);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * items and icons are parallel arrays that the adapter pairs by index for each dialog row.
     */
    private void captureImageInitialization() {
        // The item order must match the switch below: MENU_CAMERA is the camera and MENU_GALLERY is
        // the gallery crop.
        final String[] items = new String[] {getString(R.string.choose_camera_image), getString(R.string.choose_gallery_image)};
        final Integer[] icons = new Integer[] {R.drawable.ic_menu_camera, R.drawable.ic_menu_gallery};
        ListAdapter adapter = new ArrayAdapterWithIcon(getActivity(), items, icons);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_label_image);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case ImageCapture.MENU_CAMERA:
                        // Opens the camera. Its result comes back to onActivityResult under
                        // PICK_FROM_CAMERA and is then sent to crop.
                        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePicIntent.putExtra("scale", true);
                        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        HomeFragment.this.startActivityForResult(ImageCapture.configureIntentExtras(takePicIntent), ImageCapture.PICK_FROM_CAMERA);
                        break;
                    case ImageCapture.MENU_GALLERY:
                        // Lets the user pick any image type, and the result returns under
                        // PICK_FROM_GALLERY.
                        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickImageIntent.setType("image/*");
                        pickImageIntent.putExtra("return-data", true);
                        HomeFragment.this.startActivityForResult(ImageCapture.configureIntentExtras(pickImageIntent), ImageCapture.PICK_FROM_GALLERY);
                        break;
                }
            }
        });
        dialog = builder.create();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        canTestCheckin = true;
        firstTimeAfterLogin = true;
        // The host activity must be a MenuActivity, or this cast throws ClassCastException.
        parentActivity = (MenuActivity) getActivity();

		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	/**
	 * Forwards the Uri only while a listener is set, and onDetach clears it.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Every download callback, success or error, just hides the host activity's loading indicator.
	 */
	@Override
	public void downloadBitmapSuccess(String id, Bitmap bitmap) {
        parentActivity.hideLoading();
	}

	@Override
	public void downloadBitmapSuccess(Bitmap bitmap) {
        parentActivity.hideLoading();
	}

	@Override
	public void downloadSuccess() {
        parentActivity.hideLoading();
    }

	@Override
	public void downloadError() {
        parentActivity.hideLoading();
    }

    @Override
    public void showLoading(String message) {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Both event types add the result's length to totalCheckins. An open-events result shows the
     * badge only when no schedule user is known, since in that case no attendance result will
     * follow to show it. For example, if open events returns 2 items while scheduleUser is set,
     * the text becomes "2" but stays invisible, and a later attendance result of 1 makes it "3"
     * and visible.
     */
    @Override
	public void callbackControllerListener(String eventId, JSONArray result) {
        if (eventId.equals(EVENT_NUMBER_CHECKINS)) {
            if (result != null) {
                int n = result.length();
                if (n > 0) {
                    totalCheckins += n;
                    numberCheckins.setText(String.valueOf(totalCheckins));
                    if (scheduleManager.scheduleUser == null && totalCheckins > 0) {
                        numberCheckins.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (eventId.equals(EVENT_ATTENDANCE_SCHEDULE)) {
            if (result != null) {
                int n = result.length();
                if (n > 0) {
                    totalCheckins += n;
                    numberCheckins.setText(String.valueOf(totalCheckins));
                }
            }
            // This check sits outside the null and empty checks, so an earlier open-events count
            // still becomes visible when the attendance result is empty.
            if (totalCheckins > 0) {
                numberCheckins.setVisibility(View.VISIBLE);
            }
        }
	}

	@Override
	public void showRequestError(int requestId, String message) {
	}

    /**
     * Cancels the timer, drops its cancelled tasks, and clears the field so a second call does
     * nothing.
     */
    private void removeTaskWaiting() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Scales uniformly by the larger of the two ratios so the target box is fully covered, then
     * crops the overflow evenly from both sides. For example, 400x200 into 100x100 gives ratios
     * 0.25 and 0.5, scales to 200x100, and crops from x=50 to return 100x100.
     */
    public static Bitmap scaleCropToFit(Bitmap original, int targetWidthPx, int targetHeightPx) {
        // Get current dimensions AND the desired bounding box
        int width = original.getWidth();
        int height = original.getHeight();

        float widthRatio = (float) targetWidthPx / width;
        float heightRatio = (float) targetHeightPx / height;
        float scaledWidth, scaledHeight;
        int cropX = 0;
        int cropY = 0;

        // Choosing the larger ratio makes both scaled sides at least the target size, so only one
        // axis needs cropping.
        if (widthRatio > heightRatio) {
            scaledWidth = targetWidthPx;
            scaledHeight = height * widthRatio;
            cropY = (int) ((scaledHeight - targetHeightPx) / 2);
        } else {
            scaledHeight = targetHeightPx;
            scaledWidth = width * heightRatio;
            cropX = (int) ((scaledWidth - targetWidthPx) / 2);
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, (int) scaledWidth, (int) scaledHeight, true);

        return Bitmap.createBitmap(scaledBitmap, cropX, cropY, targetWidthPx, targetHeightPx);
    }

    /**
     * Gives controllers the host activity's base context.
     */
    @Override
    public Context getListenerContext() {
        return parentActivity.getBaseContext();
    }

    public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

}
