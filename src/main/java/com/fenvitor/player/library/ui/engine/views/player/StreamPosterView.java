/*
 * Shows a square station or stream poster loaded through Glide and sizes its card holder to the
 * height of the surrounding view. The constructor picks a fallback logo. It uses the "logo" UI
 * attribute first, then the station's logo URL, and otherwise the launcher mipmap id as a string.
 * showStream and showPoster both go through loadLogo, which remembers the last source and loads it
 * at logoSize pixels. The layout-change listener registered in onViewCreated relies on
 * generateView having already found stationPosterHolder. When the computed size changes, it
 * resizes the holder and reloads the current source at the new size. FloatingContainer progress
 * drives the card elevation.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Stream info view
 * handle the station poster
 */
public class StreamPosterView extends UIComponent implements FloatingContainer.OnChangeListener {
    public static final String TYPENAME = "stream_poster_view";

    private CardView stationPosterHolder;
    private ImageView stationPoster;
    private String defaultLogo;
    /**
     * Pixel size passed to Glide's override for every load. It starts at 512 and is replaced only
     * by computed poster heights above 100.
     */
    private int logoSize = 512;
    /**
     * Raw source of the last load, before URL encoding. loadLogo compares against it to skip
     * repeats, and the layout listener uses it to reload after a resize.
     */
    private String source = null;
    private View.OnLayoutChangeListener viewOnLayoutChangeListener;

    public StreamPosterView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        // The resource id as a decimal string, kept only when neither the attribute nor a
        // non-empty station logo is present.
        defaultLogo = "" + R.mipmap.ic_launcher;
        if (getUIAttribute("logo") != null) {
            defaultLogo = getUIAttributeStringValue("logo");
        } else if (getStation().getImages() != null && getStation().getImages().getLogo() != null && !getStation().getImages().getLogo().isEmpty()) {
            defaultLogo = getStation().getImages().getLogo();
        }
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_player_poster_view, null);

        stationPosterHolder = (CardView) view.findViewById(R.id.station_poster_holder);
        stationPoster = (ImageView) view.findViewById(R.id.station_poster);

        return view;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        viewOnLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // The poster side is the view height minus the double margin on both sides, capped
                // at the poster-size dimension. For example, a height of 600 with a 16 px margin
                // gives 568 before the cap.
                int posterH = v.getHeight()
                        - getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double) * 2;
                if (posterH > getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size)) {
                    posterH = getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size);
                }
                // The first part skips sizes already applied to the image. The second part lets
                // small sizes (100 or less) resize the holder once without touching logoSize. For
                // example, at 80 with a holder of 200 the holder shrinks to 80. At the next
                // layout, 80 equals the holder height and the condition stops the cycle.
                if (posterH != logoSize && (posterH > 100 || stationPosterHolder.getLayoutParams().height != posterH)) {
                    log("posterHeight=", posterH);

                    // Cast assumes the holder sits in a LinearLayout. Width equals height, which
                    // keeps the card square.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stationPosterHolder.getLayoutParams();
                    params.height = posterH;
                    params.width = posterH;
                    if (posterH > 100) logoSize = posterH;
                    if (source != null) {
                        // source is cleared first so that the equality check in loadLogo does not
                        // treat the same URL as already loaded and skip the reload at the new
                        // logoSize.
                        String backupSource = source;
                        source = null;
                        loadLogo(backupSource);
                    }

                    // The edited params take effect only after a new layout pass, which in turn
                    // fires this listener again.
                    stationPosterHolder.requestLayout();
                }
            }
        };
        view.addOnLayoutChangeListener(viewOnLayoutChangeListener);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected String getDefaultHeight() {
        return "100%";
    }

    @Override
    public void clean() {
        if (view != null) {
            view.findViewById(R.id.stream_list_button).setOnClickListener(null);

            // Removing the listener stops further resizes and reloads after the component is
            // cleaned.
            if (viewOnLayoutChangeListener != null) {
                view.removeOnLayoutChangeListener(viewOnLayoutChangeListener);
                viewOnLayoutChangeListener = null;
            }

        }
        super.clean();
    }

    /**
     * Show Stream Info
     */
    public void showStream(Stream entry) {
        // Precedence: the stream's own image, then its channel's image, then defaultLogo; empty
        // strings count as missing.
        if (entry.getImage() != null && !entry.getImage().isEmpty()) {
            loadLogo(entry.getImage());
        } else if (entry.getChannel().getImage() != null && !entry.getChannel().getImage().isEmpty()) {
            loadLogo(entry.getChannel().getImage());
        } else {
            loadLogo(defaultLogo);
        }
    }

    private void loadLogo(String source) {
        if (!source.equals(this.source)) {
            log("loadLogo", logoSize, source);
            // The unencoded value is stored, so later comparisons use raw sources rather than
            // encoded URLs.
            this.source = source;
            source = Util.getEncodedUrl(source);
            try {
                // The launcher icon is passed alongside the source. An IllegalArgumentException
                // from the load is only printed, and this.source keeps the new value.
                GlideManager.getGlide(getContext(), source, GlideManager.getLauncherIcon())
                        .override(logoSize, logoSize)
                        .into(stationPoster);
            } catch (IllegalArgumentException ile) {
                ile.printStackTrace();
            }
        }
    }

    @Override
    public int getContentWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void showPoster(String url) {
        loadLogo(url);
    }

    @Override
    public void onScaleView(float scale) {

    }

    @Override
    public void onScaleProgress(float progress) {
        // Elevation runs from 0.2 at progress 0 to 1.0 at progress 1; halfway gives 0.6.
        stationPosterHolder.setCardElevation((float) (0.2f + 0.8 * progress));
    }

    @Override
    public void onStateChanged(FloatingContainer.FloatingState state) {

    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onDisplay() {
    }
}
