/*
 * Shows a titled preview section that fills a layout template with press posts. The constructor
 * reads the title, the template ("layout"), the category and the press source, which defaults to
 * the station's news source. prepareView builds the template through UIComponentFactory, adds it,
 * and starts loading posts. Each delivered list is handed out in order to the ArticlePreview
 * components found in the template tree. A header click opens a PressCategoryView for the same
 * source and category.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.NewsPost;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PressArticlesGroup extends Preview {
    public static final String TYPENAME = "press_articles_group";

    /**
     * Root of the built template. It is null after clean, which the posted runnable checks before
     * filling.
     */
    private UIComponent childComponent;

    private List<NewsPost> posts;

    private String pressSource;
    private String titleText;
    private UIObject layout;
    private Subscription subscription;
    private String category;

    /**
     * Cursor into posts for the next ArticlePreview to fill. It is reset to 0 on each new list, so
     * every delivery fills the template again from the first post.
     */
    private int articleIndex = 0;

    public PressArticlesGroup(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        titleText = getUIAttributeStringValue("title", null);
        layout = getUIAttributeUIObjectValue("layout", null);
        category = getUIAttributeStringValue("category", null);
        pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());

        log("category", category);
    }

    @Override
    protected int getViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected void prepareView(View view) {
        // Without a press source nothing is built or loaded. With one, the layout attribute must
        // be present, since its typename is read right away.
        if (pressSource == null) {
            return;
        }

        LinearLayout v = view.findViewById(R.id.linear);
        childComponent = UIComponentFactory.getUIComponent(layout.getAttribute("typename").getValue().toString(), layout.getParams(), layout.getPrivateParams(), getContext(), this, getFragmentManager());

        v.addView(childComponent.getView());

        loadPosts();
    }

    @Override
    protected void onHeaderClicked() {
        // Opens a full category list with the same source and category as this preview.
        UIObject view = PressCategoryView.createUIObject(this, pressSource, category);
        openView(view);
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }


    private void loadPosts() {
        // The subscription is kept so clean can stop deliveries after the component is switched
        // out.
        subscription = PressManager.getInstance().getNewsPosts(pressSource, category).subscribe(
                new Action1<List<NewsPost>>() {
                    @Override
                    public void call(List<NewsPost> newsPosts) {
                        // the view is null once this component has been switched out
                        if (view == null) {
                            return;
                        }

                        if (newsPosts != null) {
                            log("got ", newsPosts.size(), " posts");

                            posts = newsPosts;
                            articleIndex = 0;
                            // Filling runs as a runnable posted to the view, since the subscriber
                            // only stores the list and resets the cursor.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (childComponent == null) {
                                        return;
                                    }
                                    populateChildren(childComponent);
                                }
                            });

                        } else {
                            log("null list");
                        }
                    }
                },

                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "can't load posts", throwable);
                    }
                }

        );


    }

    /**
     * Walks the tree depth-first, handing out posts in order. A non-ArticlePreview is searched
     * through its children, while an ArticlePreview's own children are not visited. E.g. three
     * previews and two posts: the first two get posts 0 and 1, and the third is left unchanged.
     * Posts beyond the number of previews go unused.
     */
    private void populateChildren(UIComponent component) {
        if (component instanceof ArticlePreview) {
            if (articleIndex < posts.size()) {
                ArticlePreview articlePreview = (ArticlePreview) component;
                NewsPost post = posts.get(articleIndex);
                articlePreview.setContent(post);
                articleIndex++;
            }
        } else {
            if (component.getChildren() != null) {
                for (UIComponent c : component.getChildren()) {
                    populateChildren(c);
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return titleText;
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void clean() {
        // Cancelling loading first, then cleaning and dropping the template, leaves any pending
        // fill runnable with a null child, so it returns early.
        super.clean();

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
    }
}
