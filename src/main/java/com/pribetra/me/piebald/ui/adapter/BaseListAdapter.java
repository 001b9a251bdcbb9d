/*
 * Base adapter for the search lists. It keeps the loaded items in one list that each new page is
 * appended to, and tells the RecyclerView which rows were added. It also holds one click listener,
 * through which subclasses report a tapped photo, user or collection.
 */
package com.pribetra.me.piebald.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribetra.me.piebald.model.Collection;
import com.pribetra.me.piebald.model.Photo;
import com.pribetra.me.piebald.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items of one type, grown page by page.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<T> items = new ArrayList<>();
    protected OnItemClickListener listener;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only the new range is announced. For example, 10 items held plus a page of 10 reports rows
     * 10 to 19, so rows already shown are not rebound.
     */
    public void addItems(List<T> newItems) {
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    /**
     * Clearing moves every position, so the whole data set is reported as changed.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onPhotoClick(View view, Photo photo, int position);

        void onUserClick(View view, User user, int position);

        void onCollectionClick(View view, Collection collection, int position);
    }
}
