package com.fenvitor.player.library.ui.engine.views.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NewsPost;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling column of articles, each shown by an article preview. Subclasses fetch the articles
 * in loadArticles and hand them to onArticlesLoaded, from any thread.
 * parameters:
 * L - row_layout: params and private_params for every article preview (e.g. image_position)
 */
public abstract class ArticlesList extends UIComponent {

    private final List<UIComponent> children = new ArrayList<>();
    private LinearLayout column;
    private NestedScrollView scrollView;

    public ArticlesList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * Starts fetching the articles; the answer goes to onArticlesLoaded
     */
    protected abstract void loadArticles();

    @Override
    protected View generateView() {
        scrollView = new NestedScrollView(getContext());
        column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadArticles();
        return scrollView;
    }

    /**
     * Shows the articles in place of those shown before; does nothing once the list is cleaned
     */
    protected void onArticlesLoaded(final List<NewsPost> posts) {
        if (column == null || posts == null) {
            return;
        }
        // a cached answer may come while generateView still runs: the rows are added after it
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (column == null) {
                    return;
                }
                clearRows();
                UIObject rowLayout = getUIAttributeUIObjectValue("row_layout", null);
                for (NewsPost post : posts) {
                    ArticlePreview preview = new ArticlePreview(getContext(), ArticlesList.this, getFragmentManager(),
                            rowLayout != null ? rowLayout.getParams() : null,
                            rowLayout != null ? rowLayout.getPrivateParams() : null);
                    View row = preview.getView();
                    if (row != null) {
                        preview.setContent(post);
                        column.addView(row);
                        children.add(preview);
                    }
                }
            }
        });
    }

    private void clearRows() {
        for (UIComponent child : children) {
            child.clean();
        }
        children.clear();
        if (column != null) {
            column.removeAllViews();
        }
    }

    @Override
    protected String getDefaultHeight() {
        return "100%";
    }

    @Override
    public boolean isTopScrollable() {
        return scrollView == null || scrollView.getScrollY() == 0;
    }

    @Override
    public List<UIComponent> getChildren() {
        return children;
    }

    @Override
    public void clean() {
        super.clean();
        children.clear();
        column = null;
        scrollView = null;
    }
}
