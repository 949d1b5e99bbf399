/*
 * Shows one image loaded from the "url" attribute, with an optional scale mode and an optional
 * click target. The constructor reads the attributes into fields. generateView inflates the layout
 * and wires the click handler. onViewCreated then calls loadImage, which hands the url to Glide.
 * loadImage relies on generateView having already set imageView, so the order of these calls
 * matters.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.StringUtil;

public class ImageView extends UIComponent {

    public static final String TYPENAME = "image";

    private static final String HTTP_PREFIX = "http";

    private android.widget.ImageView imageView = null;
    private String source = null;
    private android.widget.ImageView.ScaleType scaleType = null;

    private UIObject target = null;

    public ImageView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        // A null url makes generateView return no view at all, and no image is ever loaded.
        source = getUIAttributeStringValue("url");

        // The match is exact and case-sensitive, and only three values are recognised. For example
        // "FitXY" or "center" leaves scaleType null, so loadImage keeps the scale type defined in
        // the layout.
        if (getUIAttribute("scale") != null) {
            UIAttribute param = getUIAttribute("scale");
            if (param.getValue().equals("fitXY"))
                scaleType = android.widget.ImageView.ScaleType.FIT_XY;
            else if (param.getValue().equals("fitCenter"))
                scaleType = android.widget.ImageView.ScaleType.FIT_CENTER;
            else if (param.getValue().equals("centerCrop"))
                scaleType = android.widget.ImageView.ScaleType.CENTER_CROP;

        }
        // The target is kept only when the attribute holds a UIObject. A plain string value, for
        // example, is ignored, and the image stays non-clickable.
        if (getUIAttribute("target") != null && getUIAttribute("target").getValue() instanceof UIObject)
            target = (UIObject) getUIAttribute("target").getValue();
    }

    protected View generateView() {
        View view = null;
        if (source != null) {
            view = getLayoutInflater().inflate(R.layout.an_image_view, null);
            imageView = (android.widget.ImageView) view.findViewById(R.id.image);
            // A target with no "typename" attribute gets no click listener. When the listener is
            // attached, the whole target object is passed to openView.
            if (target != null && target.getAttribute("typename") != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openView(target);
                    }
                });
            }
        }
        return view;
    }


    protected void onViewCreated() {
        super.onViewCreated();
        loadImage();
    }

    private void loadImage() {
        // An empty url still inflates the view but loads nothing. A null url never inflates one,
        // so imageView stays null.
        if (!StringUtil.isStringEmpty(source) && imageView != null) {
            log("loadImage " + source);
            // The scale type is applied before Glide starts the load, so the first image drawn
            // already uses it.
            if (scaleType != null) {
                log("setScaleType", scaleType, imageView.getWidth(), imageView.getHeight());
                imageView.setScaleType(scaleType);
            }

            GlideManager.getGlide(getContext(), source).into(imageView);
        }
    }

    public String getTYPENAME() {
        return TYPENAME;
    }

}
