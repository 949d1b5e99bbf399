/*
 * Shows the comments handed to setComments in a RecyclerView. onCreateViewHolder makes one
 * ChatItemView per row, and onBindViewHolder passes it the comment at that position.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fenvitor.playerlibrary.model.ChatComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of the chat topic, oldest first, one {@link ChatItemView} each.
 */
public class ChatListViewAdapter extends RecyclerView.Adapter<ChatListViewAdapter.ChatViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before the first setComments.
     */
    private List<ChatComment> comments = new ArrayList<>();

    /**
     * Replaces the whole list and redraws it.
     */
    public void setComments(List<ChatComment> comments) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never read null.
        // The list is kept as given, not copied.
        this.comments = comments != null ? comments : new ArrayList<ChatComment>();
        notifyDataSetChanged();
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatItemView itemView = new ChatItemView(parent.getContext());
        // RecyclerView rows take RecyclerView.LayoutParams; the MATCH_PARENT width makes each
        // comment span the list.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ChatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        holder.chatItemView.setChatItem(comments.get(position));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept typed, so binding needs no cast of itemView.
         */
        final ChatItemView chatItemView;

        ChatViewHolder(ChatItemView itemView) {
            super(itemView);
            this.chatItemView = itemView;
        }
    }
}
