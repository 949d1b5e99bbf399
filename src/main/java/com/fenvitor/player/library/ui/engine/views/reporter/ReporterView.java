/*
 * Builds a report screen where the user attaches one piece of media (a camera photo or video, a
 * recorded audio clip or a gallery image), writes a message and contact details, and sends them
 * through ReportsManager. generateView inflates the layout, wires the listeners, starts the
 * photo-saving pipeline and the picker and permission bus subscriptions, then clicks the camera
 * button so the camera screen opens first. Each capture path stores a ReportAttachment in
 * reportAttachment and draws it in contentPreview, and the send flow reads that field. When a
 * permission is missing, the permission bus subscriber resumes the action by request code. clean
 * releases the camera, recorder, player and subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvitor.player.library.GlideApp;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.SingleVideoPlayer;
import com.fenvitor.player.library.managers.reporter.ReportsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermission;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermissionsBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ragnarok.rxcamera.RxCamera;
import com.ragnarok.rxcamera.RxCameraData;
import com.ragnarok.rxcamera.SurfaceCallback;
import com.ragnarok.rxcamera.config.CameraUtil;
import com.ragnarok.rxcamera.config.RxCameraConfig;
import com.ragnarok.rxcamera.config.RxCameraConfigChooser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Radio reporter screen: lets the user take a picture, record a video or an audio clip,
 * or pick an image from the device gallery, and send it together with a message
 * and contact details as a news report.
 */
public class ReporterView extends UIComponent implements TextureView.SurfaceTextureListener, SurfaceCallback.SurfaceListener {

    //permission request codes
    public final static int REQUEST_CAMERA = 1000;
    /**
     * The permission bus subscriber in generateView switches on these codes to resume the action
     * that asked for permissions. A camera result opens the back camera, a gallery result loads
     * the images and an audio result starts recording. The three values must stay distinct, or one
     * result would trigger another action.
     */
    public final static int REQUEST_GALLERY = 1001;
    public final static int REQUEST_AUDIO = 1002;

    //camera modes
    private final static int MODE_PICTURE = 100;
    /**
     * cameraMode holds one of these two values. The shoot button takes a picture only when the
     * mode equals MODE_PICTURE and treats any other value as video, starting or stopping a
     * recording on each tap.
     */
    private final static int MODE_VIDEO = 101;

    /**
     * Both constants begin with a slash, so startRecording can append them to a directory path
     * without adding its own separators.
     */
    private static final String DIR_NAME = "/FenviTor";
    private static final String FILE_NAME = "/AudioNow-Record-";
    /**
     * Used only by the recorder and player prepare-failure logs; the other log calls in this class
     * use TAG.
     */
    private static final String LOG_TAG = "SoundRecorder";

    public static final String RECORD_FILE = "record_file";

    //list of all images on the device
    private List<Image> photos = new ArrayList<>();
    //full list of device albums
    private List<Album> mAlbumsList = new ArrayList<>();
    //gallery UI state
    private ToggleButton deviceGalleryBtn, foldersBtn;
    /**
     * Only photosLayoutManager (three columns) stays on the recycler; the adapter's span size
     * lookup is copied into it each time the adapter is swapped.
     */
    private GridLayoutManager gridLayoutManager, photosLayoutManager;
    /**
     * devicePhotoAdapter shows every device image, while folderAdapter is rebuilt by openAlbum for
     * the images of one album and dropped in clean.
     */
    private DevicePhotoAdapter devicePhotoAdapter, folderAdapter;
    private DeviceFolderAdapter deviceFolderAdapter;
    private TextView folderName;
    private View loadingView, backBtn;
    private RecyclerView photosRecycler;
    /**
     * Set by the first gallery load and closed when the rows have been read, but kept non-null so
     * that openGallery does not load a second time.
     */
    private Cursor imageCursor;
    /**
     * True while a gallery load is running, so that a repeated click does not start a second one.
     * Both the success and the error callbacks reset it. If loadThumbs throws, imageCursor stays
     * null and the next openGallery tries again.
     */
    private boolean galleryLoading = false;
    private SpinKitView spinKitView;

    /**
     * Drives the audio button: PREPARED records, RECORDING stops, RECORDED plays, PLAYING pauses
     * and PAUSED resumes. The delete button returns to PREPARED. startTimer also reads this field
     * to decide whether the audio timer shows the tick count or the player position.
     */
    private RecorderState recorderState = RecorderState.PREPARED;

    //content preview UI state
    private ImageView contentPreview, audioBtn, cameraBtn, videoBtn, galleryBtn, cameraShootBtn, cameraSwitchBtn, prevContent, audioRecordBtn, flashBtn;
    /**
     * Its children are cast to ImageView in setActiveControl, so the layout must hold only
     * ImageViews here.
     */
    private ViewGroup controlButtons;
    private View audioPreview, cameraPreview, galleryPreview, newsPreview, audioDeleteBtn, sendReportBtn,
            mediaContentPreview, mediaContentClose, sendingView;
    private EditText userMessage;
    private TextView cameraTimer, audioTimer, prevText, audioLength, prevTitle, prevContactLabel, sendingMessage;
    private EditText userName, phoneNumber, emailAddress;
    private ImageView mediaPicturePreview;
    private PlayerView mediaVideoPreview;
    private TextureView textureView;
    private View sendBtn;

    /**
     * Column name for the thumbnail row id in the MatrixCursor built by loadThumbs; openGallery
     * reads it back under the same name, so both sides must use this constant.
     */
    private final static String THUMB_ID = "thumb_id";
    /**
     * Thumbnail content uris are built by appending a thumbnail id to this base, for example id 15
     * becomes the thumbnails uri followed by /15.
     */
    private final static Uri thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    private final static Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Last Image produced by the photo pipeline. It is stored even when writing the file failed
     * and its uri is null.
     */
    private Image savedImage;
    /**
     * The single attachment of the report. Taking a photo, stopping a video, stopping an audio
     * recording or picking a gallery image replaces it. Null means the report has no media, and
     * the send button then passes a null file path.
     */
    private ReportAttachment reportAttachment;

    public static final String TYPENAME = "reporter";

    //current flash state: possible values:  “auto”, “off”, “on”
    private String flashState = "auto";

    //current active screen
    private Screen currentScreen;

    /**
     * Static, so the values are shared by every instance of this view. startRecording sets both,
     * and playback, deletion and the audio attachment read audioFilePath afterwards.
     */
    private static String directoryName = null;
    private static String audioFilePath = null;

    /**
     * A one-second interval shared by the video timer, audio recording and audio playback.
     * stopTimer and clean unsubscribe it.
     */
    private Subscription timerSubscription;
    /**
     * Seconds counted by the current timer run: the first tick is 0, so a run stopped after the
     * tick for 12 leaves 12. Recording and playback start it at 0, and the record button shows it
     * as the clip length.
     */
    private long recLength = 0;
    private MediaRecorder mediaRecorder = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Set when recording starts; cancelRecording deletes the file on disk only when it is true.
     */
    private boolean recording = false;
    private boolean playing = false;
    private File recDir = null;
    private Handler handler = new Handler();
    private RxCamera camera;
    /**
     * Starts in picture mode; switchScreen sets it to MODE_VIDEO only for the VIDEO screen.
     */
    private int cameraMode = MODE_PICTURE;
    /**
     * Subscription of the photo-saving chain set up in initPhotoPipeline, released in clean.
     */
    private Subscription fileSubscription;
    private SingleVideoPlayer videoPlayer;
    /**
     * Hands bitmaps from processPhoto to the chain in initPhotoPipeline, which writes them to the
     * media store, so decoding and saving are separate stages.
     */
    private EventBus<Bitmap> savePhotoTask = new EventBus<>();
    /**
     * Both are created in generateView and unsubscribed in clean. clean assumes generateView ran
     * first, because it calls unsubscribe on them without a null check.
     */
    private Subscription permissionSubscription, photoBus;

