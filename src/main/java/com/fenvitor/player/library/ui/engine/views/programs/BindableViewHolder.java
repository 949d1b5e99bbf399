package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of the programs lists that shows whichever item (channel or stream) it is bound to.
 */
public abstract class BindableViewHolder extends RecyclerView.ViewHolder {

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object item);
}
