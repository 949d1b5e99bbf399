/*
 * Preview block that shows up to three of the station's photo galleries in three fixed slots, with
 * a spinner until albums arrive. prepareView collects the slot views, sets up the spinner,
 * subscribes to PhotoGalleryManager and then tries to show anything already stored. Each gallery
 * list that arrives is stored and passed to showAlbums, which fills the slots in order and hides
 * the unused ones. Tapping a slot opens that gallery's photos, and tapping the header opens the
 * full gallery list.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.photos.PhotoGalleryManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.PhotoGallery;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Latest photo galleries of this station
 */

public class PhotoGalleryPreview extends Preview {

  private Subscription subscription;

  private List<View> photoAlbumsViews;

  private LinearLayout contentLayout;

  public static final String TYPENAME = "photos_preview";

  private SpinKitView loadingIndicator;

  /**
   * Minimum album count that showAlbums needs before it hides the spinner; it starts at 1.
   */
  private int photoCount = DEFAULT_COUNT_MIN;

  private static final int DEFAULT_COUNT_MIN = 1;
  private static final int DEFAULT_COUNT_MAX = 3;
  /**
   * Latest list from the gallery subscription; it stays null until the first emission, and
   * showAlbums returns early while it is null.
   */
  private List<PhotoGallery> photoAlbums = null;

  public PhotoGalleryPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
    super(context, parent, fragmentManager, params, privateParams);
  }

  @Override
  protected int getViewId() {
    return R.layout.an_photo_gallery_preview;
  }

  @Override
  protected void prepareView(View view) {

    photoAlbumsViews = new ArrayList<>();
    contentLayout = view.findViewById(R.id.photo_gallery_preview_content);
    // Slot order here sets display order: album 0 goes to article1, album 1 to article2, album 2
    // to article3.
    photoAlbumsViews.add(view.findViewById(R.id.article1));
    photoAlbumsViews.add(view.findViewById(R.id.article2));
    photoAlbumsViews.add(view.findViewById(R.id.article3));

    // showAlbums uses the spinner and the content layout, so both are set before the subscription
    // or the call below can reach it.
    setupLoadingIndicator(view);
    registerPhotoSubscribers();
    // Covers the case where albums are already stored when the view is prepared; otherwise the
    // subscription callback draws them later.
    showAlbums();
  }

  @Override
  protected void onHeaderClicked() {
    UIObject photoGalleryListUIO = PhotoGalleryListView.createUIObject(this);
    openView(photoGalleryListUIO);
  }

  @Override
  public void clean() {

    super.clean();

    // unsubscribe
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }

    // Click listeners hold this preview through the gallery captured in each one, so they are
    // cleared along with the slot list.
    if (photoAlbumsViews != null) {
      for (View v : photoAlbumsViews)
        v.setOnClickListener(null);
      photoAlbumsViews = null;
    }
  }

  @Override
  public String getTitle() {
    return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_photos_title));
  }

  /**
   * As soon as we have photo albums, it start showing them in the views
   */
  private void registerPhotoSubscribers() {
    log( "registerPhotoSubscribers for");

    subscription = PhotoGalleryManager.getInstance().subscribeToPhotoGalleries(
        new Action1<List<PhotoGallery>>(){
          @Override
          public void call(List<PhotoGallery> albums) {
            photoAlbums = albums;
            showAlbums();
          }
        },
        getStationId());
  }

  private synchronized void showAlbums() {

    // With no albums, or fewer than photoCount, the method returns with the spinner still showing
    // and the content untouched.
    if(photoAlbums == null || photoAlbums.size() <= 0 || photoAlbums.size() < photoCount)
      return;

    Log.d(TAG, "showAlbums");

    loadingIndicator.setVisibility(View.GONE);
    contentLayout.setVisibility(View.VISIBLE);

    // how many albums do we show
    int showAlbumCount = Math.min(Math.max(photoAlbums.size(), DEFAULT_COUNT_MIN), DEFAULT_COUNT_MAX);
    int i;
    for (i = 0; i < showAlbumCount; i++)
      showPhotoAlbumInView(photoAlbums.get(i), photoAlbumsViews.get(i));
    // INVISIBLE rather than GONE keeps the hidden slots' space, so the layout keeps the same size
    // whatever the album count.
    for (i = showAlbumCount; i < photoAlbumsViews.size(); i++) {
      photoAlbumsViews.get(i).setBackgroundColor(Color.TRANSPARENT);
      photoAlbumsViews.get(i).setVisibility(View.INVISIBLE);
    }
  }

  /**
   * show information about the current photo album in the view
   * @param photoGallery
   * @param parentView
   */
  private void showPhotoAlbumInView(final PhotoGallery photoGallery, final View parentView) {
    // check if changed for current album
    String albumId = (String) parentView.getTag(R.id.photo_id);
    parentView.setVisibility(View.VISIBLE);
    if(albumId != null && albumId.equals(photoGallery.getId()))
      return;

    // set/refresh data
    TextView t = parentView.findViewById(R.id.text);
    t.setText(photoGallery.getName()); // album name
    t.setTextColor(getContentTextColor());

    // 28 Jan 2017 format
    TextView dt = parentView.findViewById(R.id.date);
    if (photoGallery.getDate() != null) {
      // Uses the default locale, so month names follow the device language, for example 28 Jan
      // 2017 in English.
      DateFormat outputFormatter = new SimpleDateFormat("dd MMM yyyy");
      String output = outputFormatter.format(photoGallery.getDate()); // parse to human readable
      dt.setText(output);
    } else {
      dt.setText("");
    }

    // set image if available
    ImageView imageView = parentView.findViewById(R.id.image);

    // Albums without an image get the bundled default drawable, so a reused slot never keeps the
    // previous album's picture.
    if (photoGallery.getImage() != null)
      GlideManager.getGlide(getContext(), photoGallery.getImage()).into(imageView);
    else
      GlideManager.getGlide(getContext(), R.drawable.photo_gallery_preview_default_image)
          .into(imageView);

    // The tag is written only after all fields are bound, so the early-return check above matches
    // only a fully drawn slot.
    parentView.setTag(R.id.photo_id, photoGallery.getId());
    parentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UIObject photoAlbumUIO = PhotoListView.createUIObject(PhotoGalleryPreview.this, photoGallery.getId());
        openView(photoAlbumUIO);
      }
    });
  }

  private void setupLoadingIndicator(View view) {
    loadingIndicator = view.findViewById(R.id.spin_kit);
    // A "loading_indicator_color" attribute sets the spinner color; without it, the library's
    // default color resource is used.
    UIAttribute colorAtt = getUIAttribute("loading_indicator_color");
    CubeGrid anim = new CubeGrid();
    loadingIndicator.setIndeterminateDrawable(anim);
    if (colorAtt != null)
      loadingIndicator
          .getIndeterminateDrawable()
          .setColor(
              colorAtt.getColorValue());
    else
      loadingIndicator
          .getIndeterminateDrawable()
          .setColor(
              getContext().getResources()
                  .getColor(R.color.an_loading_indicator_color));
  }

  @Override
  public String getTYPENAME() {
    return TYPENAME;
  }

  @Override
  protected int getContentViewId()
  {
    return R.id.photo_gallery_preview_content;
  }
}
