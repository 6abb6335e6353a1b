/*
 * Supplies grid adapters for the collected-picture cells of the chat face panel: one binds each
 * Collectiion's url through Glide, the other draws a fixed add picture. Both inflate
 * R.layout.item_face_collection for each cell and cast it to ImageView, so that layout's root must
 * be an ImageView. CollectionClickListener is the callback that carries a tapped Collectiion.
 */
package com.ll.chuangxinuu.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import co.ceryle.fitgridview.FitGridAdapter;

import com.bumptech.glide.Glide;
import com.ll.chuangxinuu.R;
import com.ll.chuangxinuu.bean.collection.Collectiion;

import java.util.List;

/**
 * The collected-picture parts of the chat face panel.
 */
public class ChatFaceView {

    public interface CollectionClickListener {
        void onItemClick(Collectiion collection);
    }

    static class CollectionGridAdapter extends FitGridAdapter {
        private final Context context;
        private final List<Collectiion> collections;

        /**
         * Holds the given list itself, not a copy, so the cell count and items follow that list.
         */
        CollectionGridAdapter(Context context, List<Collectiion> collections) {
            super(context, R.layout.item_face_collection);
            this.context = context;
            this.collections = collections;
        }

        @Override
        public void onBindView(int position, View view) {
            // Loads the url at this position into the cell, showing ffb while it loads and fez if
            // loading fails; dontAnimate skips the fade.
            Glide.with(context).load(collections.get(position).getUrl())
                    .placeholder(R.drawable.ffb)
                    .error(R.drawable.fez)
                    .dontAnimate()
                    .into((ImageView) view);
        }

        @Override
        public int getCount() {
            return collections.size();
        }

        @Override
        public Object getItem(int position) {
            return collections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so an id changes whenever the list's order does.
            return position;
        }
    }

    /**
     * The single cell shown while nothing is collected yet: the add picture.
     */
    static class EmptyCollectionGridAdapter extends FitGridAdapter {
        EmptyCollectionGridAdapter(Context context) {
            super(context, R.layout.item_face_collection);
        }

        @Override
        public void onBindView(int position, View view) {
            ((ImageView) view).setImageResource(R.drawable.ic_add_emot);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // No Collectiion stands behind the add cell, so its item is null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
