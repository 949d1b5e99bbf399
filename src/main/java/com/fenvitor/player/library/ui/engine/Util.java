/*
 * Static helpers for the player's UI: parsing, comparing and mixing colors and applying them to
 * views, sizing views through their layout params, measuring text, classifying and comparing
 * streams and channels, percent-encoding URLs, showing dialog fragments, fitting text views to
 * their height, tinting the status bar and issuing view ids. Colors from UIAttribute values go
 * through parseColor into the view setters, while the arithmetic helpers work on packed ARGB ints.
 * Three pieces of static state are shared: a Context that setContext must supply before
 * convertDpToPixel is called, one PrettyTime formatter, and an atomic counter for generated ids.
 */
package com.fenvitor.player.library.ui.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.ocpsoft.prettytime.PrettyTime;

public class Util {
    private static final String TAG = Util.class.getSimpleName();

    /**
     * Used only by convertDpToPixel; it stays null until setContext is called.
     */
    private static Context context;

    public static void setContext(Context context) {
        Util.context = context;
    }

    /**
     * Upper-cases the text and adds a missing '#', so "ff0000" becomes "#FF0000" and parses to
     * opaque red; null input or text that Color.parseColor rejects yields null after the stack
     * trace is printed.
     */
    public static final Integer parseColor(String colorString) {
        Integer color = null;
        colorString = (colorString != null) ? colorString.toUpperCase() : null;
        if (colorString != null) {
            if(!colorString.startsWith("#")){
                colorString = "#" + colorString;
            }
            try {
                color = Color.parseColor(colorString);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return color;
    }

    /**
     * Returns null instead of throwing for null or non-numeric text such as "12a", so callers must
     * handle a null result.
     */
    public static Integer parseInteger(String number) {
        Integer result = null;
        if (number != null) {
            try {
                result = Integer.parseInt(number);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The attribute value is read through toString, and the view is left unchanged when that text
     * is not a parseable color.
     */
    public static void setBackground(View v, UIAttribute attr) {
        if (attr != null && v != null) {
            Integer color = Util.parseColor(attr.getValue().toString());
            if (color != null) {
                Log.d(TAG, "setBackground " + color);
                v.setBackgroundColor(color);
            }
        }
    }

    public static void setTextColor(TextView tv, UIAttribute attr) {
        if (attr != null && tv != null) {
            Integer color = Util.parseColor(attr.getValue().toString());
            if (color != null) {
                Log.d(TAG, "setTextColor " + color);
                tv.setTextColor(color);
            }
        }
    }

    /**
     * Sums how far each RGB channel is below 255, ignoring alpha: 0 for white, 765 for black, 510
     * for pure red.
     */
    public static int getDifferenceFromWhite(int color) {
        return 255 * 3 - Color.red(color) - Color.blue(color) - Color.green(color);
    }

    /**
     * Signed difference of the RGB channel sums, positive when color is lighter overall than
     * refColor; white against black gives 765.
     */
    public static int getDifferenceFromColor(int refColor, int color) {
        return Color.green(color) + Color.red(color) + Color.blue(color) - Color.red(refColor) - Color.blue(refColor) - Color.green(refColor);
    }

    /**
     * One formatter shared by every formatDatePretty call instead of being built on each call.
     */
    private final static PrettyTime prettyTime = new PrettyTime();

    public static String formatDatePretty(Date d) {
        return prettyTime.format(d);
    }

    /**
     * SRC_ATOP keeps the drawable's alpha shape but paints each visible pixel in the attribute's
     * color; a null attribute leaves the image as it is.
     */
    public static void setImageColor(ImageView imageView, UIAttribute fgColorAttr) {
        if (fgColorAttr != null) {
            int fgColor = fgColorAttr.getColorValue();
            imageView.setColorFilter(fgColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void setText(View view, int tvId, String text) {
        TextView tv = (TextView) view.findViewById(tvId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * opacity is a percentage; integer math maps 30 to 76 and 100 to 255, and the source alpha is
     * discarded.
     */
    public static int getColorWithOpacity(int color, int opacity) {
        return Color.argb(opacity * 255 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blends each ARGB channel linearly with amount as the weight of color1: 1 returns color1, 0
     * returns color2, and 0.5 of opaque black and white gives 0xFF7F7F7F because 127.5 is
     * truncated.
     */
    public static int mixTwoColors(int color1, int color2, float amount) {
        final byte ALPHA_CHANNEL = 24;
        final byte RED_CHANNEL = 16;
        final byte GREEN_CHANNEL = 8;
        final byte BLUE_CHANNEL = 0;

        final float inverseAmount = 1.0f - amount;

        // Shifting and then masking with 0xff isolates one byte; the sign bits that the arithmetic
        // shift brings into a negative int are dropped by the mask.
        int a = ((int)(((float)(color1 >> ALPHA_CHANNEL & 0xff )*amount) +
                ((float)(color2 >> ALPHA_CHANNEL & 0xff )*inverseAmount))) & 0xff;
        int r = ((int)(((float)(color1 >> RED_CHANNEL & 0xff )*amount) +
                ((float)(color2 >> RED_CHANNEL & 0xff )*inverseAmount))) & 0xff;
        int g = ((int)(((float)(color1 >> GREEN_CHANNEL & 0xff )*amount) +
                ((float)(color2 >> GREEN_CHANNEL & 0xff )*inverseAmount))) & 0xff;
        int b = ((int)(((float)(color1 & 0xff )*amount) +
                ((float)(color2 & 0xff )*inverseAmount))) & 0xff;

        // Each channel is already masked to 0..255, so the shifted values do not overlap when they
        // are OR-ed back together.
        return a << ALPHA_CHANNEL | r << RED_CHANNEL | g << GREEN_CHANNEL | b << BLUE_CHANNEL;
    }

    /**
     * Inverts each RGB channel and forces full opacity, so white maps to opaque black and 0x336699
     * maps to 0xFFCC9966.
     */
    public static int getNegativeColor(int color) {
        return Color.argb(255, 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    public static void setLayoutParamsHeightDp(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only positive values are scaled by density, so zero and the negative MATCH_PARENT and
        // WRAP_CONTENT constants pass through unchanged; 48 at density 2.0 becomes 96 pixels.
        int newHeight = height > 0 ? (int) (height * view.getContext().getResources().getDisplayMetrics().density) : height;
        setLayoutParamsHeightPixel(view, newHeight);
    }

    public static void setLayoutParamsHeightPixel(View v, int height) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Existing params are edited in place; a view without params gets new ones whose width is
        // MATCH_PARENT.
        if (params != null) {
            params.height = height;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            v.setLayoutParams(params);
        }
    }

    public static void setLayoutParamsWidthPixel(View v, int width){
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Existing params are edited in place; a view without params gets new ones whose height is
        // MATCH_PARENT.
        if (params != null) {
            params.width = width;
        } else {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(params);
        }
    }

    /**
     * Tints the background with bgColor and the foreground parts with fgColor: a TextView's text
     * and compound drawables, an ImageView's drawable, and inside a ViewGroup the children with
     * ids big_ctl_title and big_ctl_icon.
     */
    public static void setPosterButtonColors(Context context, View view, int bgColor, int fgColor) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            bg.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(fgColor);
        }
        // getCompoundDrawables returns four slots in left, top, right, bottom order, any of which
        // may be null; nulls are skipped while tinting, and the same four are set back in that
        // order.
        if (view instanceof TextView) {
            Drawable[] dimages = ((TextView) view).getCompoundDrawables();
            for (Drawable dimage: dimages) {
                if (dimage != null) {
                    dimage.setColorFilter(fgColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            ((TextView) view).setCompoundDrawables(dimages[0], dimages[1], dimages[2], dimages[3]);
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image != null) {
                image.setColorFilter(fgColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        if (view instanceof ViewGroup) {
            TextView tv = (TextView) view.findViewById(R.id.big_ctl_title);
            if (tv != null) {
                tv.setTextColor(fgColor);
            }
            ImageView img = (ImageView) view.findViewById(R.id.big_ctl_icon);
            if (img != null) {
                img.setColorFilter(fgColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Returns the tight glyph bounds at the given size with the default typeface, measured from
     * the baseline, so top is normally negative.
     */
    public static Rect getTextSize(String text, float textSize) {
        Paint p = new Paint();
        Rect bounds = new Rect();
        p.setTextSize(textSize);
        p.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * Advance width of the text, which can differ from the width of getTextSize's bounds because
     * it includes side bearings.
     */
    public static float getTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * Height of one line from the font's outer top to outer bottom plus leading, independent of
     * any particular text.
     */
    public static float getTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top + fm.leading;
    }

    /**
     * The view's params must be MarginLayoutParams or the cast throws; id is a dimension resource
     * that is converted to pixels.
     */
    public static void setViewMarginLeft( View view, int id) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int spaceFromLeft = view.getContext().getResources().getDimensionPixelSize(id);
        params.leftMargin = spaceFromLeft;
    }

    /**
     * A null stream yields false; only the YOUTUBE, MP4 and MPG types count as video.
     */
    public static boolean isVideo(Stream stream) {
        return (stream!=null && (stream.getType() == Stream.TypeEnum.YOUTUBE || stream.getType() == Stream.TypeEnum.MP4 || stream.getType() == Stream.TypeEnum.MPG));
    }

    public static boolean isCTLStream(Stream stream) {
        return (stream !=null && stream.getType() == Stream.TypeEnum.CTL);
    }

    /**
     * The stream must be non-null, because its type is read without a check.
     */
    public static boolean isAudio(Stream stream) {
        return stream.getType() == Stream.TypeEnum.AAC
                || stream.getType() == Stream.TypeEnum.MP3
                || stream.getType() == Stream.TypeEnum.OPUS
                || stream.getType() == Stream.TypeEnum.VORBIS;
    }

    /**
     * The stream, its channel and the channel id must all be non-null; the check rests only on the
     * id prefix.
     */
    public static boolean isPersonalRecording(Stream stream){
        return stream.getChannel().getId().startsWith("personal_recordings_");
    }

    /**
     * Requires RelativeLayout params, and the other view needs an id for the LEFT_OF rule to refer
     * to.
     */
    public static void setViewLeftOf(View viewToAlign, View viewToKeepLeftOf) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewToAlign.getLayoutParams();
        params.addRule(RelativeLayout.LEFT_OF, viewToKeepLeftOf.getId());
        viewToAlign.setLayoutParams(params);
    }

    /**
     * Streams match by id when the first one has an id; otherwise both must lack ids and have
     * equal URLs, and the first URL must be non-null. Null on either side gives false.
     */
    public static boolean isTheSameStream(Stream stream1, Stream stream2) {
        boolean result;
        if (stream1 == null || stream2 == null) {
            result = false;
        } else {
            if (stream1.getId() == null) {
                result = stream2.getId() == null && stream1.getUrl().equals(stream2.getUrl());
            } else {
                result = stream1.getId().equals(stream2.getId());
            }
        }
        return result;
    }

    /**
     * Only STARTED shows the pause icon; every other state keeps the default play icon.
     */
    public static int getPlayImageResource(EntryEvent.State state){
        int img = R.drawable.p_u_play_stream_simple;
        switch (state) {
            case STARTED:
                img = R.drawable.p_u_pause_stream_simple;
                break;
            case LOADING:
            case ENDED:
            case PAUSED:
            case ERROR:
                img = R.drawable.p_u_play_stream_simple;
                break;
        }
        return img;
    }

    /**
     * Follows the same state mapping as getPlayImageResource, so the accessibility label matches
     * the icon that is shown.
     */
    public static String getPlayImageContentDescription(EntryEvent.State state){
        String d = "play";
        switch (state) {
            case STARTED:
                d = "pause";
                break;
            case LOADING:
            case ENDED:
            case PAUSED:
            case ERROR:
                d = "play";
                break;
        }
        return d;
    }

    /**
     * Linear search by id that returns the first match or -1; each entry and the target must have
     * a non-null id.
     */
    public static int getIndexOfChannel(List<Channel> channels, Channel channel) {
        int index = -1;
        for (int i=0; i<channels.size(); i++) {
            Channel tmp = channels.get(i);
            if (tmp.getId().equals(channel.getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Linear search by id that returns the first match or -1; each entry and the target must have
     * a non-null id.
     */
    public static int getIndexOfStream(List<Stream> streams, Stream stream) {
        int index = -1;
        for (int i=0; i<streams.size(); i++) {
            Stream tmp = streams.get(i);
            if (tmp.getId().equals(stream.getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * A URL counts as already encoded when decoding changes it, e.g. "a%20b" decodes to "a b"; a
     * '+' also decodes to a space, so such URLs count as encoded too.
     */
    private static boolean isEncoded(String url) throws Exception {
        String decodedURL = URLDecoder.decode(url, "UTF-8");
        return !decodedURL.equals(url);
    }

    /**
     * It fixes URLs that contain Non-ASCII characters
     */
    public static String getEncodedUrl(String url) {
        String tmp = url;
        try {
            // Only unencoded URLs are rebuilt, because the URI constructor always quotes '%', so
            // rebuilding an encoded URL would turn %20 into %2520.
            if (!isEncoded(url)) {
                URL url2 = new URL(url);
                // The multi-argument URI constructor quotes characters that are illegal in each
                // component, so a path "/a b" becomes "/a%20b"; a port of -1 from URL means no
                // port.
                URI uri = new URI(url2.getProtocol(), url2.getUserInfo(), url2.getHost(),
                        url2.getPort(), url2.getPath(), url2.getQuery(), url2.getRef());
                tmp = uri.toURL().toString();
            }
        } catch (Exception ex) {
             /* On failure the URL is returned unchanged */
        }
        return tmp;
    }

    public static void showDialog(FragmentManager fm, DialogFragment dialog, String tag) {
        try {
            // commitAllowingStateLoss lets the dialog be added after the activity has saved its
            // state, where commit would throw, at the cost of the dialog possibly not being
            // restored; any exception is printed, not rethrown.
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Near-white means every RGB channel is above 220; alpha is ignored.
     */
    public static boolean isWhiteColor(int color) {
        return Color.red(color) > 220 && Color.green(color) > 220 && Color.blue(color) > 220;
    }

    public static int getSelectedOverlayForColor(int bgColor) {
        // Light backgrounds get black at 5 percent (alpha 12), and others get white at 30 percent
        // (alpha 76).
        return Util.isWhiteColor(bgColor)? Util.getColorWithOpacity(Color.BLACK, 5) : Util.getColorWithOpacity(Color.WHITE, 30);
    }

    /**
     * A null entry counts as playable; only the HTML and CTL types are excluded.
     */
    public static boolean isPlayable(Stream entry) {
        return entry==null || ((entry.getType() != Stream.TypeEnum.HTML) && (entry.getType() != Stream.TypeEnum.CTL));
    }

    public static String findWorkingUrlForPls(String plsUrl) {
        String stream = null;
        try {
            // Any Throwable raised by PlsParser is logged and becomes a null result.
            PlsParser plsParser = new PlsParser(plsUrl);
            stream = plsParser.getFirstValidUrl();
        } catch (Throwable th) {
            Log.e(TAG, "Error occurred when findingUrl:", th);
        }
        return stream;
    }

    public static int convertDpToPixel(float dp){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi over the 160 dpi baseline gives the scale, so 10 dp on a 480 dpi screen is 30
        // px; setContext must have been called first.
        return (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static void ellipsizeTextView(final TextView tv, final boolean multiline) {
        // Applies the fit at once when the view is already laid out, then again after every global
        // layout pass, since the height is zero before the first layout.
        if (tv.getHeight() > 0) {
            ellipsizeTextViewOnce(tv, multiline);
        }
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ellipsizeTextViewOnce(tv, multiline);
            }
        });
    }

    private static void ellipsizeTextViewOnce(TextView tv, boolean multiline) {
        CharSequence text = tv.getText() != null && tv.getText().length() > 30 ? tv.getText().subSequence(0, 30).toString() : tv.getText();
        // With multiline and a positive max height, the line count comes from the max height,
        // otherwise from the current height; 100 px over a 24 px line height allows 4 lines.
        int availableHeight = multiline && tv.getMaxHeight() > 0 ? tv.getMaxHeight() : tv.getHeight();
        int numLines = availableHeight / tv.getLineHeight();
        // hide the view when not even one line fits, otherwise limit it to the lines that fit
        if (numLines < 1) {
            if (tv.getVisibility() != View.INVISIBLE) {
                tv.setVisibility(View.INVISIBLE);
            }
        } else {
            // Visibility and max lines are set only when they differ, so a value already in place
            // is not set again on every layout pass.
            if (tv.getVisibility() != View.VISIBLE) {
                tv.setVisibility(View.VISIBLE);
            }
            if (tv.getMaxLines() != numLines) {
                tv.setMaxLines(numLines);
            }
        }
    }

    /**
     * Change the color of the status bar. Only applied from API 21.
     */
    public static void setStatusBarColor(AppCompatActivity appCompatActivity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = appCompatActivity.getWindow();
            // Translucent status must be cleared and system bar background drawing enabled for the
            // window to draw the color passed to setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Starts at 1, so 0 is never issued as an id.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Compare-and-set loop: if another thread moves the counter between get and compareAndSet, the
     * loop retries, so concurrent callers get different values; after 0x00FFFFFF the counter wraps
     * back to 1.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
