/*
 * Shows a list of press articles for one category, built on ArticlesList. The constructor resolves
 * the category and a press source, falling back to the station's news source. generateView returns
 * no view when no source resolves. Otherwise it tracks a category view when a category is set and
 * builds the list. loadArticles fetches the category name for the title and the posts, which go to
 * onArticlesLoaded. createUIObject builds the description that PressArticlesGroup opens from its
 * header.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlesList;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;

import java.util.List;

import rx.functions.Action1;

/**
 * News articles from a category
 * NOTE: uses the {@link PressManager}, the press source defaults to the station's news source
 * parameters:
 * L - category
 * L - press_source
 */
public class PressCategoryView extends ArticlesList {
    public static final String TYPENAME = "press_category";

    private String category;
    private String pressSource;

    public PressCategoryView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        category = getUIAttributeStringValue("category", null);
        pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());
        // Second fallback, so a null read from the attribute still ends with the station's news
        // source. That source may itself be null, which generateView handles.
        if (pressSource == null) {
            pressSource = getStation().getNewsSource();
        }

        log("category", category);

    }

    public static UIObject createUIObject(UIComponent parent, String pressSource, String category) {
        // The params use the same names the constructor reads, "category" and "press_source", so
        // the opened view gets back both values. Either may be null.
        UIObject o = new UIObject(TYPENAME, parent);
        o.getParams().addAttribute(new UIAttribute("category", category));
        o.getParams().addAttribute(new UIAttribute("press_source", pressSource));
        return o;
    }


    @Override
    protected View generateView() {
        // Analytics is tracked only when a category is set and a view is really built.
        if (pressSource == null)
            return null;
        else {
            if (category != null)
                AnalyticsManager.getInstance().trackPressCategoryView(getStation(), category);
            return super.generateView();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected void loadArticles() {
        // The title comes from the category's name, so it is fetched only when a category is set.
        // setTitle is posted to the main looper, so it runs after the view is shown even when the
        // category is replayed at once on the main thread.
        if (category != null) {
            PressManager.getInstance().getNewsCategoryObservable(category).subscribe(new Action1<NewsPostCategory>() {
                @Override
                public void call(final NewsPostCategory newsPostCategory) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            setTitle(newsPostCategory.getName());
                        }
                    });
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
        // Posts are requested whether or not a category is set, with a null category passed on as
        // is. On error the failure is only logged and onArticlesLoaded is not called.
        PressManager.getInstance().getNewsPosts(pressSource, category).subscribe(new Action1<List<NewsPost>>() {
            @Override
            public void call(List<NewsPost> posts) {
                onArticlesLoaded(posts);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                log(TAG, "can't load posts", throwable);
            }
        });
    }
}
