/*
 * Shows the full chat screen for the station's chat topic. generateView sets up a loading spinner,
 * an input box with a send button, and a bottom-stacked RecyclerView, then sends a view event and
 * subscribes to the topic's comments and to login-state changes. Each comment list from the chat
 * manager hides the spinner, replaces the adapter's contents and scrolls to the last item.
 * getActionView supplies a log-in/log-out text button, which updateActionView rewrites for the
 * current login state. clean() ends every subscription field.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.Event;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ChatListView extends UIComponent {

    public static final String TYPENAME = "chat_list";
    /**
     * Typed text longer than this is cut back to its first 500 characters.
     */
    private static final int COMMENT_MAX_LENGTH = 500;
    private RecyclerView recyclerView;
    /**
     * The topic is read once, in the constructor, from the station. Posting, the view event and
     * the comment subscription all use it.
     */
    private String topicId = null;
    private Subscription subscription;
    private Subscription tickSubscription;
    private Subscription loginStateSubscription;
    private ChatListViewAdapter adapter = null;
    /**
     * This stays null until getActionView runs, and updateActionView does nothing while it is
     * null.
     */
    TextView logInOutText;
    private SpinKitView loadingIndicator;

    public ChatListView(AppCompatActivity context, UIComponent parent, FragmentManager fragment,
                          UIObject uiObject, UIObject privateParams) {
        super(context, parent, fragment, uiObject, privateParams);
        topicId = getStation().getChatTopic();
    }

    public static UIObject createUIObject(UIComponent parent) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        return uiObject;
    }

    @Override
    protected View generateView() {

        final View view = getLayoutInflater().inflate(R.layout.an_chat_list_view, null);

        setupLoadingIndicator(view);

        final ImageButton sendComment = (ImageButton) view.findViewById(R.id.send_comment);
        final EditText newComment = (EditText) view.findViewById(R.id.new_comment);
        // tint the send icon with the text box's default text color
        sendComment.setColorFilter(newComment.getTextColors().getDefaultColor());
        newComment.setHint(StringsManager.getInstance().getString(R.string.an_type_message));
        // change icon visibility if there is something in text box
        newComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is hidden while the box is empty, so an empty comment cannot be
                // sent by clicking it.
                if (s.length() == 0) {
                    sendComment.setVisibility(View.GONE);
                } else {
                    sendComment.setVisibility(View.VISIBLE);
                }
                // Calling setText here fires this watcher again with exactly 500 characters, which
                // passes this check untouched, so the cut happens once. For example, pasting 520
                // characters keeps the first 500.
                if (s.length() > COMMENT_MAX_LENGTH) {
                    newComment.setText(s.toString().substring(0, COMMENT_MAX_LENGTH));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read before the box is cleared. LIST tells the chat manager which
                // screen posted the comment.
                String comment = newComment.getText().toString();
                newComment.setText("");
                FacebookManagerChat.getInstance().postTopicComment(getContext(), getFragmentManager(), getStation(), topicId, comment, Event.ScreenEnum.LIST);
            }
        });

        // prepare list view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end anchors a short list to the bottom, next to the input box.
        linearLayoutManager.setStackFromEnd(true);
        adapter = new ChatListViewAdapter();
        recyclerView = (RecyclerView) view.findViewById(R.id.chat_list_content);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // send view event
        FacebookManagerChat.getInstance().sendViewEvent(topicId, getStation(), Event.NameEnum.CHAT_LIST);

        // This has to run after the adapter and RecyclerView exist, because the comment callback
        // uses both.
        loadContent();

        // Any earlier login subscription is ended before it is replaced, so generating the view
        // again does not leave two listeners.
        if (loginStateSubscription != null) {
            loginStateSubscription.unsubscribe();
        }
        // Both a new value and an error just refresh the action view. The Boolean itself is
        // ignored, because updateActionView reads the login state directly.
        loginStateSubscription = FacebookManagerChat.getInstance().getLoginStateObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                updateActionView();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                updateActionView();
            }
        });

        return view;
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_chat_title));
    }

    private synchronized void loadContent() {

        // The subscription is stored so that clean() can end it.
        Log.i(TAG, "Load content is called...");
        subscription = ChatManager.getInstance()
                .subscribeForComments(topicId, new Action1<List<ChatComment>>() {
                    @Override
                    public void call(List<ChatComment> comments) {

                        loadingIndicator.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        adapter.setComments(comments);

                        // scroll to the last comment after a short delay
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }, 200);
                    }
                });
    }

    @Override
    public void clean() {
        // The base class is cleaned first, then all subscriptions are ended and cleared so a
        // second clean() does nothing.
        super.clean();

        if (loginStateSubscription != null) {
            loginStateSubscription.unsubscribe();
            loginStateSubscription = null;
        }

        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public View getActionView(int iconColor) {

        // The action view is inflated without attaching it, so the caller decides where it goes.
        View actionView = getLayoutInflater().inflate(R.layout.an_chat_list_view_actions, null, false);

        logInOutText = (TextView) actionView.findViewById(R.id.button);
        // iconColor is used only for the text color.
        logInOutText.setTextColor(iconColor);

        updateActionView();
        return actionView;
    }

    /**
     * Each call replaces the click listener, so a click always matches the state shown. Logging
     * out refreshes at once, and both login success callbacks refresh as well.
     */
    private synchronized void updateActionView() {
        if (logInOutText != null) {

            if (FacebookManagerChat.getInstance().isLoggedIn()) {

                logInOutText.setText(StringsManager.getInstance().getString(R.string.an_log_out));
                logInOutText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        FacebookManagerChat.getInstance().logout();
                        updateActionView();
                    }
                });
            } else {

                logInOutText.setText(StringsManager.getInstance().getString(R.string.an_login));
                logInOutText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        FacebookManagerChat.getInstance().chatLogin(getContext(), getFragmentManager(), new FacebookManagerChat.ChatLoginListener() {
                            @Override
                            public void onSuccess() {

                                updateActionView();
                            }

                            @Override
                            public void onSuccessFirst() {

                                updateActionView();
                            }
                        });
                    }
                });
            }

            // refresh the list for the new login state
            if (adapter != null) {
                // The adapter is null only before generateView has run.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The spinner always uses a CubeGrid drawable. A "loading_indicator_color" attribute overrides
     * the default color resource.
     */
    private void setupLoadingIndicator(View mainView) {
        loadingIndicator = (SpinKitView) mainView.findViewById(R.id.spin_kit);
        UIAttribute color = this.getUIAttribute("loading_indicator_color");
        Drawable indeterminateDrawable = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(indeterminateDrawable);
        if (color != null) {
            loadingIndicator.getIndeterminateDrawable().setColor(color.getColorValue());
        } else {
            loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }
}
