// Stand-in for SeekBarCompat's app.minimize.com.seek_bar_compat.SeekBarCompat: a SeekBar that
// layouts use; its callers colour it through the SeekBar's own thumb and progress drawables.
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarCompat extends SeekBar {

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