    /**
     * True while the news preview panel is open. onBackPressed reads it to close the panel instead
     * of passing the back press on.
     */
    private boolean inPreviewScreen;

    /**
     * UI object constructor
     */
    public ReporterView(final AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * Builds the descriptor for this component, typed with TYPENAME (the same value getTYPENAME
     * returns), with the boolean attributes hide_player and hide_banner set to true.
     */
    public static UIObject createUIObject(UIComponent parent) {
        UIObject object = new UIObject(TYPENAME, parent);
        object.getParams().addAttribute(new UIAttribute("hide_player", true));
        object.getParams().addAttribute(new UIAttribute("hide_banner", true));
        return object;
    }

    /**
     * Inflate the reporter layout and wire up its views
     */
    @Override
    protected View generateView() {
        // Inflated without a parent, so the root's layout parameters are not resolved against any
        // container here.
        View view = getLayoutInflater().inflate(R.layout.an_reporter_view, null);

        //camera preview views
        cameraPreview = view.findViewById(R.id.camera_preview);
        textureView = (TextureView) view.findViewById(R.id.texture_view);
        cameraSwitchBtn = (ImageView) view.findViewById(R.id.camera_switch_btn);
        cameraShootBtn = (ImageView) view.findViewById(R.id.camera_capture_btn);
        cameraTimer = (TextView) view.findViewById(R.id.camera_timer);

        //audio preview views
        audioPreview = view.findViewById(R.id.audio_preview);
        audioTimer = (TextView) view.findViewById(R.id.audio_timer);
        // The layout holds a FloatingActionButton, which is an ImageView, so it fits the ImageView
        // field and setImageResource works for every state icon.
        audioRecordBtn = (FloatingActionButton) view.findViewById(R.id.audio_record_btn);

        //image  preview view
        contentPreview = (ImageView) view.findViewById(R.id.image_preview);

        //control buttons
        controlButtons = (ViewGroup) view.findViewById(R.id.content_buttons);
        cameraBtn = (ImageView) view.findViewById(R.id.camera_btn);
        videoBtn = (ImageView) view.findViewById(R.id.video_btn);
        galleryBtn = (ImageView) view.findViewById(R.id.gallery_btn);
        audioBtn = (ImageView) view.findViewById(R.id.audio_btn);
        userMessage = (EditText) view.findViewById(R.id.user_message);
        sendBtn = view.findViewById(R.id.send_btn);

        //gallery preview
        galleryPreview = view.findViewById(R.id.gallery_preview);
        photosRecycler = (RecyclerView) view.findViewById(R.id.photos_recycler);
        flashBtn = (ImageView) view.findViewById(R.id.flash_btn);
        loadingView = view.findViewById(R.id.loading_view);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit);

        //news report preview
        newsPreview = view.findViewById(R.id.news_preview);
        prevContent = (ImageView) view.findViewById(R.id.prev_content);
        prevText = (TextView) view.findViewById(R.id.prev_text);
        audioDeleteBtn = view.findViewById(R.id.audio_delete_btn);
        audioLength = (TextView) view.findViewById(R.id.audio_length);
        sendReportBtn = view.findViewById(R.id.send_report_btn);
        userName = (EditText) view.findViewById(R.id.username);
        emailAddress = (EditText) view.findViewById(R.id.email);
        phoneNumber = (EditText) view.findViewById(R.id.phone_number);
        sendingView = view.findViewById(R.id.sending_view);

        //media preview container
        mediaContentPreview = view.findViewById(R.id.media_content_preview);
        mediaPicturePreview = (ImageView) view.findViewById(R.id.picture_content_preview);
        mediaVideoPreview = (PlayerView) view.findViewById(R.id.exo_view);
        mediaContentClose = view.findViewById(R.id.media_content_close);

        //strings
        prevTitle = (TextView) view.findViewById(R.id.prev_title);
        prevContactLabel = (TextView) view.findViewById(R.id.prev_contact_label);
        sendingMessage = (TextView) view.findViewById(R.id.sending_message);

        // Set once here; sendingView, which holds this text, is shown only while a report is being
        // sent.
        sendingMessage.setText(StringsManager.getInstance().getString(R.string.an_report_delivery_in_progress));

        // Registering this view makes onSurfaceTextureDestroyed close and drop the camera when the
        // texture goes away.
        textureView.setSurfaceTextureListener(this);

        //set up icons
        setActiveControl(cameraBtn);

        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        photosRecycler.setLayoutManager(gridLayoutManager);


        deviceGalleryBtn = (ToggleButton) view.findViewById(R.id.gallery_view);
        foldersBtn = (ToggleButton) view.findViewById(R.id.folders_view);
        backBtn = view.findViewById(R.id.back_btn);
        folderName = (TextView) view.findViewById(R.id.album_name);


        //create and set a new grid layout to the photo recycler
        photosLayoutManager = new GridLayoutManager(getContext(), 3);
        // Replaces the two-column manager set a few lines above. The span lookup is only taken
        // from an adapter when the gallery toggles or openAlbum swap adapters.
        photosRecycler.setLayoutManager(photosLayoutManager);

        //create new adapters
        devicePhotoAdapter = new DevicePhotoAdapter(getContext(), photos);
        // Both adapters keep references to the photos and mAlbumsList lists, so openGallery fills
        // those lists in place and calls notifyDataSetChanged rather than building new adapters.
        deviceFolderAdapter = new DeviceFolderAdapter(mAlbumsList);

        //set default adapter
        photosRecycler.setAdapter(devicePhotoAdapter);

        // Listeners must exist before the performClick at the end of this method, because that
        // click runs cameraBtn's listener to open the first screen.
        setClickListeners();

        // The pipeline subscribes to savePhotoTask here, before the camera is opened and before
        // any picture can be posted to it.
        initPhotoPipeline();

        // sendReport is reached later through ReportsManager.getInstance, so the manager is
        // initialized with this view's context before any report can be sent.
        ReportsManager.initialize(view.getContext());

        // Items on the picker bus decide what a gallery tap does: an Image becomes the attachment
        // and an Album opens its images in the grid. Objects of any other type are ignored.
        photoBus = PhotoPickerBus.getInstance().observe().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof Image) {
                    selectImage((Image) o);
                } else if (o instanceof Album) {
                    openAlbum((Album) o);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        //set click listeners
        setClickListeners();

        //set string values
        setStrings();

        //listen to permissions response bus
        permissionSubscription = UserPermissionsBus.getInstance().observe().
                subscribe(new Action1<UserPermission>() {
                    @Override
                    public void call(UserPermission userPermission) {

                        Log.d(TAG, "permissionSubscription " + userPermission);
                        // An empty permissions array is how Android reports an interrupted
                        // request, so nothing is resumed and the user has to tap again.
                        if (userPermission.getPermissions() == null || userPermission.getPermissions().length == 0) {
                            //operation cancelled
                            return;
                        }

                        //handle the result
                        boolean isGranted = true;
                        // The grant results are ANDed, so every requested permission must be
                        // granted. For the camera request, results of granted, denied, granted
                        // give false, and the camera does not open.
                        for (int result : userPermission.getGrantResults()) {
                            isGranted = isGranted && (result == PackageManager.PERMISSION_GRANTED);
                        }

                        if (isGranted) {
                            //continue the action that asked for the permissions
                            switch (userPermission.requestCode) {
                                // The camera and video screens share this code. cameraMode is
                                // already set by switchScreen, so opening the back camera here
                                // serves both modes. Codes not listed in the switch are ignored.
                                case REQUEST_CAMERA:
                                    openCamera(CameraUtil.getBackCameraId());
                                    break;

                                case REQUEST_GALLERY:
                                    openGallery();
                                    break;

                                case REQUEST_AUDIO:
                                    startRecording();
                                    break;
                            }
                        }

                    }
                }, new
                        Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });


