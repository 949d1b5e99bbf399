/*
 * Shows the station's photo galleries in a three-column grid and opens a gallery's photo list when
 * one is picked. generateView first starts listening on PhotoGalleryListBus for picked galleries,
 * then subscribes to PhotoGalleryManager for the station's galleries. Each gallery list that
 * arrives rebuilds the grid's adapter and layout manager. clean ends both subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.photos.PhotoGalleryManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PhotoGalleryListView extends UIComponent {

  public static final String TYPENAME = "photos_list";

  private Subscription subscription;
  private Subscription busSubscription;

  public PhotoGalleryListView(AppCompatActivity context, UIComponent parent,
                              FragmentManager fragmentManager, UIObject params, UIObject privateParams) {

    super(context, parent, fragmentManager, params, privateParams);
  }

  public static UIObject createUIObject(UIComponent parent) {
    return new UIObject(TYPENAME, parent);
  }

  @Override
  protected View generateView() {

    View view = getLayoutInflater().inflate(R.layout.an_photo_gallery_list, null);

    registerPhotoAlbumClickListener();
    loadContent(view);

    return view;
  }

  @Override
  public void clean() {
    super.clean();
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }

    if (busSubscription != null) {
      busSubscription.unsubscribe();
      busSubscription = null;
    }
  }

  @Override
  public String getTitle() {
    // A "title" attribute on the UI object overrides the default photos title string.
    return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_photos_title));
  }

  private void loadContent(final View view) {
    // One decoration instance is shared by every emission, so it can be removed before being
    // re-added.
    final ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getContext(), R.dimen.an_photo_gallery_offset);
    subscription = PhotoGalleryManager.getInstance().subscribeToPhotoGalleries(new Action1<List<PhotoGallery>>() {
      @Override
      public void call(List<PhotoGallery> photoAlbums) {

        // Each emission builds a new adapter and layout manager from the received list, replacing
        // what the grid showed before.
        PhotoGalleryListViewAdapter photoGalleryListViewAdapter = new PhotoGalleryListViewAdapter(getLayoutInflater(), photoAlbums);
        RecyclerView photoGalleryListContentRecyclerView = view.findViewById(R.id.photo_gallery_list_content);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
          3,
          GridLayoutManager.VERTICAL,
          false);
        photoGalleryListContentRecyclerView.setLayoutManager(layoutManager);

        // Removing before adding keeps exactly one offset decoration when galleries are emitted
        // more than once; otherwise the offsets would add up on each refresh.
        photoGalleryListContentRecyclerView.removeItemDecoration(itemDecoration);
        photoGalleryListContentRecyclerView.addItemDecoration(itemDecoration);

        photoGalleryListContentRecyclerView.setAdapter(photoGalleryListViewAdapter);
      }
    }, getStationId());
  }

  private void registerPhotoAlbumClickListener() {
    busSubscription = PhotoGalleryListBus.getInstance().observe()
            .subscribe(new Action1<PhotoGallery>() {
              @Override
              public void call(PhotoGallery photoAlbum) {
                // The picked gallery's id is passed to the new photo list view, which is opened
                // with this view as its parent.
                UIObject photosGridListUIO = PhotoListView.createUIObject(PhotoGalleryListView.this, photoAlbum.getId());
                openView(photosGridListUIO);
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                throwable.printStackTrace();
              }
            });
  }

  @Override
  public String getTYPENAME() {
    return TYPENAME;
  }
}
