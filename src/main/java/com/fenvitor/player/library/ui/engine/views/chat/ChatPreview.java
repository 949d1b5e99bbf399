/*
 * Shows a compact chat block on top of Preview. prepareView sets up the spinner, the input box and
 * the send button, then subscribes to the topic's comments. Each comment list replaces the content
 * area with new ChatItemView rows for the last `count` comments. Clicking the header opens a
 * ChatListView with this preview as its parent. clean() ends the subscription and removes the
 * listeners this class added.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.Event;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ChatPreview extends Preview {

	public static String TYPENAME = "chat_preview";

	private ViewGroup content;
	ImageButton sendComment;
	EditText newComment;
	private Subscription subscription;
	/**
	 * Field initializers run after the super constructor returns, so count, with a default of 2,
	 * and topicId are read once, when the object is built.
	 */
	private int count =  getUIAttributeIntValue("count", 2);
    private String topicId = getStation().getChatTopic();
	private static final int COMMENT_MAX_LENGTH = 500;
	private TextWatcher textWatcher;
	/**
	 * This holds the number of rows shown on the last update.
	 */
	private int minValue;
	private SpinKitView loadingIndicator;

	public ChatPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragment,
                       UIObject uiObject, UIObject privateParams) {
		super(context, parent, fragment, uiObject, privateParams);
	}

	@Override
	protected int getViewId() {
		return R.layout.an_chat_preview;
	}

	@Override
	protected void prepareView(View view) {

		setupLoadingIndicator(view);

		content = (ViewGroup) view.findViewById(R.id.chat_preview_content);
		sendComment = (ImageButton) view.findViewById(R.id.send_comment);
		// The send icon, the typed text and a 50-opacity hint all use the content text color.
		sendComment.setColorFilter(this.getContentTextColor());
		newComment = (EditText) view.findViewById(R.id.new_comment);

		newComment.setTextColor(getContentTextColor());
		newComment.setHintTextColor(Util.getColorWithOpacity(getContentTextColor(), 50));
		newComment.setHint(StringsManager.getInstance().getString(R.string.an_type_message));
		// subscribe to chat comments so we know when to update

        subscribeToComments(topicId);

        // change icon visibility if there is something in text box
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() == 0) {
					sendComment.setVisibility(View.GONE);
				} else {
					sendComment.setVisibility(View.VISIBLE);
                }
                // The cut works as in the list view: the setText call fires this watcher again at
                // exactly 500 characters, so text is trimmed only once.
                if (s.length() > COMMENT_MAX_LENGTH) {
                    newComment.setText(s.toString().substring(0, COMMENT_MAX_LENGTH));
                }
			}

			@Override
			public void afterTextChanged(Editable s) {

            }
		};
		newComment.addTextChangedListener(textWatcher);

		sendComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String comment = newComment.getText().toString();
				newComment.setText("");
				// PREVIEW tells the chat manager that the comment came from this block rather than
				// the full list.
				FacebookManagerChat.getInstance().postTopicComment(getContext(), getFragmentManager(), getStation(), topicId, comment, Event.ScreenEnum.PREVIEW);
			}
		});
	}

	private void loadComments(List<ChatComment> comments) {


		// An empty list or a count of 0 returns early and leaves the spinner and any earlier rows
		// as they were.
		if (comments.size() == 0 || count == 0) {

			return;
		}

		Log.d(TAG, "loadComments");

		loadingIndicator.setVisibility(View.GONE);
		// The content area is set to wrap its rows before they are added.
		content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		content.setVisibility(View.VISIBLE);

		// The rows are rebuilt from scratch on every update, not diffed.
		content.removeAllViews();

		// The last minValue entries are shown. For example, with 5 comments and a count of 2,
		// subList(3, 5) keeps the last two. With 1 comment it keeps that one.
		minValue = Math.min(comments.size(), count);

		List<ChatComment> latestComments = comments.subList(comments.size() - minValue, comments.size());

		for (ChatComment comment : latestComments) {

			addChatItem(comment);
		}
	}

	private void subscribeToComments(String topicId) {
		// The previous subscription is ended so that preparing the view again does not deliver
		// each update twice.
		if (subscription != null) {
			subscription.unsubscribe();
		}
		subscription = ChatManager.getInstance().subscribeForComments(topicId, new Action1<List<ChatComment>>() {
			@Override
			public void call(List<ChatComment> comments) {
				Log.d(TAG, "comments size=" + comments.size());
				loadComments(comments);
			}
		});
	}

	private void addChatItem(ChatComment chatComment) {
		Log.d(TAG, "addChatItem");
		ChatItemView view = new ChatItemView(getContext());
		view.setChatItem(chatComment);
		content.addView(view);
	}

	@Override
	protected int getContentViewId() {
		return R.id.chat_preview_content;
	}

	@Override
	protected void onHeaderClicked() {
		// The new list's UI object gets this preview as its parent.
		UIObject uiObject = ChatListView.createUIObject(this);
		openView(uiObject);
	}

	@Override
	public String getTitle() {
		return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_chat_title));
	}

	@Override
	public String getTYPENAME() {
		return TYPENAME;
	}

	@Override
	public void clean() {
		// The base class is cleaned first. The null checks then let a second clean() pass without
		// doing anything.
		super.clean();

		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}

		if (sendComment != null) {
			sendComment.setOnClickListener(null);
			sendComment = null;
		}

		if (newComment != null) {
			if (textWatcher != null) {
				newComment.removeTextChangedListener(textWatcher);
				textWatcher = null;
			}
			newComment = null;
		}
	}

	/**
	 * This matches the list view's spinner setup: a CubeGrid drawable whose color attribute
	 * overrides the default resource color.
	 */
	private void setupLoadingIndicator(View mainView) {
		loadingIndicator = (SpinKitView)  mainView.findViewById(R.id.spin_kit);
		UIAttribute color = this.getUIAttribute("loading_indicator_color");
		Drawable indeterminateDrawable = new CubeGrid();
		loadingIndicator.setIndeterminateDrawable(indeterminateDrawable);
		if (color!=null) {
			loadingIndicator.getIndeterminateDrawable().setColor(color.getColorValue());
		}else{
			loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
		}
	}
}