        // The player renders into the exo view of the media preview overlay; showMediaPreview
        // starts it and the close button stops it.
        videoPlayer = new SingleVideoPlayer(getContext(), mediaVideoPreview);

        //open camera
        cameraBtn.performClick();

        // Before this return, the performClick on cameraBtn has run switchScreen(CAMERA). Because
        // currentScreen is still null, that call does not return early: it checks permissions and
        // opens the back camera or asks for access.
        return view;
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_radio_reporter);
    }

    /**
     * Both toggle buttons get the same text for their on and off states, so their labels do not
     * change when the checked state flips.
     */
    private void setStrings() {
        //set localized strings
        userName.setHint(StringsManager.getInstance().getString(R.string.an_name));
        emailAddress.setHint(StringsManager.getInstance().getString(R.string.an_email));
        phoneNumber.setHint(StringsManager.getInstance().getString(R.string.an_phone_number));
        prevTitle.setText(StringsManager.getInstance().getString(R.string.an_news_ready));
        prevContactLabel.setText(StringsManager.getInstance().getString(R.string.an_provide_contact_details));

        //gallery
        deviceGalleryBtn.setTextOff(StringsManager.getInstance().getString(R.string.an_gallery));
        deviceGalleryBtn.setTextOn(StringsManager.getInstance().getString(R.string.an_gallery));

        foldersBtn.setTextOff(StringsManager.getInstance().getString(R.string.an_device_folders));
        foldersBtn.setTextOn(StringsManager.getInstance().getString(R.string.an_device_folders));

        userMessage.setHint(StringsManager.getInstance().getString(R.string.an_write_message));
    }

    private void setClickListeners() {
        //image capture
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is applied before switchScreen, so it is refreshed even when
                // switchScreen returns early for the screen already shown.
                setActiveControl(v);
                switchScreen(Screen.CAMERA);
            }
        });

        //video capture
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveControl(v);
                switchScreen(Screen.VIDEO);
                // The timer text is reset on every tap of the video button, including when the
                // video screen is already showing.
                cameraTimer.setText(TimeUtil.formatTime(0L));
            }
        });

        //audio capture
        audioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveControl(v);
                switchScreen(Screen.AUDIO);
            }
        });

        //gallery
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveControl(v);
                switchScreen(Screen.GALLERY);
            }
        });

        deviceGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its own checked state when clicked. Setting both states
                // explicitly makes the pair act as a radio group, so tapping the already checked
                // button leaves it checked.
                deviceGalleryBtn.setChecked(true);
                foldersBtn.setChecked(false);
                photosRecycler.setAdapter(devicePhotoAdapter);
                // The span lookup must match the adapter just set, because the layout manager
                // keeps whichever lookup it was given last.
                photosLayoutManager.setSpanSizeLookup(devicePhotoAdapter.getSpanSizeLookup());
            }
        });

        foldersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the gallery toggle: this button is checked, the other is unchecked, and
                // the folder adapter and its span lookup replace the photo grid.
                foldersBtn.setChecked(true);
                deviceGalleryBtn.setChecked(false);
                photosRecycler.setAdapter(deviceFolderAdapter);
                photosLayoutManager.setSpanSizeLookup(deviceFolderAdapter.getSpanSizeLookup());
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes what openAlbum changed, then clicks foldersBtn so the folder adapter and
                // its span lookup replace the album's adapter.
                backBtn.setVisibility(View.GONE);
                folderName.setVisibility(View.GONE);
                deviceGalleryBtn.setVisibility(View.VISIBLE);
                foldersBtn.setVisibility(View.VISIBLE);
                foldersBtn.performClick();
            }
        });

        //start picture capture or video recording
        cameraShootBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no open camera the tap does nothing, for example after the surface was
                // destroyed and camera set to null.
                if (checkCamera()) {
                    if (cameraMode == MODE_PICTURE) {
                        // The picture data arrives in the subscriber and goes to processPhoto,
                        // which decodes it off the main thread. The current flashState value is
                        // passed with the request, so the flash button's choice applies to this
                        // shot.
                        camera.request().
                                takePictureRequest(true, new com.ragnarok.rxcamera.request.Func() {
                                    @Override
                                    public void call() {
                                        //picture is about to be taken
                                    }
                                }, 2000, 2000, flashState)
                                .subscribe(new Action1<RxCameraData>() {
                                    @Override
                                    public void call(RxCameraData rxCameraData) {
                                        processPhoto(rxCameraData);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
                    } else {
                        //video recording
                        if (!camera.isRecording()) {
                            camera.startVideoRecording();
                            startTimer();
                        } else {
                            // The returned string is a plain file path. Uri.parse keeps it intact,
                            // so getPath later gives the same path back when the report is sent.
                            String uri = camera.stopVideoRecording();
                            reportAttachment = new ReportAttachment(ReportAttachment.Type.Video, Uri.parse(uri));
                            // A video attachment is drawn through the frame loader, which asks
                            // Glide for a bitmap of the video file rather than loading it as an
                            // image.
                            setContentPreviewAsFrame(reportAttachment);
                            stopTimer();
                        }
                    }
                }
            }
        });

        //switch camera
        cameraSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        //cycle camera flash states
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles auto, on, off and back to auto, with the icon matching the new state. Any
                // unexpected value falls back to auto.
                switch (flashState) {
                    case "auto":
                        flashState = "on";
                        flashBtn.setImageResource(R.drawable.ic_flash_on_48dp);
                        break;
                    case "on":
                        flashState = "off";
                        flashBtn.setImageResource(R.drawable.ic_flash_off_48dp);
                        break;

                    case "off":
                        flashBtn.setImageResource(R.drawable.ic_flash_auto_48dp);
                        flashState = "auto";
                        break;

                    default:
                        flashBtn.setImageResource(R.drawable.ic_flash_auto_48dp);
                        flashState = "auto";
                        break;
                }
            }
        });

        //record / stop recording / play / pause / resume
        audioRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (recorderState) {
                    case PREPARED:
                        // The stop icon is shown right away, even when the permission dialog is
                        // still pending. If access is granted later, the permission bus subscriber
                        // starts the recording.
                        checkAudioPermissions();
                        audioRecordBtn.setImageResource(R.drawable.an_audio_stop);
                        break;

                    case RECORDING:
                        // stopRecording writes the bare length into audioLength, and the lines
                        // below overwrite it with a " / " prefix. For recLength 12 the text reads
                        // " / " followed by the formatted 12 seconds, beside a timer reset to zero
                        // for playback.
                        stopRecording();
                        audioRecordBtn.setImageResource(R.drawable.an_record_play);
                        audioLength.setVisibility(View.VISIBLE);
                        audioDeleteBtn.setVisibility(View.VISIBLE);
                        audioLength.setText(" / " + TimeUtil.formatTime(recLength));
                        audioTimer.setText(TimeUtil.formatTime(0L));
                        break;

                    case RECORDED:
                        // From RECORDED a new MediaPlayer is built. From PAUSED, resumePlaying
                        // continues the existing player instead.
                        startPlaying();
                        audioRecordBtn.setImageResource(R.drawable.an_audio_stop);
                        break;

                    case PLAYING:
                        stopPlaying();
                        audioRecordBtn.setImageResource(R.drawable.an_record_play);
                        break;

                    case PAUSED:
                        resumePlaying();
                        audioRecordBtn.setImageResource(R.drawable.an_audio_stop);
                        break;
                }
            }
        });

        audioDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancelRecording releases any recorder or player, deletes the file if a recording
                // happened, and clears the preview. The lines below reset the audio screen to its
                // first state.
                cancelRecording();
                recorderState = RecorderState.PREPARED;
                audioTimer.setText(TimeUtil.formatTime(0L));

                audioDeleteBtn.setVisibility(View.GONE);
                audioLength.setVisibility(View.GONE);

                audioRecordBtn.setImageResource(R.drawable.an_audio_record);
                recorderState = RecorderState.PREPARED;
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lets onBackPressed close this panel instead of leaving the screen.
                inPreviewScreen = true;
                //shows the preview message view
                newsPreview.setVisibility(View.VISIBLE);

                // The drawable and the message text are copied at this tap. Sending reads
                // prevText, so later edits to userMessage are not sent until the send button is
                // tapped again.
                prevContent.setImageDrawable(contentPreview.getDrawable());
                prevText.setText(userMessage.getText());

            }
        });

        sendReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isReportIncomplete()) {
                    // When the check reports the report as incomplete, only a short toast is shown
                    // and nothing is sent.
                    Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_report_delivery_incomplete), Toast.LENGTH_SHORT).show();
                } else {

                    // The sending overlay stays visible until one of the two callbacks below hides
                    // it.
                    sendingView.setVisibility(View.VISIBLE);
                    // Image attachments are media store content uris, so getPathFromMediaUri
                    // resolves them to a file path. Video and audio uris were parsed from plain
                    // paths, so getPath returns the path directly. With no attachment the file
                    // path stays null.
                    String fileUrl = null;
                    if (reportAttachment != null) {
                        if (reportAttachment.getType() == ReportAttachment.Type.Image) {
                            fileUrl = getPathFromMediaUri(reportAttachment.getUri());
                        } else {
                            fileUrl = reportAttachment.getUri().getPath();
                        }
                    }

                    // Arguments go in the order station id, name, phone, email, message, file
                    // path. On success a toast is shown, the overlay is hidden and the screen goes
                    // back. On error the overlay is hidden and the user stays on the form to try
                    // again.
                    ReportsManager.getInstance().sendReport(getStationId(), userName.getText().toString(), phoneNumber.getText().toString(),
                            emailAddress.getText().toString(), prevText.getText().toString(), fileUrl)
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_report_delivery_success), Toast.LENGTH_SHORT).show();
                                    sendingView.setVisibility(View.GONE);
                                    goBack();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    sendingView.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_report_delivery_error), Toast.LENGTH_SHORT).show();
                                }
                            });

                }

            }
        });

        contentPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showMediaPreview returns at once when there is no attachment, so tapping an
                // empty preview does nothing.
                showMediaPreview(reportAttachment);
            }
        });

        mediaContentClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the player and clearing the bitmap before hiding the views means a
                // closed overlay does not keep playing or hold the last picture.
                videoPlayer.stop();
                mediaContentPreview.setVisibility(View.GONE);
                mediaPicturePreview.setImageBitmap(null);
                mediaPicturePreview.setVisibility(View.GONE);

                mediaVideoPreview.setVisibility(View.GONE);

            }
        });
    }

    private boolean isReportIncomplete() {
        return reportAttachment == null && userName.getText().toString().trim().isEmpty()
                && phoneNumber.getText().toString().trim().isEmpty()
                && emailAddress.getText().toString().trim().isEmpty()
                && prevText.getText().toString().trim().isEmpty();
    }

    /**
     * Wraps the camera data in an Observable that emits it once. The data is decoded and rotated
     * on an io thread, and the bitmap is posted to savePhotoTask on the main thread for
     * initPhotoPipeline to save.
     */
    private void processPhoto(final RxCameraData rxCameraData) {
        Observable.create(new Observable.OnSubscribe<RxCameraData>() {
            @Override
            public void call(Subscriber<? super RxCameraData> subscriber) {
                subscriber.onNext(rxCameraData);
            }
        }).
                map(new Func1<RxCameraData, Bitmap>() {
                    @Override
                    public Bitmap call(RxCameraData rxCameraData) {
                        // Decodes the whole byte array, then redraws it through the camera's
                        // rotate matrix. For example, a 90-degree matrix turns a 4000x3000 frame
                        // into 3000x4000.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                rxCameraData.cameraData, 0, rxCameraData.cameraData.length);
                        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(),
                                rxCameraData.rotateMatrix, false);
                        // a matrix that changes nothing hands back the same bitmap
                        if (resultBitmap != bitmap) {
                            bitmap.recycle();
                        }
                        return resultBitmap;
                    }
                }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // Posting hands ownership of the bitmap to the save chain, which recycles
                        // it after writing the JPEG.
                        savePhotoTask.post(bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * subscribeOn(computation) only affects the subscription. The observeOn(mainThread) before map
     * places both the map and the subscriber on the main thread, so compressing and writing the
     * file run there. The map returns an Image whose uri is set only after a successful write.
     */
    private void initPhotoPipeline() {
        fileSubscription = savePhotoTask.observe().
                subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).
                map(new Func1<Bitmap, Image>() {
                    @Override
                    public Image call(Bitmap bitmap) {
                        Image result = new Image();
                        File f = null;
                        // The directory is only created when write permission is held; the File
                        // object then names the same folder that openCamera uses for videos.
                        if (ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            f = new File(Environment.getExternalStorageDirectory(), "AudioNow");
                            f.mkdirs();
                        }

                        //save the bitmap to the directory
                        String filename = "an_" + Calendar.getInstance().getTime().getTime() + ".jpg";

                        // The file name joins an_ with the current milliseconds and .jpg, so two
                        // pictures taken in different milliseconds get different names.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.TITLE, filename);
                        // The bucket id is the hash of the directory path, the same for every
                        // photo saved here, so they all fall into one album when the gallery
                        // groups by BUCKET_ID.
                        values.put(MediaStore.Images.Media.BUCKET_ID, f.getAbsolutePath().hashCode());
                        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "AudioNow");
                        values.put(MediaStore.Images.Media.DESCRIPTION, "AudioNow Picture");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                        // from Android 10 the media store places the file itself and refuses a path
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Images.Media.DATA, f.getAbsolutePath() + "/" + filename);
                        }

                        // insert creates the media store row and returns its content uri. The JPEG
                        // bytes are then streamed into that uri.
                        Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);

                        try {
                            OutputStream outstream = getContext().getContentResolver().openOutputStream(uri);
                            // Compressed as JPEG at quality 70. The bitmap is recycled afterwards,
                            // since nothing else uses it once the file is written.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outstream);
                            outstream.close();
                            bitmap.recycle();

                            Log.d(TAG, "file saved to=" + uri);

                            // The uri is set only when the write succeeds. On failure the Image is
                            // still returned without it and does not become the attachment.
                            result.setUri(uri);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return result;

                    }
                }).

                subscribe(new Action1<Image>() {
                    @Override
                    public void call(Image image) {

                        // savedImage is stored even for a failed write; only an Image with a uri
                        // replaces the attachment and the preview.
                        savedImage = image;
                        if (image.getUri() == null) {
                            return;
                        }
                        reportAttachment = new ReportAttachment(ReportAttachment.Type.Image, image.getUri());
                        setContentPreview(reportAttachment);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Closes the open camera, flips between the back and front ids, sets the icon for the new side
     * and reopens. A closed camera makes the tap do nothing.
     */
    private void switchCamera() {
        if (checkCamera()) {
            int cameraId = camera.getConfig().currentCameraId;
            if (camera != null) {
                camera.closeCamera();
            }

            if (cameraId == CameraUtil.getBackCameraId()) {
                cameraId = CameraUtil.getFrontCameraId();
            } else {
                cameraId = CameraUtil.getBackCameraId();
            }

            //set camera button asset
            if (cameraId == CameraUtil.getFrontCameraId()) {
                cameraSwitchBtn.setImageResource(R.drawable.ic_camera_front_48dp);
            } else {
                cameraSwitchBtn.setImageResource(R.drawable.ic_camera_rear_48dp);
            }

            openCamera(cameraId);
        }
    }

    /**
     * Highlight the given control button and dim all the others
     *
     * @param v the active control
     */
    private void setActiveControl(View v) {
        // Every child of controlButtons gets the inactive tint first, so only the view passed in
        // keeps the active tint. A non-ImageView passed in leaves all children dimmed.
        for (int i = 0; i < controlButtons.getChildCount(); i++) {
            ImageView view = (ImageView) controlButtons.getChildAt(i);
            view.setColorFilter(getContext().getResources().getColor(R.color.an_reporter_inactive_color));
        }

        if (v instanceof ImageView) {
            ((ImageView) v).setColorFilter(getContext().getResources().getColor(R.color.an_reporter_active_color));
        }
    }

    private void openCamera(int cameraId) {

        // Returns early when the requested camera is already open. Switching between the photo and
        // video screens therefore changes only cameraMode and keeps the running preview.
        if (camera != null && camera.isOpenCamera() && cameraId == camera.getConfig().currentCameraId) {
            return;
        }

        // The directory for recorded videos. It stays null when storage permission is missing, and
        // that null is what the config receives.
        File f = null;
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            f = new File(Environment.getExternalStorageDirectory(), "AudioNow");
            f.mkdirs();
        }

        RxCameraConfigChooser configChooser = RxCameraConfigChooser.obtain();

        // The flash button is hidden for the front camera and shown for the back one, so the flash
        // can only be cycled while the back camera is selected.
        if (cameraId == CameraUtil.getFrontCameraId()) {
            configChooser.useFrontCamera();
            flashBtn.setVisibility(View.GONE);
        } else {
            flashBtn.setVisibility(View.VISIBLE);
            configChooser.useBackCamera();
        }

        // Requests autofocus, video recording, a 30 fps preview and a preferred 1280x720 preview
        // size. Passing this view as the surface listener makes onSurfaceAvailable recompute the
        // texture transform.
        RxCameraConfig config = configChooser.setAutoFocus(true)
                .allowVideoRecording(true)
                .setPreferPreviewFrameRate(30, 30)
                .setPreferPreviewSize(new Point(1280, 720), false)
                .setHandleSurfaceEvent(true)
                .setVideoRecorginDir(f)
                .setSurfaceListener(this)
                .get();

        Log.d(TAG, "config: " + config);

        // The chain opens the camera, stores it so checkCamera works, binds the texture, starts
        // the preview, then fits the texture transform on the main thread. Failures are only
        // logged, so a camera that did not open leaves the shoot button inert.
        RxCamera.open(getContext(), config)
                .flatMap(new Func1<RxCamera, Observable<RxCamera>>() {//bind texture to camera
                    @Override
                    public Observable<RxCamera> call(RxCamera rxCamera) {
                        Log.d(TAG, "isopen: " + rxCamera.isOpenCamera() + ", thread: " + Thread.currentThread());
                        // The field is set here, before the preview starts, so a tap during
                        // binding already sees an open camera.
                        camera = rxCamera;
                        return camera.bindTexture(textureView);
                    }
                })
                .flatMap(new Func1<RxCamera, Observable<RxCamera>>() {//start preview actively
                    @Override
                    public Observable<RxCamera> call(RxCamera rxCamera) {
                        Log.d(TAG, "isbindsurface: " + rxCamera.isBindSurface() + ", thread: " + Thread.currentThread());

                        return rxCamera.startPreview();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RxCamera>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "open camera error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(RxCamera rxCamera) {
                        camera = rxCamera;
                        Log.d(TAG, "open camera success: " + camera);

                        // The preview size's y goes in as the width and its x as the height: a
                        // 1280x720 preview becomes width 720 and height 1280.
                        updateTextureMatrix(camera.getFinalPreviewSize().y, camera.getFinalPreviewSize().x);
                    }
                });

        //tap to focus and meter on the touched area
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without an open camera the touch is not handled.
                if (!checkCamera()) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final float x = event.getX();
                    final float y = event.getY();
                    // Converts the touch point, together with the view's width and height, into a
                    // camera area rectangle for focusing and metering.
                    final Rect rect = CameraUtil.transferCameraAreaFromOuterSize(
                            new Point((int) x, (int) y),
                            new Point(textureView.getWidth(), textureView.getHeight()), 100
                    );
                    // A single area with weight 1000, the top of the range that Camera.Area
                    // allows.
                    List<Camera.Area> areaList = Collections.singletonList(new Camera.Area(rect, 1000));
                    // zip runs the focus and metering actions together and emits once both have
                    // emitted. The result only feeds the log.
                    Observable.zip(camera.action().areaFocusAction(areaList), camera.action().areaMeterAction(areaList),
                            new Func2<RxCamera, RxCamera, Object>() {
                                @Override
                                public Object call(RxCamera rxCamera, RxCamera rxCamera2) {
                                    return rxCamera;
                                }
                            }).subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "area focus and metering failed: " + e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {
                            Log.d(TAG, String.format("area focus and metering success, x: %s, y: %s, area: %s", x, y, rect.toShortString()));
                        }
                    });
                }

                // Returning false leaves the event unconsumed for every action, including the
                // ACTION_DOWN handled above.
                return false;
            }
        });
    }

    private boolean checkCamera() {
        return camera != null && camera.isOpenCamera();
    }

    /**
     * Scales only the y axis. For a 1080x1920 view and a 720x1280 preview, both ratios are about
     * 1.78 and sy is 1. For a 1080x2160 view the surface ratio is 2.0, so sy is about 0.89 and the
     * image shrinks vertically. setScale has no pivot, so the scale is anchored at the top edge.
     */
    private void updateTextureMatrix(int previewWidth, int previewHeight) {

        int layoutWidth = this.textureView.getWidth();
        int layoutHeight = this.textureView.getHeight();
        float surfaceRatio = (float) layoutHeight / layoutWidth;
        float previewRatio = (float) previewHeight / previewWidth;
        //only the vertical axis is scaled to match the preview aspect ratio
        float sx = 1;
        float sy = 1 / surfaceRatio * previewRatio;

        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy);
        textureView.setTransform(matrix);
    }

    /**
     * display all images in the content provider on a background thread
     */
    private void openGallery() {

        //load only once
        if (imageCursor == null && !galleryLoading) {
            // Set before the background work starts so that a second tap during loading is
            // ignored.
            galleryLoading = true;
            loadingView.setVisibility(View.VISIBLE);
            Drawable wanderingCubes = new CubeGrid();
            spinKitView.setIndeterminateDrawable(wanderingCubes);
            spinKitView.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
            // The source emits one cursor and never completes. subscribeOn(io) covers the doOnNext
            // too, so the rows are read off the main thread and the adapters are notified on it.
            Observable.create(new Observable.OnSubscribe<Cursor>() {
                                  @Override
                                  public void call(Subscriber<? super Cursor> subscriber) {
                                      Cursor result = loadThumbs();
                                      subscriber.onNext(result);
                                  }
                              }
            ).
                    doOnNext(new Action1<Cursor>() {
                        @Override
                        public void call(Cursor cursor) {
                            try {
                                // Kept in the field so openGallery's guard sees that a load
                                // already happened.
                                imageCursor = cursor;

                                ArrayList<String> allAlbumsBucketList = new ArrayList<>();
                                mAlbumsList.clear();

                                while (imageCursor.moveToNext()) {
                                    Image item = new Image();
                                    item.setId(imageCursor.getInt(imageCursor    //get the image file ID
                                            .getColumnIndexOrThrow(MediaStore.Images.Media._ID)));

                                    // The content uri is the media base uri with the image id
                                    // appended, for example id 42 gives the images media uri
                                    // followed by /42.
                                    Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            "" + item.getId());
                                    item.setUri(image);

                                    //check if a thumbnail is available
                                    int thumbId = imageCursor.getInt(imageCursor
                                            .getColumnIndexOrThrow(THUMB_ID));
                                    // Rows without a thumbnail have a null THUMB_ID, and
                                    // MatrixCursor.getInt reads that as 0, so such images get no
                                    // thumbnail id or uri.
                                    if (thumbId > 0) {
                                        item.setThumbId(thumbId);

                                        //create thumbnail uri
                                        Uri thumbnail = Uri.withAppendedPath(thumbUri,
                                                "" + item.getThumbId());
                                        item.setThumbUri(thumbnail);
                                    }

                                    //add image item to the list
                                    photos.add(item);

                                    // Groups images by BUCKET_ID. The first image of a bucket
                                    // creates its Album; later ones find it by the position of the
                                    // id in allAlbumsBucketList. Buckets A, B, A give two albums,
                                    // with A holding two images.
                                    Album album = new Album();
                                    //get the album for this item
                                    int bucketColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                                    album.setId(imageCursor.getString(bucketColumnIndex));
                                    if (!allAlbumsBucketList.contains(album.getId())) {
                                        //we don't have that album, add it
                                        bucketColumnIndex = imageCursor
                                                .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                                        album.setName(imageCursor.getString(bucketColumnIndex));
                                        bucketColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                                        // The cover is the first image of that bucket met in
                                        // cursor order, which is the newest one.
                                        album.setCoverId(imageCursor.getLong(bucketColumnIndex));

                                        mAlbumsList.add(album);
                                        allAlbumsBucketList.add(album.getId());
                                    } else {
                                        album = mAlbumsList.get(allAlbumsBucketList.indexOf(album.getId()));
                                        // Only images after the first raise the count, so whatever
                                        // Album starts with stands for the first one.
                                        album.setCount(album.getCount() + 1);
                                    }
                                    // Every image is added to its album's list and linked back to
                                    // it; openAlbum later shows that list.
                                    album.getImages().add(item);
                                    item.setAlbum(album);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                //close the cursor
                                if (imageCursor != null && !imageCursor.isClosed()) {
                                    // The cursor is closed whether parsing succeeded or not. The
                                    // field stays non-null, which is what keeps openGallery from
                                    // loading again.
                                    imageCursor.close();
                                }
                            }
                        }
                    }).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<Cursor>() {
                        @Override
                        public void call(Cursor cursor) {

                            // Runs on the main thread after the lists are filled, so both the
                            // photo grid and the folder grid pick up the new rows.
                            devicePhotoAdapter.notifyDataSetChanged();
                            deviceFolderAdapter.notifyDataSetChanged();
                            loadingView.setVisibility(View.GONE);
                            galleryLoading = false;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // loadingView stays visible after an error; only the flag is reset so
                            // another attempt can start.
                            galleryLoading = false;
                            throwable.printStackTrace();
                        }
                    });
        }

    }

    /**
     * loads a thumbnailed cursor
     *
     * @return a cursor with the images joined with their thumbnail ids
     */
    private Cursor loadThumbs() {

        // Time stamps around each query only feed the debug logs.
        long ms1 = System.currentTimeMillis();

        //cursor containing the thumbnails id
        Cursor left = getContext().getContentResolver().query( // query media store for thumbnails
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                "CAST(" + MediaStore.Images.Thumbnails.IMAGE_ID + " AS TEXT)");    // order

        // Thumbnail rows are sorted by IMAGE_ID as text so the joiner can walk them beside the
        // image rows.
        Log.d(TAG, "cursorThumbnails=" + (System.currentTimeMillis() - ms1));
        ms1 = System.currentTimeMillis();

        //cursor containing the images
        Cursor right = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                "CAST(" + MediaStore.Images.Media._ID + " AS TEXT)");

        // Image rows are sorted by _ID as text, the same order as the thumbnail rows.
        Log.d(TAG, "cursorImages=" + (System.currentTimeMillis() - ms1));
        String _id;
        String image_id;
        String display_name;
        String bucket_id;
        String bucket_display_name;
        Integer image_width;
        Integer image_height;

        // create matrixCursor that will contain all
        // CommonColumns of your interest merged from
        // left and right cursors
        String CommonColumns[] =
                {
                        MediaStore.Images.Media._ID,
                        THUMB_ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT
                };

        // The joiner walks both cursors in step, pairing the thumbnail IMAGE_ID with the image
        // _ID. Both queries sort by the key as text, ascending, which is how the joiner compares
        // keys: ids 3, 7, 10 come out as 10, 3, 7. The same image therefore lines up on both sides;
        // the joined rows are then put newest (highest id) first.
        MatrixCursor mCursor = new MatrixCursor(CommonColumns);
        // Rows are gathered in a list first, so they can be re-sorted by numeric id before the
        // MatrixCursor is filled.
        List<Object[]> rows = new ArrayList<>();

        // JOIN both left and right Cursors on IMAGE_IDs
        CursorJoiner joiner = new CursorJoiner(
                left,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID},
                right,
                new String[]{MediaStore.Images.Media._ID});

        try {
            // Each step reports whether the current key exists in the thumbnails cursor, the
            // images cursor or both; the cursors are left on the matching rows.
            for (CursorJoiner.Result joinerResult : joiner) {

                switch (joinerResult) {
                    case BOTH:  // handle case where a row in left cursor is equal to a row in right cursor
                        // The thumbnail row's own _id becomes the THUMB_ID column, while the image
                        // id goes first; the order of values must match CommonColumns.
                        _id = left.getString(left.getColumnIndex(MediaStore.Images.Thumbnails._ID));
                        image_id = right.getString(right.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        display_name = right.getString(right.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        bucket_id = right.getString(right.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        bucket_display_name = right.getString(right.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        image_width = right.getInt(right.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        image_height = right.getInt(right.getColumnIndex(MediaStore.Images.Media.HEIGHT));

                        // Values are added in the order of CommonColumns: image id, thumbnail id,
                        // name, bucket id, bucket name, width, height.
                        rows.add(new Object[]{
                                image_id,
                                _id,
                                display_name,
                                bucket_id,
                                bucket_display_name,
                                image_width,
                                image_height
                        });
                        break;
                    case RIGHT: // handle case where a row in right cursor is only
                        _id = null;
                        // An image without a thumbnail still becomes a row, with a null thumbnail
                        // id.
                        image_id = right.getString(right.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        display_name = right.getString(right.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        bucket_id = right.getString(right.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        bucket_display_name = right.getString(right.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        image_width = right.getInt(right.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        image_height = right.getInt(right.getColumnIndex(MediaStore.Images.Media.HEIGHT));

                        rows.add(new Object[]{
                                image_id,
                                _id,
                                display_name,
                                bucket_id,
                                bucket_display_name,
                                image_width,
                                image_height
                        });
                        break;
                    case LEFT:  // thumbnails without an image are ignored
                        break;
                }
            }
        } catch (Exception e) {
            // A join failure is logged and the loop stops; rows gathered before it are still
            // returned.
            Log.e("myapp", "JOIN FAILED: " + e);
        }

        // Both source cursors can be closed here because every value has already been copied into
        // rows.
        left.close();
        right.close();

        // Sorts by the image id read as a number, highest first: ids 10, 3, 7 end up in the order
        // 10, 7, 3, the newest image first.
        Collections.sort(rows, (a, b) -> Long.compare(Long.parseLong((String) b[0]), Long.parseLong((String) a[0])));
        for (Object[] row : rows) {
            mCursor.addRow(row);
        }
        // The caller reads this cursor row by row and closes it when done.
        return mCursor;
    }

    /**
     * check for camera and storage permissions then open the camera
     */
    private void checkCameraPermissions() {

        // The camera screen is recorded before the permission check; switchScreen overwrites the
        // value afterwards with the screen actually chosen.
        currentScreen = Screen.CAMERA;
        //check if we have permissions for camera and photos
        if ((ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)
                &&
                (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)) {
            openCamera(CameraUtil.getBackCameraId());
        } else {
            // Three permissions are requested, but only camera and storage are checked above. The
            // response opens the back camera only when all three are granted.
            ActivityCompat.requestPermissions(getContext(),
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, REQUEST_CAMERA);
        }
    }

    /**
     * check for gallery access permissions then open the gallery
     */
    private void checkGalleryPermissions() {

        // Check if the permission has been granted
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The gallery needs only read access to external storage; once granted, openGallery runs
        // directly or through the permission response.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            openGallery();

        } else {
            // READ_EXTERNAL_STORAGE permission has NOT been granted yet, request it.
            ActivityCompat.requestPermissions(getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_GALLERY);
        }

    }

    /**
     * Recording needs only the microphone permission; a granted response starts recording from the
     * permission bus subscriber.
     */
    private void checkAudioPermissions() {
        // Check if the permission has been granted
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.RECORD_AUDIO);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startRecording();

        } else {
            // RECORD_AUDIO permission has NOT been granted yet, request it.
            ActivityCompat.requestPermissions(getContext(), new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_AUDIO);
        }
    }

    private void selectImage(Image image) {
        // A picked image replaces any earlier attachment and is loaded into the preview.
        reportAttachment = new ReportAttachment(ReportAttachment.Type.Image, image.getUri());
        setContentPreview(reportAttachment);
    }

    private void openAlbum(Album album) {
        // A new adapter is built over the album's own image list each time, and its span lookup is
        // applied to the shared layout manager.
        folderAdapter = new DevicePhotoAdapter(getContext(), album.getImages());
        photosRecycler.setAdapter(folderAdapter);
        photosLayoutManager.setSpanSizeLookup(folderAdapter.getSpanSizeLookup());
        // Showing the back button and album name while hiding the toggles is undone by backBtn's
        // listener.
        backBtn.setVisibility(View.VISIBLE);
        folderName.setVisibility(View.VISIBLE);
        folderName.setText(album.getName());
        deviceGalleryBtn.setVisibility(View.GONE);
        foldersBtn.setVisibility(View.GONE);
    }

    @Override
    public void clean() {
        // Adapters are detached before the references are dropped, so the recycler holds none of
        // them after clean.
        photosRecycler.setAdapter(null);
        deviceFolderAdapter = null;
        devicePhotoAdapter = null;
        folderAdapter = null;

        // Camera, timer, recorder and player are released before the subscriptions are ended and
        // super.clean runs.
        if (camera != null) {
            camera.closeCamera();
        }
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        fileSubscription.unsubscribe();
        permissionSubscription.unsubscribe();
        photoBus.unsubscribe();

        super.clean();
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // Returning true lets the TextureView release the SurfaceTexture. Setting camera to null
        // makes checkCamera false, and the next openCamera opens a new camera.
        if (camera != null) {
            camera.closeCamera();
        }
        camera = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Switches the shoot button to the recording icon and starts an interval whose first tick, 0,
     * arrives immediately and then every second. The same ticks feed the video timer and the audio
     * timer.
     */
    private void startTimer() {
        cameraShootBtn.setImageResource(R.drawable.camera_record_btn);
        timerSubscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                // recLength follows the tick count, so it holds the seconds since
                                // this timer run started.
                                recLength = aLong;
                                cameraTimer.setText(TimeUtil.formatTime(aLong));
                                // While recording, the audio timer shows the tick count. Otherwise
                                // it shows the player position in whole seconds: 12500 ms becomes
                                // 12 through integer division.
                                if (recorderState == RecorderState.RECORDING) {
                                    audioTimer.setText(TimeUtil.formatTime(aLong));
                                } else if (mediaPlayer != null) {
                                    //update player time
                                    audioTimer.setText(TimeUtil.formatTime(mediaPlayer.getCurrentPosition() / 1000));
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    private void stopTimer() {
        // The shoot icon is reset even when the timer was used for audio. The null and
        // isUnsubscribed checks make a repeated call harmless.
        cameraShootBtn.setImageResource(R.drawable.camera_capture_btn);
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    @Override
    public void onSurfaceAvailable() {
        // Called through the camera library's surface listener; the transform is recomputed from
        // the camera's final preview size.
        Log.d(TAG, "onSurfaceAvailable");
        updateTextureMatrix(camera.getFinalPreviewSize().y, camera.getFinalPreviewSize().x);

    }

    @Override
    public void onSurfaceDestroy() {

    }

    private void deleteRecordedFile() {
        try {
            // new File throws on a null path, for example when no recording has been made; that
            // exception is caught and only logged. The result of delete is ignored.
            File f = new File(audioFilePath);
            f.delete();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        audioTimer.setText(TimeUtil.formatTime(0L));


    }

    private void resumePlaying() {
        // Restarts the timer from zero. In the PLAYING state the tick count is not shown, and the
        // player position is displayed instead.
        recorderState = RecorderState.PLAYING;
        audioTimer.setText(TimeUtil.formatTime(0L));
        recLength = 0;

        // The player was paused, not released, so it continues from where it stopped.
        mediaPlayer.start();
        startTimer();
    }

    private void startPlaying() {

        // A new player is built for each playback from RECORDED. On completion it is released and
        // the state returns to RECORDED, with the play icon shown again.
        recorderState = RecorderState.PLAYING;
        audioTimer.setText(TimeUtil.formatTime(0L));
        recLength = 0;
        mediaPlayer = new MediaPlayer();
        try {

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playing = false;

                    //set the button back to the play icon
                    audioRecordBtn.setImageResource(R.drawable.an_record_play);
                    stopTimer();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    recorderState = RecorderState.RECORDED;

                }
            });
            // prepare runs synchronously on the calling thread before start.
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            startTimer();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            // On failure the player is released and the state returns to RECORDED, so a later tap
            // tries to play again.
            mediaPlayer.release();
            mediaPlayer = null;
            recorderState = RecorderState.RECORDED;
        }
    }

    private void stopPlaying() {
        // Pausing keeps the player alive, so resumePlaying continues from the current position.
        recorderState = RecorderState.PAUSED;
        mediaPlayer.pause();
        stopTimer();

    }

    private void startRecording() {

        // The recordings directory sits at the root of external storage; mkdir creates only that
        // one level.
        directoryName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + DIR_NAME;

        try {
            recDir = new File(directoryName);

            if (!recDir.exists()) {
                recDir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The state is set before the recorder is built, so the timer ticks already show the
        // recording time.
        recorderState = RecorderState.RECORDING;
        audioTimer.setText(TimeUtil.formatTime(0L));
        recLength = 0;
        // The path has the form <storage root>/FenviTor/AudioNow-Record-1234567890123.3gp,
        // with the millisecond time in the name.
        audioFilePath = recDir.getAbsolutePath() + FILE_NAME + System.currentTimeMillis() + ".3gp";
        // MediaRecorder requires the audio source before the output format, and the output format
        // before the encoder and output file, which is the order used here.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(audioFilePath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recording = true;

        // On a prepare failure the recorder is released and the state goes back to PREPARED.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            startTimer();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            mediaRecorder.release();
            mediaRecorder = null;
            recorderState = RecorderState.PREPARED;
        }

    }

    private void stopRecording() {
        // The clip becomes an Audio attachment from its plain path before the recorder stops, and
        // the preview is loaded through the shared Glide helper.
        recorderState = RecorderState.RECORDED;

        reportAttachment = new ReportAttachment(ReportAttachment.Type.Audio, Uri.parse(audioFilePath));
        setContentPreview(reportAttachment);

        stopTimer();
        // This bare length is overwritten by the record button's listener, which adds a " / "
        // prefix.
        audioLength.setText(TimeUtil.formatTime(recLength));
        // The null check covers a failed start, where the recorder was already released and set to
        // null.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }

    }

    private void cancelRecording() {

        // Release without stop discards an unfinished recording. The file is deleted only if a
        // recording was started.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (recording) {
            deleteRecordedFile();
        }

        // Clearing the preview removes the image only; reportAttachment keeps its last value.
        setContentPreview(null);
    }

    /**
     * Used for video attachments: Glide is asked for a bitmap of the video file and draws it into
     * the preview.
     */
    private void setContentPreviewAsFrame(ReportAttachment reportAttachment) {
        if (reportAttachment == null) {
            contentPreview.setImageBitmap(null);
        } else {
            //request a frame
            GlideApp.with(getContext()).asBitmap().fitCenter().centerCrop().load(reportAttachment.getUri()).
                    into(contentPreview);
        }

    }

    /**
     * Null clears the preview; otherwise the attachment uri is loaded through GlideManager into
     * contentPreview.
     */
    private void setContentPreview(ReportAttachment reportAttachment) {
        if (reportAttachment == null) {
            contentPreview.setImageBitmap(null);
        } else {
            //load the attachment
            GlideManager.getGlide(getContext(), reportAttachment.getUri()).
                    into(contentPreview);
        }
    }

    /**
     * Looks up the DATA column of a media store content uri. It returns null when the column is
     * missing or the query has no row, and the cursor is closed before returning.
     */
    public String getPathFromMediaUri(Uri _uri) { //use for fetching file from gallery
        String _path = null;

        String[] projection = {MediaStore.Images.Media.DATA};//will return "_data" as the columnname
        Cursor cursor = getContext().getContentResolver().query(_uri, projection, null, null, null);
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0 && cursor.moveToFirst()) {
            _path = cursor.getString(column_index);
        }
        cursor.close();

        return _path;
    }


    /**
     * show the selected screen
     *
     * @param newScreen the screen to show
     */
    private void switchScreen(Screen newScreen) {

        // Returning early keeps an already shown screen from reopening its camera or reloading its
        // gallery.
        if (newScreen == currentScreen) {
            //don't reload the same screen
            return;
        }

        //reset screen states
        galleryPreview.setVisibility(View.GONE);
        // All panels and the camera timer are hidden first, so only the panel chosen below ends up
        // visible.
        audioPreview.setVisibility(View.GONE);
        cameraPreview.setVisibility(View.GONE);
        cameraTimer.setVisibility(View.GONE);
        cameraPreview.setVisibility(View.GONE);
        cameraTimer.setVisibility(View.GONE);


        //show selected screen
        switch (newScreen) {
            // Picture and video share the camera preview; only the mode and the timer visibility
            // differ.
            case CAMERA:
                cameraMode = MODE_PICTURE;
                cameraPreview.setVisibility(View.VISIBLE);
                checkCameraPermissions(); // setup camera
                break;

            case VIDEO:
                cameraMode = MODE_VIDEO;
                cameraTimer.setVisibility(View.VISIBLE);
                cameraPreview.setVisibility(View.VISIBLE);
                checkCameraPermissions(); // setup camera
                break;

            // The camera is closed while the audio or gallery screen is shown, which frees it for
            // the microphone and saves work while hidden.
            case AUDIO:
                audioPreview.setVisibility(View.VISIBLE);
                //disable camera
                if (camera != null) {
                    camera.closeCamera();
                }
                break;

            case GALLERY:
                galleryPreview.setVisibility(View.VISIBLE);
                //disable camera
                if (camera != null) {
                    camera.closeCamera();
                }
                // The gallery loads once per view; later visits show the rows already loaded.
                checkGalleryPermissions(); // setup gallery
                break;
        }

        // PREVIEW has no case above, so asking for it only hides every panel and records the
        // screen.
        currentScreen = newScreen;
    }

    private void showMediaPreview(ReportAttachment reportAttachment) {
        if (reportAttachment == null) {
            return;
        }

        // Image attachments open in the full-screen picture view and video attachments in the
        // player. An audio attachment switches to the audio screen instead.
        Log.d(TAG, "showMediaPreview " + reportAttachment.getType().name());

        switch (reportAttachment.getType()) {
            case Image:
                mediaContentPreview.setVisibility(View.VISIBLE);
                mediaPicturePreview.setVisibility(View.VISIBLE);
                GlideManager.getGlide(getContext(), reportAttachment.getUri()).
                        into(mediaPicturePreview);
                break;

            case Video:
                mediaContentPreview.setVisibility(View.VISIBLE);
                mediaVideoPreview.setVisibility(View.VISIBLE);
                // Stopping first means a second video preview replaces the first stream instead of
                // running alongside it.
                videoPlayer.stop();
                videoPlayer.playStream(reportAttachment.getUri());
                break;

            case Audio:
                switchScreen(Screen.AUDIO);
                break;
        }
    }

    private void closeKeyboard() {
        // Each field hides the keyboard only if it holds focus, so calling this for all four
        // fields is harmless.
        closeKeyboard(userMessage);
        closeKeyboard(userName);
        closeKeyboard(emailAddress);
        closeKeyboard(phoneNumber);
    }

    private void closeKeyboard(EditText view) {
        if (view.isFocused()) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token of the focused field identifies the window whose soft keyboard is
            // hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onBackPressed() {

        // The first back press closes the preview panel, and the next one goes to the parent
        // component.
        if (inPreviewScreen) {
            //we're on the preview screen
            inPreviewScreen = false;
            newsPreview.setVisibility(View.GONE);//hide it
            // Copies back the same drawable that the send button put into prevContent.
            contentPreview.setImageDrawable(prevContent.getDrawable());
            return true; //component is handling the back press
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * States of the audio button's cycle. Playback moves between PLAYING and PAUSED, completion
     * returns to RECORDED, and delete returns to PREPARED.
     */
    enum RecorderState {
        PREPARED,
        RECORDING,
        RECORDED,
        PLAYING,
        PAUSED
    }

    /**
     * The four screens that switchScreen can show; PREVIEW has no case there.
     */
    private enum Screen {
        CAMERA,
        VIDEO,
        GALLERY,
        AUDIO,
        PREVIEW
    }

}
