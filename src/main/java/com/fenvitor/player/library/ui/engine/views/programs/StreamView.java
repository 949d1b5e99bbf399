/*
 * Renders one list row for either a single Stream or a Channel and keeps that row in step with
 * playback, download and premium-purchase events. Builder collects colours and flags, gets a
 * StreamView from UIComponentFactory, applies them through the setters and calls getView, which
 * inflates the layout and creates the ViewHolder. ViewHolder.bind fills the title, icon and an
 * info row of small TextViews joined by bullet separators, and subscribes to player events,
 * recording status and the action bus. The row's overflow popup offers share plus one
 * download-related action chosen from the current recording state. ViewHolder.clean releases the
 * subscriptions and restores every view property the binding code changes, so a recycled holder
 * starts from defaults.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Arrays;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Setters that find a ViewHolder update the live views, while setCardLayout, setIsLast,
 * setDownloadProgressColor and setEntryElement only store values that generateView reads, so those
 * must be called before the first getView.
 */
public class StreamView extends UIComponent implements PopupMenu.OnMenuItemClickListener {

	public static final String TYPENAME = "STREAM_VIEW";

	private int textColor;
	/**
	 * Only setTextColor assigns this, deriving it from the text colour at 40 opacity; ViewHolder
	 * uses it for duration, channel name and stream-row separators.
	 */
	private int infoColor;
	private int backgroundColor;
	private int accentColor;
	private int downloadProgressColor;
	private boolean showHighlight;
	private boolean cardLayout;
	private Object entryElement;
	private boolean last;
	/**
	 * Read by generateView, where a flat-layout row with this set has its divider hidden.
	 */
	private boolean isLast;
	private ViewHolder viewHolder;
	/**
	 * All three subscriptions are created during binding and released only by ViewHolder.clean,
	 * which also nulls them.
	 */
	private Subscription subscription;
	private Subscription downloadSubscription;
	private Subscription actionSubscription;

	/**
	 * Delegates to the ViewHolder, so generateView must already have run, which getView
	 * guarantees.
	 */
	@Override
	public void clean() {
		super.clean();
		viewHolder.clean();
	}

	@Override
	protected View generateView() {

		View mView = getLayoutInflater().inflate(R.layout.an_stream_view, null);
		viewHolder = new ViewHolder(mView, this);

		// Applies the colours already stored; the more button is tinted at 80 opacity and the
		// progress background uses the negated card colour at 20 opacity.
		viewHolder.title.setTextColor(textColor);
		viewHolder.highlight.setBackgroundColor(accentColor);
		viewHolder.liveText.setTextColor(accentColor);
		viewHolder.cardView.setCardBackgroundColor(backgroundColor);
		viewHolder.moreBtn.setColorFilter(Util.getColorWithOpacity(textColor, 80), PorterDuff.Mode.SRC_ATOP);
		viewHolder.downloadProgress.setBackgroundColor(Util.getColorWithOpacity(Util.getNegativeColor(backgroundColor), 20));
		viewHolder.downloadProgress.setDownloadProgressColor(downloadProgressColor);

		// Flat list mode: a plain divided row with no card elevation, corner radius or margins.
		if (!cardLayout) {
			viewHolder.divider.setVisibility(View.VISIBLE);
			viewHolder.cardView.setCardElevation(0);
			viewHolder.cardView.setRadius(0);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
		}

		if (!cardLayout && isLast) {
			viewHolder.divider.setVisibility(View.GONE);
		}
		// With no entry yet the row stays empty until an adapter calls ViewHolder.bind.
		if (entryElement != null) {
			viewHolder.bind(entryElement);
		}

		// The menu is rebuilt on each tap, so the visible action matches the recording state at
		// that moment; live streams get none of the three download actions.
		viewHolder.moreBtn.setOnClickListener((View v) -> {
			PopupMenu popup = new PopupMenu(getContext(), v, Gravity.BOTTOM, 0, R.style.StreamActionsMenu);
			popup.setOnMenuItemClickListener(this);

			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.share_actions, popup.getMenu());

			// A Channel row acts on its first stream; get(0) throws for a channel with no streams.
			Stream entry;
			if (entryElement instanceof Stream) {
				entry = (Stream) entryElement;
			} else {
				Channel channel = (Channel) entryElement;
				entry = channel.getStreams().get(0);
			}

			if (!entry.getLive()) {
				// Downloaded wins over downloading, and download is shown only when neither holds.
				if (RecordingsManager.getInstance().isDownloaded(entry)) {
					popup.getMenu().findItem(R.id.delete_item).setVisible(true);
				} else if (RecordingsManager.getInstance().isDownloading(entry)) {
					popup.getMenu().findItem(R.id.stop_download).setVisible(true);

				} else {
					popup.getMenu().findItem(R.id.download_item).setVisible(true);

				}
			}
			popup.show();
		});

