/*
 * Renders one chat row by inflating the item layout into this RelativeLayout. setChatItem fills in
 * the status or time text, the name, the comment and both avatars, then picks which side the
 * bubble sits on. A comment whose user code matches the logged-in chat profile puts the card to
 * the left of the right-hand avatar. Every other comment, and any comment while logged out or with
 * no profile id, puts the card to the right of the left-hand avatar.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.ChatComment;

public class ChatItemView extends RelativeLayout {

    private TextView momentsAgo;
    private TextView username;
    private TextView comment;
    private ImageView userProfile;
    private ImageView myUserProfile;
    private CardView cardView;

    public ChatItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this as the root attaches the layout's children to this view, so the lookups
        // below find them here.
        View view = inflate(getContext(), R.layout.an_chat_list_item, this);
        momentsAgo = (TextView) view.findViewById(R.id.moments_ago);
        username = (TextView) view.findViewById(R.id.username);
        comment = (TextView) view.findViewById(R.id.comment);
        userProfile = (ImageView) view.findViewById(R.id.profile_image);
        myUserProfile = (ImageView) view.findViewById(R.id.my_profile_image);
        cardView = (CardView) view.findViewById(R.id.chat_textbox);
    }

    public void setChatItem(ChatComment chatComment) {

        // The id doubles as a status marker. An id of 0 shows the "sending" text and -1 shows the
        // error text. Any other id, for example 42, shows the time elapsed since the comment date.
        if (chatComment.getId() == 0){
            momentsAgo.setText(StringsManager.getInstance().getString(R.string.an_sending));

        } else if (chatComment.getId() == -1) {
            momentsAgo.setText(StringsManager.getInstance().getString(R.string.an_error));

        } else {
            momentsAgo.setText(DateUtil.getTimeAgo(chatComment.getDate()));
        }

        username.setText(chatComment.getUser().getName());
        comment.setText(chatComment.getComment());

        // The same avatar is loaded, circle-cropped, into both image views, so only visibility
        // decides which one shows.
        GlideManager.getGlide(userProfile.getContext(), chatComment.getUser().getAvatar())
                .circleCrop()
                .into(userProfile);

        GlideManager.getGlide(myUserProfile.getContext(), chatComment.getUser().getAvatar())
                .circleCrop()
                .into(myUserProfile);

        // The cast relies on the card's parent in the inflated layout being a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) cardView.getLayoutParams();

        if (FacebookManagerChat.getInstance().isLoggedIn() && FacebookManagerChat.getInstance().getCurrentChatProfileId() != null) {

            if (FacebookManagerChat.getInstance().getCurrentChatProfileId().equals(chatComment.getUser().getCode())){
                // An anchor of 0 removes the RIGHT_OF rule, so the card is not tied to both
                // avatars at once.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.my_profile_image);
                cardView.setLayoutParams(layoutParams);
                userProfile.setVisibility(GONE);
                myUserProfile.setVisibility(VISIBLE);

            } else {
               setViewNotLogged(layoutParams);
            }
        } else {
            setViewNotLogged(layoutParams);
        }

    }

    /**
     * This mirrors the own-comment branch: it clears LEFT_OF with 0, anchors the card to the left
     * avatar and shows only that avatar.
     */
    private void setViewNotLogged(RelativeLayout.LayoutParams layoutParams){
        layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.profile_image);
        cardView.setLayoutParams(layoutParams);
        myUserProfile.setVisibility(GONE);
        userProfile.setVisibility(VISIBLE);
    }
}
