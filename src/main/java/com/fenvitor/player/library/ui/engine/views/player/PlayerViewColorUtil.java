/*
 * Colours the player UI to match the artwork that is playing. The constructor finds the tinted
 * views, reads UI attributes (text colour, smart_colors, logo, miniplayer colour) and works out a
 * default logo. showStream picks an image and passes it to loadLogo. loadLogo loads a blurred
 * background, a mini poster and the main poster. Unless a fixed text colour is configured, it also
 * runs a Palette over the bitmap to choose the text, overlay and status-bar colours.
 * statusBarColor is stored so onPanelOpened can apply it again later.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Takes care of the dynamic UI of the player depending on its current content
 */
public class PlayerViewColorUtil {
	private static final String TAG = PlayerViewColorUtil.class.getSimpleName();

	private static final int DEFAULT_BLUR_OVERLAY = Color.BLACK;
	private static final int DEFAULT_UI_COLOR = Color.WHITE;

	private PlayerView playerView;

	private ImageView blurringView;
	private View blurringOverlay;

	private ImageView shareButton;

	private ImageView miniButtonExpand;

	private TextView homeLabel;

	private ImageView prevBtn;

	private ImageView playBtn;

	private ImageView nextBtn;

	private ImageView callToListenBtn;

	private ImageView streamListBtn;

	private TextView streamName;

	private TextView channelName;

	private TextView bottomStreamName;

	private TextView bottomChannelName;

	private TextView elapsedTime;

	private TextView remainingTime;

	private SeekBarCompat videoProgress;

	private ImageView miniPlayBtn;

	private RecordingButton recordingButton;

	private ImageView stationPosterMini;

	private ImageView alarmIcon;

	private ImageView sleepTimerInactive;

	private View miniPlayerBg;

	private String defaultLogo;

	private String source;
	/**
	 * The an_station_poster_size dimension in pixels. It sizes the blurred fallback icon, and a
	 * quarter of it sizes the mini poster.
	 */
	private int logoSize;

	/**
	 * The blurred launcher icon. It is built on the first loadLogo call and reused after that.
	 */
	private Drawable iconBlur = null;

	/**
	 * Non-null only when the text_color attribute is non-empty. In that case loadLogo never
	 * derives colours from the artwork.
	 */
	private Integer textColor;
	/**
	 * Stays null until the first palette result. Until then onPanelOpened does nothing.
	 */
	private Integer statusBarColor = null;
	/**
	 * Chooses between two palette algorithms in loadLogo.
	 */
	private boolean smartColors;

	public PlayerViewColorUtil(PlayerView playerView) {
		this.playerView = playerView;

		View view = playerView.getView();

		logoSize = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size);

		String colorStr = playerView.getUIAttributeStringValue("text_color", "");
		// The attribute is read as a string first so that an empty value can be told apart from a
		// real colour.
		textColor = !colorStr.isEmpty() ? playerView.getColorUIAttribute("text_color", 0) : null;

		smartColors = playerView.getUIAttributeBooleanValue("smart_colors", false);

		blurringView = (ImageView) view.findViewById(R.id.blurring_view);
		blurringOverlay = (View) view.findViewById(R.id.blurring_overlay);

