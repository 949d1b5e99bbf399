/*
 * Creates Glide requests and keeps a cropped launcher icon. initialize has to run before
 * getLauncherIcon returns anything but null; it loads the highest-density launcher mipmap and
 * keeps its central 90%. The getGlide overloads turn a path string, Uri or resource id into a
 * Glide request with full disk caching, except the Integer overload, which keeps Glide's default.
 * String paths may be numeric resource ids, and getGlide also accepts "resource:name" references
 * to drawables.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.fenvitor.player.library.GlideApp;
import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideManager {
    private static Drawable launcherIcon;

    public static void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 640 is the xxxhdpi density, so the largest icon variant is chosen whatever the
            // screen density.
            launcherIcon =
                    context.getResources().getDrawableForDensity(R.mipmap.ic_launcher, 640, context.getTheme());
        } else {
            launcherIcon =
                    context.getResources().getDrawableForDensity(R.mipmap.ic_launcher, 640);
        }

        //build a smaller bitmap
        Bitmap originalBitmap = ((BitmapDrawable) launcherIcon).getBitmap();
        int Width = originalBitmap.getWidth();
        int Height = originalBitmap.getHeight();

        // Trims 5% from each edge using integer division: a 192×192 icon gives a 172×172 crop
        // starting at (9, 9).
        launcherIcon = new BitmapDrawable(
                context.getResources(),
                Bitmap.createBitmap(originalBitmap, Width / 20, Height / 20, Width * 9 / 10, Height * 9 / 10)
        );

    }

    public static Drawable getLauncherIcon() {
        return launcherIcon;
    }

    /**
     * An integer string is used directly as a resource id. Otherwise a "resource:" prefix is
     * looked up as a drawable in this library's R package. Anything else, including a lookup that
     * returns 0, goes to Glide as a path or URL string. Example: "resource:ic_play" loads the
     * drawable ic_play if it exists; if not, Glide receives the whole string.
     */
    public static GlideRequest<Drawable> getGlide(Context context, String path) {
        //support for direct drawable format resource:drawable_name

        int id = 0;
        try {
            id = Integer.parseInt(path);
        } catch (Exception e) {
        }
        if (id == 0 && path != null) {
            if (path.startsWith("resource:")) {
                try {
                    String resourceName = path.substring("resource:".length()).trim();
                    String packageName = R.class.getPackage().getName();
                    id = context.getResources().getIdentifier(resourceName, "drawable", packageName);
                } catch (Exception ez) {
                    ez.printStackTrace();
                    id = 0;
                }
            }
        }

        GlideRequest<Drawable> glide;
        if (id == 0) {
            glide = GlideApp.with(context)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            glide = GlideApp.with(context)
                    .load(id)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        return glide;
    }

    public static GlideRequest<Drawable> getGlide(Context context, String path, Drawable placeholder) {
        GlideRequest<Drawable> glide = getGlide(context, path);
        // A null placeholder leaves the request exactly as getGlide built it.
        if (placeholder != null)
            glide.placeholder(placeholder);
        return glide;
    }

    public static GlideRequest<Drawable> getGlide(Context context, Uri uri) {
        return GlideApp.with(context)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * No disk cache strategy is set here, so Glide's default applies.
     */
    public static GlideRequest<Drawable> getGlide(Context context, Integer resource) {
        return GlideApp.with(context)
                .load(resource);
    }

    /**
     * Unlike getGlide, this does not resolve the "resource:" prefix; such a path goes to Glide as
     * a plain string.
     */
    public static GlideRequest<Bitmap> getGlideAsBitmap(Context context, String path) {
        //numeric paths are loaded as resource ids
        int id = 0;
        try {
            id = Integer.parseInt(path);
        } catch (Exception e) {
        }

        GlideRequest<Bitmap> glide;
        if (id == 0) {
            glide = GlideApp.with(context)
                    .asBitmap()
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            glide = GlideApp.with(context)
                    .asBitmap()
                    .load(id)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        return glide;
    }

}
