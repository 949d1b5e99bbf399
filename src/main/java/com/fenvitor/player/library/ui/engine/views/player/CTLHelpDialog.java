/*
 * Shows a full-window, frameless dialog explaining how to call a station, with a tappable call
 * image placed at caller-given pixel offsets. newInstance packs the offsets, station id and phone
 * into the fragment arguments; onCreate reads the offsets and phone back, while the station id is
 * read only when call() runs. The lifecycle order matters: onCreateView finds the widgets,
 * onViewCreated stores the root in the static contentView, sets localized texts and listeners and
 * moves the image, and onDestroyView clears contentView again. The try button and the image both
 * dismiss the dialog and then place the call through CTLManager, falling back to the station's
 * phone when none was given.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;

/**
 * Help dialog for calling the station, with the call image placed at a given position.
 */
public class CTLHelpDialog extends DialogFragment {

    private static final String KEY_X = "image_x";

    private static final String KEY_Y = "image_y";

    private static final String KEY_PHONE = "phone";

    private static final String KEY_STATION_ID = "stationId";

    private static final String TAG = CTLHelpDialog.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this dialog; it is set in onViewCreated and
     * nulled in onDestroyView, and updatePosition skips its work while it is null.
     */
    private static RelativeLayout contentView;

    private TextView title;

    private TextView text;

    private Button okButton;

    private Button tryButton;

    private ImageView callImage;

    /**
     * Pixel offsets from the dialog's top-left corner; read from the arguments in onCreate.
     */
    private int imageX;

    private int imageY;

    /**
     * Replaced in call() by the station's phone when empty, so later calls reuse the looked-up
     * number.
     */
    private String phone;

    /**
     * Initialize a dialog with the call image at the given position.
     */
    public static CTLHelpDialog newInstance(int imageX, int imageY, String stationId, String phone) {
        Log.d(TAG, "newInstance " + imageX + " " + imageY + " " + phone);

        CTLHelpDialog dialogFragment = new CTLHelpDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_X, imageX);
        args.putInt(KEY_Y, imageY);
        args.putString(KEY_PHONE, phone);
        args.putString(KEY_STATION_ID, stationId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No frame, and 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        imageX = getArguments().getInt(KEY_X);
        imageY = getArguments().getInt(KEY_Y);
        phone = getArguments().getString(KEY_PHONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.an_player_ctl_help_dialog, container, false);

        callImage = (ImageView) view.findViewById(R.id.image);
        okButton = (Button) view.findViewById(R.id.ok);
        tryButton = (Button) view.findViewById(R.id.try_button);
        text = (TextView) view.findViewById(R.id.text_message);
        title = (TextView) view.findViewById(R.id.text_title);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root layout must be a RelativeLayout, since updatePosition casts it and its child's
        // params to RelativeLayout types.
        contentView = (RelativeLayout) view;

        text.setText(StringsManager.getInstance().getString(R.string.an_ctl_help_dialog_text));
        title.setText(StringsManager.getInstance().getString(R.string.an_ctl_help_dialog_title));
        okButton.setText(StringsManager.getInstance().getString(R.string.an_ctl_help_dialog_ok));
        tryButton.setText(StringsManager.getInstance().getString(R.string.an_ctl_help_dialog_try));

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The try button and the image share one behaviour: the dialog is dismissed first, then
        // call() reads the arguments and starts the call.
        tryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                call();
            }
        });

        callImage.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            dismiss();
                                            call();
                                        }
                                    }
        );

        // Runs here, before the view is laid out, so the new margins on the existing params apply
        // at the first layout pass.
        updatePosition();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // A transparent window background lets only the inflated layout show, so the image margins
        // are measured against the full window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (dialog != null) {
            final int width = ViewGroup.LayoutParams.FILL_PARENT;
            final int height = ViewGroup.LayoutParams.FILL_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    /**
     * Gets the picture position and updates the image with
     * that position.
     */
    private void updatePosition() {
        if (contentView != null) {
            View imageRelative = contentView.findViewById(R.id.relative);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageRelative.getLayoutParams();
            // Only the left and top margins are set; e.g. imageX 120 and imageY 300 put the image
            // container 120 px from the left and 300 px from the top.
            params.setMargins(imageX, imageY, 0, 0);
        }
    }

    public void call() {
        // The station id comes from the arguments, not a field, so it is available in any call
        // after setArguments in newInstance.
        Station station = StationManager.getInstance().getStation(getArguments().getString(KEY_STATION_ID));
        // An empty phone from the arguments is replaced by the phone CTLManager holds for this
        // station; a non-empty one is kept.
        phone = StringUtil.isStringEmpty(phone) ? CTLManager.getInstance().getPhone(station.getId()) : phone;

        // When neither source gives a number, nothing is dialled and only a debug log is written.
        if (StringUtil.isStringEmpty(phone)) {
            Log.d(TAG, "No phone available for station:" + station.getId());
        } else {
            CTLManager.getInstance().call(getContext(), getFragmentManager(), station, phone);
        }
    }
}
