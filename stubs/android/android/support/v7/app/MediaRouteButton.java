// Stand-in for the support library's MediaRouteButton (mediarouter-v7, not served here): the button that opens
// the route chooser. It shows itself only while a route matching its selector is available; none ever is here
// (see the stand-in MediaRouter), so it stays hidden whatever visibility it is given.
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

    private MediaRouteSelector selector;
    private int requestedVisibility;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestedVisibility = getVisibility();
        refreshVisibility();
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
        refreshVisibility();
    }

    @Override
    public void setVisibility(int visibility) {
        requestedVisibility = visibility;
        refreshVisibility();
    }

    private void refreshVisibility() {
        boolean available = selector != null && MediaRouter.getInstance(getContext()).isRouteAvailable(selector);
        super.setVisibility(requestedVisibility == VISIBLE && !available ? GONE : requestedVisibility);
    }
}
