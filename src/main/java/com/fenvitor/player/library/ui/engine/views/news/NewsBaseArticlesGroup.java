/*
 * Abstract base for a preview that groups news articles. The constructor reads a title, falling
 * back to a localized default, and a "layout" description from the attributes. prepareView has the
 * subclass register its news source, then builds the child component that the layout describes
 * through UIComponentFactory and adds its view to the LinearLayout. populateChildren walks that
 * component tree depth-first and hands each ArticlePreview to the subclass's loadArticle. clean
 * releases the listener, the subscription and the source reader.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import rx.Subscription;

public abstract class NewsBaseArticlesGroup extends Preview {

    protected int articleIndex = 0;
    protected SourceReader sourceReader;
    protected SourceReader.SourceReaderListener sourceReaderListener;
    protected String titleText;
    protected UIObject layoutObject;
    protected UIComponent childComponent;
    protected Subscription subscription;

    public NewsBaseArticlesGroup(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                                 UIObject activePreviewParams, UIObject attributes) {
        super(context, parent, fragmentManager, activePreviewParams, attributes);

        titleText = getUIAttributeStringValue("title",
                StringsManager.getInstance().getString(R.string.an_news_title));
        // Defaults to null, but prepareView calls getAttribute on it with no null check, so a
        // layout with a "typename" attribute must be supplied.
        layoutObject = getUIAttributeUIObjectValue("layout", null);
    }

    @Override
    public synchronized String getTitle() {
        return titleText;
    }

    @Override
    public synchronized void clean() {

        // The superclass is cleaned first. The subscription is unsubscribed but the field keeps
        // its reference, while the reader is cleaned and then dropped.
        super.clean();
        sourceReaderListener = null;

        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (sourceReader != null) {
            sourceReader.clean();
            sourceReader = null;
        }
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected synchronized void prepareView(View rootView) {

        // The subclass's source is registered before the child component tree is built.
        registerNewsSource();

        LinearLayout linear = (LinearLayout) rootView.findViewById(R.id.linear);
        // The layout's typename value is converted with toString, and this group is passed as the
        // new component's parent.
        childComponent = UIComponentFactory.getUIComponent(
                layoutObject.getAttribute("typename").getValue().toString(),
                layoutObject.getParams(),
                layoutObject.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager()
        );
        linear.addView(childComponent.getView());
    }

    protected void populateChildren(UIComponent component) {

        // An ArticlePreview is loaded and its own children are not visited. Any other component
        // recurses into its children, and a null children list ends that branch.
        if (component instanceof ArticlePreview) {
            loadArticle(component);
        } else if (component.getChildren() != null) {

            for (UIComponent c : component.getChildren()) {
                populateChildren(c);
            }
        }
    }

    protected abstract void registerNewsSource();

    protected abstract void loadArticle(UIComponent component);

}
