/*
 * Puts section headers in front of the wrapped adapter's items in one RecyclerView grid.
 * setSections works out each header's position in the combined list, which is stored in a
 * SparseArray keyed by that position. Every later call turns a combined position into either a
 * header or a wrapped position by counting the headers at or before it. View types are shifted so
 * headers and wrapped items never share one. Span lookup and full refreshes of the wrapped adapter
 * are wired up in the constructor.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid adapter and puts a header row (one full grid line) before each section. A section
 * starts at a position of the wrapped adapter; headers shift the later items down.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Wrapped view types are stored as their value + 1, so 0 stays free for headers even if the
     * wrapped adapter uses type 0.
     */
    private static final int SECTION_TYPE = 0;

    private final LayoutInflater layoutInflater;
    private final int sectionResourceId;
    private final int textResourceId;
    private final int textColor;
    /**
     * Binding, view types, ids and the item count of non-header rows are all passed through to
     * this adapter after the position is translated.
     */
    private final RecyclerView.Adapter baseAdapter;
    // by position in this adapter
    private final SparseArray<Section> sections = new SparseArray<>();

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, int textColor,
                                            RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        this.layoutInflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.textColor = textColor;
        this.baseAdapter = baseAdapter;

        // Only whole-data changes of the wrapped adapter are forwarded, and they are forwarded as
        // a full refresh here; the header positions are not worked out again.
        this.baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });

        // a header takes the whole line of the grid
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The RecyclerView must already have a GridLayoutManager, since the cast here fails
        // otherwise.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * A section header: the position of its first item in the wrapped adapter and its title.
     */
    public static class Section {
        /**
         * firstPosition is a position in the wrapped adapter. sectionedPosition is the header's
         * own position in this adapter, set by setSections.
         */
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            // textResourceId must name a TextView inside the header layout.
            title = view.findViewById(textResourceId);
        }
    }

    /**
     * Sections in any order; each header goes before the item it starts at, sections of equal start
     * keep their order.
     */
    public void setSections(Section[] sections) {
        this.sections.clear();

        // The caller's array keeps its order, but the same Section objects receive their
        // sectionedPosition.
        Section[] sorted = sections.clone();
        // Arrays.sort is stable for objects, so sections with the same firstPosition keep their
        // input order.
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return o.firstPosition == o1.firstPosition ? 0 : (o.firstPosition < o1.firstPosition ? -1 : 1);
            }
        });

        // offset counts the headers already placed. Starts 0 and 3 give header positions 0 and 4,
        // with wrapped items 0–2 at 1–3 and item 3 at 5.
        int offset = 0;
        for (Section section : sorted) {
            section.sectionedPosition = section.firstPosition + offset;
            // append expects ascending keys, which the sort and the growing offset ensure.
            this.sections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    public boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    /**
     * Position in the wrapped adapter of the item at this position, or NO_POSITION for a header.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        // SparseArray iterates in ascending key order, so the loop can stop at the first header
        // past the position.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            // Each header at or before the position moves it back by one. With headers at 0 and 4,
            // position 5 gives 3 and position 2 gives 1.
            --offset;
        }
        return sectionedPosition + offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        if (typeView == SECTION_TYPE) {
            View view = layoutInflater.inflate(sectionResourceId, parent, false);
            return new SectionViewHolder(view, textResourceId);
        } else {
            // Undoes the +1 shift of getItemViewType to get the wrapped adapter's own view type.
            return baseAdapter.onCreateViewHolder(parent, typeView - 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.title.setText(sections.get(position).title);
            sectionViewHolder.title.setTextColor(textColor);
        } else {
            // Holders of non-header rows came from the wrapped adapter, so they are handed back to
            // it with the translated position.
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index: the first is
        // MAX_VALUE, the second MAX_VALUE - 1.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : baseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // Each header adds one row to the wrapped items.
        return baseAdapter.getItemCount() + sections.size();
    }
}
