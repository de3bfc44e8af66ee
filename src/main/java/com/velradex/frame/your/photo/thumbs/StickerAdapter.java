/*
 * Adapts an array of drawable ids to a grid. getItem returns the boxed id and getItemId the
 * position. getView builds a fixed-size square ImageView, or rebinds a recycled one.
 */
package com.velradex.frame.your.photo.thumbs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One image per drawable id, for the sticker grid.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final int[] stickerIds;

    public StickerAdapter(Context context, int[] stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
    }

    @Override
    public int getCount() {
        return stickerIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the drawable id itself, boxed as an Integer.
        return stickerIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // A 72 dp square, for example 144 px at density 2. Only new cells get their size and
            // padding set. Recycled cells keep theirs.
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // 8 raw pixels on each side, not scaled by density.
            imageView.setPadding(8, 8, 8, 8);
        }
        imageView.setImageResource(stickerIds[position]);
        return imageView;
    }
}