		shareButton = (ImageView) view.findViewById(R.id.share_button);
		miniButtonExpand = (ImageView) view.findViewById(R.id.mini_button_expand);
		homeLabel = (TextView) playerView.getView().findViewById(R.id.home_label);
		prevBtn = (ImageView) view.findViewById(R.id.prev_button);
		playBtn = (ImageView) view.findViewById(R.id.play_button);
		nextBtn = (ImageView) view.findViewById(R.id.next_button);
		callToListenBtn = (ImageView) view.findViewById(R.id.call_to_listen_button);
		streamListBtn = (ImageView) view.findViewById(R.id.stream_list_button);
		streamName = (TextView) view.findViewById(R.id.player_stream_name);
		channelName = (TextView) view.findViewById(R.id.player_station_name);
		bottomStreamName = (TextView) view.findViewById(R.id.stream_name);
		bottomChannelName = (TextView) view.findViewById(R.id.channel_name);
		elapsedTime = (TextView) view.findViewById(R.id.elapsed_time);
		remainingTime = (TextView) view.findViewById(R.id.remaining_time);
		videoProgress = (SeekBarCompat) view.findViewById(R.id.video_progress);
		miniPlayBtn = (ImageView) view.findViewById(R.id.mini_button_play);
		recordingButton = (RecordingButton) view.findViewById(R.id.recording_button);
		recordingButton.setFragmentManager(playerView.getFragmentManager());
		stationPosterMini = (ImageView) view.findViewById(R.id.station_poster_mini);
		alarmIcon = (ImageView) view.findViewById(R.id.alarm_time_icon);
		sleepTimerInactive = (ImageView) view.findViewById(R.id.sleep_timer_inactive);
		miniPlayerBg = (View) playerView.getView().findViewById(R.id.mini_player_bg);

		// Starts with the configured text colour, or white when none is set.
		setUiColor(playerView.getColorUIAttribute("text_color", DEFAULT_UI_COLOR));

		homeLabel.setText(StringsManager.getInstance().getString(R.string.an_home));

		// By default the logo is the launcher icon's resource id turned into a string. A non-null
		// logo UI attribute replaces it; otherwise a non-empty station logo does.
		defaultLogo = R.mipmap.ic_launcher+"";
		// Load default Station poster from UI Attrs or from the station images (in this order)
		if (playerView.getUIAttribute("logo") != null) {
			// From UI attrs
			defaultLogo = playerView.getUIAttributeStringValue("logo");

		} else {
			// From station images
			if (playerView.getStation().getImages() != null && playerView.getStation().getImages().getLogo() != null) {
				// An empty station logo string leaves the launcher default in place.
				defaultLogo = !playerView.getStation().getImages().getLogo().isEmpty() ? playerView.getStation().getImages().getLogo() : defaultLogo;
			}
		}

