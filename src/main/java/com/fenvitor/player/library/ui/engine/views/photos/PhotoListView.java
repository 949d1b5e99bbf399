/*
 * Shows one photo album as a header (name, description, date) above a three-column grid of its
 * photos. The album id comes from the "album_id" attribute; createUIObject builds a configuration
 * carrying that attribute under the type name "photos_album", which TYPENAME also holds.
 * generateView inflates the layout and opens two subscriptions to PhotoGalleryManager: one fills
 * the header from the matching gallery, and loadContent rebuilds the grid on each photo list
 * emitted. Both subscriptions are held in fields until clean() ends them, so clean must run before
 * the component is dropped.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.photos.PhotoGalleryManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * List of photos from a single album.
 */
public class PhotoListView extends UIComponent {

	/**
	 * Same string that createUIObject passes as the object type, so configurations it builds
	 * resolve to this view.
	 */
	public static final String TYPENAME = "photos_album";

	private Subscription subscription;

	private Subscription subscriptionGallery;

	private String photoGalleryId;

	public PhotoListView(AppCompatActivity activity, UIComponent viewParent, FragmentManager fragmentManager, UIObject configuration, UIObject state) {
		super(activity, viewParent, fragmentManager, configuration, state);

		// Passing null as the default leaves the id null when no album attribute is set; the later
		// TextUtils.equals match then only accepts galleries whose id is also null.
		photoGalleryId = getUIAttribute("album_id").getStringValue(null);
	}

	/**
	 * Stores the album id in the private params under "album_id", the name the constructor reads
	 * back.
	 */
	public static UIObject createUIObject(UIComponent viewParent, String photoGalleryId) {
		UIObject object = new UIObject("photos_album", viewParent);
		object.getPrivateParams().addAttribute(new UIAttribute("album_id", photoGalleryId));
		return object;
	}

	@Override
	protected View generateView() {
		View view = getLayoutInflater().inflate(R.layout.an_photo_list, null);

		final TextView text = (TextView) view.findViewById(R.id.text);
		final TextView description = (TextView) view.findViewById(R.id.description);
		final TextView date = (TextView) view.findViewById(R.id.date);

		// One colour, from the "text_color" attribute or the resource default, is shared by all
		// three header labels.
		int textColor = getColorUIAttribute("text_color", getColor(R.color.an_photo_gallery_detail_text));
		text.setTextColor(textColor);
		description.setTextColor(textColor);
		date.setTextColor(textColor);

		// The callback may run on every gallery list update, so the header is rewritten each time
		// rather than once.
		subscription = PhotoGalleryManager.getInstance().subscribeToPhotoGalleries(new Action1<List<PhotoGallery>>() {
			@Override
			public void call(List<PhotoGallery> photoGalleries) {
				for (PhotoGallery photoGallery : photoGalleries) {
					// TextUtils.equals tolerates null on either side, so a gallery with no id does
					// not throw.
					if (TextUtils.equals(photoGallery.getId(), photoGalleryId)) {
						text.setText(photoGallery.getName());

						// A null description or date leaves that label as it was, keeping any text
						// from an earlier emission.
						if (photoGallery.getDescription() != null) {
							description.setText(Html.fromHtml(photoGallery.getDescription()));
						}

						if (photoGallery.getDate() != null) {
							// Pattern gives a two-digit day, the short month name in the default
							// locale, then a four-digit year.
							DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
							String dateS = outputFormat.format(photoGallery.getDate());
							date.setText(dateS);
						}
						// Only the first gallery with a matching id is used.
						break;
					}
				}
			}
		}, getStationId());

		loadContent(view);

		return view;
	}

	@Override
	public void clean() {
		super.clean();

		// Each subscription is ended and nulled, so calling clean twice does nothing extra and no
		// callback touches the view afterwards.
		if (subscriptionGallery != null) {
			subscriptionGallery.unsubscribe();
			subscriptionGallery = null;
		}

		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}
	}

	@Override
	public String getTitle() {
		// Uses the "title" attribute when set, otherwise the localized photos title.
		return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_photos_title));
	}

	private void loadContent(final View view) {
		// Created once per loadContent call so the same instance can be found and removed on later
		// emissions.
		final RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(getContext(), R.dimen.an_padding_half);
		subscriptionGallery = PhotoGalleryManager.getInstance().subscribeToPhotos(new Action1<List<Photo>>() {
			@Override
			public void call(List<Photo> photos) {
				// A new adapter is built from each emitted list; the grid never updates an old
				// adapter in place.
				PhotoListViewAdapter adapter = new PhotoListViewAdapter(getLayoutInflater(), getFragmentManager(), photos);
				RecyclerView recyclerView = ((RecyclerView) view.findViewById(R.id.photo_list_content));

				GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
				recyclerView.setLayoutManager(layoutManager);
				// Removing before adding keeps exactly one copy of the decoration; adding alone on
				// each emission would stack the offsets.
				recyclerView.removeItemDecoration(itemDecoration);
				recyclerView.addItemDecoration(itemDecoration);

				recyclerView.setAdapter(adapter);
			}
		}, getStationId(), photoGalleryId);
	}

	@Override
	public String getTYPENAME() {
		return TYPENAME;
	}
}