		return mView;

	}

	@Override
	public View getView() {
		// Lazy creation: the first call inflates and binds, later calls return the same item view.
		return viewHolder == null ? generateView() : viewHolder.itemView;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		// Resolved the same way as in the popup, so the action targets the stream the menu was
		// built for.
		Stream entry;
		if (entryElement instanceof Stream) {
			entry = (Stream) entryElement;
		} else {
			Channel channel = (Channel) entryElement;
			entry = channel.getStreams().get(0);
		}

		// Only share and download return true; delete and stop perform their work but fall through
		// to return false.
		if (item.getItemId() == R.id.share_item) {
			Log.d(TAG, "share stream");
			ShareManager.getInstance().shareStream(entry);
			return true;
		} else if (item.getItemId() == R.id.download_item) {
			Log.d(TAG, "start download");

			// The station is looked up from the stream's channel id, and the action is recorded
			// before the download starts.
			AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(entry.getChannel().getId()), entry, AnalyticsManager.StreamAction.download, AnalyticsManager.StreamActionScreen.preview);
			RecordingsManager.getInstance().startDownload(entry);
			return true;

		} else if (item.getItemId() == R.id.delete_item) {
			// A personal recording is deleted through its own path first; otherwise a file is
			// removed only if the stream counts as downloaded.
			if (Util.isPersonalRecording(entry)) {
				Log.d(TAG, "delete personal download");
				RecordingsManager.getInstance().deletePersonalRecording(entry);
			} else if (RecordingsManager.getInstance().isDownloaded(entry)) {
				Log.d(TAG, "deleteFile");
				RecordingsManager.getInstance().deleteFile(entry);
			}
		} else if (item.getItemId() == R.id.stop_download) {
			Log.d(TAG, "stop download");
			RecordingsManager.getInstance().stopDownload(entry);
		}
		return false;
	}

	/**
	 * Null-safe on event, event entry and stream; the stream's id must be non-null, since equals
	 * is called on the event entry's id.
	 */
	private boolean matchingEventForEntry(EntryEvent event, Stream entry) {
		return event != null && event.getEntry() != null && entry != null && event.getEntry().getId().equals(entry.getId());
	}

	/**
	 * Posting to the icon's queue applies the change on the UI thread whichever thread delivered
	 * the event. PREPARING maps to LOADING, STARTED to PLAYING, and every other state to PAUSED.
	 */
	private void setPlayStateForEntry(EntryEvent.State state) {
		viewHolder.playIcon.post(new Runnable() {
			@Override
			public void run() {
				switch (state) {
					case PREPARING:
						viewHolder.playIcon.setState(PlayButtonStream.State.LOADING);
						break;
					case STARTED:
						viewHolder.playIcon.setState(PlayButtonStream.State.PLAYING);
						break;
					default:
						viewHolder.playIcon.setState(PlayButtonStream.State.PAUSED);
				}
			}
		});
	}

	@Override
	public String getTYPENAME() {
		return TYPENAME;
	}

	/**
	 * Only the title is recoloured live; info-row texts pick up the new infoColor at the next
	 * bind.
	 */
	public StreamView setTextColor(int color) {
		textColor = color;
		infoColor = Util.getColorWithOpacity(color, 40);
		if (viewHolder != null) {
			viewHolder.title.setTextColor(textColor);
		}
		return this;
	}

	public StreamView setBackgroundColor(int color) {
		backgroundColor = color;
		if (viewHolder != null) {
			viewHolder.cardView.setCardBackgroundColor(backgroundColor);
		}
		return this;
	}

	/**
	 * Updates both accent-coloured views when they exist; "New" and time-ago labels take the new
	 * colour on the next bind.
	 */
	public StreamView setAccentColor(int color) {
		accentColor = color;
		if (viewHolder != null) {
			viewHolder.liveText.setTextColor(accentColor);
		}
		if (viewHolder != null) {
			viewHolder.highlight.setBackgroundColor(accentColor);
		}
		return this;
	}

	public StreamView setEntryElement(Object entryElement) {
		this.entryElement = entryElement;
		return this;
	}

	/**
	 * INVISIBLE keeps the highlight's space in the layout; bind reapplies this flag every time it
	 * runs.
	 */
	public StreamView setHighlight(boolean highlight) {
		showHighlight = highlight;
		if (viewHolder != null) {
			viewHolder.highlight.setVisibility(highlight ? View.VISIBLE : View.INVISIBLE);
		}
		return this;
	}

	public StreamView setCardLayout(boolean cardLayout) {
		this.cardLayout = cardLayout;
		return this;
	}

	public StreamView setIsLast(boolean isLast) {
		this.isLast = isLast;
		return this;
	}

	public StreamView setDownloadProgressColor(int progressColor) {
		downloadProgressColor = progressColor;
		return this;
	}

	/**
	 * Only MP4, MPG and YOUTUBE count as video; every other type keeps the standard icon width.
	 */
	private boolean isVideoType(Stream entry) {
		return Arrays.asList(Stream.TypeEnum.MP4, Stream.TypeEnum.MPG, Stream.TypeEnum.YOUTUBE).contains(entry.getType());

	}

	/**
	 * Colour defaults come from resources; infoColor stays 0 until setTextColor runs.
	 */
	public StreamView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
		super(context, parent, fragmentManager, params, privateParams);
		textColor = context.getResources().getColor(R.color.an_stream_name_color);
		backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
		last = false;
		accentColor = context.getResources().getColor(R.color.an_accent_background);
		downloadProgressColor = context.getResources().getColor(R.color.an_programs_download_progress);
	}

	/**
	 * Binds an entry into the inflated views and writes its subscriptions into the owning
	 * StreamView's fields, so that view and this holder share their lifetime.
	 */
	public static class ViewHolder extends BindableViewHolder {

		private ImageView icon;
		private TextView title;
		private PlayButtonStream playIcon;
		private ImageView moreBtn;
		private View highlight;
		private LinearLayout streamInfo;
		private TextView liveText;
		private CardView cardView;
		private View divider;
		private ProgressView downloadProgress;
		private StreamView streamView;
		private View premiumView;

		/**
		 * Child views are looked up once here and reused across every rebind.
		 */
		public ViewHolder(View view, StreamView streamView) {
			super(view);

			this.streamView = streamView;

			cardView = (CardView) view.findViewById(R.id.card_view);
			icon = (ImageView) view.findViewById(R.id.stream_icon);
			title = (TextView) view.findViewById(R.id.stream_title);
			playIcon = (PlayButtonStream) view.findViewById(R.id.play_icon);
			moreBtn = (ImageView) view.findViewById(R.id.more_btn);
			highlight = view.findViewById(R.id.highlight);
			streamInfo = (LinearLayout) view.findViewById(R.id.stream_info);
			liveText = (TextView) view.findViewById(R.id.live_text);
			divider = view.findViewById(R.id.divider);
			downloadProgress = (ProgressView) view.findViewById(R.id.download_progress);
			premiumView = view.findViewById(R.id.premium_view);
		}

		public StreamView getStreamView() {
			return streamView;
		}

		@Override
		public void bind(final Object entryElement) {
			streamView.entryElement = entryElement;
			streamInfo.removeAllViews();

			if (streamView.showHighlight) {
				highlight.setVisibility(View.VISIBLE);
			} else {
				highlight.setVisibility(View.INVISIBLE);
			}

			if (entryElement instanceof Channel) {
				setChannel((Channel) entryElement);
			} else if (entryElement instanceof Stream) {
				setStream((Stream) entryElement);
			}

			// No info at all hides the row and enlarges the title to 18dp; clean restores 15dp.
			if (streamInfo.getChildCount() == 0) {
				streamInfo.setVisibility(View.GONE);
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			} else if (streamInfo.getChildCount() > 1) {

				// Each insert shifts the following children right, hence the extra i++. Trace:
				// [A,B,C] with count 3: i=0 inserts at 1 giving [A,s,B,C], i becomes 2; count 4,
				// so B gets a separator at 3 giving [A,s,B,s,C]; i becomes 4, which is not below
				// 4, so the loop stops with one bullet between each pair.
				for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
					if (streamInfo.getChildAt(i) instanceof TextView) {
						TextView separator = new TextView(streamView.getContext());
						separator.setText("•");
						separator.setTextSize(26);
						separator.setGravity(Gravity.CENTER_HORIZONTAL);
						separator.setTextAppearance(streamView.getContext(), R.style.an_stream_info);
						// Channel rows use the full text colour, matching their summary text;
						// stream rows use the dimmer info colour.
						separator.setTextColor(entryElement instanceof Channel ? streamView.textColor : streamView.infoColor);
						// The width of 36 is in pixels, because LayoutParams take raw pixel sizes.
						streamInfo.addView(separator, i + 1, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
						i++;
					}
				}
			}
		}

		public void setStream(final Stream stream) {

			//if station want to rename a stream entry that is called "live" with something meaningful
			if (stream.getName().trim().equalsIgnoreCase("live")) {
				title.setText(StationManager.getInstance().getStation(ApplicationManager.getLastStationId()).getName());
			} else {
				title.setText(stream.getName());
			}

			// Video thumbnails get a wider icon; clean resets the width to the standard size
			// because holders are reused.
			if (streamView.isVideoType(stream)) {
				icon.getLayoutParams().width = streamView.getContext().getResources().getDimensionPixelSize(R.dimen.an_stream_icon_size_video);
			}

			if (!streamView.isVideoType(stream)) {
				Log.d(TYPENAME, "non video entry image sizeic:" + icon.getWidth() + " x " + icon.getHeight());
			}
			StreamListUtility.setImageLogicWithDefaults(stream, icon);

			// Added first, so "New" leads the info row before duration and age.
			if (RecordingsManager.getInstance().isNew(stream)) {
				TextView newText = new TextView(streamView.getContext());
				newText.setTextAppearance(streamView.getContext(), R.style.an_stream_info_highlight);
				newText.setText("New");
				newText.setTextColor(streamView.accentColor);
				streamInfo.addView(newText);
			}

			// Live streams show only the live label; other streams get a duration and then a
			// time-ago label in the accent colour.
			if (stream.getLive()) {
				liveText.setVisibility(View.VISIBLE);
			} else {
				liveText.setVisibility(View.GONE);
				TextView duration = new TextView(streamView.getContext());
				duration.setTextAppearance(streamView.getContext(), R.style.an_stream_info);
				duration.setText(TimeUtil.formatTime(stream.getDuration().longValue()));
				duration.setTextColor(streamView.infoColor);
				streamInfo.addView(duration);
			}

			if (!stream.getLive()) {
				TextView lastUpdate = new TextView(streamView.getContext());
				lastUpdate.setTextAppearance(streamView.getContext(), R.style.an_stream_info_highlight);
				lastUpdate.setTextColor(streamView.accentColor);
				lastUpdate.setText(DateUtil.getTimeAgo(stream.getCreationTime()));
				streamInfo.addView(lastUpdate);
			}
			
			// The channel name is shown only when the channel has more than one stream, so it
			// tells sibling streams apart.
			if (stream.getChannel().getStreams().size() > 1) {
				TextView channelName = new TextView(streamView.getContext());
				channelName.setTextAppearance(streamView.getContext(), R.style.an_stream_info);
				channelName.setText(stream.getChannel().getName());
				channelName.setTextColor(streamView.infoColor);
				channelName.setMaxLines(1);
				channelName.setEllipsize(TextUtils.TruncateAt.END);

				streamInfo.addView(channelName);
			}

			if (streamView.subscription != null) {
				streamView.log("subscription not null");
			}
			// Receives events for every entry and forwards only those whose id matches this
			// stream, so only this row's play icon changes.
			streamView.subscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
				@Override
				public void call(EntryEvent entryEvent) {
					if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null) {
						if (streamView.matchingEventForEntry(entryEvent, stream)) {
							streamView.setPlayStateForEntry(entryEvent.getState());
						}
					}
				}
			});

			if (streamView.downloadSubscription != null) {
				streamView.log("downloadSubscription not null");
			}
			// The progress bar is visible only while DOWNLOADING and is hidden for both the
			// not-downloaded and downloaded states.
			streamView.downloadSubscription = RecordingsManager.getInstance().subscribe(stream, new Action1<RecordingStatus>() {
				@Override
				public void call(RecordingStatus recordingStatus) {
					switch (recordingStatus.status) {
						case NOT_DOWNLOADED:
							downloadProgress.setVisibility(View.GONE);
							break;

						case DOWNLOADING:
							downloadProgress.setVisibility(View.VISIBLE);
							downloadProgress.setProgress(recordingStatus.progress);
							break;

						case DOWNLOADED:
							downloadProgress.setVisibility(View.GONE);
							break;
					}
				}
			});
			// Locked premium content hides the highlight and menu button. A later purchase_premium
			// action removes only the overlay, and the other two stay hidden until clean resets
			// them.
			if (stream.getChannel().getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
				premiumView.setVisibility(View.VISIBLE);
				highlight.setVisibility(View.GONE);
				moreBtn.setVisibility(View.INVISIBLE);
				streamView.actionSubscription = GeneralActionBus.getInstance().observe().subscribe(
						new Action1<String>() {
							@Override
							public void call(String actionType) {

								switch (actionType) {
									case "purchase_premium":
										premiumView.setVisibility(View.GONE);
										break;
								}
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								throwable.printStackTrace();
							}
						});
			}

		}

		/**
		 * A channel with exactly one stream renders as that stream; any other count gives a
		 * summary row with no play icon or menu.
		 */
		public void setChannel(final Channel channel) {

			if (channel.getStreams().size() == 1) {
				setStream(channel.getStreams().get(0));
			} else {
				title.setText(channel.getName());
				playIcon.setVisibility(View.GONE);

				String image = channel.getImage();

				// Falls back to the bundled channel drawable when the channel has no image string.
				if (!StringUtil.isStringEmpty(image)) {
					icon.setVisibility(View.VISIBLE);
					StreamListUtility.setRoundImage(image, icon);
				} else {
					// no channel image, use the default one
					StreamListUtility.setRoundImage(R.drawable.an_channel_default, icon);
				}

				liveText.setVisibility(View.GONE);
				moreBtn.setVisibility(View.GONE);
				// True if any stream is live; this picks the stream-count wording and suppresses
				// the time-ago label.
				boolean liveStreams = false;
				for (Stream stream : channel.getStreams()) {
					if (stream.getLive()) {
						liveStreams = true;
					}
				}
				TextView podcastInfo = new TextView(streamView.getContext());
				podcastInfo.setTextAppearance(streamView.getContext(), R.style.an_stream_info);
				podcastInfo.setCompoundDrawablePadding(10);
				podcastInfo.setTextColor(streamView.textColor);
				// Audio versus video is judged only from the first stream. The count replaces "%@"
				// in the template, so a channel of 3 podcasts puts "3" where "%@" was.
				if (Util.isAudio(channel.getStreams().get(0))) {

					podcastInfo.setText(liveStreams ? StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", channel.getStreams().size() + "")
							: StringsManager.getInstance().getString(R.string.an_podcasts_count).replace("%@", channel.getStreams().size() + ""));
					podcastInfo.setCompoundDrawablesWithIntrinsicBounds(streamView.getContext().getResources().getDrawable(R.drawable.an_ic_stream_headphones), null, null, null);
				} else {
					podcastInfo.setText(liveStreams ? StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", channel.getStreams().size() + "")
							: StringsManager.getInstance().getString(R.string.an_videos_count).replace("%@", channel.getStreams().size() + ""));
					podcastInfo.setCompoundDrawablesWithIntrinsicBounds(streamView.getContext().getResources().getDrawable(R.drawable.an_ic_stream_video), null, null, null);


				}
				// Tints each present compound drawable with the text colour at 80 opacity, then
				// reassigns them so the filtered drawables are shown.
				Drawable[] drawables = podcastInfo.getCompoundDrawables();
				int alphaInt = Util.getColorWithOpacity(streamView.textColor, 80);
				for (Drawable drawable : drawables) {
					if (drawable != null) {
						drawable.setColorFilter(alphaInt, PorterDuff.Mode.SRC_ATOP);
					}
				}
				podcastInfo.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
				streamInfo.addView(podcastInfo);

				// The age is taken from the first stream's creation time, not from the newest
				// stream.
				if (!liveStreams) {
					TextView lastUpdate = new TextView(streamView.getContext());
					lastUpdate.setTextAppearance(streamView.getContext(), R.style.an_stream_info_highlight);
					lastUpdate.setTextColor(streamView.accentColor);
					lastUpdate.setText(DateUtil.getTimeAgo(channel.getStreams().get(0).getCreationTime()));
					streamInfo.addView(lastUpdate);
				}
				if (channel.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
					premiumView.setVisibility(View.VISIBLE);
					highlight.setVisibility(View.GONE);
					moreBtn.setVisibility(View.INVISIBLE);
					streamView.actionSubscription = GeneralActionBus.getInstance().observe().subscribe(
							new Action1<String>() {
								@Override
								public void call(String actionType) {

									switch (actionType) {
										case "purchase_premium":
											premiumView.setVisibility(View.GONE);
											break;
									}
								}
							}, throwable -> throwable.printStackTrace());
				}
			}
		}

		/**
		 * Undoes everything bind, setStream and setChannel can change, so the next bind starts
		 * from defaults.
		 */
		public void clean() {
			if (streamView.subscription != null) {
				streamView.subscription.unsubscribe();
				streamView.subscription = null;
			}
			if (streamView.downloadSubscription != null) {
				streamView.downloadSubscription.unsubscribe();
				streamView.downloadSubscription = null;
			}
			if (streamView.actionSubscription != null) {
				streamView.actionSubscription.unsubscribe();
				streamView.actionSubscription = null;
			}
			title.setText(null);
			icon.getLayoutParams().width = streamView.getContext().getResources().getDimensionPixelSize(R.dimen.an_stream_icon_size);
			streamInfo.removeAllViews();
			streamInfo.setVisibility(View.VISIBLE);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			highlight.setVisibility(View.GONE);
			liveText.setVisibility(View.GONE);
			streamView.showHighlight = false;
			moreBtn.setVisibility(View.VISIBLE);
			premiumView.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.GONE);
			// The Builder's click listener is removed too, so a reused row has no click handler
			// until one is set again.
			itemView.setOnClickListener(null);
			playIcon.setState(PlayButtonStream.State.PAUSED);
			playIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Collects row settings; asViewHolder and build both create a fresh component through the
	 * factory, apply the same setters in the same order and then call getView, differing only in
	 * what they return.
	 */
	public static final class Builder {
		private AppCompatActivity context;
		private int textColor;
		private int backgroundColor;
		private int downloadProgressColor;
		private int accentColor;
		private boolean highlight;
		private boolean cardLayout;
		private boolean last;
		private Object elementEntry;
		private UIComponent parent;
		private View.OnClickListener onCLickListener;
		private FragmentManager fragmentManager;

		/**
		 * Colour defaults mirror StreamView's constructor, and the activity's support fragment
		 * manager is used unless another is set.
		 */
		public Builder(AppCompatActivity context) {
			this.context = context;
			textColor = context.getResources().getColor(R.color.an_stream_name_color);
			backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
			last = false;
			accentColor = context.getResources().getColor(R.color.an_accent_background);
			fragmentManager = context.getSupportFragmentManager();
		}

		public Builder setTextColor(int textColor) {
			this.textColor = textColor;
			return this;
		}

		public Builder setParent(UIComponent parent) {
			this.parent = parent;
			return this;
		}


		public Builder setBackGroundColor(int bgColor) {
			this.backgroundColor = bgColor;
			return this;
		}

		public Builder setDownloadProgressColor(int progressColor) {
			this.downloadProgressColor = progressColor;
			return this;
		}


		public Builder setAccentColor(int accentColor) {
			this.accentColor = accentColor;
			return this;
		}

		public Builder setFragmentManager(FragmentManager manager) {
			this.fragmentManager = manager;
			return this;
		}

		public Builder setIsLast(boolean isLast) {
			last = isLast;
			return this;
		}

		public Builder setEntryElement(Object element) {
			elementEntry = element;
			return this;
		}

		public Builder withOnClickListener(View.OnClickListener onClickListener) {
			onCLickListener = onClickListener;
			return this;
		}

		public Builder setHighlight(boolean highlight) {
			this.highlight = highlight;
			return this;
		}

		public Builder setCardLayout(boolean cardLayout) {
			this.cardLayout = cardLayout;
			return this;
		}


		/**
		 * For RecyclerView adapters. The setters run before getView, so card layout, last-row and
		 * progress colour settings are in place when generateView reads them.
		 */
		public RecyclerView.ViewHolder asViewHolder() {
			StreamView streamView = (StreamView) UIComponentFactory.getUIComponent(TYPENAME, null, null, context, parent, fragmentManager);
			streamView.setAccentColor(accentColor)
					.setTextColor(textColor)
					.setBackgroundColor(backgroundColor)
					.setDownloadProgressColor(downloadProgressColor)
					.setHighlight(highlight)
					.setCardLayout(cardLayout)
					.setEntryElement(elementEntry)
					.setIsLast(last);
			// getView triggers inflation and the initial bind, and the listener goes on the row's
			// root view.
			View entryView = streamView.getView();
			entryView.setOnClickListener(onCLickListener);
			return streamView.viewHolder;
		}

		/**
		 * Same setup as asViewHolder, but returns the plain view for layouts that are not
		 * recycled.
		 */
		public View build() {
			StreamView streamView = (StreamView) UIComponentFactory.getUIComponent(TYPENAME, null, null, context, parent, fragmentManager);
			streamView.setAccentColor(accentColor)
					.setTextColor(textColor)
					.setBackgroundColor(backgroundColor)
					.setDownloadProgressColor(downloadProgressColor)
					.setHighlight(highlight)
					.setCardLayout(cardLayout)
					.setEntryElement(elementEntry)
					.setIsLast(last);
			View entryView = streamView.getView();
			entryView.setOnClickListener(onCLickListener);
			return entryView;
		}
	}

}