		//set minipleyer bg color
		Integer minplayerBgColor = playerView.getUIAttributeColorValue("miniplayer_color");
		// With no miniplayer_color attribute, the layout's own background is kept.
		if (minplayerBgColor != null) {
			miniPlayerBg.setBackgroundColor(minplayerBgColor);
		}
	}

	/**
	 * Resets the overlay and the UI colours to the defaults before anything loads. The previous
	 * artwork's colours do not linger while the new image is fetched.
	 */
	public void loadLogo(final String source) {
		// Generate correct url string
		String encodedSource = Util.getEncodedUrl(source);

		// Blur overlay needs alpha to make background image show
		blurringOverlay.setBackgroundColor(Util.getColorWithOpacity(DEFAULT_BLUR_OVERLAY, 20));

		// Set UI elements with default color
		setUiColor(DEFAULT_UI_COLOR);

		// Load default Poster(launcher icon) if actual Station Poster fails
		if (this.iconBlur == null) {
			// The launcher icon is blurred at logoSize by logoSize through Glide's bitmap pool.
			BlurTransformation blurTransformation = new BlurTransformation();
			BitmapResource resource = new BitmapResource(((BitmapDrawable) GlideManager.getLauncherIcon()).getBitmap(), Glide.get(playerView.getContext()).getBitmapPool());

			this.iconBlur = new BitmapDrawable(playerView.getContext().getResources(), (Bitmap) blurTransformation.transform(playerView.getContext(), resource, logoSize, logoSize).get());
		}

		if (encodedSource != null) {
			// A source equal to the current one, ignoring case, skips all three image loads. The
			// palette step below still runs.
			if (!encodedSource.equalsIgnoreCase(this.source)) {
				this.source = encodedSource;

				// Blur station poster
				GlideRequest<Drawable> requestBuilderBlur = GlideManager.getGlide(playerView.getContext(), this.source, this.iconBlur);
				// The blur is applied as a bitmap transform on the blurred-background request
				// only.
				RequestOptions options = new RequestOptions();
				requestBuilderBlur.apply(options.bitmapTransform(new BlurTransformation())).into(blurringView);

				// mini poster
				GlideManager.getGlide(playerView.getContext(),this.source,GlideManager.getLauncherIcon()).override(logoSize / 4, logoSize / 4).into(stationPosterMini);

				// show the poster in the player
				playerView.showPoster(this.source);
			}
		}

		// Set UI colours depending on background image(but only if the text color has not been overridden by UI attr)
		if (textColor == null) {
			// bitmap for poster
			GlideManager.getGlideAsBitmap(playerView.getContext(), encodedSource)
					.centerCrop()
					.into(new SimpleTarget<Bitmap>(256, 256) {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							try {

								Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
									public void onGenerated(Palette p) {
										// playerView may have been nulled by clean before the
										// asynchronous palette finishes, so results are dropped in
										// that case.
										if (p == null || playerView == null || p.getSwatches() == null || p.getSwatches().size() == 0) {
											return;
										}

										int textColor;
										int blurOverlayColor;

										if (!smartColors) {


											//first get the dominant color, then try the preferred swatches in order
											Palette.Swatch dominantColorSwatch = p.getSwatches().get(0);
											// Finds the swatch with the largest population. It is
											// the fallback when none of the preferred swatches
											// exists.
											for (Palette.Swatch swatch : p.getSwatches()) {
												if (swatch.getPopulation() > dominantColorSwatch.getPopulation()) {
													dominantColorSwatch = swatch;
												}
											}

											// The order sets the priority: dark muted first, then
											// dark vibrant, light muted, vibrant, light vibrant,
											// muted.
											Palette.Swatch darkVibrantLightText = getFirstPossibleValue(new Palette.Swatch[]{
												p.getDarkMutedSwatch(),
												p.getDarkVibrantSwatch(),
												p.getLightMutedSwatch(),
												p.getVibrantSwatch(),
												p.getLightVibrantSwatch(),
												p.getMutedSwatch()
											});

											//if no match, get the most used color as dominant
											darkVibrantLightText = darkVibrantLightText != null ? darkVibrantLightText : dominantColorSwatch;

											// The text uses the chosen swatch's title text colour.
											// The overlay uses the swatch's own RGB, with a lower
											// opacity value passed.
											textColor = Util.getColorWithOpacity(darkVibrantLightText.getTitleTextColor(), 100);
											blurOverlayColor = Util.getColorWithOpacity(darkVibrantLightText.getRgb(), 60);


										} else {

											//smart palettes
											// Color Picking algorythm with fallback included
											textColor = p.getLightVibrantColor(p.getVibrantColor(p.getDarkVibrantColor(Color.WHITE)));
											// Each getter falls back to its argument. If there is
											// no light vibrant colour the vibrant one is used, and
											// so on down to white for text. The overlay falls back
											// from dark muted to muted, light muted, then black.
											blurOverlayColor = Util.getColorWithOpacity(p.getDarkMutedColor(p.getMutedColor(p.getLightMutedColor(Color.BLACK))), 60);
										}

										blurringOverlay.setBackgroundColor(blurOverlayColor);
										setUiColor(textColor);


										// pick a dark swatch for the status bar, falling back to the darkest one
										Log.d(TAG, "status swatches: " + p.getDarkVibrantSwatch() + " " + p.getVibrantSwatch() + " " + p.getDarkMutedSwatch());

										Palette.Swatch darkVibrantSwatch = getFirstPossibleValue(
												new Palette.Swatch[]{
													p.getDarkVibrantSwatch(),
													p.getVibrantSwatch(),
													p.getDarkMutedSwatch()
												});
										// When none of the three preferred swatches exists, the
										// darkest swatch in the palette is used. This cannot be
										// null here, because an empty swatch list already
										// returned.
										darkVibrantSwatch = darkVibrantSwatch == null ? ColorUtil.getDarkestSwatch(p.getSwatches()) : darkVibrantSwatch;

										statusBarColor = darkVibrantSwatch.getRgb();

										//only color the status bar while the player is visible
										if (playerView.isOpened()) {
											Util.setStatusBarColor(playerView.getContext(), statusBarColor);
										}

										// Inside a MasterDetailViewGroup the colour is applied
										// even while the player is closed, but only when the group
										// has no status bar colour of its own.
										if (playerView.getParent() instanceof MasterDetailViewGroup) {

											MasterDetailViewGroup masterDetailGroup = (MasterDetailViewGroup) playerView.getParent();
											if (masterDetailGroup.getStatusBarColor() == null) {
												//we can update the color only if a custom color is not set
												Util.setStatusBarColor(playerView.getContext(), statusBarColor);
											}
										}


									}
								});
							} catch (Exception ex) {
								// Any exception from palette generation is only logged. The UI
								// keeps the default colours set at the start of loadLogo.
								Log.e(TAG, "error generating pallete the color", ex);
							}

						}
					});
		}
	}


	//chooses the first non-null swatch from the ones received, in the given priority order
    private Palette.Swatch getFirstPossibleValue(Palette.Swatch[] vars) {
        // Returns the first non-null element. Example: for [null, B, C] the loop stops after two
        // steps with B. It returns null if all elements are null or the array is empty.
        Palette.Swatch retVal = null;
        int i = 0;
        while (retVal == null && i < vars.length) {
            retVal = vars[i];
            i++;
        }
        return retVal;
    }

	private void setUiColor(int textColor) {
		//update the color of icons and texts
		shareButton.setColorFilter(textColor);
		miniButtonExpand.setColorFilter(textColor);
		homeLabel.setTextColor(textColor);
		playBtn.setColorFilter(textColor);
		nextBtn.setColorFilter(textColor);
		prevBtn.setColorFilter(textColor);
		callToListenBtn.setColorFilter(textColor);
		streamListBtn.setColorFilter(textColor);
		channelName.setTextColor(textColor);
		streamName.setTextColor(textColor);
		bottomChannelName.setTextColor(textColor);
		bottomStreamName.setTextColor(textColor);
		elapsedTime.setTextColor(textColor);
		remainingTime.setTextColor(textColor);
		alarmIcon.setColorFilter(textColor);
		sleepTimerInactive.setColorFilter(textColor);
		// SRC_ATOP tints only the non-transparent pixels of the seek bar's thumb and track.
		videoProgress.getThumb().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
		videoProgress.getProgressDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

		// The mini play button is tinted only when the miniplayer_hide_icon attribute is true.
		if (playerView.getUIAttributeBooleanValue("miniplayer_hide_icon", false)) {
			miniPlayBtn.setColorFilter(textColor);
		}

		// The recording button gets the colour as text colour, not as a colour filter.
		recordingButton.setTextColor(textColor);
	}

	/**
	 * Image priority is the stream image, then the channel image, then the default logo. Example:
	 * an empty stream image with a non-empty channel image loads the channel image.
	 */
	public void showStream(Stream entry) {

		if(entry.getImage() != null && !entry.getImage().isEmpty()){
			//load stream image
			loadLogo(entry.getImage());
		}else {
			if(entry.getChannel().getImage() != null && !entry.getChannel().getImage().isEmpty()){
				//fallback to channel image
				loadLogo(entry.getChannel().getImage());
			}else {
				loadLogo(this.defaultLogo);
			}
		}
	}

	/**
	 * Drops only the view reference. A palette callback still pending sees the null and returns.
	 */
	public void clean() {
		playerView = null;
	}

	/**
	 * Applies the last palette status-bar colour again when the panel opens, since it is only set
	 * directly while the player is opened.
	 */
	public void onPanelOpened() {
		if (statusBarColor != null) {
			Util.setStatusBarColor(playerView.getContext(), statusBarColor);
		}
	}

	public String getDefaultLogo() {
		return defaultLogo;
	}
}
